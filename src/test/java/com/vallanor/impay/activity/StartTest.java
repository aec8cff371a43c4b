/*
 * Checks the app's entry point. The running application is RennemexApplication, and the package's
 * launcher intent resolves to GuideActivity. The guide shows its page indicator, and its start
 * button starts LoginActivity.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.view.ImageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher entry is the guide, which shows its pages and leads to the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheGuideWhichLeadsToLogin() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof RennemexApplication);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Resolution goes through the manifest's intent filters, so this fails if a different
		// activity carries the launcher category.
		ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
		assertEquals(GuideActivity.class.getName(), info.activityInfo.name);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		ImageIndicatorView pages = (ImageIndicatorView) guide.findViewById(R.id.guide_indicate_view);
		assertEquals(View.VISIBLE, pages.getVisibility());
		Button start = (Button) guide.findViewById(R.id.introduce_btn);
		start.performClick();
		// Robolectric records the started intent without launching it, so only the intent's target
		// class is compared.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
