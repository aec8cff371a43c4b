/*
 * Hands a payment deep link to the payment login screen. The constructor marks the parameters with
 * pay branch 2. prepareControl walks every String field of the parameter object by reflection and
 * logs the empty ones. startControl forwards the whole parameter object to PayLoginActivity and
 * does not depend on the validation outcome.
 */
package com.vallanor.impay.scheme.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SchemePayController implements SchemeController{
	public static String TAG = "SchemePayController";
	private SchemePayParams schemePayParams = null;
	private Context context;
	private SharedPreferences mSetting;
	private boolean inApp = false;
	private Custom9LoadDialogBuilder d = null;
	
	
	public SchemePayController(boolean inApp,SchemePayParams schemePayParams,Context context) {
		LogUtil.printInfo(TAG, "初始化SchemePayController");
		this.schemePayParams = schemePayParams;
		this.context = context;
		this.inApp = inApp;
		mSetting = context.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		// Set before validation runs, so the forwarded parameters always carry branch 2.
		schemePayParams.setPayBranch(2);
	}

	@Override
	public void prepareControl() {
		// Any reflection failure ends validation at that point; it is logged and the caller still
		// goes on to startControl.
		try {
			LogUtil.printInfo(TAG, "参数验证");
			checkSchemeParams();
		} catch (NoSuchMethodException e) {
			LogUtil.printInfo(TAG, "参数验证失败NoSuchMethodException");
			e.printStackTrace();
			return;
		} catch (IllegalAccessException e) {
			LogUtil.printInfo(TAG, "参数验证失败IllegalAccessException");
			e.printStackTrace();
			return;
		} catch (IllegalArgumentException e) {
			LogUtil.printInfo(TAG, "参数验证失败IllegalArgumentException");
			e.printStackTrace();
			return;
		} catch (InvocationTargetException e) {
			LogUtil.printInfo(TAG, "参数验证失败InvocationTargetException");
			e.printStackTrace();
			return;
		}
		LogUtil.printInfo(TAG, "参数验证通过");
	}

	@SuppressLint("DefaultLocale")
	private void checkSchemeParams() throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException,
	InvocationTargetException {
		LogUtil.printInfo(TAG, "checkSchemeParams()");
		Field[] field = schemePayParams.getClass().getDeclaredFields();
		String name;
		for (int i = 0; i < field.length; i++) {
			name = field[i].getName();
			// Builds the bean getter name; for example, a field "orderId" becomes "OrderId" and is
			// read through getOrderId().
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			// Type.toString of a plain class reads "class java.lang.String", so only String fields
			// are checked and fields of other types are skipped.
			if (field[i].getGenericType().toString().equals("class java.lang.String")) {
				// getMethod finds only public getters, so a String field without one throws
				// NoSuchMethodException, which ends the loop.
				Method m = schemePayParams.getClass().getMethod("get" + name);
				String value = (String)m.invoke(schemePayParams);
				// An empty value is only logged with Log.e, and the loop moves on to the next
				// field.
				if(value == null || value.equals("")){
					new IllegalArgumentException(name + "is null");
					Log.e(TAG, "参数"+ name +"不可为空");
				}else {
					System.out.println("attribute value:" + value);
				}
			}
		}
	}

	@Override
	public void startControl() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The whole parameter object goes to the next screen as a single extra.
		intent.putExtra("schemePayParams", schemePayParams);
		intent.setClassName(context.getPackageName(), "com.vallanor.impay.scheme.activity.PayLoginActivity");
		context.startActivity(intent);
	}
}
