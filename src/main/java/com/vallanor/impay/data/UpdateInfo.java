/*
 * Holds update-check data whose fields default to empty strings and an update_status of -1, so a
 * field that no setter touched reads as empty or -1 rather than null.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
	/**
	 * Fixing the serial version at 1 keeps copies serialized earlier readable after compatible
	 * changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String appuser = "";
	private String version = "";
	private int update_status = -1;
	private String download_link = "";
	private String message = "";


	public String getAppuser() {
		return appuser;
	}

	public void setAppuser(String appuser) {
		this.appuser = appuser;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getUpdate_status() {
		return update_status;
	}
	public void setUpdate_status(int update_status) {
		this.update_status = update_status;
	}
	public String getDownload_link() {
		return download_link;
	}
	public void setDownload_link(String download_link) {
		this.download_link = download_link;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
