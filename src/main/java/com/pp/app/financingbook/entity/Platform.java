/*
 * Maps Bas_Platform, a per-user list of named platforms with an AUTOINCREMENT id, giving its
 * column names, row fields and CREATE TABLE text.
 */
package com.pp.app.financingbook.entity;

/**
 * 投资平台表
 */
public class Platform {
	public static final String tableName = "Bas_Platform";
	public static final String colUserId = "userid";
	public static final String colId = "id";
	public static final String colName = "name";


	public int userId;
	public int id;
	public String name;

	/**
	 * A plain CREATE TABLE fails if the table already exists, so this must run only once per
	 * database.
	 */
	public static String createTableSql(){
		String sql = "CREATE TABLE "	+ tableName + "("
				 + colUserId + " INTEGER,"
				 + colId + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				 + colName + " VARCHAR(50))";
		return sql;
	}
}
