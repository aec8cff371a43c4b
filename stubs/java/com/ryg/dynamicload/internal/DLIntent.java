// Stand-in for the DL (dynamic-load) plug-in framework's intent (plug-in host, absent): names the plug-in package and the activity class to start in it.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {

	private String mPluginPackage;
	private String mPluginClass;

	public DLIntent(String pluginPackage, String pluginClass) {
		mPluginPackage = pluginPackage;
		mPluginClass = pluginClass;
	}

	public String getPluginPackage() {
		return mPluginPackage;
	}

	public String getPluginClass() {
		return mPluginClass;
	}
}
