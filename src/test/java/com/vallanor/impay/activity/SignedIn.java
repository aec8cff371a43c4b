package com.vallanor.impay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Test support for the screens behind the login: signs in through LoginActivity, and waits for a screen's requests. */
final class SignedIn {
	private SignedIn() {
	}

	/** Logs the user in on the login screen, so the prefs hold the phone, real name and token as after a real login. */
	static void login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		settle(login);
		shadowOf(login).getNextStartedActivity(); // the main menu it opens is not under test
	}

	/** Joins the screen's request threads and delivers their answers (posted 700 ms late), following any chained request. */
	static void settle(BaseActivity activity) throws InterruptedException {
		Thread done = null;
		while (activity.actionThread != null && activity.actionThread != done) {
			done = activity.actionThread;
			Thread.interrupted(); // BaseActivity's handler interrupts the main thread after each answer
			done.join(10000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.interrupted();
	}
}
