package com.dramevex.pipe.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间大小比较
 */
public class TimeCompare {
	/**
	 * Milliseconds in one hour: 3,600,000.
	 */
	private static final int hour=60*60*1000;
	/**
	 * 小时时间差比较
	 * @param s 开始时间
	 * @param e 结束时间
	 * @return 相差小时数, 解析失败时为0
	 */
	public static int compareHourTime(String s,String e){
		// Both strings must match this pattern, e.g. "2015-01-02 08:30".
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d1;
		int i=0;
		try {
			d1 = df.parse(e);
			Date d2 = df.parse(s);
		    // Integer division truncates toward zero: 90 minutes gives 1, and -90 gives -1.
		    // Returns e minus s, so the result is negative when e is earlier.
		    i=(int)((d1.getTime()-d2.getTime())/hour);
		} catch (Exception e1) {
		}
		return i;
	}
	
	/**
	 * 和当前时间比较
	 * @param s 开始时间
	 * @return 相差小时数, 解析失败时为0
	 */
	public static int compareHourTime(String s){
		DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int i=0;
		try {
			Date d2 = sdf.parse(s);
			// Positive when s is in the past; a parse failure also returns 0, which looks the same
			// as "same hour".
			i=(int)((System.currentTimeMillis()-d2.getTime())/hour);
		} catch (Exception e) {
		}
		return i;
	}

}
