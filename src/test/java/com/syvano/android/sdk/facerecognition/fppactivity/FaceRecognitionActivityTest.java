package com.syvano.android.sdk.facerecognition.fppactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fpputil.ZuidProvider;
import com.vallanor.impay.activity.FacePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The face check: the FaceID licence server refuses, so the screen stops at its licence check. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionActivityTest {

	/** Waits for the screen's licence check (a worker thread that reports on the main thread) to show its toast. */
	private static void awaitToasts(int count) throws InterruptedException {
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theRefusedLicenceStopsTheFaceCheckBeforeTheLivenessCamera() throws Exception {
		// the start button ignores a tap within 1 s of the last one (a static time, kept from earlier tests)
		java.lang.reflect.Field last = ZuidProvider.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		FacePayActivity pay = Robolectric.buildActivity(FacePayActivity.class).setup().get();
		pay.findViewById(com.vallanor.impay.ui.rennemex.R.id.btn_face_pay).performClick();
		Intent opened = shadowOf(pay).getNextStartedActivity();
		FaceRecognitionActivity face = Robolectric.buildActivity(FaceRecognitionActivity.class, opened).setup().get();
		awaitToasts(1);
		assertEquals("联网授权失败！请检查网络", ShadowToast.getTextOfLatestToast());

		// a tap asks the licence server again, and is refused again
		face.findViewById(R.id.bt_startLiveness).performClick();
		awaitToasts(2);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(face.isChecked);
		assertNull(shadowOf(face).getNextStartedActivity());
	}
}
