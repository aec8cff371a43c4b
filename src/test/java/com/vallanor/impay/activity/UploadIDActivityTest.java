/*
 * A Robolectric test of the real-name upload screen taps the front image, which launches the OCR
 * camera. The camera is only created, so it sets its result after refusing its licence, and that
 * result is handed back to the upload screen. The failed scan is counted in the SETTINGINFOS
 * preferences. Confirming with neither side done shows a toast and starts nothing.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.lansatec.libproject.OcrCameraActivity;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Real-name upload: the ID-card OCR SDK refuses its licence, so a scan ends as a failed one. */
@RunWith(RobolectricTestRunner.class)
public class UploadIDActivityTest {

	@Test
	public void theRefusedOcrLicenceCountsAFailedScanAndLeavesBothSidesToDo() {
		// AsyncTasks run at once on the calling thread, so the scan's outcome is stored before the
		// preference is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		UploadIDActivity upload = Robolectric.buildActivity(UploadIDActivity.class).setup().get();
		upload.findViewById(R.id.iv_id_font).performClick();
		IntentForResult ocr = shadowOf(upload).getNextStartedActivityForResult();
		Activity camera = Robolectric.buildActivity(OcrCameraActivity.class, ocr.intent).create().get();
		shadowOf(upload).receiveResult(ocr.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// One failed scan leaves sp_key_init_ocr at 1.
		assertEquals(1, upload.getSharedPreferences("SETTINGINFOS", 0).getInt("sp_key_init_ocr", 0));
		upload.findViewById(R.id.btn_ok).performClick();
		assertEquals("请上传身份证正反面！", ShadowToast.getTextOfLatestToast());
		// Null shows that the confirm tap started no further screen.
		assertNull(shadowOf(upload).getNextStartedActivityForResult());
	}
}
