/*
 * Reads stock codes and names from Bas_StockInfo and fills its StockPingYing column with pinyin
 * made from each stock name. queryStocks builds the select and returns a counted cursor after
 * closing the database. getStockList turns that cursor into maps with the keys "stockcode" and
 * "stockname", the same keys updateStockPinyin reads. fillStockPinyin works on a database the
 * caller passes in and never closes it.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.Util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StockDao {
	private DatabaseHelper dbHelper;
	
	public StockDao(Context context){
		dbHelper = new DatabaseHelper(context);
	}

	public ArrayList<HashMap<String, String>> getStockList(String sqlWhere){
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		Cursor cursor = queryStocks(sqlWhere, null);
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> stockMap = new HashMap<String, String>();
				stockMap.put("stockcode",cursor.getString(cursor.getColumnIndex("StockCode")));
				stockMap.put("stockname",cursor.getString(cursor.getColumnIndex("StockName")));
				arrayList.add(stockMap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}
	
	/**
	 * sqlWhere and sqlOrderBy are raw SQL pieces; null or empty leaves each one out. The caller
	 * must close the returned cursor.
	 */
	public Cursor queryStocks(String sqlWhere, String sqlOrderBy){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		String sql;
		
		sql = "SELECT StockCode,StockName FROM Bas_StockInfo";
		if (sqlWhere != null && !sqlWhere.isEmpty()) {
			sql = "SELECT StockCode,StockName FROM Bas_StockInfo Where " + sqlWhere;
		}
		if (sqlOrderBy != null && !sqlOrderBy.isEmpty()) {
			sql += " Order by " + sqlOrderBy;
		}	
		
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			// Runs the query before the database is closed
			cursor.getCount();
		} catch (Exception e) {
			throw e;
		}
		database.close();
		return cursor;
	}
	
	/**
	 * Writes full pinyin from CommonUtils.toPinyin, where fillStockPinyin writes only initials.
	 * Every map needs both keys. All updates share one transaction, committed when endTransaction
	 * runs after setTransactionSuccessful.
	 */
	public void updateStockPinyin(ArrayList<HashMap<String, String>> newStockArrayList){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		database.beginTransaction();
		for (int index = 0; index < newStockArrayList.size(); index++) {
			String pingying = CommonUtils.toPinyin(newStockArrayList.get(index).get("stockname").toString());
			ContentValues values = new ContentValues();
			values.put("StockPingYing", pingying);
			database.update("Bas_StockInfo", values, "StockCode=?", new String[]{newStockArrayList.get(index).get("stockcode").toString()});
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	/**
	 * All rows are copied into memory and the cursor is closed before the transaction starts, so
	 * the updates never run while the read is still open.
	 */
	public void fillStockPinyin(SQLiteDatabase database){
		Cursor cursor = null;
        try {
        	cursor = database.rawQuery("SELECT StockCode,StockName FROM Bas_StockInfo", null);
        } catch (Exception e) {
			throw e;
		}
        
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> stockMap = new HashMap<String, String>();
				stockMap.put("stockcode",cursor.getString(cursor.getColumnIndex("StockCode")));
				stockMap.put("stockname",cursor.getString(cursor.getColumnIndex("StockName")));
				arrayList.add(stockMap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		database.beginTransaction();
		for (int index = 0; index < arrayList.size(); index++) {
			// Initials from toPinyinInitials overwrite whatever StockPingYing held before, for
			// every stock.
			String pingying = CommonUtils.toPinyinInitials(arrayList.get(index).get("stockname").toString());
			ContentValues values = new ContentValues();
			values.put("StockPingYing", pingying);
			database.update("Bas_StockInfo", values, "StockCode=?", new String[]{arrayList.get(index).get("stockcode").toString()});
		}
		
		database.setTransactionSuccessful();
		database.endTransaction();
	}
}
