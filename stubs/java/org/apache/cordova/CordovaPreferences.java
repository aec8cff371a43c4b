// Stand-in for the Cordova 3.x API (org.apache.cordova.CordovaPreferences): the preferences type that CordovaWebView.init takes; this stand-in reads none.
package org.apache.cordova;

public class CordovaPreferences {
}
