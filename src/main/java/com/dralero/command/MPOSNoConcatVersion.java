/*
 * Holds a raw version-info byte array and decodes its fields on demand from fixed offsets; each
 * getter copies its slice, converts it, caches it in a field, logs it and returns it. The offsets
 * used are: 0–31 serial number (ended by a zero byte, GBK text), 32 personalisation flag, 33–34
 * hardware version, 35–36 software version, 37–44 KSN, 45–46 product ID, 47 vendor ID, 48–55
 * model, 56–63 module status and 65–66 offline trade count. Nothing is checked at construction, so
 * an array too short for a getter's offset makes that getter throw IndexOutOfBoundsException.
 * Getters can be called in any order, since each reads only the raw array.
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
public class MPOSNoConcatVersion implements Serializable
{
	/**
	 * 缺省序列化版本 UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the array passed to the constructor; every getter reads from it.
	 */
	private byte[] verInfo;

	private String MPOSSN;

	/**
	 * 个性化标志 isInit
	 */
	private boolean isInit = false;

	/**
	 * 硬件版本 hardwareVer
	 */
	private String hardwareVer;

	/**
	 * 软件版本信息 softwareVer
	 */
	private String softwareVer;

	/**
	 * MPOS的序列号 KSN
	 */
	private byte[] KSN;

	/**
	 * 硬件模块状态 modulesStatus
	 */
	private byte[] modulesStatus;

	/**
	 * 设备型号 MPOSModel
	 */
	private String MPOSModel;

	/**
	 * 厂商标识 vendorID
	 */
	private int vendorID;

	/**
	 * 产品标识 productId
	 */
	private byte[] productId;

	/**
	 * 脱机交易笔数
	 */
	private int OffLineTradeCount;

	/**
	 * 版本号信息
	 * 
	 * @param VerInfo
	 */
	public MPOSNoConcatVersion(byte[] VerInfo)
	{
		Log.d("MPOSVersion", "版本信息数据源:" + HexUtil.toString(VerInfo));
		// Only stored here; decoding happens in the getters, so a short array fails only in the
		// getter that reads past its end.
		this.verInfo = VerInfo;
	}

	/**
	 * 格式化版本信息
	 * 
	 * @param ver
	 * @return
	 */
	private String formatVer(String ver)
	{
		// Given a four-character string such as "1234" this returns "1.23 Build 04"; a string
		// shorter than four characters throws StringIndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder(ver.substring(0, 1)).append(".").append(ver.substring(1, 3))
				.append(" Build 0").append(ver.substring(3, 4));
		return sb.toString();
	}

	/**
	 * 解析出设备sn号
	 * 
	 * @return
	 */
	public String getCMPOSSN()
	{
		byte[] sn = new byte[32];
		System.arraycopy(verInfo, 0, sn, 0, 32);
		// 处理Sn号码前，先将其中的00去除
		byte[] snFilterArr = new byte[0];
		// Copying stops at the first zero byte, so bytes after it are ignored even if non-zero: 41
		// 42 00 43 gives the two bytes 41 42.
		for (int i = 0; i < sn.length; i++)
		{
			if (sn[i] == 0)
			{
				break;
			}
			snFilterArr = ByteUtil.append(snFilterArr, sn[i]);
		}
		Log.d(HexUtil.toString(snFilterArr));
		// GBK
		try
		{
			// If decoding throws, MPOSSN keeps its earlier value, which is null on the first call.
			MPOSSN = StringUtil.byteTostrGBK(snFilterArr);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		Log.d("MPOSVersion", "解析出 MPOSSN:" + MPOSSN);
		return MPOSSN;
	}

	/**
	 * 解析出 厂商标识
	 * 
	 * @return
	 */
	public int getVendorID()
	{
		// The byte is widened with its sign, so values 0x80 and above come out negative, for
		// example 0xFF gives -1.
		vendorID =verInfo[47] ;
		Log.d("MPOSVersion", "解析出 厂商标识:" + vendorID);
		return vendorID;
	}

	/**
	 * 解析出 产品标识
	 * 
	 * @return
	 */
	public byte[] getProductId()
	{
		productId = new byte[2];

		// Bytes 45 and 46 of the raw array, returned as a new two-byte array on each call.
		System.arraycopy(verInfo, 45, productId, 0, 2);
		Log.d("MPOSVersion", "解析出 产品标识:" + StringUtil.byte2HexStr(productId));
		return productId;
	}

	/**
	 * 解析出 硬件版本号
	 * 
	 * @return
	 */
	public String getHardWarever()
	{
		byte[] ver = new byte[2];
		// Bytes 33 and 34 are turned into a hex string and then formatted by formatVer.
		System.arraycopy(verInfo, 33, ver, 0, 2);
		Log.d("MPOSVersion", "解析出 Ver:" + HexUtil.toString(ver));
		hardwareVer = formatVer(HexUtil.toString(ver));
		Log.d("MPOSVersion", "解析出 hardwareVer:" + hardwareVer);
		return hardwareVer;
	}

	/**
	 * 解析出 软件版本号
	 * 
	 * @return
	 */
	public String getSoftwareVer()
	{
		byte[] ver = new byte[2];
		// Same conversion as the hardware version, from bytes 35 and 36.
		System.arraycopy(verInfo, 35, ver, 0, 2);
		softwareVer = formatVer(HexUtil.toString(ver));
		Log.d("MPOSVersion", "解析出 softwareVer:" + softwareVer);
		return softwareVer;
	}

	/**
	 * 解析出 密钥序列号
	 * 
	 * @return
	 */
	public byte[] getKSN()
	{
		KSN = new byte[8];
		// Bytes 37 to 44; a value set through setKSN is replaced by the raw bytes the next time
		// this getter runs.
		System.arraycopy(verInfo, 37, KSN, 0, 8);
		Log.d("MPOSVersion", "解析出密钥序列号:" + HexUtil.toString(KSN));
		return KSN;
	}

	/**
	 * 设置KSN
	 * 
	 * @param ksn
	 */
	public void setKSN(byte[] ksn)
	{
		this.KSN = ksn;
	}

	/**
	 * 解析出 硬件模块状态 modulesStatus
	 * 
	 * @return
	 */
	public byte[] getModulesStatus()
	{
		modulesStatus = new byte[8];
		// Bytes 56 to 63; byte 64 is read by no getter.
		System.arraycopy(verInfo, 56, modulesStatus, 0, 8);
		Log.d("MPOSVersion", "解析出硬件模块状态:" + HexUtil.toString(modulesStatus));
		return modulesStatus;
	}

	/**
	 * 解析出 个性化标志
	 * 
	 * @return
	 */
	public boolean isInit()
	{
		// Only the value 1 sets the flag, and once set it stays true for this object.
		if (verInfo[32] == (byte) 1)
		{
			this.isInit = true;
		}

		Log.d("MPOSVersion", "个性化标志位 = " + verInfo[32] + "\n    " + "解析出 isInit:" + this.isInit);
		return this.isInit;
	}

	/**
	 * 解析出 设备型号
	 * 
	 * @return
	 */
	public String getMPOSModel()
	{
		byte[] sn = new byte[8];
		// Unlike the serial number, these eight bytes are not cut at the first zero byte before
		// decoding.
		System.arraycopy(verInfo, 48, sn, 0, 8);

		Log.d("MPOSVersion", "解析出设备型号:" + StringUtil.byte2HexStr(sn));
		// GBK
		try
		{
			MPOSModel = StringUtil.byteTostrGBK(sn);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		Log.d("MPOSVersion", "解析出设备型号:" + MPOSModel);
		return MPOSModel;
	}
	
	/**
	 * 解析出脱机交易笔数
	 * 
	 * @return
	 */
	public int getOffLineTradeCount()
	{
		byte[] OffLineTradeCountBytes = new byte[2];
		System.arraycopy(verInfo, 65, OffLineTradeCountBytes, 0, 2);
		Log.d("MPOSVersion", "解析出脱机交易笔数:" + StringUtil.byte2HexStr(OffLineTradeCountBytes));
		// Two bytes read big-endian; the masks stop sign extension, so 0x01 0x2C gives 300 and
		// 0xFF 0xFF gives 65535.
		OffLineTradeCount = ((OffLineTradeCountBytes[0] << 8) & 0x0000ff00) | (OffLineTradeCountBytes[1] & 0x000000ff);
		return OffLineTradeCount;
	}
	
}
