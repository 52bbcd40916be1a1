/*
 * Reads the extras once in onCreate, then redraws everything through refresh, which runs on every
 * onResume and every tab tap. refresh asks ProjectDao for the per-state counts and the current
 * tab's projects. It builds one row per project, each with a spacer before it. It shows a
 * TabContentFragment message when the tab is empty and removes that message when there are rows.
 * Each row and its price button carry their Project as a tag, and the click handlers read it to
 * open the records or record a price. The add button starts BO_Stock or BO_Term with the extras
 * those forms expect.
 */
package com.pp.app.financingbook.BO;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pp.app.financingbook.Orther.TabContentFragment;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.dao.FinancingTypeDao;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.sync.Project;

import java.util.ArrayList;

/**
 * Lists the signed-in user's projects of one financing type in two tabs, running (finished=0) and
 * finished (finished=1). Started from the portal with the extras "FinancingType" and "TabState".
 * Rows open the project's records; the add button starts a new project. Every screen started from
 * here can add, move or delete a project, so the list and the counts are read again in onResume.
 */
public class BO_ProjectMain extends AppCompatActivity {
    /**
     * These are the only two values tabState holds after onCreate.
     */
    public static final String TAB_EXECUTING = "Executing";
    public static final String TAB_FINISHED = "Finished";

