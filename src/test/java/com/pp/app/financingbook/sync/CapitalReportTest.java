/*
 * Checks the monthly rows CapitalReport writes into Rpt_Captial: each record's balance carries
 * forward until the next record, a finished project stops at its last record, and an open one runs
 * to the current month. `rows` prints a project's rows in year and month order. It also checks
 * that rebuilding one project leaves the others' rows alone and that rebuildAll reproduces the
 * same rows, then covers two records on a single day.
 */
package com.pp.app.financingbook.sync;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pp.app.financingbook.Ledger;
import com.pp.app.financingbook.dao.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The monthly rows Rpt_Captial gets for a project from its records. */
@RunWith(RobolectricTestRunner.class)
public class CapitalReportTest {


    /** year-month quarter balance+interest (float) of each row of the project. */
    private static String rows(int projectId) {
        // Values are read as ints, and the quarter is printed after the month.
        Cursor c = new DatabaseHelper(Ledger.app()).getReadableDatabase().rawQuery("SELECT sumyear,summonth,sumquarter,"
                + "banlancecapital,interest,floatinterest FROM Rpt_Captial WHERE projectid=" + projectId + " ORDER BY sumyear,summonth", null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getInt(0)).append('-').append(c.getInt(1)).append(" Q").append(c.getInt(2)).append(' ')
                    .append(c.getInt(3)).append('+').append(c.getInt(4)).append(" (").append(c.getInt(5)).append("), ");
        }
        c.close();
        return out.toString();
    }

    @Test
    public void eachRecordHoldsItsBalanceUntilTheNextAndAnOpenProjectUntilNow() {
        // 1000 in December; 530 out in March with 30 interest; the last 520 out in June with 20
        int closed = Ledger.project("1001", "closed", Ledger.defaultPlatform(), Ledger.org("1001", "银行存款"), "2023-12-10");
        Ledger.record(closed, "2023-12-10", 1, 1000, 0, 0, 0, 0, 0);
        // 530 out with 30 interest lowers the capital from 1000 to 500 and shows 30 as interest
        // that month.
        Ledger.record(closed, "2024-03-10", 0, 0, 0, 530, 30, 0, 0);
        // 520 out with 20 interest brings the capital to 0, and the project is finished.
        Ledger.record(closed, "2024-06-10", 0, 0, 0, 520, 20, 0, 0);
        Ledger.recalcTerm(closed, 0.05);
        int open = Ledger.term("open", Ledger.defaultPlatform(), Ledger.org("1001", "银行存款"), Ledger.monthsAgo(2), 800, 30, 0.04);

        // interest in the month it is paid; a finished project ends with its last record
        assertEquals("2023-12 Q4 1000+0 (0), 2024-1 Q1 1000+0 (0), 2024-2 Q1 1000+0 (0), 2024-3 Q1 500+30 (0), "
                + "2024-4 Q2 500+0 (0), 2024-5 Q2 500+0 (0), 2024-6 Q2 0+20 (0), ", rows(closed));
        String now = Ledger.monthsAgo(0);
        // Begun two months back and still open, it has rows for that month, the next one and this
        // one.
        assertEquals(3, rows(open).split(", ").length);
        // The quarter is (month + 2) / 3; for example, month 5 gives 7 / 3 = 2.
        assertEquals(true, rows(open).endsWith(Integer.parseInt(now.substring(0, 4)) + "-" + Integer.parseInt(now.substring(5, 7))
                + " Q" + (Integer.parseInt(now.substring(5, 7)) + 2) / 3 + " 800+0 (0), "));

        // rebuilding one project leaves the others' rows; rebuilding all gives the same rows
        new CapitalReport(Ledger.app()).rebuild(open);
        // Rebuilding the open project leaves the closed project's seven rows in place.
        assertEquals(7, rows(closed).split(", ").length);
        String before = rows(closed) + rows(open);
        new CapitalReport(Ledger.app()).rebuildAll();
        assertEquals(before, rows(closed) + rows(open));
    }

    @Test
    public void aMonthsFloatInterestIsThatOfItsLastRecordAlsoOnOneDay() {
        SQLiteDatabase db = new DatabaseHelper(Ledger.app()).getWritableDatabase();
        db.execSQL("DELETE FROM sqlite_sequence WHERE name='BE_OutInRecord'");
        // Setting the sequence makes the next two records get ids 9 and 10.
        db.execSQL("INSERT INTO sqlite_sequence (name,seq) VALUES ('BE_OutInRecord',8)");
        // bought (record 9) and priced (record 10) on one day: 100 × (35 − 30)
        int stock = Ledger.stock("茅台", Ledger.defaultPlatform(), Ledger.org("1005", "股票"), "2024-03-04", 100, 30, "2024-03-04", 35);
        // Buy and price update fall on one day; the month takes the float of the later record, 100
        // × (35 − 30) = 500, not the buy's 0.
        assertEquals("2024-3 Q1 3000+0 (500)", rows(stock).split(", ")[0]);
    }
}
