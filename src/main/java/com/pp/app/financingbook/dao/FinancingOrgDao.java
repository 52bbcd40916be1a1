/*
 * Reads and writes investment-organisation rows in Bas_FinancingOrg for the signed-in user, whose
 * id is read from GG_FinancingAPP.userInfo whenever a row is inserted, deleted or queried. Each
 * method gets its own handle from DatabaseHelper and closes it before returning. listOrgs builds
 * FinancingOrg objects from the cursor that query returns, and queryAll is query with no filter or
 * ordering. queryByType instead returns each row as a map keyed by the column-name constants.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.entity.FinancingOrg;

import java.util.ArrayList;
import java.util.HashMap;

public class FinancingOrgDao {
	private DatabaseHelper dbHelper = null;
	public FinancingOrgDao(Context ctx){
		dbHelper = new DatabaseHelper(ctx);
	}
	/**
	 * Returns the id from SQLiteDatabase.insert cast to int, or -1 if the row could not be
	 * written. The userid column comes from the current user, not from t.userId, and id is left
	 * for AUTOINCREMENT to assign.
	 */
	public int insert(FinancingOrg t){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(FinancingOrg.colUserId, GG_FinancingAPP.userInfo.id);
		cv.put(FinancingOrg.colFinancingType, t.financingType);
		cv.put(FinancingOrg.colName, t.name);
		cv.put(FinancingOrg.colRiskType, t.riskType);
		cv.put(FinancingOrg.colRiskLevel, t.riskLevel);
		long id = sdb.insert(FinancingOrg.tableName, null, cv);
		sdb.close();
		return (int)id;
	}

	/**
	 * Deletes the organisation only when no BE_Project row of the current user refers to it
	 * through orgid. Returns true when the delete was issued and false when a project still uses
	 * it.
	 */
	public boolean deleteIfUnused(int id){
		//如果有被其它表使用，则不支持删除
		boolean blnHasDelete = false;
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		String sql="Select 1 From BE_Project WHERE orgid=" + id + " AND userid=" + GG_FinancingAPP.userInfo.id ;
		Cursor cursor;
		try {
			cursor = sdb.rawQuery(sql, null);
		} catch (Exception e) {
			throw e;
		}

		int n = cursor.getCount();
		cursor.close();
		// A single matching project row gives a count of 1 and blocks the delete.
		if (n<=0)
		{
			// The delete also filters on the current user, so an id owned by another user removes
			// nothing even though the method still returns true.
			sdb.delete(FinancingOrg.tableName, FinancingOrg.colId + "=? and " +  FinancingOrg.colUserId + "=? ", new String[] {String.valueOf(id), String.valueOf(GG_FinancingAPP.userInfo.id)});
			blnHasDelete =true;
		}
		sdb.close();
		return blnHasDelete;
	}

	/**
	 * Matches on t.id and t.userId, so t must carry both from a loaded row. The userid column
	 * itself is never rewritten.
	 */
	public void update(FinancingOrg t){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
	    ContentValues cv = new ContentValues();
		cv.put(FinancingOrg.colFinancingType, t.financingType);
		cv.put(FinancingOrg.colName, t.name);
		cv.put(FinancingOrg.colRiskType, t.riskType);
		cv.put(FinancingOrg.colRiskLevel, t.riskLevel);
		sdb.update(FinancingOrg.tableName, cv, FinancingOrg.colId + "=? and " +  FinancingOrg.colUserId + "=? ", new String[] {String.valueOf(t.id), String.valueOf(t.userId)});
		sdb.close();	    
	}
	
	//返回指定投资方式的机构，以及未指定投资方式的机构
	public ArrayList<HashMap<String, String>> queryByType(String financingType){
		// A null financingType binds an empty string, so only organisations with no type are
		// returned. A given type returns that type's rows together with the untyped ones.
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		String sql="SELECT " + FinancingOrg.colUserId + "," + FinancingOrg.colId + "," + FinancingOrg.colFinancingType + "," + FinancingOrg.colName + "," + FinancingOrg.colRiskType + "," + FinancingOrg.colRiskLevel
				+ " FROM Bas_FinancingOrg WHERE (" + FinancingOrg.colFinancingType + "=? OR " + FinancingOrg.colFinancingType + "='') AND " + FinancingOrg.colUserId + "=?" ;
		ArrayList<HashMap<String, String>> rsList = new ArrayList<HashMap<String, String>>();
		
		Cursor cursor = sdb.rawQuery( sql, new String[] {financingType == null ? "" : financingType, String.valueOf(GG_FinancingAPP.userInfo.id)});
		
		if (cursor.moveToFirst()) {
			   do{
				   HashMap<String, String> map = new HashMap<String, String>();
				   // getString on an integer column returns its text form, so userid and id come
				   // back as strings in the map.
				   map.put(FinancingOrg.colUserId,cursor.getString(cursor.getColumnIndex(FinancingOrg.colUserId)));
				   map.put(FinancingOrg.colId,cursor.getString(cursor.getColumnIndex(FinancingOrg.colId)));
				   map.put(FinancingOrg.colFinancingType,cursor.getString(cursor.getColumnIndex(FinancingOrg.colFinancingType)));
				   map.put(FinancingOrg.colName,cursor.getString(cursor.getColumnIndex(FinancingOrg.colName)));
				   map.put(FinancingOrg.colRiskType,cursor.getString(cursor.getColumnIndex(FinancingOrg.colRiskType)));
				   map.put(FinancingOrg.colRiskLevel,cursor.getString(cursor.getColumnIndex(FinancingOrg.colRiskLevel)));
				   
				   rsList.add(map);
				   
			   }while(cursor.moveToNext());
		}
		cursor.close();
		sdb.close();
		return rsList;
	}	
	
	/**
	 * Turns the cursor from query into FinancingOrg objects and closes it. An empty result gives
	 * an empty list.
	 */
	public ArrayList<FinancingOrg> listOrgs(String where, String orderBy){
		ArrayList<FinancingOrg> list = new ArrayList<>();
		Cursor cr = query(where, orderBy);
		if (cr.moveToFirst()) {
			do{
				FinancingOrg org =  new FinancingOrg();
				org.id = cr.getInt(cr.getColumnIndex(FinancingOrg.colId));
				org.name = cr.getString(cr.getColumnIndex(FinancingOrg.colName));
				org.userId = cr.getInt(cr.getColumnIndex(FinancingOrg.colUserId));
				org.financingType = cr.getString(cr.getColumnIndex(FinancingOrg.colFinancingType));
				org.riskType = cr.getString(cr.getColumnIndex(FinancingOrg.colRiskType));
				org.riskLevel = cr.getString(cr.getColumnIndex(FinancingOrg.colRiskLevel));

				list.add(org);

			}while(cr.moveToNext());
		}
		cr.close();

		return list;
	}
	
	/**
	 * where is appended verbatim after AND, so it must be a complete SQL condition, and orderBy is
	 * appended after Order by. For example, user 7 with where risklevel='lowrisk' and orderBy name
	 * gives WHERE Bas_FinancingOrg.userid=7 AND risklevel='lowrisk' Order by name. The caller owns
	 * and must close the returned cursor.
	 */
	public Cursor query(String where, String orderBy){
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		
		String sql="SELECT " + FinancingOrg.colUserId + "," +FinancingOrg.colId + "," + FinancingOrg.colFinancingType+ "," + FinancingOrg.colName+ "," + FinancingOrg.colRiskType+ "," + FinancingOrg.colRiskLevel
				+ " FROM " + FinancingOrg.tableName + " WHERE "+FinancingOrg.tableName+"."+FinancingOrg.colUserId + "=" + GG_FinancingAPP.userInfo.id ;
		if(where!=null && where!="")
			sql=sql + " AND " + where;
		if(orderBy!=null && orderBy!="")
			sql = sql + " Order by " + orderBy;

		Cursor cursor;
		try {
			cursor = sdb.rawQuery(sql, null);
		} catch (Exception e) {
			throw e;
		}
		
		//先取行数，使数据在关闭数据库前载入
		int n = cursor.getCount();
		sdb.close();
		return cursor;
	}
	
	public Cursor queryAll(){
		return query(null,null);
	}	
}
