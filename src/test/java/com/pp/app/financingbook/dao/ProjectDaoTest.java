/*
 * Checks ProjectDao's per-type summary and per-risk balances over three projects built by `enter`
 * with Ledger: an open term deposit, a term deposit paid out in full, and a stock. It also adds
 * another user's project that no total may count, and narrows results with the optional where
 * clause.
 */
package com.pp.app.financingbook.dao;

import static org.junit.Assert.assertEquals;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.Ledger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The per-type totals and per-risk balances the portal shows. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDaoTest {


    /** Open: 10000 + 385 at 银行存款; closed: 1000 + 50 paid out as 1050; a stock of 3000 (+500). */
    private static void enter() {
        Ledger.term("open", Ledger.defaultPlatform(), Ledger.org("1001", "银行存款"), "2024-01-10", 10000, 385, 0.0385);
        // Paid out in full as 1050 with 50 interest, this one ends finished with nothing left.
        int closed = Ledger.project("1001", "closed", Ledger.defaultPlatform(), Ledger.org("1001", "P2P"), "2024-02-01");
        Ledger.record(closed, "2024-02-01", 1, 1000, 0, 0, 50, 0, 0);
        Ledger.record(closed, "2024-08-01", 0, 0, 0, 1050, 50, 0, 0);
        Ledger.recalcTerm(closed, 0.1);
        Ledger.stock("茅台", Ledger.defaultPlatform(), Ledger.org("1005", "股票"), "2024-03-01", 100, 30, "2024-04-01", 35);
    }

    @Test
    public void summaryByTypeCountsOpenProjectsAndSumsBalancesAndGainsOfAll() {
        enter();
        // another user's project is not counted
        com.pp.app.financingbook.sync.Project other = new com.pp.app.financingbook.sync.Project();
        // Owned by the next user id, so every per-user query must leave out its 99999.
        other.userid = GG_FinancingAPP.userInfo.id + 1;
        other.typecode = "1001";
        other.banlancecapital = 99999;
        new ProjectDao(Ledger.app()).insertProject(other);

        HashMap<String, HashMap<String, Double>> byType = new ProjectDao(Ledger.app()).getSummaryByType(null);
        // Only types that have projects appear as keys.
        assertEquals("[1001, 1005]", new java.util.TreeSet<>(byType.keySet()).toString());
        HashMap<String, Double> term = byType.get("1001");
        // The finished deposit is not counted as open.
        assertEquals(1, term.get("sum_count"), 0);
        // The balance money is capital plus interest balance: 10000 + 385.
        assertEquals(10385, term.get("sum_banlancemoney"), 0);
        assertEquals(385, term.get("sum_banlanceinterest"), 0);
        // (1050 withdrawn + 10385 held − 11000 put in) / 11000
        assertEquals(435 * 100.0 / 11000, term.get("avg_rate"), 1e-9);
        // The stock gains 500 on 3000.
        assertEquals(500 * 100.0 / 3000, byType.get("1005").get("avg_rate"), 1e-9);
        // The where clause narrows the summary to a single type.
        assertEquals(1, new ProjectDao(Ledger.app()).getSummaryByType("typecode='1005'").size());
    }

    @Test
    public void riskTypeCountsSumTheBalancesByTheOrgsRiskType() {
        enter();
        // the closed project (P2P, other) holds nothing
        assertEquals("{highrisk=3000, lowrisk=10000, other=0}",
                new java.util.TreeMap<>(new ProjectDao(Ledger.app()).getRiskTypeCapitals(null)).toString());
        // The where clause refers to projects through the alias P.
        assertEquals("{lowrisk=10000}", new ProjectDao(Ledger.app()).getRiskTypeCapitals("P.typecode='1001' AND P.finished=0").toString());
    }
}
