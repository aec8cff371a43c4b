/*
 * File-backed string cache with one shared instance per cache directory. Each key gets a file
 * named after its hash code. write and getAsString agree on a header line placed before the value,
 * and expired entries are deleted when they are read. Writes, reads and removals are synchronized
 * on the instance.
 */
package com.vallanor.impay.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * 小型文件缓存: 每个键一个文件, 放在应用缓存目录的 ACache 下; 可给出保存秒数, 过期后读到 null.
 * 文件内容: 第一行为过期时刻(毫秒, 0 为不过期), 其后为值(UTF-8).
 */
public class ACache {
	private static ACache mInstance;
	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		// A new instance replaces the old one whenever the context reports a different cache
		// directory.
		if (mInstance == null || !mInstance.cacheDir.equals(dir)) {
			mInstance = new ACache(dir);
		}
		return mInstance;
	}

	private File newFile(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		write(key, value, 0);
	}

	/**
	 * @param saveTime 保存的秒数
	 */
	public void put(String key, String value, int saveTime) {
		// Seconds become an absolute millisecond deadline, and the long literal keeps the product
		// from overflowing int; for example, 60 seconds at time T gives T + 60000.
		write(key, value, System.currentTimeMillis() + saveTime * 1000L);
	}

	private synchronized void write(String key, String value, long expiry) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(newFile(key));
			out.write((expiry + "\n" + value).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 没有该键或已过期时返回 null(过期的文件同时删除).
	 */
	public synchronized String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			String content = bytes.toString("UTF-8");
			// Only the first newline separates the header, so values may contain newlines; content
			// without one makes substring throw, which the catch turns into null.
			int split = content.indexOf('\n');
			long expiry = Long.parseLong(content.substring(0, split));
			if (expiry != 0 && System.currentTimeMillis() > expiry) {
				// Closing before the delete releases the file, and setting the stream to null
				// skips a second close in finally.
				in.close();
				in = null;
				file.delete();
				return null;
			}
			return content.substring(split + 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized boolean remove(String key) {
		return newFile(key).delete();
	}
}
