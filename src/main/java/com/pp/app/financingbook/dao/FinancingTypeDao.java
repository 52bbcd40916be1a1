/*
 * Maintains the code-and-name pairs in Bas_FinancingType, which has no user column, so every user
 * shares the same types. Each method gets its own database handle and closes it. query returns a
 * cursor for one code or for all rows, getName reads the first name from that cursor, and listAll
 * returns every row as a map with keys code and name.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.entity.FinancingType;

import java.util.ArrayList;
import java.util.HashMap;

public class FinancingTypeDao {
	private DatabaseHelper dbHelper = null;
	public FinancingTypeDao(Context ctx){
		dbHelper = new DatabaseHelper(ctx);
	}
	public int insert(FinancingType t){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("code", t.code);
		cv.put("name", t.name);
		long id = sdb.insert(FinancingType.tableName, null, cv);
		sdb.close();
		return (int)id;
	}

	/**
	 * The table declares no unique key on code, so every row with that code is removed.
	 */
	public void delete(String code){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();		
		sdb.delete(FinancingType.tableName, "code=? ", new String[] {String.valueOf(code)});
		sdb.close();
	}
	
	/**
	 * Only the name changes. code is the lookup key, and every row with that code is renamed.
	 */
	public void update(FinancingType t){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
	    ContentValues cv = new ContentValues();
	    cv.put("name", t.name);
	    sdb.update(FinancingType.tableName, cv, "code=? ", new String[] {String.valueOf(t.code)});
		sdb.close();	    
	}
	
	/**
	 * Returns an empty string when no row has the code. When a code appears more than once, the
	 * first row's name wins.
	 */
	public String getName(String code){
		String name ="";
		
		Cursor cursor = query(code);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(FinancingType.colName));
		} 
		cursor.close();
		
		return name;
	}
	
	public ArrayList<HashMap<String, String>> listAll(){
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		String sql="SELECT code,name FROM Bas_FinancingType";
		ArrayList<HashMap<String, String>> rsList = new ArrayList<HashMap<String, String>>();
		
		Cursor cursor = sdb.rawQuery( sql, null);
		
		if (cursor.moveToFirst()) {
			   do{
				   HashMap<String, String> map = new HashMap<String, String>();
				   map.put("code",cursor.getString(cursor.getColumnIndex("code")));
				   map.put("name",cursor.getString(cursor.getColumnIndex("name")));
				   
				   rsList.add(map);
				   
			   }while(cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return rsList;
	}	
	
	public Cursor query(String code){
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		
		String sql;
		String[] args = null;
		// A null code selects every row. Any non-null code, including an empty one, is bound as
		// the filter.
		if(code!=null) {
			sql="SELECT code,name FROM Bas_FinancingType WHERE code=?";
			args = new String[] {code};
		}
		else
			sql="SELECT code,name FROM Bas_FinancingType";
		Cursor cursor;
		try {
			cursor = sdb.rawQuery(sql, args);
		} catch (Exception e) {
			throw e;
		}
		
		//先取行数，使数据在关闭数据库前载入
		int n = cursor.getCount();
		sdb.close();
		return cursor;
	}
	
	public Cursor queryAll(){
		return query(null);
	}	
}
