/*
 * Appends audit entries to GG_Log and reads them back for one user in id order. log fills a
 * LogTable with the current user's id and a timestamp from CommonUtils.currentDateTime, then hands
 * it to the private insert, which writes one row and returns its id. query reads only rows above a
 * given id, so a caller can pass the highest id it already holds and receive just the newer
 * entries.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.GG.LogTable;
import com.pp.app.financingbook.Util.CommonUtils;

import java.util.ArrayList;

public class LogDao {
	private DatabaseHelper dbHelper = null;
	public LogDao(Context ctx){
		dbHelper = new DatabaseHelper(ctx);
	}

	public int log(String object, String optType, String note){
		LogTable logTable = new LogTable();
		logTable.userId = GG_FinancingAPP.userInfo.id;
		logTable.object = object;
		logTable.optType = optType;
		logTable.note = note;
		logTable.timestamp = CommonUtils.currentDateTime();
		// Returns the id from SQLiteDatabase.insert, or -1 if the row could not be written.
		return insert(logTable);
	}

	private int insert(LogTable l){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("userid", l.userId);
		cv.put("object", l.object);
		cv.put("opttype", l.optType);
		cv.put("note", l.note);
		cv.put("timestamp", CommonUtils.currentDateTime());
		long id = sdb.insert("GG_Log", null, cv);
		sdb.close();
		return (int)id;
	}
	
	public ArrayList<LogTable> query(int userId, int lastRecordId){
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		
		// userId and lastRecordId are ints, so the built text is always a plain numeric
		// comparison. With lastRecordId 10, rows 11, 12 and onward come back in ascending id
		// order, and 0 returns everything.
		String sql="SELECT userid,id,object,opttype,note,timestamp FROM GG_Log WHERE userid=" + userId + " AND id>" + lastRecordId ;
		String orderedSql = sql + " ORDER BY id";
		ArrayList<LogTable> rsList = new ArrayList<LogTable>();
		
		Cursor cursor = sdb.rawQuery( orderedSql, null);
		if (cursor.moveToFirst()) {
			   do{
				   LogTable r = new LogTable();
				   r.userId = cursor.getInt(cursor.getColumnIndex("userid"));
				   // recordId comes from the id column, which insert never sets itself.
				   r.recordId = cursor.getInt(cursor.getColumnIndex("id"));
				   r.object = cursor.getString(cursor.getColumnIndex("object"));
				   r.optType = cursor.getString(cursor.getColumnIndex("opttype"));
				   r.note = cursor.getString(cursor.getColumnIndex("note"));
				   r.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));

				   rsList.add(r);
				   
			   }while(cursor.moveToNext());
		}
		cursor.close();
		sdb.close();		
		return rsList;
	}
}
