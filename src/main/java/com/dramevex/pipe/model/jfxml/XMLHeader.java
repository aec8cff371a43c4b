package com.dramevex.pipe.model.jfxml;

import android.content.Context;

import com.dramevex.pipe.utils.SaveFileUtil;

/**
 * The attributes of the JFPay root tag, in order; CreateRequest writes every declared field, so
 * this class holds no other field. The values come from the pipe's SaveFileUtil prefs.
 */
public class XMLHeader {

	private String application;
	private String appUser;
	private String clientType;
	private String mobileSerialNum;
	private String osType;
	private String phone;
	private String token;
	private String userIP;
	private String version;

	public XMLHeader(Context context) {
		SaveFileUtil mSaveFileUtil = new SaveFileUtil(context);
		application = "";
		appUser = mSaveFileUtil.getAppUser();
		clientType = mSaveFileUtil.getClientType();
		mobileSerialNum = mSaveFileUtil.getUUID();
		osType = mSaveFileUtil.getOsType();
		phone = mSaveFileUtil.getPhone();
		token = mSaveFileUtil.getToken();
		userIP = mSaveFileUtil.getIp();
		version = mSaveFileUtil.getVersion();
	}

	public void setApplication(String application) {
		this.application = application;
	}
}
