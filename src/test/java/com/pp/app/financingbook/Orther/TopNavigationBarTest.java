/*
 * Opens TopNavigationBar, checks that its executing tab exists, then adds a TabContentFragment to
 * the tab content area with commitNow, so the fragment's view exists at once and its text can be
 * read.
 */
package com.pp.app.financingbook.Orther;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.pp.app.financingbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopNavigationBarTest {

    @Test
    public void topBarOpensAndTheFragmentShowsItsText() {
        TopNavigationBar bar = Robolectric.buildActivity(TopNavigationBar.class).setup().get();
        assertNotNull(bar.findViewById(R.id.tab_executing));

        bar.getSupportFragmentManager().beginTransaction()
                .add(R.id.tab_content, TabContentFragment.newInstance("没有进行中的投资")).commitNow();
        assertEquals("没有进行中的投资", ((TextView) bar.findViewById(R.id.tv_content)).getText().toString());
    }
}
