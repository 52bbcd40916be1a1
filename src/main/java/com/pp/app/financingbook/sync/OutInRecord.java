/*
 * Defines the in/out record stored in BE_OutInRecord: getCreateSQL builds the table, the KEY_
 * constants name its columns and the fields hold one row.
 */
package com.pp.app.financingbook.sync;

import java.io.Serializable;

public class OutInRecord implements Serializable {
	
	public static final String TABLE="BE_OutInRecord";
	
	public static final String KEY_USERID="userid"; 
	public static final String KEY_ID="id"; 
	public static final String KEY_projectid="projectid"; 
	public static final String KEY_firstflag="firstflag";
	/**
	 * CapitalReport sums interest*(1-ioflag), so a record with ioflag 1 adds no interest to the
	 * report; the default is 0.
	 */
	public static final String KEY_ioflag="ioflag";
	public static final String KEY_recorddate="recorddate"; 		//操作日期
	public static final String KEY_inamount="inamount"; 		//买入金额
	public static final String KEY_inquantity="inquantity"; 		//买入量
	public static final String KEY_outamount="outamount"; 		//卖出金额
	public static final String KEY_outquantity="outquantity"; 		//卖出量
	public static final String KEY_interest="interest"; 		//利息
	public static final String KEY_floatinterest="floatinterest"; 		//浮动利息
	public static final String KEY_rate="rate"; 		//收益率
	/**
	 * The column is named currentprice, while the matching field is price.
	 */
	public static final String KEY_price="currentprice"; 		//当前实际净值
	public static final String KEY_comments="comments";
	
	/**
	 * The column is set to local time on insert when no value is given.
	 */
	public static final String KEY_TimeStamp="timestamp"; 	

	
	 public int userid;
	 /**
	  * CapitalReport uses this id to order records that share a recorddate when it picks a month's
	  * last record.
	  */
	 public int id;
	 public int projectid; 
	 public int firstflag; 
	 public int ioflag; 	
	 /**
	  * Held as text; the report query reads the year and month from it with strftime.
	  */
	 public String recorddate; 
	 public double inamount; 	
	 public double inquantity; 		
	 public double outamount; 		
	 public double outquantity; 
	 public double interest; 		
	 public double floatinterest; 
	 public double rate; 
	 public double price; 
	 public String comments;
	 public String timestamp; 
	
	public static String getCreateSQL(){
		
		return "CREATE TABLE "+TABLE+
			"("+
			KEY_USERID+" INTEGER,"+
			KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+
			KEY_projectid+" INTEGER,"+
			KEY_firstflag+" INTEGER DEFAULT 0,"+
			KEY_ioflag+" INTEGER DEFAULT 0,"+
			KEY_recorddate+" DATETIME,"+
			KEY_inamount+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_inquantity+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_outamount+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_outquantity+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_interest+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_floatinterest+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_rate+" DECIMAL(18,6) DEFAULT 0,"+
			KEY_price+" DECIMAL(18,2) DEFAULT 0,"+
			KEY_comments+" VARCHAR(50),"+
			KEY_TimeStamp+" TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))"+
			")";
	}
	
}
