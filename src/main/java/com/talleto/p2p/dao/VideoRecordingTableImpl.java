/*
 * Data access for recorded-video rows in videoTable; every method opens its own database through
 * VideoRecordingTable and closes it before returning, and queries return VideoInfo objects built
 * from each row.
 */
package com.talleto.p2p.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talleto.p2p.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordingTableImpl {

    private VideoRecordingTable sqlHelp;

    public VideoRecordingTableImpl(Context c) {
        this.sqlHelp = new VideoRecordingTable(c);
    }

    /**
     * 删除录制视频
     */
    public long deleteVideoFromID(int _id) {
        SQLiteDatabase db = null;
        // Returns -1 only when the database cannot be opened; otherwise 1, even when no row
        // matched or the delete threw.
        try {
            db = this.sqlHelp.getWritableDatabase();
        } catch (Exception e) {
            return -1;
        }
        try {
            String sql = "delete from videoTable  where _id=? ;";
            db.execSQL(sql, new Object[]{_id});
            return 1;
        } catch (Exception e) {
        } finally {
            if (db != null) db.close();
        }
        return 1;
    }

    /**
     * 删除录制视频
     */
    public long deleteVideoFromFileName(String uid, String fileName) {
        SQLiteDatabase db = null;
        try {
            db = this.sqlHelp.getWritableDatabase();
        } catch (Exception e) {
            return -1;
        }
        try {
            // Deletes only rows where both uid and fileName match.
            db.execSQL("delete from videoTable  where uid=?  and fileName=?;", new Object[]{uid, fileName});
            return 1;
        } catch (Exception e) {
        } finally {
            if (db != null) db.close();
        }
        return 1;
    }

    /**
     * 插入视频
     */
    public long insertVideo(VideoInfo info) {
        SQLiteDatabase db = null;
        // Stays -1 when the insert throws; SQLiteDatabase.insert also returns -1 when the row is
        // not inserted, so -1 means failure on every path.
        long id = -1;
        try {
            db = this.sqlHelp.getWritableDatabase();
        } catch (Exception e) {
            Log.e("ttt", "插入视频Exception" + e.toString());
            Log.e("ttt", "插入视频" + id);
            return -1;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("uid", info.getUid());
            cv.put("path", info.getPath());
            cv.put("createDate", info.getCreateDate());
            cv.put("fileName", info.getFileName());
            cv.put("imageFilePath", info.getImageFilePath());
            // Duration is read from the public field and stored in a text column, so getVideo must
            // parse it back.
            cv.put("duration", info.duration);
            cv.put("deviceName", info.getDeviceName());

            id = db.insert(VideoRecordingTable.tableName, null, cv);


        } catch (Exception e) {
            Log.e("ttt", "插入视频Exception" + e.toString());
        } finally {
            if (db != null) db.close();
        }
        Log.e("ttt", "插入视频" + id);

        return id;

    }

    public List<VideoInfo> getVideo(String uid, String startDate, String endDate) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        SQLiteDatabase db = null;
        // As in the snapshot query, "where 1=1" lets each optional filter begin with "and".
        String sql = " select *  from " + VideoRecordingTable.tableName + " where 1=1 ";
        List<String> args = new ArrayList<String>();
        if (uid != null && uid.length() > 0) {
            sql += " and uid = ? ";
            args.add(uid);
        }
        // The date range applies only when both bounds are non-empty, compared as strings because
        // createDate is text.
        if (startDate != null && startDate.length() > 0 && endDate != null && endDate.length() > 0) {
            sql += " and createDate>=? and  createDate<=?";
            args.add(startDate);
            args.add(endDate);
        }
        sql += " order by _id    desc;";
        Cursor cursor = null;
        try {
            db = this.sqlHelp.getReadableDatabase();
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
                String UID = cursor.getString(cursor.getColumnIndex("uid"));
                String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                String imageFilePath = cursor.getString(cursor.getColumnIndex("imageFilePath"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                // This constructor takes path before createDate, uid and fileName, an order unlike
                // SnapshotInfo's; duration and deviceName are set afterwards.
                VideoInfo video = new VideoInfo(id, path, createDate, UID, fileName, imageFilePath);
                // A null or non-numeric duration throws here; the outer catch ends the loop, so
                // the list holds only the rows read before that one.
                video.setDuration(Integer.parseInt(duration));
                video.setDeviceName(deviceName);
                list.add(video);
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        // Empty on any failure to open or query the database, since those exceptions are caught.
        return list;
    }

}
