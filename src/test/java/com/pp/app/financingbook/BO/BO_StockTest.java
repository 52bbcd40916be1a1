/*
 * Robolectric tests of BO_Stock, the buy, sell and price form for stocks (type 1005) and funds
 * (type 1004). The helpers open the form with the extras its callers use and enter numbers through
 * its calculator keys. They turn date pickers, confirm delete dialogs, and read projects and
 * records back through the DAOs. Records come either from the form itself (buy) or straight from
 * the DAOs (seed) when a test needs fixed dates. The assertions trace average cost, realised and
 * floating profit, and the project totals that recalcProject rebuilds from the records.
 */
package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.dao.FinancingOrgDao;
import com.pp.app.financingbook.dao.OutInRecordDao;
import com.pp.app.financingbook.dao.PlatformDao;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** The stock and fund form as a person fills it in, and the cost and profit rules behind it. */
@RunWith(RobolectricTestRunner.class)
public class BO_StockTest {
    /**
     * Indexed by digit value, so key '7' taps bt7; the decimal point is bt10.
     */
    private static final int[] DIGITS = {R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9};
    /**
     * Tolerance for comparing the doubles that the form computes and stores.
     */
    private static final double E = 1e-6;

    /** The database path is a static field, so all tests of the JVM share one file: start from a new one. */
    /** A new record as the project list (FirstFlag 1, no project) or the record list (FirstFlag 0) starts it. */
    static Intent form(String type, String flag, Project p) {
        // FirstFlag 1 marks the first record of a new project; with a project given it is a later
        // record, so FirstFlag is 0.
        Intent i = new Intent().putExtra("operateType", "NEW").putExtra("InOutFlag", flag)
                .putExtra("FirstFlag", p == null ? "1" : "0").putExtra("FinancingType", type);
        // projectObj is only added when there is a project, so a new buy carries no project extra.
        return p == null ? i : i.putExtra("projectObj", p);
    }

    /** An existing record as BO_OutInRecordList.openRecordEditor starts it. */
    static Intent edit(Project p, OutInRecord r) {
        // Any ioflag other than 1 opens as OUT, including price records with ioflag 2.
        return new Intent().putExtra("operateType", "EDIT").putExtra("FinancingType", p.typecode)
                .putExtra("InOutRecordObj", r).putExtra("FirstFlag", String.valueOf(r.firstflag))
                .putExtra("InOutFlag", r.ioflag == 1 ? "IN" : "OUT").putExtra("projectObj", p);
    }

    static BO_Stock open(Intent i) {
        return Robolectric.buildActivity(BO_Stock.class, i).setup().get();
    }

    /** Taps a row and types on the calculator. */
    static void enter(BO_Stock s, int row, String keys) {
        // Tapping the row first gives the calculator its target field.
        s.findViewById(row).performClick();
        for (char c : keys.toCharArray()) {
            // Keys must be digits or '.', since any other character indexes outside DIGITS.
            s.findViewById(c == '.' ? R.id.bt10 : DIGITS[c - '0']).performClick();
        }
    }

