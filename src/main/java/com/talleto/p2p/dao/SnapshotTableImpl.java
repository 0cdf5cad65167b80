/*
 * Data access for snapshot rows: each method opens its own database through SnapshotTable and
 * closes it in a finally block, so no connection is kept between calls.
 */
package com.talleto.p2p.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talleto.p2p.entity.SnapshotInfo;

import java.util.ArrayList;
import java.util.List;

public class SnapshotTableImpl {

	SnapshotTable sqlHelp;

	public SnapshotTableImpl(Context context){
		sqlHelp=new SnapshotTable(context);
	}

	/**
	 * 删除记录
     */
	public long deleteSnapshotFromID(int id){
		SQLiteDatabase db = null;
		try
		{
			// Returns -1 only when the database cannot be opened; after that the method returns 1
			// whether a row matched, none matched, or the statement threw.
			db = sqlHelp.getWritableDatabase();
		}catch (Exception e){ return  -1;}
		try
		{
			db.execSQL("delete from snapshotTable  where _id=? ;",new Object[]{id});
			return 1;

		}catch (Exception e){}
		finally{
			if(db!=null)db.close();
		}
		return 1;
	}

	/**
	 * 删除记录
     */
	public long deleteSnapshotFromFileName(String uid,String fileName){
		SQLiteDatabase db = null;
		try
		{
			// Both uid and fileName must match, so the same file name under another uid is left
			// alone.
			db = sqlHelp.getWritableDatabase();
		}catch (Exception e){return  -1;}
		try
		{
			String sql="delete from "+SnapshotTable.tableName+"  where uid=? and  fileName=?;";
			db.execSQL(sql,new Object[]{uid,fileName});
			return 1;

		}catch (Exception e){}
		finally{
			if(db!=null)db.close();
		}
		return 1;
	}


	/**
	 * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the row is not
	 * inserted, and -1000 when opening the database or building the row throws.
	 */
	public long insertSnapshot(SnapshotInfo si){

		SQLiteDatabase db = null;
		try
		{
			db = sqlHelp.getWritableDatabase();
		}catch (Exception e){
			Log.e("ttt","插入截图Exception"+e.toString());
			return  -1000;
		}
		try
		{
			ContentValues cv=new ContentValues();
			cv.put("uid", si.getUid());
			cv.put("path", si.getPath());
			cv.put("createDate", si.getCreateDate());
			cv.put("fileName", si.getFileName());
			cv.put("deviceName", si.getDeviceName());
			long id=db.insert(SnapshotTable.tableName, null, cv);
			return id;

		}catch (Exception e){
			Log.e("ttt","插入截图Exception"+e.toString());
		}
		finally{
			if(db!=null)db.close();
		}
		return -1000;
	}

	public List<SnapshotInfo> getSnapshot(String  uid,String startDate,String endDate){
	    List<SnapshotInfo> list=new ArrayList<SnapshotInfo>();
		SQLiteDatabase db = null;
		// The "where 1=1" lets each optional filter be appended with "and" without tracking
		// whether it is the first.
		String sql=" select  * from "+SnapshotTable.tableName+" where 1=1 ";
		List<String> args=new ArrayList<String>();
		if(uid!=null&&uid.length()>0){
			sql+=" and uid = ? ";
			args.add(uid);
		}
		// The date range applies only when both bounds are non-empty; createDate is text, so the
		// bounds compare as strings, e.g. "2" sorts after "10".
		if(startDate!=null&&startDate.length()>0&&endDate!=null&&endDate.length()>0){
			sql+=" and createDate>=? and  createDate<=?";
			args.add(startDate);
			args.add(endDate);
		}
		// Higher _id means inserted later, so results come newest first. Example: uid "A" with
		// empty dates gives one argument, ["A"], and only the uid filter.
		sql+=" order by _id    desc;";
		Cursor cursor = null;
		try
		{
			db = sqlHelp.getReadableDatabase();
			cursor = db.rawQuery(sql ,args.toArray(new String[0]));
			while(cursor.moveToNext())
			{
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String path = cursor.getString(cursor.getColumnIndex("path"));
				String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
				String UID = cursor.getString(cursor.getColumnIndex("uid"));
				String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
				String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
				SnapshotInfo  si=new SnapshotInfo(id, fileName, path, UID, createDate,deviceName);
                list.add(si);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)cursor.close();
			if(db!=null)db.close();
		}

		return list;
	}


}
