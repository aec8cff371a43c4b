package com.vallanor.impay.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import cn.lansatec.libproject.OcrCameraActivity;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Real-name upload: both sides of the ID card through the OCR camera, then the fields to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadIDActivityTest {
	private static final String PHONE = "13800000001";
	private StubServer server;
	private UploadIDActivity upload;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "", "0", "", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Screens.logIn(PHONE, "abc123");
		upload = Robolectric.buildActivity(UploadIDActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private static byte[] picture(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static Map<String, String> fields(String... keyValues) {
		Map<String, String> fields = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			fields.put(keyValues[i], keyValues[i + 1]);
		}
		return fields;
	}

	/** Taps a card side, lets the OCR camera read what is presented (or cancels it), and hands its answer back. */
	private void scan(int side, byte[] picture, Map<String, String> fields, boolean cancel) {
		OcrCameraActivity.present(picture, fields);
		upload.findViewById(side).performClick();
		IntentForResult ocr = shadowOf(upload).getNextStartedActivityForResult();
		shadowOf(upload).getNextStartedActivity();
		Activity camera = Robolectric.buildActivity(OcrCameraActivity.class, ocr.intent).create().get();
		int resultCode = cancel ? Activity.RESULT_CANCELED : shadowOf(camera).getResultCode();
		shadowOf(upload).receiveResult(ocr.intent, resultCode, shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap saved(String name) {
		return BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), name + ".jpeg").getPath());
	}

	@Test
	public void bothSidesScannedAreSavedAndTheirFieldsSubmitted() throws Exception {
		scan(R.id.iv_id_font, picture(86, 54), fields("name", "李四", "sex", "男", "race", "汉", "id", "11010119900307123X",
				"birth", "19900307", "address", "北京市东城区"), false);
		scan(R.id.iv_id_back, picture(90, 56), fields("authority", "北京市公安局东城分局", "validdate1", "2015.01.01",
				"validdate2", "2035.01.01"), false);
		assertEquals(86, saved("idfont").getWidth());
		assertEquals(90, saved("idback").getWidth());

		upload.findViewById(R.id.btn_ok).performClick();
		Intent next = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(FullUserInfoActivity.class.getName(), next.getComponent().getClassName());
		FullUserInfoActivity info = Robolectric.buildActivity(FullUserInfoActivity.class, next).setup().get();
		info.findViewById(R.id.btn_next).performClick();
		Thread.interrupted(); // the app's handlers interrupt the main thread they run on
		info.actionThread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(new String[] { "李四", "11010119900307123X", "2015.01.01-2035.01.01" }, server.certificate(PHONE));
		assertEquals("1", info.getSharedPreferences("SETTINGINFOS", 0).getString("authFlag", ""));
		assertEquals("com.vallanor.impay.activity.UploadHandheldIDActivity",
				shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void failedOrCancelledScansLeaveTheSideToDo() throws Exception {
		// no card before the camera: it times out, and the screen counts the failed OCR
		scan(R.id.iv_id_font, null, null, false);
		assertEquals(1, upload.getSharedPreferences("SETTINGINFOS", 0).getInt("sp_key_init_ocr", 0));
		upload.findViewById(R.id.btn_ok).performClick();
		assertEquals("请上传身份证正反面！", ShadowToast.getTextOfLatestToast());

		scan(R.id.iv_id_font, picture(86, 54), fields("name", "李四", "sex", "男", "race", "汉", "id", "11010119900307123X",
				"birth", "19900307", "address", "北京市东城区"), false);
		// a back read that the user cancels is not taken
		scan(R.id.iv_id_back, picture(90, 56), fields("authority", "北京市公安局东城分局", "validdate1", "2015.01.01",
				"validdate2", "2035.01.01"), true);
		upload.findViewById(R.id.btn_ok).performClick();
		assertEquals("请上传身份证反面！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload).getNextStartedActivityForResult());
		assertEquals(1, upload.getSharedPreferences("SETTINGINFOS", 0).getInt("sp_key_init_ocr", 0));
	}
}