    private String financingType;
    private String tabState;
    private LinearLayout container;
    private TextView executingTab;
    private TextView finishedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_project_main);

        Bundle extras = getIntent().getExtras();
        financingType = extras == null ? null : extras.getString("FinancingType");
        tabState = extras == null ? null : extras.getString("TabState");
        // Any value other than "Finished" opens the running tab, as the portal asks for.
        if (!TAB_FINISHED.equals(tabState)) tabState = TAB_EXECUTING;

        // An empty type name falls back to a generic title.
        String typeName = new FinancingTypeDao(this).getName(financingType);
        ((TextView) findViewById(R.id.app_title)).setText(typeName.equals("") ? "投资项目" : typeName);
        container = (LinearLayout) findViewById(R.id.ll_addView);
        executingTab = (TextView) findViewById(R.id.tab_executing);
        finishedTab = (TextView) findViewById(R.id.tab_finished);
        // The tab bar layout is shared with TopNavigationBar, so its clicks are bound here rather
        // than through android:onClick.
        executingTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showTab(TAB_EXECUTING); }
        });
        finishedTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showTab(TAB_FINISHED); }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so refreshing here also covers the first display.
        refresh();
    }

    private void showTab(String state) {
        // The tab is remembered, so later onResume calls redraw the same tab.
        tabState = state;
        refresh();
    }

    /** Reads the counts and the projects of the current tab again and redraws both. */
    private void refresh() {
        ProjectDao projectDao = new ProjectDao(this);
        // countByFinished gives -1 for a state without projects.
        int[] counts = projectDao.countByFinished(financingType);
        // Math.max turns -1 into 0. For example, counts {3, -1} show "进行中(3)" and "已结束(0)".
        executingTab.setText("进行中(" + Math.max(counts[0], 0) + ")");
        finishedTab.setText("已结束(" + Math.max(counts[1], 0) + ")");
        // The chosen tab gets the main button colour and the other tab the plain text colour.
        boolean executing = TAB_EXECUTING.equals(tabState);
        int selected = ContextCompat.getColor(this, R.color.color_button_main);
        int other = ContextCompat.getColor(this, R.color.color_GeneralFore);
        executingTab.setTextColor(executing ? selected : other);
        finishedTab.setTextColor(executing ? other : selected);

        // The type is escaped as an SQL literal, and finished is 0 for the running tab and 1 for
        // the finished one.
        String where = "BE_Project.typecode=" + DatabaseUtils.sqlEscapeString(String.valueOf(financingType))
                + " AND BE_Project.finished=" + (executing ? 0 : 1);
        // Newest begin date comes first, and on the same day the higher id comes first.
        ArrayList<Project> projects = projectDao.getProjects(where, "BE_Project.begindate DESC, BE_Project.id DESC");

        container.removeAllViews();
        // A spacer of 10 pixels goes before every row, so the list also starts with a gap.
        for (int i = 0; i < projects.size(); i++) {
            View spaceView = new View(this);
            spaceView.setMinimumHeight(10);
            container.addView(spaceView);
            container.addView(buildRow(projects.get(i)));
        }

        // The lookup happens before the change, so an empty tab replaces any message already
        // shown, and a filled tab removes the message only if one is there.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.tab_content);
        if (projects.isEmpty()) {
            String text = executing ? "没有进行中的投资" : "没有已结束的投资";
            // commitNow applies the change before refresh returns, so the next refresh finds the
            // fragment that is actually shown.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_content, TabContentFragment.newInstance(text)).commitNow();
        } else if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
    }

    private View buildRow(Project project) {
        View row = View.inflate(this, R.layout.item_project_main, null);
        boolean stockLike = isStockType(project.typecode);
        TextView name = (TextView) row.findViewById(R.id.item_value_projectname);
        // For types 1004 and 1005 the name line reads "stockname [stockcode]". Balance and
        // interest below are grouped whole numbers, e.g. 12345.6 shows as "12,346".
        name.setText(stockLike ? project.stockname + " [" + project.stockcode + "]" : project.name);
        ((TextView) row.findViewById(R.id.item_value_begindate)).setText(project.begindate);
        ((TextView) row.findViewById(R.id.item_value_balance))
                .setText(CommonUtils.formatThousands(project.banlancecapital, 0));
        ((TextView) row.findViewById(R.id.item_value_interest))
                .setText(CommonUtils.formatThousands(project.interest, 0));
        // rate is a fraction: 0.0385 shows as "3.85%".
        ((TextView) row.findViewById(R.id.item_value_rate))
                .setText(CommonUtils.roundToScaleText(project.rate * 100, 2) + "%");
        TextView priceButton = (TextView) row.findViewById(R.id.item_btn_price);
        // Only types 1004 and 1005 get the price button, and its tag tells onPriceClick which
        // project it belongs to.
        priceButton.setVisibility(stockLike ? View.VISIBLE : View.GONE);
        priceButton.setTag(project);
        row.setTag(project);
        return row;
    }

    /** A tap on a row opens the records of its project. */
    public void onProjectClick(View view) {
        // The Project comes from the tag set in buildRow, so nothing is read from the database
        // here.
        Project project = (Project) view.getTag();
        Intent intent = new Intent(this, BO_OutInRecordList.class);
        intent.putExtra("projectId", project.id);
        startActivity(intent);
    }

    /** Records a new price for a fund or stock project. */
    public void onPriceClick(View view) {
        Project project = (Project) view.getTag();
        Intent intent = new Intent(this, BO_Stock.class);
        // The project's own type is passed, not this screen's type. The whole Project goes along
        // as "projectObj", so Project has to be Serializable or Parcelable for putExtra.
        intent.putExtra("FinancingType", project.typecode);
        intent.putExtra("operateType", "NEW");
        intent.putExtra("InOutFlag", "PRICE");
        intent.putExtra("FirstFlag", "0");
        intent.putExtra("projectObj", project);
        startActivity(intent);
    }

    /** Starts a new project of this screen's type: BO_Stock for 1004 and 1005, BO_Term otherwise. */
    public void onAddClick(View view) {
        Intent intent = new Intent(this, isStockType(financingType) ? BO_Stock.class : BO_Term.class);
        intent.putExtra("FinancingType", financingType);
        intent.putExtra("operateType", "NEW");
        intent.putExtra("InOutFlag", "IN");
        intent.putExtra("FirstFlag", "1");
        startActivity(intent);
    }

    private static boolean isStockType(String typeCode) {
        // Null gives false, so a missing type opens BO_Term and shows no price button.
        return "1004".equals(typeCode) || "1005".equals(typeCode);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onFeedBackClick(View view) {
        Intent intent = new Intent(this, BO_FeedBack.class);
        // The feedback mail names this screen as its source page.
        intent.putExtra("requestPage", getLocalClassName());
        startActivity(intent);
    }
}
