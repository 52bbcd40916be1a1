/*
 * Drives one Android form that enters, edits or deletes a single in or out record of a financing
 * project, and creates or rewrites that project when the record is its first. onCreate reads the
 * intent extras, initViews builds four hidden floating layers (calculator, term pickers,
 * begin-date pickers, platform/org pickers), and applyOperateMode relabels or hides rows and
 * preloads stored values by operateType, InOutFlag and FinancingType. Picker listeners and text
 * watchers write shared fields such as cycleUnit, cycleTime, recordDate, platformId and orgId, and
 * re-derive end date, interest and the default project name from them. Saving writes the project
 * when needed, then the record, then recalcProject rebuilds the project totals from all its
 * records before the report is rebuilt and a result intent is returned; deleting ends the same
 * way.
 */
package com.pp.app.financingbook.BO;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.app.financingbook.R;
import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.Util.Util_FloatingLayerView;
import com.pp.app.financingbook.Util.Util_QNumberPicker;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.dao.FinancingOrgDao;
import com.pp.app.financingbook.dao.OutInRecordDao;
import com.pp.app.financingbook.dao.PlatformDao;
import com.pp.app.financingbook.dao.ProjectDao;
import com.pp.app.financingbook.sync.CapitalReport;
import com.pp.app.financingbook.sync.OutInRecord;
import com.pp.app.financingbook.sync.Project;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * All form state lives in fields that the pickers, the calculator keys and the text watchers
 * share, so changing one field usually means checking each listener that reads it.
 */
public class BO_Term extends Activity {
    private LinearLayout moneyRow;
    private LinearLayout rateRow;
    private LinearLayout termRow;
    private LinearLayout interestRow;
    private LinearLayout beginDateRow;
    private LinearLayout endDateRow;
    private LinearLayout orgRow;
    private LinearLayout projectRow;
    private LinearLayout spareRow;
    private LinearLayout platformEditRow;
    private LinearLayout orgEditRow;
    private TextView moneyText;
    private TextView rateText;
    private TextView termTimeText;
    private TextView interestText;
    private TextView cycleTypeText;
    private TextView beginDateText;
    private TextView endDateText;
    private TextView orgText;
    private TextView projectEdit;
    private TextView commentsEdit;
    private TextView moneyTitle;
    private TextView interestTitle;
    private TextView beginDateTitle;
    private TextView endDateTitle;
    private RadioButton yearRadio;
    private RadioButton monthRadio;
    private RadioButton dayRadio;
    private TextView ratePercentText;
    private TextView calcTarget;
    private TextView deleteButton;
    private TextView saveButton;

    private ImageView calcCloseImage;
    private Util_FloatingLayerView calcFloat;

    private Button[] calcButtons;
    private int[] calcButtonIds;
    private Button calcOkButton;

    private ImageView termCloseImage;
    private Util_FloatingLayerView termFloat;

    private Util_QNumberPicker[] termPickers;
    private int[] termPickerIds;
    /**
     * Holds one of the three unit labels that selectCycleUnit assigns; updateEndDate, the interest
     * calculation and the default project name all read it.
     */
    private String cycleUnit;
    /**
     * Term length in cycleUnit units, built from three digit pickers as hundreds*100 + tens*10 +
     * ones, so it ranges from 0 to 999.
     */
    private int cycleTime;
    /**
     * Last index read from the unit picker: 0, 1 or 2, as passed to selectCycleUnit.
     */
    private int cycleValue;
    /**
     * Starts at 1 to match the ones-digit picker, which initViews sets to 1, so the first term is
     * 1 and not 0.
     */
    private int level1Value = 1;
    private int level2Value;
    private int level3Value;

    private ImageView beginDateCloseImage;
    private Util_FloatingLayerView beginDateFloat;

    private Util_FloatingLayerView orgFloat;
    private ImageView orgCloseImage;

    private String orgId;
    private String orgName;
    private String platformId;
    private String platformName;
    private ArrayList<HashMap<String, String>> platformList;
    private ArrayList<HashMap<String, String>> orgList;

    private Util_QNumberPicker yearPicker;
    private Util_QNumberPicker monthPicker;
    private Util_QNumberPicker dayPicker;
    private Util_QNumberPicker platformPicker;
    private Util_QNumberPicker orgPicker;
    private String[] platformNames;
    private String[] orgNames;
    private Calendar calendar;
    /**
     * Begin date of the record, passed through CommonUtils.reformatDate; setDatePickers later
     * parses it with the pattern yyyy-MM-dd.
     */
    private String recordDate;
    private String projectName;
    private String endDate;
    Vibrator vibrator;

    /**
     * Either "IN" or "OUT"; almost every branch in this class tests it, so it must be present in
     * the extras.
     */
    String inOutFlag;
    private OutInRecord recordObj;
    private Project project;
    /**
     * -1 stands for "no project yet"; saving with -1 creates a new project and adopts its id.
     */
    private int projectId;
    private int recordId;
    /**
     * Turned off while loadEditData or loadWithdrawData fill the form, so the text watchers do not
     * replace the stored interest with a freshly computed one.
     */
    private boolean autoCalc = true;
    /**
     * Interest of the record as it was loaded; the EDIT branch of the withdrawal watcher adds it
     * back so this record is not counted twice against the project's booked interest.
     */
    private Double originalInterest = 0.0;
    private Double rate = 0.0;
    private Double amount = 0.0;
    private Double interest = 0.0;
    /**
     * Returned to the caller as opt_type: "DoNot" until a save or delete sets "Add", "Brush",
     * "Del", and recalcProject can replace any of these with "Move".
     */
    private String resultOperation = "DoNot";
    private String resultType = "Record";
    /**
     * Result codes chosen by whether a project or only a record was written or removed.
     */
    public static final int RESULT_PROJECT = 204;
    public static final int RESULT_RECORD = 205;
    private String operateType;
    private String financingType;
    private String extraText;
    /**
     * "1" marks the first record of a project and "-1" is tested on withdrawals that close one; it
     * is parsed with Integer.valueOf in several places, so it must hold a number.
     */
    String firstFlag = "1";

