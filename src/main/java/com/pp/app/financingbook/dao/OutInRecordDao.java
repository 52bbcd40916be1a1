/*
 * Stores and reads BE_OutInRecord entries: dated in and out amounts, quantities, rates, interest
 * and prices recorded against a project. Every write stamps a fresh timestamp, and deletes are
 * restricted to the current user from GG_FinancingAPP.userInfo. Reads go through the private
 * query, which builds the SELECT text, runs it and closes the database after counting rows. list
 * turns that cursor into OutInRecord objects, and getById, listForProject, listByProject and
 * listExcludingIoFlag2 only build the where clause and ordering they pass to list.
 */
package com.pp.app.financingbook.dao;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.sync.OutInRecord;

import java.util.ArrayList;

public class OutInRecordDao extends Application {
	private DatabaseHelper dbHelper = null;
	public OutInRecordDao(Context ctx){
		dbHelper = new DatabaseHelper(ctx);
	}
	/**
	 * userid is taken from r rather than from the current user. firstflag and projectid are
	 * written only here, because update never changes them. Returns the new id, or -1 on failure.
	 */
	public int insert(OutInRecord r){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("userid", r.userid);
		cv.put("projectid", r.projectid);
		cv.put("firstflag", r.firstflag);
		cv.put("ioflag",  r.ioflag);
		cv.put("recorddate",  r.recorddate);
		cv.put("inamount" , r.inamount);
		cv.put("inquantity",  r.inquantity);
		cv.put("outamount", r.outamount);
		cv.put("outquantity", r.outquantity);
		cv.put("rate",  r.rate);
		cv.put("interest", r.interest);
		cv.put("floatinterest", r.floatinterest);
		cv.put("currentprice", r.price);
		cv.put("comments", r.comments);
		cv.put("timestamp", CommonUtils.currentDateTime());
		long id = sdb.insert("BE_OutInRecord", null, cv);
		sdb.close();
		return (int)id;
	}

	public void deleteById(int id){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();		
		sdb.delete("BE_OutInRecord", "id=? and userid=?", new String[] {String.valueOf(id),  String.valueOf(GG_FinancingAPP.userInfo.id)});
		sdb.close();
	}
	
	public void deleteByProject(int projectId){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		sdb.delete("BE_OutInRecord", "projectid=? and userid=?", new String[] {String.valueOf(projectId),  String.valueOf(GG_FinancingAPP.userInfo.id) });
		sdb.close();
	}

	/**
	 * Removes only those rows of the project whose ioflag is 2 and leaves the project's other
	 * records in place.
	 */
	public void deleteByProjectAndIoFlag(int projectId){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		sdb.delete("BE_OutInRecord", "projectid=? and userid=? and ioflag=2", new String[] {String.valueOf(projectId),  String.valueOf(GG_FinancingAPP.userInfo.id) });
		sdb.close();
	}

	/**
	 * Matches on r.id and r.userid. userid, projectid and firstflag are not rewritten, and
	 * timestamp is reset to the current time.
	 */
	public void update(OutInRecord r){
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
	    ContentValues cv = new ContentValues();
	    cv.put("ioflag", r.ioflag);
	    cv.put("recorddate", r.recorddate);
	    cv.put("inamount", r.inamount);
	    cv.put("inquantity", r.inquantity);
		cv.put("outamount", r.outamount);
		cv.put("outquantity", r.outquantity);
		cv.put("rate", r.rate);
		cv.put("interest", r.interest);
		cv.put("floatinterest", r.floatinterest);
		cv.put("currentprice", r.price);
		cv.put("comments", r.comments);
		cv.put("timestamp", CommonUtils.currentDateTime());
	    sdb.update("BE_OutInRecord", cv, "id=? and userid=?", new String[] {String.valueOf(r.id),  String.valueOf(r.userid)});
		sdb.close();	    
	}
	
	/**
	 * where is pasted after Where as raw SQL with no bound arguments. Unlike
	 * FinancingOrgDao.query, no user filter is added here.
	 */
	public Cursor query(String where, String orderBy){
		return query(where, null, orderBy);
	}

