/*
 * Robolectric tests of BO_Term, the term (1001) and demand (1002) deposit form, and of the record
 * list BO_OutInRecordList that starts it. The form is driven the way a person uses it: rows open
 * the calculator, keys are tapped by index, and pickers are turned with the form's own listener.
 * viaList passes each form's result back to the list, so both the database totals and the list's
 * labels can be checked. recalcProject is also called directly through reflection on records
 * written with the DAOs, to reach totals the form cannot easily produce.
 */
package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.DatabaseHelper;
import com.pp.app.financingbook.dao.FinancingOrgDao;
import com.pp.app.financingbook.dao.OutInRecordDao;
import com.pp.app.financingbook.dao.PlatformDao;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.entity.FinancingOrg;
import com.pp.app.financingbook.entity.Platform;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/** The term/demand deposit form (BO_Term), driven through its rows, calculator keys and pickers. */
@RunWith(RobolectricTestRunner.class)
public class BO_TermTest {

    /** The database path is static: each test starts from a new database, as on a first start. */

    static Intent form(String type, String operate, String inOut, String first, Project project, OutInRecord record) {
        // Null project or record extras are put as given, so a new project's form carries null for
        // both.
        return new Intent(RuntimeEnvironment.getApplication(), BO_Term.class).putExtra("FinancingType", type)
                .putExtra("operateType", operate).putExtra("InOutFlag", inOut).putExtra("FirstFlag", first)
                .putExtra("projectObj", project).putExtra("InOutRecordObj", record);
    }

    static ActivityController<BO_Term> open(Intent intent) {
        // Also delivers window focus, as it arrives when the window is really shown.
        return Robolectric.buildActivity(BO_Term.class, intent).setup().windowFocusChanged(true);
    }

