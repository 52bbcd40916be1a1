/*
 * Fills the version label once in onCreate, using "--" when no version name is available, and
 * otherwise only reacts to two taps: one starts GG_LoginPrivacy on top of this screen and the
 * other finishes it.
 */
package com.pp.app.financingbook.BO;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.GG.GG_LoginPrivacy;
import com.pp.app.financingbook.R;

/**
 * Shows the app's name and version and opens the privacy policy and user agreement.
 */
public class BO_About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_about);
        // getVersionName gives null when the package lookup fails.
        String versionName = GG_FinancingAPP.getVersionName(this);
        ((TextView) findViewById(R.id.txt_version)).setText("版本 " + (versionName == null ? "--" : versionName));
    }

    /**
     * This screen stays on the back stack, so leaving the policy screen returns here.
     */
    public void onPrivacyClick(View view) {
        startActivity(new Intent(this, GG_LoginPrivacy.class));
    }

    public void onBackClick(View view) {
        finish();
    }
}
