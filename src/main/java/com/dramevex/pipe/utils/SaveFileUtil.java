/*
 * Persists a fixed set of session and device values (token, identifiers, phone, version,
 * transaction counters and more) in one private SharedPreferences file, opened once in the
 * constructor. Each setter opens an editor, writes one key and commits before returning. Each
 * getter reads the same key back, giving an empty string or 0L when nothing is stored. All
 * instances open the file named by SP_NAME, so a value set through one is visible to the others.
 */
package com.dramevex.pipe.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveFileUtil {
	public static SaveFileUtil instance ;
	public SharedPreferences sp;
	public Context context;
	public final static String PACKAGE_NAME = "com.jf.rennemex.httplibrary";
	public final static String SP_NAME = "JF_httplibarary";
    /**
     * These key strings are what is stored on disk; changing one leaves values saved under the old
     * key unreachable by its getter.
     */
    public final static String SP_TOKEN = "token";
    public final static String SP_UUID = "mobileserialnum";
    public static final String SP_VERSION = "version";
    public final static String SP_OS_TYPE = "osType";
    public static final String SP_API_SIGN_KEY = "api_sign_key";
    public final static String SP_TRANSLOG = "translog";
    public final static String SP_PAY_TRANSLOG = "pay_translog";
    public final static String SP_PHONE = "phone";
    public final static String SP_IP = "userIP";
    public final static String SP_ORDER_REMARK  = "orderRemark";
    public final static String SP_REAL_NAME  = "realname";
    public final static String SP_APP_USER  = "appuser";
    public final static String SP_CLIENTTYPE  = "clienttpye";
    
	/**
	 * The context must be non-null; MODE_PRIVATE limits the file to this app's own user ID.
	 */
	public SaveFileUtil(Context context){
		this.context = context;
		sp = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}
	
	public void setToken(String token){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_TOKEN, token);
		// commit() writes synchronously on the calling thread, and its success flag is discarded,
		// so a failed write goes unreported here.
		editor.commit();
	}
	public String getToken(){
		// Returns an empty string when the key is absent, including after setToken(null), because
		// putString with a null value removes the key.
		return sp.getString(SP_TOKEN, "");
	}
	
	public void setUUID(String uuid){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_UUID, uuid);
		editor.commit();
	}
	public String getUUID(){
		return sp.getString(SP_UUID, "");
	}
	
	public void setOsType(String os){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_OS_TYPE, os);
		editor.commit();
	}
	public String getOsType(){
		return sp.getString(SP_OS_TYPE, "");

	}
	
	public void setPhone(String phone){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_PHONE, phone);
		editor.commit();
	}
	public String getPhone(){
		return sp.getString(SP_PHONE, "");

	}
	
	public void setIp(String ip){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_IP, ip);
		editor.commit();
	}
	public String getIp(){
		return sp.getString(SP_IP, "");
	}
	
	public void setVersion(String version){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_VERSION, version);
		editor.commit();
	}
	public String getVersion(){
		return sp.getString(SP_VERSION, "");
	}
	
	public void setTranslog(long translog){
		SharedPreferences.Editor editor=sp.edit();
		editor.putLong(SP_TRANSLOG, translog);
		editor.commit();
	}
	/**
	 * Boxes the primitive result and returns 0L until setTranslog has run at least once.
	 */
	public Long getTranslog(){
		return sp.getLong(SP_TRANSLOG, 0L);
	}
	
	public String getOrderRemark(){
		return sp.getString(SP_ORDER_REMARK, "");
	}
	public void setOrderRemark(String orderRemark){
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_ORDER_REMARK, orderRemark);
		editor.commit();
	}
	
	public String getRealName() {
		return sp.getString(SP_REAL_NAME, "");
	}
	
	public void setRealName(String realname) {
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_REAL_NAME, realname);
		editor.commit();
	}
	
	public String getAppUser() {
		return sp.getString(SP_APP_USER, "");
	}
	public void setAppUser(String appUser) {
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_APP_USER, appUser);
		editor.commit();
	}
	
	public String getClientType() {
		return sp.getString(SP_CLIENTTYPE, "");
	}
	public void setClientType(String clienttype) {
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_CLIENTTYPE, clienttype);
		editor.commit();
	}
	
	public String getApiSignKey() {
		return sp.getString(SP_API_SIGN_KEY, "");
	}
	public void setApiSignKey(String key) {
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(SP_API_SIGN_KEY, key);
		editor.commit();
	}
	/**
	 * Stored under a separate key from SP_TRANSLOG, so the two counters never overwrite each
	 * other.
	 */
	public void setPayTranslog(long translog){
		SharedPreferences.Editor editor=sp.edit();
		editor.putLong(SP_PAY_TRANSLOG, translog);
		editor.commit();
	}
	public Long getPayTranslog(){
		return sp.getLong(SP_PAY_TRANSLOG, 0L);
	}
	
}
