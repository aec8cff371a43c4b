// Stand-in for the Cordova 3.x API (org.apache.cordova.PluginEntry): one <feature> of res/xml/config.xml, a service name and its plug-in class.
package org.apache.cordova;

public class PluginEntry {

	public final String service;
	public final String pluginClass;

	public PluginEntry(String service, String pluginClass) {
		this.service = service;
		this.pluginClass = pluginClass;
	}
}