    static String text(BO_Stock s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** Turns a date picker as a person would; the picker reports the change to the listener the form set. */
    static void pick(BO_Stock s, int pickerId, int value) throws Exception {
        // Calling setValue alone does not notify the listener, so the form's listener is read from
        // NumberPicker's private field and called with the old and new values.
        NumberPicker p = s.findViewById(pickerId);
        Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        f.setAccessible(true);
        int old = p.getValue();
        p.setValue(value);
        ((NumberPicker.OnValueChangeListener) f.get(p)).onValueChange(p, old, value);
    }

    static void save(BO_Stock s) {
        s.findViewById(R.id.btn_save).performClick();
    }

    /** Taps 删除 and confirms; the dialog hands the click to the main looper. */
    static String delete(BO_Stock s) {
        s.findViewById(R.id.btn_del).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before confirming, while the dialog is still the latest one.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click, so the delete is done when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static Project project(int id) {
        // Returns null once the project has been deleted.
        return new ProjectDao(RuntimeEnvironment.getApplication()).getProject(id);
    }

    static List<OutInRecord> records(Project p) {
        return new OutInRecordDao(RuntimeEnvironment.getApplication()).listByProject(p.id);
    }

    /** Buys through the form today: a new 贵州茅台 project when p is null, else a further buy. */
    static Project buy(Project p, String price, String quantity) {
        // A new buy and a further buy differ only in whether projectObj is sent.
        BO_Stock s = open(form("1005", "IN", p));
        if (p == null) {
            ((TextView) s.findViewById(R.id.stockcode)).setText("600519");
            ((TextView) s.findViewById(R.id.stockname)).setText("贵州茅台");
        }
        enter(s, R.id.pricediv, price);
        enter(s, R.id.quantitydiv, quantity);
        save(s);
        // A finishing form means the save passed validation.
        assertTrue(s.isFinishing());
        // A new project is found as the latest of type 1005; a further buy reloads the given one
        // by id.
        return p == null ? new ProjectDao(s).getLatestProjectByType("1005") : project(p.id);
    }

    /** A project with records written straight to the database: "date ioflag quantity price" each. */
    static Project seed(String... rows) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Project p = new Project();
        p.userid = GG_FinancingAPP.userInfo.id;
        p.typecode = "1005";
        p.name = p.stockname = "贵州茅台";
        p.stockcode = "600519";
        // The first platform and the first 1005 org give the project valid references.
        p.platformid = Integer.valueOf(new PlatformDao(app).getPlatformMaps().get(0).get("id"));
        p.orgid = Integer.valueOf(new FinancingOrgDao(app).queryByType("1005").get(0).get("id"));
        p.id = new ProjectDao(app).insertProject(p);
        for (int i = 0; i < rows.length; i++) {
            String[] f = rows[i].split(" ");
            OutInRecord r = new OutInRecord();
            r.userid = p.userid;
            r.projectid = p.id;
            // Only the first row is the opening record.
            r.firstflag = i == 0 ? 1 : 0;
            r.recorddate = f[0];
            r.ioflag = Integer.parseInt(f[1]);
            r.price = Double.parseDouble(f[3]);
            double q = Double.parseDouble(f[2]);
            // Amounts are quantity times price: "2024-03-05 0 50 15" becomes a sell of 50 with
            // outamount 750. An ioflag other than 0 or 1 leaves both sides at 0, which is how a
            // price-only record looks.
            if (r.ioflag == 1) { r.inquantity = q; r.inamount = q * r.price; }
            if (r.ioflag == 0) { r.outquantity = q; r.outamount = q * r.price; }
            new OutInRecordDao(app).insert(r);
        }
        return project(p.id);
    }

    @Test
    public void newStockBuyLetsAmountQuantityAndPriceFollowEachOther() {
        BO_Stock s = open(form("1005", "IN", null));
        // The org row is shown on a first buy.
        assertEquals(View.VISIBLE, s.findViewById(R.id.orgdiv).getVisibility());
        assertEquals("买入股数", text(s, R.id.quantitytitle));
        ((TextView) s.findViewById(R.id.stockcode)).setText("600519");
        ((TextView) s.findViewById(R.id.stockname)).setText("贵州茅台");
        enter(s, R.id.pricediv, "10");
        enter(s, R.id.moneydiv, "1000");
        assertEquals("100.0", text(s, R.id.quantity));
        enter(s, R.id.quantitydiv, "200");
        assertEquals("2000.00", text(s, R.id.money));
        enter(s, R.id.moneydiv, "2800");
        assertEquals("14.0", text(s, R.id.price));
        save(s);

        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // A new project ends with PROJECT_RESULT_CODE and opt_type Add.
        assertEquals(BO_Stock.PROJECT_RESULT_CODE, shadowOf(s).getResultCode());
        assertEquals("Add", shadowOf(s).getResultIntent().getStringExtra("opt_type"));
        Project p = new ProjectDao(s).getLatestProjectByType("1005");
        assertEquals("贵州茅台", p.name);
        assertEquals("600519", p.stockcode);
        // Capital is the buy amount of 2800, and the current price is the last price typed, 14.
        assertEquals(2800, p.capital, E);
        assertEquals(200, p.banlancequantity, E);
        assertEquals(14, p.currentprice, E);
        OutInRecord r = records(p).get(0);
        assertEquals(1, r.ioflag);
        assertEquals(1, r.firstflag);
        assertEquals(2800, r.inamount, E);
    }

    /**
     * The average cost is (1000 + 1400) / 200 = 12. Selling 50 at 15 realises (15 - 12) * 50 =
     * 150, a rate of 150 / 600 = 0.25, and leaves 150 shares floating (15 - 12) * 150 = 450.
     */
    @Test
    public void sellRealisesProfitAgainstTheAverageCost() {
        Project p = buy(buy(null, "10", "100"), "14", "100");
        BO_Stock s = open(form("1005", "OUT", p));
        assertEquals("（成本12元）", text(s, R.id.avgcosttitle));
        assertEquals("（持仓200股）", text(s, R.id.banlancequantitytitle));
        enter(s, R.id.pricediv, "15");
        enter(s, R.id.quantitydiv, "50");
        assertEquals("750.00", text(s, R.id.money));
        assertEquals("150", text(s, R.id.interest));
        save(s);

        assertEquals(BO_Stock.RECORD_RESULT_CODE, shadowOf(s).getResultCode());
        OutInRecord sell = records(p).get(2);
        assertEquals(0, sell.ioflag);
        assertEquals(750, sell.outamount, E);
        assertEquals(150, sell.interest, E);
        assertEquals(0.25, sell.rate, E);
        assertEquals(450, sell.floatinterest, E);
        p = project(p.id);
        assertEquals(150, p.banlancequantity, E);
        // The holding is valued at average cost: 150 * 12 = 1800. The total interest is realised
        // 150 plus floating 450.
        assertEquals(1800, p.banlancecapital, E);
        assertEquals(450, p.banlanceinterest, E);
        assertEquals(600, p.interest, E);
        assertEquals(750, p.withdrawdeposit, E);
        assertEquals(0.25, p.rate, E);
    }

    @Test
    public void sellingMoreThanTheHoldingIsRefused() {
        Project p = buy(null, "10", "100");
        BO_Stock s = open(form("1005", "OUT", p));
        enter(s, R.id.pricediv, "11");
        enter(s, R.id.quantitydiv, "500");
        save(s);
        assertEquals("交易数量已经超过持有数量！", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the form open, makes the save button clickable again and writes
        // nothing.
        assertFalse(s.isFinishing());
        assertTrue(s.findViewById(R.id.btn_save).isClickable());
        assertEquals(1, records(p).size());
        assertEquals(100, project(p.id).banlancequantity, E);
    }

    /**
     * The year picker counts from 2000, so the current year minus 2000 is today's year, and one
     * more is a year ahead.
     */
    @Test
    public void aBuyDatedInTheFutureIsRefusedAndOneDatedTodayIsNot() throws Exception {
        BO_Stock s = open(form("1005", "IN", null));
        ((TextView) s.findViewById(R.id.stockcode)).setText("600519");
        ((TextView) s.findViewById(R.id.stockname)).setText("贵州茅台");
        enter(s, R.id.pricediv, "10");
        enter(s, R.id.quantitydiv, "100");
        s.findViewById(R.id.begindatediv).performClick();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2000;
        pick(s, R.id.beginYear, year + 1);
        save(s);
        assertEquals("投资日期错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertNull(new ProjectDao(s).getLatestProjectByType("1005"));

        pick(s, R.id.beginYear, year);
        save(s);
        assertTrue(s.isFinishing());
        // Once back on the current year, the other pickers still hold today's date, so the project
        // begins today.
        assertEquals(CommonUtils.currentDate(), new ProjectDao(s).getLatestProjectByType("1005").begindate);
    }

    @Test
    public void priceUpdateMovesTheCurrentPriceAndTheUnrealisedGain() {
        Project p = buy(null, "10", "100");
        // Price mode hides quantity and amount and saves a record with ioflag 2.
        BO_Stock s = open(form("1005", "PRICE", p)); // as the project list's price button starts it
        assertEquals("在这里可以手动更新股票的最新价格", text(s, R.id.lbl_hint_msg));
        assertEquals(View.GONE, s.findViewById(R.id.quantitydiv).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.moneydiv).getVisibility());
        enter(s, R.id.pricediv, "16");
        save(s);

        assertEquals(BO_Stock.RECORD_RESULT_CODE, shadowOf(s).getResultCode());
        OutInRecord r = records(p).get(1);
        assertEquals(2, r.ioflag);
        assertEquals(16, r.price, E);
        p = project(p.id);
        assertEquals(16, p.currentprice, E);
        // The holding is 100 bought at 10 and now priced at 16, so (16 - 10) * 100 = 600
        // unrealised. Capital stays at 1000.
        assertEquals(600, p.banlanceinterest, E);
        assertEquals(600, p.interest, E);
        assertEquals(1000, p.capital, E);
    }

    @Test
    public void editingABuyRewritesTheRecordAndTheTotals() {
        Project p = buy(null, "10", "100");
        OutInRecord r = records(p).get(0);
        BO_Stock s = open(edit(p, r));
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_del).getVisibility());
        // A loaded record shows amounts as stored, 1000.0, while a value typed on the calculator
        // shows two decimals, 2000.00.
        assertEquals("1000.0", text(s, R.id.money));
        assertEquals("100", text(s, R.id.quantity));
        enter(s, R.id.quantitydiv, "200");
        assertEquals("2000.00", text(s, R.id.money));
        save(s);

        assertEquals(BO_Stock.RECORD_RESULT_CODE, shadowOf(s).getResultCode());
        assertEquals("Brush", shadowOf(s).getResultIntent().getStringExtra("opt_type"));
        List<OutInRecord> after = records(p);
        assertEquals(1, after.size());
        // An edit updates the same row, found by id, rather than adding a record.
        assertEquals(r.id, after.get(0).id);
        assertEquals(2000, after.get(0).inamount, E);
        // The project's quantity is rebuilt from the edited buy.
        assertEquals(200, project(p.id).quantity, E);
    }

