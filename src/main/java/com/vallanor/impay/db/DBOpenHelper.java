package com.vallanor.impay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens rennemex.sqlite with schema version 1. Raising VERSION calls onUpgrade, which is empty, so
 * the table is left as it is.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static int VERSION=1;
	private final static String  DATABASE_NAME="rennemex.sqlite";
	/**
	 * Never assigned by the constructor, so it is always null.
	 */
	Context context;

	public DBOpenHelper(Context context){
		super(context, DATABASE_NAME, null, VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// The timestamp column defaults to SQLite's CURRENT_TIMESTAMP text, but DBService writes
		// epoch milliseconds into it.
		String sql="CREATE  TABLE 'main'.'trade' ('id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'timestamp' DATETIME DEFAULT CURRENT_TIMESTAMP, 'phone' TEXT, 'name' TEXT, 'amount' TEXT)";

	    db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
