/*
 * Shows the in and out records of one project and opens an editor activity to add or edit them.
 * The project is read from the database by the id passed in the launching intent. onCreate loads
 * the project, picks one of three load-and-bind pairs by the project's type code, sets up the
 * bottom buttons and fills the summary header. Each row carries its record, flow direction and
 * first flag as view tags, which openRecordEditor reads when the row's info block is tapped.
 * onActivityResult applies the editor's reported operation by rebinding, hiding or rebuilding
 * rows, and onBackClick hands the last operation back to the caller.
 */
package com.pp.app.financingbook.BO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;
import com.pp.app.financingbook.dao.OutInRecordDao;
import com.pp.app.financingbook.dao.ProjectDao;

import java.util.ArrayList;

public class BO_OutInRecordList extends Activity {

    /**
     * Copy of project.typecode. Every switch on it in this class compares against the same four
     * codes, and an unlisted code falls to the default branch where the switch has one.
     */
    private String typeCode = "";
    private Project project;
    private Project spareProject;
    /**
     * Kept apart from project so the project can be reread by id after an edit and the record
     * lists can be queried.
     */
    private int projectId;
    /**
     * A value of 1 hides the out buttons in onCreate; any other value leaves them as the type
     * switch set them.
     */
    private int finished;

    private TextView outMoneyButton;
    private TextView allOutButton;
    private TextView inMoneyButton;
    private ImageView backButton;
    private ImageView feedbackButton;

    private LinearLayout recordContainer ;

    /**
     * Result code sent to the caller only by onBackClick, carrying optType and optObj.
     */
    public static final int RESULT_BACK = 201;
    /**
     * The two request codes let onActivityResult tell a new record started from a bottom button
     * apart from an edit of a tapped row.
     */
    public static final int REQUEST_ADD = 101;
    public static final int REQUEST_EDIT = 102;
    /**
     * Last operation the editor reported, set in onActivityResult and returned to the caller. It
     * stays "DoNot" until a matching editor result arrives, and each later one overwrites it, so
     * only the latest operation is reported.
     */
    private String optType = "DoNot";
    /**
     * Whether that operation touched a record or the whole project; it is always set together with
     * optType.
     */
    private String optObj = "Record";

    private OutInRecord spareRecord;

    /**
     * Row being edited and its record id, set in openRecordEditor so that a "Brush" or "Del"
     * result can update just that row. null and -1 mean no row is selected, as while a new record
     * is being added.
     */
    private View selectedView = null;
    private int selectedRecordId = -1;


