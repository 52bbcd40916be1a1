package com.pp.app.financingbook.BO;

import static com.pp.app.financingbook.BO.BO_ProjectMainTest.next;
import static com.pp.app.financingbook.BO.BO_ProjectMainTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.sync.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BO_BasListTest {

    @Before
    public void freshDatabase() {
        BO_ProjectMainTest.freshStart();
    }

    private static Intent form(Class<?> cls, String type) {
        return new Intent().setClassName("com.pp.app.financingbook", cls.getName())
                .putExtra("operateType", "NEW").putExtra("InOutFlag", "IN")
                .putExtra("FirstFlag", "1").putExtra("FinancingType", type);
    }

    private static List<String> names(Activity list) {
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_addView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(rowText(rows.getChildAt(i), R.id.item_name));
        return names;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(Activity list, String name) {
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_addView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rowText(rows.getChildAt(i), R.id.item_name).equals(name)) return rows.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + names(list));
    }

    private static void type(Activity list, String name, int button) {
        ((EditText) list.findViewById(R.id.txt_name)).setText(name);
        list.findViewById(button).performClick();
    }

    private static void projectOn(int platformId, int orgId) {
        Project project = new Project();
        project.userid = GG_FinancingAPP.userInfo.id;
        project.typecode = "1001";
        project.platformid = platformId;
        project.orgid = orgId;
        new ProjectDao(org.robolectric.RuntimeEnvironment.getApplication()).insertProject(project);
    }

    @Test
    public void platformsAreAddedRenamedAndDeletedFromTheTermForm() {
        ActivityController<BO_Term> termController = Robolectric.buildActivity(BO_Term.class, form(BO_Term.class, "1001")).setup();
        BO_Term term = termController.get();
        term.onEditBasClick(term.findViewById(R.id.platformeditbtndiv));
        Intent start = next(term);
        assertEquals("Bas_Platform", start.getStringExtra("BaseName"));
        BO_BasList list = Robolectric.buildActivity(BO_BasList.class, start).setup().get();
        List<String> seeded = names(list);
        assertEquals(1, seeded.size());
        assertEquals(View.GONE, list.findViewById(R.id.rg_risktype).getVisibility());

        type(list, "  ", R.id.btn_add);
        assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(seeded, names(list));

        type(list, "招商银行", R.id.btn_add);
        assertEquals(2, names(list).size());
        assertEquals(View.GONE, list.findViewById(R.id.btn_rename).getVisibility());
        row(list, "招商银行").performClick();
        assertEquals("招商银行", ((EditText) list.findViewById(R.id.txt_name)).getText().toString());
        type(list, "", R.id.btn_rename);
        assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(list, "招行", R.id.btn_rename);
        assertEquals(seeded.get(0), names(list).get(0));
        assertEquals("招行", names(list).get(1));

        // a platform that a project uses stays; an unused one goes; the last one stays
        int usedId = ((com.pp.app.financingbook.entity.Platform) row(list, "招行").getTag()).id;
        projectOn(usedId, 1);
        row(list, "招行").findViewById(R.id.item_btn_del).performClick();
        assertEquals("该平台已被投资项目使用，不能删除！", ShadowToast.getTextOfLatestToast());
        row(list, seeded.get(0)).findViewById(R.id.item_btn_del).performClick();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        row(list, "招行").findViewById(R.id.item_btn_del).performClick();
        assertEquals("至少要保留一个平台！", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.btn_back).performClick();
        assertTrue(list.isFinishing());
        termController.pause().resume();
        assertArrayEquals(new String[]{"招行"}, ((NumberPicker) term.findViewById(R.id.platform_picker)).getDisplayedValues());
    }

    @Test
    public void orgsOfTheTypeAndOfNoTypeAreListedAndNewOnesGetTypeAndRisk() {
        BO_Stock stock = Robolectric.buildActivity(BO_Stock.class, form(BO_Stock.class, "1005")).setup().get();
        stock.onEditBasClick(stock.findViewById(R.id.orgeditbtndiv));
        Intent start = next(stock);
        assertEquals("Bas_Org", start.getStringExtra("BaseName"));
        BO_BasList list = Robolectric.buildActivity(BO_BasList.class, start).setup().get();
        assertEquals("投资机构", text(list, R.id.app_title));
        List<String> seeded = names(list);
        assertEquals("[其它（未）, 股票（高）, 国债（低）, 企业债（中）]", seeded.toString());

        list.findViewById(R.id.rb_lowrisk).performClick();
        type(list, "银行理财", R.id.btn_add);
        assertEquals("银行理财（低）", names(list).get(4));
        com.pp.app.financingbook.entity.FinancingOrg added =
                (com.pp.app.financingbook.entity.FinancingOrg) row(list, "银行理财（低）").getTag();
        assertEquals("1005", added.financingType);
        assertEquals("lowrisk", added.riskType);

        row(list, "银行理财（低）").performClick();
        type(list, "券商理财", R.id.btn_rename);
        assertEquals("券商理财（低）", names(list).get(4));

        projectOn(1, added.id);
        row(list, "券商理财（低）").findViewById(R.id.item_btn_del).performClick();
        assertEquals("该机构已被投资项目使用，不能删除！", ShadowToast.getTextOfLatestToast());
        row(list, "企业债（中）").findViewById(R.id.item_btn_del).performClick();
        assertEquals("[其它（未）, 股票（高）, 国债（低）, 券商理财（低）]", names(list).toString());
    }
}
