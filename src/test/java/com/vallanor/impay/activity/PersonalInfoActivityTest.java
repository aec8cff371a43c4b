/*
 * setUp gives the server a user with a 64-pixel PNG mugshot who is bound to WeChat, and logs in.
 * It writes a 120-pixel QR picture to the cache directory, stores its file URI and the two wx
 * codes in SETTINGINFOS, and opens PersonalInfoActivity. The first test reads the name, phone,
 * certification and binding rows, then waits for the mugshot flag to turn false before checking
 * the saved bitmap. The second goes through BundWxActivity, started for result, unbinds there, and
 * passes the result back to the page, whose WeChat row then reads unbound.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ToolsUtil;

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

/** The personal-info page: what the login and the server hold about the user, and the WeChat row after the binding screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	private static final String PHONE = "13800000001";
	private StubServer server;
	private SharedPreferences settings;
	private PersonalInfoActivity info;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "张三", "3", "110101199001011234", "01", "");
		// The sizes differ on purpose: the width check below can only pass on the 64-pixel
		// mugshot, never on the 120-pixel QR picture.
		server.setMugshot(PHONE, picture(64));
		server.setWxBound(PHONE, true);
		System.setProperty(ServerSetting.PROPERTY, server.url());
		assertTrue(logIn(PHONE, "abc123"));
		// the WeChat service account (its QR code a local picture) is open to this user, who is bound to it
		File qrCode = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qrcode.png");
		// Try-with-resources closes the file before its URI is stored and read by the binding
		// screen.
		try (FileOutputStream out = new FileOutputStream(qrCode)) {
			out.write(picture(120));
		}
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0);
		settings.edit().putString("wx_agents_code", "0").putString("qrcode_url", Uri.fromFile(qrCode).toString())
				.putString("wx_user_code", "0").commit();
		// as the account tab opens it (AccountManageMoreActivity2)
		info = Robolectric.buildActivity(PersonalInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private static byte[] picture(int side) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap of side by side pixels compressed to PNG; PNG is lossless, so the quality
		// of 100 has no effect on the bytes.
		Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private String text(int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUserAndFetchesTheMugshot() throws Exception {
		assertEquals("张三", text(R.id.acc_myname));
		assertEquals(PHONE, text(R.id.acc_myphone));
		assertEquals("认证通过", text(R.id.acc_certification_state));
		assertEquals("已绑定", text(R.id.acc_wxband_tv));
		// GetUserMugshot: once saved, the page stops asking for it
		until(() -> !settings.getBoolean("USERMUGSHOT" + PHONE, true));
		// A width of 64 shows that the saved bitmap came from the server's mugshot.
		assertEquals(64, ToolsUtil.getBitmapByPath(PHONE).getWidth());
	}

	@Test
	public void theWeChatRowFollowsTheBindingScreen() throws Exception {
		info.findViewById(R.id.acc_wxband_lay).performClick();
		IntentForResult open = shadowOf(info).getNextStartedActivityForResult();
		// The page must start the binding screen with request code 1; the same intent is passed
		// back in receiveResult.
		assertEquals(1, open.requestCode);
		BundWxActivity bund = Robolectric.buildActivity(BundWxActivity.class, open.intent).setup().get();
		View content = bund.findViewById(R.id.ll_content);
		// The hidden progress bar marks the QR code as loaded; only then do the unbind controls
		// appear.
		until(() -> bund.findViewById(R.id.pb_mypb).getVisibility() == View.GONE); // the QR code loaded
		until(() -> bund.findViewById(R.id.rl_unband).getVisibility() == View.VISIBLE);
		bund.findViewById(R.id.btn_unbandwx).performClick();
		// After the unbind, the content block becomes visible, which marks the state that back
		// then reports.
		until(() -> content.getVisibility() == View.VISIBLE);
		bund.findViewById(R.id.btn_back).performClick();

		// Returns the binding screen's result code and intent to the page, as if the user had come
		// back from it.
		shadowOf(info).receiveResult(open.intent, shadowOf(bund).getResultCode(), shadowOf(bund).getResultIntent());
		assertEquals("未绑定", text(R.id.acc_wxband_tv));
		// Waits for the page's own mugshot request, so it is finished before tearDown stops the
		// server.
		until(() -> !settings.getBoolean("USERMUGSHOT" + PHONE, true)); // the page's own request done
	}
}
