package com.cylalix.audio.manage.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读文件 I/O 工具类
 */
public class IOUtils {
	/**
	 * 从 assets 目录中读取指定字符编码的文件
	 * @param am
	 * @param fileName
	 * @param charCode : 字符编码
	 * @return
	 */	
	public static StringBuffer getAssetsFileContent(AssetManager am, String fileName,
			String charCode) {
		StringBuffer contentBuf = new StringBuffer();
		InputStream is = null;
		try {
			//直接从 assets 目录下读文件
			is = am.open(fileName);
			InputStreamReader reader = new InputStreamReader(is, charCode);
			char[] buf = new char[1024];
			int cnt = -1;
			while ((cnt = reader.read(buf)) != -1) {
				// A short read is copied into an exact-size array so no stale chars from the
				// previous chunk are appended.
				if (cnt < 1024) {
					// 不填满，最后一块
					char[] tmp = new char[cnt];
					System.arraycopy(buf, 0, tmp, 0, cnt);
					// The reader decodes the stream as a whole, so a multi-byte character split
					// across a chunk boundary is kept intact.
					contentBuf.append(tmp);
				} else {
					contentBuf.append(buf);
				}
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// On an IOException the partly read content is returned, not null.
		return contentBuf;
	}

	/**
	 * 读取 assets 目录下的文件
	 * @param am
	 * @param fileName : 文件名
	 * @return InputStream
	 */
	public static InputStream getAssetsFileInputStream(AssetManager am,
			String fileName) {
		// Returns null when the asset cannot be opened; the caller owns and must close the stream.
		InputStream is = null;
		try {
			is = am.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}	
}
