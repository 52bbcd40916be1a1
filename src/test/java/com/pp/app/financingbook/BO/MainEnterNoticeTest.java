/*
 * Drives the portal's notice feature end to end against a local mail server. Each test delivers
 * notice mails to the server's mailbox, then builds MainEnterActivity, whose background thread
 * fetches the notices, sets `notices` and posts `showNotice` to the main looper. `openPortal`
 * waits for that chain, `page` reads the HTML the notice writes to external storage, and
 * `noticeShown` checks the notice view's visibility. A new server is started, and the app pointed
 * at it, before every test and stopped after, so each test sees only its own mails. One test calls
 * `MailSender.fetchNotices` directly to check how a mail maps to a Row.
 */
package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.Util.mail.MailSender;
import com.pp.app.financingbook.entity.Row;
import com.pp.app.financingbook.stubs.LocalMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The portal's notice, read from the notice mailbox of the local mail server. */
@RunWith(RobolectricTestRunner.class)
public class MainEnterNoticeTest {
    /**
     * A fresh server per test, shared by the setup, the teardown and tests that deliver mail or
     * stop it early.
     */
    private LocalMailServer server;

    @Before
    public void startServer() {
        server = new LocalMailServer(3025, 3110).start();
        // Runs after start and before any activity is built, so the portal's fetch reaches this
        // running server.
        server.pointAppHere();
    }

    @After
    public void stopServer() {
        // Also runs after the no-server test, which has already stopped the server itself.
        server.stop();
    }

    /** Opens the portal and lets its notice thread fetch and post showNotice. */
    private static MainEnterActivity openPortal() throws InterruptedException {
        MainEnterActivity portal = Robolectric.buildActivity(MainEnterActivity.class).setup().get();
        // `notices` stays null until the fetch ends, so this polls at most 200 × 50 ms, about 10
        // s, before giving up.
        for (int i = 0; i < 200 && portal.notices == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("the notice fetch did not finish", portal.notices);
        // A set `notices` does not yet mean `showNotice` has been posted; the extra wait lets the
        // thread post it, and idling the main looper then runs it, so the views show the result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return portal;
    }

    /** The page the notice wrote for the web view. */
    private static String page(String name) throws Exception {
        // Pages are read from the FinanceBook folder of external storage, where the notice writes
        // them for its web view.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "FinanceBook/" + name).toPath()));
    }

    private static boolean noticeShown(MainEnterActivity portal) {
        return portal.findViewById(R.id.dev_web_notice).getVisibility() == View.VISIBLE;
    }

    @Test
    public void systemNoticeMailedToTheBoxShowsOnThePortalAndClosesOnItsButton() throws Exception {
        // The body holds <, > and & plus a "Link:" line with no scheme, to test escaping and link
        // building.
        server.deliverNotice("TextNotice", "系统维护 <周六> & 周日\nLink: www.example.com/?a=1&b=2", null, null);
        MainEnterActivity portal = openPortal();
        assertTrue(noticeShown(portal));
        // the mail's text and link show as text, not as markup
        assertTrue(page("SysNotice.html").contains("系统维护 &lt;周六&gt; &amp; 周日"));
        assertTrue(page("SysNotice.html").contains("href=\"http://www.example.com/?a=1&amp;b=2\""));

        ArrayList<View> close = new ArrayList<View>();
        // The close button is found by its content description inside the notice view; get(0)
        // throws if there is none.
        portal.findViewById(R.id.dev_web_notice).findViewsWithText(close, "关闭通知", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertFalse(noticeShown(portal));
    }

    @Test
    public void replyShowsOnlyToTheUserWhoseGuidItCarries() throws Exception {
        // A reply's subject carries a guid after "TextReply"; one that is not the user's guid
        // shows nothing.
        server.deliverNotice("TextReply other-user-guid", "不是给你的回复", null, null);
        assertFalse(noticeShown(openPortal()));

        // Every openPortal fetches the whole mailbox again, so the earlier reply is still there;
        // only this one, with the user's guid, shows, and it goes to UserNotice.html.
        server.deliverNotice("TextReply " + GG_FinancingAPP.userInfo.guid, "谢谢反馈，<已修复>", null, null);
        assertTrue(noticeShown(openPortal()));
        assertTrue(page("UserNotice.html").contains("谢谢反馈，&lt;已修复&gt;"));
    }

    @Test
    public void withNoMailServerThePortalOpensWithoutANotice() throws Exception {
        // With the server down the fetch fails, yet `notices` ends as an empty list rather than
        // null, or the poll in openPortal would fail.
        server.stop();
        MainEnterActivity portal = openPortal();
        assertEquals(0, portal.notices.size());
        assertFalse(noticeShown(portal));
    }

    @Test
    public void fetchNoticesMapsEachMailToARowInMailboxOrder() throws Exception {
        // deliverNotice returns the mail's id, which the Row keeps as its text; the body uses CRLF
        // and a lower-case "link:" line.
        String imgId = server.deliverNotice("ImgNotice", "春季活动\r\nlink: www.example.com/a\r\n详情见图", "spring.png", new byte[]{1, 2, 3});
        // Two spaces after the label: the value comes out trimmed, with the space between the
        // guids kept.
        server.deliverNotice("TextReply  g-1 g-2", "已修复", null, null);

        List<Row> rows = MailSender.fetchNotices();
        assertEquals(2, rows.size());
        Row img = rows.get(0);
        assertEquals("ImgNotice", img.getLabel());
        // The label is the subject's first word and the value is the rest, empty when nothing
        // follows.
        assertEquals("", img.getValue());
        assertEquals(imgId, img.getText());
        // CRLF becomes \n and the link line is taken out of the text and kept as the note.
        assertEquals("春季活动\n详情见图", img.getCategory());
        assertEquals("www.example.com/a", img.getNote());
        assertEquals("spring.png", img.getExtra());
        File saved = new File(Environment.getExternalStorageDirectory(), "FinanceBook/Attach/spring.png");
        // The attachment is saved under FinanceBook/Attach by its file name, bytes unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath()));

        Row reply = rows.get(1);
        assertEquals("TextReply", reply.getLabel());
        assertEquals("g-1 g-2", reply.getValue());
        assertEquals("已修复", reply.getCategory());
        // No link and no attachment leave note and extra null, not empty.
        assertNull(reply.getNote());
        assertNull(reply.getExtra());
    }

    @Test
    public void aSeenSystemNoticeShowsAgainOnlyWithinThreeDaysOfItsFirstShowing() throws Exception {
        String id = server.deliverNotice("TextNotice", "维护通知", null, null);
        // Setting 1002 holds this notice's id, which marks it as seen; 1003 holds the date it was
        // first shown.
        GG_FinancingAPP.settings.put("1002", id);
        GG_FinancingAPP.settings.put("1003", CommonUtils.addToDateString(CommonUtils.currentDate(), "天", -3));
        // Exactly three days back still shows the seen notice again.
        assertTrue(noticeShown(openPortal()));

        GG_FinancingAPP.settings.put("1003", CommonUtils.addToDateString(CommonUtils.currentDate(), "天", -4));
        // Four days back it stays hidden.
        assertFalse(noticeShown(openPortal()));
    }
}
