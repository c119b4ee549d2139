/*
 * A screen for filing a corporate-action declaration for one security, filled from intent extras
 * that give the stock, the action code, a record map with its header and field names, the business
 * type and the market type. On start it lays out a detail table and sends a query request, and the
 * reply can fill in the stock name and choose a default account. The user picks an account and a
 * declare type. Submit checks the input and shows a confirm dialog, and only the dialog's confirm
 * button sends the declaration request. handleResponse tells the two replies apart by comparing
 * the request against the stored queryRequest and request fields.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 公司行为申报
 * 
 */
public class BehaviorDeclareNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener{
	/** 股东账号 */
	private DropDownEditTextView accountDropDown;
	/** 申报类型 */
	private DropDownEditTextView typeDropDown;
	/** 申报数量 */
	private EditText numberEdit;
	/** 申报数量控件 */
	private LinearLayout numberLayout;
	/** 证券代码 */
	private String stockCode;
	/** 证券名称 */
	private String stockName;
	/** 公司行为代码 */
	private String behaviorCode;
	/**
	 * Prefilled and made non-focusable when a behavior code arrives in the extras, so the user can
	 * only edit it when none is passed.
	 */
	private EditText codeEdit;
	private TableLayout tableLayout;
	private Button okButton;
	/**
	 * Holds the values of the chosen record, keyed by field name; fieldNames[i] picks the value
	 * shown next to headers[i].
	 */
	private Hashtable<String, String> keyMap;
	private String[] headers;
	private String[] fieldNames;
	/**
	 * Business code from the extras; it is sent as field 1738 and matched against businessCodes to
	 * choose the name shown in the confirm dialog.
	 */
	private String bussinessType;
	/**
	 * Account rows: [0] is the market code compared with reply field 1021, [1] is the account
	 * number, and [2] is a flag that handleResponse checks for "1".
	 */
	private String[][] accounts;
	private DzhHeader header;
	/**
	 * Market selector from the extras; 1 changes the business lists, the query type and the
	 * account set passed to getAccounts.
	 */
	private int shSzType;
	/**
	 * Kept so that handleResponse can match the declaration reply by reference.
	 */
	private TradeRequest2 request;
	private TradeRequest2 queryRequest;
	/**
	 * The name and code arrays are parallel, so index i of one pairs with index i of the other;
	 * initData may shorten or rewrite them, and it keeps that pairing.
	 */
	private String[] businessNames = { "H63-公司收购", "H64-公开招股", "H65-供股行权", "H66-红利现金选择权" };
	private String[] declareTypeNames = { "申报", "撤销", "查询" };
	private String[] businessCodes = { "H63", "H64", "H65", "H66" };
	/**
	 * Code "2" pairs with the 查询 entry, and that is the entry that hides the quantity field and
	 * leaves it out of the request.
	 */
	private String[] declareTypeCodes = { "0", "1", "2" };
	/**
	 * 界面参数初始化。
	 */
	public void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.hgt_behaviordeclare_layout_new);
		// Views must be found before initData fills them, and initData must run before
		// requestDeclareInfo because it sets stockCode and shSzType.
		initViews();
		initData();
		initListeners();
		requestDeclareInfo(false);
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.behaviordeclare_mainmenu_upbar);//行为申报界面的标题栏
		header.setup(this, this);
		accountDropDown = (DropDownEditTextView) findViewById(R.id.behavior_sp_account);//股东账号
		typeDropDown = (DropDownEditTextView) findViewById(R.id.behavior_declare_type);//申报类型选择
		numberEdit = (EditText) findViewById(R.id.behavior_declareNum);//申报的数量
		numberLayout = (LinearLayout) findViewById(R.id.behavior_declareNumLayout);//申报数量布局
		codeEdit = (EditText) findViewById(R.id.et_behavior_code);//公司行为代码
		tableLayout = (TableLayout) findViewById(R.id.auto_table);//表格
		okButton = (Button) findViewById(R.id.behavior_ok);//确定按钮
	}

	private void initData() {
		accountDropDown.setEditable(false);
		typeDropDown.setEditable(false);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stockCode = bundle.getString("code");
			stockName = bundle.getString("name");
			behaviorCode = bundle.getString("behaviorCode");
			KeyMap keyMap2 = (KeyMap) bundle.get("keymap");
			keyMap = keyMap2.getMap();
			headers = bundle.getStringArray("headers");
			fieldNames = bundle.getStringArray("fields");
			bussinessType = bundle.getString("bussType");
			shSzType = bundle.getInt("sh_sz_type");
		}

		// Uses TextUtils.isEmpty, so a null code and an empty code are both left editable.
		if (!TextUtils.isEmpty(behaviorCode)) {
			codeEdit.setText(behaviorCode);
			codeEdit.setFocusable(false);
		}

		accounts = getAccounts(shSzType);

		// For these app codes the 撤销 entry is dropped, and the codes are rebuilt so they still
		// line up: position 1 now maps to "2" and not "1".
		if (AppConfig.getAppCode() == 8661 || AppConfig.getAppCode() == 8626 || AppConfig.getAppCode() == 8659 || AppConfig.getAppCode() == 8646) {
			declareTypeNames = new String[2];
			declareTypeCodes = new String[2];
			declareTypeNames[0] = "申报";
			declareTypeNames[1] = "查询";
			declareTypeCodes[0] = "0";
			declareTypeCodes[1] = "2";
		}
		// For market 1, app 8661 keeps four entries but reorders them in place, while every other
		// app gets three entries with H64 removed.
		if (shSzType == 1) {
			// 该市场下业务类型不同
			if (AppConfig.getAppCode() == 8661) {
				businessNames[0] = "收购保管";
				businessNames[1] = "供股申报业务";
				businessNames[2] = "红利选择权申报";
				businessNames[3] = "公开配售申报业务 ";
				businessCodes[0] = "H63";
				businessCodes[1] = "H65";
				businessCodes[2] = "H66";
				businessCodes[3] = "H64";

			} else {
				businessNames = new String[3];
				businessCodes = new String[3];
				businessNames[0] = "收购保管";
				businessNames[1] = "配股认购";
				businessNames[2] = "红利选择权申报";
				businessCodes[0] = "H63";
				businessCodes[1] = "H65";
				businessCodes[2] = "H66";
			}

		}
		// When no accounts are cached, the list is loaded once and read again; if it is still
		// null, the dropdown gets an empty list.
		if (accounts == null) {
			GgtTradeMenu.loadAccounts();
			accounts = getAccounts(shSzType);// 获得股东账号数据
		}
		if (accounts != null) {
			ArrayList<String> accountList = new ArrayList<String>();//下拉框数据
			for (int i = 0; i < accounts.length; i++) {
				// Each entry joins the market name and the account number, so a dropdown position
				// indexes the same row of accounts.
				accountList.add(TradeManager.getMarketName(accounts[i][0]) + " " + accounts[i][1]);
			}
			accountDropDown.setData(accountList, 0, true);
		} else {
			accountDropDown.setData(new ArrayList<String>(), 0, true);
		}
		ArrayList<String> typeList = new ArrayList<String>();
		for (int i = 0; i < declareTypeNames.length; i++) {
			typeList.add(declareTypeNames[i]);
		}
		typeDropDown.setData(typeList, 0, true);// 设置下拉列表数据 位置 是否刷新

		// One row is built per header, so fieldNames must be at least as long as headers.
		int length = headers.length;
		TableRow[] row = new TableRow[length];
		CustomTextView[] titleTv = new CustomTextView[length];
		CustomTextView[] contentTv = new CustomTextView[length];

		for (int i = 0; i < headers.length; i++) {
			row[i] = new TableRow(this);
			row[i].setGravity(Gravity.CENTER);

			titleTv[i] = new CustomTextView(this);
			// A zero width with weight 1 splits each row evenly between the label cell and the
			// value cell.
			titleTv[i].setWidth(0);
			titleTv[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
			titleTv[i].setTextColor(0xff6478b5);
			titleTv[i].setGravity(Gravity.LEFT);
			titleTv[i].setMaxSize(50);
			titleTv[i].setPadding(50, 5, 10, 5);
			row[i].addView(titleTv[i]);// 动态添加List数据行
			titleTv[i].setText(headers[i]);

			contentTv[i] = new CustomTextView(this);
			contentTv[i].setWidth(0);
			contentTv[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
			contentTv[i].setTextColor(getResources().getColor(R.color.black));
			contentTv[i].setGravity(Gravity.LEFT);
			contentTv[i].setMaxSize(50);
			contentTv[i].setPadding(50, 5, 50, 5);
			row[i].addView(contentTv[i]);// 动态添加List数据行
			contentTv[i].setText(keyMap.get(fieldNames[i]));
			tableLayout.addView(row[i]);// 添加到TableLayout
		}
	}

	private void initListeners(){
		typeDropDown.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener() {

			@Override
			public void onItemChange(String text, int position) {
				// The quantity row is hidden for the query type, since submit and
				// sendDeclareRequest skip the quantity in that case.
				if (text == null) {
					return;
				}
				if (declareTypeCodes[position].equals("2")) {
					numberLayout.setVisibility(View.GONE);
				} else {
					numberLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Checks run in order: quantity (unless the type is query), then the behavior code, then
		// the accounts; the first failure shows a toast and stops.
		if (!declareTypeCodes[typeDropDown.getSelectedItemPosition()].equals("2")) {
			if (numberEdit.getText().toString().equals("")) {
				showShortToast("请输入申报数量。");
				return;
			}
		}
		if (TextUtils.isEmpty(codeEdit.getText().toString())) {
			showShortToast("请输入公司行为代码。");
			return;
		}
		if (accounts == null || accounts.length == 0) {
			showShortToast("没有股东账号，无法完成委托。");
			return;
		}

		// Falls back to index 0 when bussinessType matches no code. Example: "H65" with market 1
		// on an app other than 8661 gives index 1, which shows 配股认购.
		int index = 0;
		for (int i = 0; i < businessCodes.length; i++) {
			if (businessCodes[i].equals(bussinessType)) {
				index = i;
				break;
			}
		}

		DialogModel dia = DialogModel.create();
		// 动态生成表格数据
		if (accounts != null) {
			dia.add("股东账号:", accounts[accountDropDown.getSelectedItemPosition()][1]);

		}
		dia.add("证券代码:", stockCode);
		dia.add("证券名称:", stockName);

		dia.add("业务类型:", businessNames[index]);
		dia.add("申报类型:", declareTypeNames[typeDropDown.getSelectedItemPosition()]);
		dia.add("公司行为代码:", codeEdit.getText().toString());
		if (!declareTypeCodes[typeDropDown.getSelectedItemPosition()].equals("2")) {
			dia.add("申报数量:", numberEdit.getText().toString());
		}

		BaseDialog dialog = new BaseDialog();//提示框
		dialog.setTitle("委托确认");
		dialog.setTableData(dia.getTableList());
		dialog.setContentText("是否确认申报？");
		// Only the confirm button sends the request; cancel just closes the dialog.
		dialog.setRightButton("确认", new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				sendDeclareRequest();
			}
		});
		dialog.setLeftButton("取消", null);
		dialog.showInActivity(this);

	}

	/***
	 * 提交申请
	 */
	private void sendDeclareRequest() {


		// Checked again because this runs from the dialog callback, not right after submit's
		// checks.
		if (accounts == null || accounts.length == 0) {
			return;
		}

		// Stays empty for the query type, so field 6036 is sent empty.
		String number = "";
		if (!declareTypeCodes[typeDropDown.getSelectedItemPosition()].equals("2")) {
			number = numberEdit.getText().toString();
		}
		String code = stockCode;
		// Field 1021 takes the market code and 1019 takes the account number, both from the
		// selected account row; 6035 takes the code that pairs with the selected declare type.
		TradeResult result = TradeManager.createRequest("12772")//提交申请接口
				.put("1021", accounts[accountDropDown.getSelectedItemPosition()][0])
				.put("1019", accounts[accountDropDown.getSelectedItemPosition()][1])
				.put("1036", code)//证券代码
				.put("6034", codeEdit.getText().toString())//公司行为代码
				.put("1738", bussinessType)
				.put("6035", declareTypeCodes[typeDropDown.getSelectedItemPosition()])
				.put("6036", number).put("2315", "3")//数量
				.put("1800", "");
		// Called before toBytes, so whatever fillMarketType puts into the result is part of the
		// packet.
		fillMarketType(shSzType, result);
		TradePacket[] packets = new TradePacket[] { new TradePacket(result.toBytes()) };
		// Stored in a field so that handleResponse can match this exact reply.
		request = new TradeRequest2(packets);
		registRequestListener(request);
		sendRequest(request);
	}

	/***
	 * 查询证券的申报信息
	 */
	private void requestDeclareInfo(Boolean cache) {
		// Without a stock code no query is sent, so the stock name and default account keep their
		// starting values.
		if (stockCode == null) {
			return;
		}
		// Field 1021 is "17" by default and "21" for market 1.
		String businessType = "17";
		if (shSzType == 1) {
			businessType = "21";
		}
		TradeResult result = TradeManager.createRequest("12670")
				.put("1036", stockCode).put("1021", businessType)
				.put("2315", "3");
		fillMarketType(shSzType, result);
		TradePacket[] packets = new TradePacket[] { new TradePacket(result.toBytes()) };
		queryRequest = new TradeRequest2(packets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest);
	}

	/**
	 * 请求返回。
	 */
	public void handleResponse(Request baseRequest, Response response) {
		super.handleResponse(baseRequest, response);
		PacketResponse2 pResponse = ((PacketResponse2) response);
		TradePacket tradePacket = pResponse.getPacket();
		// Each branch runs only when checkResponse accepts the packet.
		if (TradePacket.checkResponse(tradePacket, this)) {
			if (baseRequest == queryRequest) {// 获取初始化信息
				TradeResult result1 = TradeResult.parse(tradePacket.getPayload());// 界面赋值;
				result1.isSuccess();
				int length = result1.getRowCount();
				// An empty reply leaves the name and account selection as they were.
				if (length == 0) {
					return;
				}
				if (TextUtils.isEmpty(stockName)) {
					stockName = result1.getString(0, "1037");// 证券名称
				}
				// The market code in row 0 chooses which account rows count as matches.
				String defaultAccount = result1.getString(0, "1021");
				if (defaultAccount != null && accounts != null && accounts.length != 0) {// 设置默认账号
					int accountsLength = accounts.length;
					boolean find = false;
					// The first pass selects each match in turn and stops at a match flagged "1".
					// If no match is flagged, the second pass goes back to the first match.
					// Example: markets [A,A,B] with flags [0,0,x] and default A select 0, then 1,
					// then 0 again.
					for (int i = 0; i < accountsLength; i++) {
						if (accounts[i][0].equals(defaultAccount)) {
							String superVisorFlag = accounts[i][2];
							if (superVisorFlag != null && superVisorFlag.equals("1")) {
								accountDropDown.setData(accountDropDown.getDataList(), i, true);// 选中默认账号
																							// 显示数据
																							// 位置
																							// 刷新
								find = true;
								break;
							}
							accountDropDown.setData(accountDropDown.getDataList(), i, true);// 选中默认账号
																						// 显示数据
																						// 位置
																						// 刷新
						}
					}
					if (!find) {
						for (int i = 0; i < accountsLength; i++) {
							if (accounts[i][0].equals(defaultAccount)) {
								accountDropDown.setData(accountDropDown.getDataList(), i, true);// 选中默认账号
																							// 显示数据
																							// 位置
																							// 刷新
								break;
							}
						}
					}
				}
			} else if (baseRequest == request) {// 提交申请的回调
				TradeResult tResult = TradeResult.parse(tradePacket.getPayload());
				// On failure the server message is shown and the screen stays open.
				if (!tResult.isSuccess()) {
					promptTrade(tResult.getMessage());
					return;
				}
				// Message 1208 wins over order number 1042; either dialog closes the screen when
				// acknowledged, and if both are null nothing is shown.
				String result = tResult.getString(0, "1208");// 提示信息
				String orderId = tResult.getString(0, "1042");// 委托编号
				if (result != null) {
					showMessage("" + result, new BaseDialog.DialogListener() {
						
						@Override
						public void onListener() {
							finish();
						}
					});
				} else if (orderId != null) {
					showMessage("委托成功，委托编号：" + orderId + "。", new BaseDialog.DialogListener() {
						
						@Override
						public void onListener() {
							finish();
						}
					});
				}
			}
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 from the header closes the screen; the method returns false in every case.
		int type = (Integer) v.getTag();
		if (type == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
		String title = "";
		// App 8615 gets a different title; every other app shows 公司行为申报.
		if (AppConfig.getAppCode() == 8615) {
			title = "公司通知信息";
		} else {
			title = "公司行为申报";
		}
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Replaces the header reference, so changeLookFace works on the header the bar hands back.
		this.header = header;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		header.changeLookFace();
	}
}
