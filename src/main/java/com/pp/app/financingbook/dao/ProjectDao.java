/*
 * Stores BE_Project investment rows and derives totals from them for the user whose id is held in
 * GG_FinancingAPP.userInfo. insertProject takes the user id from the Project itself, while update,
 * delete and every read filter on the global id. queryProjects builds the joined row set used by
 * getProjectMaps, getProjects, getProject and getLatestProjectByType, and it returns a cursor
 * whose database is already closed; those helpers close the cursor. The summary methods run GROUP
 * BY queries and turn each group into a map keyed by type code or risk type. Each method opens its
 * own database and closes it before returning.
 */
package com.pp.app.financingbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.sync.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectDao {

	private DatabaseHelper dbHelper;

	public ProjectDao(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * 添加投资  
	 * @param  project  投资
	 * @return 	返回表中新插入数据的rowID
	 * 
	 * */
	public int insertProject(Project project) {
		// Writes every stored field, including userid taken from the Project and a timestamp from
		// CommonUtils.currentDateTime. The id is left for the table to assign, and a failed
		// insert's -1 passes through the int cast.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid",project.userid);
		values.put("name", project.name);
		values.put("stockcode", project.stockcode);
		values.put("stockname", project.stockname);				
		values.put("typecode", project.typecode);
		values.put("platformid", project.platformid);
		values.put("orgid", project.orgid);
		values.put("begindate", project.begindate);
		values.put("cycle", project.cycle);
		values.put("cycletime", project.cycletime);
		values.put("enddate", project.enddate);
		values.put("capital", project.capital);	
		values.put("quantity", project.quantity);	
		values.put("currentprice", project.currentprice);
		values.put("interest", project.interest);
		values.put("rate", project.rate);
		values.put("banlancequantity", project.banlancequantity);
		values.put("banlancecapital", project.banlancecapital);
		values.put("banlanceinterest", project.banlanceinterest);
		values.put("withdrawdeposit", project.withdrawdeposit);	
		values.put("finished", project.finished);
		values.put("comments", project.comments);
		values.put("timestamp", CommonUtils.currentDateTime());
		
		long rowid = db.insert("BE_Project", null, values);
		db.close();
		return (int) rowid;
	}

	/**
	 * 删除投资  
	 * @param  id   Project 的唯一标识
	 * 
	 * */
	public void deleteProject(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Matching on the current user id as well means an id belonging to another user deletes
		// nothing. Unlike deletePlatform, no related row is checked first.
		db.delete("BE_Project", "id=? and userid=?",new String[] { String.valueOf(id),String.valueOf(GG_FinancingAPP.userInfo.id) });
		db.close();
	}

	/**
	 * 更新投资  
	 * @param project  投资
	 * 
	 * */
	public void updateProject(Project project) {
		// Writes the same fields as insertProject except userid, which never changes here. The
		// timestamp is refreshed on each update.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", project.name);
		values.put("typecode", project.typecode);
		values.put("platformid", project.platformid);
		values.put("orgid", project.orgid);
		values.put("stockcode", project.stockcode);
		values.put("stockname", project.stockname);
		values.put("begindate", project.begindate);
		values.put("cycle", project.cycle);
		values.put("cycletime", project.cycletime);
		values.put("enddate", project.enddate);
		values.put("capital", project.capital);	
		values.put("quantity", project.quantity);				
		values.put("currentprice", project.currentprice);
		values.put("interest", project.interest);
		values.put("rate", project.rate);
		values.put("banlancequantity", project.banlancequantity);
		values.put("banlancecapital", project.banlancecapital);
		values.put("banlanceinterest", project.banlanceinterest);
		values.put("withdrawdeposit", project.withdrawdeposit);	
		values.put("finished", project.finished);
		values.put("comments", project.comments);
		values.put("timestamp", CommonUtils.currentDateTime());
		
		// Rows are matched on project.id and the current user id, not on project.userid.
		db.update("BE_Project", values, "id=? and userid=?", new String[] { String.valueOf(project.id),String.valueOf(GG_FinancingAPP.userInfo.id) });

		db.close();

	}

	
	/**
	 * 按类型汇总投资
	 * @param where
	 * @return
	 */
	public HashMap<String, HashMap<String, Double>> getSummaryByType(String where) {

		HashMap<String, HashMap<String, Double>> summaryMap = new HashMap<String, HashMap<String, Double>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Per typecode: sum_count counts only rows with finished=0, since the CASE gives NULL
		// otherwise and COUNT skips NULL. sum_hasgetinterest sums interest minus banlanceinterest,
		// and sum_banlancemoney sums remaining capital plus remaining interest. cur_rate is
		// remaining interest as a percent of that money, and avg_rate is the gain over capital as
		// a percent; the 100.0 forces real division. Example, one row with capital 1000,
		// withdrawdeposit 200, banlancecapital 900, banlanceinterest 30: avg_rate =
		// (200+900+30-1000)*100/1000 = 13.0, cur_rate = 30*100/930 ≈ 3.23.
		String sql = 
		" SELECT typecode AS financingtype, Count(case when finished=0 then 1 else null end) AS sum_count, SUM(interest-banlanceinterest) AS sum_hasgetinterest,SUM(banlancequantity) AS sum_banlancequantity,SUM(banlancecapital+banlanceinterest) AS sum_banlancemoney,SUM(banlanceinterest) AS sum_banlanceinterest,SUM(banlanceinterest)*100.0/SUM(banlancecapital+banlanceinterest) AS cur_rate, SUM(withdrawdeposit+banlancecapital+banlanceinterest-capital)*100.0/SUM(capital) AS avg_rate from BE_Project"
		+ " WHERE BE_Project.userid = '"+GG_FinancingAPP.userInfo.id+"'";
		
		if (where!=null&&where!="") {
			sql += (" And " + where);
		}
		// Grouping is added after the where text, so the caller's condition stays inside the WHERE
		// clause.
		sql += " Group by typecode";
		Cursor cursor;
		try{
		cursor = db.rawQuery(sql, null);
		
		if (cursor.moveToFirst()) {
			HashMap<String, Double> summary;
			while (true) {
				summary = new HashMap<String, Double>();
				summary.put("sum_count", cursor.getDouble(cursor.getColumnIndex("sum_count")));
				summary.put("sum_hasgetinterest", cursor.getDouble(cursor.getColumnIndex("sum_hasgetinterest")));
				summary.put("sum_banlancemoney", cursor.getDouble(cursor.getColumnIndex("sum_banlancemoney")));
				summary.put("sum_banlanceinterest", cursor.getDouble(cursor.getColumnIndex("sum_banlanceinterest")));
				summary.put("sum_banlancequantity", cursor.getDouble(cursor.getColumnIndex("sum_banlancequantity")));
				summary.put("avg_rate", cursor.getDouble(cursor.getColumnIndex("avg_rate")));
				summary.put("cur_rate", cursor.getDouble(cursor.getColumnIndex("cur_rate")));
				// Keyed by type code; every value, even the count, is stored as a Double.
				summaryMap.put(cursor.getString(cursor.getColumnIndex("financingtype")), summary);
				
				if (!cursor.moveToNext()) break;
			}
		}
		
		
		}catch (Exception e) {
			throw e;
		}
		
		cursor.getCount();
		cursor.close();
		
		db.close();
		return summaryMap;
	}
	
	/**
	 * 按照风险等级计算金额
	 * @return
	 */
	public List<HashMap<String, Double>> getRiskTypeSums(){
		
		List<HashMap<String, Double>> list=new ArrayList<HashMap<String, Double>>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql;
		
		// The LEFT JOIN keeps projects whose orgid has no matching Bas_FinancingOrg row; they fall
		// into one group with a null risktype. The org join is on id alone.
		sql="select O.risktype as risktype,sum(P.banlancecapital) as sum_banlancecapital"+
		" from BE_Project as P"+
		" LEFT JOIN Bas_FinancingOrg as O on P.orgid=O.id"+
		" where P.userid = "+GG_FinancingAPP.userInfo.id;

		sql+=" group by O.risktype";
		
		Cursor cursor;
		try{
			cursor = db.rawQuery(sql, null);
		
				
				
		if (cursor.moveToFirst()) {
			HashMap<String, Double> map;
			
			while(true){
				map=new HashMap<String, Double>();
				
				// Each group becomes its own one-entry map from risktype to remaining capital, so
				// the list holds one map per risk type.
				map.put(cursor.getString(cursor.getColumnIndex("risktype")), cursor.getDouble(cursor.getColumnIndex("sum_banlancecapital")));
				
				
				
				
				list.add(map);
				
				if(!cursor.moveToNext()) break;
			}
		}
		
		}catch (Exception e) {
			throw e;
		}
		
		cursor.getCount();
		cursor.close();
		db.close();
		return list;
		
	}
	
	
	/**
	 * 按照风险等级计算金额
	 * @return
	 */
	public HashMap<String, Integer> getRiskTypeCapitals(String where){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql;
		
		sql="select O.risktype as risktype,sum(P.banlancecapital) as sum_banlancecapital"+
		" from BE_Project as P"+
		" LEFT JOIN Bas_FinancingOrg as O on P.orgid=O.id"+
		" where P.userid = "+GG_FinancingAPP.userInfo.id;

		// Same query as getRiskTypeSums plus the caller's condition, joined with AND before
		// grouping.
		if(where!=null&&where!=""){
			sql+=(" And "+where);	
		}
		sql+=" group by O.risktype";
		Cursor cursor;
		try{
			cursor = db.rawQuery(sql, null);

		}catch (Exception e) {
			throw e;
		}
		HashMap<String, Integer> maplist=new HashMap<String, Integer>();
		
				
		if (cursor.moveToFirst()) {
			while(true){
				
				// The summed remaining capital is rounded to zero decimals as text by
				// CommonUtils.roundToScaleString and then parsed to an int.
				int capital = Integer.parseInt(CommonUtils.roundToScaleString(cursor.getDouble(cursor.getColumnIndex("sum_banlancecapital")), 0));
				// GROUP BY yields each risktype once, so no key is overwritten. The null group is
				// stored under a null key, which HashMap allows.
				maplist.put(cursor.getString(cursor.getColumnIndex("risktype")), capital);
				
				if(!cursor.moveToNext()) break;
			}
		}
		
		cursor.getCount();
		cursor.close();
		
		db.close();
		return maplist;
	}
	
	
	/**
	 * 按是否结束统计某类型的投资数量
	 * @param typeCode 类型代码
	 * @return [0]未结束数量，[1]已结束数量，没有记录时为-1
	 */
	public int[] countByFinished(String typeCode) {
		// -1 marks a state with no rows, which keeps it apart from a real count.
		int[] counts = {-1, -1};
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// The user id is written into the SQL text, while typeCode is bound through the ?
		// placeholder.
		String sql = "SELECT finished, COUNT(1) AS NUM FROM BE_Project WHERE userid = '"+GG_FinancingAPP.userInfo.id+"' AND typecode =?  GROUP BY finished";
		
		Cursor cursor;
		try {
			cursor = db.rawQuery(sql, new String[] { String.valueOf(typeCode) });
			
			
			
			if (cursor.moveToFirst()) {
				while (true) {
					// finished=0 fills [0] and any other value fills [1]. Example: three open and
					// two finished projects give {3, 2}; only two finished give {-1, 2}.
					if (cursor.getInt(cursor.getColumnIndex("finished")) == 0) {
						counts[0] = cursor.getInt(cursor.getColumnIndex("NUM"));
					} else {
						counts[1] = cursor.getInt(cursor.getColumnIndex("NUM"));
					}
					if (!cursor.moveToNext()) break;
				}
			}

		} catch (Exception e) {
			throw e;
		}
		
		cursor.getCount();
		cursor.close();
		
		db.close();
		return counts;
	}

	/**
	 * @param where where条件
	 * @param sort  排序
	 * @return
	 */
	public Cursor queryProjects(String where, String sort) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		
		// The unqualified output names userid, id and name come from BE_Project, while the joined
		// names are aliased as typename, platformname and orgname. Org and platform are LEFT
		// JOINed on id and the same userid, so a missing one gives null names. The INNER JOIN on
		// Bas_FinancingType drops any project whose typecode has no row there.
		String sql="SELECT BE_Project.userid,BE_Project.id,BE_Project.name,typecode,Bas_FinancingType.name AS typename,platformid,Bas_Platform.name AS platformname,orgid,Bas_FinancingOrg.name AS orgname,stockcode,stockname,begindate,cycle,cycletime,enddate,capital,quantity,currentprice,interest,rate,banlancequantity,banlancecapital,banlanceinterest,withdrawdeposit,finished,comments"+
		" FROM BE_Project"+
		" LEFT JOIN Bas_FinancingOrg  ON BE_Project.orgid=Bas_FinancingOrg.id AND BE_Project.userid=Bas_FinancingOrg.userid"+
		" LEFT JOIN Bas_Platform  ON BE_Project.platformid=Bas_Platform.id AND BE_Project.userid=Bas_Platform.userid"+
		" INNER JOIN Bas_FinancingType ON BE_Project.typecode=Bas_FinancingType.code"+
		" Where BE_Project.userid = '"+GG_FinancingAPP.userInfo.id+"' ";
		
		
		// where and sort are appended as raw SQL text. Callers qualify shared names such as
		// BE_Project.id, because several joined tables have id and name columns.
		if(where!=null&&where!=""){
			sql+=(" And "+where);
		}
		if(sort!=null&&sort!=""){
			sql+=(" Order by "+sort);
		}
		
		Cursor cursor;
		try{
		cursor = db.rawQuery(sql, null);			
		}catch (Exception e) {
			throw e;
		}
		
		
		// 关闭数据库前先执行查询
		cursor.getCount();
		
		// Runs after getCount, so the query has already executed. The returned cursor is still
		// open and must be closed by the caller.
		db.close();
		return cursor;
	}

	/**
	 * get cursor all projects
	 * 
	 * @return
	 */
	public Cursor queryAllProjects() {
		// No filter or order: every project of the current user.
		return queryProjects(null, null);
	}

	/**
	 * get maps of projects
	 * 
	 * @param where
	 * @param sort
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getProjectMaps(String where, String sort) {
		
		ArrayList<HashMap<String, String>> maplist=new ArrayList<HashMap<String, String>>();
		
		Cursor cursor = this.queryProjects(where, sort);
		
		
		// An empty result gives an empty list; otherwise rows are read until moveToNext fails.
		if (cursor.moveToFirst()) {
			
			HashMap<String, String> map;
			while(true){
				map=new HashMap<String, String>();
				
				// All values are read as text. begindate and enddate are stored under the keys
				// begin and end, and stockcode, stockname, quantity, currentprice,
				// banlancequantity and typename are not copied.
				map.put("userid", cursor.getString(cursor.getColumnIndex("userid")));
				map.put("id", cursor.getString(cursor.getColumnIndex("id")));	
				map.put("name", cursor.getString(cursor.getColumnIndex("name")));	
				map.put("typecode", cursor.getString(cursor.getColumnIndex("typecode")));	
				map.put("platformid", cursor.getString(cursor.getColumnIndex("platformid")));
				map.put("platformname", cursor.getString(cursor.getColumnIndex("platformname")));					
				map.put("orgid", cursor.getString(cursor.getColumnIndex("orgid")));
				map.put("orgname", cursor.getString(cursor.getColumnIndex("orgname")));
				map.put("begin", cursor.getString(cursor.getColumnIndex("begindate")));
				map.put("cycle", cursor.getString(cursor.getColumnIndex("cycle")));	
				map.put("cycletime", cursor.getString(cursor.getColumnIndex("cycletime")));
				map.put("end", cursor.getString(cursor.getColumnIndex("enddate")));
				map.put("capital", cursor.getString(cursor.getColumnIndex("capital")));
				map.put("interest", cursor.getString(cursor.getColumnIndex("interest")));
				map.put("rate", cursor.getString(cursor.getColumnIndex("rate")));
				map.put("banlancecapital", cursor.getString(cursor.getColumnIndex("banlancecapital")));
				map.put("banlanceinterest", cursor.getString(cursor.getColumnIndex("banlanceinterest")));
				map.put("withdrawdeposit", cursor.getString(cursor.getColumnIndex("withdrawdeposit")));
				map.put("finished", cursor.getString(cursor.getColumnIndex("finished")));
				map.put("comments", cursor.getString(cursor.getColumnIndex("comments")));

				maplist.add(map);
				
				if(!cursor.moveToNext()) break;
			}
		}
		cursor.close();
		
		return maplist;
	}
	
	
	/**
	 * get all List
	 * @param where
	 * @param sort
	 * @return
	 */
	public ArrayList<Project> getProjects(String where, String sort) {
		
		ArrayList<Project> list=new ArrayList<Project>();
		

		Cursor cursor = this.queryProjects(where, sort);
		
		
		if (cursor.moveToFirst()) {
			
			Project project;
			while(true){
				project=new Project();
				
				// userid, id, platformid, orgid, cycletime and finished are read as text and
				// parsed with Integer.valueOf, and rate with Double.parseDouble, so these columns
				// must hold numeric text. The other numbers use getDouble directly.
				project.userid = Integer.valueOf(cursor.getString(cursor.getColumnIndex("userid")));
				project.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("id")));
				project.name = cursor.getString(cursor.getColumnIndex("name"));					
				project.typecode = cursor.getString(cursor.getColumnIndex("typecode"));	
				project.platformid = Integer.valueOf(cursor.getString(cursor.getColumnIndex("platformid")));
				project.platformname = cursor.getString(cursor.getColumnIndex("platformname"));					
				project.orgid = Integer.valueOf(cursor.getString(cursor.getColumnIndex("orgid")));
				project.orgname = cursor.getString(cursor.getColumnIndex("orgname"));
				project.stockcode = cursor.getString(cursor.getColumnIndex("stockcode"));
				project.stockname = cursor.getString(cursor.getColumnIndex("stockname"));
				project.begindate = cursor.getString(cursor.getColumnIndex("begindate"));
				project.cycle = cursor.getString(cursor.getColumnIndex("cycle"));
				project.cycletime = Integer.valueOf(cursor.getString(cursor.getColumnIndex("cycletime")));
				project.enddate = cursor.getString(cursor.getColumnIndex("enddate"));
				project.capital =cursor.getDouble(cursor.getColumnIndex("capital"));
				project.quantity =cursor.getDouble(cursor.getColumnIndex("quantity"));
				project.currentprice =cursor.getDouble(cursor.getColumnIndex("currentprice"));
				project.interest =cursor.getDouble(cursor.getColumnIndex("interest"));
				project.rate = Double.parseDouble(cursor.getString(cursor.getColumnIndex("rate")));
				project.banlancequantity =cursor.getDouble(cursor.getColumnIndex("banlancequantity"));
				project.banlancecapital =cursor.getDouble(cursor.getColumnIndex("banlancecapital"));
				project.banlanceinterest =cursor.getDouble(cursor.getColumnIndex("banlanceinterest"));
				project.withdrawdeposit = cursor.getDouble(cursor.getColumnIndex("withdrawdeposit"));
				project.finished = Integer.valueOf(cursor.getString(cursor.getColumnIndex("finished")));
				project.comments = cursor.getString(cursor.getColumnIndex("comments"));

				list.add(project);
				
				if(!cursor.moveToNext()) break;
			}
		}
		// Only the cursor is closed here; queryProjects has already closed its database.
		cursor.close();
		
		return list;
	}
	
	/**
	 * 按id获取投资
	 * @param id
	 * @return
	 */
	public Project getProject(int id) {
		

		
		// Qualified as BE_Project.id because the joined tables also have an id column.
		String where = " BE_Project.id="+String.valueOf(id)+ " ";
		ArrayList<Project> list = getProjects(where, null);
		// Returns null when no row matches, including a project whose typecode has no
		// Bas_FinancingType row.
		if (list.size() == 1) {
			return list.get(0);
		}  else {
			return null;
		}
	}
	
	/**
	 * 按类型获取最后一条记录
	 * @param typeCode
	 * @return
	 */
	public Project getLatestProjectByType(String typeCode) {

		// sqlEscapeString wraps the code in single quotes and doubles any quote inside, so it is
		// inserted as an SQL string literal.
		String where = "BE_Project.typecode="+DatabaseUtils.sqlEscapeString(String.valueOf(typeCode));	
		// The sort text carries LIMIT 1 after ORDER BY, so only the row with the highest id comes
		// back. The result is null when the type has no project.
		ArrayList<Project> list = this.getProjects(where, "BE_Project.id DESC LIMIT 1");
		if (list.size() == 1) {
			return list.get(0);
		}  else {
			return null;
		}
	}
	
}
