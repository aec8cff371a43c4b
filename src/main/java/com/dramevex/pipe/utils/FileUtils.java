package com.dramevex.pipe.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	/**
	 * The UTF-8 bytes of a string, as a stream for the XML parser.
	 */
	public static InputStream getStringStream(String str) {
		return new ByteArrayInputStream(str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8));
	}
}
