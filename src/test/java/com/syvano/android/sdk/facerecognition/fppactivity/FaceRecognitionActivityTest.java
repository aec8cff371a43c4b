package com.syvano.android.sdk.facerecognition.fppactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.megvii.licensemanager.Manager;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.vallanor.impay.https.ServerSetting;

import java.io.ByteArrayOutputStream;

import com.syvano.android.sdk.facerecognition.fpputil.ZuidProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The face module: licence, liveness, and the success or error screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionActivityTest {
	private static final byte[] FACE = face();

	private static byte[] face() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		Manager.present(System.currentTimeMillis() + 86400000L);
		// the start button ignores a tap within 1 s of the last one (a static time, kept from earlier tests)
		java.lang.reflect.Field last = ZuidProvider.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	@After
	public void tearDown() {
		Manager.present(0);
		System.clearProperty(ServerSetting.PROPERTY);
	}

	/** Opens the screen and waits for its licence check (a worker thread that reports on the main thread). */
	private FaceRecognitionActivity open() throws InterruptedException {
		FaceRecognitionActivity face = Robolectric.buildActivity(FaceRecognitionActivity.class).setup().get();
		for (int i = 0; i < 500 && !face.isChecked && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.interrupted(); // the app's handlers interrupt the main thread they run on
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return face;
	}

	/** Runs the liveness camera that a screen started, with a face (or nobody) before it, and hands back its answer. */
	private static Intent liveness(Activity from, byte[] face, boolean actionsDone, boolean cancel) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		assertEquals(LivenessActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);
		LivenessActivity.present(face, actionsDone);
		Activity camera = Robolectric.buildActivity(LivenessActivity.class, started.intent).create().get();
		shadowOf(from).receiveResult(started.intent, cancel ? Activity.RESULT_CANCELED : shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void failedLivenessShowsTheErrorScreenWhoseRetryLeadsToSuccess() throws Exception {
		FaceRecognitionActivity face = open();
		assertTrue(face.isChecked);
		face.findViewById(R.id.bt_startLiveness).performClick();
		Intent next = liveness(face, FACE, false, false);
		assertEquals(LivenessErrorActivity.class.getName(), next.getComponent().getClassName());

		LivenessErrorActivity error = Robolectric.buildActivity(LivenessErrorActivity.class, next).setup().get();
		error.findViewById(R.id.bt_reLiveness).performClick();
		next = liveness(error, FACE, true, false);
		assertEquals(LivenessSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(error.isFinishing());

		LivenessSuccessActivity success = Robolectric.buildActivity(LivenessSuccessActivity.class, next).setup().get();
		success.findViewById(R.id.bt_next_IDCard).performClick();
		assertEquals(ObtainIDCardActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noLicenceIsRefusedAndACancelledOrTimedOutRetryStaysOnError() throws Exception {
		Manager.present(0);
		FaceRecognitionActivity face = open();
		assertEquals("联网授权失败！请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(face.isChecked);

		LivenessErrorActivity error = Robolectric.buildActivity(LivenessErrorActivity.class).setup().get();
		error.findViewById(R.id.bt_reLiveness).performClick();
		assertNull(liveness(error, FACE, true, true));
		assertFalse(error.isFinishing());
		error.findViewById(R.id.bt_reLiveness).performClick();
		Intent next = liveness(error, null, false, false);
		assertEquals(LivenessErrorActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(error.isFinishing());
	}

	@Test
	public void webScreenOpensItsPageOnTheServerSetting() {
		System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:18080");
		Intent intent = new Intent().putExtra(Constants.KEY_URL, "https://h5.faceid.example/help/index.html?x=1");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1:18080/help/index.html?x=1",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
