/*
 * Lists active projects filtered by platform or by risk type, and opens BO_OutInRecordList for a
 * project when its row is tapped. onCreate reads the filter from the launching Intent.
 * populateList then builds a SQL condition, fetches DetailItems through ReportDao and inflates one
 * row per item into ll_addView. Each row carries its item as a view tag for the click handler.
 */
package com.pp.app.financingbook.Rpt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp.app.financingbook.BO.BO_FeedBack;
import com.pp.app.financingbook.BO.BO_OutInRecordList;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.sync.DetailItem;
import com.pp.app.financingbook.dao.ReportDao;

import java.util.ArrayList;

public class Rpt_ProjectList extends AppCompatActivity {
    private LinearLayout container;
    /**
     * Rpt_Sum sends platformId as the text of a numeric id, which is why it goes into the SQL
     * without quotes.
     */
    String platformId, riskType;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_projectlist);
        Bundle extras = getIntent().getExtras();
        platformId = extras.getString("platformId");
        riskType = extras.getString("risktype");
        container = (LinearLayout) findViewById(R.id.ll_addView);
        populateList(null);
    }
    private void populateList(View view) {
        ReportDao db = new ReportDao(Rpt_ProjectList.this);
        String sqlcondition = null; View spaceView;
        // platformId wins when both extras are present; with neither, the condition stays null and
        // getActiveProjects receives null.
        if(platformId != null) sqlcondition = " platformid=" + platformId;
        // single quotes are doubled so the value stays inside the SQL string literal
        else if(riskType != null) sqlcondition = " risktype='" + riskType.replace("'", "''") + "'";
        ArrayList<DetailItem> dataList = db.getActiveProjects(sqlcondition);
        for(int i = 0; i < dataList.size(); i++) {
            spaceView = new View(Rpt_ProjectList.this);
            // A spacer of at least 20 px goes above every row; its empty-string tag sets it apart
            // from row views, which are tagged with a DetailItem.
            spaceView.setMinimumHeight(20); spaceView.setTag(""); container.addView(spaceView);
            View view_item = View.inflate(Rpt_ProjectList.this, R.layout.item_rpt_project_list, null);
            TextView txtProject = (TextView) view_item.findViewById(R.id.item_value_projectname);
            TextView txtDate = (TextView) view_item.findViewById(R.id.item_value_begindate);
            TextView txtCapital = (TextView) view_item.findViewById(R.id.item_value_captial);
            TextView txtInterest = (TextView) view_item.findViewById(R.id.item_value_interest);
            // code holds the project name and date its begin date.
            txtProject.setText(dataList.get(i).code);
            txtDate.setText(dataList.get(i).date);
            txtCapital.setText(CommonUtils.formatThousands(dataList.get(i).amount, 0));
            txtInterest.setText(CommonUtils.formatThousands(dataList.get(i).price, 0));
            // The row keeps its DetailItem, so the click handler recovers the tapped item from the
            // view alone, without an index into dataList.
            view_item.setTag(dataList.get(i));
            view_item.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { openRecordList(view); }});
            container.addView(view_item);
        }
        spaceView = new View(Rpt_ProjectList.this);
        // A 150 px spacer after the last row, added even when dataList is empty, leaves room at
        // the bottom.
        spaceView.setMinimumHeight(150); spaceView.setTag(""); container.addView(spaceView);
    }

    private void openRecordList(View view) {
        DetailItem objItem = (DetailItem) view.getTag();
        Intent intent = new Intent(Rpt_ProjectList.this, BO_OutInRecordList.class);
        intent.putExtra("projectId", objItem.id);
        startActivity(intent);
    }
    /**
     * Public with a single View parameter, the form a layout's android:onClick attribute calls.
     */
    public void onBackClick(View view) { finish(); }

    public void onFeedBackClick(View view) {
        Intent intent = new Intent(this, BO_FeedBack.class);
        // getLocalClassName gives this activity's class name relative to the app package, naming
        // the page the feedback comes from.
        intent.putExtra("requestPage",getLocalClassName());
        startActivity(intent);
    }
}
