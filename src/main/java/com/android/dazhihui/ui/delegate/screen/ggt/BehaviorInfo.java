/*
 * Shows a paged list of records fetched for a shareholder account, an optional five-character
 * stock code and, in some app builds, a date range, in either a table or a pull-to-refresh card
 * list. After init wires the widgets, the first pre-draw of the divider line calls loadIntentData,
 * which reads the launching Intent's extras and starts the first query. Each query goes through
 * sendQueryNoBuss or sendTradeQuery depending on whether bussType is empty, and handleResponse
 * places the returned rows at startPosition in both views. The load-more handlers share the paging
 * state (startPosition, pageSize, loadedCount, totalRecords, hasMoreData), and resetQueryState
 * resets it. Tapping a record either opens BehaviorDeclareNew or hands the record's codes back to
 * the calling screen.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggtnew.BehaviorDeclareNew;
import com.android.dazhihui.ui.delegate.screen.ggtnew.KeyMap;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.TitleConfig;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.CellHolder;
import com.android.dazhihui.ui.widget.TableLayoutGroup.OnTableClickListener;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BehaviorInfo extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/**
	 * Row count the card list treats as already requested. Its pull-up handler uses it as the next
	 * startPosition and advances it by pageSize before the reply arrives; netException and
	 * handleTimeout roll it back to startPosition.
	 */
	protected int loadedCount=20;
	/**
	 * startPosition is the row offset sent with the current request and the offset where its reply
	 * is placed. requestType comes from the extras and is forwarded to the detail screen.
	 */
	private int startPosition=0,pageIndex=0,requestType;
	/**
	 * totalRecords stays -1 until a non-empty reply supplies a total. While it is -1, paging
	 * depends on hasMoreData instead.
	 */
	protected int rowCount,totalRecords=-1;
	/**
	 * Year, month and day parts, with the month kept 1-based, so one is subtracted when a
	 * DatePickerDialog is opened.
	 */
	private int startYear, startMonth, startDay; 
	private int endYear, endMonth, endDay;
	/**
	 * Eight-character year-month-day strings, compared as plain strings before each query. They
	 * stay empty unless initDateFields runs, and they are sent either way.
	 */
	private String startDate = "",endDate="";
	private String stockCode,bussType,accountType,accountCode;
	private String[] headerNames,fieldNames;
	private DzhHeader header;
	private ChartStyle viewMode;
	private HoldListAdapter listAdapter;
	/**
	 * hasMoreData is set only when the total is unknown: true when the last reply returned exactly
	 * pageSize rows. firstDrawDone makes the pre-draw listener load the data only once.
	 */
	private boolean hasMoreData,firstDrawDone=false;//是否还可以往下查询更多数据
	private int selectedRow;
	private View dividerLine;
	private TableLayoutGroup tableGroup;
	private DzhRefreshListView refreshList;
	private ListView listView;
	private CellHolder selectedItem;
	/**
	 * The most recent request of each kind. Response and error handlers compare by identity
	 * against these two, so replies to older requests are ignored.
	 */
	private TradeRequest2 requestWithoutType,requestWithType;
	private EditText codeInput;
	private RadioButton tabButton1, tabButton2, tabButton3,tabButton4;
	private LinearLayout timePickerLayout, startDateLayout, endDateLayout;
	private TextView startDateText, endDateText;
	private Button queryButton;
	/**
	 * 20 for a first page or refresh, 10 for each load-more page.
	 */
	private int pageSize = 20;
	private final int endDayOffset = 0, startDayOffsetValue = -6;
	private String[][] columnData=null;
	private int[][] columnColors=null;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.hgt_behaviorinfo_layout);
		initViews();
		bindTabListeners();
	}
	
	private void initViews(){
		header=(DzhHeader) findViewById(R.id.behaviorInfo_mainmenu_upbar);
		header.setup(this, this);
		tabButton1 = (RadioButton) findViewById(R.id.behavior_bt1);
		tabButton2= (RadioButton) findViewById(R.id.behavior_bt2);
		tabButton3 = (RadioButton) findViewById(R.id.behavior_bt3);
		tabButton4 = (RadioButton) findViewById(R.id.behavior_bt4);
		dividerLine=findViewById(R.id.behaviorInfo_line);
		dividerLine.setVisibility(View.VISIBLE);
		codeInput=(EditText) findViewById(R.id.behaviorInfo_inputCodeEdt);
		timePickerLayout = (LinearLayout) findViewById(R.id.timePickerLayout);
		// For app code 8661 the date range and query button are both shown. For 8615 the range is
		// shown but the button is hidden, leaving the keyboard search action and the
		// five-character watcher to start queries. initDateFields assigns queryButton, so it must
		// run before the button is hidden.
		if (AppConfig.getAppCode() == 8661) {
			timePickerLayout.setVisibility(View.VISIBLE);
			initDateFields();
		}else if (AppConfig.getAppCode() == 8615) {
			timePickerLayout.setVisibility(View.VISIBLE);
			initDateFields();
			queryButton.setVisibility(View.GONE);
		}
		tableGroup=(TableLayoutGroup) findViewById(R.id.behaviorInfo_framelayout);
		refreshList=(DzhRefreshListView) findViewById(R.id.cardlist_listview);
		// headerNames has not been loaded yet at this point. reloadColumnConfig and
		// loadColumnConfigWithTab set the header again once ColumnConfig has supplied the columns.
		tableGroup.setHeaderColumn(headerNames);
		tableGroup.setPullDownLoading(false);
		tableGroup.setColumnClickable(null);
		tableGroup.setContinuousLoading(true);
		tableGroup.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		tableGroup.setDrawHeaderSeparateLine(false);
		tableGroup.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableGroup.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		tableGroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		tableGroup.setLeftPadding(25);
		tableGroup.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		tableGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		tableGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		tableGroup.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
					@Override
					public void onLoadMore(int startRow) {
						if (totalRecords == -1) {
							if (hasMoreData) {
								pageSize=10;
								startPosition = startRow;
								if (bussType.equals("")) {
									sendQueryNoBuss();
								} else {
									sendTradeQuery();
								}
							} else {
								tableGroup.finishLoading();
							}
						} else {
							if (startRow >= totalRecords) {
								tableGroup.finishLoading();
							} else {
								pageSize=10;
								startPosition = startRow;
								if (bussType.equals("")) {
									sendQueryNoBuss();
								} else {
									sendTradeQuery();
								}
							}
						}
					}
					@Override
					public void onRefresh() {
						pageSize=20;
						startPosition = 0;
						if (bussType.equals("")) {
							sendQueryNoBuss();
						} else {
							sendTradeQuery();
						}
					}
				});
		tableGroup.setOnTableLayoutClickListener(new OnTableClickListener() {
					@Override
					public void onColumnClick(int columnID) {
					}
					@Override
					public void onRowClick(CellHolder item, int position) {
						selectedRow = position;
						selectedItem = item;
					}
					@Override
					public void onSortedRowClick(CellHolder item, int originalColumnID, int afterSortColumnID) {
					}
					@Override
					public void onRowSelected(CellHolder clickItem) {

					}
				});
		// Runs on every pre-draw, but firstDrawDone limits loadIntentData to the first frame.
		// Returning true lets the draw proceed.
		dividerLine.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if(!firstDrawDone){
							pageSize=20;
							firstDrawDone=true;
							loadIntentData();
						}
						return true;
					}
				});
		// Five characters is the length the text watcher waits for. bindTabListeners installs an
		// identical filter afterwards, replacing this array.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		codeInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
						// The keyboard search action runs the same query as the button. Returning
						// false leaves the default editor handling in place.
						if(actionId == EditorInfo.IME_ACTION_SEARCH) {
							onQueryClicked();
						}
						return false;
					}
				});
		codeInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						// Fires whenever the text becomes exactly five characters, whether typed
						// or set by loadIntentData. The latter is how a five-character code from
						// the extras triggers the first query.
						if (s.length() == 5) {
							stockCode = s.toString();
							((InputMethodManager)getSystemService (INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
							// Clears both views and the paging state, so the new code's results
							// start at row 0.
							resetQueryState();
							if (bussType.equals("")) {
								loadColumnConfigWithTab();
								sendQueryNoBuss();
							} else {
								reloadColumnConfig();
								sendTradeQuery();
							}
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {}
				});
	}

	/**
	 * Pulling from the end of the card list loads the next page. For example, with loadedCount at
	 * 20 the next request starts at 20 and loadedCount becomes 30 before any reply arrives.
	 */
	private void initRefreshList() {
		refreshList.setScrollingWhileRefreshingEnabled(true);
		refreshList.setMode(Mode.PULL_FROM_END);
		refreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (totalRecords == -1) {
					if (hasMoreData) {
						pageSize=10;
						startPosition = loadedCount;
						loadedCount += pageSize;
						if (bussType.equals("")) {
							sendQueryNoBuss();
						} else {
							sendTradeQuery();
						}
					}else{
						// With nothing left to fetch, the refresh indicator is closed by a call
						// posted 100 ms later rather than inline within this callback.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								refreshList.finishRefresh(true);
							}
						}, 100);
					}
				} else {
					// With a total of 25 and 20 loaded, rows from 20 are requested and loadedCount
					// becomes 30. The next pull finds 30 is not below 25 and only closes the
					// indicator.
					if (loadedCount < totalRecords) {
						pageSize=10;
						startPosition = loadedCount;
						loadedCount += pageSize;
						if (bussType.equals("")) {
							sendQueryNoBuss();
						} else {
							sendTradeQuery();
						}
					}else{
						new Handler().postDelayed(new Runnable() {
							public void run() {
								refreshList.finishRefresh(true);
							}
						}, 100);
					}
				}
			}
		});
		// bindAdapter and handleResponse use listView, so loadIntentData calls this before
		// reloadColumnConfig.
		listView = refreshList.getRefreshableView();
	}

	private void bindAdapter() {
		// A new adapter is made on every column reload, which drops the rows of the previous
		// adapter. The column count is fixed at 10 whatever the number of headers.
		listAdapter = new HoldListAdapter(this);
		listAdapter.setColumns(headerNames, fieldNames);
		listAdapter.setColumnCount(10);
		listAdapter.setIconRes(R.drawable.btn_shenbao);
		listView.setAdapter(listAdapter);
		listAdapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
			@Override
			public void onItemClick(FundRecord item, String[] headers, String[] fields) {
				openDetail(item);
			}
		});
	}
	
	private void initDateFields(){
		// Parses the eight-character dates from TradeManager.getDate into parts and displays them
		// as year-month-day without zero padding. The query button and both date rows share
		// queryClickListener.
		startDateLayout=(LinearLayout) findViewById(R.id.ll_start_date);
		endDateLayout=(LinearLayout) findViewById(R.id.ll_end_date);
		startDateText=(TextView) findViewById(R.id.tv_start_date);
		endDateText=(TextView) findViewById(R.id.tv_end_date);
		queryButton=(Button) findViewById(R.id.btn_query);
		startDate = TradeManager.getDate(startDayOffsetValue);// 起始日期默认为六天前
		startYear=Integer.parseInt(startDate.substring(0, 4));
		startMonth=Integer.parseInt(startDate.substring(4, 6));
		startDay=Integer.parseInt(startDate.substring(6, 8));
		startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
		endDate =TradeManager.getDate(endDayOffset);// 结束日期的默认是当前日期
		endYear=Integer.parseInt(endDate.substring(0, 4));
		endMonth=Integer.parseInt(endDate.substring(4, 6));
		endDay=Integer.parseInt(endDate.substring(6, 8));
		endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
		queryButton.setOnClickListener(queryClickListener);
		startDateLayout.setOnClickListener(queryClickListener);
		endDateLayout.setOnClickListener(queryClickListener);
	}

	private void loadIntentData(){
		// Reads the account type and code plus an optional stock code from the extras. When
		// requestType is 1, the tab labels are replaced, and the third tab is hidden unless the
		// account type is 10 or 11.
		Bundle bundle = getIntent().getExtras();
		requestType=bundle.getInt("");
		accountType = bundle.getString("AccountType");
		accountCode = bundle.getString("AccountCode");
		if(requestType==1){
			if (AppConfig.getAccountType() != 10 && AppConfig.getAccountType() != 11) {
				tabButton3.setVisibility(View.GONE);
				tabButton1.setText("");
				tabButton2.setText("");
				tabButton4.setText("");
			} else {
				tabButton1.setText("");
				tabButton2.setText("");
				tabButton3.setText("");
				tabButton4.setText("");
			}
		}
		bussType="";
		stockCode = bundle.getString("code");
		// Order matters: the card list and its listView must exist before reloadColumnConfig binds
		// the adapter, and the adapter must exist before setText below fires the watcher, which
		// calls resetQueryState.
		initRefreshList();
		switchViewMode(ChartStyle.ORIGINAL);
		reloadColumnConfig();
		// For a five-character code, setText fires the watcher, which sends the query, so the
		// block below is skipped for that case.
		if(stockCode!=null && stockCode.length()==5){
			codeInput.setText(stockCode);
			codeInput.setSelection(codeInput.getText().length());//设置光标位置到文字末尾
		}
		//没有传入完整股票代码时，直接按当前分类查询
		if(stockCode==null || stockCode.length()<5){
			if (bussType.equals("")) {
				loadColumnConfigWithTab();
				sendQueryNoBuss();
			} else {
				reloadColumnConfig();
				sendTradeQuery();
			}
		}
	}

	private void sendTradeQuery() {
		// Both account fields are required. The date check runs only while the date range is
		// visible, and string comparison is valid because both dates are eight digits.
		if(accountType!=null && accountCode!=null){
			if(timePickerLayout.getVisibility()==View.VISIBLE 
					&& startDate.compareTo(endDate)>0){
				promptTrade("\u3000\u3000起始日期不能比结束日期晚。");
				return;
			}
			// The code is taken from the input field, not from the extras. Anything other than
			// exactly five characters is sent as empty.
			stockCode=codeInput.getText().toString();
			if(stockCode==null || stockCode.length()!=5){
				stockCode="";
			}
			// Unlike sendQueryNoBuss, this uses a different request id, adds bussType as an extra
			// field, tags the request with bussType, and passes true to sendRequest. The market
			// flag is 1 for account type "21" and 0 otherwise.
			TradeResult result=TradeManager.createRequest("12818").put("1021", accountType)
					.put("1019", accountCode).put("1036", stockCode)
					.put("1206", startPosition).put("1277", pageSize)
					.put("1022", startDate).put("1023", endDate)
					.put("1738", bussType).put("2315", "3");
			fillMarketType(accountType.equals("21")?1:0, result);
			TradePacket[] packets={new TradePacket(result.toBytes())};
			requestWithType=new TradeRequest2(packets);
			// handleResponse compares this tag with the current bussType and drops replies sent
			// for another category.
			requestWithType.setTag(bussType);
			registRequestListener(requestWithType);
			sendRequest(requestWithType, true);
		}else{
			showShortToast("没有股东账号，无法完成搜索。");
		}
	}

	private void sendQueryNoBuss(){
		// Same checks and paging fields as sendTradeQuery, but without the business-type field.
		// The request is tagged empty, so its reply is used only while bussType is empty.
		if(accountType!=null && accountCode!=null){
			if(timePickerLayout.getVisibility()==View.VISIBLE 
					&& startDate.compareTo(endDate)>0){
				promptTrade("\u3000\u3000起始日期不能比结束日期晚。");
				return;
			}
			stockCode=codeInput.getText().toString();
			if(stockCode==null || stockCode.length()!=5){
				stockCode="";
			}
			TradeResult result=TradeManager.createRequest("12816").put("1021", accountType)
					.put("1019", accountCode).put("1036", stockCode)
					.put("1206", startPosition).put("1277", pageSize)
					.put("1022", startDate).put("1023", endDate).put("2315", "3");
			fillMarketType(accountType.equals("21")?1:0, result);
			TradePacket[] packets={new TradePacket(result.toBytes())};
			requestWithoutType=new TradeRequest2(packets);
			requestWithoutType.setTag("");
			registRequestListener(requestWithoutType);
			sendRequest(requestWithoutType);
		}else{
			showShortToast("没有股东账号，无法完成搜索。");
		}
	}
	
	/**
	 * Clears the hint and reinstalls the five-character filter before attaching the shared tab
	 * listener to all four tabs.
	 */
	private void bindTabListeners() {
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		codeInput.setHint("");
		codeInput.setHintTextColor(Color.GRAY);
		tabButton1.setOnCheckedChangeListener(tabCheckListener);
		tabButton2.setOnCheckedChangeListener(tabCheckListener);
		tabButton3.setOnCheckedChangeListener(tabCheckListener);
		tabButton4.setOnCheckedChangeListener(tabCheckListener);
	}

	private OnCheckedChangeListener tabCheckListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
			// Uncheck callbacks are ignored, so each tab switch is handled only for the newly
			// checked button.
			if (!ischecked) {
				return;
			}
			// Every tab resets paging and reloads the columns before its query. The second tab
			// loads the columns again and uses the query without a business type, while the other
			// three use sendTradeQuery.
			resetQueryState();
			reloadColumnConfig();
			switch (compoundButton.getId()) {
				case R.id.behavior_bt1:
					bussType = "";
					sendTradeQuery();
					break;
					
				case R.id.behavior_bt2:
					bussType = "";
					loadColumnConfigWithTab();
					sendQueryNoBuss();
					break;
					
				case R.id.behavior_bt3:
					bussType = "";
					sendTradeQuery();
					break;
					
				case R.id.behavior_bt4:
					bussType = "";
					sendTradeQuery();
					break;
			}
		}
	};
	
	private OnClickListener queryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The date rows open a DatePickerDialog seeded with the stored date. The dialog's
			// months are zero-based, hence the minus one.
			switch (v.getId()) {
				case R.id.btn_query:
					onQueryClicked();
					break;
				case R.id.ll_start_date:
					new DatePickerDialog(BehaviorInfo.this, 3, 
							startDateListener, startYear, startMonth - 1, startDay).show();
					break;		
				case R.id.ll_end_date:
					new DatePickerDialog(BehaviorInfo.this,3,
							endDateListener, endYear, endMonth - 1, endDay).show();
					break;
					
			}		
		}
	};
	
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int startYear, int monthOfYear, int dayOfMonth) {
			BehaviorInfo.this.startYear = startYear;
			BehaviorInfo.this.startMonth = monthOfYear + 1;
			BehaviorInfo.this.startDay = dayOfMonth;
			startDateText.setText(BehaviorInfo.this.startYear + "-" + BehaviorInfo.this.startMonth
					+ "-" + BehaviorInfo.this.startDay);
			startDate=""+(BehaviorInfo.this.startYear * 10000
					+ BehaviorInfo.this.startMonth * 100 + BehaviorInfo.this.startDay);
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int endYear, int monthOfYear, int dayOfMonth) {
			BehaviorInfo.this.endYear = endYear;
			BehaviorInfo.this.endMonth = monthOfYear + 1;
			BehaviorInfo.this.endDay = dayOfMonth;
			endDateText.setText(BehaviorInfo.this.endYear + "-" + BehaviorInfo.this.endMonth
					+ "-" + BehaviorInfo.this.endDay);
			endDate=""+(BehaviorInfo.this.endYear * 10000
					+ BehaviorInfo.this.endMonth * 100 + BehaviorInfo.this.endDay);
		}
	};

	@SuppressWarnings("unchecked")
	public void openDetail(FundRecord item) {
		Hashtable<String, String> map =  item.getData();
		String behaviorCode=Functions.toSafeString(map.get("1036"));
		String name =Functions.toSafeString(map.get("1037"));
		String behaviorId=Functions.toSafeString(map.get("6034"));
		String bussTypeStr=Functions.toSafeString(map.get("1738"));
		if(bussTypeStr.equals("")){
			bussTypeStr=bussType;
		}
		if (AppConfig.isNewDeclareEnabled()) {
			Bundle bundle = new Bundle();
			bundle.putInt("", requestType);
			bundle.putString("code",behaviorCode);
			bundle.putString("name",name);
			bundle.putString("behaviorCode",behaviorId);
			bundle.putString("bussType",bussTypeStr);
			KeyMap keyMap=new KeyMap();
			keyMap.setMap(map);
			bundle.putSerializable("keymap", keyMap);
			bundle.putStringArray("headers", headerNames);
			bundle.putStringArray("fields", fieldNames);
			startActivity(BehaviorDeclareNew.class, bundle);
		} else{
			Intent intent = new Intent();
			intent.putExtra("code", behaviorCode);
			intent.putExtra("behaviorCode",behaviorId);
			intent.putExtra("bussType", bussTypeStr);
			setResult(100, intent);
			finish();
		}
	}
	
	private void onQueryClicked(){
		// Reads the code, hides the keyboard, resets paging, then picks the query by bussType the
		// same way the watcher does.
		stockCode=codeInput.getText().toString();
		((InputMethodManager)getSystemService (INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
		resetQueryState();
		if (bussType.equals("")) {
			sendQueryNoBuss();
		} else {
			sendTradeQuery();
		}
	}
	
	private void resetQueryState(){
		// Needs listAdapter, which bindAdapter creates. loadCount goes back to 20 to match the
		// 20-row first page.
		listAdapter.clear();
		tableGroup.clearData();
		startPosition=0;
		pageIndex = 0;
		pageSize = 20;
		loadedCount =20;
		tableGroup.postInvalidate();
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// The refresh indicator is closed for every reply, before any check. Only replies to the
		// two current requests, with a matching tag, reach the row handling.
		super.handleResponse(request, response);
		PacketResponse2 packetResponse = (PacketResponse2) response;
		TradePacket packet = packetResponse.getPacket();
		refreshList.finishRefresh(true);
		if (TradePacket.checkResponse(packet, this)) {
			if (request == requestWithoutType || request == requestWithType) {
				TradeResult tradeResult = TradeResult.parse(packet.getPayload());
				if (!tradeResult.isSuccess()) {
					promptTrade(tradeResult.getMessage());
				} else {
					// 只处理当前分类对应的应答
					if (!request.getTag().toString().equals(bussType)) {
						return;
					}
					rowCount = tradeResult.getRowCount();
					// An empty reply while the table holds no rows shows the no-record background.
					// An empty reply after earlier pages keeps the white background and appends
					// nothing, because the row loop needs rowCount above 0.
					if(rowCount==0 && tableGroup.getDataModel().size()<=0){
						tableGroup.setBackgroundResource(R.drawable.norecord);
						listView.setBackgroundResource(R.drawable.norecord);
						return;
					}else{
						tableGroup.setBackgroundResource(R.drawable.white_shadow_bg);
						listView.setBackgroundColor(getResources().getColor(R.color.white));
					}
					List<CellHolder> cacheData = new ArrayList<CellHolder>();
					CellHolder cellData;
					int[][] colors=new int[rowCount][];
					if (rowCount > 0) {
						totalRecords = tradeResult.getInt("1289");
						// When there is no total, a full page implies more data. With pageSize 10,
						// a reply of 10 rows sets hasMoreData, and a reply of 7 clears it.
						if (totalRecords == -1) {
							if (rowCount == pageSize) {
								hasMoreData = true;
							} else {
								hasMoreData = false;
							}
						}
						for (int i = 0; i < rowCount; ++i) {
							cellData = new CellHolder();
							String[] datas = new String[headerNames.length];
							int[] color = new int[headerNames.length];
							for (int j = 0; j < headerNames.length; ++j) {
								// A field that cannot be read becomes "-" before formatting. Every
								// cell gets the same text colour.
								try {
									datas[j] = tradeResult.getString(i,fieldNames[j]).trim();
								} catch (Exception e) {
									datas[j] = "-";
								}
								datas[j]=TradeManager.formatValue(fieldNames[j], datas[j]);
								color[j] = getResources().getColor(R.color.list_header_text_color);
							}
							cellData.values = datas;
							cellData.colors = color;
							cacheData.add(cellData);
							colors[i]=color;
						}
						// Rows are placed at the startPosition that is current when the reply is
						// handled, in the stored results, the table and the card adapter alike.
						storeResult(tradeResult, startPosition);
						tableGroup.fillData(cacheData, startPosition);
						listAdapter.setColors(colors);
						listAdapter.setData(tradeResult, startPosition);
					}
				}
			}
		}
	}

	public void switchViewMode(ChartStyle mode) {
		// Exactly one of the table and the card list is visible. The null checks allow calls made
		// before the views are looked up.
		this.viewMode = mode;
		if (mode == ChartStyle.ORIGINAL) {
			if (tableGroup != null) {
				tableGroup.setVisibility(View.GONE);
			}
			if (refreshList != null) {
				refreshList.setVisibility(View.VISIBLE);
			}
		} else {
			if (tableGroup != null) {
				tableGroup.setVisibility(View.VISIBLE);
			}
			if (refreshList != null) {
				refreshList.setVisibility(View.GONE);
			}
		}
	}
	
	private void loadColumnConfigWithTab(){
		// ColumnConfig returns two rows, display headers and field keys, used by the table header
		// and a freshly bound adapter. The steps are the same as reloadColumnConfig.
		String[][] fileds=ColumnConfig.getColumns("");
		headerNames=fileds[0];
		fieldNames=fileds[1];
		tableGroup.setHeaderColumn(headerNames);
		tableGroup.postInvalidate();
		bindAdapter();
	}
	
	private void reloadColumnConfig(){
		String[][] fileds=ColumnConfig.getColumns("");		
		headerNames=fileds[0];
		fieldNames=fileds[1];
		tableGroup.setHeaderColumn(headerNames);
		tableGroup.postInvalidate();	
		bindAdapter();
	}
	
	
	@Override
	public void onOptionMenuSelect(int index) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen. Tag 2 stores 1 minus the current style value in AppConfig,
		// reads the resulting style back, updates the header icon, and switches the visible view.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}else if (id == 2) {
			AppConfig.getInstance().setChartStyle(1 - viewMode.getValue());
			viewMode = AppConfig.getInstance().getChartStyle();
			if (viewMode == ChartStyle.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
			switchViewMode(viewMode);
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, TitleConfig config) {
		String title="";
		if(AppConfig.getAppCode()==8615){
			title="公司通知信息";
		} else {
			title="公司行为信息";
		}
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void changeLookFace(ThemeMode skinMode) {
		super.changeLookFace(skinMode);
		header.changeLookFace();
	}
	
	@Override
	public void netException(Request request, Exception exception) {
		super.netException(request, exception);
		if (request == requestWithoutType || request == requestWithType) {
			loadedCount = startPosition;
			refreshList.finishRefresh(true);
		}
	}
	
	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		if (request == requestWithoutType || request == requestWithType) {
			loadedCount = startPosition;
			refreshList.finishRefresh(true);
		}
	}
}
