/*
 * Holds the plugin list that DLPluginUtils.updatePlugin parses from the bundled plugins.json. Each
 * entry's APK file name, app label and version code decide whether the copy in the plugin folder
 * is kept or replaced.
 */
package com.vallanor.impay.plugin;

import java.util.ArrayList;

/**
 * 插件信息
 */
public class DLPluginBean {
	
	public ArrayList<Plugin> plugins = new ArrayList<Plugin>();
	
	/**
	 * Plugin is a non-static inner class, so each instance belongs to an enclosing DLPluginBean.
	 */
	public class Plugin{
		/**
		 * pluginApkName 插件APK文件
		 * pluginAppName 插件应用名称
		 * pluginVersionCode 插件版本号
		 */
		private String pluginAppName;
		private String pluginApkName;
		private int pluginVersionCode;
		public String getPluginAppName() {
			return pluginAppName;
		}
		public void setPluginAppName(String pluginAppName) {
			this.pluginAppName = pluginAppName;
		}
		public String getPluginApkName() {
			return pluginApkName;
		}
		public void setPluginApkName(String pluginApkName) {
			this.pluginApkName = pluginApkName;
		}
		public int getPluginVersionCode() {
			return pluginVersionCode;
		}
		public void setPluginVersionCode(int pluginVersionCode) {
			this.pluginVersionCode = pluginVersionCode;
		}
		
	}

	public ArrayList<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(ArrayList<Plugin> plugins) {
		this.plugins = plugins;
	}
	
	
}
