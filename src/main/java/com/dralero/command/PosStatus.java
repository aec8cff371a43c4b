/*
 * Decodes a terminal status record from a byte array, all at once in the constructor, into three
 * status codes and four text fields. Bytes 0, 1 and 2 give the init, sign and reverse status.
 * Bytes 3–12 give the terminal serial, 13–20 the terminal number, 21–31 the software version and
 * 32–42 the parameter version, each decoded as GBK. The array must hold at least 43 bytes or the
 * constructor throws IndexOutOfBoundsException. The setters let callers overwrite any field
 * afterwards.
 */
package com.dralero.command;

import java.io.UnsupportedEncodingException;

public class PosStatus {

	private int initStatus;
	private int signStatus;
	private int reverseStatus;
	private String termSn;
	private String termNo;
	private String softVersion;
	private String paramVersion;

	public PosStatus(byte[] posStatusInfo){
		// Each status byte is widened with its sign, so a value of 0x80 or above is stored as a
		// negative int.
		setInitStatus(posStatusInfo[0]);
		setSignStatus(posStatusInfo[1]);
		setReverseStatus(posStatusInfo[2]);
		
		byte[] termSn = new byte[10];
		byte[] termNo = new byte[8];
		byte[] softVersion = new byte[11];
		byte[] paramVersion = new byte[11];
		
		// Each offset is the previous offset plus the previous width: 3+10=13, 13+8=21, 21+11=32.
		System.arraycopy(posStatusInfo, 3, termSn, 0, termSn.length);
		System.arraycopy(posStatusInfo, 13, termNo, 0, termNo.length);
		System.arraycopy(posStatusInfo, 21, softVersion, 0, softVersion.length);
		System.arraycopy(posStatusInfo, 32, paramVersion, 0, paramVersion.length);
		
		// If the GBK charset is missing, the first conversion throws and the four text fields stay
		// null.
		try {
			setTermSn(new String(termSn, "GBK"));
			setTermNo(new String(termNo, "GBK"));
			setSoftVersion(new String(softVersion, "GBK"));
			setParamVersion(new String(paramVersion, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public int getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
	}

	public int getReverseStatus() {
		return reverseStatus;
	}

	public void setReverseStatus(int reverseStatus) {
		this.reverseStatus = reverseStatus;
	}

	public int getInitStatus() {
		return initStatus;
	}

	public void setInitStatus(int initStatus) {
		this.initStatus = initStatus;
	}

	public String getTermSn() {
		return termSn;
	}

	public void setTermSn(String termSn) {
		this.termSn = termSn;
	}

	public String getTermNo() {
		return termNo;
	}

	public void setTermNo(String termNo) {
		this.termNo = termNo;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	public String getParamVersion() {
		return paramVersion;
	}

	public void setParamVersion(String paramVersion) {
		this.paramVersion = paramVersion;
	}

}
