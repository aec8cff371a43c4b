package com.vallanor.impay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A logged-in session for the main menu's tests: the stand-in server, one user, the login screen's own path into the menu. */
class Session {
	static final String PHONE = "13800000001";
	final StubServer server = StubServer.start(0);

	Session(String authFlag) {
		server.addUser(PHONE, "abc123", "张三", authFlag, "110101199001011234", "01", "z@example.com");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		MainMenuActivity.currTab = 0; // a fresh process
	}

	/** Logs in through LoginActivity (which also saves the server's notices) and opens the menu with the intent it started. */
	ActivityController<MainMenuActivity> openMenu() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		Screens.await(login); // the login, then the notices it asks for
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainMenuActivity.class, next).setup();
	}

	/** Runs the main looper until the condition holds (replies come back on worker threads). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.interrupted(); // the app's handlers interrupt the main thread they run on
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void close() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}
}
