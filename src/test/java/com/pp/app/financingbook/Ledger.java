/*
 * Builds ledger data the way the entry screens save it. `project` inserts a header with zero
 * totals, `record` adds deposit, withdrawal or price records, and `recalcTerm` or `stock`
 * recompute the header's totals, save them and then rebuild the project's CapitalReport rows.
 * `term` and `stock` run these steps in that order, and `scenario` uses them to build the fixed
 * portfolio whose totals the report tests assert. All of it is written for
 * GG_FinancingAPP.userInfo in the Robolectric application's database.
 */
package com.pp.app.financingbook;

import android.content.Context;
import android.database.Cursor;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.dao.DatabaseHelper;
import com.pp.app.financingbook.dao.OutInRecordDao;
import com.pp.app.financingbook.dao.PlatformDao;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.entity.Platform;
import com.pp.app.financingbook.sync.CapitalReport;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;

import org.robolectric.RuntimeEnvironment;

/** Enters projects and records through the DAOs the way BO_Term and BO_Stock save them. */
public final class Ledger {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }


    /** The first of the month n months before this one, e.g. "2026-10-01" for 2 in December 2026. */
    public static String monthsAgo(int n) {
        // Keeps the first 8 characters of the current date (year, month and a dash), appends 01,
        // then steps back n months with the unit 月.
        return CommonUtils.addToDateString(CommonUtils.currentDate().substring(0, 8) + "01", "月", -n);
    }

    public static int id(String sql, String... args) {
        // Returns the first column of the first row; callers rely on the query matching at least
        // one row.
        Cursor c = new DatabaseHelper(app()).getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    /** One of the orgs every user gets (DatabaseHelper.seedFinancingOrgs). */
    public static int org(String type, String name) {
        return id("SELECT id FROM Bas_FinancingOrg WHERE financingtype=? AND name=?", type, name);
    }

    public static int platform(String name) {
        Platform p = new Platform();
        p.name = name;
        // Returns the id insertPlatform gives the new platform.
        return new PlatformDao(app()).insertPlatform(p);
    }

    public static int defaultPlatform() {
        // The platform every user is seeded with.
        return id("SELECT id FROM Bas_Platform WHERE name='默认平台'");
    }

    /** A project header with zero totals, as the screens insert it before the first record. */
    public static int project(String type, String name, int platformId, int orgId, String begin) {
        Project p = new Project();
        p.userid = GG_FinancingAPP.userInfo.id;
        p.typecode = type;
        p.name = name;
        p.platformid = platformId;
        p.orgid = orgId;
        p.begindate = begin;
        return new ProjectDao(app()).insertProject(p);
    }

    /** ioflag 1 is a deposit or buy, 0 a withdrawal or sell, 2 a price update. */
    public static void record(int projectId, String date, int ioflag, double in, double quantity, double out,
                              double interest, double price, double floatInterest) {
        OutInRecord r = new OutInRecord();
        r.userid = GG_FinancingAPP.userInfo.id;
        r.projectid = projectId;
        r.recorddate = date;
        r.ioflag = ioflag;
        r.inamount = in;
        // Quantity is stored as bought for flags 1 and 2 and as sold for flag 0; for example, flag
        // 0 with quantity 10 gives inquantity 0 and outquantity 10.
        r.inquantity = ioflag == 0 ? 0 : quantity;
        r.outquantity = ioflag == 0 ? quantity : 0;
        r.outamount = out;
        r.interest = interest;
        r.price = price;
        r.floatinterest = floatInterest;
        new OutInRecordDao(app()).insert(r);
    }

    /** BO_Term.recalcProject for types other than 1002, then the report rows of the project. */
    public static void recalcTerm(int projectId, double rate) {
        ProjectDao dao = new ProjectDao(app());
        Project p = dao.getProject(projectId);
        // Totals are reset first, so running this again over the same records gives the same
        // header.
        p.capital = p.interest = p.banlancecapital = p.banlanceinterest = p.withdrawdeposit = 0;
        for (OutInRecord r : new OutInRecordDao(app()).listByProject(projectId)) {
            // A deposit adds its amount and its expected interest to both the totals and the
            // balances.
            if (r.ioflag == 1) {
                p.capital += r.inamount;
                p.interest += r.interest;
                p.banlancecapital += r.inamount;
                p.banlanceinterest += r.interest;
            } else {
                // A withdrawal's outamount includes the interest paid: 1050 out with 50 interest
                // lowers the capital balance by 1000 and the interest balance by 50, and adds 1050
                // to withdrawdeposit.
                p.banlancecapital -= r.outamount - r.interest;
                p.banlanceinterest -= r.interest;
                p.withdrawdeposit += r.outamount;
            }
        }
        // Float residue under a cent is set to exactly zero so that the == test for finished
        // holds.
        if (Math.abs(p.banlancecapital) < 0.01) p.banlancecapital = 0;
        if (Math.abs(p.banlanceinterest) < 0.01) p.banlanceinterest = 0;
        p.rate = rate;
        // Finished when no capital is left and no interest remains owed.
        p.finished = p.banlancecapital == 0 && p.banlanceinterest <= 0 ? 1 : 0;
        dao.updateProject(p);
        // Report rows are rebuilt only after the recomputed header is saved.
        new CapitalReport(app()).rebuild(projectId);
    }

    /** A term deposit saved on BO_Term: amount, its expected interest and yearly rate. */
    public static int term(String name, int platformId, int orgId, String date, double amount, double interest, double rate) {
        int id = project("1001", name, platformId, orgId, date);
        record(id, date, 1, amount, 0, 0, interest, 0, 0);
        // The rate is passed through to the header as given, for example 0.0385.
        recalcTerm(id, rate);
        return id;
    }

    /**
     * A stock bought on BO_Stock (quantity at price) and a later price update, with the float
     * interest and totals BO_Stock computes: holding × (new price − cost).
     */
    public static int stock(String name, int platformId, int orgId, String buyDate, double quantity, double cost,
                            String priceDate, double price) {
        int id = project("1005", name, platformId, orgId, buyDate);
        // The buy is recorded as quantity × cost paid in at the cost price, for example 100 × 30 =
        // 3000.
        record(id, buyDate, 1, quantity * cost, quantity, 0, 0, cost, 0);
        // The price update carries the float gain (35 − 30) × 100 = 500.
        record(id, priceDate, 2, 0, 0, 0, 0, price, (price - cost) * quantity);
        ProjectDao dao = new ProjectDao(app());
        Project p = dao.getProject(id);
        p.capital = p.banlancecapital = quantity * cost;
        p.quantity = p.banlancequantity = quantity;
        p.currentprice = price;
        // Interest is rounded to 2 places; the rate is interest over capital rounded to 4, e.g.
        // 500 / 3000 = 0.1667.
        p.banlanceinterest = p.interest = CommonUtils.roundToScale(quantity * (price - cost), 2);
        p.rate = CommonUtils.roundToScale(p.interest / p.capital, 4);
        dao.updateProject(p);
        new CapitalReport(app()).rebuild(id);
        return id;
    }

    /**
     * Two term deposits on two platforms with different risk types and one stock holding:
     * A 10000 (+385) at 默认平台/银行存款 (lowrisk) 14 months ago; B 5000 (+200) at 平台B/金融理财
     * (mediumrisk) 2 months ago; 100 shares at 30 at 默认平台/股票 (highrisk) bought last month, priced
     * 35 this month (float +500). Returns their ids.
     */
    public static int[] scenario() {
        // Term A and the stock share 默认平台 (10000 + 3000) and term B stands alone on 平台B; the
        // report tests rely on these amounts.
        int a = term("定期A", defaultPlatform(), org("1001", "银行存款"), monthsAgo(14), 10000, 385, 0.0385);
        int b = term("定期B", platform("平台B"), org("1001", "金融理财"), monthsAgo(2), 5000, 200, 0.04);
        int s = stock("茅台", defaultPlatform(), org("1005", "股票"), monthsAgo(1), 100, 30, monthsAgo(0), 35);
        return new int[]{a, b, s};
    }
}
