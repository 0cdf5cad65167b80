/*
 * Opens the version-1 SQLite database video_tb.db and defines videoTable, which holds the snapshot
 * columns plus imageFilePath and duration, all stored as text.
 */
package com.talleto.p2p.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VideoRecordingTable extends SQLiteOpenHelper {

	public static String tableName="videoTable";
	public VideoRecordingTable(Context context ) {
		super(context, "video_tb.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
			try
		{
			String sql= "CREATE TABLE IF NOT EXISTS "+ tableName+"(_id integer  primary key autoincrement , uid text , path text , createDate text , fileName text ,imageFilePath text,duration text,deviceName text) ;";
			database.execSQL(sql);
			Log.e("ttt","CREATE videoTable Success");

		}catch (Exception e){Log.e("ttt","CREATE videoTable TABLE Exception  "+e.toString());}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			try
		{
			// A version change drops videoTable, discarding every recorded-video row.
			database.execSQL("drop table if exists  "+tableName);

		}catch (Exception e){ Log.e("ttt","onUpgrade videoTable TABLE Exception  "+e.toString());}
	}




}
