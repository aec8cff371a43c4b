/*
 * Reads and writes the fields of a terminal parameter block held as one byte array, each field at
 * a fixed offset. The layout is PSAM number at 2, merchant number at 18, terminal number at 34 (16
 * bytes each), Data1 at 50 and Data2 at 82 (32 bytes each), then two 16-byte master keys at 114
 * and 130, six 16-byte working keys from 146 to 241, and the hardware number at 242. setMK and
 * setWK check their input before it reaches these slots. setWK decrypts a working key under a
 * stored master key and verifies its check value before storing it. getMac and getUnionPayMac
 * compute MACs with the stored working keys.
 */
package com.dralero.mpos.util;

import com.dralero.exception.MPOSException;

/**
 * 终端参数数据块的读写
 */
public class ParseData {

	/**
	 * Every getter reads from this array and every setter writes into it. The hardware number ends
	 * at byte 258, so the array needs at least 258 bytes.
	 */
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	/**
	 * The constructor keeps the caller's array reference, so setter writes go through getData to
	 * anyone holding the same array.
	 */
	public ParseData(byte[] data) {
		this.data = data;
	}

	/**
	 * 取得PSAM卡号
	 */
	public byte[] getPSAM() {
		return ByteUtil.cut(this.data, 2, 16);
	}

	/**
	 * 设置PSAM卡号
	 */
	public void setPSAM(byte[] value) {

		// A value of 16 or more bytes keeps only its first 16 bytes. A shorter value goes to
		// ByteUtil.format with width 16 and fill argument 255, so the whole slot at offsets 2–17
		// is rewritten. The merchant, terminal and hardware setters do the same.
		byte[] temp = null;
		if (value.length >= 16) {
			temp = ByteUtil.cut(value, 0, 16);
		} else {
			temp = ByteUtil.format(value, 16, 255, true);
		}
		ByteUtil.replace(this.data, temp, 2);
	}

	/**
	 * 取得商户编号
	 */
	public byte[] getMerchantNum() {
		return ByteUtil.cut(this.data, 18, 16);
	}

	/**
	 * 设置商户编号
	 */
	public void setMerchantNum(byte[] value) {
		byte[] temp = null;
		if (value.length >= 16) {
			temp = ByteUtil.cut(value, 0, 16);
		} else {
			temp = ByteUtil.format(value, 16, 255, true);
		}
		ByteUtil.replace(this.data, temp, 18);
	}

	/**
	 * 取得终端编号
	 */
	public byte[] getTerminalNum() {
		return ByteUtil.cut(this.data, 34, 16);
	}

	/**
	 * 设置终端编号
	 */
	public void setTerminalNum(byte[] value) {
		byte[] temp = null;
		if (value.length >= 16) {
			temp = ByteUtil.cut(value, 0, 16);
		} else {
			temp = ByteUtil.format(value, 16, 255, true);
		}
		ByteUtil.replace(this.data, temp, 34);
	}

	/**
	 * 取得Data1
	 */
	public byte[] getData1() {
		return ByteUtil.cut(this.data, 50, 32);
	}

	/**
	 * 设置Data1
	 */
	public void setData1(byte[] value) {
		// Same truncate-or-format rule with width 32. For example, a 40-byte value keeps bytes
		// 0–31, and a 10-byte value is formatted out to 32 bytes before it is written at offset
		// 50.
		byte[] temp = null;
		if (value.length >= 32) {
			temp = ByteUtil.cut(value, 0, 32);
		} else {
			temp = ByteUtil.format(value, 32, 255, true);
		}
		ByteUtil.replace(this.data, temp, 50);
	}

	/**
	 * 取得Data2
	 */
	public byte[] getData2() {
		return ByteUtil.cut(this.data, 82, 32);
	}

	/**
	 * 设置Data2
	 */
	public void setData2(byte[] value) {
		byte[] temp = null;
		if (value.length >= 32) {
			temp = ByteUtil.cut(value, 0, 32);
		} else {
			temp = ByteUtil.format(value, 32, 255, true);
		}
		ByteUtil.replace(this.data, temp, 82);
	}

	/**
	 * 取得TMK1
	 */
	public byte[] getTMK1() {
		return ByteUtil.cut(this.data, 114, 16);
	}

	/**
	 * 设置TMK1
	 */
	public void setTMK1(byte[] value) {
		// The key-slot setters write the value as given, with no length check. setMK is the entry
		// point that insists on exactly 16 bytes.
		ByteUtil.replace(this.data, value, 114);
	}

