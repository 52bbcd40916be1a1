/*
 * Defines the investment project stored in BE_Project: getCreateSQL builds the table, the KEY_
 * constants name its columns for SQL and cursor reads, and the public fields hold one row as
 * ProjectDao loads it.
 */
package com.pp.app.financingbook.sync;

import java.io.Serializable;

public class Project implements Serializable{
	
	public static final String TABLE="BE_Project";
	public static final String KEY_USERID="userid"; 
	public static final String KEY_ID="id"; 
	public static final String KEY_name="name";
	public static final String KEY_typecode="typecode";
	public static final String KEY_stockcode="stockcode";   	
	public static final String KEY_stockname="stockname";   	
	public static final String KEY_platformid="platformid";
	/**
	 * platformname and orgname are no columns of BE_Project: ProjectDao reads them as the names
	 * that its joins with Bas_Platform and Bas_FinancingOrg give.
	 */
	public static final String KEY_platformname="platformname";
	public static final String KEY_orgid="orgid";
	public static final String KEY_orgname="orgname";
	/**
	 * Here the constant names differ from the column text: KEY_begin is begindate and KEY_end is
	 * enddate.
	 */
	public static final String KEY_begin="begindate";
	public static final String KEY_cycle="cycle";
	public static final String KEY_cycletime="cycletime";
	public static final String KEY_end="enddate";
	public static final String KEY_capital="capital";
	public static final String KEY_quantity="quantity";
	public static final String KEY_currentprice="currentprice";
	public static final String KEY_interest="interest";
	public static final String KEY_rate="rate";
	/**
	 * The banlance spelling is the column name itself, so SQL text that names these columns has to
	 * use it as is.
	 */
	public static final String KEY_banlancequantity="banlancequantity";
	public static final String KEY_banlancecapital="banlancecapital";
	public static final String KEY_banlanceinterest="banlanceinterest";
	public static final String KEY_withdrawdeposit="withdrawdeposit";  
	/**
	 * CapitalReport.computeMonthlyBalances treats 1 as finished and stops a project's months at
	 * its last record, while any other value extends them to the current month;
	 * extendBalancesToNow selects only finished=0.
	 */
	public static final String KEY_finished="finished";   
	public static final String KEY_comments="comments";   	
	/**
	 * The column defaults to local time on insert.
	 */
	public static final String KEY_TimeStamp="timestamp"; 	

	
	 /**
	  * userid and id together identify the project that CapitalReport matches against its report
	  * rows.
	  */
	 public int userid;
	 /**
	  * Filled by SQLite's AUTOINCREMENT column, whose ids are not reused after deletes.
	  */
	 public int id;
	 public String name; 
	 public String typecode; 
	 public String stockcode; 	
	 public String stockname; 	
	 public int platformid; 
	 public String platformname; 
	 public int orgid; 
	 public String orgname; 
	 public String begindate; 
	 public String cycle; 
	 public int cycletime; 
	 public String enddate; 
	 public double capital; 
	 public double quantity;
	 public double currentprice;
	 public double interest;
	 public double rate;
	 public double banlancequantity; 
	 public double banlancecapital; 
	 public double banlanceinterest; 
	 public double withdrawdeposit;
	 public int finished; 
	 public String comments;
	 public String timestamp; 
	
	/**
	 * Creates every column named by the KEY_ constants except platformname and orgname.
	 */
	public static String getCreateSQL(){
		
		return "CREATE TABLE "+TABLE+
			"("+
			KEY_USERID+" INTEGER,"+
			KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
			KEY_name+" VARCHAR(50),"+
			KEY_typecode+" VARCHAR(10),"+
			KEY_stockcode+" VARCHAR(10),"+
			KEY_stockname+" VARCHAR(50),"+
			KEY_platformid+" INTEGER,"+

			KEY_orgid+" INTEGER,"+
			KEY_begin+" DATETIME,"+
			KEY_cycle+" VARCHAR(10),"+
			KEY_cycletime+" INTEGER,"+			
			KEY_end+" DATETIME,"+
			KEY_capital+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_quantity+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_currentprice+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_interest+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_rate+" DECIMAL(18,6) DEFAULT 0,"+
			KEY_banlancequantity+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_banlancecapital+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_banlanceinterest+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_withdrawdeposit+" DECIMAL(18,2) DEFAULT 0,"+

			KEY_finished+" INTEGER DEFAULT 0,"+
			KEY_comments+" VARCHAR(50),"+
			KEY_TimeStamp+" TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))"+
			")";
	}
	
}
