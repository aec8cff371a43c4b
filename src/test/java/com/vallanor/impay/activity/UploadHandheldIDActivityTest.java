package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.lansatec.libproject.LiveStartActivity;

import com.vallanor.impay.ui.rennemex.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The hand-held ID step: the liveness SDK refuses its licence, so the run fails and nothing is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UploadHandheldIDActivityTest {

	private static void save(String name, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpeg"))) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private UploadHandheldIDActivity handheld;

	/** The screen as FullUserInfoActivity opens it, up to the liveness camera that it starts. */
	private IntentForResult openLiveness() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the ID card's sides where the upload-ID screen saves them (the app's own files), and the screen as FullUserInfoActivity opens it
		save("idfont", 86, 54);
		save("idback", 90, 56);
		handheld = Robolectric.buildActivity(UploadHandheldIDActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadHandheldIDActivity.class)).setup().get();

		// the portrait, "I know" on the example, and the liveness camera
		handheld.findViewById(R.id.img_profile).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_i_know).performClick();
		IntentForResult live = shadowOf(handheld).getNextStartedActivityForResult();
		assertEquals(UploadHandheldIDActivity.OCR_LIVENESS, live.requestCode);
		return live;
	}

	@Test
	public void theRefusedLivenessLicenceFailsTheRunAndNothingIsUploaded() throws Exception {
		IntentForResult live = openLiveness();
		Activity camera = Robolectric.buildActivity(LiveStartActivity.class, live.intent).create().get();
		shadowOf(handheld).receiveResult(live.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("活体检测已失败", ShadowToast.getTextOfLatestToast());

		handheld.findViewById(R.id.btn_auth_finish).performClick();
		assertEquals(handheld.getString(R.string.msg_error_info_handheld_id), ShadowToast.getTextOfLatestToast());
		assertNull(handheld.actionThread);
	}

	@Test
	public void leavingTheLivenessCameraFailsTheRun() throws Exception {
		IntentForResult live = openLiveness();
		// what Android hands back when the user presses back on the camera
		shadowOf(handheld).receiveResult(live.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("活体检测已失败", ShadowToast.getTextOfLatestToast());
	}
}
