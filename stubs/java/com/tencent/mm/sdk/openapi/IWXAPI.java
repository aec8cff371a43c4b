// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): only the members the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** True when the WeChat app (package com.tencent.mm) is installed. */
	boolean isWXAppInstalled();

	/** Starts the WeChat app; false when it is not installed. */
	boolean openWXApp();
}
