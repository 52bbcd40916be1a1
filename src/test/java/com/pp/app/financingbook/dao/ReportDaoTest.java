/*
 * Checks ReportDao's capital trend, built from the report rows CapitalReport writes, for two
 * deposits that overlap and are paid out, grouped by month, quarter and year. `summary` prints
 * each period's year/number, its balance and the interest paid in it. Then it checks that the
 * active project list is empty until an open deposit exists.
 */
package com.pp.app.financingbook.dao;

import static org.junit.Assert.assertEquals;

import com.pp.app.financingbook.Ledger;
import com.pp.app.financingbook.sync.DetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The capital trend per month, quarter and year, read from the report rows CapitalReport writes. */
@RunWith(RobolectricTestRunner.class)
public class ReportDaoTest {


    private static String summary(String type) {
        StringBuilder out = new StringBuilder();
        // Each row gives t1 (year), t2 (month, quarter or year number), banlancecapital and
        // interest as integers.
        for (HashMap<String, Integer> row : new ReportDao(Ledger.app()).getCapitalSummary(type)) {
            out.append(row.get("t1")).append('/').append(row.get("t2")).append(' ')
                    .append(row.get("banlancecapital")).append('+').append(row.get("interest")).append(", ");
        }
        return out.toString();
    }

    private static void closedDeposit(String begin, double amount, String end, double interest) {
        // The project is named after its begin date and uses the default platform and 银行存款.
        int id = Ledger.project("1001", begin, Ledger.defaultPlatform(), Ledger.org("1001", "银行存款"), begin);
        Ledger.record(id, begin, 1, amount, 0, 0, interest, 0, 0);
        // The payout returns principal and interest together, so the project ends finished.
        Ledger.record(id, end, 0, 0, 0, amount + interest, interest, 0, 0);
        Ledger.recalcTerm(id, 0.04);
    }

    @Test
    public void periodsShowTheBalanceOfTheirLastMonthAndTheInterestPaidInThem() {
        // 1000 from 2023-11 paid out 2024-12 with 40; 500 from 2024-04 paid out 2024-05 with 10
        closedDeposit("2023-11-05", 1000, "2024-12-20", 40);
        closedDeposit("2024-04-02", 500, "2024-05-15", 10);

        // Months in which both deposits are held show 1500; interest appears only in its payout
        // month, and the final payout month shows a balance of 0.
        assertEquals("2023/11 1000+0, 2023/12 1000+0, 2024/1 1000+0, 2024/2 1000+0, 2024/3 1000+0, 2024/4 1500+0, "
                + "2024/5 1000+10, 2024/6 1000+0, 2024/7 1000+0, 2024/8 1000+0, 2024/9 1000+0, 2024/10 1000+0, "
                + "2024/11 1000+0, 2024/12 0+40, ", summary("month"));
        // Each quarter shows the balance of its last month and the sum of interest paid in it, so
        // the quarter with the 10 payout still ends at 1000.
        assertEquals("2023/4 1000+0, 2024/1 1000+0, 2024/2 1000+10, 2024/3 1000+0, 2024/4 0+40, ", summary("quarter"));
        // The last year holds both payouts, 40 + 10 = 50.
        assertEquals("2023/4 1000+0, 2024/4 0+50, ", summary("year"));
        // nothing open: the project report has no rows
        assertEquals(0, new ReportDao(Ledger.app()).getActiveProjects(null).size());
        Ledger.term("定期C", Ledger.defaultPlatform(), Ledger.org("1001", "银行存款"), "2024-06-01", 100, 1, 0.01);
        DetailItem open = new ReportDao(Ledger.app()).getActiveProjects(null).get(0);
        // code holds the name, date the begin date and type the type code.
        assertEquals("定期C 2024-06-01 1001", open.code + " " + open.date + " " + open.type);
    }
}
