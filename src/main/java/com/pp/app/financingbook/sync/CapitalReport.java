/*
 * Builds a month-by-month capital report in the Rpt_Captial table from the in/out records in
 * BE_OutInRecord. rebuild runs queryRecords to get one row per user, project and month, and loads
 * the projects through queryProjects. computeMonthlyBalances then spreads each row over the months
 * up to the next one, carrying a running balance. rebuild then swaps the current user's stored
 * rows for the new ones in one transaction. extendBalancesToNow copies the newest stored month of
 * each open project forward to the current month. Each instance serves both as a report row and,
 * through its Context, as the service that opens the database.
 */
package com.pp.app.financingbook.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.dao.DatabaseHelper;
import com.pp.app.financingbook.dao.ProjectDao;

import java.util.ArrayList;
import java.util.Calendar;

public class CapitalReport {
	
	public static final String TABLE="Rpt_Captial";
	
	public static final String KEY_USERID="userid"; 
	public static final String KEY_PROJECTID="projectid"; 
	public static final String KEY_SUMYEAR="sumyear"; 
	public static final String KEY_SUMQUARTER="sumquarter"; 
	public static final String KEY_SUMMONTH="summonth"; 
	public static final String KEY_INAMOUNT="inamount"; 
	public static final String KEY_OUTAMOUNT="outamount";
	public static final String KEY_BANLANCECAPITAL="banlancecapital";
	public static final String KEY_INTEREST="interest";
	public static final String KEY_FLOATINTEREST="floatinterest";
	
	public int userId; 
	public int projectId; 
	public int sumYear; 
	
	/**
	 * Quarter runs 1 to 4 from the month: months 1-3 give 1, 4-6 give 2, 7-9 give 3, and the rest
	 * give 4.
	 */
	public int sumQuarter; 
	public int sumMonth; 
	public double inAmount; 
	public double outAmount; 
	public double balanceCapital; 
	public double interest; 
	public double floatInterest; 
	
	/**
	 * The table has no key or unique constraint, so nothing in it stops two rows for the same
	 * month; rebuild deletes the old rows first, so rerunning it does not stack copies.
	 */
	public static String getCreateSQL(){
		
		return "CREATE TABLE "+TABLE+
			"("+
			KEY_USERID+" INTEGER,"+
			KEY_PROJECTID+" INTEGER,"+
			KEY_SUMYEAR+" INTEGER,"+
			KEY_SUMQUARTER+" INTEGER,"+
			KEY_SUMMONTH+" INTEGER,"+
			KEY_INAMOUNT+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_OUTAMOUNT+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_BANLANCECAPITAL+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_INTEREST+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_FLOATINTEREST+" DECIMAL(18,2) DEFAULT 0"+
			
			")";
	}
	
	Context context;
	
	public CapitalReport(Context context){
		this.context=context;		
	}	
	
