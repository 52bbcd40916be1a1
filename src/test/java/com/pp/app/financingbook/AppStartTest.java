/*
 * Robolectric test of app start-up. It checks that the application has already created a user,
 * that a fresh portal shows placeholder figures and its entry buttons, and that running the
 * application's onCreate again reuses the same database user. It also checks that a user who
 * signed in later is listed first. Native graphics mode lets the portal be drawn into a real
 * bitmap, saved as a PNG for inspection.
 */
package com.pp.app.financingbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pp.app.financingbook.BO.MainEnterActivity;
import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.dao.DatabaseHelper;
import com.pp.app.financingbook.dao.UserDao;
import com.pp.app.financingbook.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The launcher as a first-time and a returning user; also saves the portal to target/portal.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the portal and lets its delayed refresh run. */
    static MainEnterActivity startPortal() throws InterruptedException {
        // setup() drives the activity through create, start and resume, so the delayed refresh has
        // already been scheduled when the loop starts.
        ActivityController<MainEnterActivity> controller = Robolectric.buildActivity(MainEnterActivity.class).setup();
        // onResume refreshes the figures from a thread, 500 ms later on the main looper
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        return controller.get();
    }

    @Test
    public void firstStartOpensThePortalEmptyAndASecondStartFindsTheSameUser() throws Exception {
        User first = GG_FinancingAPP.userInfo;
        assertNotNull(first.guid);
        // The application's start-up has already run before the test body, so userInfo and
        // settings are filled without starting any activity.
        assertEquals("1001", GG_FinancingAPP.settings.get("1005"));

        MainEnterActivity portal = startPortal();
        for (int id : new int[]{R.id.portal_regular_count, R.id.portal_demand_count, R.id.portal_fund_count, R.id.portal_stock_count}) {
            // With no projects, every count shows the "--" placeholder rather than zero.
            assertEquals("--", ((TextView) portal.findViewById(id)).getText().toString());
        }
        for (int id : new int[]{R.id.portal_regular_add, R.id.img_risk_pie, R.id.img_capital_trend, R.id.img_interest_trend}) {
            assertEquals(View.VISIBLE, portal.findViewById(id).getVisibility());
        }
        savePicture(portal);

        ((GG_FinancingAPP) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(first.id, GG_FinancingAPP.userInfo.id);
        assertEquals(first.guid, GG_FinancingAPP.userInfo.guid);
        Cursor users = new DatabaseHelper(portal).getReadableDatabase().rawQuery("SELECT id FROM Bas_User", null);
        // Exactly one row in Bas_User shows that the second start inserted nothing.
        assertEquals(1, users.getCount());
        users.close();

        // a second user signed in later: the user list holds both, the last one signed in first
        User later = new User();
        later.name = "第二用户";
        later.loginDate = CommonUtils.currentDateTime();
        // The new user's login time is the current time, later than the first user's, which is
        // what the assertion below expects to put them first.
        new UserDao(portal).insertUser(later);
        ArrayList<User> all = new UserDao(portal).getAllUsers();
        // Size and first name are compared as one string, so a failure shows both values.
        assertEquals("2 第二用户", all.size() + " " + all.get(0).name);
    }

    private static void savePicture(MainEnterActivity portal) throws Exception {
        View root = portal.getWindow().getDecorView();
        // Exact 1080 by 2200 measure specs force a phone-sized layout whatever display Robolectric
        // reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist; the PNG
        // format ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/portal.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
