// Stand-in for the Easemob (环信) demo library: the helper that keeps the logged-in chat account.
package x.com.easemob.applib.controller;

import android.content.Context;

public class HXSDKHelper {
	private static HXSDKHelper me;

	protected Context appContext;
	private String hxId;
	private String password;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context.getApplicationContext();
		return true;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
