/*
 * Picks a controller for a parsed scheme by comparing its action with the configured action
 * strings and casting the data to the matching parameter type. Actions with no branch, such as
 * "withdeaw" or "tel", produce null.
 */
package com.vallanor.impay.scheme.controller;

import android.content.Context;

import com.vallanor.impay.scheme.data.SchemeBaseData;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.scheme.data.SchemePageParams;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.scheme.data.SchemeWebParams;

public class SchemeControllerFactory{
	private static SchemeControllerFactory instance = null;
	private SchemeController sController = null;

	public static SchemeControllerFactory getInstance() {
		instance = instance != null ? instance : new SchemeControllerFactory();
		return instance;
	}
	
	public SchemeControllerFactory() {
	}
	
	/**
	 * The runtime type of schemeDate must match its action; a "page" action, for example, must
	 * arrive as SchemePageParams or the cast throws ClassCastException. A null action throws
	 * NullPointerException at the first equals. inApp is passed through unchanged.
	 */
	public SchemeController getController(boolean inApp, SchemeBaseData schemeDate,Context context) {
		
		// The field outlives each call on the singleton, so it is reset here; an unmatched action
		// then returns null rather than the previous call's controller.
		sController = null;// 没有controller的action不沿用上一次的controller
		String action = schemeDate.getAction();
		SchemeConfig scheme = SchemeConfig.getInstance();
		if(action.equals(scheme.getSchemeAction("page"))){
			sController = new SchemePageController(inApp,(SchemePageParams)schemeDate,context);
		}else if (action.equals(scheme.getSchemeAction("pay"))) {
			sController = new SchemePayController(inApp,(SchemePayParams)schemeDate,context);
		}else if (action.equals(scheme.getSchemeAction("web"))) {
			sController = new SchemeWebController(inApp,(SchemeWebParams)schemeDate,context);
		}else if (action.equals(scheme.getSchemeAction("oauth"))) {
			sController = new SchemeOauthController(inApp,(SchemeOauthParams)schemeDate,context);
		}
		return sController;
	}
}
