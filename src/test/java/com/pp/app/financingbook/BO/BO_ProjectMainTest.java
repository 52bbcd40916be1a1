/*
 * Robolectric tests of the project list screen BO_ProjectMain. They reach it from the portal or
 * build it straight from an intent, then read its title, tab counts and rows and check the intents
 * its buttons and rows start. Data goes in either through the BO_Term form or straight through
 * ProjectDao. After each write the tests pause and resume the controller so the list reloads. The
 * static helpers read text by view id and pick rows out of ll_addView, where a spacer sits before
 * each row.
 */
package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.sync.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BO_ProjectMainTest {

    /** Each test starts from a new database, set up as on the app's first start. */

    static Intent next(Activity activity) {
        // Takes the next started intent off Robolectric's record of started activities, so each
        // tap is read once in the order it happened.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass; any other view type fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Intent intent(Class<?> cls) {
        // An explicit component by package and class name, so the activity can be built without
        // going through a launcher.
        return new Intent().setClassName("com.pp.app.financingbook", cls.getName());
    }

    /** Row views in ll_addView, each after a spacer. */
    private static View row(Activity list, int index) {
        // The children alternate spacer, row, spacer, row, so row i is child 2i+1; for example,
        // row 0 is child 1 and row 1 is child 3.
        return ((LinearLayout) list.findViewById(R.id.ll_addView)).getChildAt(2 * index + 1);
    }

    private static int rowCount(Activity list) {
        // Integer division pairs each spacer with its row, so 2 children count as 1 row.
        return ((LinearLayout) list.findViewById(R.id.ll_addView)).getChildCount() / 2;
    }

    /**
     * Follows one term deposit from the portal to the finished tab.
     */
    @Test
    public void portalTypeOpensTheListWhereATermDepositIsAddedAndMovesToFinished() {
        MainEnterActivity portal = Robolectric.buildActivity(MainEnterActivity.class).setup().get();
        portal.findViewById(R.id.portal_regular).performClick();
        // Building from the intent the portal started carries the portal's extras, so the list
        // opens on the type that the add button later passes on as 1001.
        ActivityController<BO_ProjectMain> controller = Robolectric.buildActivity(BO_ProjectMain.class, next(portal)).setup();
        BO_ProjectMain list = controller.get();
        // The empty state: both tabs read 0 and tv_content holds the no-projects text.
        assertEquals("定期 进行中(0) 已结束(0) 没有进行中的投资", text(list, R.id.app_title) + " "
                + text(list, R.id.tab_executing) + " " + text(list, R.id.tab_finished) + " " + text(list, R.id.tv_content));

        list.findViewById(R.id.btn_add).performClick();
        Intent toForm = next(list);
        assertEquals(BO_Term.class.getName(), toForm.getComponent().getClassName());
        // A first deposit of a new project: operation NEW, direction IN, FirstFlag 1, and no
        // projectObj because there is no project yet.
        assertEquals("NEW IN 1 1001", toForm.getStringExtra("operateType") + " " + toForm.getStringExtra("InOutFlag")
                + " " + toForm.getStringExtra("FirstFlag") + " " + toForm.getStringExtra("FinancingType"));
        assertNull(toForm.getSerializableExtra("projectObj"));
        BO_Term form = Robolectric.buildActivity(BO_Term.class, toForm).setup().get();
        ((TextView) form.findViewById(R.id.money)).setText("10000");
        ((TextView) form.findViewById(R.id.rate)).setText("3.85");
        form.findViewById(R.id.btn_save).performClick();
        // A finishing form is the sign that the save passed validation and was written.
        assertTrue(form.isFinishing());

        // The pause and resume make the list reload from the database.
        controller.pause().resume();
        Project saved = new ProjectDao(list).getLatestProjectByType("1001");
        assertEquals("进行中(1)", text(list, R.id.tab_executing));
        // Once there are rows, tv_content is no longer in the hierarchy at all, so findViewById
        // returns null rather than a hidden view.
        assertNull(list.findViewById(R.id.tv_content));
        assertEquals(1, rowCount(list));
        // The balance is shown with a thousands separator and the stored rate as a percent: 10000
        // becomes 10,000 and 0.0385 becomes 3.85%.
        assertEquals(saved.name + " 10,000 3.85%", text(row(list, 0), R.id.item_value_projectname) + " "
                + text(row(list, 0), R.id.item_value_balance) + " " + text(row(list, 0), R.id.item_value_rate));
        // The price button is hidden on term deposit rows; the stock test shows it on type 1005.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_btn_price).getVisibility());
        row(list, 0).performClick();
        Intent toRecords = next(list);
        assertEquals(BO_OutInRecordList.class.getName(), toRecords.getComponent().getClassName());
        // The record list finds the project by its id, with -1 as the test's marker for a missing
        // extra.
        assertEquals(saved.id, toRecords.getIntExtra("projectId", -1));

        // the records screen closes the project; back on the list it has moved tabs
        saved.finished = 1;
        // Setting finished to 1 through the DAO stands in for the records screen closing the
        // project.
        new ProjectDao(list).updateProject(saved);
        controller.pause().resume();
        assertEquals("进行中(0) 已结束(1) 没有进行中的投资", text(list, R.id.tab_executing) + " "
                + text(list, R.id.tab_finished) + " " + text(list, R.id.tv_content));
        // Switching tabs rebuilds ll_addView with the finished project's row.
        list.findViewById(R.id.tab_finished).performClick();
        assertEquals(1, rowCount(list));
        assertNull(list.findViewById(R.id.tv_content));
    }

    /**
     * A stock row, written straight to the database, shows name and code together and offers the
     * price button.
     */
    @Test
    public void stockRowsShowNameAndCodeAndOfferThePriceUpdate() {
        Project stock = new Project();
        stock.userid = GG_FinancingAPP.userInfo.id;
        stock.typecode = "1005";
        stock.stockname = "贵州茅台";
        stock.stockcode = "600519";
        // 12345.6 is rounded to 12,346 on the row, and the rate 0.1234 shows as 12.34%.
        stock.banlancecapital = 12345.6;
        stock.rate = 0.1234;
        new ProjectDao(RuntimeEnvironment.getApplication()).insertProject(stock);

        // Opened directly, the list takes its type and starting tab from the FinancingType and
        // TabState extras.
        BO_ProjectMain list = Robolectric.buildActivity(BO_ProjectMain.class,
                intent(BO_ProjectMain.class).putExtra("FinancingType", "1005").putExtra("TabState", "Executing")).setup().get();
        assertEquals("进行中(1)", text(list, R.id.tab_executing));
        assertEquals("贵州茅台 [600519] 12,346 12.34%", text(row(list, 0), R.id.item_value_projectname) + " "
                + text(row(list, 0), R.id.item_value_balance) + " " + text(row(list, 0), R.id.item_value_rate));

        row(list, 0).findViewById(R.id.item_btn_price).performClick();
        Intent price = next(list);
        assertEquals(BO_Stock.class.getName(), price.getComponent().getClassName());
        // The price button opens BO_Stock in price mode: operation NEW, InOutFlag PRICE, FirstFlag
        // 0, and the row's project passed as projectObj.
        assertEquals("NEW PRICE 0", price.getStringExtra("operateType") + " " + price.getStringExtra("InOutFlag")
                + " " + price.getStringExtra("FirstFlag"));
        assertEquals("600519", ((Project) price.getSerializableExtra("projectObj")).stockcode);

        list.findViewById(R.id.btn_add).performClick();
        Intent add = next(list);
        assertEquals(BO_Stock.class.getName(), add.getComponent().getClassName());
        // Adding from the list always begins a new project, so FirstFlag is 1 and the list's type
        // is passed on.
        assertEquals("1 1005", add.getStringExtra("FirstFlag") + " " + add.getStringExtra("FinancingType"));

        list.findViewById(R.id.btn_feedback).performClick();
        // The feedback screen is told which page it came from through requestPage.
        assertEquals("BO.BO_ProjectMain", next(list).getStringExtra("requestPage"));
        list.findViewById(R.id.btn_back).performClick();
        assertTrue(list.isFinishing());
    }
}
