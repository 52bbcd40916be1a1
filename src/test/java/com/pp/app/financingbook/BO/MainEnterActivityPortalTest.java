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

import org.junit.After;
import org.junit.Before;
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
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** The portal's figures, risk pie and trend columns from the records of Ledger.scenario(). */
@RunWith(RobolectricTestRunner.class)
public class MainEnterActivityPortalTest {

    private ActivityController<MainEnterActivity> controller;

    /** Starts (or resumes) the portal and lets its delayed refresh run. */
    private MainEnterActivity portal() throws InterruptedException {
        if (controller == null) {
            controller = Robolectric.buildActivity(MainEnterActivity.class).setup();
            shadowOf(controller.get()).clearNextStartedActivities(); // the storage permission request
        } else controller.pause().resume();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        return controller.get();
    }

    @Before
    @After
    public void clear() {
        Ledger.clear();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    @Test
    public void typesShowCountBalanceInterestRateAndShareAndOpenTheirList() throws Exception {
        portal();
        assertEquals("--", text(R.id.portal_regular_count));
        assertEquals(View.VISIBLE, visibility(R.id.portal_regular_add));
        assertEquals("", text(R.id.portal_sum_capital));

        Ledger.scenario();
        MainEnterActivity portal = portal();
        // 定期: 2 open; 10385 + 5200 = 15585; interest 385 + 200; (385 + 200) / 15000 = 3.9%
        assertEquals("2个 15,585 585 3.9%", text(R.id.portal_regular_count) + text(R.id.portal_regular_unit) + " "
                + text(R.id.portal_regular_capital) + " " + text(R.id.portal_regular_interest) + " " + text(R.id.portal_regular_rate));
        // 股票: 3000 + float 500 = 3500; 500 / 3000 = 16.7%
        assertEquals("1支 3,500 500 16.7%", text(R.id.portal_stock_count) + text(R.id.portal_stock_unit) + " "
                + text(R.id.portal_stock_capital) + " " + text(R.id.portal_stock_interest) + " " + text(R.id.portal_stock_rate));
        // 15585 + 3500 = 19085: 81.7% and 18.3%
        assertEquals("19,085", text(R.id.portal_sum_capital));
        assertEquals("81.7%", text(R.id.portal_regular_capital_rate));
        assertEquals("18.3%", text(R.id.portal_stock_capital_rate));
        assertEquals(View.INVISIBLE, visibility(R.id.portal_regular_add));
        assertEquals(View.VISIBLE, visibility(R.id.portal_stock_data));
        for (int id : new int[]{R.id.portal_demand_count, R.id.portal_fund_count}) assertEquals("--", text(id));
        assertEquals(View.VISIBLE, visibility(R.id.portal_demand_add));
        assertEquals(View.VISIBLE, visibility(R.id.portal_fund_add));

        int[] rows = {R.id.portal_regular, R.id.portal_demand, R.id.portal_fund, R.id.portal_stock};
        String[] types = {"1001", "1002", "1004", "1005"};
        for (int i = 0; i < rows.length; i++) {
            portal.findViewById(rows[i]).performClick();
            Intent list = shadowOf(portal).getNextStartedActivity();
            assertEquals(BO_ProjectMain.class.getName(), list.getComponent().getClassName());
            assertEquals(types[i], list.getStringExtra("FinancingType"));
            assertEquals("Executing", list.getStringExtra("TabState"));
        }
    }

    @Test
    public void riskPieHasASliceAPercentPerRiskTypeAndNineTapsOpenItsProjects() throws Exception {
        PieChartView pie = (PieChartView) portal().findViewById(R.id.risk_chart);
        assertEquals(View.VISIBLE, visibility(R.id.img_risk_pie));
        assertEquals(1, pie.getPieChartData().getValues().size());
        assertEquals("", text(R.id.risk_chart_value1));

        Ledger.scenario();
        portal();
        assertEquals(View.INVISIBLE, visibility(R.id.img_risk_pie));
        // balances 3000 high, 5000 medium, 10000 low of 18000; smallest and largest side by side
        List<String> slices = new ArrayList<>();
        for (SliceValue s : pie.getPieChartData().getValues()) slices.add(new String(s.getLabelAsChars()) + " " + (int) s.getValue());
        assertEquals("[高风险 3000, 低风险 10000, 中风险 5000]", slices.toString());
        assertEquals("高风险 3,000（16.7%）", text(R.id.risk_chart_value1));
        assertEquals("中风险 5,000（27.8%）", text(R.id.risk_chart_value2));
        assertEquals("低风险 10,000（55.6%）", text(R.id.risk_chart_value3));
        assertEquals("", text(R.id.risk_chart_value4));

        SliceValue medium = pie.getPieChartData().getValues().get(2);
        for (int i = 0; i < 8; i++) pie.getOnValueTouchListener().onValueSelected(2, medium);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        pie.getOnValueTouchListener().onValueSelected(2, medium);
        Intent list = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Rpt_ProjectList.class.getName(), list.getComponent().getClassName());
        assertEquals("mediumrisk", list.getStringExtra("risktype"));
    }

