/*
 * Robolectric tests check MainEnterActivity's portal: per-type figures, the risk pie, the capital
 * and interest trend columns, and the hidden nine-tap shortcuts. Each test first reads the empty
 * portal, then calls Ledger.scenario() or Ledger.project/record to add rows, then calls portal()
 * again so the refreshed views can be read. The helpers text, visibility, figures, columns and
 * capital read views through the shared controller. The static periods helper rebuilds the
 * expected axis labels from Ledger.monthsAgo, so the results do not depend on the current date.
 */
package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pp.app.financingbook.Ledger;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Rpt.Rpt_ProjectList;
import com.pp.app.financingbook.Rpt.Rpt_Sum;
import com.pp.app.financingbook.dao.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** The portal's figures, risk pie and trend columns from the records of Ledger.scenario(). */
@RunWith(RobolectricTestRunner.class)
public class MainEnterActivityPortalTest {

    /**
     * Null until the first portal() call in a test. JUnit makes a new instance for each test, so
     * every test starts from a freshly built activity.
     */
    private ActivityController<MainEnterActivity> controller;

    /** Starts (or resumes) the portal and lets its delayed refresh run. */
    private MainEnterActivity portal() throws InterruptedException {
        if (controller == null) {
            // setup() takes the activity through create, start and resume, so the first refresh is
            // already queued when this returns.
            controller = Robolectric.buildActivity(MainEnterActivity.class).setup();
            shadowOf(controller.get()).clearNextStartedActivities(); // the storage permission request
        } else controller.pause().resume();
        // Fifty rounds of a real 20 ms sleep plus 600 ms of looper time give other threads about
        // one second of wall time. They also run main-thread tasks posted with delays of up to 30
        // s in total.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        return controller.get();
    }


    private String text(int id) {
        // Throws if the id is missing or is not a TextView, so each id used here must name a text
        // view.
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    /** count+unit, balance, share, expected interest and average rate of a type's row. */
    private String figures(String row) {
        StringBuilder out = new StringBuilder();
        // Count is followed by no space, so a count of 2 and a unit of 个 read "2个". Every other
        // field is followed by one space, and the final trim removes the last one.
        for (String field : new String[]{"count", "unit", "capital", "capital_rate", "interest", "rate"}) {
            // Ids are looked up by name in the app package. A name that does not exist gives id 0,
            // so findViewById returns null and text() fails.
            out.append(text(controller.get().getResources().getIdentifier("portal_" + row + "_" + field, "id", "com.pp.app.financingbook")))
                    .append(field.equals("count") ? "" : " ");
        }
        return out.toString().trim();
    }

    @Test
    public void typesShowCountBalanceShareInterestAndRateAndOpenTheirList() throws Exception {
        portal();
        // With no records, every type shows placeholders, its add button is visible and the sum is
        // blank.
        assertEquals("-- -- -- -- --", figures("regular"));
        assertEquals(View.VISIBLE, visibility(R.id.portal_regular_add));
        assertEquals("", text(R.id.portal_sum_capital));

        Ledger.scenario();
        MainEnterActivity portal = portal();
        // 定期: 2 open; 10385 + 5200 = 15585 of 19085; interest 385 + 200; 585 / 15000 = 3.9%
        assertEquals("2个 15,585 81.7% 585 3.9%", figures("regular"));
        // 股票: 3000 + float 500 = 3500 of 19085; 500 / 3000 = 16.7%
        assertEquals("1支 3,500 18.3% 500 16.7%", figures("stock"));
        assertEquals("19,085", text(R.id.portal_sum_capital));
        // Once a type has records its add button is hidden, and the stock row's data view is
        // shown.
        assertEquals(View.INVISIBLE, visibility(R.id.portal_regular_add));
        assertEquals(View.VISIBLE, visibility(R.id.portal_stock_data));
        assertEquals("-- -- -- -- --", figures("demand"));
        assertEquals("-- -- -- -- --", figures("fund"));
        assertEquals(View.VISIBLE, visibility(R.id.portal_fund_add));

        // rows and types are paired by index. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the intent from its own click.
        int[] rows = {R.id.portal_regular, R.id.portal_demand, R.id.portal_fund, R.id.portal_stock};
        String[] types = {"1001", "1002", "1004", "1005"};
        for (int i = 0; i < rows.length; i++) {
            portal.findViewById(rows[i]).performClick();
            Intent list = shadowOf(portal).getNextStartedActivity();
            assertEquals(BO_ProjectMain.class.getName(), list.getComponent().getClassName());
            assertEquals(types[i] + " Executing", list.getStringExtra("FinancingType") + " " + list.getStringExtra("TabState"));
        }
    }

    @Test
    public void riskPieHasASliceAPercentPerRiskTypeAndNineTapsOpenItsProjects() throws Exception {
        PieChartView pie = (PieChartView) portal().findViewById(R.id.risk_chart);
        assertEquals(View.VISIBLE, visibility(R.id.img_risk_pie));
        // With no data the pie still holds one slice, and the placeholder image stays visible.
        assertEquals(1, pie.getPieChartData().getValues().size());
        assertEquals("", text(R.id.risk_chart_value1));

        Ledger.scenario();
        portal();
        assertEquals(View.INVISIBLE, visibility(R.id.img_risk_pie));
        // balances 3000 high, 5000 medium, 10000 low of 18000; smallest and largest side by side
        List<String> slices = new ArrayList<>();
        // Each slice becomes "label value", with the value truncated to int, so the asserted order
        // is the order the activity added the slices.
        for (SliceValue s : pie.getPieChartData().getValues()) slices.add(new String(s.getLabelAsChars()) + " " + (int) s.getValue());
        assertEquals("[高风险 3000, 低风险 10000, 中风险 5000]", slices.toString());
        // Shares are each balance over 18000, e.g. 3000 / 18000 = 16.7%. The fourth value view is
        // blank, which leaves the trailing space.
        assertEquals("高风险 3,000（16.7%） 中风险 5,000（27.8%） 低风险 10,000（55.6%） ", text(R.id.risk_chart_value1) + " "
                + text(R.id.risk_chart_value2) + " " + text(R.id.risk_chart_value3) + " " + text(R.id.risk_chart_value4));

        // Index 2 is the medium slice in the order asserted above.
        SliceValue medium = pie.getPieChartData().getValues().get(2);
        // Eight selections start nothing; only the ninth opens the project list, filtered by
        // risktype.
        for (int i = 0; i < 8; i++) pie.getOnValueTouchListener().onValueSelected(2, medium);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        pie.getOnValueTouchListener().onValueSelected(2, medium);
        Intent list = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Rpt_ProjectList.class.getName(), list.getComponent().getClassName());
        assertEquals("mediumrisk", list.getStringExtra("risktype"));
    }

