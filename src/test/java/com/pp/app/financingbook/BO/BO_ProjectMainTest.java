package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.DatabaseHelper;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.sync.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BO_ProjectMainTest {

    /** Each test starts from a new database, set up as on the app's first start. */
    @Before
    public void freshDatabase() {
        freshStart();
    }

    static void freshStart() {
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase(new DatabaseHelper(app).getDatabaseName());
        ((GG_FinancingAPP) app).onCreate();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LinearLayout rows(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.ll_addView);
    }

    /** The row views; each follows a spacer. */
    private static android.view.View row(Activity activity, int index) {
        return rows(activity).getChildAt(2 * index + 1);
    }

    @Test
    public void portalTypeOpensTheListWhereATermDepositIsAddedAndMovesToFinished() {
        MainEnterActivity portal = Robolectric.buildActivity(MainEnterActivity.class).setup().get();
        portal.findViewById(R.id.portal_regular).performClick();
        Intent toList = next(portal);
        assertEquals(BO_ProjectMain.class.getName(), toList.getComponent().getClassName());

        ActivityController<BO_ProjectMain> controller = Robolectric.buildActivity(BO_ProjectMain.class, toList).setup();
        BO_ProjectMain list = controller.get();
        assertEquals("定期", text(list, R.id.app_title));
        assertEquals("进行中(0)", text(list, R.id.tab_executing));
        assertEquals("已结束(0)", text(list, R.id.tab_finished));
        assertEquals("没有进行中的投资", text(list, R.id.tv_content));

        list.findViewById(R.id.btn_add).performClick();
        Intent toForm = next(list);
        assertEquals(BO_Term.class.getName(), toForm.getComponent().getClassName());
        assertEquals("NEW", toForm.getStringExtra("operateType"));
        assertEquals("IN", toForm.getStringExtra("InOutFlag"));
        assertEquals("1", toForm.getStringExtra("FirstFlag"));
        assertEquals("1001", toForm.getStringExtra("FinancingType"));
        assertNull(toForm.getSerializableExtra("projectObj"));

        BO_Term form = Robolectric.buildActivity(BO_Term.class, toForm).setup().get();
        ((TextView) form.findViewById(R.id.money)).setText("10000");
        ((TextView) form.findViewById(R.id.rate)).setText("3.85");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals(true, form.isFinishing());

        controller.pause().resume();
        assertEquals("进行中(1)", text(list, R.id.tab_executing));
        assertNull(list.findViewById(R.id.tv_content));
        assertEquals(2, rows(list).getChildCount());
        Project saved = new ProjectDao(list).getLatestProjectByType("1001");
        assertEquals(saved.name, ((TextView) row(list, 0).findViewById(R.id.item_value_projectname)).getText().toString());
        assertEquals("10,000", ((TextView) row(list, 0).findViewById(R.id.item_value_balance)).getText().toString());
        assertEquals("3.85%", ((TextView) row(list, 0).findViewById(R.id.item_value_rate)).getText().toString());
        assertEquals(android.view.View.GONE, row(list, 0).findViewById(R.id.item_btn_price).getVisibility());

        row(list, 0).performClick();
        Intent toRecords = next(list);
        assertEquals(BO_OutInRecordList.class.getName(), toRecords.getComponent().getClassName());
        assertEquals(saved.id, toRecords.getIntExtra("projectId", -1));

        // the records screen closes the project; back on the list it has moved tabs
        saved.finished = 1;
        new ProjectDao(list).updateProject(saved);
        controller.pause().resume();
        assertEquals("进行中(0)", text(list, R.id.tab_executing));
        assertEquals("已结束(1)", text(list, R.id.tab_finished));
        assertEquals("没有进行中的投资", text(list, R.id.tv_content));
        list.findViewById(R.id.tab_finished).performClick();
        assertEquals(2, rows(list).getChildCount());
        assertNull(list.findViewById(R.id.tv_content));
    }

    @Test
    public void stockRowsShowNameAndCodeAndOfferThePriceUpdate() {
        Project stock = new Project();
        stock.userid = GG_FinancingAPP.userInfo.id;
        stock.typecode = "1005";
        stock.name = "stock";
        stock.stockname = "贵州茅台";
        stock.stockcode = "600519";
        stock.begindate = "2024-01-02";
        stock.banlancecapital = 12345.6;
        stock.rate = 0.1234;
        stock.platformid = 1;
        stock.orgid = 1;
        new ProjectDao(RuntimeEnvironment.getApplication()).insertProject(stock);

        Intent start = new Intent().putExtra("FinancingType", "1005").putExtra("TabState", "Executing");
        BO_ProjectMain list = Robolectric.buildActivity(BO_ProjectMain.class,
                start.setClassName("com.pp.app.financingbook", BO_ProjectMain.class.getName())).setup().get();
        assertEquals("进行中(1)", text(list, R.id.tab_executing));
        assertEquals("贵州茅台 [600519]", ((TextView) row(list, 0).findViewById(R.id.item_value_projectname)).getText().toString());
        assertEquals("12,346", ((TextView) row(list, 0).findViewById(R.id.item_value_balance)).getText().toString());
        assertEquals("12.34%", ((TextView) row(list, 0).findViewById(R.id.item_value_rate)).getText().toString());

        row(list, 0).findViewById(R.id.item_btn_price).performClick();
        Intent price = next(list);
        assertEquals(BO_Stock.class.getName(), price.getComponent().getClassName());
        assertEquals("PRICE", price.getStringExtra("InOutFlag"));
        assertEquals("0", price.getStringExtra("FirstFlag"));
        assertEquals("NEW", price.getStringExtra("operateType"));
        assertEquals("600519", ((Project) price.getSerializableExtra("projectObj")).stockcode);

        list.findViewById(R.id.btn_add).performClick();
        Intent add = next(list);
        assertEquals(BO_Stock.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("FirstFlag"));
        assertEquals("1005", add.getStringExtra("FinancingType"));

        list.findViewById(R.id.btn_feedback).performClick();
        assertEquals("BO.BO_ProjectMain", next(list).getStringExtra("requestPage"));
        list.findViewById(R.id.btn_back).performClick();
        assertEquals(true, list.isFinishing());
    }

    /** The type is put into SQL: a quote in it must not break the query. */
    @Test
    public void aQuotedTypeFindsNothingInsteadOfFailing() {
        Intent start = new Intent().putExtra("FinancingType", "10'05");
        BO_ProjectMain list = Robolectric.buildActivity(BO_ProjectMain.class,
                start.setClassName("com.pp.app.financingbook", BO_ProjectMain.class.getName())).setup().get();
        assertEquals("进行中(0)", text(list, R.id.tab_executing));
        assertNotNull(list.findViewById(R.id.tv_content));
    }
}