	/**
	 * A projectId of -1 means every project: the record query, the project load and the delete
	 * then run without a project filter, while the delete stays limited to the current user's id.
	 */
	public void rebuild(int projectId){
		// With no records the list is empty and the expansion yields nothing, but the delete below
		// still clears the stored rows.
		ArrayList<CapitalReport> list=queryRecords(projectId);
		if(list==null)
			return;
		ArrayList<Project>  projects=queryProjects(projectId);
		ArrayList<CapitalReport> monthlyList=this.computeMonthlyBalances(list, projects) ;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		// The delete and the inserts share one transaction: if any insert throws, endTransaction
		// rolls back the delete as well and the old rows stay.
		db.beginTransaction();
		try {
		
			if(projectId==-1)
				db.execSQL("DELETE FROM "+CapitalReport.TABLE+" WHERE "+CapitalReport.KEY_USERID+"="+GG_FinancingAPP.userInfo.id);
			else
				db.execSQL("DELETE FROM "+CapitalReport.TABLE+" WHERE "+CapitalReport.KEY_USERID+"="+GG_FinancingAPP.userInfo.id+" AND "+CapitalReport.KEY_PROJECTID+"="+projectId);
			for(int i=0;i<monthlyList.size();i++)
			{
				// inamount and outamount are left out of the column list, so stored rows get their
				// DEFAULT 0 there.
				db.execSQL("INSERT INTO "+CapitalReport.TABLE+"("+CapitalReport.KEY_USERID+","+CapitalReport.KEY_PROJECTID+","+CapitalReport.KEY_SUMYEAR+","+CapitalReport.KEY_SUMMONTH+","+CapitalReport.KEY_SUMQUARTER+","+CapitalReport.KEY_BANLANCECAPITAL+","+CapitalReport.KEY_INTEREST+","+CapitalReport.KEY_FLOATINTEREST+") VALUES("
						+monthlyList.get(i).userId+","
						+monthlyList.get(i).projectId+","
						+monthlyList.get(i).sumYear+","
						+monthlyList.get(i).sumMonth+","
						+monthlyList.get(i).sumQuarter+","
						+monthlyList.get(i).balanceCapital+","
						+monthlyList.get(i).interest+","
						+monthlyList.get(i).floatInterest+")");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public void rebuildAll(){
		this.rebuild(-1);
	}

	/**
	 * Returns one CapitalReport per user, project and month, ordered by user and then project, or
	 * an empty list when nothing matches.
	 */
	private ArrayList<CapitalReport> queryRecords(int projectId){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		
		SQLiteDatabase	db = dbHelper.getReadableDatabase();					
		Cursor cursor;
		// The subquery picks each month's last record by the largest
		// recorddate||'-'||(1000000000+id), compared as text: the offset gives every id ten digits,
		// so on the same date id 10 ranks above id 9. Other records get a NULL lastfloatinterest,
		// which sum skips.
		String commSql="";

		// 按项目和月份汇总,浮动利息取每月最后一条记录
		commSql="SELECT userid as userid"
				+",projectid as projectid"
				+",strftime('%Y',recorddate) as sumyear"
				+",strftime('%m',recorddate) as summonth"
	 			+",sum(inamount) as inamount"
	 			+",sum(outamount) as outamount"
	 			+",sum(inamount-outamount) as banlancecaptial"
	 			+",sum(interest*(1-ioflag)) as interest"
	 			+",sum(lastfloatinterest) AS floatinterest FROM"
	 			
	 			+" ( SELECT b.*,c.floatinterest AS lastfloatinterest  FROM "
	 			  +"BE_OutInRecord AS b LEFT JOIN(SELECT a.id,a.floatinterest FROM BE_OutInRecord AS a JOIN ( SELECT projectid,max(recorddate||'-'||(1000000000+id)) as date_id  FROM BE_OutInRecord GROUP BY projectid,strftime('%Y',recorddate),strftime('%m',recorddate)) b ON a.projectid = b.projectid AND (a.recorddate|| '-'||(1000000000+a.id)) = b.date_id)c on b.id=c.id"
	 			 +" ) AS V";

		if(projectId!=-1)
			commSql+=" WHERE projectid="+projectId;
		// Ordering by user and project keeps each project's months next to each other, which
		// computeMonthlyBalances relies on when it reads row j+1 as the same project's next month.
		commSql+=" GROUP BY userid,projectid,strftime('%Y',recorddate),strftime('%m',recorddate)"
		    	+ " ORDER BY userid,projectid,recorddate";

		
				
		try {
			
			cursor = db.rawQuery(commSql, null);
		} catch (Exception ex) {
			throw ex;
		}			

		ArrayList<CapitalReport> lstTables = new ArrayList<CapitalReport>();
		
		try {
			if (cursor.moveToFirst()){
				do {
					CapitalReport item=new CapitalReport(context);
					item.userId=cursor.getInt(cursor.getColumnIndex("userid"));
					item.projectId=cursor.getInt(cursor.getColumnIndex("projectid"));		
					item.sumYear=Integer.valueOf(cursor.getString(cursor.getColumnIndex("sumyear")));
					item.sumMonth=Integer.valueOf(cursor.getString(cursor.getColumnIndex("summonth")));
					item.inAmount=cursor.getDouble(cursor.getColumnIndex("inamount"));
					item.outAmount=cursor.getDouble(cursor.getColumnIndex("outamount"));
					item.balanceCapital=cursor.getDouble(cursor.getColumnIndex("banlancecaptial"));
					item.interest=cursor.getDouble(cursor.getColumnIndex("interest"));
					item.floatInterest=cursor.getDouble(cursor.getColumnIndex("floatinterest"));
					lstTables.add(item);				
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();	
		}
		return lstTables;
	}
	
	/**
	 * With -1 no where clause is passed, so which projects come back is decided by
	 * ProjectDao.getProjects.
	 */
	private ArrayList<Project> queryProjects(int projectId){	

		ProjectDao dao=new ProjectDao(this.context);
		String conditionWhereStr=null;
		if(projectId!=-1)
			conditionWhereStr=Project.TABLE+"."+Project.KEY_ID+"="+projectId;
		return dao.getProjects(conditionWhereStr,null);
	}	
	
	// 将每条月度记录展开到下一条记录的前一个月(无下一条时:未了结项目到当前月,已了结项目仅本月)
	private ArrayList<CapitalReport> computeMonthlyBalances(ArrayList<CapitalReport> list,ArrayList<Project> listProject){
		int eYear=0;
		int eMonth=0;

		ArrayList<CapitalReport> lstResult = new ArrayList<CapitalReport>();
		int nowYear=Calendar.getInstance().get(Calendar.YEAR); 
		int nowMonth=Calendar.getInstance().get(Calendar.MONTH)+1; 			
		
		CapitalReport currentItem;
		for(int i=0;i<listProject.size();i++) 
		{
			// balance is a running total per project: it restarts at 0 for each project and
			// carries from one monthly row of that project to the next.
			double balance=0;
			for (int j=0;j<list.size();j++)
			{
				if(list.get(j).userId==listProject.get(i).userid&&list.get(j).projectId==listProject.get(i).id)
				{
					currentItem=list.get(j);
					int sYear=list.get(j).sumYear;
					int sMonth=list.get(j).sumMonth;
					// flag puts the month's interest only in the first expanded month; later
					// copies get 0, so a sum over the expanded months counts it once.
					boolean flag=true;
					// When the next row belongs to the same project, the span ends the month
					// before it: a row for 2023-03 followed by one for 2023-07 fills months 3 to
					// 6, and a next row in 2024-01 ends the span at 2023-12.
					if((j+1)<list.size()&&list.get(j+1).userId==listProject.get(i).userid&&list.get(j+1).projectId==listProject.get(i).id)
					{
						eYear=list.get(j+1).sumYear;
						eMonth=list.get(j+1).sumMonth;

						if(eMonth==1){
							eYear=eYear-1;
							eMonth=12;
						}
						else
							eMonth=eMonth-1;

					}
					else if(listProject.get(i).finished!=1)
					{
						eYear=nowYear; 
						eMonth=nowMonth; 						
					}
					else
					{
						eYear=sYear;
						eMonth=sMonth;
					}
					// Example: in 1000, out 200 and interest 15 add 815 to the balance; the SQL
					// has already zeroed the interest of records with ioflag 1.
					balance+=currentItem.inAmount-currentItem.outAmount+currentItem.interest;
					// Any result under 0.01, negatives included, is stored as 0, and the next
					// month adds onto 0.
					if(balance<0.01)
						balance=0;								
					// Walks year by year from the start month; the inner loop runs each year to
					// December and the bound check drops months past the end, so 2023-11 to
					// 2024-02 gives 11, 12, 1, 2.
					while(sYear<=eYear)
					{
						for(int mm=sMonth;mm<=12;mm++)
						{
							if((sYear*100+mm)<=(eYear*100+eMonth))
							{
								CapitalReport sumItem=new CapitalReport(context); 
								sumItem.userId=currentItem.userId;
								sumItem.projectId=currentItem.projectId;
								sumItem.sumYear=sYear;
								sumItem.sumMonth=mm;
								
								if (mm>=1&&mm<=3)
									sumItem.sumQuarter=1;
								else if (mm>=4&&mm<=6)
									sumItem.sumQuarter=2;
								else if (mm>=7&&mm<=9)
									sumItem.sumQuarter=3;
								else
									sumItem.sumQuarter=4;

								sumItem.inAmount=currentItem.inAmount;
								sumItem.outAmount=currentItem.outAmount;
								sumItem.balanceCapital=balance;
								
								if(flag){
									sumItem.interest=currentItem.interest;
									flag=false;
								}
								else
									sumItem.interest=0;
								
								sumItem.floatInterest=currentItem.floatInterest;

								lstResult.add(sumItem);
							}
						}
						sYear++;
						sMonth=1;
					}
				}
			}
		}
			
	
		return lstResult ;
	}	

	// 将未了结项目的最后一个月余额延续到当前月
	public void extendBalancesToNow(){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		
		SQLiteDatabase	db = dbHelper.getReadableDatabase();					
		Cursor cursor;
		// The inner query finds the newest month of each of the current user's open projects as
		// year*100+month (2023-12 becomes 202312); the join then fetches that row's balance and
		// float interest.
		String commStr="SELECT R.userid,R.projectid,R.sumyear,R.summonth,R.banlancecapital,R.floatinterest"
				+ " FROM "+CapitalReport.TABLE+" AS R "
				+ " INNER JOIN "
				+ "( SELECT R.userid,R.projectid,max(sumyear*100+summonth) AS t FROM "+CapitalReport.TABLE+" AS R INNER JOIN "+Project.TABLE+" AS P ON R.userid=P.userid AND R.projectid=P.id"
				+ " WHERE P.finished=0 AND R.userid="+GG_FinancingAPP.userInfo.id
				+ " GROUP BY R.userid,R.projectid) AS V ON R.userid=V.userid AND R.projectid=V.projectid AND R.sumyear*100+summonth=V.t ";
		
				
		try {
			
			cursor = db.rawQuery(commStr, null);
		} catch (Exception ex) {
			throw ex;
		}

		// Rows resume after each project's newest stored month, and after one call that month is
		// the current one, so a second call in the same month starts past now and inserts nothing.
		int eYear=Calendar.getInstance().get(Calendar.YEAR); 
		int eMonth=Calendar.getInstance().get(Calendar.MONTH)+1; 
		SQLiteDatabase dbSQLite = dbHelper.getReadableDatabase();
		dbSQLite.beginTransaction();
		try {

			if (cursor.moveToFirst()){
				do { 
					int userId=cursor.getInt(cursor.getColumnIndex("userid"));
					int projectId=cursor.getInt(cursor.getColumnIndex("projectid"));		
					int sumYear=cursor.getInt(cursor.getColumnIndex("sumyear"));
					int sumMonth=cursor.getInt(cursor.getColumnIndex("summonth"));
					double balanceCapital=cursor.getDouble(cursor.getColumnIndex("banlancecapital"));
					double floatInterest=cursor.getDouble(cursor.getColumnIndex("floatinterest"));
				
					// Starts from the month after the newest stored one, with 12 rolling over to
					// January of the next year.
					if(sumMonth==12)
					{
						sumYear+=1;
						sumMonth=1;
					}				
					else
						sumMonth+=1;
				
					while(sumYear<=eYear)
					{
						for(int mm=sumMonth;mm<=12;mm++)
						{
							if((sumYear*100+mm)<=(eYear*100+eMonth))
							{
								int sumQuarter=0;
								if (mm>=1&&mm<=3)
									sumQuarter=1;
								else if (mm>=4&&mm<=6)
									sumQuarter=2;
								else if (mm>=7&&mm<=9)
									sumQuarter=3;
								else
									sumQuarter=4;
						
							// Extended months repeat the last balance and float interest, with
							// interest 0 and no in/out amounts.
							dbSQLite.execSQL("INSERT INTO "+CapitalReport.TABLE+"("+CapitalReport.KEY_USERID+","+CapitalReport.KEY_PROJECTID+","+CapitalReport.KEY_SUMYEAR+","+CapitalReport.KEY_SUMMONTH+","+CapitalReport.KEY_SUMQUARTER+","+CapitalReport.KEY_BANLANCECAPITAL+","+CapitalReport.KEY_INTEREST+","+CapitalReport.KEY_FLOATINTEREST+") VALUES("
									+userId+","
									+projectId+","
									+sumYear+","
									+mm+","
									+sumQuarter+","
									+balanceCapital+","
									+0+","
									+floatInterest+")");
							}
						}
					
						sumYear++;
						sumMonth=1;
					}

				} while (cursor.moveToNext());
			}
			dbSQLite.setTransactionSuccessful();
		} finally {
			dbSQLite.endTransaction();
			cursor.close();
		}
	}


}
