// Stand-in for the Cordova 3.x API (org.apache.cordova.CordovaWebView): a WebView with the JavaScript bridge that runs the config.xml plug-ins.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;

public class CordovaWebView extends WebView {

	private CordovaInterface cordova;
	private List<PluginEntry> pluginEntries;
	/** The plug-ins made so far, by service name; each is made on its service's first call. */
	private final HashMap<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CordovaWebView(Context context) {
		super(context);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The whitelists and preferences are taken and not used: this stand-in loads every URL in the view. */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient,
			List<PluginEntry> pluginEntries, Whitelist internalWhitelist, Whitelist externalWhitelist,
			CordovaPreferences preferences) {
		this.cordova = cordova;
		this.pluginEntries = pluginEntries;
		setWebViewClient(webViewClient);
		setWebChromeClient(webChromeClient);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
	}

	/** A view from a layout that was not given init takes its activity (a CordovaInterface) and Config, as Cordova 3.x did. */
	private void initIfNecessary() {
		if (cordova == null) {
			CordovaInterface cdv = (CordovaInterface) getContext();
			if (Config.parser == null) {
				Config.init(cdv.getActivity());
			}
			init(cdv, new CordovaWebViewClient(cdv, this), new CordovaChromeClient(cdv, this),
					Config.parser.getPluginEntries(), Config.parser.getInternalWhitelist(),
					Config.parser.getExternalWhitelist(), Config.parser.getPreferences());
		}
	}

	@Override
	public void loadUrl(String url) {
		initIfNecessary();
		super.loadUrl(url);
	}

	/** Cordova 3.x gave up on a page after the timeout; this stand-in just loads it. */
	public void loadUrlIntoView(String url, int time) {
		loadUrl(url);
	}

	/** Hands the message to the host activity's onMessage. */
	public void postMessage(String id, Object data) {
		if (cordova != null) {
			cordova.onMessage(id, data);
		}
	}

	public void handleDestroy() {
		loadUrl("about:blank");
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
		plugins.clear();
	}

	/** Runs JavaScript in the page, on the main thread. */
	void sendJavascript(final String statement) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			evaluateJavascript(statement, null);
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					evaluateJavascript(statement, null);
				}
			});
		}
	}

	private CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null) {
			for (PluginEntry entry : pluginEntries) {
				if (entry.service.equals(service)) {
					try {
						plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
					} catch (Exception e) {
						return null;
					}
					plugin.initialize(cordova, this);
					plugins.put(service, plugin);
					break;
				}
			}
		}
		return plugin;
	}

	/** The page's side of the bridge: window._cordovaNative.exec(service, action, callbackId, argsJson), as cordova.js calls it. */
	class ExposedJsApi {
		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String arguments) {
			CallbackContext callbackContext = new CallbackContext(callbackId, CordovaWebView.this);
			CordovaPlugin plugin = getPlugin(service);
			if (plugin == null) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION,
						"Class not found: " + service));
				return "";
			}
			try {
				if (!plugin.execute(action, arguments, callbackContext)) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION,
							"Invalid action: " + action));
				}
			} catch (JSONException e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
			}
			return "";
		}
	}
}
