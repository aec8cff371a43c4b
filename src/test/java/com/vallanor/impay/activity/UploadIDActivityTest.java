package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansatec.libproject.OcrCameraActivity;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Real-name details from the ID card: the two sides scanned on UploadIDActivity, checked and sent on FullUserInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class UploadIDActivityTest {
	private static final String PHONE = "13800000041";
	private StubServer server;
	private UploadIDActivity upload;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		assertTrue(logIn(PHONE, "abc123"));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the OCR result is read in line
		upload = Robolectric.buildActivity(UploadIDActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private static byte[] picture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Holds a card side before the OCR camera that a tap on the side's picture opens, and hands back its answer. */
	private void scan(int side, byte[] picture, Map<String, String> fields) {
		OcrCameraActivity.present(picture, fields);
		upload.findViewById(side).performClick();
		Intent request = shadowOf(upload).getNextStartedActivity();
		OcrCameraActivity camera = Robolectric.buildActivity(OcrCameraActivity.class, request).setup().get();
		shadowOf(upload).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<String, String> fields(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void scannedCardSidesFillTheDetailsThatTheServerKeeps() throws Exception {
		scan(R.id.iv_id_font, picture(0xFF3366CC), fields("name", "王五", "sex", "男", "race", "汉", "id",
				"110101199202021238", "birth", "19920202", "address", "北京市东城区"));
		scan(R.id.iv_id_back, picture(0xFF33CC66), fields("authority", "北京市公安局东城分局", "validdate1", "20150101",
				"validdate2", "20350101"));
		assertTrue(((ImageView) upload.findViewById(R.id.iv_id_font)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) upload.findViewById(R.id.iv_id_back)).getDrawable() instanceof BitmapDrawable);

		upload.findViewById(R.id.btn_ok).performClick();
		FullUserInfoActivity full = next(upload, FullUserInfoActivity.class);
		assertEquals("王五", ((EditText) full.findViewById(R.id.et_realName)).getText().toString());
		assertEquals("110101199202021238", ((EditText) full.findViewById(R.id.et_identity)).getText().toString());
		assertEquals("20150101-20350101", ((TextView) full.findViewById(R.id.tv_validDate)).getText().toString());
		full.findViewById(R.id.btn_next).performClick();
		await(full);
		assertEquals("com.vallanor.impay.activity.UploadHandheldIDActivity",
				shadowOf(full).getNextStartedActivity().getComponent().getClassName());

		assertTrue(logIn(PHONE, "abc123"));
		SharedPreferences prefs = full.getSharedPreferences("SETTINGINFOS", 0);
		assertEquals("王五", prefs.getString("realName", ""));
		assertEquals("1", prefs.getString("authFlag", ""));
	}

	@Test
	public void unreadCardsAndMissingSidesKeepTheUserHere() throws Exception {
		scan(R.id.iv_id_font, picture(0xFF3366CC), fields("name", "王五")); // the OCR engine reads no whole side
		assertFalse(((ImageView) upload.findViewById(R.id.iv_id_font)).getDrawable() instanceof BitmapDrawable);
		upload.findViewById(R.id.btn_ok).performClick();
		assertEquals("请上传身份证正反面！", ShadowToast.getTextOfLatestToast());
		scan(R.id.iv_id_back, picture(0xFF33CC66), fields("authority", "北京市公安局东城分局", "validdate1", "20150101",
				"validdate2", "20350101"));
		upload.findViewById(R.id.btn_ok).performClick();
		assertEquals("请上传身份证正面！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload).getNextStartedActivity());
	}
}