    private List<Column> columns(int chart) {
        return ((ColumnChartView) controller.get().findViewById(chart)).getColumnChartData().getColumns();
    }

    /** label=height of each capital column (labels are on the interest chart); the last is the spacer. */
    private List<String> capital() {
        List<String> out = new ArrayList<>();
        // Labels come from the interest chart's bottom axis and heights from the first value of
        // each capital column. That axis must have at least as many values as the capital chart
        // has columns.
        ColumnChartView labelled = (ColumnChartView) controller.get().findViewById(R.id.capital_columnchart2);
        for (int i = 0; i < columns(R.id.capital_columnchart).size(); i++) {
            out.add(new String(labelled.getColumnChartData().getAxisXBottom().getValues().get(i).getLabelAsChars()) + "="
                    + columns(R.id.capital_columnchart).get(i).getValues().get(0).getValue());
        }
        return out;
    }

    /** The labels of the periods of the last 15 months: the year for January or Q1, else MM or Qn. */
    private static List<String> periods(String type) {
        List<String> labels = new ArrayList<>();
        // Walks from 14 months ago up to this month, reading year and month from characters 0-4
        // and 5-7 of each date. Consecutive months with the same year*100+period key give one
        // label, so for quarters May gives (5+2)/3 = 2, which is Q2. For years the period is
        // always 1, so every label is a year.
        for (int n = 14, last = -1; n >= 0; n--) {
            int y = Integer.parseInt(Ledger.monthsAgo(n).substring(0, 4)), m = Integer.parseInt(Ledger.monthsAgo(n).substring(5, 7));
            int p = type.equals("month") ? m : type.equals("quarter") ? (m + 2) / 3 : 1;
            if (y * 100 + p != last) labels.add(p == 1 ? "" + y : type.equals("month") ? String.format("%02d", m) : "Q" + p);
            last = y * 100 + p;
        }
        // Keeps at most the newest 12 labels, matching the chart's window.
        return labels.subList(Math.max(0, labels.size() - 12), labels.size());
    }

