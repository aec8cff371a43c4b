/*
 * Writes debugging output. addlog appends timestamped lines to a text file on external storage
 * while openlog is true. addUILog sends a string to the static handle as a Message's obj, and
 * addbuf dumps 16-bit samples to a raw PCM file, reporting start and end through addUILog. handle
 * must be assigned before addUILog runs, because it is used without a null check.
 */
package com.syberex.sdk;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class fskLog {
	public static boolean openlog = true;

	public static Handler handle = null;

	public static void addUILog(String value) {
		Message msg = new Message();
		msg.obj = value;
		handle.sendMessage(msg);
	}

	public static void addlog(String value) {
		if (openlog == true) { 
			BufferedWriter bw = null;
			try {
				// The true argument opens the file in append mode, so each call adds one line
				// after the earlier ones.
				bw = new BufferedWriter(new FileWriter(new File(
						"//mnt//sdcard//", "testlog.txt"), true));
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss:SSS "); 
				bw.append(formatter.format(new Date()));
				bw.append(value, 0, value.length());
				bw.newLine();
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void addbuf(short[] buf, int cnt) {
		FileOutputStream output = null;
		try {
			new Date();
			String fileName = "//mnt//sdcard//rec.pcm";
			// Without an append flag the file is truncated, so each call keeps only the latest
			// buffer.
			output = new FileOutputStream(fileName);
			DataOutputStream stream = new DataOutputStream(output);
			byte[] abuf = new byte[cnt*2];
			addUILog("开始写SD卡");
			// 低字节在前
			for(int i=0;i<cnt;i++) {
				// Each sample becomes two bytes, low byte first: 0x1234 gives 0x34 then 0x12, and
				// -2 gives 0xFE then 0xFF because the shift keeps the sign.
				abuf[i*2] = (byte)(buf[i]&0xff);
				abuf[i*2+1] = (byte)(buf[i]>>8);
			}
			stream.write(abuf);
			stream.close();
			output.close();
			addUILog("写卡完成");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
