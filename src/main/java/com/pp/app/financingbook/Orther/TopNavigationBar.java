/*
 * An activity that only shows the gg_top_navigation_bar layout; everything on screen comes from
 * that layout.
 */
package com.pp.app.financingbook.Orther;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pp.app.financingbook.R;

public class TopNavigationBar extends AppCompatActivity{
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gg_top_navigation_bar);
    }

}
