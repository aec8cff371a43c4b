package com.vallanor.impay.data;

public class DownloadMerchantImgModel {

	/**
	 * Each status is kept as the raw string; values outside the listed codes are not checked here.
	 */
	private String img_S;//商户资料审核状态  	0=未提交资料  1=资料已提交，待审核  2=资料审核通过  3=资料已被退回
	/**
	 * For this and the following three fields, any value other than 0, 1 or 2 counts as rejected.
	 */
	private String img_M;//收单服务商审核状态  	0=未审核    1=审核中    2=审核通过      其他值=审核拒绝
	private String img_Y;//支付服务商审核状态  	0=未审核    1=审核中    2=审核通过      其他值=审核拒绝
	private String img_Z;//充值服务商审核状态 	0=未审核    1=审核中    2=审核通过      其他值=审核拒绝
	private String img_K;//代还服务商审核状态  	0=未审核    1=审核中    2=审核通过      其他值=审核拒绝
	
	public String getImg_S() {
		return img_S;
	}
	
	public void setImg_S(String img_S) {
		this.img_S = img_S;
	}
	
	public String getImg_M() {
		return img_M;
	}
	
	public void setImg_M(String img_M) {
		this.img_M = img_M;
	}
	
	public String getImg_Y() {
		return img_Y;
	}
	
	public void setImg_Y(String img_Y) {
		this.img_Y = img_Y;
	}
	
	public String getImg_Z() {
		return img_Z;
	}
	
	public void setImg_Z(String img_Z) {
		this.img_Z = img_Z;
	}
	
	public String getImg_K() {
		return img_K;
	}
	
	public void setImg_K(String img_K) {
		this.img_K = img_K;
	}
	
}