    @Test
    public void trendColumnsByMonthQuarterAndYearAndATappedColumnToasts() throws Exception {
        portal();
        assertEquals(View.VISIBLE, visibility(R.id.img_capital_trend));
        assertEquals(View.VISIBLE, visibility(R.id.img_interest_trend));

        Ledger.scenario();
        MainEnterActivity portal = portal();
        assertEquals(View.INVISIBLE, visibility(R.id.img_capital_trend));
        // last 12 of 15 months, in 万: A alone 1.0, + B 1.5, + stock 1.8; spacer 1.8 × 1.2
        List<String> expected = new ArrayList<>(), m = periods("month");
        // The first nine months hold only A (1.0), the tenth adds B (1.5), and the last two
        // include the stock (1.8).
        for (int i = 0; i < 12; i++) expected.add(m.get(i) + "=" + (i < 9 ? "1.0" : i == 9 ? "1.5" : "1.8"));
        expected.add("=2.16");
        assertEquals(expected, capital());
        assertEquals("投资额.万 收益.元", text(R.id.capital_title) + " " + text(R.id.capital_title2));
        // interest and interest + float: the stock's 500 this month
        List<Column> interest = columns(R.id.capital_columnchart2);
        // Index 11 is the current month: actual interest 0 and interest plus float 500. Index 12
        // is the spacer, at 500 × 1.2 = 600.
        assertEquals("0.0 0.0 500.0 600.0", interest.get(10).getValues().get(1).getValue() + " " + interest.get(11).getValues().get(0).getValue()
                + " " + interest.get(11).getValues().get(1).getValue() + " " + interest.get(12).getValues().get(1).getValue());

        ColumnChartView chart = (ColumnChartView) portal.findViewById(R.id.capital_columnchart);
        // Column 11 is the current month; its toast shows 1.8 万 invested and 500 in float.
        chart.getOnValueTouchListener().onValueSelected(11, 0, columns(R.id.capital_columnchart).get(11).getValues().get(0));
        // 500 / 18000 = 2.78%
        assertEquals("当期投资：1.8 万\n实际收益：0.00 元\n浮动收益：500.00 元(2.78%)", ShadowToast.getTextOfLatestToast());

        for (String type : new String[]{"quarter", "year"}) {
            portal.findViewById(type.equals("year") ? R.id.btn_query_year : R.id.btn_query_quarter).performClick();
            // each period shows its last month: A alone in the first, all three in this one
            List<String> p = periods(type), shown = capital();
            // One column per period plus the spacer.
            assertEquals(p.size() + 1, shown.size());
            assertEquals(p.get(0) + "=1.0 " + p.get(p.size() - 1) + "=1.8", shown.get(0) + " " + shown.get(p.size() - 1));
        }
        portal.findViewById(R.id.btn_query_month).performClick();
        // Switching back to months restores exactly the 12 monthly columns and the spacer.
        assertEquals(expected, capital());
    }

    @Test
    public void aMonthWithEverythingPaidOutToastsItsInterest() throws Exception {
        // 1000 for two months, paid out last month with 40
        int id = Ledger.project("1001", "closed", Ledger.defaultPlatform(), Ledger.org("1001", "银行存款"), Ledger.monthsAgo(3));
        Ledger.record(id, Ledger.monthsAgo(3), 1, 1000, 0, 0, 40, 0, 0);
        Ledger.record(id, Ledger.monthsAgo(1), 0, 0, 0, 1040, 40, 0, 0);
        // The project is closed and was opened 3 months ago, so the chart starts there and index 2
        // is last month, the month of the payout.
        Ledger.recalcTerm(id, 0.04);
        ColumnChartView chart = (ColumnChartView) portal().findViewById(R.id.capital_columnchart);
        // With at most 1000 invested, the capital title uses 千 instead of 万.
        assertEquals("投资额.千", text(R.id.capital_title));
        chart.getOnValueTouchListener().onValueSelected(2, 0, columns(R.id.capital_columnchart).get(2).getValues().get(0));
        // That month's balance is 0 after the payout, so the rate reads ∞% rather than a share.
        assertEquals("当期投资：0.0 千\n实际收益：40.00 元\n浮动收益：40.00 元(∞%)", ShadowToast.getTextOfLatestToast());
    }

    private static int reportRows() {
        // Counts rows in the capital report table through Ledger.id.
        return Ledger.id("SELECT count(*) FROM Rpt_Captial");
    }

    @Test
    public void nineTapsOnTheSumRebuildTheReportAndOnTheImageOpenThePlatformSums() throws Exception {
        Ledger.scenario();
        MainEnterActivity portal = portal();
        // months A 15, B 3, stock 2
        assertEquals(20, reportRows());
        // The report rows are removed directly through a new DatabaseHelper, so only the taps
        // below can bring them back.
        new DatabaseHelper(portal).getWritableDatabase().execSQL("DELETE FROM Rpt_Captial");
        View sum = portal.findViewById(R.id.portal_sum_capital);
        // The first eight taps leave the table empty; the ninth rebuilds all 20 rows.
        for (int i = 0; i < 8; i++) sum.performClick();
        assertEquals(0, reportRows());
        sum.performClick();
        assertEquals(20, reportRows());

        View image = portal.findViewById(R.id.portal_sum_img);
        // The same nine-tap rule applies to the sum image, which opens the platform sums report.
        for (int i = 0; i < 8; i++) image.performClick();
        assertNull(shadowOf(portal).getNextStartedActivity());
        image.performClick();
        assertEquals(Rpt_Sum.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
    }
}
