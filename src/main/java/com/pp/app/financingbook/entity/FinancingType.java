/*
 * Maps Bas_FinancingType, a code-to-name lookup, with its column-name constants and CREATE TABLE
 * text.
 */
package com.pp.app.financingbook.entity;

/**
* 投资类型表
*/
public class FinancingType {
	public static final String tableName = "Bas_FinancingType";
	public static final String colCode = "code";
	public static final String colName = "name";

	public String code;
	public String name;

	/**
	 * No primary or unique key is declared, so the same code can be stored more than once.
	 */
	public static String createTableSql(){
		String sql = "CREATE TABLE "	+ tableName + "("
				 + colCode + " VARCHAR(10) ,"
				 + colName + " VARCHAR(50))";
		return sql;
	}
}
