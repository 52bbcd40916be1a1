/*
 * Tests the shared list editor BO_BasList, opened from a term form for platforms and from a stock
 * form for organisations. Helpers find rows by their displayed name, type into the name field and
 * press add or rename, and insert projects that point at a platform or organisation so that
 * deleting it is refused. The first test covers validation, renaming, the delete rules and the
 * form reloading its picker. The second covers which organisations are listed and how type and
 * risk are stored.
 */
package com.pp.app.financingbook.BO;

import static com.pp.app.financingbook.BO.BO_ProjectMainTest.intent;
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

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.entity.FinancingOrg;
import com.pp.app.financingbook.entity.Platform;
import com.pp.app.financingbook.sync.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BO_BasListTest {

    /** A new-project form, as BO_ProjectMain's add button opens it. */
    private static Intent form(Class<?> cls, String type) {
        // operateType NEW with flags IN and 1 and the given FinancingType, the same extras
        // BO_ProjectMain's add button passes.
        return intent(cls).putExtra("operateType", "NEW").putExtra("InOutFlag", "IN")
                .putExtra("FirstFlag", "1").putExtra("FinancingType", type);
    }

    private static List<String> names(Activity list) {
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_addView);
        List<String> names = new ArrayList<>();
        // Names are read in child order, so assertions on names(list) also check the order on
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) names.add(text(rows.getChildAt(i), R.id.item_name));
        return names;
    }

    private static View row(Activity list, String name) {
        // The name must exist: indexOf gives -1 for a missing name, getChildAt then returns null,
        // and the caller fails with a NullPointerException.
        return ((LinearLayout) list.findViewById(R.id.ll_addView)).getChildAt(names(list).indexOf(name));
    }

    private static void enter(Activity list, String name, int button) {
        ((EditText) list.findViewById(R.id.txt_name)).setText(name);
        list.findViewById(button).performClick();
    }

    private static void delete(Activity list, String name) {
        row(list, name).findViewById(R.id.item_btn_del).performClick();
    }

    private static void projectOn(int platformId, int orgId) {
        Project project = new Project();
        project.userid = GG_FinancingAPP.userInfo.id;
        project.typecode = "1001";
        project.platformid = platformId;
        project.orgid = orgId;
        // Only user, type, platform and organisation are set, which is enough for the list to
        // treat those ids as in use.
        new ProjectDao(RuntimeEnvironment.getApplication()).insertProject(project);
    }

    @Test
    public void platformsAreAddedRenamedAndDeletedFromTheTermForm() {
        ActivityController<BO_Term> termController = Robolectric.buildActivity(BO_Term.class, form(BO_Term.class, "1001")).setup();
        BO_Term term = termController.get();
        term.onEditBasClick(term.findViewById(R.id.platformeditbtndiv));
        BO_BasList list = Robolectric.buildActivity(BO_BasList.class, next(term)).setup().get();
        // The seeded platform's name is read from the screen, so the test does not depend on its
        // wording.
        String seeded = names(list).get(0);
        assertEquals(1, names(list).size());
        // Platforms have no risk level, so the risk buttons are hidden.
        assertEquals(View.GONE, list.findViewById(R.id.rg_risktype).getVisibility());

        // A name of only spaces counts as empty: a toast appears and the list is unchanged.
        enter(list, "  ", R.id.btn_add);
        assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, names(list).size());

        enter(list, "招商银行", R.id.btn_add);
        // Rename stays hidden until a row is selected, and tapping a row copies its name into the
        // field.
        assertEquals(View.GONE, list.findViewById(R.id.btn_rename).getVisibility());
        row(list, "招商银行").performClick();
        assertEquals("招商银行", ((EditText) list.findViewById(R.id.txt_name)).getText().toString());
        enter(list, "", R.id.btn_rename);
        assertEquals("名称不能为空！", ShadowToast.getTextOfLatestToast());
        enter(list, "招行", R.id.btn_rename);
        // Renaming keeps the row in its place after the seeded one.
        assertEquals("[" + seeded + ", 招行]", names(list).toString());

        // one a project uses stays; an unused one goes; the last one stays
        projectOn(((Platform) row(list, "招行").getTag()).id, 1);
        delete(list, "招行");
        assertEquals("该平台已被投资项目使用，不能删除！", ShadowToast.getTextOfLatestToast());
        // Deleting the unused seeded platform succeeds and leaves one platform, which then may not
        // be deleted.
        delete(list, seeded);
        assertEquals("[招行]", names(list).toString());
        delete(list, "招行");
        assertEquals("至少要保留一个平台！", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.btn_back).performClick();
        assertTrue(list.isFinishing());
        // Pausing and resuming the term form makes it reload its platforms, so the picker holds
        // only the renamed one.
        termController.pause().resume();
        assertArrayEquals(new String[]{"招行"}, ((NumberPicker) term.findViewById(R.id.platform_picker)).getDisplayedValues());
    }

    @Test
    public void orgsOfTheTypeAndOfNoTypeAreListedAndNewOnesGetTypeAndRisk() {
        BO_Stock stock = Robolectric.buildActivity(BO_Stock.class, form(BO_Stock.class, "1005")).setup().get();
        stock.onEditBasClick(stock.findViewById(R.id.orgeditbtndiv));
        BO_BasList list = Robolectric.buildActivity(BO_BasList.class, next(stock)).setup().get();
        // Organisation names carry their risk level in full-width brackets. Type 1005 lists
        // organisations of that type together with those of no type, in this order.
        assertEquals("[其它（未）, 股票（高）, 国债（低）, 企业债（中）]", names(list).toString());

        // The selected risk button applies to the next organisation added, which gets the low-risk
        // suffix and riskType lowrisk.
        list.findViewById(R.id.rb_lowrisk).performClick();
        enter(list, "银行理财", R.id.btn_add);
        FinancingOrg added = (FinancingOrg) row(list, "银行理财（低）").getTag();
        assertEquals("1005 lowrisk", added.financingType + " " + added.riskType);

        row(list, "银行理财（低）").performClick();
        // Renaming changes only the name; the row keeps its low-risk suffix.
        enter(list, "券商理财", R.id.btn_rename);
        projectOn(1, added.id);
        delete(list, "券商理财（低）");
        assertEquals("该机构已被投资项目使用，不能删除！", ShadowToast.getTextOfLatestToast());
        // The unused seeded organisation is removed, and the renamed one stays at the end.
        delete(list, "企业债（中）");
        assertEquals("[其它（未）, 股票（高）, 国债（低）, 券商理财（低）]", names(list).toString());
    }
}