    /** Axis labels and heights of the capital columns; the last column is the blank spacer. */
    private String columns(int chart, int series) {
        ColumnChartData data = ((ColumnChartView) controller.get().findViewById(chart)).getColumnChartData();
        ColumnChartData labelled = ((ColumnChartView) controller.get().findViewById(R.id.capital_columnchart2)).getColumnChartData();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.getColumns().size(); i++) {
            Column c = data.getColumns().get(i);
            out.append(new String(labelled.getAxisXBottom().getValues().get(i).getLabelAsChars())).append('=')
                    .append(c.getValues().get(series).getValue()).append(' ');
        }
        return out.toString().trim();
    }

    /** The labels the periods of the last 15 months get: a year for January or Q1, else MM or Qn. */
    private static List<String> periods(String type) {
        List<String> labels = new ArrayList<>();
        int last = -1;
        for (int n = 14; n >= 0; n--) {
            int y = Integer.parseInt(Ledger.monthsAgo(n).substring(0, 4)), m = Integer.parseInt(Ledger.monthsAgo(n).substring(5, 7));
            int p = type.equals("month") ? m : type.equals("quarter") ? (m + 2) / 3 : 1;
            if (y * 100 + p == last) continue;
            last = y * 100 + p;
            labels.add(p == 1 ? "" + y : type.equals("month") ? String.format("%02d", m) : "Q" + p);
        }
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
        List<String> m = periods("month");
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 12; i++) expected.append(m.get(i)).append('=').append(i < 9 ? "1.0" : i == 9 ? "1.5" : "1.8").append(' ');
        assertEquals(expected + "=2.16", columns(R.id.capital_columnchart, 0));
        assertEquals("投资额.万", text(R.id.capital_title));
        // float interest 500 of the stock this month, in 元
        assertEquals("收益.元", text(R.id.capital_title2));
        List<Column> interest = ((ColumnChartView) portal.findViewById(R.id.capital_columnchart2)).getColumnChartData().getColumns();
        assertEquals("0.0 0.0 500.0 600.0", interest.get(10).getValues().get(1).getValue() + " " + interest.get(11).getValues().get(0).getValue()
                + " " + interest.get(11).getValues().get(1).getValue() + " " + interest.get(12).getValues().get(1).getValue());

        ColumnChartView capital = (ColumnChartView) portal.findViewById(R.id.capital_columnchart);
        capital.getOnValueTouchListener().onValueSelected(11, 0, capital.getColumnChartData().getColumns().get(11).getValues().get(0));
        // 500 / 18000 = 2.78%
        assertEquals("当期投资：1.8 万\n实际收益：0.00 元\n浮动收益：500.00 元(2.78%)", ShadowToast.getTextOfLatestToast());

        for (String type : new String[]{"quarter", "year"}) {
            portal.findViewById(type.equals("year") ? R.id.btn_query_year : R.id.btn_query_quarter).performClick();
            // the balance of each period's last month: A alone first, all three now
            List<String> p = periods(type);
            String[] shown = columns(R.id.capital_columnchart, 0).split(" ");
            assertEquals(p.size() + 1, shown.length);
            assertEquals(p.get(0) + "=1.0", shown[0]);
            assertEquals(p.get(p.size() - 1) + "=1.8", shown[p.size() - 1]);
        }
        portal.findViewById(R.id.btn_query_month).performClick();
        assertEquals(expected + "=2.16", columns(R.id.capital_columnchart, 0));
    }

    private static int reportRows() {
        return Ledger.id("SELECT count(*) FROM Rpt_Captial");
    }

    @Test
    public void nineTapsOnTheSumRebuildTheReportAndOnTheImageOpenThePlatformSums() throws Exception {
        Ledger.scenario();
        MainEnterActivity portal = portal();
        // months A 15, B 3, stock 2
        assertEquals(20, reportRows());
        new com.pp.app.financingbook.dao.DatabaseHelper(portal).getWritableDatabase().execSQL("DELETE FROM Rpt_Captial");
        View sum = portal.findViewById(R.id.portal_sum_capital);
        for (int i = 0; i < 8; i++) sum.performClick();
        assertEquals(0, reportRows());
        sum.performClick();
        assertEquals(20, reportRows());

        View image = portal.findViewById(R.id.portal_sum_img);
        for (int i = 0; i < 8; i++) image.performClick();
        assertNull(shadowOf(portal).getNextStartedActivity());
        image.performClick();
        assertEquals(Rpt_Sum.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
    }
}