    /**
     * Also rerun as onCreate(null) from onActivityResult to rebuild the screen. setContentView
     * inflates a fresh layout, so old rows, spacers and any buttons hidden earlier are discarded,
     * and every view below is looked up again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_out_in_record_list);

        // The launching intent carries the project id as an int extra "projectId"; Bundle.getInt
        // reads a missing key as 0.
        Bundle extras = getIntent().getExtras();
        int selectedProjectid = extras.getInt("projectId");

        ProjectDao projectDao = new ProjectDao(this);
        project = projectDao.getProject(selectedProjectid);
        if (project==null){

        }
        // typeCode and finished are copied once here and change only when onCreate runs again.
        projectId = project.id;
        finished = project.finished;
        typeCode = project.typecode;

        // The load methods append rows to this container, so it must be looked up before the
        // switch below runs.
        recordContainer = (LinearLayout) findViewById(R.id.ll_addView);

        // Codes "1001", "1002" and any unlisted code get term rows, which list every record.
        // "1004" and "1005" get rows built from a list that leaves out records with ioflag 2.
        switch (project.typecode) {
            case "1001":
                loadTermRecords(null);
                break;
            case "1002":
                loadTermRecords(null);
                break;
            case "1004":
                loadFundRecords(null);
                break;
            case "1005":
                loadStockRecords(null);
                break;
            default:
                loadTermRecords(null);
                break;
        }

        outMoneyButton = (TextView) findViewById(R.id.btn_out_money);
        allOutButton = (TextView) findViewById(R.id.btn_out_allmoney);
        inMoneyButton = (TextView) findViewById(R.id.btn_in_money);
        // This switch has no default: an unlisted code keeps the buttons' layout text and
        // visibility. For "1001" only the out button remains visible.
        switch (typeCode) {
            case "1001":
                inMoneyButton.setVisibility(View.GONE);
                allOutButton.setVisibility(View.GONE);
                outMoneyButton.setText("到期赎回");
                break;
            case "1002":
                inMoneyButton.setText("存入");
                outMoneyButton.setText("支取");
                allOutButton.setText("全部支取");
                break;
            case "1004":
                allOutButton.setVisibility(View.GONE);
                inMoneyButton.setText("购买");
                outMoneyButton.setText("赎回");
                break;
            case "1005":
                allOutButton.setVisibility(View.GONE);
                inMoneyButton.setText("加仓");
                outMoneyButton.setText("减仓");
                break;
        }


        // A finished project hides both out buttons, so only an in record can still be added; the
        // in button stays unless the type switch hid it.
        if (finished == 1){
            outMoneyButton.setVisibility(View.GONE);
            allOutButton.setVisibility(View.GONE);
        }

        TextView titel = (TextView) findViewById(R.id.app_title);
        titel.setText("投资记录");

        backButton = (ImageView) findViewById(R.id.btn_back);
        feedbackButton = (ImageView) findViewById(R.id.btn_feedback);

        // Runs after the rows are loaded; refreshSummary closes the activity when project is null.
        refreshSummary();
    }

    /**
     * Fills the header from the current project field, so callers reread project from the database
     * first. Interest received is total interest minus banlanceinterest: interest 500 with
     * banlanceinterest 200 shows 300. The capital figure adds banlancecapital and
     * banlanceinterest: 10000 + 200 shows 10200. rate is a fraction shown as a percent with one
     * decimal: 0.035 shows 3.5%.
     */
    private void refreshSummary() {
        if (project !=null) {
            // Codes "1004" and "1005" show stockname with stockcode in square brackets beneath it.
            // Other codes show the project name and clear the sub name.
            if (project.typecode.equals("1004") || project.typecode.equals("1005")) {
                TextView projectName = (TextView) findViewById(R.id.projectname);
                projectName.setText(project.stockname);
                TextView subProjectName = (TextView) findViewById(R.id.projectsubname);
                subProjectName.setText("[" + project.stockcode + "]");
            } else {
                TextView projectName = (TextView) findViewById(R.id.projectname);
                projectName.setText(project.name);
                TextView subProjectName = (TextView) findViewById(R.id.projectsubname);
                subProjectName.setText("");
            }

            TextView has_get_interest = (TextView) findViewById(R.id.has_get_interest);
            has_get_interest.setText(CommonUtils.formatThousands(project.interest - project.banlanceinterest, 0));

            TextView has_set_capital = (TextView) findViewById(R.id.has_set_capital);
            has_set_capital.setText(CommonUtils.formatThousands(project.banlancecapital + project.banlanceinterest, 0));

            TextView will_get_interest = (TextView) findViewById(R.id.will_get_interest);
            will_get_interest.setText(CommonUtils.formatThousands(project.banlanceinterest, 0));

            TextView avg_rate = (TextView) findViewById(R.id.avg_rate);
            avg_rate.setText(CommonUtils.roundToScaleText(project.rate*100, 1) + "%");
        }else{
            // With no project there is nothing to show, so the screen closes.
            finish();
        }
    }


    /**
     * Appends one row per record, each followed by a 5-pixel spacer, then one 150-pixel spacer
     * below the last row. With no records only that end spacer is added.
     */
    private void loadTermRecords(View view){

        View addItemView;
        OutInRecordDao outInRecordDao = new OutInRecordDao(this);
        // listByProject returns the project's records, and the rows appear in the order of this
        // list.
        ArrayList<OutInRecord> records = outInRecordDao.listByProject(projectId);

        for (int i = 0;i<records.size();i++)
        {
            addItemView = View.inflate(this,R.layout.item_list_regular_inoutrecord,null);

            // The binder stores the record and its flags as tags on the row. The handler set by
            // bindItemClick reads them when the row is tapped.
            bindTermRecord(addItemView,records.get(i));
            recordContainer.addView(addItemView);
            bindItemClick(addItemView);

            View viewSpace = new View(this);
            viewSpace.setMinimumHeight(5);
            recordContainer.addView(viewSpace);
        }

        View viewSpace = new View(this);
        viewSpace.setMinimumHeight(150);
        recordContainer.addView(viewSpace);
    }

