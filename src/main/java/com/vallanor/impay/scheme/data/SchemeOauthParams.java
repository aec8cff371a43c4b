/*
 * Carries a third-party authorization request from a scheme link to OauthActivity. OauthActivity
 * builds the code request from client_id, session_id, the scope keys, redirect_url and scene, then
 * adds the code and return_param to redirect_url.
 */
package com.vallanor.impay.scheme.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 第三方授权参数；scope每项的键为scopeKey（授权编号）和scopeValue（授权名称）
 */
public class SchemeOauthParams extends SchemeBaseData {

	private static final long serialVersionUID = 1L;

	private String client_id;// 客户端ID
	/**
	 * Must be non-null when the reply succeeds, because OauthActivity checks it for "?" before
	 * appending the code.
	 */
	private String redirect_url;// 重定向地址
	/**
	 * Appended after code= to the redirect without encoding; null or empty adds nothing.
	 */
	private String return_param;// 重定向URL后的参数
	/**
	 * Each map needs scopeKey for the request and scopeValue for display. An entry that lacks one
	 * of them is skipped for that use, and a null list sends an empty scope.
	 */
	private ArrayList<HashMap<String, String>> scope;// 授权范围
	/**
	 * Sent as the scene parameter of the code request, URL-encoded, with null sent as an empty
	 * string.
	 */
	private String scene;
	/**
	 * Sent as the session_id parameter, URL-encoded, with null sent as an empty string.
	 */
	private String session_id;// 即付宝登录后的token
	private String sign;

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public String getReturn_param() {
		return return_param;
	}

	public void setReturn_param(String return_param) {
		this.return_param = return_param;
	}

	public ArrayList<HashMap<String, String>> getScope() {
		return scope;
	}

	public void setScope(ArrayList<HashMap<String, String>> scope) {
		this.scope = scope;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
