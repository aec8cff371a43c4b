/*
 * Drives CordovaWebViewTest2Activity under Robolectric through both directions of the jfsdk
 * bridge. A jfsdk: URL given to the activity's webViewClient is intercepted and sent out as a
 * started service Intent, while an http URL is left to the web view. A "jfsdk_result" broadcast
 * then comes back to the page as a javascript: call.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vallanor.impay.scheme.service.SchemeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A jfsdk: link inside the web view goes to SchemeService, whose result broadcast comes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class CordovaWebViewTest2ActivityTest {

	@Test
	public void jfsdkLinkIsHandedToSchemeServiceAndItsResultToThePage() {
		CordovaWebViewTest2Activity screen = Robolectric.buildActivity(CordovaWebViewTest2Activity.class).setup().get();
		String link = "jfsdk://sdk.wallet.example?partnerId=1&orderId=42";
		// The true result means the client consumed the link, so the web view does not load it
		// itself.
		assertTrue(screen.webViewClient.shouldOverrideUrlLoading(screen.webView, link));
		Intent sent = shadowOf(screen).getNextStartedService();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(link, sent.getDataString());
		assertTrue(sent.getBooleanExtra("InApp", false));
		// Resolving through the package manager checks that the implicit ACTION_VIEW intent
		// reaches SchemeService as declared, not just that some service was started.
		assertEquals(SchemeService.class.getName(),
				screen.getPackageManager().resolveService(sent, 0).serviceInfo.name);

		assertFalse(screen.webViewClient.shouldOverrideUrlLoading(screen.webView, "http://www.example.com/"));
		assertNull(shadowOf(screen).getNextStartedService());

		screen.sendBroadcast(new Intent("jfsdk_result").putExtra("result", "{\"status\":\"0\"}"));
		// The broadcast receiver runs on the main looper, so the looper must be idled before the
		// page load can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		// The result JSON is passed as one quoted string argument with its inner quotes escaped:
		// {"status":"0"} becomes "{\"status\":\"0\"}".
		assertEquals("javascript:callbackForjfSDK(\"{\\\"status\\\":\\\"0\\\"}\")", shadowOf(screen.webView).getLastLoadedUrl());
	}
}
