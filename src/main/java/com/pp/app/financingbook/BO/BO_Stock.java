/*
 * Records one buy, sell or price update for a stock or fund holding and keeps the holding's totals
 * in step with its records. onCreate reads the mode from the intent extras, builds the form and
 * attaches text watchers, then relabels rows for that mode; an edited record is loaded with the
 * amount, price and quantity watchers muted. Those three fields are filled through an in-app
 * calculator panel, and their watchers derive each other and a live profit estimate from the
 * average cost. Saving writes the project when it is new or this is its first entry, then the
 * record, then rebuilds realised and floating profit on every record, the project totals and the
 * capital report, and returns opt_type and opt_obj to the caller.
 */
package com.pp.app.financingbook.BO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.app.financingbook.GG.GG_FinancingAPP;
import com.pp.app.financingbook.R;
import com.pp.app.financingbook.Util.CommonUtils;
import com.pp.app.financingbook.Util.Util_FloatingLayerView;
import com.pp.app.financingbook.Util.Util_QNumberPicker;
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

public class BO_Stock extends AppCompatActivity {

	private TextView orgView;
	private EditText stockCodeEdit;
	private EditText stockNameEdit;
	private EditText editProjectEdit;
	private EditText commentsEdit;
	private TextView stockCodeTitle;
	private TextView stockNameTitle;
	private TextView moneyTitle;
	private TextView priceTitle;
	private TextView avgCostTitle;
	private TextView quantityTitle;
	private TextView balanceQuantityTitle;
	private TextView beginDateTitle;
	private ImageView stockQueryImage;

	/**
	 * The amount, price or quantity view the calculator currently writes into. Each of those three
	 * watchers reacts only while its own view is this one, so a value that one watcher writes into
	 * another field does not start a second round of recalculation.
	 */
	private TextView currentInputView;
	private TextView deleteButton;

	private TextView saveButton;
	private RelativeLayout hintMsgLayout;
	private TextView hintMsgLabel;

	private String stockCode;
	private String stockName;
	private ArrayList<HashMap<String, String>> platformList;
	private ArrayList<HashMap<String, String>> orgList;
	private String platformName;
	private String orgName;
	private String platformId;
	Vibrator vibrator;
	private Util_FloatingLayerView beginDateFloat;
	private ImageView beginDateCloseImage;
	private Util_FloatingLayerView orgFloat;
	private ImageView orgCloseImage;
	private Button okButton;
	private Util_QNumberPicker yearPicker;
	private Util_QNumberPicker monthPicker;
	private Util_QNumberPicker dayPicker;
	private Util_QNumberPicker platformPicker;
	private Util_QNumberPicker orgPicker;
	private String orgId;
	private String platformNames[];
	private String orgNames[];
	private Calendar calendar;
	private String recordDate;
	/**
	 * The record being edited, or null for a new one; recordId mirrors its id, with -1 meaning
	 * none.
	 */
	private OutInRecord recordObj;
	private Project projectObj;
	/**
	 * -1 when no project was passed in; onSaveClick replaces it with the id returned by
	 * saveProject.
	 */
	private int projectId;
	private String projectName;
	private int recordId;

	private String unusedText;
	//计算器
	private Util_FloatingLayerView calcFloat;
	private ImageView calcCloseImage;
	View lastEditRow;

	/**
	 * "NEW" or "EDIT", taken from the intent extras.
	 */
	private String operateType;
	/**
	 * Type code whose "1005" and "1004" branches pick the row labels; replaced by the project's
	 * own typecode when a project is passed in.
	 */
	private String financingType;
	/**
	 * Parsed with Integer.valueOf: 1 makes a save also rewrite the project and a delete remove the
	 * whole project, 0 locks the code and name fields.
	 */
	private String firstFlag = "1";
	/**
	 * "IN" stores a buy with ioflag 1 and "OUT" a sell with ioflag 0; any other value, such as
	 * "PRICE", is a price-only update stored with ioflag 2.
	 */
	private String inOutFlag;
	private LinearLayout moneyDiv;
	private LinearLayout quantityDiv;
	private LinearLayout priceDiv;
	private LinearLayout interestDiv;
	private LinearLayout beginDateDiv;
	private LinearLayout stockCodeDiv;
	private LinearLayout stockNameDiv;
	private LinearLayout editProjectDiv;
	private LinearLayout orgDiv;
	private LinearLayout commentsDiv;
	private LinearLayout moneyAndInterestDiv;
	private LinearLayout platformEditBtnDiv;
	private LinearLayout orgEditBtnDiv;
	/**
	 * Set when the base-data editor is opened for platforms or orgs, so that onResume reloads that
	 * picker on return and then clears the flag.
	 */
	private boolean platformPending = false;
	private boolean orgPending = false;
	/**
	 * Working values of the form; the watchers keep amount, price and quantity consistent, and
	 * refreshProfit derives interest and rate from them.
	 */
	private Double amount = 0.00d;
	private Double quantity = 0.00d;
	private Double balanceQuantity = 0.00d;
	private Double price = 0.00d;
	private Double interest = 0.00d;
	private Double rate= 0.00d;
	/**
	 * True while quantity should follow amount ÷ price; typing a quantity clears it, so later
	 * amount edits adjust the price instead.
	 */
	private boolean quantityFromAmount = true;
	/**
	 * Cleared while loadRecordToForm fills the fields, so the money, price and quantity watchers
	 * ignore those programmatic changes.
	 */
	private boolean formListening = true;
	/**
	 * Average cost per unit at 4 decimals; set by calcAvgCost and recomputed record by record
	 * inside recalcProject.
	 */
	private Double avgCost = 0.00d;
	private Double lastPrice = 0.00d;
	/**
	 * Becomes the project's enddate when it has no records, because recalcProject overwrites it
	 * only inside its record loop.
	 */
	private String lastDate = "2000-01-01";
	private TextView moneyView;
	private TextView quantityView;
	private TextView priceView;
	private TextView interestView;
	private TextView beginDateView;
	/**
	 * Sent back as opt_type: "DoNot", "Add", "Brush", "Del", or "Move" when recalcProject flips
	 * the finished state.
	 */
	private String lastAction = "DoNot";
	/**
	 * Sent back as opt_obj, either "Record" or "Project".
	 */
	private String lastActionType= "Record";