    /**
     * Also called again on an existing row after a "Brush" result, so it writes into whatever view
     * it is given. ioflag 1 is drawn as an in row on the left showing inamount. Any other ioflag
     * is drawn as an out row pushed to the right showing outamount.
     */
    private void bindTermRecord(View addItemView,OutInRecord spareRecord){
        LinearLayout infoView = (LinearLayout) addItemView.findViewById(R.id.item_list_info);
        ImageView inImage = (ImageView) addItemView.findViewById(R.id.item_left_image);
        ImageView outImage = (ImageView) addItemView.findViewById(R.id.item_right_image);
        TextView ioFlagLable = (TextView)addItemView.findViewById(R.id.item_lable_outinflag);
        if (spareRecord.ioflag==1) {
            ((TextView) addItemView.findViewById(R.id.item_value_money)).setText(CommonUtils.formatAmount(spareRecord.inamount));

            addItemView.setTag(R.id.tag_ioFlag, "IN");
            ioFlagLable.setText("投入");
            outImage.setVisibility(View.GONE);

            infoView.setBackgroundResource(R.mipmap.item_bg_left);

            // firstflag 1 swaps the left image for the bank icon; other values keep the layout's
            // image.
            if (spareRecord.firstflag == 1) {
                inImage.setImageResource(R.mipmap.bank);
            }
        } else {
            ((TextView) addItemView.findViewById(R.id.item_value_money)).setText(CommonUtils.formatAmount(spareRecord.outamount));
            addItemView.setTag(R.id.tag_ioFlag, "OUT");

            // The info block sits in a RelativeLayout; aligning it to the parent's right places
            // out rows on the opposite side from in rows.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            infoView.setLayoutParams(params);

            ioFlagLable.setText("支取");
            inImage.setVisibility(View.GONE);

            infoView.setBackgroundResource(R.mipmap.item_bg_right2);
        }

        ((TextView) addItemView.findViewById(R.id.item_value_date)).setText(spareRecord.recorddate);

        // These three tags are what openRecordEditor reads from a row: the record object, "IN" or
        // "OUT", and firstflag as a string.
        addItemView.setTag(R.id.tag_ioRecordObj, spareRecord);
        addItemView.setTag(R.id.tag_firstFlag, String.valueOf(spareRecord.firstflag));

    }

    /**
     * Same row, spacer and end-spacer pattern as loadTermRecords, but the list comes from
     * listExcludingIoFlag2 and the rows use the stock item layout.
     */
    private void loadStockRecords(View view){
        View addItemView;

        OutInRecordDao outInRecordDao = new OutInRecordDao(this);
        ArrayList<OutInRecord> records = outInRecordDao.listExcludingIoFlag2(projectId);

        for (int i = 0;i<records.size();i++)
        {
            addItemView = View.inflate(this,R.layout.item_list_stock_inoutrecord,null);
            bindStockRecord(addItemView,records.get(i));
            recordContainer.addView(addItemView);
            bindItemClick(addItemView);

            View viewSpace = new View(this);
            viewSpace.setMinimumHeight(5);
            recordContainer.addView(viewSpace);
        }

        View viewSpace = new View(this);
        viewSpace.setMinimumHeight(150);
        recordContainer.addView(viewSpace);
    }