    @Test
    public void deletingALaterRecordKeepsTheProjectAndDeletingTheFirstDeletesIt() {
        Project p = buy(buy(null, "10", "100"), "14", "100");
        // Records come back in order, so index 1 is the second buy at 14.
        BO_Stock s = open(edit(p, records(p).get(1)));
        assertEquals("要删除当前投资记录？", delete(s));
        assertEquals(BO_Stock.RECORD_RESULT_CODE, shadowOf(s).getResultCode());
        assertEquals("Del", shadowOf(s).getResultIntent().getStringExtra("opt_type"));
        assertEquals(1, records(p).size());
        p = project(p.id);
        assertEquals(1000, p.capital, E);
        // Without the second buy, capital is 1000 and the current price falls back to the first
        // buy's 10.
        assertEquals(10, p.currentprice, E);

        s = open(edit(p, records(p).get(0)));
        // Deleting the opening record deletes the project and all its records.
        assertEquals("要删除当前投资项目？", delete(s));
        assertEquals(BO_Stock.PROJECT_RESULT_CODE, shadowOf(s).getResultCode());
        assertEquals("Project", shadowOf(s).getResultIntent().getStringExtra("opt_obj"));
        assertNull(project(p.id));
        assertEquals(0, records(p).size());
    }

    @Test
    public void aFundIsBoughtAndSoldUnderItsOwnTitles() {
        // Fund type 1004 changes the titles and hides the stock search icon.
        BO_Stock s = open(form("1004", "IN", null));
        assertEquals("基金代码", text(s, R.id.stockcodetitle));
        assertEquals("买入份额", text(s, R.id.quantitytitle));
        assertEquals("净值", text(s, R.id.pricetitle));
        assertEquals(View.GONE, s.findViewById(R.id.imgStockQuery).getVisibility());
        ((TextView) s.findViewById(R.id.stockcode)).setText("110011");
        ((TextView) s.findViewById(R.id.stockname)).setText("易方达中小盘");
        enter(s, R.id.pricediv, "1.5");
        enter(s, R.id.quantitydiv, "1000");
        save(s);
        Project p = new ProjectDao(s).getLatestProjectByType("1004");
        // 1000 units at 1.5 give capital 1500.
        assertEquals(1500, p.capital, E);

        s = open(form("1004", "OUT", p));
        assertEquals("赎回金额", text(s, R.id.moneytitle));
        assertEquals("卖出份额", text(s, R.id.quantitytitle));
        assertEquals("（持仓1000份）", text(s, R.id.banlancequantitytitle));
        enter(s, R.id.pricediv, "2");
        enter(s, R.id.quantitydiv, "400");
        save(s);
        // The average cost is 1.5, so selling 400 at 2 realises (2 - 1.5) * 400 = 200.
        assertEquals(200, records(p).get(1).interest, E);
        assertEquals(600, project(p.id).banlancequantity, E);
    }

