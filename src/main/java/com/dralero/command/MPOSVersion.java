/*
 * Holds a raw version-info byte array and decodes terminal fields from fixed offsets each time a
 * getter is called, caching the result in a field, logging it and returning it. The offsets used
 * are: 0–31 serial number (ended by a zero byte, GBK text), 32 personalisation flag, 33–34
 * hardware version, 35–36 software version, 37–72 KSN, 73–74 product ID, 75 vendor ID, 76–83 model
 * and 84–91 module status. getModulesStatus needs at least 92 bytes; with a shorter array, each
 * getter whose range runs past the end throws IndexOutOfBoundsException. The getters do not depend
 * on each other and can run in any order.
 */
package com.dralero.command;

import com.dralero.mpos.util.ByteUtil;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.Log;
import com.dralero.mpos.util.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * POS终端版本信息
 */
public class MPOSVersion implements Serializable {

	/**
	 * 缺省序列化版本 UID
	 */
	static final long serialVersionUID = 1L;
	/**
	 * Stored as passed in, with no length check; every getter reads its slice from here.
	 */
	private byte[] verInfo;
	private String MPOSSN;
	/** 个性化标志 isInit */
	private boolean isInit = false;
	/** 硬件版本 hardwareVer */
	private String hardwareVer;
	/** 软件版本信息 softwareVer */
	private String softwareVer;
	/** MPOS的序列号 KSN */
	private byte[] KSN;
	/** 硬件模块状态  */
	private byte[] modulesStatus;
	/** 设备型号 */
	private String MPOSModel;
	/** 厂商标识 vendorID */
	private int vendorID;
	/** 产品标识 productId */
	private byte[] productId;

	/**
	 * 版本号信息
	 * 
	 * @param VerInfo
	 */
	public MPOSVersion(byte[] VerInfo) {
		Log.d("MPOSVersion", "版本信息数据源:" + HexUtil.toString(VerInfo));
		this.verInfo = VerInfo;
	}

	/**
	 * 格式化版本信息 
	 * @param ver
	 *            版本的十六进制字符串
	 * @return
	 */
	String formatVer(String ver) {
		// Package-private; for input "1234" it builds "1.23 Build 04" and needs at least four
		// characters.
		StringBuilder sb = new StringBuilder(ver.substring(0, 1)).append(".")
				.append(ver.substring(1, 3)).append(" Build 0")
				.append(ver.substring(3, 4));
		return sb.toString();
	}

	/**
	 * 解析出设备sn号
	 * 
	 * @return
	 */
	public String getCMPOSSN() {
		byte[] sn = new byte[32];
		System.arraycopy(verInfo, 0, sn, 0, 32);
		// 处理Sn号码前，先将其中的00去除
		byte[] snFilterArr = new byte[0];
		// Bytes are appended one at a time up to the first zero, so 41 42 00 43 leaves only 41 42
		// to decode.
		for (int i = 0; i < sn.length; i++) {
			if (sn[i] != 0x00) {
				snFilterArr = ByteUtil.append(snFilterArr, sn[i]);
			} else {
				break;
			}
		}
		Log.d(HexUtil.toString(snFilterArr));
		// GBK
		try {
			// On an unsupported-encoding exception MPOSSN is left as it was, null on the first
			// call.
			MPOSSN = StringUtil.byteTostrGBK(snFilterArr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("MPOSVersion", "解析出 MPOSSN:" + MPOSSN);
		return MPOSSN;
	}

	/**
	 * 个性化标志： 0x00：刷卡器未经过个性化。 0x01：刷卡器经过了个性化。
	 * 
	 * @return
	 */
	public boolean isInit() {
		// Only 0x01 sets the flag; any other value leaves it as it was, which is false unless an
		// earlier call set it.
		if (verInfo[32] == (byte) 0x01) {
			this.isInit = true;
		}

		Log.d("MPOSVersion", "个性化标志位 = " + verInfo[32] + "\n    " + "解析出 isInit:" + this.isInit);
		return this.isInit;
	}

	/**
	 * 解析出 硬件版本号
	 * 
	 * @return
	 */
	public String getHardWarever() {
		byte[] ver = new byte[2];
		System.arraycopy(verInfo, 33, ver, 0, 2);
		Log.d("MPOSVersion", "解析出 Ver:" + HexUtil.toString(ver));
		// Bytes 33 and 34 as a hex string, then split by formatVer into major, minor and build.
		hardwareVer = formatVer(HexUtil.toString(ver));
		Log.d("MPOSVersion", "解析出 hardwareVer:" + hardwareVer);
		return hardwareVer;
	}

	/**
	 * 解析出 软件版本号
	 * 
	 * @return
	 */
	public String getSoftwareVer() {
		byte[] ver = new byte[2];
		System.arraycopy(verInfo, 35, ver, 0, 2);
		// Bytes 35 and 36, formatted the same way as the hardware version.
		softwareVer = formatVer(HexUtil.toString(ver));
		Log.d("MPOSVersion", "解析出 softwareVer:" + softwareVer);
		return softwareVer;
	}

	/**
	 * 解析出 密钥序列号
	 * 
	 * @return
	 */
	public byte[] getKSN() {
		KSN = new byte[36];
		// Thirty-six bytes from offset 37; they are logged as GBK text but returned as raw bytes.
		System.arraycopy(verInfo, 37, KSN, 0, 36);
		try {
			Log.d("MPOSVersion", "解析出密钥序列号:"
					+ StringUtil.byteTostrGBK(KSN));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return KSN;
	}

	/**
	 * 设置KSN
	 * 
	 * @param ksn
	 */
	public void setKSN(byte[] ksn) {
		// A value set here is overwritten from the raw array on the next getKSN call.
		this.KSN = ksn;
	}

	/**
	 * 解析出 产品标识
	 * 
	 * @return
	 */
	public byte[] getProductId() {
		productId = new byte[2];

		// Bytes 73 and 74, directly after the KSN range.
		System.arraycopy(verInfo, 73, productId, 0, 2);
		Log.d("MPOSVersion", "解析出 产品标识:" + StringUtil.byte2HexStr(productId));
		return productId;
	}

	/**
	 * 解析出 设备厂商标识
	 * 
	 * @return
	 */
	public int getVendorID() {
		// Widened with its sign, so 0x80 and above become negative numbers.
		vendorID = verInfo[75];
		Log.d("MPOSVersion", "解析出 厂商标识:" + vendorID);
		return vendorID;
	}

	/**
	 * 解析出 设备型号
	 * 
	 * @return
	 */
	public String getMPOSModel() {
		byte[] sn = new byte[8];
		// Bytes 76 to 83, decoded as GBK without removing zero bytes.
		System.arraycopy(verInfo, 76, sn, 0, 8);

		Log.d("MPOSVersion", "解析出设备型号:" + StringUtil.byte2HexStr(sn));
		// GBK
		try {
			MPOSModel = StringUtil.byteTostrGBK(sn);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d("MPOSVersion", "解析出设备型号:" + MPOSModel);
		return MPOSModel;
	}

	/**
	 * 解析出硬件模块状态 modulesStatus
	 * 
	 * @return
	 */
	public byte[] getModulesStatus() {
		modulesStatus = new byte[8];
		// Bytes 84 to 91, the highest offsets read, so the raw array must have at least 92 bytes
		// for this getter.
		System.arraycopy(verInfo, 84, modulesStatus, 0, 8);
		Log.d("MPOSVersion", "解析出硬件模块状态:" + HexUtil.toString(modulesStatus));
		return modulesStatus;
	}
}
