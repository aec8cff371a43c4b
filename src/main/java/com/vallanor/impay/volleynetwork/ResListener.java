/*
 * Turns Volley string responses into IpayXMLData and routes them by result code to the abstract
 * onSucceed and onError callbacks. setIReq must run before a response arrives, since the login
 * dialog is built on its Context. A BaseActivity context also receives each parsed application
 * section through onDuang. Codes 0001 and 0002 open a dialog that leads to LoginActivity.
 */
package com.vallanor.impay.volleynetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.ui.baseactivity.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;
import com.rennemex.network.ResponseListener;

/**
 *	请求网络处理结果
 */
public abstract class ResListener extends ResponseListener<String>  {
	private Context context;
	private IReqListener iReqListener;
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// A null Volley message becomes an empty string, and the error code is always empty.
		onError("",error.getMessage() == null ? "" : error.getMessage());
	}

	public void setIReq(Context context){
		this.context=context;

		if(context instanceof BaseActivity){

			iReqListener = (BaseActivity) context;

		}
	}
	
	@Override
	public void onResponse(String strData) {

		// A null or empty body triggers no callback at all.
		if(null!=strData&&!TextUtils.isEmpty(strData)){

			IpayXMLData xmlData=Parser.getIpayXMLData(strData);

			// onDuang runs before the result check, whatever the code.
			if(iReqListener!=null){
				iReqListener.onDuang(xmlData.getApplication());
			}

			if(xmlData.getResultValue().equals("0000")){
				//0000为成功
				onSucceed(xmlData);
			}else if(xmlData.getResultValue().equals("0002")||xmlData.getResultValue().equals("0001")){
				// Both strings are empty here, and the server message goes only to the dialog.
				onError("","");
				//用户未登录无权操作、用户Token失效
				show(xmlData.getResultMessage());
			}else{
				onError("",xmlData.getResultMessage());
			}


		}
	}

	/**
	 *用户未登陆或帐号在别处登录提示
	 * @param errorMsg
	 */
	private void show(String errorMsg){
		AlertDialog.Builder  builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.hint_info1)
				.setIcon(R.drawable.icon_failed)
				.setMessage(errorMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishing after opening login needs context to be an Activity, or the
						// cast fails.
						Intent it = new Intent(context,LoginActivity.class);
						context.startActivity(it);
						((Activity)context).finish();
					}
				})
				.show();
	}

	public abstract void onError(String errorCode, String errorMessage);
	public abstract void onSucceed(IpayXMLData xmlData);




}