    /**
     * Stock rows show price, quantity and amount rounded to two decimals. In rows hide the
     * interest block. Out rows show the record's rate as a percent with two decimals (rate 0.1234
     * shows 12.34 %) and its interest, both colored by the sign of the interest.
     */
    private void bindStockRecord(View addItemView,OutInRecord spareRecord){
        LinearLayout info_layout = (LinearLayout) addItemView.findViewById(R.id.item_bas_info);

        if (spareRecord.ioflag==1){
            ((TextView) addItemView.findViewById(R.id.item_lable_price)).setText("买价");
            ((TextView) addItemView.findViewById(R.id.item_value_price)).setText(CommonUtils.roundToScaleText(spareRecord.price, 2));
            ((TextView) addItemView.findViewById(R.id.item_value_recorddate)).setText(String.valueOf(spareRecord.recorddate));
            ((TextView) addItemView.findViewById(R.id.item_value_quantity)).setText(CommonUtils.roundToScaleText(spareRecord.inquantity, 2));
            ((TextView) addItemView.findViewById(R.id.item_value_money)).setText(CommonUtils.roundToScaleText(spareRecord.inamount, 2));
            addItemView.setTag(R.id.tag_ioFlag, "IN");

            LinearLayout interestInfo = (LinearLayout) addItemView.findViewById(R.id.item_interest_info);
            interestInfo.setVisibility(View.GONE);

            ImageView inImage = (ImageView) addItemView.findViewById(R.id.item_left_image);
            ImageView outImage = (ImageView) addItemView.findViewById(R.id.item_right_image);
            outImage.setVisibility(View.GONE);
            if (spareRecord.firstflag==1){
                inImage.setImageResource(R.mipmap.bank);
            }
            info_layout.setBackgroundResource(R.mipmap.item_bg_left);

        }else{
            ((TextView) addItemView.findViewById(R.id.item_lable_price)).setText("卖价");
            ((TextView) addItemView.findViewById(R.id.item_value_price)).setText(CommonUtils.roundToScaleText(spareRecord.price, 2));
            ((TextView) addItemView.findViewById(R.id.item_value_recorddate)).setText(String.valueOf(spareRecord.recorddate));
            ((TextView) addItemView.findViewById(R.id.item_value_quantity)).setText(CommonUtils.roundToScaleText(spareRecord.outquantity, 2));
            ((TextView) addItemView.findViewById(R.id.item_value_money)).setText(CommonUtils.roundToScaleText(spareRecord.outamount, 2));
            addItemView.setTag(R.id.tag_ioFlag, "OUT");

            TextView rateText = (TextView) addItemView.findViewById(R.id.item_value_rate);
            TextView interestText = (TextView) addItemView.findViewById(R.id.item_value_interest);
            rateText.setText(CommonUtils.roundToScaleText(spareRecord.rate * 100, 2) + " %");
            interestText.setText(CommonUtils.formatAmount(spareRecord.interest));
            // Zero interest counts as a gain and takes the up color.
            if (spareRecord.interest>=0){
                rateText.setTextColor(ContextCompat.getColor(this, R.color.color_stockupcolor_lable));
                interestText.setTextColor(ContextCompat.getColor(this, R.color.color_stockupcolor_lable));
            }else{
                rateText.setTextColor(ContextCompat.getColor(this, R.color.color_stockdowncolor_lable));
                interestText.setTextColor(ContextCompat.getColor(this, R.color.color_stockdowncolor_lable));
            }

            LinearLayout outLayout = (LinearLayout) addItemView.findViewById(R.id.item_list_info);

            // Uses the same right alignment as term out rows, applied to item_list_info, while the
            // background goes on item_bas_info.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outLayout.setLayoutParams(params);
            ImageView inImage = (ImageView) addItemView.findViewById(R.id.item_left_image);
            ImageView outImage = (ImageView) addItemView.findViewById(R.id.item_right_image);
            inImage.setVisibility(View.GONE);

            info_layout.setBackgroundResource(R.mipmap.item_bg_right2);
        }

        addItemView.setTag(R.id.tag_ioRecordObj, spareRecord);
        addItemView.setTag(R.id.tag_firstFlag, String.valueOf(spareRecord.firstflag));
    }



    /**
     * Works like loadStockRecords, with the same stock item layout and the same ioflag 2 filter,
     * but binds each row through bindFundRecord.
     */
    private void loadFundRecords(View view){
        View addItemView;

        OutInRecordDao outInRecordDao = new OutInRecordDao(this);
        ArrayList<OutInRecord> records = outInRecordDao.listExcludingIoFlag2(projectId);

        for (int i = 0;i<records.size();i++)
        {
            addItemView = View.inflate(this,R.layout.item_list_stock_inoutrecord,null);
            bindFundRecord(addItemView,records.get(i));
            recordContainer.addView(addItemView);
            bindItemClick(addItemView);

            View viewSpace = new View(this);
            viewSpace.setMinimumHeight(5);
            recordContainer.addView(viewSpace);
        }

        View viewSpace = new View(this);
        viewSpace.setMinimumHeight(150);
        recordContainer.addView(viewSpace);
    }

