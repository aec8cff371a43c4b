package com.vallanor.impay.scheme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.vallanor.impay.activity.CordovaViewActivity;
import com.vallanor.impay.activity.FacePayActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.tinyshop.VisitTinyShopActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.syvano.android.sdk.facerecognition.fppactivity.FaceRecognitionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** jfsdk: links sent to SchemeService as Android sends them. */
@RunWith(RobolectricTestRunner.class)
public class SchemeServiceTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		server.addUser("13800138000", "abc123");
		System.setProperty(ServerSetting.PROPERTY, server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Resolves the VIEW intent of the link to its service through the PackageManager and lets it handle the link. */
	public static void send(String link) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		intent.setClassName(app, info.serviceInfo.name);
		SchemeService service = (SchemeService) Robolectric.buildService(
				Class.forName(info.serviceInfo.name).asSubclass(SchemeService.class), intent).create().get();
		service.onHandleIntent(intent);
	}

	/** Idles the main looper (volley answers arrive there) until the application starts a screen. */
	public static Intent nextScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no screen started");
	}

	private static <T extends Activity> T open(Class<T> screen, String link) throws Exception {
		send(link);
		Intent next = nextScreen();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		assertFalse(activity.isFinishing());
		return activity;
	}

	@Test
	public void pageLinksOpenTheirScreens() throws Exception {
		open(RecvBankListActivity.class, "jfsdk://page?type=00001");
		open(VisitTinyShopActivity.class, "jfsdk://page?type=10001");
		FacePayActivity face = open(FacePayActivity.class, "jfsdk://page?type=00009");
		face.findViewById(R.id.btn_face_pay).performClick();
		assertEquals(FaceRecognitionActivity.class.getName(),
				shadowOf(face).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webLinkOpensTheWebScreenWithItsUrl() throws Exception {
		send("jfsdk://web?url=http://www.example.com/a.html");
		Intent next = nextScreen();
		assertEquals(CordovaViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.example.com/a.html", next.getStringExtra("url"));
		CordovaViewActivity web = Robolectric.buildActivity(CordovaViewActivity.class, next).setup().get();
		assertEquals("即富活动", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

		// an encoded & or = stays inside the value it belongs to
		send("jfsdk://web?url=http%3A%2F%2Fwww.example.com%2Fa.html%3Fx%3D1%26y%3D2");
		assertEquals("http://www.example.com/a.html?x=1&y=2", nextScreen().getStringExtra("url"));
	}

	@Test
	public void malformedLinksBroadcastTheFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] links = { "jfsdk://page", "jfsdk://tel?num=1", "jfsdk://nosuch?x=1" };
		for (String link : links) {
			send(link);
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			Intent result = sent.get(sent.size() - 1);
			assertEquals(link, "PAY_RESULT", result.getAction());
			assertEquals(link, -1, result.getIntExtra("code", 0));
			assertEquals(link, "", result.getStringExtra("data"));
			assertEquals(link, null, shadowOf(app).getNextStartedActivity());
		}
		assertEquals(links.length, shadowOf(app).getBroadcastIntents().size());
	}
}
