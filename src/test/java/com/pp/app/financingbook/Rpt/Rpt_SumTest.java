/*
 * Checks the platform report Rpt_Sum and the Rpt_ProjectList it opens, with Ledger.scenario plus a
 * project moved to another user. `row` reads text views from data row i of ll_addView, where row i
 * is child 2i + 1, and `list` builds a Rpt_ProjectList from an intent. Control is followed through
 * clicks: a platform row's arrow opens the list, and a list row opens BO_OutInRecordList with the
 * project's id.
 */
package com.pp.app.financingbook.Rpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp.app.financingbook.BO.BO_OutInRecordList;
import com.pp.app.financingbook.Ledger;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The platform report and the project list it opens, from the records of Ledger.scenario(). */
@RunWith(RobolectricTestRunner.class)
public class Rpt_SumTest {


    private static LinearLayout rows(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.ll_addView);
    }

    /** The texts of row i (rows follow a spacer each). */
    private static String row(Activity activity, int i, int... ids) {
        StringBuilder out = new StringBuilder();
        // Texts are joined with single spaces and trimmed, for example "平台B （27.8%） 5,000".
        for (int id : ids) out.append(((TextView) rows(activity).getChildAt(2 * i + 1).findViewById(id)).getText()).append(' ');
        return out.toString().trim();
    }

    private static Rpt_ProjectList list(Intent intent) {
        // The intent's target is reset to Rpt_ProjectList, so a started intent or a bare one with
        // only extras both work.
        return Robolectric.buildActivity(Rpt_ProjectList.class, intent.setClass(Ledger.app(), Rpt_ProjectList.class)).setup().get();
    }

    @Test
    public void platformsWithTheirShareAndBarOpenTheirProjectsAndThoseTheirRecords() throws Exception {
        // With no data the layout still has one child and no platform rows.
        assertEquals(1, rows(Robolectric.buildActivity(Rpt_Sum.class).setup().get()).getChildCount());

        int[] ids = Ledger.scenario();
        // a project of another user on this device stays out of the report
        int other = Ledger.term("他人定期", Ledger.defaultPlatform(), Ledger.org("1001", "银行存款"), Ledger.monthsAgo(3), 7000, 0, 0.03);
        // Raising userid hands this project to another user, so its 7000 must not reach any total
        // below.
        new DatabaseHelper(Ledger.app()).getWritableDatabase().execSQL("UPDATE BE_Project SET userid=userid+1 WHERE id=?", new Object[]{other});
        Rpt_Sum sum = Robolectric.buildActivity(Rpt_Sum.class).setup().get();
        // The main looper is moved on 600 ms each pass, with short real sleeps, so the bar sizing
        // posted 500 ms after onResume runs.
        for (int i = 0; i < 50; i++) { // onResume sizes the bars from a thread 500 ms later
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Two platform rows give five children.
        assertEquals(5, rows(sum).getChildCount());
        // 默认平台 10000 + 3000, 平台B 5000, of 18000
        assertEquals("默认平台 （72.2%） 13,000", row(sum, 0, R.id.txt_platform, R.id.txt_rate, R.id.txt_caption));
        // 5000 of 18000 is 27.8%, formatted with grouping as 5,000.
        assertEquals("平台B （27.8%） 5,000", row(sum, 1, R.id.txt_platform, R.id.txt_rate, R.id.txt_caption));
        // bars on 320 px less 80 dp at density 1: 240 × 13/18 and 240 × 5/18
        assertEquals(320, sum.getResources().getDisplayMetrics().widthPixels);
        // 240 × 13000 / 18000 = 173.3 gives 173.
        assertEquals(173, rows(sum).getChildAt(1).findViewById(R.id.bar_captial_values).getLayoutParams().width);
        // 240 × 5000 / 18000 = 66.7 gives 67, so widths are rounded, not truncated.
        assertEquals(67, rows(sum).getChildAt(3).findViewById(R.id.bar_captial_values).getLayoutParams().width);
        assertEquals(240, rows(sum).getChildAt(1).findViewById(R.id.bar_captial_gray).getWidth()); // the bars' track

        // The arrow of row 0 opens the projects of 默认平台.
        rows(sum).getChildAt(1).findViewById(R.id.item_right_image).performClick();
        Intent toList = shadowOf(sum).getNextStartedActivity();
        assertEquals(Rpt_ProjectList.class.getName(), toList.getComponent().getClassName());
        Rpt_ProjectList list = list(toList);
        // Two open projects of 默认平台; the other user's deposit on the same platform is left out.
        assertEquals(5, rows(list).getChildCount());
        // open projects of 默认平台 by begin date: name, begin date, balance, interest
        int[] fields = {R.id.item_value_projectname, R.id.item_value_begindate, R.id.item_value_captial, R.id.item_value_interest};
        assertEquals("定期A " + Ledger.monthsAgo(14) + " 10,000 385", row(list, 0, fields));
        // The stock shows its balance 100 × 30 and its float gain of 500.
        assertEquals("茅台 " + Ledger.monthsAgo(1) + " 3,000 500", row(list, 1, fields));

        // Child 3 is data row 1, the stock, so the intent carries ids[2].
        rows(list).getChildAt(3).performClick();
        Intent toRecords = shadowOf(list).getNextStartedActivity();
        assertEquals(BO_OutInRecordList.class.getName(), toRecords.getComponent().getClassName());
        assertEquals(ids[2], toRecords.getIntExtra("projectId", -1));

        // from the risk pie
        assertEquals("定期B", row(list(new Intent().putExtra("risktype", "mediumrisk")), 0, R.id.item_value_projectname));
        // No project has the risk type "other", so only the single base child is left.
        assertEquals(1, rows(list(new Intent().putExtra("risktype", "other"))).getChildCount());
    }
}
