/*
 * Opens the feedback screen the way a user does, from a term form's feedback button. A successful
 * send must produce a mail carrying the text, the page name and the user's guid. For failures,
 * blank text is refused before sending, and a stopped server is reported while the screen stays
 * open. A LocalMailServer is started on two local ports before each test and stopped after it, so
 * each test sees only its own mails.
 */
package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.stubs.LocalMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback from the term form's feedback button, sent to the local mail server's feedback box. */
@RunWith(RobolectricTestRunner.class)
public class BO_FeedBackTest {
    private LocalMailServer server;

    @Before
    public void startServer() {
        server = new LocalMailServer(3026, 3111).start();
        server.pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static BO_FeedBack openFromTermForm() {
        Intent toForm = new Intent(RuntimeEnvironment.getApplication(), BO_Term.class)
                .putExtra("FinancingType", "1001").putExtra("operateType", "NEW")
                .putExtra("InOutFlag", "IN").putExtra("FirstFlag", "1");
        BO_Term form = Robolectric.buildActivity(BO_Term.class, toForm).setup().get();
        form.findViewById(R.id.btn_feedback).performClick();
        Intent toFeedback = shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(BO_FeedBack.class, toFeedback).setup().get();
    }

    /** Types the text, taps send and waits (bounded) for a toast other than the one shown before. */
    private static String send(BO_FeedBack feedback, String text) throws InterruptedException {
        // The previous toast is the baseline; the result is whichever toast appears next.
        String before = ShadowToast.getTextOfLatestToast();
        ((EditText) feedback.findViewById(R.id.txt_feedback)).setText(text);
        feedback.findViewById(R.id.btn_send).performClick();
        // Up to 300 rounds of 50 ms, about 15 seconds, each idling the main looper so results
        // posted from a sending thread can run. A new toast with the same text as the old one
        // cannot be noticed, so the loop would then wait the full bound.
        for (int i = 0; i < 300 && equal(before, ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean equal(String a, String b) {
        // Null-safe, because getTextOfLatestToast is null before any toast has been shown.
        return a == null ? b == null : a.equals(b);
    }

    @Test
    public void feedbackArrivesInTheFeedbackBoxWithItsTextPageAndUser() throws Exception {
        BO_FeedBack feedback = openFromTermForm();
        assertEquals("反馈已发送，谢谢！", send(feedback, "到期收益算错了"));
        assertTrue(feedback.isFinishing());

        List<String> mails = server.feedbackMails();
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).contains("到期收益算错了"));
        assertTrue(mails.get(0).contains("BO.BO_Term"));
        assertTrue(mails.get(0).contains(GG_FinancingAPP.userInfo.guid));
    }

    @Test
    public void emptyTextIsNotSentAndAFailedSendSaysSoAndStays() throws Exception {
        BO_FeedBack feedback = openFromTermForm();
        assertEquals("请先填写反馈内容", send(feedback, "  "));
        // The short wait gives any send that was started by mistake time to reach the server
        // before the mailbox is checked.
        Thread.sleep(300);
        assertTrue(server.feedbackMails().isEmpty());

        // With the server stopped, the next send cannot connect; the screen must stay open with
        // send enabled again so the user can retry.
        server.stop();
        assertEquals("反馈发送失败，请稍后再试", send(feedback, "有内容"));
        assertFalse(feedback.isFinishing());
        assertTrue(feedback.findViewById(R.id.btn_send).isEnabled());
    }
}