	/**
	 * Expression typed on the calculator, such as "12.5+3*2"; evaluateExpression parses it and
	 * applyCalcResult replaces it with the two-decimal result.
	 */
	private String calcInput = "";
	/**
	 * Set by "=" so that the next digit starts a new number instead of extending the result.
	 */
	private boolean calcResultPending = false;
	/**
	 * 0 after a digit, 1 just after a decimal point, 2 when empty or after an operator; the point
	 * and operator keys read it to decide what may be appended.
	 */
	private int calcInputState = 2;
	private Button calcButtons[] = new Button[16];
	/**
	 * Sixteen keypad buttons. bt14 acts as OK or as "=" depending on its label, and the labels of
	 * bt10 to bt15 are mapped to point, plus, minus, times, equals and backspace in
	 * onCalcBtnClick.
	 */
	private int calcButtonIds[] = {R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9, R.id.bt10, R.id.bt11, R.id.bt12, R.id.bt13, R.id.bt14, R.id.bt15};
	/**
	 * Result codes telling the caller whether a whole project or only a record was saved or
	 * deleted.
	 */
	public static final int PROJECT_RESULT_CODE = 204;
	public static final int RECORD_RESULT_CODE = 205;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bo_stock);

		// Extras carry the mode strings and, optionally, a Project and an OutInRecord; a passed
		// project's typecode overrides FinancingType.
		Bundle extras = getIntent().getExtras();
		operateType = extras.getString("operateType");
		financingType = extras.getString("FinancingType");
		firstFlag = extras.getString("FirstFlag");
		inOutFlag = extras.getString("InOutFlag");
		projectObj = (Project) extras.get("projectObj");
		if(projectObj!=null) {
			projectId = projectObj.id;
			financingType = projectObj.typecode;
		}else {
			projectId = -1;
		}
		recordObj = (OutInRecord) extras.get("InOutRecordObj");
		if(recordObj!=null) {
			recordId = recordObj.id;
		}else {
			recordId = -1;
		}
		// Used for a 60 ms buzz on digit and point keys of the calculator.
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		// The order matters: watchers are attached after initViews, so its initial date text
		// triggers nothing, but before applyModeLayout, so the date shown when loading a record
		// makes DateWatcher recompute the average cost.
		initViews();
		bindWatchers();
		applyModeLayout();
	}

	private void initViews() {
		moneyDiv = (LinearLayout) findViewById(R.id.moneydiv);
		quantityDiv = (LinearLayout) findViewById(R.id.quantitydiv);
		priceDiv = (LinearLayout) findViewById(R.id.pricediv);
		interestDiv = (LinearLayout) findViewById(R.id.interestdiv);
		beginDateDiv = (LinearLayout) findViewById(R.id.begindatediv);
		stockCodeDiv = (LinearLayout) findViewById(R.id.stockcodediv);
		stockNameDiv = (LinearLayout) findViewById(R.id.stocknamediv);
		editProjectDiv = (LinearLayout) findViewById(R.id.edit_projectdiv);
		orgDiv = (LinearLayout) findViewById(R.id.orgdiv);
		commentsDiv = (LinearLayout) findViewById(R.id.commentsdiv);
		moneyAndInterestDiv = (LinearLayout) findViewById(R.id.moneyandinterestdiv);
		platformEditBtnDiv = (LinearLayout) findViewById(R.id.platformeditbtndiv);
		orgEditBtnDiv = (LinearLayout) findViewById(R.id.orgeditbtndiv);
		moneyView = (TextView) findViewById(R.id.money);
		quantityView = (TextView) findViewById(R.id.quantity);
		priceView = (TextView) findViewById(R.id.price);
		interestView = (TextView) findViewById(R.id.interest);
		beginDateView = (TextView) findViewById(R.id.begindate);
		stockCodeEdit = (EditText) findViewById(R.id.stockcode);
		stockNameEdit = (EditText) findViewById(R.id.stockname);
		orgView = (TextView) findViewById(R.id.org);
		editProjectEdit = (EditText) findViewById(R.id.edit_project);
		commentsEdit = (EditText) findViewById(R.id.comments);

		stockCodeTitle = (TextView) findViewById(R.id.stockcodetitle);
		stockNameTitle = (TextView) findViewById(R.id.stocknametitle);
		moneyTitle = (TextView) findViewById(R.id.moneytitle);
		priceTitle = (TextView) findViewById(R.id.pricetitle);
		avgCostTitle = (TextView) findViewById(R.id.avgcosttitle);
		quantityTitle = (TextView) findViewById(R.id.quantitytitle);
		balanceQuantityTitle = (TextView) findViewById(R.id.banlancequantitytitle);
		beginDateTitle= (TextView) findViewById(R.id.begindatetitle);

		hintMsgLayout = (RelativeLayout) findViewById(R.id.dev_hint_msg);
		hintMsgLabel = (TextView) findViewById(R.id.lbl_hint_msg);

		deleteButton = (TextView) findViewById(R.id.btn_del);
		stockQueryImage = (ImageView)findViewById(R.id.imgStockQuery);

		saveButton = (TextView) findViewById(R.id.btn_save);

		//计算器
		calcCloseImage = (ImageView) findViewById(R.id.img_calc_close);
		calcFloat = (Util_FloatingLayerView) findViewById(R.id.float_ll_calc);
		calcFloat.setLayerShown(false);
		// calcButtons is filled index for index from calcButtonIds.
		for (int i = 0; i < calcButtonIds.length; i++) {
			calcButtons[i] = (Button) findViewById(calcButtonIds[i]);
		}
		// bt14 starts as "OK"; resetOkLabel switches it to the "=" label while an operator is
		// pending.
		okButton = (Button) findViewById(R.id.bt14);
		okButton.setText("OK");

		//日期
		beginDateCloseImage = (ImageView) findViewById(R.id.img_begindate_close);
		beginDateFloat = (Util_FloatingLayerView) findViewById(R.id.float_ll_begindate);
		beginDateFloat.setLayerShown(false);
		calendar = Calendar.getInstance();
		int cal_year = calendar.get(Calendar.YEAR);
		int cal_month = calendar.get(Calendar.MONTH) + 1;
		int cal_day = calendar.get(Calendar.DAY_OF_MONTH);

		// Picker indexes are offsets: year index 0 to 50 shows 2000 to 2050 from yearNames, month
		// index 0 to 11 is month 1 to 12, and the day index is the day minus 1.
		yearPicker = (Util_QNumberPicker) findViewById(R.id.beginYear);
		yearPicker.setDisplayedValues(yearNames());
		yearPicker.setMinValue(0);
		yearPicker.setMaxValue(50);
		yearPicker.setDescendantFocusability(Util_QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setOnValueChangedListener(yearMonthListener);

		monthPicker = (Util_QNumberPicker) findViewById(R.id.beginMonth);
		monthPicker.setDisplayedValues(monthNames());
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		monthPicker.setDescendantFocusability(Util_QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setWrapSelectorWheel(true);
		monthPicker.setOnValueChangedListener(yearMonthListener);

		// The day list is sized for the current month; yearMonthListener rebuilds it when the year
		// or month changes.
		String days[] = dayNames(cal_year, cal_month);
		dayPicker = (Util_QNumberPicker) findViewById(R.id.beginDay);
		dayPicker.setDisplayedValues(days);
		dayPicker.setMinValue(0);
		dayPicker.setMaxValue(days.length - 1);
		dayPicker.setDescendantFocusability(Util_QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setWrapSelectorWheel(true);
		dayPicker.setOnValueChangedListener(yearMonthListener);

		yearPicker.setValue(cal_year - 2000);
		monthPicker.setValue(cal_month - 1);
		dayPicker.setValue(cal_day - 1);
		// recordDate is the date string handed to the DAO and CommonUtils helpers, while
		// beginDateView shows the same date in 年月日 form.
		recordDate = String.valueOf(cal_year)+"-"+String.valueOf(cal_month)+"-"+String.valueOf(cal_day);
		recordDate = CommonUtils.reformatDate(recordDate);
		String dateText = String.valueOf(cal_year)+"年"+String.valueOf(cal_month)+"月"+String.valueOf(cal_day)+"日";
		beginDateView.setText(String.valueOf(dateText));

		//机构
		orgCloseImage = (ImageView) findViewById(R.id.img_org_close);
		orgFloat = (Util_FloatingLayerView) findViewById(R.id.float_ll_org);
		orgFloat.setLayerShown(false);
		// Each picker's value is also the position of the matching map in platformList or orgList,
		// which is how ids are read back on save.
		platformList = loadPlatforms();
		platformNames = toNameArray(platformList);
		platformPicker = (Util_QNumberPicker) findViewById(R.id.platform_picker);
		platformPicker.setDisplayedValues(platformNames);
		platformPicker.setMinValue(0);
		platformPicker.setMaxValue(platformNames.length-1);
		platformPicker.setValue(0);
		platformPicker.setDescendantFocusability(Util_QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		platformPicker.setWrapSelectorWheel(false);
		platformPicker.setOnValueChangedListener(platformOrgListener);
		orgList = loadOrgs();
		// Org names carry a risk suffix from toRiskNameArray, unlike the plain platform names.
		orgNames = toRiskNameArray(orgList);
		orgPicker = (Util_QNumberPicker) findViewById(R.id.org_picker);
		orgPicker.setDisplayedValues(orgNames);
		orgPicker.setMinValue(0);
		orgPicker.setMaxValue(orgNames.length - 1);
		orgPicker.setValue(0);
		orgPicker.setDescendantFocusability(Util_QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		orgPicker.setWrapSelectorWheel(false);
		orgPicker.setOnValueChangedListener(platformOrgListener);
		// Seeds the "platform->org" header label with the entries at position 0, where both
		// pickers start.
		updateHeaderLabel(platformNames[orgPicker.getValue()], orgNames[orgPicker.getValue()]);
	}

	private void applyModeLayout() {
		// Only a new buy with no existing project shows the org row and is prefilled from the
		// latest project of the same type; in every other case the org row is hidden.
		if(operateType.equals("NEW") && inOutFlag.equals("IN") && this.projectId == -1) {
			prefillFromBase();
			syncProjectName();
		}else{
			orgDiv.setVisibility(View.GONE);
		}

		editProjectDiv.setVisibility(View.GONE);
		String unit = "";
		// Relabels rows for buy or sell: 1004 swaps in the 基金 titles and hints with unit 份, 1005
		// keeps stock titles with unit 股. Any flag other than IN or OUT hides amount, quantity,
		// interest, org and comments and shows a hint line, leaving price, code, name and date.
		switch (inOutFlag){
			case "IN":
				switch (financingType){
					case "1005":
						moneyTitle.setText("买入金额");
						quantityTitle.setText("买入股数");
						beginDateTitle.setText("买入日期");
						priceTitle.setText("买入价");
						unit = "股";
						break;
					case "1004":
						stockCodeTitle.setText("基金代码");
						stockNameTitle.setText("基金名称");
						moneyTitle.setText("买入金额");
						quantityTitle.setText("买入份额");
						priceTitle.setText("净值");
						beginDateTitle.setText("买入日期");
						stockCodeEdit.setHint("请录入基金代码");
						stockNameEdit.setHint("请录入基金名称");
						unit = "份";
						break;
				}
				interestDiv.setVisibility(View.GONE);
				break;
			case "OUT":
				switch (financingType){
					case "1005":
						moneyTitle.setText("卖出金额");
						quantityTitle.setText("卖出股数");
						priceTitle.setText("卖出价");
						beginDateTitle.setText("赎回日期");
						unit = "股";
						break;
					case "1004":
						stockCodeTitle.setText("基金代码");
						stockNameTitle.setText("基金名称");
						moneyTitle.setText("赎回金额");
						quantityTitle.setText("卖出份额");
						priceTitle.setText("净值");
						beginDateTitle.setText("赎回日期");
						stockCodeEdit.setHint("请录入基金代码");
						stockNameEdit.setHint("请录入基金名称");
						unit = "份";
						break;
				}
				break;
			default:
				quantityDiv.setVisibility(View.GONE);
				moneyDiv.setVisibility(View.GONE);
				interestDiv.setVisibility(View.GONE);
				orgDiv.setVisibility(View.GONE);
				commentsDiv.setVisibility(View.GONE);
				moneyAndInterestDiv.setVisibility(View.GONE);
				switch (financingType){
					case "1005":
						hintMsgLabel.setText("在这里可以手动更新股票的最新价格");
						break;
					case "1004":
						hintMsgLabel.setText("在这里可以手动更新基金的最新价格");
						break;
				}
				hintMsgLayout.setVisibility(View.VISIBLE);
				break;
		}
		if(financingType.equals("1004")){
			stockQueryImage.setVisibility(View.GONE);
		}
		if(operateType.equals("NEW")){
			deleteButton.setVisibility(View.GONE);
			// For a new entry on a project that still holds units, the balance rounded to 4
			// decimals is shown beside the quantity title.
			if(projectObj != null && projectObj.banlancequantity!=0) {
				balanceQuantity = projectObj.banlancequantity;
				String quantityText = CommonUtils.doubleToPlainString(CommonUtils.roundToScale(balanceQuantity,4));
				balanceQuantityTitle.setText("（持仓"+quantityText+unit+"）");
			}

			quantityFromAmount = true;
			// Average cost of earlier buys up to recordDate. calcAvgCost writes the cost title
			// itself; this block rewrites it only when a project exists and the cost is non-zero.
			avgCost = calcAvgCost(projectId,-1,recordDate);
			if(projectObj != null && avgCost != 0 ) {
				String costText = CommonUtils.doubleToPlainString(CommonUtils.roundToScale(avgCost,4));
				avgCostTitle.setText("（成本"+costText+"元）");
			}
		}
		if(projectId != -1){
			financingType = projectObj.typecode;
			projectName = projectObj.name;
			editProjectEdit.setText(projectName);
			stockCode = projectObj.stockcode;
			stockCodeEdit.setText(stockCode);
			stockName= projectObj.stockname;
			stockNameEdit.setText(stockName);

			// firstFlag 0 means this is not the project's first entry, so code and name stay
			// fixed.
			if(Integer.valueOf(firstFlag) == 0){
				stockCodeEdit.setEnabled(false);
				stockNameEdit.setEnabled(false);
			}
			// The stored record is loaded only after the labels are set, and only for EDIT with a
			// project.
			if(operateType.equals("EDIT")) {
				loadRecordToForm();
			}
		}
	}

	/**
	 * Selects the platform and org of the most recent project of the same type; nothing changes
	 * when there is none or an id is not in the loaded lists.
	 */
	private void prefillFromBase(){
		ProjectDao projectDao = new ProjectDao(this);
		Project recentProj = projectDao.getLatestProjectByType(financingType);
		if(recentProj != null) {
			String platformId = String.valueOf(recentProj.platformid);
			String orgId = String.valueOf(recentProj.orgid);
			selectPlatform(platformId);
			selectOrg(orgId);
		}
	}

	/**
	 * Copies the stored record into the fields and pickers. formListening stays off for the whole
	 * method so the setText calls do not derive amount, price or quantity from each other; the
	 * date text change still fires DateWatcher.
	 */
	private void loadRecordToForm(){
		formListening = false;
		recordDate = recordObj.recorddate;
		beginDateView.setText(CommonUtils.toChineseDate(recordDate));
		platformId= String.valueOf(projectObj.platformid);
		orgId = String.valueOf(projectObj.orgid);
		commentsEdit.setText(recordObj.comments);

		// Maps the in/out flag to 0 or 1; a price update stays at -1 and loads no amount or
		// quantity.
		int operateFlag = -1;
		switch (inOutFlag){
			case "IN":
				operateFlag = 0;
				break;
			case "OUT":
				operateFlag = 1;
				break;
		}
		switch (operateFlag){
			case 0:
				amount = recordObj.inamount;
				moneyView.setText(String.valueOf(amount));
				quantity = recordObj.inquantity;
				quantityView.setText(CommonUtils.stripTrailingZeros(String.valueOf(quantity)));
				break;
			case 1:
				amount = recordObj.outamount;
				moneyView.setText(String.valueOf(amount));
				quantity = recordObj.outquantity;
				quantityView.setText(CommonUtils.stripTrailingZeros(String.valueOf(quantity)));
				break;
		}
		price = recordObj.price;
		priceView.setText(String.valueOf(price));
		rate = recordObj.rate;
		interest = recordObj.interest;
		interestView.setText(CommonUtils.roundToScaleText(interest,2));

		// The pickers are moved to match the stored date and the stored platform and org.
		showDateInPickers(recordDate);
		selectPlatform(platformId);
		selectOrg(orgId);
		formListening = true;
	}

	private void bindWatchers() {
		moneyView.addTextChangedListener(new MoneyWatcher());
		priceView.addTextChangedListener(new PriceWatcher());
		quantityView.addTextChangedListener(new QuantityWatcher());
		beginDateView.addTextChangedListener(new DateWatcher());
		// Tapping the holding label on a new sell fills the quantity with the whole balance.
		// currentInputView is set first so QuantityWatcher accepts the change and recomputes
		// amount and profit.
		balanceQuantityTitle.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (inOutFlag.equals("OUT") && operateType.equals("NEW")) {
					String quantityText = CommonUtils.doubleToPlainString(CommonUtils.roundToScale(balanceQuantity,4));
					currentInputView = quantityView;
					quantityView.setText(quantityText);
				}
			}
		});

		// Focusing a text field commits any pending calculator expression and closes all three
		// floating panels, since the field's id matches none of the panel rows.
		stockCodeEdit.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideCalcPanels(v.getId());
                }
            }
        });

		stockNameEdit.setOnFocusChangeListener(new EditText.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideCalcPanels(v.getId());
				}
			}
		});

		commentsEdit.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideCalcPanels(v.getId());
				}
			}
		});
	}

	//焦点变化，初始化计算器，日期选择器等
	public void onWindowFocusChanged(boolean hasFocus) {
		// When the window gains focus all three floating panels close. On any focus change, focus
		// then moves to the code row container so no text field keeps it.
		if (hasFocus) {
			calcFloat.closeLayer();
			beginDateFloat.closeLayer();
			orgFloat.closeLayer();
		}

		stockCodeDiv.setFocusableInTouchMode(true);
		stockCodeDiv.requestFocusFromTouch();
		stockCodeDiv.setFocusable(true);
		stockCodeDiv.requestFocus();
	}

	/**
	 * Click handler for the tappable rows. The previous row gets its normal background back and
	 * the tapped row the focus colour; hideCalcPanels first commits any pending expression into
	 * the old field and closes panels that do not belong to this row.
	 */
	public void onEditClick(View v) {
		if(lastEditRow==null){
			lastEditRow = v;
		}
		if(lastEditRow != v){
			lastEditRow.setBackgroundResource(R.color.color_EditRow);
		}
		v.setBackgroundResource(R.color.color_EditRowFocus);
		lastEditRow = v;

		hideCalcPanels(v.getId());	//隐藏计算器

		switch (v.getId()) {
            case R.id.quantitydiv:
                currentInputView = quantityView;
                // Clearing calcInput makes the first key typed replace the field's value rather
                // than extend it.
                calcInput = "";
                calcFloat.openLayer();
                break;
            case R.id.pricediv:
                currentInputView = priceView;
                calcInput = "";
                calcFloat.openLayer();
                break;

            case R.id.moneydiv:
                currentInputView = moneyView;
                calcInput = "";
                calcFloat.openLayer();
                break;
            case R.id.begindatediv://日期选择
                beginDateFloat.openLayer();
                break;

			case R.id.orgdiv://机构
				orgFloat.openLayer();
				break;
        }

		hideKeyboard(v.getWindowToken());

		// Focus goes to the parent layout and off the three text fields, so the soft keyboard does
		// not come back over the panel.
		RelativeLayout layoutView = (RelativeLayout) findViewById(R.id.parent_Stock);
		layoutView.setFocusableInTouchMode(true);
		commentsEdit.clearFocus();
		stockCodeEdit.clearFocus();
		stockNameEdit.clearFocus();
    }

	//关闭Float Layout
	public void onCloseFloat(View v) {
		switch (v.getId()) {
		case R.id.img_calc_close:
			calcFloat.closeLayer();
			break;

		case R.id.img_begindate_close:
			beginDateFloat.closeLayer();
			break;

		case R.id.img_org_close:
			orgFloat.closeLayer();
			break;
		}
	}

	public void onDelClick(View v) {
		OutInRecordDao outInRecordDao = new OutInRecordDao(this);

		// Counts the project's buy and sell records, skipping price updates with ioflag 2.
		int countOfIn=0;
		ArrayList<OutInRecord> recordList = outInRecordDao.listByProject(projectId);
		for (int i =0;i < recordList.size();i++){
			if (recordList.get(i).ioflag != 2) {
				countOfIn++;
			}
		}
		String message = "要删除当前投资记录？";
		final boolean isDeleteProject;
		// With only one such record, or when this is the first entry, the whole project is deleted
		// instead of the record. isDeleteProject is final so the dialog listener can read it.
		if (countOfIn == 1 || Integer.valueOf(firstFlag) == 1){//投入记录只有一条时，删除投资记录变为删除投资项目
			message = "要删除当前投资项目？";
			isDeleteProject = true;
		}else {
			isDeleteProject = false;
		}

		// Not cancelable: only the two buttons close the dialog, and only the positive one
		// deletes.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("删除").setMessage(message).setCancelable(false)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                        	/* 取消 */}})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								deleteProjectOrRecord(isDeleteProject);
							}}).create().show();
		
	}

	/**
	 * Either removes all records and then the project, or one record followed by a rebuild of
	 * profits and totals. Both paths rebuild the capital report, report the action to the caller
	 * and finish.
	 */
	private void deleteProjectOrRecord(boolean isDeleteProject){
		OutInRecordDao outInRecordDao = new OutInRecordDao(this);
		int resultCode = 0;

		lastAction = "Del";
		if (isDeleteProject){//都删除的情况下，EDIT为删除了投资项目
			outInRecordDao.deleteByProject(projectId);
			GG_FinancingAPP.logDao.log("InOutRecord", "Delete", "financingType="+financingType);
			ProjectDao projectDao = new ProjectDao(getApplicationContext());
			projectDao.deleteProject(projectId);
			resultCode = PROJECT_RESULT_CODE;

			lastActionType = "Project";
			GG_FinancingAPP.logDao.log("Project", "Delete", "financingType="+financingType);
		}else{
			// A record is deleted only when one was passed in. recalcFloatInterest runs before
			// recalcProject because recalcProject sums the per-record interest that
			// recalcFloatInterest writes.
			if (this.recordId != -1) {
				outInRecordDao.deleteById(recordId);
				//调整浮盈
				this.recalcFloatInterest(projectId,recordDate);
				//买入、赎回项目，更新其盈亏
				recalcProject();
				GG_FinancingAPP.logDao.log("InOutRecord", "Delete", "financingType="+financingType);
			}
			resultCode = RECORD_RESULT_CODE;
			lastActionType = "Record";
		}
		if (projectId != -1) {
			CapitalReport capitalReport = new CapitalReport(this);
			capitalReport.rebuild(projectId);
		}
		Toast.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_LONG).show();
		this.setResultData(lastAction,lastActionType,resultCode);
		this.finish();

	}

	public void onSaveClick(View v) {

		stockCode = stockCodeEdit.getText().toString();
		stockName = stockNameEdit.getText().toString();
		// Platform and org ids are read from the pickers' current positions.
		platformId = platformList.get(platformPicker.getValue()).get("id").toString();;
		orgId = orgList.get(orgPicker.getValue()).get("id").toString();;
		projectName = editProjectEdit.getText().toString();

		if (stockCode.equals("") || stockName.equals("")) {
			Toast.makeText(getApplicationContext(), "投资项目不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Rejects the date when CommonUtils.daysSince returns less than 1.
		if (CommonUtils.daysSince(recordDate) < 1) {
			Toast.makeText(getApplicationContext(), "投资日期错误！", Toast.LENGTH_SHORT).show();
			return;
		}

		// The button is disabled while saving; only the oversell rejection below enables it again,
		// since every other path finishes the activity.
		saveButton.setClickable(false);
		saveButton.setBackgroundColor(ContextCompat.getColor(this,R.color.color_button_sub) );

		if(inOutFlag.equals("OUT") && operateType.equals("NEW")){
		}

		int resultCode = 0;
		// A save without a project reports a new project; otherwise a record that is either added
		// or changed ("Brush").
		if (projectId == -1) {
			resultCode = PROJECT_RESULT_CODE;
			lastActionType = "Project";
			lastAction = "Add";
		} else {
			resultCode = RECORD_RESULT_CODE;
			lastActionType = "Record";
			if (operateType.equals("NEW")) {
				lastAction = "Add";
			} else {
				lastAction = "Brush";
			}
		}

		// When no project exists or this is the first entry, the project row is inserted or
		// updated and its id kept, and the holding check is skipped.
		if (projectId == -1 || Integer.valueOf(firstFlag) == 1) {
			//保存投资项目,首次投入
			projectId = saveProject();

		}else{
			//检查操作合法性
			if (inOutFlag.equals("OUT") && operateType.equals("NEW")
					&& CommonUtils.roundToFourDecimals(quantity) > CommonUtils.roundToFourDecimals(projectObj.banlancequantity)) {
				// Rejects a new sell larger than the holding, comparing both after
				// CommonUtils.roundToFourDecimals, e.g. 150 against a balance of 100; the quantity
				// turns the error colour and the button is enabled again.
				quantityView.setTextColor(ContextCompat.getColor(this,R.color.color_ErrTips));
				Toast.makeText(getApplicationContext(), "交易数量已经超过持有数量！", Toast.LENGTH_SHORT).show();
				saveButton.setClickable(true);
				saveButton.setBackgroundColor(ContextCompat.getColor(this,R.color.color_button_main) );
				return;
			}
		}
		// Record first, then totals: recalcProject reads the stored records, including the
		// interest fields that saveRecord's recalcFloatInterest has just rewritten.
		saveRecord();
		recalcProject();

		if (projectId != -1) {
			CapitalReport capitalReport = new CapitalReport(this);
			capitalReport.rebuild(projectId);
		}
		Toast.makeText(getApplicationContext(), "保存成功！",
				Toast.LENGTH_SHORT).show();
		this.setResultData(lastAction,lastActionType,resultCode);
		this.finish();

	}

	/**
	 * Opens the query list with request code 101; onActivityResult takes the code and name back
	 * only when that screen answers with result code 1011.
	 */
	public void onStockQueryClick(View v){
		startActivityForResult(new Intent(this,BO_QueryList.class),101);
	}

	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode == 1011 && requestCode == 101){
			stockCodeEdit.setText(String.valueOf(data.getStringExtra("stockcode")));
			stockNameEdit.setText(String.valueOf(data.getStringExtra("stockname")));
		}
	}

	//投资项目
	private int saveProject(){
		// Builds a new Project with all totals zeroed, which recalcProject later fills from the
		// records. NEW inserts it and takes the new id, EDIT overwrites the row with projectId.
		// Either way projectObj becomes this object, so later log lines use its name.
		int outProjectId = -1;
		ProjectDao projectDao = new ProjectDao(this);
		Project updProject = new Project();

		avgCost = updProject.capital / updProject.quantity;
		// The project name is copied from the stock name field.
		projectName = syncProjectName();

		updProject.userid= GG_FinancingAPP.userInfo.id;
		updProject.name = projectName;
		updProject.typecode = financingType;
		updProject.stockcode = stockCode;
		updProject.stockname = stockName;
		updProject.platformid = Integer.valueOf(platformId);
		updProject.orgid = Integer.valueOf(orgId);
		updProject.begindate = recordDate;
		updProject.capital = 0.0;
		updProject.interest = 0.0;
		updProject.quantity = 0.0;
		updProject.currentprice = 0.0;
		updProject.rate = 0.0;
		updProject.banlancecapital = 0.0;
		updProject.banlanceinterest = 0.0;
		updProject.withdrawdeposit = 0.0;
		updProject.comments = commentsEdit.getText().toString();
		// A new project starts running; an edited one keeps its state until recalcProject decides.
		updProject.finished = projectId == -1 ? 0 : projectDao.getProject(projectId).finished;
		if (operateType.equals("NEW")) {
			updProject.id = projectDao.insertProject(updProject);
			projectObj = updProject;
			GG_FinancingAPP.logDao.log("Project", "New", "financingType="+financingType);
		}else{
			updProject.id = projectId;
			projectDao.updateProject(updProject);
			projectObj = updProject;
			GG_FinancingAPP.logDao.log("Project", "Update", "financingType="+financingType);
		}
		outProjectId = projectObj.id;
		return  outProjectId;
	}

	//投资信息
	private int saveRecord(){

		// Buys fill the in fields with ioflag 1; sells fill the out fields plus the interest and
		// rate last computed by refreshProfit, with ioflag 0; other flags get ioflag 2. Price and
		// comments are stored in every case.
		int outRecordId = -1;
		OutInRecordDao outInRecordDao = new OutInRecordDao(this);
		OutInRecord updRecord = new OutInRecord();
		updRecord.userid= GG_FinancingAPP.userInfo.id;
		updRecord.projectid = projectId;
		updRecord.recorddate = CommonUtils.reformatDate(recordDate);
		updRecord.firstflag = Integer.valueOf(firstFlag);

		switch (inOutFlag){
			case "IN":
				updRecord.ioflag = 1;
				updRecord.inamount = amount;
				updRecord.inquantity = quantity;
				break;
			case "OUT":
				updRecord.ioflag = 0;
				updRecord.outamount = amount;
				updRecord.outquantity = quantity;
				updRecord.interest = interest;
				updRecord.rate = rate;
				break;
			default:
				updRecord.ioflag = 2;
		}
		updRecord.price = price;
		updRecord.comments = commentsEdit.getText().toString();

		if(updRecord.ioflag == 2){
		}

		if (operateType.equals("NEW")) {
			outRecordId = outInRecordDao.insert(updRecord);
			if(inOutFlag.equals("PRICE")) {
				GG_FinancingAPP.logDao.log("修改价格:InOutRecord", "New", "financingType="+financingType+":"+projectObj.name);
			}else{
				GG_FinancingAPP.logDao.log("InOutRecord", "New", "financingType="+financingType+":"+projectObj.name);
			}
		}else{
			// An EDIT without a record id shows an error toast and returns -1 without
			// recalculating anything.
			if(recordId == -1){
				Toast.makeText(this,"修改保存投入赎回出错了！",Toast.LENGTH_SHORT).show();
				return  outRecordId;
			}else {
				updRecord.id = recordId;
				outInRecordDao.update(updRecord);
				outRecordId = updRecord.id;
				GG_FinancingAPP.logDao.log("InOutRecord", "Update", "financingType="+financingType+":"+projectObj.name);
			}
		}

		//计算投资的浮盈
		recalcFloatInterest(projectId,updRecord.recorddate);
		return outRecordId;
	}

	private void recalcProject(){
		//仅对投资信息统计（包括买入和赎回）
		ProjectDao projectDao = new ProjectDao(this);

		// Starts from the stored project and zeroes every total, so the result depends only on the
		// current records.
		Project updProject = projectDao.getProject(projectId);
		updProject.capital = 0.00;
		updProject.interest = 0.00;
		updProject.quantity = 0.00;
		updProject.banlancequantity = 0.00;
		updProject.banlancecapital = 0.00;
		updProject.banlanceinterest = 0.00;
		updProject.withdrawdeposit = 0.00;
		int oldFinished = updProject.finished;

		OutInRecordDao outInRecordDao = new OutInRecordDao(this);
		ArrayList<OutInRecord> recordList = outInRecordDao.listByProject(projectId);

		// Buys and price updates add their in amount and quantity. Sells add realised interest,
		// remove their cost basis (outamount minus interest) from the balance capital, and add the
		// whole outamount to withdrawals. begindate comes from the first record only when that
		// record is a buy or price update.
		for (int i =0;i < recordList.size();i++){
			if (recordList.get(i).ioflag == 1||recordList.get(i).ioflag == 2){
				if (i == 0){
					updProject.begindate = recordList.get(i).recorddate;
				}

				updProject.capital += recordList.get(i).inamount;
				updProject.quantity += recordList.get(i).inquantity;
				updProject.banlancecapital += recordList.get(i).inamount;
				updProject.banlancequantity += recordList.get(i).inquantity;
			}else{
				updProject.interest += recordList.get(i).interest;
				updProject.banlancecapital -= (recordList.get(i).outamount-recordList.get(i).interest);
				updProject.banlancequantity -= recordList.get(i).outquantity;
				updProject.withdrawdeposit += recordList.get(i).outamount;
			}
			//调整成本
			if (updProject.banlancequantity != 0) {
				avgCost = CommonUtils.roundToScale(updProject.banlancecapital / updProject.banlancequantity, 4);
			}else{
				updProject.banlancecapital = 0.00;
			}
			// lastDate ends as the last record's date and lastPrice as the last positive price;
			// they become enddate and currentprice.
			lastDate = recordList.get(i).recorddate;
			if(recordList.get(i).price > 0.00){
				lastPrice = recordList.get(i).price;
			}
		}

		updProject.enddate = lastDate;
		updProject.currentprice = lastPrice;
		// Example: buying 100 for 1000 and then selling 40 for 480 with interest 80 leaves balance
		// capital 600, quantity 60 and avgCost 10; at price 12 banlanceinterest is 60 × 2 = 120,
		// interest 200 and rate 200 ÷ 1000 = 0.2.
		if (updProject.banlancequantity != 0) {
			//调整浮盈
			updProject.banlanceinterest = CommonUtils.roundToScale(updProject.banlancequantity * (updProject.currentprice - avgCost), 2);
			updProject.interest += updProject.banlanceinterest;
		}
		if (updProject.capital!=0){
			updProject.rate = CommonUtils.roundToScale(updProject.interest / updProject.capital,4);
		}
		//调整状态
		if(CommonUtils.roundToScale(updProject.banlancequantity,4)==0){
			updProject.finished = 1;
		}else{
			updProject.finished = 0;
		}
		if (oldFinished != updProject.finished){
			lastAction = "Move";
		}

		projectDao.updateProject(updProject);
	}

	/**
	 * Average buy price over the ioflag 1 records that listForProject returns for these arguments,
	 * e.g. 1000 for 100 units plus 1500 for 100 units gives 2500 ÷ 200 = 12.5. Returns 0 when no
	 * units were bought, and writes the result into the cost title.
	 */
	private double calcAvgCost(int projId, int excludeRecordId, String toDate){
		//仅对买入信息统计
		double outAvgCost = 0.00;
		OutInRecordDao outInRecordDao = new OutInRecordDao(this);
		ArrayList<OutInRecord> recordList = outInRecordDao.listForProject(projId,excludeRecordId,toDate);

		double sumAmount=0.00;
		double sumQuantity=0.00;
		for (int i =0;i < recordList.size();i++){
			if (recordList.get(i).ioflag == 1) {
				sumAmount += recordList.get(i).inamount;
				sumQuantity += recordList.get(i).inquantity;
			}
		}

		if (sumQuantity!=0) {
			outAvgCost = CommonUtils.roundToScale(sumAmount / sumQuantity,4);
		}

		avgCostTitle.setText("（成本"+CommonUtils.doubleToPlainString(outAvgCost)+"元）");
		return outAvgCost;
	}

	//盈亏刷新
	private void refreshProfit(){

		// Estimated profit of this entry at its price: price 12, avgCost 10 and quantity 100 give
		// interest 200.00 and rate (12 − 10) ÷ 10 = 0.2. Nothing runs without a project, and rate
		// keeps its old value when avgCost is 0.
		if (projectObj!=null) {
			interest = CommonUtils.roundToScale((price - avgCost) * quantity, 2);
			interestView.setText(CommonUtils.doubleToPlainString(interest));

			//调整浮盈
			if(avgCost!=0){
				rate = CommonUtils.roundToScale((price - avgCost) / avgCost,4);
			}
		}
	}
	//调整浮盈
	private void recalcFloatInterest(int projId,String toDate){
		// Replays every record of the project in the order the DAO returns them, keeping a running
		// amount and quantity whose ratio is the average cost. Each record's interest and
		// floatinterest are recomputed and written back.
		OutInRecordDao outInRecordDao = new OutInRecordDao(this);
		ArrayList<OutInRecord> recordList = outInRecordDao.listForProject(projId,-1,null);

		double sumAmount=0.00;
		double sumQuantity=0.00;
		double postDateAvgCost=0.00;
		for (int i =0;i < recordList.size();i++){
			if (CommonUtils.compareDates(recordList.get(i).recorddate.toString(), toDate) >= 0) {

			}

			// Buys and price updates raise the running totals and carry no realised interest. A
			// sell books (price − avgCost) × quantity sold and removes that quantity at average
			// cost, leaving the average unchanged: buying 100 at 10 and selling 40 at 12 gives
			// interest 80 and totals 600 and 60.
			if (recordList.get(i).ioflag == 1||recordList.get(i).ioflag == 2) {
				sumAmount += recordList.get(i).inamount;
				sumQuantity += recordList.get(i).inquantity;
				if (sumQuantity!=0){
					postDateAvgCost = CommonUtils.roundToScale(sumAmount / sumQuantity,4);
				}else {
					postDateAvgCost = 0.00;
				}
				recordList.get(i).interest = 0.00;
			}else {
				recordList.get(i).interest = (recordList.get(i).price - postDateAvgCost) * recordList.get(i).outquantity;
				sumAmount -= recordList.get(i).outquantity * postDateAvgCost;
				sumQuantity -= recordList.get(i).outquantity;
			}
			// Floating profit values the remaining quantity at this record's price against the
			// average cost, 60 × (12 − 10) = 120 in that example; records without a positive price
			// get 0.
			if(recordList.get(i).price > 0.00) {
				recordList.get(i).floatinterest = (recordList.get(i).price - postDateAvgCost) * sumQuantity;
			}else{
				recordList.get(i).floatinterest = 0.00;
			}
			outInRecordDao.update(recordList.get(i));
		}
	}

	private void hideCalcPanels(Object ctrlId) {
		// When bt14 shows the "=" label an expression is still pending, so it is evaluated and
		// written into the field being edited before focus moves.
		if (okButton.getText().equals(getResources().getString(R.string.bt14))) {
			applyCalcResult();
			currentInputView.setText(calcInput);
		}

		// ctrlId holds a boxed Integer, so equals compares it with the autoboxed row ids; each
		// panel stays open only for its own row.
		if (!ctrlId.equals(R.id.moneydiv) && !ctrlId.equals(R.id.pricediv) && !ctrlId.equals(R.id.quantitydiv)) {
            calcFloat.closeLayer();
        }

		if (!ctrlId.equals(R.id.begindatediv)) {
            beginDateFloat.closeLayer();
        }

		if (!ctrlId.equals(R.id.orgdiv)) {
			orgFloat.closeLayer();
		}
	}

	public void onCalcBtnClick(View v) {

		// Reads the key's label; the three fields' colours are reset, which clears the error
		// colour set by the oversell check.
		String theChar = ((Button) v.findViewById(v.getId())).getText().toString();

		moneyView.setTextColor(ContextCompat.getColor(this, R.color.color_MoneyFore));
		priceView.setTextColor(ContextCompat.getColor(this, R.color.color_GeneralFore));
		quantityView.setTextColor(ContextCompat.getColor(this, R.color.color_GeneralFore));

		// OK closes the panel and keeps the field's text, since only calcInput is cleared.
		if (theChar.equals("OK")) {
			calcInput = "";
            calcFloat.closeLayer();
			return;
		}

		// "0.00" is what "=" on an empty input produces, so the next key starts from empty.
		if (calcInput.equals("0.00")) {
			calcInput = "";
			currentInputView.setText("");
		}

		// Keys bt10 to bt15 take their labels from string resources; these are mapped to the
		// characters evaluateExpression and the rest of this method work with.
		if (theChar.equals(getResources().getString(R.string.bt10))) {
			theChar = ".";
		}
		if (theChar.equals(getResources().getString(R.string.bt11))) {
			theChar = "+";
		}
		if (theChar.equals(getResources().getString(R.string.bt12))) {
			theChar = "-";
		}
		if (theChar.equals(getResources().getString(R.string.bt13))) {
			theChar = "*";
		}
		if (theChar.equals(getResources().getString(R.string.bt14))) {
			theChar = "=";
		}
		if (theChar.equals(getResources().getString(R.string.bt15))) {
			theChar = "Backspace";
		}

		// After "=", a digit starts a new number; any other key goes on from the result.
		if (calcResultPending) {
			if (Character.isDigit(theChar.charAt(0))) calcInput = "";
			calcResultPending = false;
		}

		if (theChar.equals("CE")) {
			calcInput = "";
			calcInputState = 0;
		} else if (theChar.equals("Backspace")) {

			// Backspace drops one character, then checks the new last character and, scanning
			// back, the nearest operator or point: a digit sets state 0, an operator sets state 2
			// with the "=" label, a point sets state 1. updateOkLabel shows "OK" again once no
			// operator remains; a single character simply empties the input.
			if (calcInput.length() > 1) {
				calcInput = calcInput.substring(0, calcInput.length() - 1);

				char aChar = calcInput.charAt(calcInput.length() - 1);
				char bChar = aChar;

				for (int i = calcInput.length() - 1; i >= 0; i--) {
					bChar = calcInput.charAt(i);
					if (bChar == '.' || bChar == '+' || bChar == '-' || bChar == '*'
							|| bChar == '/')
						break;
				}

				if (aChar >= '0' && aChar <= '9') {
					calcInputState = 0;
				} else if (aChar == bChar && bChar != '.') {
					calcInputState = 2;
					resetOkLabel();
				} else if (bChar == '.') {
					calcInputState = 1;
				}
				updateOkLabel(calcInput);
			} else if (calcInput.length() == 1) {
				calcInput = "";
			}
		} else if (theChar.equals(".")) {
			// On empty input or right after an operator the point becomes "0.", so "3+" turns into
			// "3+0.".
			if (calcInput.equals("") || calcInputState == 2) {
				calcInput += "0" + theChar;
				calcInputState = 1;
			}

			// After a digit the point is appended only when the current number, scanned back to
			// the last operator, has none yet: "12" becomes "12.", "1.5" stays as it is.
			if (calcInputState == 0) {
				// 当前数字中尚无小数点时才追加
				boolean decimalFlag = true;
				int k = calcInput.length()-1;
				char bChar = calcInput.charAt(k);
				for (int i = k; i >= 0; i--) {
					bChar = calcInput.charAt(i);
					if (bChar == '.') {
						decimalFlag = false;
						break;
					}
					if (bChar == '+' || bChar == '-' || bChar == '*'
							|| bChar == '/') {
						break;
					}
				}
				if (decimalFlag) {
					calcInput += ".";
					calcInputState = 1;
				}
			}
			vibrator.vibrate(60);
		} else if (theChar.equals("+") || theChar.equals("-")
				|| theChar.equals("*") || theChar.equals("/")) {
			resetOkLabel();

			// An operator is accepted only right after a digit. A decimal tail made only of zeros
			// is trimmed first, so "12.00" plus "+" gives "12+", while "12.50" keeps its tail.
			if (calcInputState == 0 && calcInput != "") {
				int l = calcInput.lastIndexOf('.');
				if (l >= 0) {
					String tailChar = calcInput.substring(l + 1);
					boolean tailFlag = false;
					for (int i = 0; i < tailChar.length(); i++) {
						char tChar = tailChar.charAt(i);
						if (tChar != '0') {
							tailFlag = true;
							break;
						}
					}
					if (!tailFlag) {
						calcInput = calcInput.substring(0, l);
					}
				}

				calcInput += theChar;
				calcInputState = 2;
			}
		} else if (theChar.equals("=")) {
			// Evaluating replaces calcInput with the two-decimal result and sets the OK label.
			applyCalcResult();
			calcResultPending = true;
		} else {
			// A lone leading 0, or a 0 right after an operator, is dropped before the digit is
			// added: "0" then "5" gives "5", and "3+0" then "5" gives "3+5".
			if (calcInput.length() >= 1) {
				char lastChar = calcInput.charAt(calcInput.length() - 1);
				if (lastChar == '0' && calcInput.length() == 1) {
					calcInput = calcInput.substring(0, calcInput.length() - 1);
				}
				else if (lastChar == '0' && calcInput.length() > 1) {
					lastChar = calcInput.charAt(calcInput.length() - 2);
					if (lastChar == '+' || lastChar == '-' || lastChar == '*'
							|| lastChar == '/') {
						calcInput = calcInput.substring(0, calcInput.length() - 1);
						resetOkLabel();
					}
				}
			}

			calcInput += theChar;

			if (calcInputState == 2 || calcInputState == 1) {
				calcInputState = 0;
			}
			vibrator.vibrate(60);
		}

		currentInputView.setText(calcInput);
	}

	/**
	 * Single left-to-right pass over calcInput in which * and / bind tighter than + and -.
	 * subEval2 builds the current number, eval the running product or quotient of the current
	 * term, and sum the finished terms; status holds the pending operator with its sign (±1 add,
	 * ±2 multiply, ±3 divide). "2+3*4": + adds 2 to sum, * sets eval to 3, the end multiplies by 4
	 * and returns 2 + 12 = 14.
	 */
	private double evaluateExpression() {
		double sum = 0.00, eval = 1.00, subEval = 0.10, subEval2 = 0.00;
		int status = 1;
		boolean isDecimal = false;

		for (int i = 0; i < calcInput.length(); i++) {
			int aChar = calcInput.charAt(i);
			// A point switches digit building to fractional places: in "1.5" the 5 adds 0.5 and
			// the next place weight becomes 0.01.
			if (aChar == '.') {
				isDecimal = true;
				subEval = 0.1;
				continue;
			}
			// The finished term is added or subtracted by the sign of status, so "5-2" adds 5 here
			// and the end subtracts 2.
			if (aChar == '+' || aChar == '-') {
				if (status == 3 || status == -3) {
					eval = eval / subEval2;
				} else {
					eval = eval * subEval2;
				}
				subEval2 = 0;
				if (status < 0) {
					sum -= eval;
				} else {
					sum += eval;
				}
				eval = 1;
				subEval = 0.1;
				status = (aChar == '+') ? 1 : -1;
				isDecimal = false;
				continue;
			}
			// Multiplication and division only fold the current number into eval and keep the sign
			// of status, e.g. "8/2*3" gives 8 ÷ 2 = 4 and then 4 × 3 = 12 at the end.
			if (aChar == '*') {
				if (status == 3 || status == -3) {
					eval = eval / subEval2;
				} else {
					eval = eval * subEval2;
				}
				subEval2 = 0;
				status = (status < 0 ? -2 : 2);
				isDecimal = false;
				continue;
			}
			if (aChar == '/') {
				if (status == 3 || status == -3) {
					eval = eval / subEval2;
				} else {
					eval = eval * subEval2;
				}
				subEval2 = 0;
				status = (status < 0 ? -3 : 3);
				isDecimal = false;
				continue;
			}
			if (!isDecimal) {
				subEval2 = subEval2 * 10 + aChar - '0';
			} else {
				subEval2 = subEval2 + (aChar - '0') * subEval;
				subEval = subEval * 0.1;
			}
		}
		if (status == 3 || status == -3) {
			subEval2 = eval / subEval2;
		} else {
			subEval2 = eval * subEval2;
		}
		return status < 0 ? sum - subEval2 : sum + subEval2;
	}

	/**
	 * Shows the "=" label on bt14, which marks an expression as pending for hideCalcPanels.
	 */
	private void resetOkLabel() {
		okButton.setText(getResources().getString(R.string.bt14));
	}

	/**
	 * Puts "OK" back when the input is empty or holds no operator character.
	 */
	private void updateOkLabel(String input) {
		boolean showOK = false;

		if (input.length() <= 0) {
			showOK = true;
		} else {
			for (int i = 0; i < input.length(); i++) {
				char aChar = input.charAt(i);
                if (aChar == '+' || aChar == '-' || aChar == '*' || aChar == '/') {
                    showOK = false;
                    break;
                } else {
					showOK = true;
				}
			}
		}
		if (showOK) {
			okButton.setText("OK");
		}
	}

	/**
	 * Rounds to cents with Math.round(x × 100) ÷ 100 and formats with two decimals, so 14 becomes
	 * "14.00" and 3.456 becomes "3.46".
	 */
	private void applyCalcResult() {
		double finalResult = 0.00;
		finalResult = evaluateExpression();

		finalResult = Math.round(finalResult * 100) / 100.0;
		calcInput = String.format("%.2f", finalResult);

		okButton.setText("OK");
	}

	//日期选择
	private NumberPicker.OnValueChangeListener yearMonthListener = new NumberPicker.OnValueChangeListener
            () {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Pickers are told apart by their tags. When year or month changes the day list is
            // rebuilt; NumberPicker needs its displayed array to cover the whole value range, so a
            // longer list is set before the range grows and a shorter one after it shrinks.
            int c_year = yearPicker.getValue() + 2000;
			int c_month = monthPicker.getValue() + 1;
			if (picker.getTag().toString().equals("beginYear") || picker.getTag().toString().equals("beginMonth")) {
                c_year = yearPicker.getValue() + 2000;
                c_month = monthPicker.getValue() + 1;
                String days[] = dayNames(c_year, c_month);
                if (days.length > dayPicker.getMaxValue()) {
                    dayPicker.setDisplayedValues(days);
                    dayPicker.setMinValue(0);
                    dayPicker.setMaxValue(days.length - 1);
                } else {
                    dayPicker.setMinValue(0);
                    dayPicker.setMaxValue(days.length - 1);
                    dayPicker.setDisplayedValues(days);
                }

                // Clamps the day, e.g. day 31 at index 30 becomes index 29 when the new month has
                // 30 days.
                if (days.length <= dayPicker.getValue()) {
                    dayPicker.setValue(days.length - 1);
                }
            }

            int c_day = dayPicker.getValue() + 1;
            // Setting the label text fires DateWatcher, which recalculates cost and profit for the
            // new date; the normalised date is also kept as the label's tag.
            recordDate = String.valueOf(c_year) + "-" + String.valueOf(c_month) + "-" + String.valueOf(c_day);
			recordDate = CommonUtils.reformatDate(recordDate);
			String dateText = String.valueOf(c_year) + "年" + String.valueOf(c_month) + "月" + String.valueOf(c_day) + "日";
			beginDateView.setText(String.valueOf(dateText));
			beginDateView.setTag(recordDate);
        }
    };

	/**
	 * Labels 1日 up to the month's length; February has 29 days when CommonUtils.isLeapYear says
	 * so, and any month outside 1 to 12 gets 31.
	 */
	private String[] dayNames(int year, int month) {
		String[] dayNames = null;
		switch (month) {
		case 1:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 2:
			if (CommonUtils.isLeapYear(year)) {
				dayNames = new String[29];
				for (int i = 0; i < 29; i++) {
					dayNames[i] = String.valueOf(i+1)+"日";
				}				
			}else{
				dayNames = new String[28];
				for (int i = 0; i < 28; i++) {
					dayNames[i] = String.valueOf(i+1)+"日";
				}				
			}
			break;
		case 3:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 4:
			dayNames = new String[30];
			for (int i = 0; i < 30; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 5:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 6:
			dayNames = new String[30];
			for (int i = 0; i < 30; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 7:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 8:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 9:
			dayNames = new String[30];
			for (int i = 0; i < 30; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 10:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 11:
			dayNames = new String[30];
			for (int i = 0; i < 30; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		case 12:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		default:
			dayNames = new String[31];
			for (int i = 0; i < 31; i++) {
				dayNames[i] = String.valueOf(i+1)+"日";
			}
			break;
		}
		return dayNames;
	}

	private String[] monthNames() {
		String[] monthNames = new String[12];
		for (int i = 0; i < 12; i++) {
			monthNames[i] = String.valueOf(i+1)+"月";
		}
		return monthNames;
	}

	private String[] yearNames() {
		// 51 labels for 2000 to 2050, matching the year picker's range 0 to 50.
		String[] yearNames = new String[51];
		for (int i = 0; i < 51; i++) {
			yearNames[i] = String.valueOf(i+2000)+"年";
		}
		return yearNames;
	}

	/**
	 * Whenever the date label changes, recomputes the average cost up to the chosen date, leaving
	 * out the record being edited so it does not count toward its own cost, then refreshes the
	 * profit estimate. Unlike the other watchers it does not check formListening.
	 */
	class DateWatcher implements TextWatcher {

		private CharSequence oldText;
		private int start ;
		private int count;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			this.oldText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (projectObj!=null){

				//	成本更新
				if (recordObj!=null){
					avgCost = calcAvgCost(projectId,recordObj.id,recordDate);
				}else{
					avgCost = calcAvgCost(projectId,-1,recordDate);
				}

				//调整浮盈
				refreshProfit();
			}

		}
	}

	class QuantityWatcher implements TextWatcher {

		private CharSequence oldText;
		private int start ;
		private int count;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			this.oldText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			//对数量框状态及其它数据的更新
			if (formListening && currentInputView.equals(quantityView)
					&& CommonUtils.isNumeric(s.toString())) {
				// Runs only for user edits of the quantity field. An empty field resets quantity
				// and lets amount drive it again; a typed value fixes it and gives amount = price
				// × quantity, e.g. 10.5 × 200 = 2100.
				if (s.toString().equals("")) {
					quantity = 0.00d;
					quantityFromAmount = true;
				} else {
					quantity = Double.valueOf(s.toString());
					quantityFromAmount = false;
				}

                amount = price * quantity;
				moneyView.setText(CommonUtils.formatAmount(amount));

				//调整盈亏
				refreshProfit();
			}
		}
	}

	/**
	 * Recomputes amount from a typed price and the current quantity, then the profit estimate.
	 */
	class PriceWatcher implements TextWatcher {

		private CharSequence oldText;
		private int start ;
		private int count;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			this.oldText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (formListening && currentInputView.equals(priceView)
					&& CommonUtils.isNumeric(s.toString())) {
				if (s.toString().equals("")) {
					price = 0.00d;
				} else {
					price = Double.valueOf(s.toString());
				}

                amount = price * quantity;

                moneyView.setText(CommonUtils.formatAmount(amount));

				//调整盈亏
				refreshProfit();
			}
		}
	}

	class MoneyWatcher implements TextWatcher {

		private CharSequence oldText;
		private int start ;
		private int count;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			this.oldText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (formListening && currentInputView.equals(moneyView)
					&& CommonUtils.isNumeric(s.toString())) {
				if (s.toString().equals("")) {
					amount = 0.00d;
				} else {
					amount = Double.valueOf(s.toString());
				}
				// While quantity still follows amount, quantity = amount ÷ price to 2 decimals,
				// e.g. 1000 ÷ 12.5 = 80.0; otherwise, with a quantity known, price = amount ÷
				// quantity to 4 decimals, e.g. 1000 ÷ 300 = 3.3333. currentInputView stays on
				// money, so the watcher of the field written here does nothing.
				if (price != 0.00d && amount != 0.00d
						&& quantityFromAmount == true) {
                    quantity = CommonUtils.roundToScale(amount / price, 2);
                    quantityView.setText(String.valueOf(quantity));
                } else if (amount != 0.00d && quantity != 0.00d) {
                    price = CommonUtils.roundToScale(amount / quantity, 4);
                    priceView.setText(String.valueOf(price));
                }
				//调整盈亏
				refreshProfit();
			}

		}
	}

	/**
	 * Opens the base-data list of orgs or platforms for this type and marks that list for
	 * reloading in onResume. Its button row is visible only while the last picker entry is
	 * selected.
	 */
	public void onEditBasClick(View v) {
		Intent i = new Intent(this, BO_BasList.class);
		switch (v.getId()) {
			case R.id.orgeditbtndiv:
				i.putExtra("FinancingType", financingType);
				i.putExtra("BaseName", BO_BasList.BAS_ORG);
				orgPending = true;
				break;
			case R.id.platformeditbtndiv:
				i.putExtra("FinancingType", financingType);
				i.putExtra("BaseName", BO_BasList.BAS_PLATFORM);
				platformPending = true;
				break;
		}
		startActivity(i);
	}

	//平台
	private ArrayList<HashMap<String, String>> loadPlatforms() {
		ArrayList<HashMap<String, String>> iArrayList;
		PlatformDao platformDao = new PlatformDao(this);
		iArrayList = platformDao.getPlatformMaps();
		return iArrayList;
	}
	private NumberPicker.OnValueChangeListener platformOrgListener = new NumberPicker.OnValueChangeListener
			() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Tags "platform" and "org" tell the pickers apart; the chosen entry updates its half
			// of the header label and its id, and the edit button shows only at the last entry.
			int c_val = picker.getValue();
			if (picker.getTag().toString().equals("platform")) {
				updateHeaderLabel(platformList.get(c_val).get("name").toString(), null);
				platformId = platformList.get(c_val).get("id").toString();
				if ((picker.getMaxValue() == picker.getValue())) {
					platformEditBtnDiv.setVisibility(View.VISIBLE);
				} else {
					platformEditBtnDiv.setVisibility(View.INVISIBLE);
				}
			}

			if (picker.getTag().toString().equals("org")) {
				updateHeaderLabel(null, orgList.get(c_val).get("name").toString());
				orgId = orgList.get(c_val).get("id").toString();
				if ((picker.getMaxValue() == picker.getValue())) {
					orgEditBtnDiv.setVisibility(View.VISIBLE);
				} else {
					orgEditBtnDiv.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * Returns null rather than an empty array for an empty list.
	 */
	private String[] toNameArray(ArrayList<HashMap<String, String>> list) {
		String mArray[] = null;

		if (list.size() <= 0) {
			mArray = null;
		} else {
			mArray = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				mArray[i] = list.get(i).get("name").toString();
			}
		}
		return mArray;
	}

	/**
	 * Linear search by id string; with no match the picker and the label stay as they were.
	 */
	private void selectPlatform(String theId) {
		for (int i = 0; i < platformList.size(); i++) {
			if (platformList.get(i).get("id").toString().equals(theId)) {
				updateHeaderLabel(platformList.get(i).get("name").toString(), null);
				platformPicker.setValue(i);
				if ((platformPicker.getValue() == platformPicker.getMaxValue())) {
					platformEditBtnDiv.setVisibility(View.VISIBLE);
				} else {
					platformEditBtnDiv.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	}
	//机构
	private ArrayList<HashMap<String, String>> loadOrgs() {
		ArrayList<HashMap<String, String>> iArrayList;
		FinancingOrgDao orgDao = new FinancingOrgDao(this);
		iArrayList = orgDao.queryByType(financingType);
		return iArrayList;
	}

	/**
	 * Appends a risk suffix from the "risktype" key: lowrisk gives 低, mediumrisk 中, highrisk 高 and
	 * anything else 未, so a name X with lowrisk shows as X（低）.
	 */
	private String[] toRiskNameArray(ArrayList<HashMap<String, String>> list) {
		String mArray[] = null;
		String rName;
		if (list.size() <= 0) {
			mArray = null;
		} else {
			mArray = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i).get("risktype")) {
					case "lowrisk":
						rName = "（低）";
						break;
					case "mediumrisk":
						rName = "（中）";
						break;
					case "highrisk":
						rName = "（高）";
						break;
					default:
						rName = "（未）";
						break;
				}
				mArray[i] = list.get(i).get("name").toString()+rName;
			}
		}

		return mArray;
	}

	private void selectOrg(String theId) {
		for (int i = 0; i < orgList.size(); i++) {
			if (orgList.get(i).get("id").toString().equals(theId)) {
				updateHeaderLabel(null,orgList.get(i).get("name").toString());
				orgPicker.setValue(i);
				if ((orgPicker.getValue() == orgPicker.getMaxValue())) {
					orgEditBtnDiv.setVisibility(View.VISIBLE);
				} else {
					orgEditBtnDiv.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * A null argument keeps the previously stored name, so each picker can update its own half
	 * alone.
	 */
	private void updateHeaderLabel(String pName,String oName) {
		if (pName!= null){
			platformName=pName;
		}
		if (oName!=null){
			orgName=oName;
		}
		orgView.setText(platformName + "->" + orgName);
	}

	/**
	 * The project name is the stock name field's text, mirrored into the hidden project field and
	 * returned.
	 */
	private String syncProjectName(){
		projectName = stockNameEdit.getText().toString();
		editProjectEdit.setText(projectName);
		return projectName;
	}

	private void showDateInPickers(String dateText) {
		// Expects yyyy-MM-dd. Calendar months are zero-based, matching the month picker's index
		// directly.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date  = null;
		try {
			date = format.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		yearPicker.setValue(year - 2000);
		monthPicker.setValue(month);
		dayPicker.setValue(day - 1);
	}

	protected void onResume() {
		super.onResume();

		// After returning from the base-data editor the changed list is reloaded with the same
		// grow-or-shrink order as the day picker, and the selection resets to the first entry.
		if (platformPending) {
			platformList = loadPlatforms();
			platformNames = toNameArray(platformList);
			final int maxIndex = platformNames.length - 1;
			if (maxIndex > platformPicker.getMaxValue()) {
				platformPicker.setDisplayedValues(platformNames);
				platformPicker.setMinValue(0);
				platformPicker.setMaxValue(maxIndex);
			} else {
				platformPicker.setMinValue(0);
				platformPicker.setMaxValue(maxIndex);
				platformPicker.setDisplayedValues(platformNames);
			}
			platformPicker.setValue(0);

			if (platformPicker.getValue() == platformPicker.getMaxValue()) {
				platformEditBtnDiv.setVisibility(View.VISIBLE);
			} else {
				platformEditBtnDiv.setVisibility(View.INVISIBLE);
			}
			platformPending = false;
		}

		if (orgPending) {
			orgList = loadOrgs();
			orgNames = toRiskNameArray(orgList);
			final int maxIndex = orgNames.length - 1;
			if (maxIndex > orgPicker.getMaxValue()) {
				orgPicker.setDisplayedValues(orgNames);
				orgPicker.setMinValue(0);
				orgPicker.setMaxValue(maxIndex);
			} else {
				orgPicker.setMinValue(0);
				orgPicker.setMaxValue(maxIndex);
				orgPicker.setDisplayedValues(orgNames);
			}
			orgPicker.setValue(0);

			if (orgPicker.getValue() == orgPicker.getMaxValue()) {
				orgEditBtnDiv.setVisibility(View.VISIBLE);
			} else {
				orgEditBtnDiv.setVisibility(View.INVISIBLE);
			}
			orgPending = false;
		}
	}

	public void onBackClick(View view) {
		// Sends RESULT_CANCELED together with the last recorded action, which is "DoNot" unless
		// something was saved or deleted.
		setResultData(lastAction,lastActionType,RESULT_CANCELED);
		finish();
	}

	public void onFeedBackClick(View view) {
		Intent i = new Intent(this, BO_FeedBack.class);
		i.putExtra("requestPage",getLocalClassName());
		startActivity(i);
	}

	private void hideKeyboard(IBinder ib) {
		if (ib != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void setResultData(String action,String actionType,int resultCode){

		// opt_type and opt_obj carry lastAction and lastActionType to the caller alongside the
		// result code.
		Intent intent = new Intent();
		intent.putExtra("opt_type", action);
		intent.putExtra("opt_obj", actionType);
		this.setResult(resultCode, intent);
	}

}
