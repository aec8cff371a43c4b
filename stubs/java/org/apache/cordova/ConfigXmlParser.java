// Stand-in for the Cordova 3.x API (org.apache.cordova.ConfigXmlParser): reads the plug-ins (<feature>) from res/xml/config.xml.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;

public class ConfigXmlParser {

	private final ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();

	/** Reads each <feature name="service"><param name="android-package" value="class"/></feature>. */
	public void parse(Activity action) {
		int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
		XmlResourceParser xml = action.getResources().getXml(id);
		try {
			String service = null;
			String pluginClass = null;
			for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlResourceParser.START_TAG) {
					if (xml.getName().equals("feature")) {
						service = xml.getAttributeValue(null, "name");
					} else if (service != null && xml.getName().equals("param")
							&& "android-package".equals(xml.getAttributeValue(null, "name"))) {
						pluginClass = xml.getAttributeValue(null, "value");
					}
				} else if (event == XmlResourceParser.END_TAG && xml.getName().equals("feature")) {
					if (pluginClass != null) {
						pluginEntries.add(new PluginEntry(service, pluginClass));
					}
					service = null;
					pluginClass = null;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/config.xml can't be read", e);
		} finally {
			xml.close();
		}
	}

	public ArrayList<PluginEntry> getPluginEntries() {
		return pluginEntries;
	}

	public Whitelist getInternalWhitelist() {
		return new Whitelist();
	}

	public Whitelist getExternalWhitelist() {
		return new Whitelist();
	}

	public CordovaPreferences getPreferences() {
		return new CordovaPreferences();
	}
}
