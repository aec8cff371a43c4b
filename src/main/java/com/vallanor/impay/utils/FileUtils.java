package com.vallanor.impay.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 字符串与资源文件的读取
 */
public class FileUtils {

	/**
	 * 字符串（UTF-8）转输入流，null 当作 ""
	 */
	public static InputStream getStringStream(String str) {
		try {
			return new ByteArrayInputStream((str == null ? "" : str).getBytes("UTF-8"));
		} catch (Exception e) {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	/**
	 * 读出 raw 资源的全部文本（UTF-8），失败时返回 ""
	 */
	public static String readRawByName(Context context, int id) {
		try {
			InputStream in = context.getResources().openRawResource(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 读出文件的全部字节，读不到时返回空数组
	 */
	public static byte[] readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