	/**
	 * 取得TMK2
	 */
	public byte[] getTMK2() {
		return ByteUtil.cut(this.data, 130, 16);
	}

	/**
	 * 设置TMK2
	 */
	public void setTMK2(byte[] value) {
		ByteUtil.replace(this.data, value, 130);
	}

	/**
	 * 取得WK11
	 */
	public byte[] getWK11() {
		return ByteUtil.cut(this.data, 146, 16);
	}

	/**
	 * 设置WK11
	 */
	public void setWK11(byte[] value) {
		ByteUtil.replace(this.data, value, 146);
	}

	/**
	 * 取得WK12
	 */
	public byte[] getWK12() {
		return ByteUtil.cut(this.data, 162, 16);
	}

	/**
	 * 设置WK12
	 */
	public void setWK12(byte[] value) {
		ByteUtil.replace(this.data, value, 162);
	}

	/**
	 * 取得WK13
	 */
	public byte[] getWK13() {
		return ByteUtil.cut(this.data, 178, 16);
	}

	/**
	 * 设置WK13
	 */
	public void setWK13(byte[] value) {
		ByteUtil.replace(this.data, value, 178);
	}

	/**
	 * 取得WK21
	 */
	public byte[] getWK21() {
		return ByteUtil.cut(this.data, 194, 16);
	}

	/**
	 * 设置WK21
	 */
	public void setWK21(byte[] value) {
		ByteUtil.replace(this.data, value, 194);
	}

	/**
	 * 取得WK22
	 */
	public byte[] getWK22() {
		return ByteUtil.cut(this.data, 210, 16);
	}

	/**
	 * 设置WK22
	 */
	public void setWK22(byte[] value) {
		ByteUtil.replace(this.data, value, 210);
	}

	/**
	 * 取得WK23
	 */
	public byte[] getWK23() {
		return ByteUtil.cut(this.data, 226, 16);
	}

	/**
	 * 设置WK23
	 */
	public void setWK23(byte[] value) {
		ByteUtil.replace(this.data, value, 226);
	}

	/**
	 * 取得硬件编号
	 */
	public byte[] getHardwareNum() {
		return ByteUtil.cut(this.data, 242, 16);
	}

	/**
	 * 设置硬件编号
	 */
	public void setHardwareNum(byte[] value) {

		byte[] temp = null;
		if (value.length >= 16) {
			temp = ByteUtil.cut(value, 0, 16);
		} else {
			temp = ByteUtil.format(value, 16, 255, true);
		}
		ByteUtil.replace(this.data, temp, 242);
	}

	public byte[] getVendorVer() {
		return null;
	}

	public byte[] getHardwareVer() {
		return null;
	}

	public byte[] getSoftwareVer() {
		return null;
	}

	/**
	 * Only master-key indexes 1 and 2 exist. A key whose length is not 16 and an unknown index
	 * both raise error (2, 4), and the length is checked before the index.
	 */
	public void setMK(int mkeyIdx, byte[] mk) throws MPOSException {
		if (mk.length != 16) {

			// 秘钥长度错误
			throw new MPOSException(2, (byte) 4);
		}

		if (1 == mkeyIdx) {
			this.setTMK1(mk);

		} else if (2 == mkeyIdx) {
			this.setTMK2(mk);

		} else {
			// 参数错误
			throw new MPOSException(2, (byte) 4);
		}
	}

	public byte[] getMK(int mkeyIdx) throws MPOSException {
		byte[] mk;

		if (1 == mkeyIdx) {
			mk = this.getTMK1();

		} else if (2 == mkeyIdx) {
			mk = this.getTMK2();

		} else {
			// 参数错误
			throw new MPOSException(2, (byte) 4);
		}

		return mk;
	}

