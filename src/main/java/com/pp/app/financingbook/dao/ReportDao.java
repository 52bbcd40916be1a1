/*
 * Reads the signed-in user's reporting figures from SQLite: capital and interest per month,
 * quarter or year, closing balances per platform with each platform's share of all capital, and
 * the unfinished projects. Every query filters on GG_FinancingAPP.userInfo.id, so a user must be
 * set before any call. getCapitalSummary gets an already counted cursor from queryCapitalCursor,
 * copies it into maps and closes it. The other two methods open their own readable database, map
 * rows into ProjectSummary or DetailItem objects, then close both cursor and database.
 */
package com.pp.app.financingbook.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.sync.DetailItem;
import com.pp.app.financingbook.sync.ProjectSummary;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportDao {
	private DatabaseHelper dbHelper;
	
	public ReportDao(Context context){
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * "month" sums every Rpt_Captial row per year and month; "year" gives one row per year and any
	 * other value one row per year and quarter. Every result has the columns t1, t2,
	 * banlancecapital, interest and floatinterest, so callers read it the same way whatever the
	 * period.
	 */
	private Cursor queryCapitalCursor(String reportType){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		
		String sql;
		if (reportType.equals("month")) {
			sql = "SELECT sumyear As t1,summonth As t2,sum(banlancecapital) As banlancecapital,sum(interest) As interest,sum(floatinterest) As floatinterest FROM Rpt_Captial WHERE userid=" + GG_FinancingAPP.userInfo.id + " GROUP BY sumyear,summonth ORDER BY sumyear,summonth";
		} else {
			// Balances come from the last month of each period, interest is summed over the period
			String sql1 = "SELECT sumyear,sumquarter,summonth,sum(banlancecapital) AS banlancecapital,sum(floatinterest) AS floatinterest FROM Rpt_Captial WHERE userid=" + GG_FinancingAPP.userInfo.id + " GROUP BY sumyear,sumquarter,summonth";
			// The key joins year, quarter, '-' and month as text, and max keeps the latest month
			// in each period. The quarter sits before the month, so inside quarter 4 the keys
			// "…4-10", "…4-11" and "…4-12" sort correctly and max picks "…4-12".
			String sql2 = "SELECT max(sumyear||sumquarter||'-'||summonth) AS countdate  FROM Rpt_Captial WHERE userid=" + GG_FinancingAPP.userInfo.id + " GROUP BY ";
			if (reportType.equals("year")) {
				sql2 += "sumyear";
			} else {
				sql2 += "sumyear,sumquarter";
			}
			// Interest is summed over the whole period. In "year" mode max(sumquarter) gives the
			// year's last quarter, which is the quarter of the latest month key, so the join on
			// sumquarter below still matches.
			String sql3 = "SELECT sumyear,max(sumquarter) AS sumquarter,sum(interest) AS interest FROM Rpt_Captial WHERE userid=" + GG_FinancingAPP.userInfo.id + " GROUP BY ";
			if (reportType.equals("year")) {
				sql3 += "sumyear";
			} else {
				sql3 += "sumyear,sumquarter";
			}
			// Keeps only the sql1 row whose key equals its period's latest key, leaving one row
			// per period with that month's balance and floating interest.
			String sql4 = "SELECT a.* FROM (" + sql1 + ") AS a INNER JOIN (" + sql2 + ") AS b ON (a.sumyear||a.sumquarter||'-'||a.summonth)=b.countdate";
			// Pairs each closing-month row with its period's interest total; t2 is always a
			// quarter here, and for "year" it is the last quarter that has data.
			sql = "SELECT v.sumyear as t1,v.sumquarter as t2,v.banlancecapital as banlancecapital,v.floatinterest as floatinterest,v2.interest as interest FROM(" + sql4 + ") AS v INNER JOIN(" + sql3 + ") AS v2 ON v.sumyear=v2.sumyear AND v.sumquarter=v2.sumquarter ORDER BY t1,t2";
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
		// The caller owns the returned cursor and must close it.
		return cursor;
	}
	
	/**
	 * Values are read with getInt, so any fractional part of a stored amount is dropped.
	 */
	public ArrayList<HashMap<String, Integer>> getCapitalSummary(String reportType){
		ArrayList<HashMap<String, Integer>> arrayList = new ArrayList<HashMap<String, Integer>>();
		Cursor cursor = queryCapitalCursor(reportType);

		if (cursor.moveToFirst()) {
			do {
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("t1", cursor.getInt(cursor.getColumnIndex("t1")));
				map.put("t2", cursor.getInt(cursor.getColumnIndex("t2")));
				map.put("banlancecapital", cursor.getInt(cursor.getColumnIndex("banlancecapital")));
				map.put("interest", cursor.getInt(cursor.getColumnIndex("interest")));
				map.put("floatinterest", cursor.getInt(cursor.getColumnIndex("floatinterest")));
				arrayList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrayList;
	}

	public ArrayList<ProjectSummary> getPlatformBalances(){
		ArrayList<ProjectSummary> arrayList = new ArrayList<ProjectSummary>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// For each project the inner select finds its latest BE_OutInRecord by the text key
		// recorddate-id, and that record's floatinterest is used. Projects with no record fall out
		// of the inner join. Rows are summed per platform and sorted by capital, largest first.
		String sql = "SELECT c.platformid  AS platformid,e.name AS platformname,SUM(c.banlancecapital) AS banlancecapital,SUM(c.banlanceinterest) AS banlanceinterest,SUM(d.floatinterest) AS floatinterest FROM  BE_Project AS c INNER JOIN ( SELECT a.projectid,a.floatinterest FROM BE_OutInRecord AS a INNER JOIN (SELECT projectid, max(recorddate || '-' || id) AS maxid FROM BE_OutInRecord GROUP BY projectid ) AS b ON a.projectid = b.projectid AND (a.recorddate || '-' || a.id) = b.maxid ) AS d ON c.id = d.projectid INNER JOIN Bas_Platform AS e ON c.platformid=e.id WHERE c.userid=? GROUP BY c.platformid,e.name ORDER BY sum(c.banlancecapital) DESC";
		try {
			cursor = database.rawQuery(sql, new String[]{String.valueOf(GG_FinancingAPP.userInfo.id)});
		} catch (Exception e) {
			throw e;
		}
		// The first pass totals capital over all platforms so the second pass can turn each
		// platform's capital into a share.
		double total = 0;
		if (cursor.moveToFirst()) {
			do {
				total += cursor.getDouble(cursor.getColumnIndex("banlancecapital"));
			} while (cursor.moveToNext());
		}
		if (cursor.moveToFirst()) {
			do {
				ProjectSummary summary = new ProjectSummary();
				summary.id = cursor.getInt(cursor.getColumnIndex("platformid"));
				summary.name = cursor.getString(cursor.getColumnIndex("platformname"));
				// Fields are reused: totalIn holds balance capital, totalOut balance interest,
				// balance the floating interest, and interest the share.
				summary.totalIn = cursor.getDouble(cursor.getColumnIndex("banlancecapital"));
				summary.totalOut= cursor.getDouble(cursor.getColumnIndex("banlanceinterest"));
				summary.balance = cursor.getDouble(cursor.getColumnIndex("floatinterest"));
				// A zero total would make the division give NaN. Otherwise, with platforms holding
				// 300 and 100, the shares are 0.75 and 0.25.
				if (total == 0) {
					summary.interest = 0;
				} else {
					summary.interest = summary.totalIn / total;
				}
				arrayList.add(summary);
			} while (cursor.moveToNext());
		}
		
		cursor.getCount();
		cursor.close();
		database.close();
		
		return arrayList;
	}
	
	/**
	 * sqlWhere is added as raw SQL after AND and may use the aliases c and e; null adds no filter.
	 * Only projects with finished=0 are returned, oldest begindate first. code holds the project
	 * name and price holds the balance interest.
	 */
	public ArrayList<DetailItem> getActiveProjects(String sqlWhere){
		ArrayList<DetailItem> arrayList = new ArrayList<DetailItem>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String sql = "SELECT c.id AS projectid," +
								"c.name AS projectname," +
								"c.orgid AS orgid," +
								"e.risktype AS risktype," +
								"c.typecode AS typecode," +
								"c.begindate AS begindate, " +
							"c.banlancecapital AS banlancecapital, " +
							"c.banlanceinterest AS banlanceinterest " +
					  "FROM  " +
							 "BE_Project AS c" +
							 " INNER JOIN Bas_FinancingOrg e ON c.orgid=e.id" +
							 " WHERE c.finished=0 AND c.userid=" + GG_FinancingAPP.userInfo.id;
		if (sqlWhere != null) {
			sql += " AND " + sqlWhere;
		}
		sql += " ORDER BY begindate";
		try {
			cursor = database.rawQuery(sql, null);
		} catch (Exception e) {
			throw e;
		}
		
		if (cursor.moveToFirst()) {
			do {
				DetailItem item = new DetailItem();
				item.id = cursor.getInt(cursor.getColumnIndex("projectid"));
				item.code = cursor.getString(cursor.getColumnIndex("projectname"));
				item.date = cursor.getString(cursor.getColumnIndex("begindate"));
				item.type = cursor.getString(cursor.getColumnIndex("typecode"));
				item.amount = cursor.getDouble(cursor.getColumnIndex("banlancecapital"));
				item.price = cursor.getDouble(cursor.getColumnIndex("banlanceinterest"));
				arrayList.add(item);
			} while (cursor.moveToNext());
		}
		
		cursor.getCount();
		cursor.close();
		database.close();
		
		return arrayList;
	}
	
}
