package com.vallanor.impay.utils;

public class TranscationRecordTool {
	/**
	 * Returns the index-th field of a pipe-separated string, or "" for null input or an
	 * out-of-range index.
	 */
	public String getSplit(String str,int index){
		String string = "";
		try {
			String temp[] = str.split("\\|");
				string = temp[index];
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return string;
	}
}