    /** calcAvgCost: bought amount over bought quantity, up to the form's date, leaving out the record being edited. */
    @Test
    public void costCountsOnlyBuysUpToTheDateAndNotTheEditedRecord() throws Exception {
        // Buys of 100 at 10 and 100 at 14 average 12 for a date after both.
        Project p = seed("2024-01-02 1 100 10", "2024-03-01 1 100 14", "2024-03-05 0 50 15");
        BO_Stock s = open(form("1005", "OUT", p));
        assertEquals("（成本12元）", text(s, R.id.avgcosttitle));
        s.findViewById(R.id.begindatediv).performClick();
        pick(s, R.id.beginYear, 24);
        pick(s, R.id.beginMonth, 1);
        // The picked 2024 date comes before the second buy, so only 100 at 10 counts and the cost
        // is 10.
        assertEquals("（成本10元）", text(s, R.id.avgcosttitle));

        // Editing the second buy leaves it out of the average, so the cost is 10 again.
        s = open(edit(p, records(p).get(1)));
        assertEquals("（成本10元）", text(s, R.id.avgcosttitle));
    }

    /**
     * recalcFloatInterest walks a moving average (sells keep it, buys move it) and recalcProject
     * sums the records: buy 100@10, 100@14 (avg 12), sell 50@15, buy 50@20 (avg 14), sell 100@16,
     * then a price of 18 today.
     */
    @Test
    public void profitFollowsAMovingAverageAndTheTotalsFollowTheRecords() {
        // Buys of 100 at 10 and 100 at 14 give avg 12 and floating 400. Selling 50 at 15 realises
        // 150 and floats 150 * 3 = 450. Buying 50 at 20 moves the avg to (1800 + 1000) / 200 = 14
        // and floats 200 * 6 = 1200. Selling 100 at 16 realises 200 and floats 200. A price of 18
        // floats 100 * 4 = 400.
        Project p = seed("2024-01-02 1 100 10", "2024-01-03 1 100 14", "2024-01-04 0 50 15",
                "2024-01-05 1 50 20", "2024-01-06 0 100 16");
        BO_Stock s = open(form("1005", "PRICE", p));
        enter(s, R.id.pricediv, "18");
        save(s);

        List<OutInRecord> r = records(p);
        double[] interest = {0, 0, 150, 0, 200, 0};
        double[] floating = {0, 400, 450, 1200, 200, 400};
        for (int i = 0; i < 6; i++) {
            assertEquals("interest " + i, interest[i], r.get(i).interest, E);
            assertEquals("floatinterest " + i, floating[i], r.get(i).floatinterest, E);
        }
        p = project(p.id);
        assertEquals("2024-01-02", p.begindate);
        // Capital sums the buys, 1000 + 1400 + 1000 = 3400, over 250 shares. The holding is 100
        // valued at avg 14, which is 1400. Withdrawn is 750 + 1600 = 2350. Interest is 150 + 200
        // realised plus 400 floating = 750, and the rate is 750 / 3400 rounded to 0.2206.
        assertEquals(3400, p.capital, E);
        assertEquals(250, p.quantity, E);
        assertEquals(100, p.banlancequantity, E);
        assertEquals(1400, p.banlancecapital, E);
        assertEquals(2350, p.withdrawdeposit, E);
        assertEquals(18, p.currentprice, E);
        assertEquals(400, p.banlanceinterest, E);
        assertEquals(750, p.interest, E);
        assertEquals(0.2206, p.rate, E);
        assertEquals(0, p.finished);
    }

