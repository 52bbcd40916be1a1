/*
 * Follows the navigation chain from the portal's top-left button to the about screen, on to the
 * privacy policy and back again. It checks the target class of each started intent and that each
 * back button finishes its screen.
 */
package com.pp.app.financingbook.BO;

import static com.pp.app.financingbook.BO.BO_ProjectMainTest.next;
import static com.pp.app.financingbook.BO.BO_ProjectMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pp.app.financingbook.GG.GG_LoginPrivacy;
import com.pp.app.financingbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BO_AboutTest {

    @Test
    public void portalTopLeftOpensAboutWithVersionAndPrivacyPolicy() {
        MainEnterActivity portal = Robolectric.buildActivity(MainEnterActivity.class).setup().get();
        portal.findViewById(R.id.btn_back).performClick();
        // The intent the portal started is read back and checked; the about activity is then built
        // from it separately, because Robolectric does not launch it.
        Intent toAbout = next(portal);
        assertEquals(BO_About.class.getName(), toAbout.getComponent().getClassName());

        BO_About about = Robolectric.buildActivity(BO_About.class, toAbout).setup().get();
        assertEquals("版本 1.0", text(about, R.id.txt_version));
        about.findViewById(R.id.btn_privacy).performClick();
        Intent toPrivacy = next(about);
        assertEquals(GG_LoginPrivacy.class.getName(), toPrivacy.getComponent().getClassName());

        GG_LoginPrivacy privacy = Robolectric.buildActivity(GG_LoginPrivacy.class, toPrivacy).setup().get();
        // Back is pressed innermost first. Each screen finishes on its own, so the about screen
        // still needs its own back press.
        privacy.findViewById(R.id.btn_back).performClick();
        assertTrue(privacy.isFinishing());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
