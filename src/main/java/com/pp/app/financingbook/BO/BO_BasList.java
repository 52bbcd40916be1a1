/*
 * Lets the user add, rename and delete the entries that the project forms pick from. onCreate
 * reads the extras once into isOrg and financingType. Every change goes through the DAO and then
 * loadList, which rebuilds the rows from the database and clears the selection. Each row carries
 * its Platform or FinancingOrg as a view tag, both on the row and on its delete button, so the
 * click handlers get the entity without a lookup. The risk choice is shown only for orgs and is
 * read only when an org is added.
 */
package com.pp.app.financingbook.BO;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.FinancingOrgDao;
import com.pp.app.financingbook.dao.PlatformDao;
import com.pp.app.financingbook.entity.EnumItem;
import com.pp.app.financingbook.entity.FinancingOrg;
import com.pp.app.financingbook.entity.Platform;

import java.util.ArrayList;

/**
 * Edits the user's platforms (extra BaseName "Bas_Platform") or the orgs of one financing type
 * together with the orgs of no type (BaseName "Bas_Org", extra FinancingType). The pickers of
 * BO_Term and BO_Stock reload their lists in onResume when this screen closes.
 */
public class BO_BasList extends AppCompatActivity {
    /**
     * These are the values of the "BaseName" extra; any other value, or no extras at all, opens
     * the platform list.
     */
    public static final String BAS_PLATFORM = "Bas_Platform";
    public static final String BAS_ORG = "Bas_Org";

    /** Radio buttons in the order of EnumItem.getRiskLevels(): highrisk, mediumrisk, lowrisk, other. */
    private static final int[] RISK_BUTTON_IDS = {R.id.rb_highrisk, R.id.rb_mediumrisk, R.id.rb_lowrisk, R.id.rb_other};

