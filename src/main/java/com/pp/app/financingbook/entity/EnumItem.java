/*
 * Describes Bas_EnumItem, where each row is one coded value of an enumeration type with a sort
 * position, and supplies the table's CREATE TABLE text.
 */
package com.pp.app.financingbook.entity;

/**
 * 枚举类型项表，用来存放系统中所有的枚举项，比如风险等级。
 * */
public class EnumItem {
	public static final String tableName = "Bas_EnumItem";
	public static final String colEnumType = "enumtype";
	public static final String colCode = "code";
	public static final String colItemValue = "itemvalue";
	public static final String colSort = "sort";

	//枚举类型
	public String enumType;
	//编码
	public String code;
	//枚举值
	public String itemValue;
	//排序序号
	public int sort;
	
	public static String createTableSql(){
		// Only enumtype is built from its constant. The other column names are written out
		// literally and must stay equal to colCode, colItemValue and colSort.
		String sql = "CREATE TABLE "	+ tableName + "("
				 	+ colEnumType + " VARCHAR(20),"
				 +"code VARCHAR(10) ,"
				 + "itemvalue VARCHAR(50),"
				+ "sort INTEGER)";
		return sql;
	}

	/**
	 * Builds a new array on each call, in the fixed order highrisk, mediumrisk, lowrisk, other.
	 */
	public static String[] getRiskLevels()
	{
		return new String[]{"highrisk","mediumrisk","lowrisk","other"};
	}

}
