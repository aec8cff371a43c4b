/*
 * Sends requests through HttpsUtils.HttpsPost to a StubServer whose address is put in the
 * ServerSetting.PROPERTY system property. One test checks how an unknown action's reply is parsed.
 * The other points the property at a server that has been stopped and checks the message
 * HttpsUtils keeps after the failure.
 */
package com.vallanor.impay.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.xml.IpayXMLData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request path every BaseActivity screen uses, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpsUtilsTest {

	@After
	public void tearDown() {
		// Clearing the property keeps one test's server address from leaking into later tests.
		System.clearProperty(ServerSetting.PROPERTY);
	}

	@Test
	public void anUnknownActionComesBackAsTheServersErrorCode() throws Exception {
		// Started with 0 and its address read back with url(), so no fixed address is assumed.
		StubServer server = StubServer.start(0);
		System.setProperty(ServerSetting.PROPERTY, server.url());
		try {
			PayInfo payInfo = new PayInfo();
			payInfo.setDoAction("NoSuchAction");
			IpayXMLData reply = HttpsUtils.getInstance().HttpsPost(true, "NoSuchAction", payInfo);
			// The reply carries result 9999 and names the application as the action with .Rsp
			// appended.
			assertEquals("9999", reply.getResultValue());
			assertEquals("NoSuchAction.Rsp", reply.getApplication());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anUnreachableServerGivesTheNetworkMessage() throws Exception {
		StubServer server = StubServer.start(0);
		// The address is read before stopping, so the property points at a server that no longer
		// answers.
		String url = server.url();
		server.stop();
		System.setProperty(ServerSetting.PROPERTY, url);
		try {
			HttpsUtils.getInstance().HttpsPost(true, "UserLogin", new PayInfo());
			fail("no server answered");
		} catch (Exception expected) {
			// The expected text is the Chinese message asking the user to check the network
			// settings, read from getExceptionMsg after HttpsPost has thrown.
			assertEquals("网络连接失败，请检查网络设置", HttpsUtils.getInstance().getExceptionMsg());
		}
	}
}