    private boolean isOrg;
    /**
     * This is never null after onCreate, so listOrgs and new orgs always get a string.
     */
    private String financingType;
    private EditText nameEdit;
    private RadioGroup riskGroup;
    private TextView renameButton;
    private LinearLayout container;
    /** The Platform or FinancingOrg whose row was tapped, or null. */
    private Object selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_bas_list);

        Bundle extras = getIntent().getExtras();
        isOrg = extras != null && BAS_ORG.equals(extras.getString("BaseName"));
        financingType = extras == null ? null : extras.getString("FinancingType");
        // Orgs of no type are stored with an empty type, which is what a missing type means here.
        if (financingType == null) financingType = "";

        ((TextView) findViewById(R.id.app_title)).setText(isOrg ? "投资机构" : "投资平台");
        nameEdit = (EditText) findViewById(R.id.txt_name);
        riskGroup = (RadioGroup) findViewById(R.id.rg_risktype);
        // Platforms carry no risk level, so the choice is hidden for them.
        riskGroup.setVisibility(isOrg ? View.VISIBLE : View.GONE);
        renameButton = (TextView) findViewById(R.id.btn_rename);
        container = (LinearLayout) findViewById(R.id.ll_addView);
        loadList();
    }

    private ArrayList<Platform> listPlatforms() {
        return new PlatformDao(this).getPlatforms();
    }

    private ArrayList<FinancingOrg> listOrgs() {
        // sqlEscapeString quotes the type as a literal before it goes into the raw where clause.
        // The second condition adds the orgs that belong to every type, and the rows come back
        // ordered by id.
        String where = "(" + FinancingOrg.colFinancingType + "=" + DatabaseUtils.sqlEscapeString(financingType)
                + " OR " + FinancingOrg.colFinancingType + "='')";
        return new FinancingOrgDao(this).listOrgs(where, FinancingOrg.colId);
    }

    /** Redraws the list and clears the selection. */
    private void loadList() {
        // Clearing first hides the rename button, since the selected object may not be among the
        // new rows.
        select(null);
        container.removeAllViews();
        if (isOrg) {
            // A row reads as the name followed by its risk label, e.g. "name（高）".
            for (FinancingOrg org : listOrgs()) addRow(org, org.name + riskLabel(org.riskType));
        } else {
            for (Platform platform : listPlatforms()) addRow(platform, platform.name);
        }
    }

    private void addRow(Object item, String text) {
        View row = View.inflate(this, R.layout.item_bas_list, null);
        ((TextView) row.findViewById(R.id.item_name)).setText(text);
        // The same entity is the tag of both views, so a handler on either view can read it
        // without knowing which one was tapped.
        row.setTag(item);
        row.findViewById(R.id.item_btn_del).setTag(item);
        container.addView(row);
    }

    /** Same labels as the org picker of BO_Term. */
    private static String riskLabel(String riskType) {
        if ("highrisk".equals(riskType)) return "（高）";
        if ("mediumrisk".equals(riskType)) return "（中）";
        if ("lowrisk".equals(riskType)) return "（低）";
        // Any other value, including null, gets the unrated label.
        return "（未）";
    }

    private void select(Object item) {
        selectedItem = item;
        renameButton.setVisibility(item == null ? View.GONE : View.VISIBLE);
        if (item != null) {
            // Anything that is not a Platform is cast to FinancingOrg, so only these two types may
            // ever be selected.
            nameEdit.setText(item instanceof Platform ? ((Platform) item).name : ((FinancingOrg) item).name);
        }
    }

    /** Tapping a row puts its name into the edit box, ready for renaming. */
    public void onItemClick(View view) {
        select(view.getTag());
    }

    /** Returns the trimmed name, or null after telling the user that an empty name is not saved. */
    private String enteredName() {
        String name = nameEdit.getText().toString().trim();
        // Input of only spaces is trimmed to empty and refused here.
        if (name.equals("")) {
            Toast.makeText(getApplicationContext(), "名称不能为空！", Toast.LENGTH_SHORT).show();
            return null;
        }
        return name;
    }

    public void onAddClick(View view) {
        String name = enteredName();
        // enteredName has already shown the toast.
        if (name == null) return;
        if (isOrg) {
            FinancingOrg org = new FinancingOrg();
            org.name = name;
            // A new org belongs to this screen's type. When no type was passed, it is stored with
            // the empty type, and listOrgs then shows it under every type.
            org.financingType = financingType;
            org.riskType = checkedRiskType();
            new FinancingOrgDao(this).insert(org);
            GG_FinancingAPP.logDao.log("FinancingOrg", "New", name);
        } else {
            Platform platform = new Platform();
            platform.name = name;
            new PlatformDao(this).insertPlatform(platform);
            GG_FinancingAPP.logDao.log("Platform", "New", name);
        }
        // The reload also drops any selection, so renaming needs a new tap on a row.
        nameEdit.setText("");
        Toast.makeText(getApplicationContext(), "添加成功！", Toast.LENGTH_SHORT).show();
        loadList();
    }

    /** Saves the edited name of the selected row; an org keeps its type and risk. */
    public void onRenameClick(View view) {
        // Without a tapped row the rename button is hidden, so this return only guards a stray
        // call.
        if (selectedItem == null) return;
        String name = enteredName();
        if (name == null) return;
        // The selected object came from the current rows, so its id and its other fields go back
        // unchanged along with the new name.
        if (selectedItem instanceof FinancingOrg) {
            FinancingOrg org = (FinancingOrg) selectedItem;
            org.name = name;
            new FinancingOrgDao(this).update(org);
            GG_FinancingAPP.logDao.log("FinancingOrg", "Update", name);
        } else {
            Platform platform = (Platform) selectedItem;
            platform.name = name;
            new PlatformDao(this).updatePlatform(platform);
            GG_FinancingAPP.logDao.log("Platform", "Update", name);
        }
        nameEdit.setText("");
        Toast.makeText(getApplicationContext(), "修改成功！", Toast.LENGTH_SHORT).show();
        loadList();
    }

    /**
     * Deletes the row's platform or org unless a project uses it. The last entry is kept, because
     * the pickers of BO_Term and BO_Stock cannot show an empty list.
     */
    public void onDeleteClick(View view) {
        Object item = view.getTag();
        boolean deleted;
        if (item instanceof FinancingOrg) {
            // The count is read fresh over the same set the screen shows, the type's orgs plus the
            // untyped ones. So deleting from a list of two goes ahead, and deleting from a list of
            // one is refused.
            if (listOrgs().size() <= 1) {
                Toast.makeText(getApplicationContext(), "至少要保留一个机构！", Toast.LENGTH_SHORT).show();
                return;
            }
            FinancingOrg org = (FinancingOrg) item;
            // A false result means the DAO deleted nothing, which this screen reports as the org
            // being in use.
            deleted = new FinancingOrgDao(this).deleteIfUnused(org.id);
            if (!deleted) {
                Toast.makeText(getApplicationContext(), "该机构已被投资项目使用，不能删除！", Toast.LENGTH_SHORT).show();
                return;
            }
            GG_FinancingAPP.logDao.log("FinancingOrg", "Delete", org.name);
        } else {
            if (listPlatforms().size() <= 1) {
                Toast.makeText(getApplicationContext(), "至少要保留一个平台！", Toast.LENGTH_SHORT).show();
                return;
            }
            Platform platform = (Platform) item;
            deleted = new PlatformDao(this).deletePlatform(platform.id);
            if (!deleted) {
                Toast.makeText(getApplicationContext(), "该平台已被投资项目使用，不能删除！", Toast.LENGTH_SHORT).show();
                return;
            }
            GG_FinancingAPP.logDao.log("Platform", "Delete", platform.name);
        }
        // The box may still hold the name of a row tapped earlier, so it is cleared.
        nameEdit.setText("");
        Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
        loadList();
    }

    private String checkedRiskType() {
        // Index i of RISK_BUTTON_IDS maps to index i of the levels. When no button is checked, or
        // the checked id is not one of the four, the last level is used.
        String[] riskLevels = EnumItem.getRiskLevels();
        for (int i = 0; i < RISK_BUTTON_IDS.length; i++) {
            if (riskGroup.getCheckedRadioButtonId() == RISK_BUTTON_IDS[i]) return riskLevels[i];
        }
        return riskLevels[riskLevels.length - 1];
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
