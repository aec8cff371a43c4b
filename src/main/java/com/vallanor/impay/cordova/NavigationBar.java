/*
 * Cordova plugin that lets page script drive the native title bar of the hosting activity. execute
 * maps each action name to a handler, which reads its arguments from the JSON array, looks up the
 * title text view or the right-hand button in the activity's layout, and posts the view change to
 * the UI thread. The tv_title and rightBtn fields hold the views looked up by the latest call, and
 * rightTitle holds the latest requested right-button label; the posted runnables read them later.
 * The init and show actions only echo their first argument back.
 */
package com.vallanor.impay.cordova;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationBar extends CordovaPlugin {
	private String rightTitle;

	private String title;

	private TextView tv_title;

	private Button rightBtn;

	/**
	 * Dispatches on the exact action name. An unmatched action is logged and returns false, which
	 * Cordova treats as an invalid action. A JSONException from a handler's argument reads
	 * propagates out to Cordova.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean succeed = true;
		if (action.equals("init")) {
			init(args, callbackContext);
		} else if (action.equals("show")) {
			show(args, callbackContext);
		} else if (action.equals("setTitle")) {
			setTitle(args, callbackContext);
		} else if (action.equals("setupLeftButton")) {
			setupLeftButton(args, callbackContext);
		} else if (action.equals("hideRightButton")) {
			hideRightButton(args, callbackContext);
		} else if (action.equals("setupRightButton")) {
			setupRightButton(args, callbackContext);
		} else {
			succeed = false;
			LogUtil.printInfo("==== Unknown Navigation Bar action: " + action
					+ "=========");
		}

		return succeed;
	}

	private void setTitle(JSONArray args, CallbackContext callbackContext)
			throws JSONException {

		final String title = args.getString(0);

		// The view is looked up on the calling thread but changed only inside the runnable on the
		// UI thread. If the layout lacks this view, the field is null and the text is skipped.
		tv_title = (TextView) (cordova.getActivity()
				.findViewById(R.id.tv_title));
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (tv_title != null) {
					tv_title.setText(title);
				}
			}
		});
		// Success is sent right away, before the UI thread has applied the text.
		callbackContext.success();
	}

	private void setupLeftButton(JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		String title = args.getString(0);

		String identifier = args.getString(1);

		JSONObject options = args.getJSONObject(2);

	}

	/**
	 * Needs at least three arguments: a missing index, or a non-object at index 2, throws
	 * JSONException before any view work. The label is stored in rightTitle so the runnable can
	 * read it when it runs.
	 */
	private void setupRightButton(JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.rightTitle = args.getString(0);

		String identifier = args.getString(1);

		JSONObject options = args.getJSONObject(2);
		rightBtn = (Button) (cordova.getActivity()
				.findViewById(R.id.btn_add));

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (rightBtn != null)
					if (!StringUtils.isBlank(rightTitle)) {
						rightBtn.setText(rightTitle);
						rightBtn.setVisibility(View.VISIBLE);
						// Labels over two characters get the smaller size: "Add" (3 characters)
						// gets 12, while "OK" (2 characters) gets 16.
						if (rightTitle.length()>2) {
							rightBtn.setTextSize(12);
						}else {
							rightBtn.setTextSize(16);
						}
						((BaseCordovaActivity) (cordova.getActivity()))
								.setButtonListener(rightBtn);						
					} else {
						// A blank or null label hides the button with INVISIBLE, so it keeps its
						// space in the bar.
						rightBtn.setVisibility(View.INVISIBLE);
					}
			}
		});
		callbackContext.success(title);
	}

	private void hideRightButton(JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		// Looks up the same btn_add view that setupRightButton shows.
		rightBtn = (Button) (cordova.getActivity()
				.findViewById(R.id.btn_add));

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (rightBtn != null) {
					// The label is cleared as well as hidden.
					rightBtn.setText("");
					rightBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		callbackContext.success("");
	}

	private void init(JSONArray args, CallbackContext callbackContext)
			throws JSONException {

		// With no argument at index 0, getString throws JSONException out of execute, so the error
		// branch only sees an empty string.
		String echo = args.getString(0);
		if (echo != null && echo.length() > 0) {
			callbackContext.success(echo);
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}

	private void show(JSONArray args, CallbackContext callbackContext)
			throws JSONException {

		String echo = args.getString(0);
		if (echo != null && echo.length() > 0) {
			callbackContext.success(echo);
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}
}
