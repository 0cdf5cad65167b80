/*
 * Opens the version-1 SQLite database snapshot_tb.db and defines its one table, with an
 * autoincrement _id and text columns uid, path, createDate, fileName and deviceName.
 */
package com.talleto.p2p.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SnapshotTable extends SQLiteOpenHelper {


	public static String tableName="snapshotTable";
	public SnapshotTable(Context context) {
		super(context , "snapshot_tb.db", null, 1);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		try
		{
			String sql= "CREATE TABLE IF NOT EXISTS "+ tableName+"(_id integer  primary key autoincrement , uid text , path text , createDate text , fileName text,deviceName text)";
			db.execSQL(sql);

		}catch (Exception e){}
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try
		{
			// A version change drops the table and rebuilds it empty, so every stored snapshot row
			// is lost.
			db.execSQL("drop table if exists  "+tableName);
			onCreate(db);
		}catch (Exception e){}
	}

	

}
