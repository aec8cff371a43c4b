/*
 * Starts a StubServer and exposes its url through the ServerSetting.PROPERTY system property. It
 * then resolves the app's MAIN/LAUNCHER activity in its own package and builds it through the full
 * Robolectric lifecycle. It prints the app label, server url and activity class, followed by an
 * indented dump of the visible view tree. The server and property are torn down in finally, so a
 * failing launch does not leave them for later tests in the same JVM.
 */
package com.vallanor.impay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the backend stand-in, points {@code impay.server} at it, launches
 * the manifest's MAIN/LAUNCHER activity the way Android does, and prints what the screen shows.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		// Set before the activity is built so the app's first requests go to the stub.
		System.setProperty(ServerSetting.PROPERTY, server.url());
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			// setPackage restricts the lookup to this app, so only its own launcher entry can
			// resolve; info is null if none is declared.
			ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			// Passing the launch intent gives the activity the same MAIN/LAUNCHER intent Android
			// would deliver.
			Activity activity = Robolectric.buildActivity(first, launch).setup().get();
			System.out.println("== " + context.getPackageManager().getApplicationLabel(context.getApplicationInfo())
					+ " (server " + server.url() + ") : " + first.getName());
			print(activity.getWindow().getDecorView(), "");
		} finally {
			server.stop();
			System.clearProperty(ServerSetting.PROPERTY);
		}
	}

	private static void print(View view, String indent) {
		// Hidden or gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup) || view.getClass().getName().startsWith("com.vallanor")) {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Each level down adds two spaces of indent.
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
