/*
 * Checks the record list of a term-deposit project: which buttons it shows, its summary figures,
 * its rows, and how it redraws after each editor result. Project setup, typing, clicking and the
 * round trip through the editor come from BO_TermTest's helpers. viaList runs the given steps on
 * the editor opened from the list and returns the intent that opened it.
 */
package com.pp.app.financingbook.BO;

import static com.pp.app.financingbook.BO.BO_TermTest.assertResult;
import static com.pp.app.financingbook.BO.BO_TermTest.click;
import static com.pp.app.financingbook.BO.BO_TermTest.list;
import static com.pp.app.financingbook.BO.BO_TermTest.newProject;
import static com.pp.app.financingbook.BO.BO_TermTest.records;
import static com.pp.app.financingbook.BO.BO_TermTest.row;
import static com.pp.app.financingbook.BO.BO_TermTest.text;
import static com.pp.app.financingbook.BO.BO_TermTest.type;
import static com.pp.app.financingbook.BO.BO_TermTest.viaList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.pp.app.financingbook.R;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The records of one project, with its buttons and summary, and the editor opened on a row. */
@RunWith(RobolectricTestRunner.class)
public class BO_OutInRecordListTest {

    @Test
    public void theListShowsATermDepositOpensTheEditorOnARowAndRefreshesAfterEachResult() {
        // A term deposit of 10000 at 3.85: the interest is 10000 × 3.85 % = 385, so the expected
        // capital is 10,385 and the displayed rate rounds to 3.9%.
        Project p = newProject("1001", "10000", "3.85", 2024, 3, 15);
        BO_OutInRecordList list = list(p).get();
        // A term deposit offers neither extra deposits nor the full-withdrawal button; only the
        // maturity redemption is shown.
        assertEquals(View.GONE, list.findViewById(R.id.btn_in_money).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.btn_out_allmoney).getVisibility());
        assertEquals("到期赎回", text(list, R.id.btn_out_money));
        assertEquals(p.name + "|0|10,385|385|3.9%", text(list, R.id.projectname) + "|" + text(list, R.id.has_get_interest)
                + "|" + text(list, R.id.has_set_capital) + "|" + text(list, R.id.will_get_interest) + "|" + text(list, R.id.avg_rate));
        // A new term project starts with three record rows.
        assertEquals(3, ((LinearLayout) list.findViewById(R.id.ll_addView)).getChildCount());
        assertEquals("投入 10000.00 2024-03-15", text(row(list, 0), R.id.item_lable_outinflag) + " "
                + text(row(list, 0), R.id.item_value_money) + " " + text(row(list, 0), R.id.item_value_date));

        // an edit is drawn into its row
        Intent edit = viaList(list, row(list, 0).findViewById(R.id.item_list_info), t -> {
            type(t, R.id.moneydiv, "20000");
            click(t, R.id.btn_save);
        });
        // The editor opened from a row gets EDIT with the row's flags and type, and receives the
        // record and the project as serialised objects, matched here by id.
        assertEquals("EDIT IN 1 1001", edit.getStringExtra("operateType") + " " + edit.getStringExtra("InOutFlag")
                + " " + edit.getStringExtra("FirstFlag") + " " + edit.getStringExtra("FinancingType"));
        assertEquals(records(p).get(0).id, ((OutInRecord) edit.getSerializableExtra("InOutRecordObj")).id);
        assertEquals(p.id, ((Project) edit.getSerializableExtra("projectObj")).id);
        // Raising the deposit to 20000 doubles the interest to 770, so the summary becomes 20,770
        // and the row shows 20000.00.
        assertEquals("20000.00 20,770", text(row(list, 0), R.id.item_value_money) + " " + text(list, R.id.has_set_capital));

        // redeemed in full the project is finished; lowering the redemption opens it again
        viaList(list, list.findViewById(R.id.btn_out_money), t -> click(t, R.id.btn_save));
        assertEquals(View.GONE, list.findViewById(R.id.btn_out_money).getVisibility());
        // Row 1 is the redemption record. Lowering it to 20000 reopens the project, and both
        // summary fields then read 770.
        viaList(list, row(list, 1).findViewById(R.id.item_list_info), t -> {
            type(t, R.id.moneydiv, "20000");
            click(t, R.id.btn_save);
            assertResult(t, BO_Term.RESULT_RECORD, "Move", "Record");
        });
        assertEquals(View.VISIBLE, row(list, 1).getVisibility());
        assertEquals("支取 20000.00", text(row(list, 1), R.id.item_lable_outinflag) + " " + text(row(list, 1), R.id.item_value_money));
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_out_money).getVisibility());
        assertEquals("770 770", text(list, R.id.has_get_interest) + " " + text(list, R.id.has_set_capital));

        click(list, R.id.btn_back);
        // Back hands RESULT_BACK to the caller and finishes the list.
        assertResult(list, BO_OutInRecordList.RESULT_BACK, "Move", "Record");
        assertEquals(true, list.isFinishing());
    }
}
