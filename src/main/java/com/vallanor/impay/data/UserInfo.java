/*
 * Holds a user's profile as nine string fields, each behind a setter and getter that do no checks,
 * so every field is null until it is set.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime computes one from the class
 * shape, and changing its members can stop copies stored earlier from being read back.
 */
public class UserInfo implements Serializable {

	/** 用户类型 */
	private String userType;
	
	private String customerId ;

	private String authFlag;
	
	private String certType;
	
	private String realName;
	
	private String certPid;
	
	private String branchId;
	
	private String email;
	
	private String remark;
	
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * Stores its argument in userType although the parameter is named usrType; setAuthFlag
	 * likewise stores its flag argument in authFlag.
	 */
	public void setUserType(String usrType) {
		this.userType = usrType;
	}
	
	public String getUserType() {
		return this.userType;
	}

	public void setAuthFlag(String flag){
		this.authFlag = flag;
	}
	
	public String getAuthFlag(){
		return this.authFlag;
	}

	public void setCertType(String certType){
		this.certType = certType;
	}
	
	public String getCertType(){
		return this.certType;
	}

	public void setRealName(String realName){
		this.realName = realName;
	}
	
	public String getRealName(){
		return this.realName;
	}

	public void setCertPid(String certPid){
		this.certPid = certPid;
	}
	
	public String getCertPid(){
		return this.certPid;
	}

	public void setBranchId(String branchId){
		this.branchId = branchId;
	}
	
	public String getBranchId(){
		return this.branchId;
	}

	public void setEmail(String email){
		this.email = email;
	}
	
	public String getEmail(){
		return this.email;
	}

	public void setRemark(String remark){
		this.remark = remark;
	}
	
	public String getRemark(){
		return this.remark;
	}
}
