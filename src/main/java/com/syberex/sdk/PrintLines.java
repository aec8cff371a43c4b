package com.syberex.sdk;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 按已保存的打印模板逐行填入的打印数据: 行数 + 每行(长度 + gb2312文字)
 */
public class PrintLines {
	ArrayList<String> mLines = new ArrayList<String>();

	public void AddLine(String str) {
		mLines.add(str);
	}

	public byte[] toBytes() {
		// Room for what the checks below allow: the count, then 40 lines of a length byte and 48 bytes.
		byte[] b = new byte[1 + 40 * (1 + 48)];
		int pos = 0;
		if (mLines.size() > 40) {
			HXPos.errMsg = "打印行数超过40越界";
			return null;
		}
		b[pos++] = (byte) mLines.size();
		for (String line : mLines) {
			byte[] gb;
			try {
				gb = line.getBytes("gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			if (gb.length > 48) {
				HXPos.errMsg = "每行打印字符不能超过24汉字，48英文";
				return null;
			}
			b[pos++] = (byte) gb.length;
			System.arraycopy(gb, 0, b, pos, gb.length);
			pos += gb.length;
		}
		byte[] res = new byte[pos];
		System.arraycopy(b, 0, res, 0, pos);
		return res;
	}
}
