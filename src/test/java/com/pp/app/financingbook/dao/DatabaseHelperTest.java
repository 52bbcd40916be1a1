package com.pp.app.financingbook.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static String scalar(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void newDatabaseHasItsSeedRowsAndTheStockList() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals("5", scalar(db, "SELECT count(*) FROM Bas_FinancingType"));
        assertEquals("10", scalar(db, "SELECT count(*) FROM Bas_EnumItem"));
        assertEquals("gzmt", scalar(db, "SELECT StockPingYing FROM Bas_StockInfo WHERE StockCode='600519'"));
        // the app's first start gave its user the orgs, a platform and settings 1002 to 1005
        assertEquals("12", scalar(db, "SELECT count(*) FROM Bas_FinancingOrg"));
        assertEquals("1", scalar(db, "SELECT count(*) FROM Bas_Platform"));
        assertEquals("1002,1003,1004,1005", scalar(db, "SELECT group_concat(code) FROM (SELECT code FROM Bas_SysInfo WHERE userid>0 ORDER BY code)"));
    }

    /** Tables as version 1001 had them, upgraded step by step to 1008. */
    @Test
    public void upgradeRunsEveryStepFrom1001To1008() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Bas_User (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50), phone VARCHAR(20), email VARCHAR(50), wchat VARCHAR(50), qq VARCHAR(20), psw VARCHAR(20))");
        db.execSQL("CREATE TABLE Bas_FinancingOrg (userid INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50), risktype VARCHAR(50), risklevel VARCHAR(50))");
        db.execSQL("CREATE TABLE BE_Project (userid INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50), typecode VARCHAR(10), orgid INTEGER)");
        db.execSQL("CREATE TABLE BE_OutInRecord (userid INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT, projectid INTEGER, inamount DECIMAL(18,2))");
        db.execSQL("CREATE TABLE Rpt_Captial (userid INTEGER, projectid INTEGER, banlancecapital DECIMAL(18,2))");
        db.execSQL("INSERT INTO Bas_User (name) VALUES ('a'),('b')");
        db.execSQL("INSERT INTO BE_Project (userid,name,orgid) VALUES (1,'p8',8),(1,'p7',7),(1,'p6',6),(1,'p5',5),(2,'other',1)");
        db.execSQL("INSERT INTO BE_OutInRecord (userid,projectid,inamount) VALUES (1,1,100),(2,5,100)");

        new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1001, 1008);

        assertEquals("1", scalar(db, "SELECT group_concat(id) FROM Bas_User"));
        assertEquals(36, scalar(db, "SELECT guid FROM Bas_User").length());
        assertEquals("1001,1002,1003,1004,1005", scalar(db, "SELECT group_concat(code) FROM (SELECT code FROM Bas_SysInfo WHERE userid=1 ORDER BY code)"));
        assertEquals("12", scalar(db, "SELECT count(*) FROM Bas_FinancingOrg WHERE userid=1"));
        assertEquals("13,8,7,11", scalar(db, "SELECT group_concat(orgid) FROM (SELECT orgid FROM BE_Project ORDER BY id)"));
        assertEquals("0", scalar(db, "SELECT floatinterest FROM BE_OutInRecord"));
        assertEquals("0", scalar(db, "SELECT count(*) FROM Bas_Platform"));
        assertEquals("10", scalar(db, "SELECT count(*) FROM Bas_EnumItem"));
    }
}
