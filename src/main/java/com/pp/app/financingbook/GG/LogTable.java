/*
 * Describes the GG_Log table: column name constants, fields for one record and the CREATE TABLE
 * statement built from those constants.
 */
package com.pp.app.financingbook.GG;

public class LogTable {
    public static final String tableName = "GG_Log";
    public static final String columnId = "id";
    public static final String columnUserId = "userid";
    public static final String columnObject = "object";
    public static final String columnOptType = "opttype";
    public static final String columnNote = "note";
    public static final String columnTimestamp = "timestamp";
    /**
     * These fields mirror one row; recordId maps to the id column and optType to opttype.
     */
    public int recordId;
    public int userId;
    public String object;
    public String optType;
    public String note;
    public String timestamp;

    /**
     * AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and an insert that omits
     * timestamp gets the current local date and time.
     */
    public static String getCreateTableSql() {
        return "CREATE TABLE " + tableName + "("
                + columnUserId + " INTEGER,"
                + columnId + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + columnObject + " VARCHAR(20),"
                + columnOptType + " VARCHAR(20),"
                + columnNote + " VARCHAR(50),"
                + columnTimestamp + " TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
                + ")";
    }
}
