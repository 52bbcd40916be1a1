/*
 * Maps one row of Bas_FinancingOrg. The col constants name the columns used in FinancingOrgDao's
 * SQL, the public fields hold one row, and createTableSql gives the table definition.
 */
package com.pp.app.financingbook.entity;

/**
 * 投资机构表
 */
public class FinancingOrg {
	public static final String tableName = "Bas_FinancingOrg";
	public static final String colUserId = "userid";
	public static final String colId = "id";
	public static final String colFinancingType = "financingtype";
	public static final String colName = "name";
	public static final String colRiskType = "risktype";
	public static final String colRiskLevel = "risklevel";

	public int userId;
	public int id;
	public String financingType;
	public String name;
	public String riskType;
	public String riskLevel;

	/**
	 * id is an AUTOINCREMENT primary key, so inserts leave it unset. userid is a plain integer,
	 * and no constraint is declared on it.
	 */
	public static String createTableSql(){
		String sql = "CREATE TABLE "	+ tableName + "("
				 + colUserId + " INTEGER,"
				 + colId + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				 + colFinancingType + " VARCHAR(10),"
				 + colName + " VARCHAR(50),"
				 + colRiskType + " VARCHAR(50),"
				 + colRiskLevel + " VARCHAR(50))";
		return sql;
	}
}
