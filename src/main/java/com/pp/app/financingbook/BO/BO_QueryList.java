/*
 * Lets the user search stocks by typed text and pick one, handing the choice back to the activity
 * that started this screen. onQueryClick clears the result container and passes the input to
 * searchStocks, which asks StockDao for matching rows and inflates one row view per result, while
 * bindItemClick makes each row clickable. A row click reads that row's code and name from its view
 * tags, sets result code 1011 with both as extras and finishes. The view and string fields are
 * shared by every row, so after a search they hold only the last row's values.
 */
package com.pp.app.financingbook.BO;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pp.app.financingbook.R;
import com.pp.app.financingbook.dao.StockDao;

import java.util.ArrayList;
import java.util.HashMap;

public class BO_QueryList extends AppCompatActivity {
    private StockDao database;
    private LinearLayout resultLayout;
    private EditText queryInput;
    private TextView stockCodeView;
    private TextView stockNameView;

    private String queryText;
    private String stockCode;
    private String stockName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_query_list);
        queryInput = findViewById(R.id.txtquery);
        database = new StockDao(this);
    }


    public void onQueryClick(View view) {
        // The container is looked up on each click and emptied first, so repeated searches replace
        // the old rows instead of appending to them.
        resultLayout = findViewById(R.id.ll_addView);
        resultLayout.removeAllViewsInLayout();
        queryText = queryInput.getText().toString();
        searchStocks(queryText);
    }

    private void searchStocks(String queryStr) {
        // Null or empty input adds no rows, so the screen stays blank after the clear above.
        if (queryStr != null && !queryStr.equals("")) {
            // Match the input against stock code, name and pinyin; single quotes are escaped for SQL
            String querySql = "StockCode ||' '|| StockName ||' '|| StockPingYing like '%" + queryStr.replace("'", "''") + "%' ";
            // Each row map is read by the lowercase keys "stockcode" and "stockname"; a row
            // without one of them yields null and toString throws.
            ArrayList<HashMap<String, String>> itemList = database.getStockList(querySql);
            for (int i = 0; i < itemList.size(); i++) {
                View childView = View.inflate(this, R.layout.item_list_stockinfo, null);
                stockCodeView = childView.findViewById(R.id.item_stockcode_info);
                stockNameView = childView.findViewById(R.id.item_stockname_info);
                stockCode = itemList.get(i).get("stockcode").toString();
                stockName = itemList.get(i).get("stockname").toString();
                // A code such as 600000 is shown as "[ 600000 ]", while the tag keeps the bare
                // code so the click handler can return it without stripping brackets.
                stockCodeView.setText("[ " + stockCode + " ]");
                stockCodeView.setTag(stockCode);
                stockNameView.setText(stockName);
                stockNameView.setTag(stockName);
                resultLayout.addView(childView);
                bindItemClick(childView);
            }
        }
    }

    private void bindItemClick(View childView) {
        RelativeLayout childLayout = childView.findViewById(R.id.Item_StockList);
        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked RelativeLayout, so findViewById searches only that row; the
                // tags are read here because the shared fields hold the last inflated row, not the
                // clicked one.
                stockCode = v.findViewById(R.id.item_stockcode_info).getTag().toString();
                stockName = v.findViewById(R.id.item_stockname_info).getTag().toString();
                Intent intent = new Intent();
                intent.putExtra("stockcode", stockCode);
                intent.putExtra("stockname", stockName);
                // The caller must check for result code 1011 to read the "stockcode" and
                // "stockname" extras.
                BO_QueryList.this.setResult(1011, intent);
                BO_QueryList.this.finish();
            }
        });
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onFeedBackClick(View view) {
        Intent intent = new Intent(this, BO_FeedBack.class);
        // Passes this screen's class name so the feedback screen can record where the request came
        // from.
        intent.putExtra("requestPage", this.getLocalClassName());
        startActivity(intent);
    }

}
