package com.vallanor.impay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the account screens' tests share: waiting for a request's answer, typing, logging in through the login screen. */
final class Screens {
	private Screens() {
	}

	/**
	 * Joins the screen's request threads and runs the main looper past each answer's 700 ms delay, following any
	 * request an answer starts.
	 */
	static void await(BaseActivity activity) throws InterruptedException {
		Thread done = null;
		while (activity.actionThread != null && activity.actionThread != done) {
			done = activity.actionThread;
			done.join(10000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds (at most 5 s), for answers that come through threads the
	 * screen does not keep (timers, countdowns).
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Ends the screen's SMS-code countdown: a chain of one-second threads (waitThread), each posting the next tick
	 * to the main looper, that would otherwise run on into later tests. The tick after the count is past the
	 * screen's limit restores the buttons and starts no thread.
	 */
	static void endCountdown(Activity screen) throws Exception {
		Field count = screen.getClass().getDeclaredField("mCount");
		count.setAccessible(true);
		count.setInt(screen, 1000);
		Field wait = screen.getClass().getDeclaredField("waitThread");
		wait.setAccessible(true);
		Thread tick = (Thread) wait.get(screen);
		if (tick != null) {
			tick.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog button (its click reaches the listener through the main looper). */
	static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view as a user can: only when it is shown. */
	static void tap(Activity activity, int id) {
		android.view.View view = activity.findViewById(id);
		if (!view.isShown()) {
			throw new AssertionError(activity.getResources().getResourceEntryName(id) + " is not shown");
		}
		view.performClick();
	}

	/** The words and hints that the view and its shown children show, in order, a space between. */
	static String words(android.view.View view) {
		if (view instanceof android.widget.TextView) {
			android.widget.TextView text = (android.widget.TextView) view;
			return (text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : text.getHint()).toString();
		}
		StringBuilder words = new StringBuilder();
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View child = ((android.view.ViewGroup) view).getChildAt(i);
			String word = child.isShown() ? words(child) : "";
			words.append(words.length() > 0 && word.length() > 0 ? " " : "").append(word);
		}
		return words.toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen, logged out first; true when the server took the password (the login is stored). */
	static boolean logIn(String phone, String password) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0).edit().putBoolean("isLogin", false).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		await(login);
		shadowOf(login).clearNextStartedActivities(); // the main menu it opens is not the test's concern
		return login.getSharedPreferences("SETTINGINFOS", 0).getBoolean("isLogin", false);
	}

	/** The screen the activity started last, built with the intent it was started with. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + ", started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