    static String text(Activity a, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps a row (0 for none) and presses calculator keys bt0-bt15: digits, . + - * =, and < for backspace. */
    static void type(Activity a, int row, String keys) {
        if (row != 0) click(a, row);
        for (char k : keys.toCharArray()) {
            // A key's position in the string is its button number: '=' is bt14 and '<' is bt15.
            // Keys must come from that string.
            click(a, a.getResources().getIdentifier("bt" + "0123456789.+-*=<".indexOf(k), "id", a.getPackageName()));
        }
    }

    /** Turns a picker as a finger does: the value, then the form's own listener. */
    static void pick(Activity a, int id, int value) {
        NumberPicker picker = (NumberPicker) a.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        // Robolectric's shadow exposes the listener the form set, so it can be called with the old
        // and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    static void date(Activity a, int year, int month, int day) {
        click(a, R.id.begindatediv);
        // The pickers are zero-based offsets: 2024-03-15 turns the pickers to 24, 2 and 14.
        pick(a, R.id.beginYear, year - 2000);
        pick(a, R.id.beginMonth, month - 1);
        pick(a, R.id.beginDay, day - 1);
    }

    /** A new project saved through the form: amount and rate on the calculator, begin date on the pickers. */
    static Project newProject(String type, String amount, String rate, int year, int month, int day) {
        BO_Term t = open(form(type, "NEW", "IN", "1", null, null)).get();
        type(t, R.id.moneydiv, amount);
        type(t, R.id.ratediv, rate);
        date(t, year, month, day);
        click(t, R.id.btn_save);
        // The latest project of the type is taken to be the one just saved.
        return new ProjectDao(t).getLatestProjectByType(type);
    }

    static Project reload(Project p) {
        // Returns null once the project has been deleted.
        return new ProjectDao(RuntimeEnvironment.getApplication()).getProject(p.id);
    }

    static ArrayList<OutInRecord> records(Project p) {
        return new OutInRecordDao(RuntimeEnvironment.getApplication()).listByProject(p.id);
    }

    static void assertResult(Activity a, int code, String optType, String optObj) {
        Intent result = shadowOf(a).getResultIntent();
        // The three parts are joined into one string, so a failure shows all of them at once.
        assertEquals(code + " " + optType + " " + optObj, shadowOf(a).getResultCode() + " "
                + result.getStringExtra("opt_type") + " " + result.getStringExtra("opt_obj"));
    }

    /** capital, interest, balance capital, balance interest, withdrawn, rate, finished. */
    static void assertTotals(Project p, double... v) {
        // Compared as printed doubles with no tolerance, so a stored rate must already be rounded,
        // for example 0.0241. finished is widened to a double, so it prints as 0.0 or 1.0.
        assertEquals(Arrays.toString(v), Arrays.toString(new double[]{p.capital, p.interest, p.banlancecapital,
                p.banlanceinterest, p.withdrawdeposit, p.rate, p.finished}));
    }

    static ActivityController<BO_OutInRecordList> list(Project p) {
        return Robolectric.buildActivity(BO_OutInRecordList.class,
                new Intent(RuntimeEnvironment.getApplication(), BO_OutInRecordList.class).putExtra("projectId", p.id)).setup();
    }

    /** The record rows of the list; each is followed by a spacer. */
    static View row(Activity list, int index) {
        // Here each row comes before its spacer, so row i is child 2i.
        return ((LinearLayout) list.findViewById(R.id.ll_addView)).getChildAt(2 * index);
    }

    /** Taps a view of the list, fills in the form it starts and hands the form's result back to the list. */
    static Intent viaList(Activity list, View tap, Consumer<BO_Term> fill) {
        tap.performClick();
        // The list starts the form for a result, so the intent is read from the for-result queue.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        BO_Term t = open(intent).get();
        fill.accept(t);
        // The form's result code and intent are delivered to the list's result handling, which
        // refreshes the list.
        shadowOf(list).receiveResult(intent, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        // The intent is returned so a test can check the extras the list chose.
        return intent;
    }

    static void confirmDelete(BO_Term t, String message) {
        click(t, R.id.btn_del);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's posted click, so the delete has happened when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewTermDepositShowsItsInterestAndSavesProjectRecordAndReport() {
        BO_Term t = open(form("1001", "NEW", "IN", "1", null, null)).get();
        assertEquals(View.GONE, t.findViewById(R.id.btn_del).getVisibility());
        type(t, R.id.moneydiv, "10000");
        type(t, R.id.ratediv, "3.85");
        // 10000 at 3.85% for one year is 385.0.
        assertEquals("385.0", text(t, R.id.interest));
        click(t, R.id.termdiv);
        click(t, R.id.term_month);
        // A month term gives 385 / 12 = 32.08, and setting the cycle picker back to 0 restores the
        // year.
        assertEquals("32.08", text(t, R.id.interest));
        pick(t, R.id.term_cycle_picker, 0);
        assertEquals("385.0", text(t, R.id.interest));
        date(t, 2024, 3, 15);
        // The end date is the begin date plus one 1-year term.
        assertEquals("2025-03-15", text(t, R.id.enddate));
        click(t, R.id.orgdiv);
        pick(t, R.id.org_picker, 1);
        assertEquals("默认平台->银行存款", text(t, R.id.org));
        // The project name is built from platform, org and term.
        assertEquals("默认平台/银行存款/1 年期", text(t, R.id.edit_project));

        click(t, R.id.btn_save);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertResult(t, BO_Term.RESULT_PROJECT, "Add", "Project");
        Project p = new ProjectDao(t).getLatestProjectByType("1001");
        assertEquals("默认平台/银行存款/1 年期 银行存款 2024-03-15 2025-03-15 1 年",
                p.name + " " + p.orgname + " " + p.begindate + " " + p.enddate + " " + p.cycletime + " " + p.cycle);
        // The rate is stored as a fraction, 3.85 becoming 0.0385.
        assertTotals(p, 10000, 385, 10000, 385, 0, 0.0385, 0);
        OutInRecord r = records(p).get(0);
        assertEquals("1 1 10000.0 385.0 0.0385 2024-03-15", r.firstflag + " " + r.ioflag + " " + r.inamount + " "
                + r.interest + " " + r.rate + " " + r.recorddate);
        Cursor report = new DatabaseHelper(t).getReadableDatabase().rawQuery(
                "SELECT sumyear, summonth, banlancecapital FROM Rpt_Captial WHERE projectid=" + p.id + " ORDER BY sumyear, summonth", null);
        report.moveToFirst();
        // Saving also writes a Rpt_Captial report row for the begin month with the balance
        // capital.
        assertEquals("2024-3: 10000.0", report.getInt(0) + "-" + report.getInt(1) + ": " + report.getDouble(2));
        report.close();
    }

    @Test
    public void eachValidationMessageShowsOnceAndNothingIsWritten() {
        BO_Term t = open(form("1001", "NEW", "IN", "1", null, null)).get();
        click(t, R.id.btn_save);
        // Checks run in order and stop at the first failure: money first, then rate.
        assertEquals("金额不能为0 ！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        type(t, R.id.moneydiv, "500");
        click(t, R.id.btn_save);
        assertEquals("利率不能为 0 ！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(t.isFinishing());
        assertNull(new ProjectDao(t).getLatestProjectByType("1001"));

        Project p = newProject("1002", "1000", "1.5", 2024, 1, 1);
        BO_Term out = open(form("1002", "NEW", "OUT", "0", p, null)).get();
        type(out, R.id.moneydiv, "100");
        type(out, R.id.interestdiv, "200");
        click(out, R.id.btn_save);
        // On a withdrawal, interest of 200 cannot exceed the amount of 100.
        assertEquals("收益已经超出总金额了 ！", ShadowToast.getTextOfLatestToast());
        // The third toast is newProject's save message, so 4 means each refusal showed exactly
        // once.
        assertEquals(4, ShadowToast.shownToastCount());
        assertFalse(out.isFinishing());
        assertEquals(1, records(p).size());
    }

    /** The done case: 10,000 at 3.85% for a year is redeemed in full at maturity from the record list. */
    @Test
    public void aTermDepositIsRedeemedInFullAtMaturityAndEndsFinished() {
        Project p = newProject("1001", "10000", "3.85", 2024, 3, 15);
        BO_OutInRecordList list = list(p).get();
        // The list shows the 385 still to come from the open deposit.
        assertEquals("385", text(list, R.id.will_get_interest));
        viaList(list, list.findViewById(R.id.btn_out_money), t -> {
            // At maturity the withdrawal is filled in as capital plus interest, 10000 + 385 =
            // 10385.00, dated at the end date.
            assertEquals("支取金额 10385.00 385.00 2025年3月15日", text(t, R.id.moneytitle) + " " + text(t, R.id.money)
                    + " " + text(t, R.id.interest) + " " + text(t, R.id.begindate));
            for (int id : new int[]{R.id.orgdiv, R.id.edit_projectdiv, R.id.termdiv, R.id.ratediv, R.id.enddatediv}) {
                assertEquals(View.GONE, t.findViewById(id).getVisibility());
            }
            click(t, R.id.btn_save);
            assertResult(t, BO_Term.RESULT_RECORD, "Move", "Record");
        });
        // Withdrawn 10385 leaves balance 0, so the project is finished.
        assertTotals(reload(p), 10000, 385, 0, 0, 10385, 0.0385, 1);
        OutInRecord out = records(p).get(1);
        assertEquals("0 0 10385.0 385.0 2025-03-15", out.firstflag + " " + out.ioflag + " " + out.outamount + " "
                + out.interest + " " + out.recorddate);
        assertEquals("支取 10385.00", text(row(list, 1), R.id.item_lable_outinflag) + " " + text(row(list, 1), R.id.item_value_money));
        assertEquals(View.GONE, list.findViewById(R.id.btn_out_money).getVisibility());
        // After the full withdrawal the interest counts as received and nothing is left to come.
        assertEquals("385 0 0", text(list, R.id.has_get_interest) + " " + text(list, R.id.has_set_capital)
                + " " + text(list, R.id.will_get_interest));
    }

    /**
     * Two deposits, a withdrawal and a withdraw-all from the list's buttons. By hand: capital 15,000;
     * interest 30 + (12,180 + 3,000 - 15,000 - 30) = 180; 182 days from 2024-01-01 to 2024-07-01, so
     * the yearly rate is 180 * 365 / (15,000 * 182) = 0.0241.
     */
    @Test
    public void aDemandDepositWithTwoDepositsAndAWithdrawAllEndsFinished() {
        Project p = newProject("1002", "10000", "1.5", 2024, 1, 1);
        BO_OutInRecordList list = list(p).get();
        assertEquals("存入 支取 全部支取", text(list, R.id.btn_in_money) + " " + text(list, R.id.btn_out_money)
                + " " + text(list, R.id.btn_out_allmoney));
        viaList(list, list.findViewById(R.id.btn_in_money), t -> {
            assertEquals(View.GONE, t.findViewById(R.id.interestdiv).getVisibility());
            type(t, R.id.moneydiv, "5000");
            type(t, R.id.ratediv, "2");
            date(t, 2024, 3, 1);
            click(t, R.id.btn_save);
        });
        // The project rate now reads 0.02, the rate typed on the second deposit.
        assertTotals(reload(p), 15000, 0, 15000, 0, 0, 0.02, 0);
        viaList(list, list.findViewById(R.id.btn_out_money), t -> {
            type(t, R.id.moneydiv, "3000");
            type(t, R.id.interestdiv, "30");
            date(t, 2024, 5, 1);
            click(t, R.id.btn_save);
        });
        Intent all = viaList(list, list.findViewById(R.id.btn_out_allmoney), t -> {
            type(t, R.id.moneydiv, "12180");
            // The withdrawal of 3000 held 30 of interest, so 2970 of capital left and 12030
            // remained. 12180 - 12030 gives 150.0.
            assertEquals("150.0", text(t, R.id.interest));
            date(t, 2024, 7, 1);
            click(t, R.id.btn_save);
            assertResult(t, BO_Term.RESULT_RECORD, "Move", "Record");
        });
        // The withdraw-all button passes FirstFlag -1.
        assertEquals("-1", all.getStringExtra("FirstFlag"));
        Project closed = reload(p);
        assertTotals(closed, 15000, 180, 0, 0, 15180, 0.0241, 1);
        assertEquals("2024-07-01", closed.enddate);
        assertEquals(View.GONE, list.findViewById(R.id.btn_out_allmoney).getVisibility());
        // The list shows the project rate 0.0241 as 2.4%.
        assertEquals("2.4%", text(list, R.id.avg_rate));
    }

    @Test
    public void editingTheFirstDepositRewritesTheProject() {
        Project p = newProject("1001", "10000", "3.85", 2024, 3, 15);
        OutInRecord first = records(p).get(0);
        BO_Term t = open(form("1001", "EDIT", "IN", "1", p, first)).get();
        // A loaded first record shows money and interest with two decimals and the rate with four.
        assertEquals("10000.00 3.8500 385.00 1 年 2024年3月15日", text(t, R.id.money) + " " + text(t, R.id.rate) + " "
                + text(t, R.id.interest) + " " + text(t, R.id.termTime) + " " + text(t, R.id.term_cycle_type)
                + " " + text(t, R.id.begindate));
        assertEquals(View.VISIBLE, t.findViewById(R.id.btn_del).getVisibility());
        type(t, R.id.moneydiv, "20000");
        // 20000 at 3.85% is 770.0, and a 2-year term doubles it to 1540.0.
        assertEquals("770.0", text(t, R.id.interest));
        click(t, R.id.termdiv);
        pick(t, R.id.term_picker1, 2);
        assertEquals("1540.0", text(t, R.id.interest));
        click(t, R.id.btn_save);
        // Editing reports Brush with RESULT_RECORD, and the same single record is rewritten.
        assertResult(t, BO_Term.RESULT_RECORD, "Brush", "Record");
        Project edited = reload(p);
        assertTotals(edited, 20000, 1540, 20000, 1540, 0, 0.0385, 0);
        // Two cycles from 2024-03-15 end on 2026-03-15.
        assertEquals("2 2026-03-15", edited.cycletime + " " + edited.enddate);
        assertEquals(1, records(p).size());
        assertEquals(20000, records(p).get(0).inamount, 0);
    }

    @Test
    public void deletingARecordRecalculatesAndDeletingTheFirstDeletesTheProject() {
        Project p = newProject("1002", "10000", "1.5", 2024, 1, 1);
        ActivityController<BO_OutInRecordList> controller = list(p);
        BO_OutInRecordList list = controller.get();
        viaList(list, list.findViewById(R.id.btn_in_money), t -> {
            type(t, R.id.moneydiv, "5000");
            click(t, R.id.btn_save);
        });
        // Row 1 is the 5000 deposit just added.
        viaList(list, row(list, 1).findViewById(R.id.item_list_info), t -> {
            confirmDelete(t, "要删除当前投资记录？");
            assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
            assertResult(t, BO_Term.RESULT_RECORD, "Del", "Record");
        });
        // The deleted record's row is hidden rather than removed, so row indexes stay the same.
        assertEquals(View.GONE, row(list, 1).getVisibility());
        assertEquals("10,000", text(list, R.id.has_set_capital));
        // The rate falls back to the remaining first deposit's 0.015.
        assertTotals(reload(p), 10000, 0, 10000, 0, 0, 0.015, 0);

        viaList(list, row(list, 0).findViewById(R.id.item_list_info), t -> {
            confirmDelete(t, "要删除当前投资项目？");
            assertResult(t, BO_Term.RESULT_PROJECT, "Del", "Project");
        });
        assertNull(reload(p));
        assertEquals(0, records(p).size());
        // Once its project is deleted, the list finishes and passes the same result on to its own
        // caller.
        assertEquals(true, list.isFinishing());
        assertResult(list, BO_Term.RESULT_PROJECT, "Del", "Project");
    }

    @Test
    public void theEditRowsOpenBasListAndThePickersReloadOnReturn() {
        ActivityController<BO_Term> controller = open(form("1001", "NEW", "IN", "1", null, null));
        BO_Term t = controller.get();
        NumberPicker orgs = (NumberPicker) t.findViewById(R.id.org_picker);
        NumberPicker platforms = (NumberPicker) t.findViewById(R.id.platform_picker);
        click(t, R.id.orgdiv);
        int lastOrg = orgs.getMaxValue();
        // Only the last org entry shows the edit button.
        pick(t, R.id.org_picker, lastOrg);
        assertEquals(View.VISIBLE, t.findViewById(R.id.orgeditbtndiv).getVisibility());
        click(t, R.id.orgeditbtndiv);
        Intent toOrgs = shadowOf(t).getNextStartedActivity();
        assertEquals(BO_BasList.class.getName() + " Bas_Org 1001", toOrgs.getComponent().getClassName() + " "
                + toOrgs.getStringExtra("BaseName") + " " + toOrgs.getStringExtra("FinancingType"));
        FinancingOrg org = new FinancingOrg();
        org.name = "招商银行";
        org.financingType = "1001";
        org.riskType = "lowrisk";
        // Written straight to the database, as BO_BasList would do.
        new FinancingOrgDao(t).insert(org);
        click(t, R.id.platformeditbtndiv);
        Intent toPlatforms = shadowOf(t).getNextStartedActivity();
        assertEquals("Bas_Platform 1001", toPlatforms.getStringExtra("BaseName") + " " + toPlatforms.getStringExtra("FinancingType"));
        Platform platform = new Platform();
        platform.name = "网银";
        new PlatformDao(t).insertPlatform(platform);

        controller.pause().resume();
        // Resuming reloads both pickers from the database, and the new org is added at the end.
        assertEquals(lastOrg + 1, orgs.getMaxValue());
        // The org's risk type is shown as a suffix on its label.
        assertEquals("招商银行（低）", orgs.getDisplayedValues()[lastOrg + 1]);
        assertEquals("默认平台 网银", platforms.getDisplayedValues()[0] + " " + platforms.getDisplayedValues()[1]);
        // The reload puts the pickers back on their first entries.
        assertEquals(0, orgs.getValue());
        // the text and the name follow the pickers, which are back on their first entries
        assertEquals("默认平台->其它", text(t, R.id.org));
        type(t, R.id.moneydiv, "100");
        type(t, R.id.ratediv, "2");
        click(t, R.id.btn_save);
        Project p = new ProjectDao(t).getLatestProjectByType("1001");
        // The saved project takes the names of the first platform and org, not the ones picked
        // before the reload.
        assertEquals("默认平台/其它/1 年期 默认平台 其它", p.name + " " + p.platformname + " " + p.orgname);
    }

    /** recalcProject run in the editor of a record, on records written through the DAOs. */
    @Test
    public void recalcProjectRebuildsTotalsRateAndState() throws Exception {
        // 1001: the rate is that of the record flagged 1; the interest still owed keeps it open
        Project term = project("1001");
        OutInRecord deposit = record(term, 1, 1, 1000.1, 0, 0.2, 0.03, "2024-01-01");
        OutInRecord redeem = record(term, 0, 0, 0, 1000.1, 0, 0, "2024-06-01");
        // Redeeming 1000.1 with no interest leaves 0.2 owed on balance, so the project stays open.
        assertTotals(recalc(term, deposit), 1000.1, 0.2, 0, 0.2, 1000.1, 0.03, 0);
        // 1000.1 - (1000.3 - 0.2) leaves 1.1E-13 of capital: cleared, so both balances are 0 and it is finished
        redeem.outamount = 1000.3;
        redeem.interest = 0.2;
        new OutInRecordDao(RuntimeEnvironment.getApplication()).update(redeem);
        // The redeem now carries 1000.3 with interest 0.2, and the project is finished.
        assertTotals(recalc(term, deposit), 1000.1, 0.2, 0, 0, 1000.3, 0.03, 1);

        // 1002 closed: capital left over is taken out of interest; the rate is yearly over the days
        // from the begin date to the closing record, whichever record is being edited
        Project demand = project("1002");
        OutInRecord first = record(demand, 1, 1, 10000, 0, 0, 0.015, "2024-01-01");
        record(demand, -1, 0, 0, 10050, 100, 0, "2024-04-10");
        Project closed = recalc(demand, first);
        // The close carries 10050 with 100 of interest. Capital out is 9950, so the 50 left over
        // is taken from interest, leaving 50. Over the 100 days from 2024-01-01 to 2024-04-10, 50
        // * 365 / (10000 * 100) = 0.01825, stored as 0.0183.
        assertTotals(closed, 10000, 50, 0, 0, 10050, 0.0183, 1);
        // The closing record's date becomes the end date.
        assertEquals("2024-04-10", closed.enddate);
    }

    private static Project project(String type) {
        Project p = new Project();
        p.userid = GG_FinancingAPP.userInfo.id;
        p.typecode = type;
        // Platform and org ids 1 are used without a lookup.
        p.platformid = 1;
        p.orgid = 1;
        p.begindate = "2024-01-01";
        p.cycle = "年";
        p.id = new ProjectDao(RuntimeEnvironment.getApplication()).insertProject(p);
        return p;
    }

    private static OutInRecord record(Project p, int first, int io, double in, double out, double interest, double rate, String date) {
        OutInRecord r = new OutInRecord();
        r.userid = p.userid;
        r.projectid = p.id;
        r.firstflag = first;
        r.ioflag = io;
        r.inamount = in;
        r.outamount = out;
        r.interest = interest;
        r.rate = rate;
        r.recorddate = date;
        // The id from insert is kept so the record can be updated or opened for editing later.
        r.id = new OutInRecordDao(RuntimeEnvironment.getApplication()).insert(r);
        return r;
    }

    private static Project recalc(Project p, OutInRecord r) throws Exception {
        // The form is opened on freshly reloaded project data, as the record list would open it.
        BO_Term t = open(form(p.typecode, "EDIT", r.ioflag == 1 ? "IN" : "OUT", String.valueOf(r.firstflag), reload(p), r)).get();
        // recalcProject is private, so reflection makes it callable.
        Method recalc = BO_Term.class.getDeclaredMethod("recalcProject");
        recalc.setAccessible(true);
        recalc.invoke(t);
        // Reloaded so the totals written by recalcProject are read back.
        return reload(p);
    }

    @Test
    public void theCalculatorEvaluatesKeysAndCommitsPendingExpressions() {
        BO_Term t = open(form("1001", "NEW", "IN", "1", null, null)).get();
        // A pending expression shows as typed, and = applies * before + and -, with two decimals.
        // Rounding gives 0.005 as 0.01. A leading point gains a 0 and a leading 0 is dropped, also
        // after an operator. Trailing zeros go before an operator, a second operator replaces the
        // first, a second point is ignored, and < removes the last key. A digit typed after =
        // starts over.
        String[][] cases = {
                {"1+2*3-4", "1+2*3-4"}, {"1+2*3-4=", "3.00"}, {"2*3-10=", "-4.00"}, {"0.1+0.2=", "0.30"},
                {"1*0.005=", "0.01"}, {".5", "0.5"}, {"07", "7"}, {"3+05", "3+5"}, {"2.00*", "2*"},
                {"5+-*", "5+"}, {"1.2.", "1.2"}, {"12+<", "12"}, {"1-1=4", "4"}};
        for (String[] c : cases) {
            type(t, R.id.moneydiv, c[0]);
            // The case's keys are the failure message, so a failing case is named.
            assertEquals(c[0], c[1], text(t, R.id.money));
        }
        type(t, R.id.moneydiv, "5+");
        // While an expression is pending, bt14 reads =; with nothing pending it reads OK.
        assertEquals("=", text(t, R.id.bt14));
        type(t, 0, "<");
        assertEquals("OK", text(t, R.id.bt14));
        type(t, 0, "+3");
        type(t, R.id.ratediv, "2+");
        // Moving to the rate row commits the pending 5+3 to 8.00 in money.
        assertEquals("8.00", text(t, R.id.money));
        // The % sign is blank while the rate is being edited and comes back once another row is
        // chosen.
        assertEquals("", text(t, R.id.ratepercent));
        click(t, R.id.termdiv);
        assertEquals("2.00 %", text(t, R.id.rate) + " " + text(t, R.id.ratepercent));
        assertEquals(View.GONE, t.findViewById(R.id.float_ll_calc).getVisibility());
        type(t, R.id.moneydiv, "=");
        // With nothing pending, = acts as OK and closes the calculator again.
        assertEquals(View.GONE, t.findViewById(R.id.float_ll_calc).getVisibility());

        // an expression left pending when the calculator is closed is evaluated on save
        type(t, R.id.moneydiv, "100+50");
        click(t, R.id.img_calc_close);
        click(t, R.id.btn_save);
        // The pending 100+50 is evaluated on save to 150, and 150 at 2% gives interest 3.
        assertTotals(new ProjectDao(t).getLatestProjectByType("1001"), 150, 3, 150, 3, 0, 0.02, 0);
    }
}