    /**
     * Reuses the stock row layout but relabels the price and quantity captions. Price, quantity
     * and amount go through roundToFourDecimalsString, while the rate on out rows still uses two
     * decimals. Otherwise the in and out handling matches bindStockRecord.
     */
    private void bindFundRecord(View addItemView,OutInRecord spareRecord){

        ((TextView) addItemView.findViewById(R.id.item_lable_price)).setText("净值");
        ((TextView) addItemView.findViewById(R.id.item_lable_quantity)).setText("份额");

        LinearLayout outLayout = (LinearLayout) addItemView.findViewById(R.id.item_list_info);
        LinearLayout info_layout = (LinearLayout) addItemView.findViewById(R.id.item_bas_info);

        if (spareRecord.ioflag==1){
            ((TextView) addItemView.findViewById(R.id.item_value_price)).setText(CommonUtils.roundToFourDecimalsString(spareRecord.price));
            ((TextView) addItemView.findViewById(R.id.item_value_recorddate)).setText(String.valueOf(spareRecord.recorddate));
            ((TextView) addItemView.findViewById(R.id.item_value_quantity)).setText(CommonUtils.roundToFourDecimalsString(spareRecord.inquantity));
            ((TextView) addItemView.findViewById(R.id.item_value_money)).setText(CommonUtils.roundToFourDecimalsString(spareRecord.inamount));
            addItemView.setTag(R.id.tag_ioFlag, "IN");

            LinearLayout interestInfo = (LinearLayout) addItemView.findViewById(R.id.item_interest_info);
            interestInfo.setVisibility(View.GONE);

            ImageView inImage = (ImageView) addItemView.findViewById(R.id.item_left_image);
            ImageView outImage = (ImageView) addItemView.findViewById(R.id.item_right_image);

            if (spareRecord.firstflag==1){
                inImage.setImageResource(R.mipmap.bank);
            }
            outImage.setVisibility(View.GONE);
            info_layout.setBackgroundResource(R.mipmap.item_bg_left);

        }else{
            ((TextView) addItemView.findViewById(R.id.item_value_price)).setText(CommonUtils.roundToFourDecimalsString(spareRecord.price));
            ((TextView) addItemView.findViewById(R.id.item_value_recorddate)).setText(String.valueOf(spareRecord.recorddate));
            ((TextView) addItemView.findViewById(R.id.item_value_quantity)).setText(CommonUtils.roundToFourDecimalsString(spareRecord.outquantity));
            ((TextView) addItemView.findViewById(R.id.item_value_money)).setText(CommonUtils.roundToFourDecimalsString(spareRecord.outamount));
            addItemView.setTag(R.id.tag_ioFlag, "OUT");

            TextView rateText = (TextView) addItemView.findViewById(R.id.item_value_rate);
            TextView interestText = (TextView) addItemView.findViewById(R.id.item_value_interest);
            rateText.setText(CommonUtils.roundToScaleText(spareRecord.rate * 100, 2) + " %");
            interestText.setText(CommonUtils.formatAmount(spareRecord.interest));
            if (spareRecord.interest>=0){
                rateText.setTextColor(ContextCompat.getColor(this, R.color.color_stockupcolor_lable));
                interestText.setTextColor(ContextCompat.getColor(this, R.color.color_stockupcolor_lable));
            }else{
                rateText.setTextColor(ContextCompat.getColor(this, R.color.color_stockdowncolor_lable));
                interestText.setTextColor(ContextCompat.getColor(this, R.color.color_stockdowncolor_lable));
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outLayout.setLayoutParams(params);

            ImageView inImage = (ImageView) addItemView.findViewById(R.id.item_left_image);
            ImageView outImage = (ImageView) addItemView.findViewById(R.id.item_right_image);
            inImage.setVisibility(View.GONE);

            info_layout.setBackgroundResource(R.mipmap.item_bg_right2);
        }

        addItemView.setTag(R.id.tag_ioRecordObj, spareRecord);
        addItemView.setTag(R.id.tag_firstFlag, String.valueOf(spareRecord.firstflag));
    }


    /**
     * Only the info block takes taps, not the whole row. The listener captures the row itself, so
     * openRecordEditor reads the tags from the row view the binders tagged, not from the tapped
     * child.
     */
    private void bindItemClick(final View itemView){
        LinearLayout recordInfo = (LinearLayout)itemView.findViewById(R.id.item_list_info);
        recordInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordEditor(itemView);
            }
        });
    }

    /**
     * Chooses the editor by typeCode exactly as onInClick and onOutClick do; the default branch
     * sends no FinancingType extra. The row's tags go out as the record, first flag and in/out
     * flag. The row and the record id are remembered so that onActivityResult can update that row
     * in place.
     */
    private void openRecordEditor(View v){
        Intent intent;
        switch (typeCode) {
            case "1001":
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                intent.putExtra("FinancingType", "1001");
                break;
            case "1002":
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                intent.putExtra("FinancingType", "1002");
                break;
            case "1004":
                intent = new Intent(BO_OutInRecordList.this, BO_Stock.class);
                intent.putExtra("FinancingType", "1004");
                break;
            case "1005":
                intent = new Intent(BO_OutInRecordList.this, BO_Stock.class);
                intent.putExtra("FinancingType", "1005");
                break;
            default:
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                break;
        }
        intent.putExtra("operateType", "EDIT");
        intent.putExtra("InOutRecordObj",(OutInRecord)v.getTag(R.id.tag_ioRecordObj));
        // String.valueOf turns a missing tag into the text "null" instead of failing.
        intent.putExtra("FirstFlag",String.valueOf(v.getTag(R.id.tag_firstFlag)));
        intent.putExtra("InOutFlag",String.valueOf(v.getTag(R.id.tag_ioFlag)));
        intent.putExtra("projectObj",project);

        selectedView = v;
        // Only the id is kept; after a "Brush" result the record is read again from the database
        // by this id.
        selectedRecordId = ((OutInRecord)v.getTag(R.id.tag_ioRecordObj)).id;
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Starts the editor for a new in record. It takes a single View, the signature that a layout
     * onClick attribute needs. Clearing the selection means no earlier row stays selected while
     * the add is in progress.
     */
    public void onInClick(View v){
        Intent intent ;
        switch (typeCode) {
            case "1001":
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                intent.putExtra("FinancingType", "1001");
                break;
            case "1002":
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                intent.putExtra("FinancingType", "1002");
                break;
            case "1004":
                intent = new Intent(BO_OutInRecordList.this, BO_Stock.class);
                intent.putExtra("FinancingType", "1004");
                break;
            case "1005":
                intent = new Intent(BO_OutInRecordList.this, BO_Stock.class);
                intent.putExtra("FinancingType", "1005");
                break;
            default:
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                break;
        }

        intent.putExtra("operateType","NEW");
        intent.putExtra("InOutFlag","IN");
        // New records start with FirstFlag "0".
        intent.putExtra("FirstFlag", "0");
        intent.putExtra("projectObj",project);

        selectedView = null;
        selectedRecordId = -1;
        startActivityForResult(intent, REQUEST_ADD);

    }

    /**
     * Starts the editor for a new out record, built like onInClick apart from the flags. The id
     * check below tells the withdraw-all button apart from any other view passed in.
     */
    public void onOutClick(View v){
        Intent intent ;
        switch (typeCode) {
            case "1001":
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                intent.putExtra("FinancingType", "1001");
                break;
            case "1002":
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                intent.putExtra("FinancingType", "1002");
                break;
            case "1004":
                intent = new Intent(BO_OutInRecordList.this, BO_Stock.class);
                intent.putExtra("FinancingType", "1004");
                break;
            case "1005":
                intent = new Intent(BO_OutInRecordList.this, BO_Stock.class);
                intent.putExtra("FinancingType", "1005");
                break;
            default:
                intent = new Intent(BO_OutInRecordList.this, BO_Term.class);
                break;
        }

        intent.putExtra("operateType","NEW");
        intent.putExtra("InOutFlag","OUT");
        intent.putExtra("FirstFlag", "0");
        intent.putExtra("projectObj",project);

        // the "withdraw all" button marks the record with FirstFlag -1
        if (typeCode.equals("1002") && v.getId()==R.id.btn_out_allmoney){
            intent.putExtra("FirstFlag", "-1");
        }

        selectedView = null;
        selectedRecordId = -1;
        startActivityForResult(intent, REQUEST_ADD);
    }


    /**
     * Any result without a data intent is ignored. Otherwise results are split by request code:
     * REQUEST_EDIT may report on the project or on the edited record, while REQUEST_ADD reports
     * only on a new record.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_EDIT) {
            // A project-level result from the edit screen. When the operation is "Del", this
            // screen passes the same result code and operation up to its caller and closes. Any
            // other project operation is only remembered in optType and optObj.
            if (resultCode == BO_Term.RESULT_PROJECT || resultCode == BO_Stock.PROJECT_RESULT_CODE){
                optType = data.getExtras().getString("opt_type");
                optObj = "Project";
                if (optType.equals("Del")){
                    Intent outIntent = new Intent();
                    outIntent.putExtra("opt_type",optType);
                    outIntent.putExtra("opt_obj",optObj);
                    setResult(resultCode, outIntent);

                    finish();
                }
            }

            if (resultCode == BO_Term.RESULT_RECORD || resultCode == BO_Stock.RECORD_RESULT_CODE) {
                optType = data.getExtras().getString("opt_type");
                optObj = "Record";
                // "Brush" rereads the edited record and rebinds the same row view with the binder
                // that matches the type, so the row keeps its place in the list.
                if (optType.equals("Brush")) {
                    OutInRecordDao outInRecordDao = new OutInRecordDao(this);
                    OutInRecord spareRecord = outInRecordDao.getById(selectedRecordId);
                    // If the record is gone, this returns before the summary refresh below,
                    // leaving the header as it was.
                    if (spareRecord == null) {
                        return;
                    }

                    switch (typeCode) {
                        case "1004":
                            bindFundRecord(selectedView,spareRecord);
                            break;
                        case "1005":
                            bindStockRecord(selectedView,spareRecord);
                            break;
                        default:
                            bindTermRecord(selectedView, spareRecord);
                            break;
                    }
                }
                // Deleted rows are only hidden, not removed. The 5-pixel spacer after the row stays
                // in the container. "Move" (an edit or delete that changed the project's finished
                // state) rebuilds the rows and buttons, as after an add. A screen made anew while the
                // editor was open has no selected row: its onCreate already read the rows as they are.
                if (optType.equals("Del") && selectedView != null){
                    selectedView.setVisibility(View.GONE);
                }
                if (optType.equals("Move")){
                    onCreate(null);
                }

                // Rereads the project so the header shows totals changed by the edit. This field
                // is also the projectObj that the editors receive on the next launch.
                project = new ProjectDao(this).getProject(projectId);
                refreshSummary();
            }
        }

        // New records are never inserted row by row. "Add" or "Move" rebuilds the whole screen,
        // which also rereads the project and the summary; other operations leave the list as it
        // is.
        if (requestCode == REQUEST_ADD){
            if (resultCode == BO_Term.RESULT_RECORD || resultCode == BO_Stock.RECORD_RESULT_CODE) {
                optType = data.getExtras().getString("opt_type");
                optObj = "Record";
                if (optType.equals("Add")|| optType.equals("Move")){
                    onCreate(null);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reports the last operation to the caller with RESULT_BACK and closes. Only this handler sets
     * RESULT_BACK.
     */
    public void onBackClick(View v){
        Intent intent = new Intent();
        intent.putExtra("opt_type",optType);
        intent.putExtra("opt_obj",optObj);
        setResult(RESULT_BACK, intent);
        finish();
    }


    /**
     * Sends this activity's local class name as requestPage. It uses startActivity, so no result
     * comes back to onActivityResult.
     */
    public void onFeedBackClick(View view) {
        Intent intent = new Intent(this,BO_FeedBack.class);
        intent.putExtra("requestPage",getLocalClassName());
        startActivity(intent);
    }
}
