/*
 * Keeps per-user settings in Bas_SysInfo as code/value rows, keyed by code and userid. The
 * constructor also stores its helper in the static shareHelper, which the static insertSysInfo and
 * updateSysValue use. Those two therefore need an instance to have been built first, and they use
 * the helper of the latest one. Every write stamps timestamp with CommonUtils.currentDateTime.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.entity.SysInfo;

import java.util.HashMap;

public class SysInfoDao {
	private DatabaseHelper dbHelper;
	private static DatabaseHelper shareHelper;
	
	
	public SysInfoDao(Context context){
		dbHelper = new DatabaseHelper(context);
		shareHelper = dbHelper;
	}
	
	/**
	 * Returns the new row id from insert, cast to int; SQLiteDatabase.insert gives -1 on failure.
	 * An existing row with the same code and user is not checked for.
	 */
	public static int insertSysInfo(SysInfo sysInfo){
		
		SQLiteDatabase database = shareHelper.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("userid", sysInfo.userId);
		values.put("code", sysInfo.code);
		values.put("name", sysInfo.name);
		values.put("itemvalue", sysInfo.itemValue);
		values.put("timestamp", CommonUtils.currentDateTime());
		
		long recordId = database.insert("Bas_SysInfo", null, values);
		database.close();
		
		return (int)recordId;
	}
	
	public void deleteSysInfo(SysInfo sysInfo){
		
		SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("Bas_SysInfo", "code=? and userid=?", new String[]{String.valueOf(sysInfo.code), String.valueOf(sysInfo.userId)});
        database.close();
	}
	
	
	/**
	 * Always writes for the current user in GG_FinancingAPP.userInfo. The settings map is updated
	 * even when no row matched.
	 */
	public static void updateSysValue(String code, String value){
		SQLiteDatabase database = shareHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("itemvalue", value);
		values.put("timestamp", CommonUtils.currentDateTime());
        database.update("Bas_SysInfo", values, "code=? and userid=?", new String[]{code, String.valueOf(GG_FinancingAPP.userInfo.id)});
        database.close();
        // showNotice reads the values loaded at start
        GG_FinancingAPP.settings.put(code, value);
	}
	
	/**
	 * If several rows match, the loop keeps the last one read; with no match the result is null.
	 */
	public String getSysValue(String code, int userId){
		String value = null;
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT itemvalue FROM Bas_SysInfo WHERE code=?  AND userid=" + userId;
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(code)});
		
		if(cursor.moveToFirst()){
			do{
				value = cursor.getString(cursor.getColumnIndex("itemvalue"));
			}while(cursor.moveToNext());
		}
		
		cursor.close();		
		database.close();
		
		return value;
	}
	
	/**
	 * Builds a code-to-value map for one user; a repeated code keeps the value of the row read
	 * last.
	 */
	public HashMap<String, String> getSysValues(int userId){
		
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		String sql = "SELECT code,itemvalue FROM Bas_SysInfo WHERE userid=" + userId;
		HashMap<String, String> values = new HashMap<String, String>();
		Cursor cursor = database.rawQuery(sql, null);
		
		if(cursor.moveToFirst()){
			do{
				values.put(cursor.getString(cursor.getColumnIndex("code")), cursor.getString(cursor.getColumnIndex("itemvalue")));
			}while(cursor.moveToNext());
		}
		
		cursor.close();		
		database.close();
		
		return values;
	}
	
}
