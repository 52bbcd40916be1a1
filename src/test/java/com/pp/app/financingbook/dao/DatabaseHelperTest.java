/*
 * Checks the database DatabaseHelper creates on a fresh start and its upgrade from version 1001.
 * The fresh test counts seed rows with `scalar`. The upgrade test deletes the file, rebuilds an
 * old-shaped database by cutting columns out of the current CREATE statements, inserts two users'
 * data, sets version 1001, and calls app.onCreate again so the returning start upgrades it. It
 * then checks the migrated rows, the risk totals, and the screens from the portal to a new term
 * form.
 */
package com.pp.app.financingbook.dao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pp.app.financingbook.BO.BO_ProjectMain;
import com.pp.app.financingbook.BO.BO_Term;
import com.pp.app.financingbook.BO.MainEnterActivity;
import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.entity.FinancingType;
import com.pp.app.financingbook.entity.User;
import com.pp.app.financingbook.sync.CapitalReport;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private static String scalar(SQLiteDatabase db, String sql) {
        // Returns the first column of the first row as text, which is why counts are compared as
        // strings.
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
        // The ordered subquery fixes the group_concat order; userid > 0 counts only settings that
        // belong to a user.
        assertEquals("1002,1003,1004,1005", scalar(db, "SELECT group_concat(code) FROM (SELECT code FROM Bas_SysInfo WHERE userid>0 ORDER BY code)"));
    }

    /**
     * A database in its 1001 form (two users; user 1's projects on the old orgs 2, 5, 6, 7 and 8),
     * opened by the app's returning start: every step to 1008 runs and the user who stays goes on.
     */
    @Test
    public void upgradeRunsEveryStepFrom1001To1008() {
        GG_FinancingAPP app = (GG_FinancingAPP) RuntimeEnvironment.getApplication();
        String path = new DatabaseHelper(app).getDatabaseName();
        // Removes the database the app's first start created, so the old-shaped one takes its
        // place at the same path.
        app.deleteDatabase(path);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // This timestamp clause is cut from the current statements to produce the old tables,
        // which lack it.
        String timestamp = ",timestamp TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))";
        // The old user table has no guid and no logindate column; the upgrade must add them.
        db.execSQL(User.createTableSql().replace("guid VARCHAR(50),", "").replace(",logindate DATETIME", ""));
        // The old org table is written out in full.
        db.execSQL("CREATE TABLE Bas_FinancingOrg (userid INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50), risktype VARCHAR(50), risklevel VARCHAR(50))");
        db.execSQL(FinancingType.createTableSql());
        db.execSQL(Project.getCreateSQL().replace("platformid INTEGER,", "").replace(timestamp, ""));
        db.execSQL(OutInRecord.getCreateSQL().replace("floatinterest DECIMAL(18,2) DEFAULT 0,", "").replace(timestamp, ""));
        // Old tables lack platformid on projects and floatinterest on records and report rows.
        db.execSQL(CapitalReport.getCreateSQL().replace(",floatinterest DECIMAL(18,2) DEFAULT 0", ""));
        db.execSQL("INSERT INTO Bas_FinancingType (code,name) VALUES ('1001','定期'),('1002','活期'),('1003','整存零取'),('1004','基金'),('1005','股票')");
        // User 2 and its project and record test that the upgrade keeps only the user who stays.
        db.execSQL("INSERT INTO Bas_User (name) VALUES ('a'),('b')");
        // balances 1 to 10000 on the old orgs 2 银行存款, 5 股票, 6 基金, 7 货币基金, 8 国债
        db.execSQL("INSERT INTO BE_Project (userid,name,typecode,orgid,begindate,cycletime,banlancecapital) VALUES "
                + "(1,'p2','1001',2,'2020-01-01',1,1),(1,'p5','1005',5,'2020-01-01',0,10),(1,'p6','1004',6,'2020-01-01',0,100),"
                + "(1,'p7','1004',7,'2020-01-01',0,1000),(1,'p8','1005',8,'2020-01-01',0,10000),(2,'other','1001',1,'2020-01-01',1,5)");
        db.execSQL("INSERT INTO BE_OutInRecord (userid,projectid,inamount) VALUES (1,1,1),(2,6,5)");
        // Version 1001 makes the helper run every upgrade step from there.
        db.setVersion(1001);
        // Closed, so the helper can open the file itself.
        db.close();

        // FreshStartApp has already started once, so this onCreate keeps the file and runs as a
        // returning start.
        app.onCreate();
        db = new DatabaseHelper(app).getReadableDatabase();
        assertEquals("1", scalar(db, "SELECT group_concat(id) FROM Bas_User"));
        // The remaining user gets a 36-character guid.
        assertEquals(36, scalar(db, "SELECT guid FROM Bas_User").length());
        assertEquals("1001,1002,1003,1004,1005", scalar(db, "SELECT group_concat(code) FROM (SELECT code FROM Bas_SysInfo WHERE userid=1 ORDER BY code)"));
        assertEquals("12", scalar(db, "SELECT count(*) FROM Bas_FinancingOrg WHERE userid=1"));
        // Only user 1's five projects remain; old orgs 2, 5, 6, 7 and 8 now point to 2, 10, 7, 8
        // and 11.
        assertEquals("2,10,7,8,11", scalar(db, "SELECT group_concat(orgid) FROM (SELECT orgid FROM BE_Project ORDER BY id)"));
        // The added floatinterest column reads 0 for existing records.
        assertEquals("0", scalar(db, "SELECT floatinterest FROM BE_OutInRecord"));
        assertEquals("10", scalar(db, "SELECT count(*) FROM Bas_EnumItem"));

        // each project keeps the risk of its old org on the portal's pie
        HashMap<String, Integer> risks = new ProjectDao(app).getRiskTypeCapitals(null);
        // Low risk sums p2, p7 and p8: 1 + 1000 + 10000 = 11001.
        assertEquals(Integer.valueOf(11001), risks.get("lowrisk"));
        // High risk sums p5 and p6: 10 + 100 = 110.
        assertEquals(Integer.valueOf(110), risks.get("highrisk"));

        // the old projects stand on the default platform, which a new project's form offers
        MainEnterActivity portal = Robolectric.buildActivity(MainEnterActivity.class).setup().get();
        portal.findViewById(R.id.portal_regular).performClick();
        BO_ProjectMain list = Robolectric.buildActivity(BO_ProjectMain.class, shadowOf(portal).getNextStartedActivity()).setup().get();
        // The list opened from the portal's button shows one ongoing project of the migrated data.
        assertEquals("进行中(1)", ((TextView) list.findViewById(R.id.tab_executing)).getText().toString());
        list.findViewById(R.id.btn_add).performClick();
        BO_Term form = Robolectric.buildActivity(BO_Term.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The upgrade gave the user the default platform, and the new form offers it first.
        assertEquals("默认平台", ((NumberPicker) form.findViewById(R.id.platform_picker)).getDisplayedValues()[0]);
    }
}
