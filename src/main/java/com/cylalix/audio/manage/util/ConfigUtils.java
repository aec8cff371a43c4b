/*
 * Stores and loads Java-serialized objects as files named by the caller inside the app-private
 * directory from getDirPath. cacheConfig replaces any existing file with the serialized object,
 * readConfig deserializes it back, and clearCache deletes it. Each of the three returns quietly on
 * a null or empty name and prints I/O errors rather than throwing them.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigUtils {

	/**
	 * Name passed to Context.getDir for the private app directory; the cache, clear and read
	 * methods all build their file paths under it.
	 */
	private static final String RECORDER = "AUDIO_SDK_CONFIGS";

	/**
	 * 本方法用于保存对象文件
	 * 
	 * @param context
	 * @param cfg
	 * @param cfgName
	 *            :不能随意修改
	 */
	public static void cacheConfig(Context context, Object cfg, String cfgName) {
		if (cfg == null || cfgName == null || cfgName.equals(""))
			return;
		String destPath = getDirPath(context);

		File file = new File(destPath + "/" + cfgName);
		// Any earlier cached object under the same name is discarded before the new one is
		// written.
		if (file.exists())
			file.delete();
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(cfg);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream beneath it, so the file stream
			// is closed directly only when the ObjectOutputStream constructor failed.
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			else if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 本方法用于清除对象缓存文件
	 * 
	 * @param context
	 * @param cfgName
	 */
	public static void clearCache(Context context, String cfgName) {
		if (cfgName == null || cfgName.equals(""))
			return;
		String destPath = getDirPath(context);
		File file = new File(destPath + "/" + cfgName);
		if (file.exists())
			file.delete();
	}

	public static String getDirPath(Context context) {
		File file = context.getDir(RECORDER, Context.MODE_PRIVATE);
		if (file != null && file.exists() && file.isDirectory())
			return file.getPath();
		return null;
	}

	/**
	 * Same directory check as getDirPath, reported as a boolean instead of a path or null.
	 */
	public static boolean isCheckedDir(Context context) {
		File file = context.getDir(RECORDER, Context.MODE_PRIVATE);
		if (file != null && file.exists() && file.isDirectory())
			return true;
		return false;
	}

	/**
	 * 本方法用于反序列化对象缓存文件
	 * 
	 * @param context
	 * @param cfgName
	 * @return
	 */
	public static Object readConfig(Context context, String cfgName) {
		if (cfgName == null || cfgName.equals(""))
			return null;
		String destPath = getDirPath(context);
		File file = new File(destPath + "/" + cfgName);
		// A missing file yields null, the same result as a failed read, so callers cannot tell the
		// two apart.
		if (!file.exists())
			return null;

		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object object = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			// The stored object's class must be loadable here; otherwise ClassNotFoundException is
			// caught and null is returned.
			object = ois.readObject();
			if (object != null)
				return object;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			else if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

}
