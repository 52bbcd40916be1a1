/*
 * Reads and writes Bas_Platform rows for the user whose id is held in GG_FinancingAPP.userInfo,
 * through a DatabaseHelper created per instance. Every query and write either filters on that id
 * or stamps it, so it must be set before any call. Each method opens the database and closes it
 * before returning. queryPlatforms hands back a cursor after closing its database, and
 * getPlatforms reads that cursor and then closes it. Deletion first checks BE_Project, so a
 * platform still used by a project is kept.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.entity.Platform;

import java.util.ArrayList;
import java.util.HashMap;

public class PlatformDao {

	/**
	 * Opened and closed around each call; no database handle is kept between calls.
	 */
	private DatabaseHelper dbHelper;	
	
	public PlatformDao(Context context){
		dbHelper=new DatabaseHelper(context);

	}
	

	
	/** 
	 * 添加平台  
	 * @param  	platform  平台
	 * @return 	返回表中新插入数据的rowID
	 * 
	 * */  
	public int insertPlatform(Platform platform){
			// Only userid and name are written; the id column is left for the table to assign.
			// db.insert yields -1 on failure, and the int cast keeps it as -1.
			SQLiteDatabase db = dbHelper.getWritableDatabase();			
			ContentValues values = new ContentValues();		
			values.put("userid",  GG_FinancingAPP.userInfo.id);
			values.put("name", platform.name);
			
			long rowid = db.insert("Bas_Platform", null, values);
			db.close();
			return (int)rowid;
	}
	
	
	


	/** 
	 * 更新平台  
	 * @param  	platform  平台
	 * 
	 * */  
	public void updatePlatform(Platform platform){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();		

			values.put("name", platform.name);
			
			// Only name changes. Matching on both id and the current user id means a platform of
			// another user is left untouched, with no error.
			db.update("Bas_Platform", values, "id=? and userid=?",new String[]{String.valueOf(platform.id),String.valueOf(GG_FinancingAPP.userInfo.id)});
			db.close();
	}
	
	

	/** 
	 * 删除平台  
	 * @param  	id  唯一标识
	 * @return 	平台下没有投资项目且已删除时返回true
	 * 
	 * */  
	public boolean deletePlatform(int id){
		boolean succed=false;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Select 1 returns one row per linked project, so getCount is the number of projects on
		// this platform for the current user.
		String sql="Select 1 From BE_Project WHERE platformid="+id+" AND userid="+GG_FinancingAPP.userInfo.id;
		int projectcount;
		try{
			Cursor cursor=db.rawQuery(sql, null);
			projectcount=cursor.getCount();
			cursor.close();
		}catch (Exception e) {
			throw e;
		}
		if(projectcount<=0){ //平台下没有投资项目
			// succed becomes true once delete runs, whether or not a row with this id existed.
			// With any linked project nothing is deleted and false is returned.
			db.delete("Bas_Platform", "id=? and userid=?",new String[]{String.valueOf(id),String.valueOf(GG_FinancingAPP.userInfo.id)});
			succed=true;
		}
		db.close();
		
		return succed;
	}
	
	/**
	 * 获得所有平台列表
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getPlatformMaps() {
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql="SELECT userid,id,name"+
			" FROM Bas_Platform"+
			" WHERE userid="+GG_FinancingAPP.userInfo.id;

		
		ArrayList<HashMap<String, String>> maplist=new ArrayList<HashMap<String, String>>();
		
		// An empty result makes moveToFirst false, and an empty list is returned. Otherwise the
		// loop reads the current row first and stops when moveToNext finds no further row.
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
		
			HashMap<String, String> map;
			while(true){
				map=new HashMap<String, String>();
				
				// All three columns are read as text, so id and userid come back in their string
				// form.
				map.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
				map.put("id", cursor.getString(cursor.getColumnIndex("id")));	
				map.put("name", cursor.getString(cursor.getColumnIndex("name")));

				maplist.add(map);
				
				if(!cursor.moveToNext()) break;
			}
		}
		cursor.close();
		db.close();
		return maplist;
	}
	
	
	/**
	 * 获得所有平台列表
	 * @return
	 */
	public ArrayList<Platform> getPlatforms() {
		
		ArrayList<Platform> list=new ArrayList<Platform>();
		
		// queryPlatforms has already closed this cursor's database; only the cursor is closed
		// here.
		Cursor cursor = this.queryAllPlatforms();
		
		
		if (cursor.moveToFirst()) {
			
			Platform platform;
			while(true){
				platform=new Platform();
				
				platform.id = cursor.getInt(cursor.getColumnIndex("id"));
				platform.name = cursor.getString(cursor.getColumnIndex("name"));				
				platform.userId = cursor.getInt(cursor.getColumnIndex("userid"));

				list.add(platform);

				
				if(!cursor.moveToNext()) break;
			}
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * 
	 * @param where where条件
	 * @param sort  排序
	 * @return
	 */
	public Cursor queryPlatforms( String where, String sort) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql="SELECT userid,id,name"+
		" FROM Bas_Platform"+
		" WHERE userid="+GG_FinancingAPP.userInfo.id;
		
		// When given, where is joined after the user filter with AND, and sort goes after ORDER
		// BY, both as raw SQL text.
		if(where!=null&&where!=""){
			sql+=" AND "+where;
		}
		
		if(sort!=null&&sort!=""){
			sql+=" Order by "+sort;
		}
		
		Cursor cursor;
		
		try {
			cursor= db.rawQuery(sql, null);

		} catch (Exception e) {
			throw e;
		}
		
		// 关闭数据库前先执行查询
		cursor.getCount();
		// getCount above makes the cursor run its query and fill its window while the database is
		// still open. The caller must close the returned cursor.
		db.close();
		
		return cursor;
	}
	
	/**
	 * 获得所有平台
	 * @return
	 */
	public Cursor queryAllPlatforms() {
		// No extra filter or order: every platform of the current user.
		return queryPlatforms(null, null);
	}
	
}
