/*
 * Shows per-platform balances as rows with a name, rate, total and horizontal bar, and opens
 * Rpt_ProjectList when a row's right image is tapped. onCreate builds the rows once from
 * ReportDao.getPlatformBalances. Each onResume starts a thread that posts adjustBarWidths to a
 * static Handler with a 500 ms delay. adjustBarWidths picks out the rows by their itemTag and
 * sizes each values bar from the ProjectSummary stored on the row's right image.
 */
package com.pp.app.financingbook.Rpt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pp.app.financingbook.BO.BO_FeedBack;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.sync.ProjectSummary;
import com.pp.app.financingbook.dao.ReportDao;

import java.util.ArrayList;

public class Rpt_Sum extends AppCompatActivity {
    private LinearLayout container;
    /**
     * Marks platform rows in the container; spacers carry an empty-string tag, so adjustBarWidths
     * can tell the two apart.
     */
    private String itemTag = "Item";
    /**
     * Static, so every instance shares it; it posts to the looper of the thread that initialised
     * this class.
     */
    private static Handler handler = new Handler();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_sum);
        container = (LinearLayout) findViewById(R.id.ll_addView);
        populateList(null);
    }
    private void populateList(View view) {
        ReportDao db = new ReportDao(Rpt_Sum.this);
        ArrayList<ProjectSummary> dataList = db.getPlatformBalances(); View spaceView;
        for(int i = 0; i < dataList.size(); i++) {
            spaceView = new View(Rpt_Sum.this);
            spaceView.setMinimumHeight(10); spaceView.setTag(""); container.addView(spaceView);
            View itemView = View.inflate(Rpt_Sum.this, R.layout.item_rpt_platform_sum, null);
            itemView.setTag(itemTag); final ImageView imageLeft = (ImageView) itemView.findViewById(R.id.item_left_image);
            final ImageView imageRight = (ImageView) itemView.findViewById(R.id.item_right_image);
            TextView txtPlatform = (TextView) itemView.findViewById(R.id.txt_platform);
            TextView txtRate = (TextView) itemView.findViewById(R.id.txt_rate);
            TextView txtValues = (TextView) itemView.findViewById(R.id.txt_caption);
            TextView valuesBar = (TextView) itemView.findViewById(R.id.bar_captial_values);
            TextView grayBar = (TextView) itemView.findViewById(R.id.bar_captial_gray);
            txtPlatform.setText(dataList.get(i).name);
            // interest is a fraction, so 0.085 becomes 8.5 and is formatted at scale 1 inside
            // full-width parentheses.
            txtRate.setText("（" + CommonUtils.formatThousands(dataList.get(i).interest * 100, 1) + "%）");
            txtValues.setText(CommonUtils.formatThousands(dataList.get(i).totalIn, 0));
            valuesBar.setTag(CommonUtils.formatThousands(dataList.get(i).interest, 4));
            // adjustBarWidths reads this tag to get the bar width, and openProjectList reads it on
            // a tap.
            imageRight.setTag(dataList.get(i));
            imageRight.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { openProjectList(view); }
            });
            container.addView(itemView);
        }
        spaceView = new View(Rpt_Sum.this);
        spaceView.setMinimumHeight(150); spaceView.setTag(""); container.addView(spaceView);
    }
    private void openProjectList(View view) {
        ProjectSummary item = (ProjectSummary) view.getTag();
        Intent intent = new Intent(Rpt_Sum.this, Rpt_ProjectList.class);
        intent.putExtra("platformId", String.valueOf(item.id));
        startActivity(intent);
    }
    private void adjustBarWidths(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float logicalDensity = metrics.density;
        // Full screen width minus 80 dp; for example, 1080 px wide at density 2.0 gives 1080 - 160
        // = 920 px.
        int maxWidth = metrics.widthPixels - dpToPx(Rpt_Sum.this, 80);
        for(int i = 0; i < container.getChildCount(); i++) {
            View childView = container.getChildAt(i);
            // String.valueOf turns a null tag into "null", so untagged children are skipped
            // without a NullPointerException, and spacers tagged "" are skipped too.
            if(String.valueOf(childView.getTag()).equals(itemTag)){
                TextView grayBar = (TextView) childView.findViewById(R.id.bar_captial_gray);
                TextView valBar = (TextView) childView.findViewById(R.id.bar_captial_values);
                TextView txtRate = (TextView) childView.findViewById(R.id.txt_rate);
                ImageView imageRight = (ImageView) childView.findViewById(R.id.item_right_image);
                ProjectSummary item = (ProjectSummary) imageRight.getTag();
                // The width is interest times maxWidth, so 0.085 × 920 = 78.2 px; a rate of 1.0
                // would fill the whole available width.
                Double barWidth = maxWidth * item.interest;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) valBar.getLayoutParams();
                // The double becomes zero-scale text through roundToScaleText and is parsed back
                // to an int for the layout width.
                params.width = Integer.valueOf(CommonUtils.roundToScaleText(barWidth, 0));
                valBar.setLayoutParams(params);
            }
        }
    }
    /**
     * COMPLEX_UNIT_DIP multiplies dp by the display density, then the cast truncates: 80 dp at 2.0
     * gives 160 px.
     */
    private int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Runs on every resume, while rows are built only in onCreate, so returning here re-sizes the
     * existing bars without rebuilding them.
     */
    @Override protected void onResume() {
        super.onResume();
        Thread thread = new Thread(new Runnable(){
            @Override public void run() {
                Runnable runnable = new Runnable() {
                    @Override public void run() { adjustBarWidths(); }
                };
                // The sizing runs on the handler's thread 500 ms later; this background thread
                // ends right after posting.
                handler.postDelayed(runnable, 500);
            }
        });
        thread.start();
    }

    public void onBackClick(View view) { finish(); }

    public void onFeedBackClick(View view) {
        Intent intent = new Intent(this, BO_FeedBack.class);
        intent.putExtra("requestPage",getLocalClassName());
        startActivity(intent);
    }
}
