package com.vallanor.impay.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallanor.impay.utils.LogUtil;

import java.util.Calendar;

/**
 * 
 * @Title: DBService.java
 * @Description: 本地数据库服务类
 */
public class DBService {
	/**
	 * Uses the database passed in and does not close it. Closing it belongs to whoever opened it.
	 */
	SQLiteDatabase db;

	public DBService(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Always returns true. A SQL failure raises an exception instead of returning false.
	 */
	public boolean insertData(String name, String phone, String amount) {
		String sql = "insert into trade (name,phone,amount,timestamp) values (?,?,?,?)";
		// Stores milliseconds, for example 1,000,000 ms, so checkCanSendRequest can subtract them
		// directly.
		db.execSQL(sql,
				new Object[] { name, phone, amount,Calendar.getInstance().getTimeInMillis() });
		return true;
	}
	/**
	 * 检查15分钟内是否不是重复发送一笔交易
	 * 
	 * @param phone
	 *            目标手机号
	 * @param amount
	 *            金额
	 * @return 是否可以进行发送
	 */
	public boolean checkCanSendRequest(String phone, String amount) {
		boolean result = false;
		String sql = "select * from trade where phone=? and amount=? order by timestamp desc";
		// The cursor is closed before returning.
		Cursor temp = db.rawQuery(sql, new String[] { phone, amount });
		if (temp != null && temp.getCount() > 0) {
			// Reads only the first matching row, which is the newest because of the ordering.
			temp.moveToFirst();
			long savedtimeStamp = temp.getLong(temp.getColumnIndexOrThrow("timestamp"));
			LogUtil.printInfo("savedtimeStamp:" + savedtimeStamp);

			long currentTimestamp = Calendar.getInstance().getTimeInMillis();
			LogUtil.printInfo("currentTimestamp:" + currentTimestamp );

			long deltaTimeStamp = currentTimestamp - savedtimeStamp;
			LogUtil.printInfo("deltaTimeStamp:" + deltaTimeStamp );
			// 15 * 60 * 1000 = 900,000 ms. Sending is allowed again only once at least that long
			// has passed.
			if ( deltaTimeStamp >= 15*60*1000 ) {
				result = true;
			}
		}else{
			result = true;
		}
		if (temp != null) {
			temp.close();
		}
		return result;
	}
}
