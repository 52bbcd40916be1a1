/*
 * The test application deletes the database on the first onCreate of this instance only, before
 * super.onCreate, which opens it again; later onCreate calls keep the data.
 */
package com.pp.app.financingbook;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.dao.DatabaseHelper;

/**
 * The app as every test starts it (robolectric.properties): the database file outlives a test, so
 * it is removed before the app's own first start. A later onCreate is a returning start.
 */
public class FreshStartApp extends GG_FinancingAPP {
    private boolean started;

    @Override
    public void onCreate() {
        if (!started) {
            deleteDatabase(new DatabaseHelper(this).getDatabaseName());
            started = true;
        }
        super.onCreate();
    }
}