	/**
	 * The incoming working key is encrypted under master key mkeyIdx. It is stored in slot
	 * WK<mkeyIdx><wkIdx> only after its check value matches cv.
	 */
	public void setWK(int mkeyIdx, int wkIdx, byte[] wk, byte[] cv)
			throws MPOSException {
		// An 8-byte single-length key is doubled (K becomes K||K), so it fits the 16-byte slots
		// and the double-length 3DES calls.
		if (wk.length == 8) {
			wk = ByteUtil.append(wk, wk);
		}
		if (wk.length != 16) {

			// 秘钥长度错误
			throw new MPOSException(2, (byte) 4);
		}

		// The check value is 16 zero bytes encrypted under the decrypted key. Its first four bytes
		// must equal cv[0..3], or error (2, 3) is raised, so cv must hold at least 4 bytes.
		byte[] temp = ByteUtil.create(16, (byte) 0);
		byte[] mk;
		byte[] wk_decrypt;
		byte[] temp_encrypt;

		if (1 == mkeyIdx) {
			mk = this.getTMK1();
			wk_decrypt = DecryptUtil.TDES_DOUBLE(wk, mk);
			temp_encrypt = EncryptUtil.TDES_DOUBLE(temp, wk_decrypt);

			if (temp_encrypt[0] == cv[0] && temp_encrypt[1] == cv[1]
					&& temp_encrypt[2] == cv[2] && temp_encrypt[3] == cv[3]) {

			} else {
				// 秘钥校验值错误
				throw new MPOSException(2, (byte) 3);
			}

			// wkIdx is examined only after decryption and verification, so an out-of-range wkIdx
			// is reported only once the check value has passed.
			if (1 == wkIdx) {
				this.setWK11(wk_decrypt);

			} else if (2 == wkIdx) {
				this.setWK12(wk_decrypt);

			} else if (3 == wkIdx) {
				this.setWK13(wk_decrypt);

			} else {
				// 参数错误
				throw new MPOSException(2, (byte) 4);
			}
		} else if (2 == mkeyIdx) {
			// Same path as master key 1, but it uses TMK2 and fills slots WK21–WK23.
			mk = this.getTMK2();
			wk_decrypt = DecryptUtil.TDES_DOUBLE(wk, mk);
			temp_encrypt = EncryptUtil.TDES_DOUBLE(temp, wk_decrypt);

			if (temp_encrypt[0] == cv[0] && temp_encrypt[1] == cv[1]
					&& temp_encrypt[2] == cv[2] && temp_encrypt[3] == cv[3]) {

			} else {
				// 秘钥校验值错误
				throw new MPOSException(2, (byte) 3);
			}

			byte[] tmpWK2 = HexUtil.toString(wk_decrypt).getBytes();

			if (1 == wkIdx) {
				this.setWK21(wk_decrypt);

			} else if (2 == wkIdx) {
				this.setWK22(wk_decrypt);

			} else if (3 == wkIdx) {
				this.setWK23(wk_decrypt);

			} else {
				// 参数错误
				throw new MPOSException(2, (byte) 4);
			}
		} else {
			// 参数错误
			throw new MPOSException(2, (byte) 4);
		}
	}

	/**
	 * Maps the index pair (1..2, 1..3) to one of six 16-byte slots and raises (2, 4) for any other
	 * combination.
	 */
	public byte[] getWK(int mkeyIdx, int wkIdx) throws MPOSException {
		byte[] wk;

		if (1 == mkeyIdx) {
			if (1 == wkIdx) {
				wk = this.getWK11();

			} else if (2 == wkIdx) {
				wk = this.getWK12();

			} else if (3 == wkIdx) {
				wk = this.getWK13();

			} else {
				// 参数错误
				throw new MPOSException(2, (byte) 4);
			}
		} else if (2 == mkeyIdx) {
			if (1 == wkIdx) {
				wk = this.getWK21();

			} else if (2 == wkIdx) {
				wk = this.getWK22();

			} else if (3 == wkIdx) {
				wk = this.getWK23();

			} else {
				// 参数错误
				throw new MPOSException(2, (byte) 4);
			}
		} else {
			// 参数错误
			throw new MPOSException(2, (byte) 4);
		}

		return wk;
	}

	/**
	 * Both MAC methods share the working-key lookup through getWK and differ only in the
	 * EncryptUtil routine they apply to mab.
	 */
	public byte[] getMac(int mkeyIdx, int wkIdx, byte[] mab)
			throws MPOSException {
		byte[] wk;

		wk = getWK(mkeyIdx, wkIdx);
		return EncryptUtil.MAC_ECB(mab, wk);
	}

	public byte[] getUnionPayMac(int mkeyIdx, int wkIdx, byte[] mab)
			throws MPOSException {
		byte[] wk;

		wk = getWK(mkeyIdx, wkIdx);
		return EncryptUtil.MAC_UnionPay_ECB(mab, wk);
	}

}
