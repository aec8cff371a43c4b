package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import cn.lansatec.libproject.LiveStartActivity;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The hand-held ID step of real-name checks: a liveness run, then the two ID sides and the face to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadHandheldIDActivityTest {
	private static final String PHONE = "13800000001";
	private StubServer server;
	private UploadHandheldIDActivity handheld;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "李四", "1", "11010119900307123X", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Screens.logIn(PHONE, "abc123");
		// the ID card's sides as the upload-ID screen saved them
		save("idfont", picture(86, 54));
		save("idback", picture(90, 56));
		// as FullUserInfoActivity opens it
		handheld = Robolectric.buildActivity(UploadHandheldIDActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UploadHandheldIDActivity.class)).setup().get();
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

	private static void save(String name, byte[] picture) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name + ".jpeg"))) {
			out.write(picture);
		}
	}

	/** Taps the portrait, "I know" on the example, and lets the liveness camera judge what is presented. */
	private void liveness(byte[] face, boolean actionsDone) {
		handheld.findViewById(R.id.img_profile).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_i_know).performClick();
		IntentForResult live = shadowOf(handheld).getNextStartedActivityForResult();
		assertEquals(UploadHandheldIDActivity.OCR_LIVENESS, live.requestCode);
		LiveStartActivity.present(face, actionsDone);
		Activity camera = Robolectric.buildActivity(LiveStartActivity.class, live.intent).create().get();
		shadowOf(handheld).receiveResult(live.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int uploadedWidth(String imgApplyType) {
		byte[] picture = server.idPicture(PHONE, imgApplyType);
		return BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth();
	}

	@Test
	public void uploadsBothSidesAndTheLivenessFace() throws Exception {
		liveness(picture(300, 400), true);
		handheld.findViewById(R.id.btn_auth_finish).performClick();
		Screens.await(handheld);

		assertEquals(86, uploadedWidth("01"));
		assertEquals(90, uploadedWidth("02"));
		assertEquals(360, uploadedWidth("03")); // the face as the liveness util scales it
		assertEquals("2", handheld.getSharedPreferences("SETTINGINFOS", 0).getString("authFlag", ""));
		Intent next = shadowOf(handheld).getNextStartedActivityForResult().intent;
		assertEquals(MerchantQualifiedActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aFailedLivenessRunStaysOnTheScreen() throws Exception {
		liveness(picture(300, 400), false);
		assertEquals("活体检测已失败", ShadowToast.getTextOfLatestToast());
		handheld.findViewById(R.id.btn_auth_finish).performClick();
		assertEquals(handheld.getString(R.string.msg_error_info_handheld_id), ShadowToast.getTextOfLatestToast());
		assertNull(handheld.actionThread);
		assertNull(server.idPicture(PHONE, "01"));
	}
}
