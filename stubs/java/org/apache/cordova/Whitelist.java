// Stand-in for the Cordova 3.x API (org.apache.cordova.Whitelist): the URL whitelist type that CordovaWebView.init takes; this stand-in keeps no list and restricts nothing.
package org.apache.cordova;

public class Whitelist {
}
