/*
 * Robolectric tests of BO_QueryList, the stock search screen. One test types queries into
 * txtquery, taps the search icon and reads the result rows, matching by pinyin initials, code or
 * part of a name. The other starts the search from BO_Stock's query icon, taps a row and hands the
 * result intent back to the stock form, whose code and name fields fill in.
 */
package com.pp.app.financingbook.BO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pp.app.financingbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching the shipped stock list and handing the tapped stock back to BO_Stock. */
@RunWith(RobolectricTestRunner.class)
public class BO_QueryListTest {

    /** Types the query and taps the search icon next to the field; returns the result rows. */
    static ViewGroup search(BO_QueryList list, String query) {
        // The query goes into the field first, because the search icon reads the field's text when
        // it is tapped.
        TextView field = list.findViewById(R.id.txtquery);
        field.setText(query);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
        // The rows are direct children of ll_addView, with no spacers between them.
        return list.findViewById(R.id.ll_addView);
    }

    static String code(ViewGroup rows, int i) {
        // The code is shown in brackets, for example [ 600519 ].
        return ((TextView) rows.getChildAt(i).findViewById(R.id.item_stockcode_info)).getText().toString();
    }

    @Test
    public void findsByPinyinInitialsCodeOrNameAndAnEmptyQueryListsNothing() {
        BO_QueryList list = Robolectric.buildActivity(BO_QueryList.class).setup().get();
        // Four initials of the stock's name find exactly one row.
        ViewGroup rows = search(list, "gzmt");
        assertEquals(1, rows.getChildCount());
        assertEquals("[ 600519 ]", code(rows, 0));
        assertEquals("贵州茅台", ((TextView) rows.getChildAt(0).findViewById(R.id.item_stockname_info)).getText().toString());

        // from any reading of a character with two: 行 hang or xing, 长 chang or zhang
        assertEquals("[ 600036 ]", code(search(list, "zsyh"), 0));
        assertEquals("[ 000001 ]", code(search(list, "payh"), 0));
        assertEquals("[ 600900 ]", code(search(list, "cjdl"), 0));

        // A full six-digit code gives a single match.
        assertEquals("[ 601318 ]", code(search(list, "601318"), 0));
        assertEquals(1, search(list, "601318").getChildCount());
        // Two characters from the middle of a name are enough to find it.
        assertEquals("[ 000858 ]", code(search(list, "五粮"), 0));
        // An empty query clears the list and adds no rows.
        assertEquals(0, search(list, "").getChildCount());
    }

    @Test
    public void aTappedRowGoesBackToTheStockFormAsCodeAndName() {
        // The same extras the project list sends for a new stock buy.
        Intent start = new Intent().putExtra("operateType", "NEW").putExtra("InOutFlag", "IN")
                .putExtra("FirstFlag", "1").putExtra("FinancingType", "1005");
        BO_Stock stock = Robolectric.buildActivity(BO_Stock.class, start).setup().get();
        stock.findViewById(R.id.imgStockQuery).performClick();
        // The query icon starts BO_QueryList for a result, so the intent is read from the
        // for-result queue.
        Intent toQuery = shadowOf(stock).getNextStartedActivityForResult().intent;
        assertEquals(BO_QueryList.class.getName(), toQuery.getComponent().getClassName());

        BO_QueryList list = Robolectric.buildActivity(BO_QueryList.class, toQuery).setup().get();
        // Two initials match two names, and the first of them is tapped.
        ViewGroup rows = search(list, "pa"); // 中国平安, 平安银行
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.Item_StockList).performClick();
        assertTrue(list.isFinishing());
        // The search screen finishes with result code 1011 and carries the stock's code and name
        // as extras.
        assertEquals(1011, shadowOf(list).getResultCode());
        Intent back = shadowOf(list).getResultIntent();
        assertEquals("601318", back.getStringExtra("stockcode"));
        assertEquals("中国平安", back.getStringExtra("stockname"));

        // Handing the result back runs BO_Stock's result handling, which writes code and name into
        // the form's fields.
        shadowOf(stock).receiveResult(toQuery, 1011, back);
        assertEquals("601318", ((TextView) stock.findViewById(R.id.stockcode)).getText().toString());
        assertEquals("中国平安", ((TextView) stock.findViewById(R.id.stockname)).getText().toString());
    }
}