    /** recalcProject: selling the whole holding (tapping the holding label) finishes the project; deleting the sell reopens it. */
    @Test
    public void sellingEverythingFinishesTheProjectAndDeletingTheSellReopensIt() {
        Project p = buy(null, "10", "100");
        BO_Stock s = open(form("1005", "OUT", p));
        // Tapping the holding label fills the quantity with the whole holding, 100.
        s.findViewById(R.id.banlancequantitytitle).performClick();
        assertEquals("100", text(s, R.id.quantity));
        enter(s, R.id.pricediv, "12");
        save(s);
        // A sell that finishes the project reports opt_type Move, so the list moves it between
        // tabs.
        assertEquals("Move", shadowOf(s).getResultIntent().getStringExtra("opt_type"));
        p = project(p.id);
        assertEquals(1, p.finished);
        assertEquals(0, p.banlancecapital, E);
        assertEquals(200, p.interest, E);
        // Selling 100 at 12 on a cost of 10 realises 200, which is 200 / 1000 = 0.2.
        assertEquals(0.2, p.rate, E);

        s = open(edit(p, records(p).get(1)));
        assertEquals("要删除当前投资记录？", delete(s));
        assertEquals("Move", shadowOf(s).getResultIntent().getStringExtra("opt_type"));
        p = project(p.id);
        assertEquals(0, p.finished);
        // With the sell gone, the holding of 100 at 10 is back and the realised interest is 0.
        assertEquals(1000, p.banlancecapital, E);
        assertEquals(0, p.interest, E);
    }
}