	private Cursor query(String where, String[] whereArgs, String orderBy){
		SQLiteDatabase sdb = dbHelper.getReadableDatabase();
		
		String sql= "SELECT userid,id,projectid,firstflag,ioflag,recorddate,inamount,inquantity,outamount,outquantity,rate,interest,floatinterest,currentprice,comments FROM BE_OutInRecord";
		// With no where clause, the whole table is selected across all users.
		if(where!=null && where!="")
		{
			sql="SELECT userid,id,projectid,firstflag,ioflag,recorddate,inamount,inquantity,outamount,outquantity,rate,interest,floatinterest,currentprice,comments FROM BE_OutInRecord Where " + where;
		}
		if(orderBy!=null && orderBy!="")
			sql = sql + " Order by " + orderBy;

		Cursor cursor;
		try {
			// whereArgs fill the ? placeholders in where. The public overload passes null, so its
			// where must contain no placeholders.
			cursor = sdb.rawQuery(sql, whereArgs);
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

	public ArrayList<OutInRecord> list(String where, String orderBy){
		return list(where, null, orderBy);
	}

	private ArrayList<OutInRecord> list(String where, String[] whereArgs, String orderBy){
		ArrayList<OutInRecord> list = new ArrayList();
		Cursor cr = query(where, whereArgs, orderBy);
			if (cr.moveToFirst()) {
				do{
					OutInRecord r = new OutInRecord();
					// Integer columns are read as text and parsed with Integer.valueOf, which
					// throws NumberFormatException if a column is null.
					r.userid=Integer.valueOf(cr.getString(cr.getColumnIndex("userid")));
					r.id=Integer.valueOf(cr.getString(cr.getColumnIndex("id")));
					r.projectid = Integer.valueOf(cr.getString(cr.getColumnIndex("projectid")));
					r.firstflag = Integer.valueOf(cr.getString(cr.getColumnIndex("firstflag")));
					r.ioflag = Integer.valueOf(cr.getString(cr.getColumnIndex("ioflag")));
					r.recorddate = cr.getString(cr.getColumnIndex("recorddate"));
					// Monetary and rate values pass through CommonUtils.roundToFourDecimals as
					// they are read.
					r.inamount = CommonUtils.roundToFourDecimals(Double.valueOf(cr.getDouble(cr.getColumnIndex("inamount"))));
					r.inquantity = CommonUtils.roundToFourDecimals(Double.valueOf(cr.getDouble(cr.getColumnIndex("inquantity"))));
					r.outamount = CommonUtils.roundToFourDecimals(Double.valueOf(cr.getDouble(cr.getColumnIndex("outamount"))));
					r.outquantity = cr.getDouble(cr.getColumnIndex("outquantity"));
					r.rate = CommonUtils.roundToFourDecimals(Double.valueOf(cr.getDouble(cr.getColumnIndex("rate"))));
					r.interest = CommonUtils.roundToFourDecimals(Double.valueOf(cr.getDouble(cr.getColumnIndex("interest"))));
					r.floatinterest = CommonUtils.roundToFourDecimals(Double.valueOf(cr.getDouble(cr.getColumnIndex("floatinterest"))));
					r.price = CommonUtils.roundToFourDecimals(Double.valueOf(cr.getDouble(cr.getColumnIndex("currentprice"))));
					r.comments = cr.getString(cr.getColumnIndex("comments"));
					list.add(r);

				}while(cr.moveToNext());
			}
		cr.close();

		return list;
	}

	/**
	 * No user filter is applied. If no row has the id, lst.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public OutInRecord getById(int id)
	{
		String where = " BE_OutInRecord.id=" + String.valueOf(id) + " ";
		ArrayList<OutInRecord> lst = list(where ,null);
		return lst.get(0);
	}

	/**
	 * Example: projectId 5, excludeOutInRecordId 12 and a date give BE_OutInRecord.projectid=5 AND
	 * BE_OutInRecord.recorddate<=? AND BE_OutInRecord.id<>12, with the reformatted date bound to
	 * the ?. An excludeOutInRecordId of -1 skips the exclusion, and a null date skips the date
	 * limit. Rows come back ordered by recorddate, then id.
	 */
	public ArrayList<OutInRecord> listForProject(int projectId, int excludeOutInRecordId, String strToDate){
		String where = "BE_OutInRecord.projectid=" + String.valueOf(projectId);
		String[] whereArgs = null;
		if (strToDate!= null) {
			where=where + " AND BE_OutInRecord.recorddate<=?";
			whereArgs = new String[] {String.valueOf(CommonUtils.reformatDate(strToDate))};
		}
		if (excludeOutInRecordId != -1)
			where=where + " AND BE_OutInRecord.id<>" + String.valueOf(excludeOutInRecordId);

		String orderby ="recorddate,id";

		return list(where, whereArgs, orderby);
	}

	public ArrayList<OutInRecord> listByProject(int projectId){
		// Returns all of the project's records, with no exclusion and no date limit.
		return listForProject(projectId, -1, null);
	}

	public ArrayList<OutInRecord> listExcludingIoFlag2(int projectId){
		//排除ioflag为2的记录
		String where = "BE_OutInRecord.projectid=" + String.valueOf(projectId);
		where=where + " AND BE_OutInRecord.ioflag<>2 " ;
		// Uses the same recorddate-then-id ordering as listForProject, so both lists run in the
		// same sequence for one project.
		String orderby ="recorddate,id";

		return list(where ,orderby);
	}

	

}
