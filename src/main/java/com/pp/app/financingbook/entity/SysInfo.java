/*
 * Maps Bas_SysInfo, a per-user store of coded name and value items each carrying a timestamp,
 * giving the column constants, row fields and CREATE TABLE text.
 */
package com.pp.app.financingbook.entity;

/**
 * 系统信息表
 */
public class SysInfo {
	public static final String tableName = "Bas_SysInfo";
	public static final String colUserId = "userid";
	public static final String colId = "id";
	public static final String colCode = "code";
	public static final String colName = "name";
	public static final String colItemValue = "itemvalue";
	public static final String colTimestamp = "timestamp";


	public int userId;
	public int id;
	public String code;
	public String name;
	public String itemValue;
	public String timestamp;

	/**
	 * SQLite gives a column typed TIMESTAMP numeric affinity, so date text that is not a number is
	 * kept as text and reads back into the String field.
	 */
	public static String createTableSql(){
		String sql = "CREATE TABLE "	+ tableName + "("
				 + colUserId + " INTEGER,"
				 + colId + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				 + colCode + " VARCHAR(10),"
				 + colName + " VARCHAR(50),"
				 + colItemValue + " VARCHAR(50),"
				 + colTimestamp + " TIMESTAMP)";
		return sql;
	}
}
