// Stand-in for the Cordova 3.x API (org.apache.cordova.Config): the app-wide parse of res/xml/config.xml, for web views that were not given one through init.
package org.apache.cordova;

import android.app.Activity;

public class Config {

	static ConfigXmlParser parser;

	public static void init(Activity action) {
		ConfigXmlParser p = new ConfigXmlParser();
		p.parse(action);
		parser = p;
	}
}
