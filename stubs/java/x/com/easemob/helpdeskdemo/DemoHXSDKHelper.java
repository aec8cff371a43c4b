// Stand-in for the Easemob (环信) help-desk demo: the app's SDK helper.
package x.com.easemob.helpdeskdemo;

import x.com.easemob.applib.controller.HXSDKHelper;

public class DemoHXSDKHelper extends HXSDKHelper {
}
