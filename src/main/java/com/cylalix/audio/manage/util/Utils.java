/*
 * Builds byte commands that begin with an 0xF0-led four-byte header followed by a length byte,
 * formats bytes as hex, and sets the music stream to its maximum volume.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.Random;

public class Utils {
	/***
	 * 生成示例命令中的 header
	 * 
	 * @param payload
	 * @return
	 */
	public static byte[] buildErrorRateTestCommand(byte[] payload) {
		// The layout is four header bytes, one length byte, then the payload; for example a 3-byte
		// payload gives 8 bytes with testCmd[4] = 3. The length byte keeps only the low 8 bits of
		// the length.
		byte[] testCmd = new byte[5 + payload.length];
		testCmd[0] = (byte) 0xf0;
		testCmd[1] = (byte) 0xc3;
		testCmd[2] = (byte) 0x00;
		testCmd[3] = (byte) 0x00;
		// Append data length byte
		testCmd[4] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			testCmd[i + 5] = payload[i];
		}
		return testCmd;
	}

	/***
	 * 构造响应延时命令
	 * 
	 * @param delay
	 * @return
	 */
	public static byte[] buildResponseDelayCommand(int delay) {
		byte[] delayCmd = new byte[7];
		delayCmd[0] = (byte) 0xF0;
		delayCmd[1] = (byte) 0xC6;
		delayCmd[2] = (byte) 0;
		delayCmd[3] = (byte) 0;
		delayCmd[4] = 2;
		// The delay is stored big-endian in bytes 5 and 6, for example 300 = 0x012C gives 0x01
		// then 0x2C. Below 0xFF the high byte is 0, which gives the same result, and values above
		// 0xFFFF keep only their low 16 bits.
		if (delay < 0xFF) {
			delayCmd[5] = 0;
			delayCmd[6] = (byte) (0xFF & delay);
		} else {
			delayCmd[5] = (byte) (0xFF & (delay >> 8));
			delayCmd[6] = (byte) (0xFF & (delay));
		}
		return delayCmd;
	}

	/***
	 * 构造响应前导长度命令
	 * @param preLength
	 * @return
	 */
	public static byte[] buildResponsePreLengthCommand(int preLength) {
		byte[] preLengthCmd = new byte[7];
		preLengthCmd[0] = (byte) 0xF0;
		preLengthCmd[1] = (byte) 0xC7;
		preLengthCmd[2] = 0;
		preLengthCmd[3] = 0;
		preLengthCmd[4] = 2;
		// Uses the same two-byte big-endian encoding as the delay command, with opcode 0xC7.
		if (preLength < 255) {
			preLengthCmd[5] = 0;
			preLengthCmd[6] = (byte) preLength;
		} else {
			preLengthCmd[5] = (byte) (preLength >> 8 & 0xff);
			preLengthCmd[6] = (byte) (preLength & 0xff);
		}

		return preLengthCmd;
	}

	/***
	 * 字节数组转换成字符串
	 * 
	 * @param byteArray
	 * @param length
	 * @return
	 */
	public static String bytesToHexString(byte[] byteArray, int length) {
		if (byteArray == null || byteArray.length <= 0 || length <= 0
				|| length > byteArray.length) {
			Log.e("bytesToHexString(byte[], int", "Illegal arguments!");
			return null;
		}
		int one = 0;
		StringBuilder hexString = new StringBuilder("");

		for (int i = 0; i < length; i++) {
			// Masking stops sign extension, so byte -1 becomes 255 and prints "ff". Single-digit
			// values get a leading zero, so 0x0A prints "0a", and each byte yields two lowercase
			// characters.
			one = byteArray[i] & 0xff;
			String hex = Integer.toHexString(one);
			if (hex.length() < 2) {
				hexString.append(0);
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}

	private static Random random = new Random();

	/***
	 * 生成示例命令中的 payload
	 * 
	 * @param length
	 * @return
	 */
	public static byte[] getByteCmd(int length) {
		byte[] payload = new byte[length];
		for (int i = 0; i < length; i++) {
			// Each payload byte is random in the range 0 to 127.
			payload[i] = (byte) random.nextInt(128);
		}
		return buildErrorRateTestCommand(payload);
	}

	/***
	 * 将音量设置到最大
	 * @param context
	 */
	public static void setStreamMusicToMax(Context context) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int int1 = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flags 0 sets the volume without showing any system volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, int1, 0);
	}

}
