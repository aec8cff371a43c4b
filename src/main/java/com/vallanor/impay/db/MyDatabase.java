/*
 * Opens one writable database through DBOpenHelper on the first call and returns that same
 * instance afterwards.
 */
package com.vallanor.impay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MyDatabase {
	static SQLiteDatabase db=null;
	
	public static SQLiteDatabase getInstance(Context context){
		if(db==null){
			DBOpenHelper helper=new DBOpenHelper(context);
			db=helper.getWritableDatabase();
		}
		return db;
	}

}
