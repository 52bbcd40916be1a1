/*
 * Maps Bas_User, the account table holding a guid, a name, contact fields, a password column and
 * the last login date, with its column constants, row fields and CREATE TABLE text.
 */
package com.pp.app.financingbook.entity;

/**
 * 用户表
 */
public class User {

	public static final String tableName = "Bas_User";
	public static final String colId = "id";
	public static final String colGuid = "guid";
	public static final String colName = "name";
	public static final String colPhone = "phone";
	public static final String colEmail = "email";
	public static final String colWchat = "wchat";
	public static final String colQq = "qq";
	public static final String colPsw = "psw";
	public static final String colLoginDate = "logindate";

	public int id;
	public String guid;
	public String name;
	public String phone;
	public String email;
	public String wchat;
	public String qq;
	public String psw;
	public String loginDate;

	/**
	 * SQLite does not enforce VARCHAR lengths, so values longer than declared are stored whole.
	 * DATETIME gets numeric affinity, and loginDate is read as a String.
	 */
	public static String createTableSql(){
		String sql = "CREATE TABLE "	+ tableName + "("
				 + colId + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				 + colGuid + " VARCHAR(50),"
				 + colName + " VARCHAR(50),"
				 + colPhone + " VARCHAR(20),"
				 + colEmail + " VARCHAR(50),"
				 + colWchat + " VARCHAR(50),"
				 + colQq+ " VARCHAR(20),"
				 + colPsw+ " VARCHAR(20),"
				 + colLoginDate + " DATETIME )";
		return sql;
	}

}
