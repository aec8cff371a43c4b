package com.vallanor.impay.scheme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.scheme.service.SchemeServiceTest;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The oauth link: login to the oauth server, grant, and the code back to the partner. */
@RunWith(RobolectricTestRunner.class)
public class OauthLoginActivityTest {
	private static final String LINK = "jfsdk://app.rennemex.com/oauth2_request?client_id=c1&redirect_url=partner://cb"
			+ "&return_param=abc&scope=1001,1002&scene=1&sign=s";
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		server.addUser("13800138000", "abc123");
		server.addOauthClient("c1", "商户甲", "http://logo.example/a.png");
		System.setProperty(ServerSetting.PROPERTY, server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void anEmptyPasswordIsNamed() throws Exception {
		SchemeServiceTest.send(LINK);
		OauthLoginActivity login = Robolectric.buildActivity(OauthLoginActivity.class, SchemeServiceTest.nextScreen()).setup()
				.get();
		((EditText) login.findViewById(R.id.et_user)).setText("13800138000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oauthLinkLogsInGrantsAndReturnsTheCodeToThePartner() throws Exception {
		SchemeServiceTest.send(LINK);
		Intent next = SchemeServiceTest.nextScreen();
		assertEquals(OauthLoginActivity.class.getName(), next.getComponent().getClassName());
		OauthLoginActivity login = Robolectric.buildActivity(OauthLoginActivity.class, next).setup().get();
		assertEquals("登录即富宝账户，授权商户甲使用你的账户信息", text(login, R.id.tv_oauth_tip));
		((EditText) login.findViewById(R.id.et_user)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();

		next = SchemeServiceTest.nextScreen();
		assertEquals(OauthActivity.class.getName(), next.getComponent().getClassName());
		OauthActivity grant = Robolectric.buildActivity(OauthActivity.class, next).setup().get();
		assertEquals("商户甲", text(grant, R.id.tv_client_name));
		assertEquals("· 账号信息\n· 银行账户信息", text(grant, R.id.tv_scope));
		grant.findViewById(R.id.btn_oauth).performClick();

		Intent back = SchemeServiceTest.nextScreen();
		assertEquals(Intent.ACTION_VIEW, back.getAction());
		Uri uri = back.getData();
		assertTrue(uri.toString(), uri.toString().matches("partner://cb\\?code=[0-9a-f]{32}&abc"));
		assertEquals("13800138000", server.oauthCodeOwner(uri.getQueryParameter("code")));

		// the session that the login stored skips the login the next time
		SchemeServiceTest.send(LINK);
		assertEquals(OauthActivity.class.getName(), SchemeServiceTest.nextScreen().getComponent().getClassName());
	}
}