    /**
     * Text of the current calculator input; after each key onCalcBtnClick copies it into
     * calcTarget.
     */
    private String calcExpression = "";
    /**
     * Set after "=", so the next digit key starts a new number while an operator continues from
     * the result.
     */
    private boolean resultShown = false;
    // 计算器状态 0: 输入数字, 1: 输入小数, 2: 输入运算符
    private int calcState = 2;
    /**
     * Set when the list editor is opened from here, so onResume knows which picker list to reload
     * on return.
     */
    private boolean platformEdited;
    private boolean orgEdited;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bo_term);

        // operateType, FinancingType, FirstFlag and InOutFlag are later compared or parsed
        // directly, so the caller has to supply all four.
        Bundle extras = getIntent().getExtras();
        operateType = extras.getString("operateType");
        financingType = extras.getString("FinancingType");
        firstFlag = extras.getString("FirstFlag");
        inOutFlag = extras.getString("InOutFlag");
        // Without a project or record extra the matching id becomes -1, and later code treats that
        // as "absent".
        project = (Project) extras.get("projectObj");
        if (project!=null)
            projectId = project.id;
        else
            projectId = -1;
        recordObj = (OutInRecord)extras.get("InOutRecordObj");
        if (recordObj !=null)
            recordId = recordObj.id;
        else
            recordId = -1;

        // Views and picker lists must exist before listeners are attached and before
        // applyOperateMode preloads data; the watchers are already attached then, which is why the
        // loaders switch autoCalc off.
        initViews();
        initListeners();
        applyOperateMode();

        // Fetched last; only the calculator keys use it, and only once the user presses them.
        vibrator = (Vibrator)this.getSystemService(this.VIBRATOR_SERVICE);
    }

    private void initViews(){

        moneyRow = (LinearLayout) findViewById(R.id.moneydiv);
        rateRow = (LinearLayout) findViewById(R.id.ratediv);
        termRow = (LinearLayout) findViewById(R.id.termdiv);
        interestRow = (LinearLayout) findViewById(R.id.interestdiv);
        beginDateRow = (LinearLayout) findViewById(R.id.begindatediv);
        endDateRow = (LinearLayout) findViewById(R.id.enddatediv);
        orgRow  = (LinearLayout) findViewById(R.id.orgdiv);
        projectRow = (LinearLayout) findViewById(R.id.edit_projectdiv);
        platformEditRow  = (LinearLayout) findViewById(R.id.platformeditbtndiv);
        orgEditRow  = (LinearLayout) findViewById(R.id.orgeditbtndiv);

        moneyText = (TextView) findViewById(R.id.money);
        rateText = (TextView)findViewById(R.id.rate);
        termTimeText = (TextView) findViewById(R.id.termTime);
        interestText = (TextView) findViewById(R.id.interest);
        cycleTypeText = (TextView) findViewById(R.id.term_cycle_type);
        yearRadio = (RadioButton) findViewById(R.id.term_year);
        monthRadio = (RadioButton) findViewById(R.id.term_month);
        dayRadio = (RadioButton) findViewById(R.id.term_day);
        beginDateText = (TextView) findViewById(R.id.begindate);
        endDateText = (TextView) findViewById(R.id.enddate);
        orgText = (TextView)findViewById(R.id.org);
        // Both fields are EditText views held as TextView; their focus listeners commit a pending
        // calculation and close the open layer.
        projectEdit = (EditText) findViewById(R.id.edit_project);
        commentsEdit = (EditText)findViewById(R.id.comments);
        moneyTitle = (TextView)findViewById(R.id.moneytitle);
        interestTitle = (TextView)findViewById(R.id.interesttitle);
        beginDateTitle = (TextView)findViewById(R.id.begindatetitle);
        ratePercentText = (TextView)findViewById(R.id.ratepercent);
        deleteButton = (TextView)findViewById(R.id.btn_del);
        saveButton = (TextView)findViewById(R.id.btn_save);

        calcCloseImage = (ImageView)findViewById(R.id.img_calc_close);
        // Each floating layer starts hidden and is opened only from onEditClick.
        calcFloat = (Util_FloatingLayerView)findViewById(R.id.float_ll_calc);
        calcFloat.setLayerShown(false);
        calcButtonIds = new int [] {R.id.bt0,R.id.bt1,R.id.bt2,R.id.bt3,R.id.bt4,R.id.bt5,R.id.bt6,R.id.bt7,R.id.bt8,R.id.bt9,R.id.bt10,R.id.bt11,R.id.bt12,R.id.bt13,R.id.bt14,R.id.bt15};
        calcButtons = new Button[16];
        for (int i = 0; i < calcButtonIds.length; i++) {
            calcButtons[i] = (Button)findViewById(calcButtonIds[i]);
        }
        // This is the same view as calcButtons[14]; its label switches between "OK" and the
        // R.string.bt14 text, and closeOtherFloats reads that label to learn whether an expression
        // is still pending.
        calcOkButton=(Button)findViewById(R.id.bt14);
        calcOkButton.setText("OK");

        termCloseImage = (ImageView)findViewById(R.id.img_term_close);
        termFloat = (Util_FloatingLayerView)findViewById(R.id.float_ll_term);
        termFloat.setLayerShown(false);
        yearRadio.setChecked(true);
        // Index 0, 1 and 2 of the unit picker are the same steps that selectCycleUnit and
        // setTermPickers use.
        String[] dsplNames0={"年","月","天"};
        cycleUnit = dsplNames0[0];
        // Order matters: index 0 is the unit picker, 1 the hundreds digit, 2 the tens digit and 3
        // the ones digit, matching setTermPickers.
        termPickerIds = new int[]{R.id.term_cycle_picker,R.id.term_picker3,R.id.term_picker2,R.id.term_picker1};
        termPickers = new Util_QNumberPicker[4];
        termPickers[0] = (Util_QNumberPicker)findViewById(termPickerIds[0]);
        termPickers[0].setDisplayedValues(dsplNames0);
        termPickers[0].setMinValue(0);
        termPickers[0].setMaxValue(dsplNames0.length-1);
        termPickers[0].setValue(0);
        termPickers[0].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        termPickers[0].setWrapSelectorWheel(false);
        termPickers[0].setOnValueChangedListener(termPickerListener);
        // Each digit picker runs 0 to 9 without wrapping; only the last, the ones digit, starts at
        // 1.
        for (int i = 1; i < termPickerIds.length ; i++) {
            termPickers[i] = (Util_QNumberPicker)findViewById(termPickerIds[i]);
            termPickers[i].setMinValue(0);
            termPickers[i].setMaxValue(9);
            if (i==termPickerIds.length-1)
                termPickers[i].setValue(1);
            else
                termPickers[i].setValue(0);
            termPickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            termPickers[i].setWrapSelectorWheel(false);
            termPickers[i].setOnValueChangedListener(termPickerListener);
        }
        cycleTime = 1;
        termTimeText.setText(String.valueOf(cycleTime));
        cycleTypeText.setText(cycleUnit);

        beginDateCloseImage = (ImageView)findViewById(R.id.img_begindate_close);
        beginDateFloat = (Util_FloatingLayerView)findViewById(R.id.float_ll_begindate);
        beginDateFloat.setLayerShown(false);
        // The begin date defaults to today.
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DATE);
        // The year picker lists 51 labels from 2000 upwards, so its index is the year minus 2000;
        // month and day indices are their value minus 1.
        String[] tmpNames = buildYearNames();
        yearPicker = (Util_QNumberPicker) findViewById(R.id.beginYear);
        yearPicker.setDisplayedValues(tmpNames);
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(tmpNames.length-1);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setOnValueChangedListener(dateListener);

        tmpNames = buildMonthNames();
        monthPicker = (Util_QNumberPicker) findViewById(R.id.beginMonth);
        monthPicker.setDisplayedValues(tmpNames);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(tmpNames.length-1);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Month and day wrap around, the year does not.
        monthPicker.setWrapSelectorWheel(true);
        monthPicker.setOnValueChangedListener(dateListener);

        // Day labels are sized for the current month, and dateListener rebuilds them when year or
        // month changes.
        tmpNames = buildDayNames(year,month);
        dayPicker = (Util_QNumberPicker) findViewById(R.id.beginDay);
        dayPicker.setDisplayedValues(tmpNames);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(tmpNames.length-1);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setWrapSelectorWheel(true);
        dayPicker.setOnValueChangedListener(dateListener);

        // Values are set only after every range is in place, so each index falls inside its
        // picker.
        yearPicker.setValue(year-2000);
        monthPicker.setValue(month-1);
        dayPicker.setValue(day-1);

        // recordDate keeps the machine form while the label shows the localized year-month-day
        // text.
        recordDate = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
        recordDate = CommonUtils.reformatDate(recordDate);
        String dateText = String.valueOf(year)+"年"+ String.valueOf(month)+"月"+String.valueOf(day)+"日";
        beginDateText.setText(dateText);
        // updateEndDate needs recordDate, cycleUnit and cycleTime, all of which are set above.
        updateEndDate();

        orgCloseImage = (ImageView)findViewById(R.id.img_org_close);
        orgFloat = (Util_FloatingLayerView)findViewById(R.id.float_ll_org);
        orgFloat.setLayerShown(false);
        // Each names array is index-aligned with its map list, so a picker value indexes both the
        // label and the map holding "id" and "name".
        platformList = loadPlatforms();
        platformNames = buildPlatformNames(platformList);
        platformPicker = (Util_QNumberPicker)findViewById(R.id.platform_picker);
        platformPicker.setDisplayedValues(platformNames);
        platformPicker.setMinValue(0);
        platformPicker.setMaxValue(platformNames.length-1);
        platformPicker.setValue(0);
        platformPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        platformPicker.setWrapSelectorWheel(false);
        platformPicker.setOnValueChangedListener(platformOrgListener);

        // The org query filters by financingType, so onCreate must read that extra first.
        orgList = loadOrgs();
        orgNames = buildOrgNames(orgList);
        orgPicker = (Util_QNumberPicker)findViewById(R.id.org_picker);
        orgPicker.setDisplayedValues(orgNames);
        orgPicker.setMinValue(0);
        orgPicker.setMaxValue(orgNames.length-1);
        orgPicker.setValue(0);
        orgPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        orgPicker.setWrapSelectorWheel(false);
        orgPicker.setOnValueChangedListener(platformOrgListener);
        // Both pickers were just set to 0, so this shows the first platform and the first org and
        // caches both names for setPlatformOrgText.
        setPlatformOrgText(platformNames[orgPicker.getValue()],orgNames[orgPicker.getValue()]);

    }

    /**
     * Relabels and hides rows by the operation, direction and financing type, and preloads stored
     * values when a project was passed in.
     */
    private void applyOperateMode(){
        // A new record has nothing stored to delete.
        if (operateType.equals("NEW")){
            deleteButton.setVisibility(TextView.GONE);
        }

        // Withdrawals relabel money, interest and date rows and drop the end date, which belongs
        // to deposits.
        if (inOutFlag.equals("IN")){
            beginDateTitle.setText("起息日");
        }else{
            moneyTitle.setText("支取金额");
            interestTitle.setText("其中收益金额");
            beginDateTitle.setText("提款日期");
            endDateRow.setVisibility(LinearLayout.GONE);
        }

        // A new deposit starts from the platform and org of the latest project of this type, then
        // gets a generated name.
        if (operateType.equals("NEW") && inOutFlag.equals("IN")){
            loadLatestProjectSelection();
            updateProjectName();
        }

        // Type "1002" has no fixed term, so term and end date are hidden; for deposits the
        // interest row goes too.
        if (financingType.equals("1002")){
            termRow.setVisibility(LinearLayout.GONE);
            endDateRow.setVisibility(LinearLayout.GONE);
            if (inOutFlag.equals("IN")){
                interestRow.setVisibility(LinearLayout.GONE);
            }
        }

        if (projectId!=-1){
            // A new withdrawal is prefilled from the project, and rows that describe the project
            // itself are hidden.
            if (operateType.equals("NEW") && inOutFlag.equals("OUT")){
                loadWithdrawData();
                orgRow.setVisibility(LinearLayout.GONE);
                projectRow.setVisibility(LinearLayout.GONE);
                termRow.setVisibility(LinearLayout.GONE);
                rateRow.setVisibility(LinearLayout.GONE);
            }

            // Editing the first deposit keeps the project rows editable because saving it rewrites
            // the project; later deposits hide them.
            if (operateType.equals("EDIT")&&inOutFlag.equals("IN")){
                loadEditData();
                if (!firstFlag.equals("1")){
                    orgRow.setVisibility(LinearLayout.GONE);
                    projectRow.setVisibility(LinearLayout.GONE);
                    termRow.setVisibility(LinearLayout.GONE);
                }
            }

            // Editing a withdrawal hides the same project rows as a new one.
            if (operateType.equals("EDIT")&&inOutFlag.equals("OUT")){
                loadEditData();
                orgRow.setVisibility(LinearLayout.GONE);
                projectRow.setVisibility(LinearLayout.GONE);
                termRow.setVisibility(LinearLayout.GONE);
                rateRow.setVisibility(LinearLayout.GONE);
            }
        }
    }

    /**
     * The local project shadows the field; when no project of this type exists, the defaults from
     * initViews stay.
     */
    private void loadLatestProjectSelection(){
        ProjectDao projectDao = new ProjectDao(this);
        Project project = projectDao.getLatestProjectByType(financingType);
        if (project!=null ) {
            String platformid = String.valueOf(project.platformid);
            String orgid = String.valueOf(project.orgid);
            selectPlatform(platformid);
            selectOrg(orgid);
        }
    }

    /**
     * Needs both project and recordObj from the extras; it copies stored values into fields,
     * labels and pickers.
     */
    private void loadEditData(){
        // Setting money, rate and term texts below fires the watchers, and this flag keeps them
        // from recomputing interest.
        autoCalc = false;
        financingType = project.typecode;
        cycleTime = project.cycletime;
        termTimeText.setText(String.valueOf(project.cycletime));
        cycleUnit = project.cycle;
        cycleTypeText.setText(project.cycle);
        projectName = project.name;
        projectEdit.setText(projectName);
        platformId = String.valueOf(project.platformid);
        orgId = String.valueOf(project.orgid);
        endDate = project.enddate;
        endDateText.setText(project.enddate);
        recordDate = recordObj.recorddate;
        beginDateText.setText(CommonUtils.toChineseDate(recordDate));
        commentsEdit.setText(recordObj.comments);
        if (inOutFlag.equals("OUT"))
        { amount = recordObj.outamount; moneyText.setText(CommonUtils.roundToScaleText(amount,2));}
        else
        { amount = recordObj.inamount; moneyText.setText(CommonUtils.roundToScaleText(amount,2));}
        // Rate is stored as a fraction and shown as a percent with four decimals, so 0.0485 is
        // displayed from 4.85.
        rate = recordObj.rate; rateText.setText(CommonUtils.roundToScaleText(rate*100,4));
        interest = recordObj.interest; interestText.setText(CommonUtils.roundToScaleText(interest,2));
        // Kept for the EDIT branch of the withdrawal watcher.
        originalInterest = interest;
        // selectPlatform and selectOrg also refresh the combined label and the edit-button rows.
        selectPlatform(platformId);
        selectOrg(orgId);
        // NumberPicker.setValue does not notify its listener, so syncing the pickers here leaves
        // cycleTime and recordDate as loaded.
        setTermPickers(cycleUnit,cycleTime);
        setDatePickers(recordDate);
        autoCalc = true;
    }

    /**
     * Prefills a new withdrawal; only type "1001" takes amounts and date from the project, other
     * types keep today's date from initViews.
     */
    private void loadWithdrawData(){
        autoCalc = false;
        financingType = project.typecode;
        if (financingType.equals("1001")){
            recordDate = project.enddate;
            // The default withdrawal is the whole remaining balance: a capital balance of 10000
            // and an interest balance of 120.5 give 10120.50.
            amount = project.banlancecapital + project.banlanceinterest;
            moneyText.setText(CommonUtils.roundToScaleText(amount,2));
            interest = project.banlanceinterest;
            interestText.setText(CommonUtils.roundToScaleText(interest,2));
            rate = project.rate;
            rateText.setText(String.valueOf(rate*100));
        }
        // The date label and pickers follow recordDate in every branch.
        beginDateText.setText(CommonUtils.toChineseDate(recordDate));
        setDatePickers(recordDate);
        autoCalc = true;
    }

    private void initListeners(){
        // Each watched field gets its own watcher, and any change re-derives interest from the
        // current money, rate, term and unit texts.
        moneyText.addTextChangedListener(new BO_Term.AmountTextWatcher());
        rateText.addTextChangedListener(new BO_Term.AmountTextWatcher());
        termTimeText.addTextChangedListener(new BO_Term.AmountTextWatcher());
        cycleTypeText.addTextChangedListener(new BO_Term.AmountTextWatcher());
        projectEdit.setOnFocusChangeListener((new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    closeOtherFloats(v.getId());
            }
        }));
        commentsEdit.setOnFocusChangeListener((new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    closeOtherFloats(v.getId());
            }
        }));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining window focus closes every layer, and focus then moves to the money row so
        // neither EditText keeps it.
        if (hasFocus){
            calcFloat.closeLayer();
            termFloat.closeLayer();
            beginDateFloat.closeLayer();
            orgFloat.closeLayer();
        }

        moneyRow.setFocusableInTouchMode(true);
        moneyRow.requestFocusFromTouch();
        moneyRow.setFocusable(true);
        moneyRow.requestFocus();
    }

    View currentEditRow;
    /**
     * Called from the layout for each tappable row: highlights it, commits any pending
     * calculation, opens that row's layer and hides the keyboard.
     */
    public void onEditClick(View v)
    {
        // On the first tap there is no previous row, so the tapped row stands in and nothing is
        // reset.
        if (currentEditRow==null)
            currentEditRow = v;
        if (currentEditRow!=v)
            currentEditRow.setBackgroundResource(R.color.color_EditRow);
        v.setBackgroundResource(R.color.color_EditRowFocus);
        currentEditRow = v;

        // Runs before the switch so a pending expression is written to the old calcTarget before
        // calcTarget moves to another field.
        closeOtherFloats(v.getId());

        switch (v.getId()){

            case R.id.moneydiv:
                // The money, interest and rate rows share one calculator; the expression is
                // cleared but the field keeps its text until the first key.
                calcTarget = moneyText;
                calcExpression = "";
                calcFloat.openLayer();
                break;

            case R.id.interestdiv:
                calcTarget = interestText;
                calcExpression = "";
                calcFloat.openLayer();
                break;

            case R.id.begindatediv:
                beginDateFloat.openLayer();
                break;

            case R.id.orgdiv:
                orgFloat.openLayer();
                break;

            case R.id.ratediv:
                calcTarget = rateText;
                calcExpression = "";
                calcFloat.openLayer();
                break;

            case R.id.termdiv:
                termFloat.openLayer();
                break;
        }

        // The keyboard is hidden and the EditTexts lose focus so the layer is not covered.
        hideKeyboard(v.getWindowToken());

        RelativeLayout regularlayout = (RelativeLayout)findViewById(R.id.parent_Regular);
        regularlayout.setFocusableInTouchMode(true);
        commentsEdit.clearFocus();
        projectEdit.clearFocus();
    }

    /**
     * Close icons only hide their layer; unlike closeOtherFloats they do not evaluate a pending
     * expression.
     */
    public void onCloseFloat(View v){
        switch (v.getId()){
            case R.id.img_begindate_close:
                beginDateFloat.closeLayer();
                break;
            case R.id.img_calc_close:
                calcFloat.closeLayer();
                break;
            case R.id.img_org_close:
                orgFloat.closeLayer();
                break;
            case R.id.img_term_close:
                termFloat.closeLayer();
                break;
        }
    }

    /**
     * Keeps the unit picker and the radio buttons in step, since setValue does not notify the
     * picker listener; the term label change below also fires the watcher, which recomputes
     * interest.
     */
    public void onRadioClick(View v){
        int step=0;
        switch (v.getId()){
            case R.id.term_year:
                termPickers[0].setValue(0);
                step=0;
                break;
            case R.id.term_month:
                termPickers[0].setValue(1);
                step=1;
                break;
            case R.id.term_day:
                termPickers[0].setValue(2);
                step=2;
                break;
        }
        // The order matters: selectCycleUnit sets cycleUnit before the labels, end date and name
        // read it.
        selectCycleUnit(step);
        termTimeText.setText(String.valueOf(cycleTime));
        cycleTypeText.setText(cycleUnit);
        updateEndDate();
        updateProjectName();
    }

    /**
     * Asks for confirmation; the wording and the later action depend on whether the project goes
     * with this record.
     */
    public void onDelClick(View v){
        boolean isProjectDeleted = false;
        String alertMsgContent="";
        OutInRecordDao recordDao = new OutInRecordDao(this);
        ArrayList<OutInRecord> records = recordDao.listByProject(projectId);
        // The project is removed when it has only one record or when this record is its first.
        if (records.size()==1 || Integer.valueOf(firstFlag)==1){
            alertMsgContent = "要删除当前投资项目？";
            isProjectDeleted = true;
        }else{
            alertMsgContent = "要删除当前投资记录？";
            isProjectDeleted = false;
        }

        // The anonymous listener needs a final copy of the decision.
        final boolean flag = isProjectDeleted;
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("删除")
                .setMessage(alertMsgContent)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteData(flag);
                    }
                })
                .create().show();
    }

    /**
     * Deletes the record and, when flagged, the project row, then rebuilds the report, returns a
     * result and closes the screen.
     */
    private void deleteData(boolean isProjectDeleted){
        OutInRecordDao recordDao = new OutInRecordDao(this);
        ArrayList<OutInRecord> records = recordDao.listByProject(projectId);

        // The record is removed first when there is one, then the project row by projectId.
        if (isProjectDeleted){
            resultOperation = "Del";
            resultType = "Project";
            if (recordId!=-1){
                recordDao.deleteById(recordId);
                GG_FinancingAPP.logDao.log("InOutRecord","Delete","financingType="+financingType);
            }
            ProjectDao projectDao = new ProjectDao(this);
            projectDao.deleteProject(projectId);
            resultType = "Project";
            GG_FinancingAPP.logDao.log("Project","Delete","financingType="+financingType);
        }else{
            resultOperation = "Del";
            resultType = "Record";
            // After a record is removed, recalcProject rebuilds totals from the remaining records
            // and may switch resultOperation to "Move".
            if (recordId!=-1){
                recordDao.deleteById(recordId);
                recalcProject();
                GG_FinancingAPP.logDao.log("InOutRecord","Delete","financingType="+financingType);
            }
            resultType = "Record";
        }

        // The report is rebuilt for the project id even when the project row itself was deleted.
        if (projectId!=-1)
            new CapitalReport(this).rebuild(projectId);

        Toast.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_LONG).show();
        // The caller gets RESULT_PROJECT or RESULT_RECORD plus opt_type and opt_obj.
        if (resultType.equals("Project"))
            setResultData(resultOperation,resultType, RESULT_PROJECT);
        else
            setResultData(resultOperation,resultType, RESULT_RECORD);
        finish();
    }

    public void onSaveClick(View v){
        // An expression still pending (the calculator was closed without "=") is evaluated first,
        // so Double.valueOf below never meets a raw expression such as "5+3".
        closeOtherFloats(v.getId());
        // Blank fields become "0.0" so Double.valueOf below has a number to parse.
        if (moneyText.getText().toString().trim().equals("")){moneyText.setText("0.0");}
        if (interestText.getText().toString().trim().equals("")){interestText.setText("0.0");}
        if (rateText.getText().toString().trim().equals("")){rateText.setText("0.0");}
        // Amounts are rounded to cents and the rate is read as a percent: "4.85" becomes 0.0485.
        amount = CommonUtils.roundToScale(Double.valueOf(moneyText.getText().toString()),2);
        interest = CommonUtils.roundToScale(Double.valueOf(interestText.getText().toString()),2);
        rate = CommonUtils.roundToScale(Double.valueOf(rateText.getText().toString())/100 ,4);

        // Ids are read from the picker positions, which index the same lists the labels came from.
        platformId = platformList.get(platformPicker.getValue()).get("id").toString();
        orgId = orgList.get(orgPicker.getValue()).get("id").toString();
        projectName = projectEdit.getText().toString();

        // Only the first failing check is reported, in this order: zero amount, zero rate on a new
        // project, then interest above the amount on a withdrawal; the save button stays active.
        if (amount==0){
            moneyText.setTextColor(ContextCompat.getColor(this, R.color.color_ErrTips));
            Toast.makeText(getApplicationContext(), "金额不能为0 ！", Toast.LENGTH_SHORT).show();
        }
        else if (projectId==-1 && rate==0){
            rateText.setTextColor(ContextCompat.getColor(this, R.color.color_ErrTips));
            Toast.makeText(getApplicationContext(), "利率不能为 0 ！", Toast.LENGTH_SHORT).show();
        }
        else if (inOutFlag.equals("OUT")&& amount<interest){
            interestText.setTextColor(ContextCompat.getColor(this, R.color.color_ErrTips));
            Toast.makeText(getApplicationContext(), "收益已经超出总金额了 ！", Toast.LENGTH_SHORT).show();
        }
        else {
            // Disabling the button before writing keeps a second tap from saving twice.
            saveButton.setClickable(false);
            saveButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_button_sub));

            // A new project reports "Project/Add"; otherwise a record reports "Add" when new and
            // "Brush" when edited.
            if (projectId==-1){
                resultType = "Project";
                resultOperation = "Add";
            }else{
                resultType = "Record";
                if (operateType.equals("NEW"))
                    resultOperation = "Add";
                else
                    resultOperation = "Brush";
            }

            // A new project, or an edit of a first record, writes the project and takes its id,
            // which saveRecord then stores as projectid.
            if (projectId==-1 || Integer.valueOf(firstFlag)==1)
                projectId = saveProject();

            // The record must be written before recalcProject, because recalcProject re-reads all
            // records of the project from the database.
            saveRecord();
            recalcProject();

            if (projectId!=-1)
                new CapitalReport(this).rebuild(projectId);
            Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();

            if (resultType.equals("Project"))
                setResultData(resultOperation,resultType,RESULT_PROJECT);
            else
                setResultData(resultOperation,resultType, RESULT_RECORD);

            finish();
        }
    }

    /**
     * Builds a project row from the form; its capital, interest and balance totals start at zero,
     * and recalcProject fills them from the records.
     */
    private int saveProject(){
        int retResultId = 0;
        ProjectDao projectDao = new ProjectDao(this);
        Project projectObj = new Project();
        projectObj.userid = GG_FinancingAPP.userInfo.id;
        projectObj.name = projectName;
        projectObj.typecode = financingType;
        projectObj.platformid = Integer.valueOf(platformId);
        projectObj.orgid = Integer.valueOf(orgId);
        projectObj.cycle = cycleUnit;
        projectObj.cycletime = cycleTime;
        // The begin date is the record date and the end date is the one updateEndDate derived from
        // term and unit.
        projectObj.begindate = CommonUtils.reformatDate(recordDate);
        projectObj.enddate = CommonUtils.reformatDate(endDate);
        projectObj.capital = 0.0;
        projectObj.interest = 0.0;
        projectObj.rate = rate;
        projectObj.banlancecapital = 0.0;
        projectObj.banlanceinterest = 0.0;
        projectObj.withdrawdeposit = 0.0;
        projectObj.comments = commentsEdit.getText().toString();
        // A new project starts running; an edited one keeps its state until recalcProject decides.
        projectObj.finished = projectId == -1 ? 0 : projectDao.getProject(projectId).finished;

        // NEW inserts and adopts the generated id; EDIT rewrites the row at projectId. The project
        // field is replaced either way, so saveRecord logs the new name.
        if (operateType.equals("NEW")) {
            projectObj.id = projectDao.insertProject(projectObj);
            project = projectObj;
            retResultId = project.id;
            GG_FinancingAPP.logDao.log("Project","New","financingType="+financingType);
        }else{
            projectObj.id = projectId;
            projectDao.updateProject(projectObj);
            project = projectObj;
            retResultId = project.id;
            GG_FinancingAPP.logDao.log("Project","Update","financingType="+financingType);
        }

        return retResultId;
    }

    /**
     * Writes a new record object built from the form and returns its id, or -1 when nothing was
     * written.
     */
    private int saveRecord(){
        int retResultId = -1;
        OutInRecordDao recordDao = new OutInRecordDao(this);
        OutInRecord recordObj = new OutInRecord();
        recordObj.userid = GG_FinancingAPP.userInfo.id;
        recordObj.projectid = projectId;
        recordObj.recorddate = CommonUtils.reformatDate(recordDate);
        // firstFlag is stored as given, so "1" and "-1" keep their meaning for recalcProject and
        // the watchers.
        recordObj.firstflag = Integer.valueOf(firstFlag);

        if (inOutFlag.equals("IN")){
            recordObj.ioflag = 1;
            recordObj.inamount = amount;
            recordObj.interest = interest;
            recordObj.inquantity = 0.0;
            recordObj.outamount = 0.0;
            recordObj.outquantity = 0.0;
        }
        else{
            recordObj.ioflag = 0;
            recordObj.inamount = 0.0;
            recordObj.inquantity = 0.0;
            recordObj.outamount = amount;
            recordObj.interest = interest;
            recordObj.outquantity = 0.0;
        }
        recordObj.price = 0.0;
        recordObj.rate = rate;
        recordObj.comments = commentsEdit.getText().toString();

        // IN records set ioflag 1 and OUT records ioflag 0; quantities and price are always zero
        // here.
        if (operateType.equals("NEW")){
            retResultId = recordDao.insert(recordObj);
            GG_FinancingAPP.logDao.log("InOutRecord","New","financingType="+financingType+":"+project.name);
        }
        else {
            // An edit without a loaded record id writes nothing and shows an error toast.
            if (recordId != -1){
                recordObj.id = recordId;
                recordDao.update(recordObj);
                retResultId = recordObj.id;
                GG_FinancingAPP.logDao.log("InOutRecord","Update","financingType="+financingType+":"+project.name);
            }
            else
                Toast.makeText(this, "修改保存投入赎回出错了！", Toast.LENGTH_SHORT).show();
        }
        return retResultId;
    }

    /**
     * Rebuilds the project's totals from scratch out of all its records, then derives its rate and
     * finished state and writes it back.
     */
    private void recalcProject(){
        ProjectDao projectDao = new ProjectDao(this);
        Project projectObj = projectDao.getProject(projectId);

        projectObj.capital = 0.0;
        projectObj.interest = 0.0;
        projectObj.banlancecapital = 0.0;
        projectObj.banlanceinterest  = 0.0;
        projectObj.withdrawdeposit = 0.0;
        // Kept to detect a change of finished state, which turns the result into "Move".
        int originalFinishedStatus = projectObj.finished;

        //计算capital ,interest
        OutInRecordDao recordDao = new OutInRecordDao(this);
        // Totals are zeroed above first, so repeated calls do not double count.
        ArrayList<OutInRecord> records = recordDao.listByProject(projectId);
        int lastFirstFlag = 0;
        Double lastRate = 0.0;
        Double firstRate = 0.0;
        // For type "1002" each IN adds to capital and balance and supplies the rate, the last IN
        // winning; each OUT adds to interest and withdrawals.
        if (financingType.equals("1002")){
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).ioflag == 1)
                {
                    projectObj.capital += records.get(i).inamount;
                    projectObj.banlancecapital += records.get(i).inamount;
                    lastRate = records.get(i).rate;
                }else{
                    // Only the capital part of a withdrawal leaves the balance: after an IN of
                    // 10000, an OUT of 3050 with interest 50 leaves 10000 - 3000 = 7000.
                    projectObj.banlancecapital -= records.get(i).outamount - records.get(i).interest;
                    projectObj.interest += records.get(i).interest;
                    projectObj.withdrawdeposit += records.get(i).outamount;
                }

                // After the loop this holds the flag of the last record in the order listByProject
                // returns.
                lastFirstFlag = records.get(i).firstflag;
            }
            // A last record with firstflag -1 closes the project on its date. Any capital balance
            // left over is moved out of interest, so the balance ends at zero.
            if (lastFirstFlag == -1)
            {
                // Worked case: an IN of 10000 and a closing OUT of 10100 with interest 0 leave a
                // balance of -100, so interest becomes 0 - (-100) = 100 and the balance 0.
                projectObj.interest -= projectObj.banlancecapital;
                projectObj.banlancecapital = 0.0;
                // A closed project ends on its last record's date; an open one has its end date
                // moved to today on each recalculation.
                projectObj.enddate = records.get(records.size()-1).recorddate;
            }else
                projectObj.enddate = CommonUtils.currentDate();
        }
        else
        {
            // Other types book interest with each IN and reduce both capital and interest balances
            // on each OUT; the rate comes from the record with firstflag 1.
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).ioflag == 1){
                    projectObj.capital += records.get(i).inamount;
                    projectObj.interest += records.get(i).interest;
                    projectObj.banlancecapital += records.get(i).inamount;
                    projectObj.banlanceinterest += records.get(i).interest;
                }
                else{
                    projectObj.banlancecapital -= records.get(i).outamount - records.get(i).interest;
                    projectObj.banlanceinterest -= records.get(i).interest;
                    projectObj.withdrawdeposit += records.get(i).outamount;
                }
                if (records.get(i).firstflag == 1)
                    firstRate = records.get(i).rate;
            }
        }

        // Snapping values under one cent to exactly zero lets the finished test below, which
        // compares with 0.0, succeed despite floating-point residue.
        if (Math.abs(projectObj.banlancecapital)<0.01) projectObj.banlancecapital=0.0;
        if (Math.abs(projectObj.banlanceinterest)<0.01) projectObj.banlanceinterest=0.0;

        //计算利率
        if (projectObj.capital!=0.0) {
            // With zero capital the stored rate is left alone; open "1002" projects take the last
            // IN rate and other types the first record's rate.
            if (financingType.equals("1002")) {
                // A closed project gets the yearly rate over its days, a same-day close counting as
                // one day: interest 180 on 15000 over 182 days gives 180*365/(15000*182) = 0.0241.
                if (lastFirstFlag == -1)
                    projectObj.rate = CommonUtils.roundToScale(projectObj.interest * 365 / (projectObj.capital * Math.max(1, CommonUtils.daysBetween(projectObj.begindate, projectObj.enddate))), 4);
                else
                    projectObj.rate = lastRate;
            } else
                projectObj.rate = firstRate;
        }

        //计算当前项目状态
        if (financingType.equals("1002") && lastFirstFlag==-1){
            // A "1002" project whose last record has firstflag -1 is finished whatever its
            // amounts.
            projectObj.banlancecapital = 0.0;
            projectObj.finished = 1;
        }
        else if (!financingType.equals("1002") && projectObj.banlancecapital == 0.0 && projectObj.banlanceinterest <= 0.0){
            // Other types finish when capital balance is zero and interest balance is not
            // positive: IN 10000 with interest 200, then OUT 10200 with interest 200, leaves 0 and
            // 0.
            projectObj.finished = 1;
        }else{
            projectObj.finished = 0;
        }

        // "Move" replaces the earlier Add, Brush or Del value.
        if (originalFinishedStatus!=projectObj.finished)
            resultOperation = "Move";

        projectDao.updateProject(projectObj);
    }

    /**
     * The tag is a view id boxed as Integer and compared with R.id values. A pending calculation
     * is committed first, then each layer closes unless it belongs to the tapped row.
     */
    private void closeOtherFloats(Object tag){

        // The "=" label means an expression with an operator is still in progress; it is evaluated
        // and written to the current calcTarget.
        if (calcOkButton.getText().equals(getResources().getString(R.string.bt14))){
            calculateResult();
            calcTarget.setText(calcExpression);
        }
        // The calculator stays open only for the three rows that share it.
        if (!tag.equals(R.id.moneydiv) && !tag.equals(R.id.ratediv) && !tag.equals(R.id.interestdiv))
            calcFloat.closeLayer();
        if (!tag.equals(R.id.termdiv))
            termFloat.closeLayer();
        if (!tag.equals(R.id.begindatediv))
            beginDateFloat.closeLayer();
        if (!tag.equals(R.id.orgdiv))
            orgFloat.closeLayer();
    }

    /**
     * Applies one key to calcExpression and mirrors the result into calcTarget; error colours on
     * money and rate are reset on every key.
     */
    public void onCalcBtnClick(View v) {

        String text;
        text = ((Button)v.findViewById(v.getId())).getText().toString();
        moneyText.setTextColor(ContextCompat.getColor(this, R.color.color_MoneyFore));
        rateText.setTextColor(ContextCompat.getColor(this, R.color.color_GeneralFore));
        // "OK" closes the calculator; the expression is cleared but the field keeps its text.
        if (text.equals("OK")) {
            calcExpression = "";
            calcFloat.closeLayer();
        }else {
            // A "0.00" result is treated as empty, so the next key replaces it.
            if (calcExpression.equals("0.00")) {
                calcExpression = "";
                calcTarget.setText("");
            }

            // Keys are matched by their label strings; digits and "CE" keep their label as the
            // token.
            if (text.equals(getResources().getString(R.string.bt10))) text = ".";
            if (text.equals(getResources().getString(R.string.bt11))) text = "+";
            if (text.equals(getResources().getString(R.string.bt12))) text = "-";
            if (text.equals(getResources().getString(R.string.bt13))) text = "*";
            if (text.equals(getResources().getString(R.string.bt14))) text = "=";
            if (text.equals(getResources().getString(R.string.bt15))) text = "Backspace";

            // After "=", a digit starts a new number; any other key goes on from the result.
            if (resultShown){
                if (Character.isDigit(text.charAt(0))) calcExpression = "";
                resultShown = false;
            }

            // CE clears everything and sets the state to 0.
            if (text.equals("CE")) {
                calcExpression = "";
                calcState = 0;
            }else if (text.equals("Backspace")) {
                if (calcExpression.length() > 1) {
                    calcExpression = calcExpression.substring(0, calcExpression.length()-1);
                    int i = calcExpression.length()-1;
                    char lastChar = calcExpression.charAt(i);
                    char lastSymbolChar = lastChar;
                    while (i >= 0) {
                        lastSymbolChar = calcExpression.charAt(i);
                        if (lastSymbolChar == '.'
                                || lastSymbolChar == '+'
                                || lastSymbolChar == '-'
                                || lastSymbolChar == '*'
                                || lastSymbolChar == '/' ) break;
                        i--;
                    }

                    // A digit at the end means state 0; an operator at the end means state 2 and
                    // the "=" label; a dot at the end means state 1.
                    if (lastChar >= '0' && lastChar <= '9') {
                        calcState = 0;
                    }else if (lastChar == lastSymbolChar && lastSymbolChar!='.'){
                        calcState = 2;
                        showEqualsButton();
                    }else if (lastSymbolChar == '.') {
                        calcState = 1;
                    }
                    updateOkButton(calcExpression);
                }else if (calcExpression.length()==1) {
                    calcExpression = "";
                }
            }else if (text.equals(".")) {
                if (calcExpression.equals("") || calcState == 2) {
                    calcExpression = calcExpression + "0" + text;
                    calcState = 1;
                }

                // In state 0 the dot is added only if the current number has none: "1.2" stays as
                // is, "1.2+3" becomes "1.2+3.".
                if (calcState == 0) {
                    int i = calcExpression.length()-1;
                    boolean noDotYet = true;
                    char c;
                    //当前数字中还没有小数点时才追加
                    while(i>=0){
                        c = calcExpression.charAt(i);
                        if (c == '.') {
                            noDotYet = false;
                            break;
                        }
                        if (c == '+' || c == '-' || c == '*' || c == '/')
                            break;
                        i--;
                    }
                    if (noDotYet)
                    {
                        calcExpression = calcExpression + ".";
                        calcState = 1;
                    }
                }
                vibrator.vibrate(60);
            }else if (text.equals("+") || text.equals("-")	|| text.equals("*") || text.equals("/")) {
                showEqualsButton();
                // An operator is accepted only after a digit; trailing zeros after the last dot
                // are dropped first, so "1+2.00" becomes "1+2" and then "1+2+".
                if (calcState == 0 && calcExpression!="") {
                    //删除小数点尾部的 0
                    int dotIndex = calcExpression.lastIndexOf('.');
                    if (dotIndex>=0 ){
                        String subString = calcExpression.substring(dotIndex+1);

                        boolean maybeDelZero = true;
                        for(int i=0;i<subString.length();i++){
                            char subchar = subString.charAt(i);
                            if (subchar!='0'){
                                maybeDelZero = false;
                                break;
                            }
                        }
                        if (maybeDelZero)
                            calcExpression = calcExpression.substring(0,dotIndex);
                    }

                    calcExpression = calcExpression + text;
                    calcState = 2;
                }
            }else if (text.equals("=")) {
                calculateResult();
                resultShown = true;
            }else {
                // A lone leading "0", or a "0" right after an operator, is replaced by the new
                // digit: "0" then "5" gives "5", "3+0" then "7" gives "3+7".
                if (calcExpression.length()>=1){
                    char lastchar = calcExpression.charAt(calcExpression.length()-1);
                    if (lastchar=='0' && calcExpression.length()==1){
                        calcExpression = calcExpression.substring(0,calcExpression.length()-1) ;
                    }else if (lastchar=='0' && calcExpression.length()>1){
                        lastchar = calcExpression.charAt(calcExpression.length()-2);
                        if (lastchar =='+' || lastchar =='-' || lastchar =='*' || lastchar =='/' ){
                            calcExpression = calcExpression.substring(0,calcExpression.length()-1) ;
                            showEqualsButton();
                        }
                    }
                }
                calcExpression = calcExpression + text;
                if (calcState == 2 || calcState == 1)
                    calcState = 0;
                vibrator.vibrate(60);
            }
            calcTarget.setText(calcExpression);
        }
    }

    /**
     * Evaluates calcExpression in one left-to-right pass with two precedence levels: result sums
     * signed terms, preNum holds the running product or quotient of the current term, and curNum
     * parses the current number.
     */
    private double evaluateExpression() {
        double result = 0;
        double preNum = 1.0;
        double curNum = 0;
        double dotTime = 0.1;
        int calcType = 1;
        boolean isDotAfter = false;
        // calcType keeps the sign of the pending term (positive or negative) and the pending
        // operation: 1 add, 2 multiply, 3 divide. Trace "2+3*4-6/2": terms 2, then 3*4 = 12, then
        // 6/2 = 3 subtracted, giving 11. A leading "-" closes an empty first term of 0, so "-5"
        // gives -5.
        for (int i = 0; i < calcExpression.length(); i++) {
            int char1 = calcExpression.charAt(i);
            if (char1 == '.') {
                isDotAfter = true;
                dotTime = 0.1;
                continue;
            }
            if (char1 == '+' || char1 == '-') {
                if (calcType == 3 || calcType == -3) {
                    //预操作为除法
                    preNum = preNum / curNum;
                }else{
                    //预操作为乘法
                    preNum *= curNum;
                }

                curNum = 0;
                if (calcType < 0) {
                    result -= preNum;					//上一个运算符为 -
                }else{
                    result += preNum;					//上一个运算符为 +
                }
                preNum = 1;				//置为1，为下一次乘法做准备
                calcType = (char1 == '+') ? 1 : -1;	//设置预运算标志
                isDotAfter = false;
                continue;
            }
            if (char1 == '*') {
                if (calcType == 3 || calcType == -3) {
                    //预操作为除法
                    preNum = preNum / curNum;
                }else{
                    //预操作为乘法
                    preNum *= curNum;
                }

                curNum = 0;
                if (calcType < 0) {
                    calcType = -2;	//乘或除在加减之后，所以保留上一个符号
                }else{
                    calcType = 2;	//乘或除在加减之后，所以保留上一个符号
                }
                isDotAfter = false;
                continue;
            }
            if (char1 == '/') {
                if (calcType == 3 || calcType == -3) {
                    //预操作为除法
                    preNum = preNum / curNum;
                }else{
                    //预操作为乘法
                    preNum *= curNum;
                }

                curNum = 0;
                if (calcType < 0) {
                    calcType = -3;	//乘或除在加减之后，所以保留上一个符号
                }else{
                    calcType = 3;	//乘或除在加减之后，所以保留上一个符号
                }
                isDotAfter = false;
                continue;
            }
            // Integer digits shift left; fraction digits add d times 0.1, 0.01 and so on, so
            // "1.25" is 1 + 0.2 + 0.05.
            if (!isDotAfter) {
                curNum = curNum * 10 + char1 - '0';
            }else{
                curNum = curNum + (char1 - '0') * dotTime;
                dotTime *= 0.1;
            }
        }

        // The last number is folded into its term and the term into the result, exactly as an
        // operator would do.
        if (calcType == 3 || calcType == -3) {
            preNum = preNum / curNum;
        }else{
            preNum *= curNum;
        }

        if (calcType < 0) {
            result -= preNum;					//上一个运算符为 -
        }else{
            result += preNum;					//上一个运算符为 +
        }

        return result;
    }

    /**
     * Marks an expression as pending; the target view's tag must be set, and for the "rate" field
     * the percent sign is hidden while an expression shows.
     */
    private void showEqualsButton(){
        calcOkButton.setText(getResources().getString(R.string.bt14));
        if (calcTarget.getTag().toString().equals("rate"))
            ratePercentText.setText("");
    }

    /**
     * Turns the label back to "OK" only when no operator is left; it never switches it to "=".
     */
    private void updateOkButton(String calcExpression) {
        boolean showOK = true;
        if (calcExpression.length()>0){
            for (int i = 0; i < calcExpression.length(); i++) {
                char c = calcExpression.charAt(i);
                if (c == '+' || c == '-' || c == '*' || c == '/' ) {
                    showOK = false;
                    break;
                }
            }
        }

        // The percent sign returns for the rate field together with the "OK" label.
        if (showOK){
            calcOkButton.setText("OK");
            if (calcTarget.getTag().toString().equals("rate"))
                ratePercentText.setText("%");
        }
    }

    /**
     * Evaluates, rounds to cents and ends the pending state, so closeOtherFloats will not evaluate
     * the same expression again.
     */
    private void calculateResult(){
        double result = evaluateExpression();
        // Rounding at two places: 10/3 gives 3.333…, times 100 rounds to 333, shown as "3.33".
        result = Math.round(result*100);
        calcExpression = String.format("%.2f",result/100);

        calcOkButton.setText("OK");

        if (calcTarget.getTag().toString().equals("rate"))
            ratePercentText.setText("%");
    }

    /**
     * Step 0 is years, 1 months, and any other value days; the matching radio button is checked.
     */
    private void selectCycleUnit(int step) {
        if (step==0){
            cycleUnit = "年";
            yearRadio.setChecked(true);
        }
        else if (step==1){
            cycleUnit = "月";
            monthRadio.setChecked(true);
        }
        else{
            cycleUnit = "天";
            dayRadio.setChecked(true);
        }
    }

    /**
     * Sets unit and digit pickers for a stored term; a unit other than year or month falls to
     * days.
     */
    private void setTermPickers(String pickerName,int pickerValue){
        if (pickerName.equals("年")) {
            termPickers[0].setValue(0);
            yearRadio.setChecked(true);
        } else if (pickerName.equals("月")) {
            termPickers[0].setValue(1);
            monthRadio.setChecked(true);
        } else {
            termPickers[0].setValue(2);
            dayRadio.setChecked(true);
        }

        // The level fields are updated too, so later picker turns combine with the loaded digits:
        // 365 splits into 3, 6 and 5.
        level3Value = pickerValue/100;
        level2Value = (pickerValue-level3Value*100)/10;
        level1Value = pickerValue-level3Value*100-level2Value*10;
        termPickers[1].setValue(level3Value);
        termPickers[2].setValue(level2Value);
        termPickers[3].setValue(level1Value);
    }

    /**
     * Builds day labels for one month, February by leap year; a month outside 1 to 12 gets 31
     * days.
     */
    private String[] buildDayNames(int year,int month){
        String[] strArray = null;
        switch (month){
            case 1:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 2:
                if(CommonUtils.isLeapYear(year)) {
                    strArray=new String[29];
                    for(int i=0;i<29;strArray[i]=String.valueOf(i+1)+"日",i++);
                    break;
                }else{
                    strArray=new String[28];
                    for(int i=0;i<28;strArray[i]=String.valueOf(i+1)+"日",i++);
                    break;
                }
            case 3:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 4:
                strArray=new String[30];for(int i=0;i<30;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 5:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 6:
                strArray=new String[30];for(int i=0;i<30;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 7:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 8:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 9:
                strArray=new String[30];for(int i=0;i<30;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 10:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 11:
                strArray=new String[30];for(int i=0;i<30;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            case 12:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
            default:
                strArray=new String[31];for(int i=0;i<31;strArray[i]=String.valueOf(i+1)+"日",i++);break;
        }

        return strArray;
    }

    private String[] buildMonthNames()
    {
        String[] strArray = new String[12];
        for(int i=0;i<12;strArray[i]=String.valueOf(i+1)+"月",i++);
        return strArray;
    }

    /**
     * Index i is labelled 2000 + i, which is why the year picker index is the year minus 2000.
     */
    private String[] buildYearNames()
    {
        String[] strArray = new String[51];
        for(int i=0;i<51;strArray[i]=String.valueOf(i+ 2000)+"年",i++);
        return strArray;
    }

    /**
     * On return from the list editor, reloads only the list that was edited and resets its picker
     * to the first entry.
     */
    @Override

    protected void onResume() {
        super.onResume();

        if (platformEdited){
            platformList = loadPlatforms();
            platformNames = buildPlatformNames(platformList);
            int displayMaxValue = platformNames.length - 1;
            // A growing list gets its labels before the larger maximum, a shrinking one its
            // smaller maximum first, so the label array always covers the picker range.
            if (displayMaxValue>platformPicker.getMaxValue()){
                platformPicker.setDisplayedValues(platformNames);
                platformPicker.setMinValue(0);
                platformPicker.setMaxValue(displayMaxValue);
            }else {
                platformPicker.setMinValue(0);
                platformPicker.setMaxValue(displayMaxValue);
                platformPicker.setDisplayedValues(platformNames);
            }

            // setValue does not notify, so the listener is called by hand to update the label, the
            // id and the project name.
            platformPicker.setValue(0);
            // The text, id and project name follow the picker, as when it is turned by hand.
            platformOrgListener.onValueChange(platformPicker, 0, 0);

            // The edit-button row is visible only when the last entry is selected.
            if (platformPicker.getValue() == platformPicker.getMaxValue())
                platformEditRow.setVisibility(LinearLayout.VISIBLE);
            else
                platformEditRow.setVisibility(LinearLayout.INVISIBLE);

            platformEdited = false;
        }

        // Same reload for the org list, which is filtered by financingType.
        if (orgEdited){
            orgList = loadOrgs();
            orgNames = buildOrgNames(orgList);
            int displayMaxValue = orgNames.length - 1;
            if (displayMaxValue>orgPicker.getMaxValue()){
                orgPicker.setDisplayedValues(orgNames);
                orgPicker.setMinValue(0);
                orgPicker.setMaxValue(displayMaxValue);
            }else {
                orgPicker.setMinValue(0);
                orgPicker.setMaxValue(displayMaxValue);
                orgPicker.setDisplayedValues(orgNames);
            }
            orgPicker.setValue(0);
            platformOrgListener.onValueChange(orgPicker, 0, 0);

            if (orgPicker.getValue() == orgPicker.getMaxValue())
                orgEditRow.setVisibility(LinearLayout.VISIBLE);
            else
                orgEditRow.setVisibility(LinearLayout.INVISIBLE);

            orgEdited = false;
        }

    }

    /**
     * End date = begin date plus cycleTime units; it is called on every change of date, unit or
     * term.
     */
    private void updateEndDate(){
        endDate = CommonUtils.addToDateString(recordDate,cycleUnit,cycleTime);
        endDateText.setText(endDate);
    }

    /**
     * Same interest rule as the watcher's first step, run after a date change; only deposits with
     * numeric money and rate are recomputed.
     */
    private void updateInterest(){
        if (autoCalc) {
            String amount = moneyText.getText().toString();
            String rate = rateText.getText().toString();
            if (inOutFlag.equals("IN") && CommonUtils.isNumeric(amount) && CommonUtils.isNumeric(rate)) {
                interest = CommonUtils.calcInterestFromStrings(amount, rate, String.valueOf(cycleTime), cycleUnit);
                interestText.setText(String.valueOf(interest));
            }
        }
    }

    /**
     * Moves the date pickers to a stored yyyy-MM-dd date without notifying their listener.
     */
    private void setDatePickers(String recordDate){
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = fm.parse(recordDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is already zero-based, which is exactly the month picker index.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        yearPicker.setValue(year-2000);
        monthPicker.setValue(month);
        dayPicker.setValue(day-1);
    }

    /**
     * Opens the list editor for platforms or orgs of this financing type and flags which list
     * onResume must reload.
     */
    public void onEditBasClick(View v){
        Intent intent;
        intent = new Intent(this,BO_BasList.class);
        switch (v.getId())
        {
            case R.id.platformeditbtndiv:
                intent.putExtra("FinancingType",financingType);
                intent.putExtra("BaseName",BO_BasList.BAS_PLATFORM);
                platformEdited = true;
                break;
            case R.id.orgeditbtndiv:
                intent.putExtra("FinancingType",financingType);
                intent.putExtra("BaseName",BO_BasList.BAS_ORG);
                orgEdited = true;
                break;
        }

        startActivity(intent);
    }

    private ArrayList<HashMap<String, String>> loadPlatforms(){
        return new PlatformDao(this).getPlatformMaps();
    }

    /**
     * Keeps the list order so picker index and list index agree; an empty list gives null.
     */
    private String[] buildPlatformNames(ArrayList<HashMap<String, String>>  selectList){
        String[] retArray = null;
        if (selectList.size()>0){
            retArray= new String[selectList.size()];
            for (int i = 0; i < selectList.size() ; i++) {
                retArray[i] = selectList.get(i).get("name").toString();
            }
        }
        return retArray;
    }

    /**
     * Searches by id string; on a match the label, picker and edit-button row follow, and with no
     * match nothing changes.
     */
    private void selectPlatform(String platformid){
        for (int i = 0; i < platformList.size(); i++) {
            if (platformList.get(i).get("id").toString().equals(platformid)){
                setPlatformOrgText(platformList.get(i).get("name").toString(),null);
                platformPicker.setValue(i);
                if (platformPicker.getValue()==platformPicker.getMaxValue())
                    platformEditRow.setVisibility(LinearLayout.VISIBLE);
                else
                    platformEditRow.setVisibility(LinearLayout.INVISIBLE);
                break;
            }
        }
    }

    private ArrayList<HashMap<String, String>> loadOrgs(){
        FinancingOrgDao orgDao = new FinancingOrgDao(this);
        return orgDao.queryByType(financingType);
    }

    /**
     * Each org label gets a risk marker by its "risktype": low, medium and high map to their own
     * marker, and any other value gets the fourth.
     */
    private String[]  buildOrgNames(ArrayList<HashMap<String, String>>  selectList){
        String[] retArray = null;
        if (selectList.size()>0){
            retArray= new String[selectList.size()];
            for (int i = 0; i < selectList.size() ; i++) {
                String retStr = "";
                switch (selectList.get(i).get("risktype")){
                    case "lowrisk":
                        retStr = "（"+"低"+"）";
                        break;
                    case "mediumrisk":
                        retStr = "（"+"中"+"）";
                        break;
                    case "highrisk":
                        retStr = "（"+"高"+"）";
                        break;
                    default:
                        retStr = "（"+"未"+"）";
                        break;
                }
                retArray[i] = selectList.get(i).get("name").toString() + retStr;
            }
        }

        return retArray;
    }

    private void selectOrg(String orgid){
        for (int i = 0; i < orgList.size(); i++) {
            if (orgList.get(i).get("id").toString().equals(orgid)){
                setPlatformOrgText(null,orgList.get(i).get("name").toString());
                orgPicker.setValue(i);
                if (orgPicker.getValue()==orgPicker.getMaxValue())
                    orgEditRow.setVisibility(LinearLayout.VISIBLE);
                else
                    orgEditRow.setVisibility(LinearLayout.INVISIBLE);
                break;
            }
        }
    }

    /**
     * A null argument keeps the cached half, so each picker can update only its own side of the
     * "platform->org" label.
     */
    private void setPlatformOrgText(String platfromName,String orgName){
        if (platfromName!=null) this.platformName = platfromName;
        if (orgName!=null) this.orgName = orgName;
        orgText.setText(this.platformName+"->"+this.orgName);
    }

    /**
     * A saved project with a non-blank name keeps it; otherwise a name is generated and written to
     * the field, replacing what was typed.
     */
    private String updateProjectName(){
        if (projectId>0 && !projectEdit.getText().toString().trim().equals("")){
            projectName = projectEdit.getText().toString().trim();
        }else{
            // For example platform "P", org "O" and a term of 3 months give "P/O/3 月期".
            projectName = platformName + "/" + orgName + "/"+String.valueOf(cycleTime)+" "+cycleUnit+"期";
            projectEdit.setText(projectName);
        }

        return projectName;
    }

    /**
     * The tag tells which picker moved; the unit, term label, project name and end date are
     * updated, and the label change also fires the interest watcher.
     */
    private NumberPicker.OnValueChangeListener termPickerListener = new NumberPicker.OnValueChangeListener(){
        String label;
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            if (numberPicker.getTag().toString().equals("cycle")) {
                cycleValue = numberPicker.getValue();
                selectCycleUnit(cycleValue);
            }

            if (numberPicker.getTag().toString().equals("Level_3"))
                level3Value = numberPicker.getValue();
            if (numberPicker.getTag().toString().equals("Level_2"))
                level2Value = numberPicker.getValue();
            if (numberPicker.getTag().toString().equals("Level_1"))
                level1Value = numberPicker.getValue();
            // Digits 0, 1 and 2 on hundreds, tens and ones give a term of 12.
            cycleTime = level3Value * 100 + level2Value * 10 + level1Value;
            termTimeText.setText(String.valueOf(cycleTime));
            cycleTypeText.setText(cycleUnit);

            updateProjectName();
            updateEndDate();
        }
    };

    /**
     * The tag chooses platform or org; the label and id follow the picker, and the edit row shows
     * only on the last entry.
     */
    private NumberPicker.OnValueChangeListener platformOrgListener = new NumberPicker.OnValueChangeListener(){
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {

            int value = numberPicker.getValue();
            if (numberPicker.getTag().toString().equals("platform")){
                setPlatformOrgText(platformList.get(value).get("name").toString(),null);
                platformId = platformList.get(value).get("id").toString();
                if (numberPicker.getMaxValue()==numberPicker.getValue())
                    platformEditRow.setVisibility(LinearLayout.VISIBLE);
                else
                    platformEditRow.setVisibility(LinearLayout.INVISIBLE);
            }

            if (numberPicker.getTag().toString().equals("org")){
                setPlatformOrgText(null,orgList.get(value).get("name").toString());
                orgId = orgList.get(value).get("id").toString();
                if (numberPicker.getMaxValue()==numberPicker.getValue())
                    orgEditRow.setVisibility(LinearLayout.VISIBLE);
                else
                    orgEditRow.setVisibility(LinearLayout.INVISIBLE);
            }
            updateProjectName();
        }
    };

    /**
     * Rebuilds the begin date from the three pickers, then updates the label, the view tag, the
     * end date and the interest.
     */
    private NumberPicker.OnValueChangeListener dateListener = new NumberPicker.OnValueChangeListener(){
        private int year;
        private int month;
        private int day;
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {

            year = yearPicker.getValue()+2000;
            month = monthPicker.getValue()+1;


            // Only a year or month change can alter the number of days, so only then are the day
            // labels rebuilt.
            if (numberPicker.getTag().toString().equals("beginYear") || numberPicker.getTag().toString().equals("beginMonth")){
                year = yearPicker.getValue()+2000;
                month = monthPicker.getValue()+1;
                String[] tmpNames = buildDayNames(year,month);
                // getMaxValue is the length minus one, so a longer or equal list gets labels first
                // and a shorter one gets its maximum first, keeping the labels covering the range.
                int oldDayLen = dayPicker.getMaxValue();
                if (tmpNames.length>oldDayLen){
                    dayPicker.setDisplayedValues(tmpNames);
                    dayPicker.setMinValue(0);
                    dayPicker.setMaxValue(tmpNames.length-1);
                }else {
                    dayPicker.setMinValue(0);
                    dayPicker.setMaxValue(tmpNames.length-1);
                    dayPicker.setDisplayedValues(tmpNames);
                }

                // The day is clamped to the new month: index 30 (the 31st) in a 30-day month
                // becomes index 29, the 30th.
                int j = tmpNames.length;
                if (j<=dayPicker.getValue()) dayPicker.setValue(j-1);
            }

            day = dayPicker.getValue()+1;

            // The date goes through reformatDate before the end date is derived from it.
            recordDate = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day);
            recordDate = CommonUtils.reformatDate(recordDate);
            String dateText = String.valueOf(year)+"年"+ String.valueOf(month)+"月"+String.valueOf(day)+"日";
            beginDateText.setText(dateText);
            beginDateText.setTag(recordDate);
            updateEndDate();
            updateInterest();
        }
    };

    /**
     * Shared by the money, rate, term and unit labels; every change re-derives interest while
     * autoCalc is on.
     */
    class AmountTextWatcher implements TextWatcher {
        private CharSequence cs;
        private int start;
        private int count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cs = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * Runs after each edit of any of the four watched fields.
         */
        public void afterTextChanged(Editable s) {

            // Deposits derive interest from money, rate, term and unit when both texts are
            // numeric.
            if (autoCalc){
                String amount = moneyText.getText().toString();
                String rate = rateText.getText().toString();
                if (inOutFlag.equals("IN") && CommonUtils.isNumeric(amount) && CommonUtils.isNumeric(rate)) {
                    interest = CommonUtils.calcInterestFromStrings(amount, rate, String.valueOf(cycleTime), cycleUnit);
                    interestText.setText(String.valueOf(interest));
                }

                if (project != null) {
                    // A withdrawal with firstflag -1 closes the project, so its interest is
                    // whatever the amount leaves after the capital and the interest already
                    // booked.
                    if (inOutFlag.equals("OUT") && (Integer.valueOf(firstFlag)==-1)){
                        if (operateType.equals("NEW")){
                            Double capitalInterest = 0.0;
                            if (CommonUtils.isNumeric(amount)) {
                                // Example: capital 10000, withdrawn so far 3050, booked interest
                                // 50, and an amount of 7100 give 7100 + 3050 - 10000 - 50 = 100.
                                capitalInterest = Double.valueOf(amount) + project.withdrawdeposit - project.capital - project.interest;

                                interest = CommonUtils.roundToScale(capitalInterest,2);
                                interestText.setText(String.valueOf(interest));
                            }
                        }

                        if (operateType.equals("EDIT")){
                            Double capitalInterest = 0.0;
                            if (CommonUtils.isNumeric(amount)) {
                                // When editing, the project totals already contain this record, so
                                // its loaded amount (the field, not the local text) and its
                                // original interest are taken back out first.
                                capitalInterest = Double.valueOf(amount) + project.withdrawdeposit - BO_Term.this.amount - project.capital - (project.interest-originalInterest);

                                interest = CommonUtils.roundToScale(capitalInterest,2);
                                interestText.setText(String.valueOf(interest));
                            }

                        }
                    }

                    if (inOutFlag.equals("OUT") && (Integer.valueOf(firstFlag)!=-1)){
                    }
                }

            }
        }
    }

    /**
     * Without a window token there is nothing to hide.
     */
    private void hideKeyboard(IBinder token){
        if (token!=null){
            InputMethodManager manager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * The caller reads opt_type for the operation and opt_obj for "Project" or "Record".
     */
    private void setResultData(String operType,String resultType,int resultCode){
        Intent intent = new Intent();
        intent.putExtra("opt_type", operType);
        intent.putExtra("opt_obj", resultType);
        setResult(resultCode, intent);
    }

    // Feedback（以下）------------------------------------------------------------------------------
    public void onBackClick(View v){
        // Back returns RESULT_CANCELED but still reports the operation and type held so far, by
        // default "DoNot" and "Record".
        setResultData(resultOperation,resultType,RESULT_CANCELED);
        finish();
    }

    /**
     * The feedback screen receives this activity's class name as the requesting page.
     */
    public void onFeedBackClick(View v){
        Intent intent = new Intent(this,BO_FeedBack.class);
        intent.putExtra("requestPage", getLocalClassName());
        startActivity(intent);
    }
    // Feedback（以上）------------------------------------------------------------------------------

}
