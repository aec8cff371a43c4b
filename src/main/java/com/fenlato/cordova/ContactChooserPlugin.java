package com.fenlato.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.vallanor.impay.utils.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets JavaScript pick a contact and returns its display name and an 11-digit number starting with
 * 1.
 */
public class ContactChooserPlugin extends CordovaPlugin {

	private static final int CHOOSE_CONTACT = 0x01;
	String errorMsg = "未找到正确的联系人电话号码";

	private CallbackContext callbackContext;

	private Context context;

	/**
	 * Constructor.
	 */
	public ContactChooserPlugin() {
	}

	/**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 * 
	 * @param cordova
	 *            The context of the main Activity.
	 * @param webView
	 *            The CordovaWebView Cordova is running in.
	 */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArry of arguments for the plugin.
	 * @param callbackContext
	 *            The callback context used when calling back into JavaScript.
	 * @return True if the action was valid, or false if not.
	 */
	@Override
	public boolean execute(String action, final JSONArray args,
			CallbackContext callbackContext) {
		// Only the latest callback is kept, so a second request before the result arrives replaces
		// the first caller.
		this.callbackContext = callbackContext;
		context = cordova.getActivity().getApplicationContext();
		if (action.equals("chooseContact")) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// Launch the contact picker
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					cordova.startActivityForResult(ContactChooserPlugin.this,
							intent, CHOOSE_CONTACT);
					// NO_RESULT with keepCallback holds the JavaScript callback open until
					// onActivityResult answers it.
					PluginResult r = new PluginResult(
							PluginResult.Status.NO_RESULT);
					r.setKeepCallback(true);
					callbackContext.sendPluginResult(r);
				}
			});

			return true;
		}
		return false;
	}

	/**
	 * Called when the activity receives a result.
	 * 
	 * @param requestCode
	 *            The requestCode requested in startActivityForResult()
	 * @param resultCode
	 *            The result code returned by the Android activity
	 * @param intent
	 *            An Intent, which can return result data to the caller
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result codes other than OK and CANCELED send nothing back to JavaScript.
		if (resultCode == Activity.RESULT_OK) {
			Uri contactData = intent.getData();
			Cursor c = context.getContentResolver().query(contactData, null,
					null, null, null);
			c.moveToFirst();
			String contactId = c.getString(c
					.getColumnIndex(ContactsContract.Contacts._ID));
			String phoneNumber = "";
			String name = "";

			Cursor phones = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);

			// Only the first phone row of the contact is read; with no rows, the number stays
			// empty and fails the check.
			if (phones.moveToNext()) {
				phoneNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				name = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

			}

			try {
				JSONObject obj = new JSONObject();
				obj.put("displayName", name);
				phoneNumber = getNormalMobilieNumber(phoneNumber);
				// The number is reported only after cleanup and only if it passes the format
				// check; otherwise errorMsg is sent.
				if (checkPhoneNumber(phoneNumber)) {
					obj.put("phoneNumber", phoneNumber);
					callbackContext.success(obj);
				} else {
					callbackContext.error(errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error(errorMsg);
			}

			phones.close();
			c.close();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callbackContext.error("联系人选择已经取消");
		}

	}

	private String getNormalMobilieNumber(String phoneNumber) {
		LogUtil.printInfo("phoneNumber1:" + phoneNumber);
		// Spaces, parentheses and hyphens are stripped, so "+86 138-0013-8000" becomes
		// "+8613800138000".
		String result = phoneNumber.replaceAll(" ", "").replaceAll("\\(", "")
				.replaceAll("\\)", "").replaceAll("-", "");
		if (result.startsWith("+86")) {
			// replace() removes every occurrence, not just the leading one.
			result = result.replace("+86", "");
		}
		if (result.startsWith("17951")) {
			// For example "1795113800138000" becomes "13800138000".
			result = result.replace("17951", "");
		}
		LogUtil.printInfo("phoneNumber2:" + result);
		return result;
	}

	private boolean checkPhoneNumber(String str) {
		// Accepts only 11 characters with a leading "1"; other characters are not checked.
		return str.length() == 11 && str.startsWith("1");
	}

}
