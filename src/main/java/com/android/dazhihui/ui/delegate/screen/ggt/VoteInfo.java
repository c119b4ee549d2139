/*
 * Shows vote items for a shareholder account passed in through the launching intent, in either a
 * card list or a table, and hands the chosen item on. `init` builds the views, and a one-time
 * pre-draw callback runs `loadData`, which sends the first `sendQuery` either directly or through
 * the code field's text watcher. Every query reads the shared paging fields (`pageOffset`,
 * `pageSize`, `loadedCount`, `serverTotal`, `hasMorePages`). `handleResponse` then fills both
 * views at `pageOffset`, so those fields must be set before each send, and `resetQuery` must come
 * before any fresh search. A tapped row either opens `VoteDeclareNew` or returns the item to the
 * caller.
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggtnew.VoteDeclareNew;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.CellHolder;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VoteInfo extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {


	/**
	 * 标题名称
	 */
	private String[] headerNames;
	/**
	 * 标题的key值
	 */
	private String[] headerKeys;
	/**
	 * Holds the stock code from the intent or the input box; `sendQuery` sends any value that is
	 * not exactly five characters as an empty code.
	 */
	private String stockCode;
	private String accountType;
	private String accountCode;
	
	private DzhHeader header;

	/**
	 * 点击的行号
	 */
	private int clickedRow;

	/**
	 * 点击的行行数据
	 */
	private TableLayoutGroup.CellHolder clickedRowData;

	/**
	 * Only consulted while `serverTotal` is -1; it is true when the last page came back full,
	 * meaning its row count equalled `pageSize`.
	 */
	private boolean hasMorePages;

	/**
	 * Read from the intent extras, passed to `fillMarketType` for every query, and forwarded
	 * unchanged to `VoteDeclareNew`.
	 */
	private int requestId;

	/**
	 * Holds the last query sent; responses, network errors and timeouts for any other request are
	 * ignored by reference comparison.
	 */
	private TradeRequest2 pendingRequest;

	private DzhRefreshListView refreshListView;

	private ListView listView;

	private HoldListAdapter adapter;

	private ChartStyle displayMode;
	private TableLayoutGroup tableLayout;

	private EditText codeInput;

	private LinearLayout timePickerLayout;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;

	private TextView startDateView;
	private TextView endDateView;
	private Button queryButton;

	private int startYear;
	private int startMonth;
	private int startDay;

	private int endYear;
	private int endMonth;
	private int endDay;

	/**
	 * Counts rows the card list has asked for so far. It grows by `pageSize` before each load-more
	 * and is rolled back to `pageOffset` when that request fails or times out.
	 */
	protected int loadedCount = 20;
	/**
	 * The first page asks for 20 rows and each later page for 10; `resetQuery` and table refresh
	 * restore 20.
	 */
	private int pageSize = 20;
	private int pageOffset = 0;
	private int rowOffset = 0;

	private final int startOffset = 0;

	/**
	 * 调整起始日期
	 */
	private final int startDayOffset = -6;

	/**
	 * Both dates are eight-digit year-month-day strings, so the plain string comparison in
	 * `sendQuery` orders them correctly; they stay empty unless the date picker is set up.
	 */
	private String startDate = "";
	private String endDate = "";

	protected int totalCount = 0;
	/**
	 * Stays -1 until a response supplies field "1289". While it is -1, paging falls back to
	 * `hasMorePages`; otherwise loading stops once the offset reaches this total.
	 */
	protected int serverTotal = -1;

	public String[][] tableData = null;
	public int[][] cellColors = null;
	/**
	 * Guards the pre-draw listener so `loadData` runs once, not on every draw.
	 */
	private boolean layoutMeasured = false;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.hgt_voteinfo_layout);
		initViews();
		initSearchAction();
	}

	/**
	 * Builds one trade packet from the account, code, paging and date fields, registers it and
	 * sends it; the reply arrives later in `handleResponse`. The two app-code branches put
	 * identical fields and differ only in the request number.
	 */
	private void sendQuery() {
		if (accountType != null && accountCode != null) {
			// The date order is checked only when the picker is visible; otherwise the empty dates
			// are sent as they are.
			if (timePickerLayout.getVisibility() == View.VISIBLE && (startDate.compareTo(endDate) > 0)) {
				promptTrade("　　起始日期不能比结束日期晚。");
			} else {
				stockCode = codeInput.getText().toString();
				if (stockCode == null || stockCode.length() != 5) {
					stockCode = "";
				}
				TradeResult pager;
				if (AppConfig.getAppCode() == 8646 || AppConfig.getAppCode() == 8706){
					pager = TradeManager.createRequest("12988").put("1021", accountType)
							.put("1019", accountCode).put("1036", stockCode).put("1206", pageOffset).put("1277", pageSize).put("1022", startDate).put("1023", endDate).put("2315", "3");
				}else {
					pager = TradeManager.createRequest("12814").put("1021", accountType)
							.put("1019", accountCode).put("1036", stockCode).put("1206", pageOffset).put("1277", pageSize).put("1022", startDate).put("1023", endDate).put("2315", "3");
				}

				fillMarketType(requestId, pager);
				TradePacket[] packets = { new TradePacket(pager.toBytes()) };
				pendingRequest = new TradeRequest2(packets);
				// The listener is registered before sending so the reply is delivered to
				// `handleResponse`.
				registRequestListener(pendingRequest);
				sendRequest(pendingRequest);
			}
		} else {
			showShortToast("没有股东账号，无法完成搜索。");
		}
	}

	/**
	 * Splits the eight-digit date strings into year, month and day for the dialogs. The labels are
	 * shown without zero padding, so month 03 displays as "3".
	 */
	private void initDatePicker() {

		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);

		startDateView = (TextView) findViewById(R.id.tv_start_date);
		endDateView = (TextView) findViewById(R.id.tv_end_date);

		queryButton = (Button) findViewById(R.id.btn_query);

		/* 初始化开始日期 */
		startDate = TradeManager.getDate(startDayOffset);
		startYear = Integer.parseInt(startDate.substring(0, 4));
		startMonth = Integer.parseInt(startDate.substring(4, 6));
		startDay = Integer.parseInt(startDate.substring(6, 8));
		startDateView.setText(startYear + "-" + startMonth + "-" + startDay);

		/* 初始化结束日期 */
		endDate = TradeManager.getDate(0);
		endYear = Integer.parseInt(endDate.substring(0, 4));
		endMonth = Integer.parseInt(endDate.substring(4, 6));
		endDay = Integer.parseInt(endDate.substring(6, 8));
		endDateView.setText(endYear + "-" + endMonth + "-" + endDay);

		queryButton.setOnClickListener(clickListener);
		startDateLayout.setOnClickListener(clickListener);
		endDateLayout.setOnClickListener(clickListener);
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.voteinfo_mainmenu_upbar);
		header.setup(this, this);
		codeInput = (EditText) findViewById(R.id.voteInfo_inputCodeEdt);
		timePickerLayout = (LinearLayout) findViewById(R.id.timePickerLayout);
		
			
		// Only these two app codes show and initialise the date picker; in every other case
		// `startDate` and `endDate` stay empty.
		if (AppConfig.getAppCode() == 8661) {
			timePickerLayout.setVisibility(View.VISIBLE);
			initDatePicker();
		} else if (AppConfig.getAppCode() == 8615) {
			timePickerLayout.setVisibility(View.VISIBLE);
			initDatePicker();
			//隐藏查询按钮
			queryButton.setVisibility(View.GONE);
		}
		
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		codeInput.setHint("");
		codeInput.setHintTextColor(Color.GRAY);

		refreshListView = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
		tableLayout = (TableLayoutGroup) findViewById(R.id.voteInfo_framelayout);

		String[][] result = ColumnConfig.getColumns("");
		headerNames = result[0];
		headerKeys = result[1];
		tableLayout.setHeaderColumn(headerNames);

		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(true);
		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

			// Table paging. For example, with `serverTotal` 25 and offset 20, ten rows are
			// requested at offset 20; a later offset of 30 just ends the loading state.
			@Override
			public void onLoadMore(int offset) {
				if (serverTotal == -1) {
					if (hasMorePages) {
						pageSize = 10;
						pageOffset = offset;
						sendQuery();
					} else {
						tableLayout.finishLoading();
					}
				} else {
					if (offset >= serverTotal) {
						tableLayout.finishLoading();
					} else {
						pageSize = 10;
						pageOffset = offset;
						sendQuery();
					}
				}
			}

			@Override
			public void onRefresh() {
				pageSize = 20;
				pageOffset = 0;
				sendQuery();
			}
		});

		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {
			@Override
			public void onRowClick(CellHolder rowData, int row) {
				clickedRow = row;
				clickedRowData = rowData;
				// Both `clickedRow` and `clickedRowData` are stored, but the data passed on comes
				// from `getRowData` for that row.
				returnSelectedVote(getRowData(clickedRow));
			}

			@Override
			public void onColumnClick(final int position) {
			}

			@Override
			public void onSortedRowClick(final CellHolder rowData, final int row, final int column) {
			}

			@Override
			public void onRowSelected(CellHolder rowData) {
			}
		});
		/** 首次绘制前加载数据 */
		codeInput.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!layoutMeasured) {
					codeInput.getMeasuredHeight();
					layoutMeasured = true;
					loadData();
				}
				return true;
			}
		});
		/** 设置股票代码允许输入的长度 */
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		/** 为股票代码输入框添加事件 */
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing the fifth character hides the keyboard, resets paging and queries at
				// once, with no search action needed.
				if (s.length() == 5) {
					stockCode = s.toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
					resetQuery();
					sendQuery();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 读取传入参数并加载数据
	 */
	private void loadData() {
		// Pulls the code, id and account fields from the intent extras before any query can use
		// them.
		Bundle bundle = getIntent().getExtras();
		stockCode = bundle.getString("code");
		requestId = bundle.getInt("");
		accountType = bundle.getString("AccountType");
		accountCode = bundle.getString("AccountCode");
		// The adapter must exist before `setText` below, because `setText` fires the text watcher,
		// which calls `resetQuery` and that clears the adapter.
		initListView();
		setDisplayMode(ChartStyle.ORIGINAL);
		// A five-character code is placed in the box, and the watcher sends the query; a missing
		// or shorter code is queried directly below, so neither path sends twice.
		if (stockCode != null && stockCode.length() == 5) {
			codeInput.setText(stockCode);
			codeInput.setSelection(codeInput.getText().length());
		}
		if (stockCode == null || stockCode.length() < 5) {
			sendQuery();
		}
	}

	private void initListView() {
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-from-end paging for the card list. With `serverTotal` 35 and `loadedCount`
				// 20, it requests 10 rows at offset 20 and sets `loadedCount` to 30; the next pull
				// requests offset 30 and sets 40; after that, 40 < 35 fails, so the refresh just
				// finishes after a 100 ms delay.
				if (serverTotal == -1) {
					if (hasMorePages) {
						pageSize = 10;
						pageOffset = loadedCount;
						loadedCount += pageSize;
						sendQuery();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}
				} else {
					if (loadedCount < serverTotal) {
						pageSize = 10;
						pageOffset = loadedCount;
						loadedCount += pageSize;
						sendQuery();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}
				}
			}
		});

		listView = (ListView) refreshListView.getRefreshableView();
		adapter = new HoldListAdapter(this);
		adapter.setColumns(headerNames, headerKeys);
		adapter.setActionType(9);
		adapter.setIconRes(R.drawable.gotovote);
		listView.setAdapter(adapter);
		adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
			@Override
			public void onItemClick(FundRecord record, String[] headers, String[] keys) {
				// Card taps pass the record's own data map, while table taps go through
				// `getRowData`.
				returnSelectedVote(record.getData());
			}
		});
	}

	private void initSearchAction() {
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the default editor-action handling in place after the
				// search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return false;
			}
		});
	}

	/**
	 * Does the same account check as `sendQuery`, and for account types "17" and "21" also
	 * requires a non-empty matching list in `GgtTradeMenu`.
	 */
	private void search() {
		if (accountType != null && accountCode != null) {
			if (accountType.equals("17")) {
				if (GgtTradeMenu.accounts17 == null || GgtTradeMenu.accounts17.length == 0) {
					showShortToast("没有股东账号，无法完成搜索。");
					return;
				}
			} else if (accountType.equals("21")) {
				if (GgtTradeMenu.accounts21 == null || GgtTradeMenu.accounts21.length == 0) {
					showShortToast("没有股东账号，无法完成搜索。");
					return;
				}
			}
			stockCode = codeInput.getText().toString();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
			resetQuery();
			sendQuery();
		} else {
			showShortToast("没有股东账号，无法完成搜索。");
		}
	}

	/**
	 * Clears both views and returns to a first page of 20 rows at offset 0, so the next response
	 * fills from the top.
	 */
	private void resetQuery() {
		tableLayout.clearData();
		adapter.clear();
		
		loadedCount = 20;
		pageOffset = 0;
		rowOffset = 0;
		pageSize = 20;
		tableLayout.postInvalidate();
	}

	private void returnSelectedVote(Hashtable<String, String> selectedVoteInfo) {
		// `toSafeString` is applied to each of the three fields before they are put into the
		// bundle or intent.
		String code = Functions.toSafeString(selectedVoteInfo.get("1036"));
		String proposalCode = Functions.toSafeString(selectedVoteInfo.get("6020"));
		String announceCode = Functions.toSafeString(selectedVoteInfo.get("6021"));
		// The new flow opens `VoteDeclareNew` and leaves this screen open; the old flow returns
		// result code 100 with the three fields and closes.
		if(AppConfig.useNewVoteDeclare()){
			Bundle bundle = new Bundle();
			bundle.putString("code", code);
			bundle.putString("proposalCode", proposalCode);
			bundle.putString("announceCode", announceCode);
			bundle.putInt("", requestId);
			startActivity(VoteDeclareNew.class, bundle);
		}else{
			Intent intent = new Intent();
			intent.putExtra("code", code);
			intent.putExtra("proposalCode", proposalCode);
			intent.putExtra("announceCode", announceCode);
			setResult(100, intent);
			finish();
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		TradePacket packet = ((PacketResponse2) response).getPacket();
		// The pull-refresh indicator is stopped for every response, even ones that belong to other
		// requests.
		refreshListView.finishRefresh(true);

		if (TradePacket.checkResponse(packet, this)) {
			if (request == pendingRequest) {
				TradeResult result = TradeResult.parse(packet.getPayload());
				if (!result.isSuccess()) {
					promptTrade(result.getMessage());
				} else {
					totalCount = result.getRowCount();
					// The no-record background is shown only when this page is empty and the table
					// holds nothing yet; an empty later page keeps the existing rows.
					if (totalCount == 0 && tableLayout.getDataModel().size() <= 0) {
						tableLayout.setBackgroundResource(R.drawable.norecord);
						listView.setBackgroundResource(R.drawable.norecord);
					} else {
						tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
						listView.setBackgroundColor(getResources().getColor(R.color.white));
						List<CellHolder> tableData = new ArrayList<CellHolder>();
						int[][] colors = new int[totalCount][];
						new StringBuilder();
						if (totalCount > 0) {
							// For example, with `pageSize` 10, a page of 10 rows sets
							// `hasMorePages` to true and a page of 7 sets it to false.
							serverTotal = result.getInt("1289");
							if (serverTotal == -1) {
								if (totalCount == pageSize) {
									hasMorePages = true;
								} else {
									hasMorePages = false;
								}
							}
							for (int i = 0; i < totalCount; i++) {
								CellHolder data = new CellHolder();
								String[] rowValues = new String[headerNames.length];
								int[] rowColors = new int[headerNames.length];

								for (int j = 0; j < headerNames.length; j++) {
									try {
										// A missing or unreadable field becomes "-" before
										// `formatValue` is applied, so every cell gets a string.
										rowValues[j] = result.getString(i, headerKeys[j]).trim();
									} catch (Exception e) {
										rowValues[j] = "-";
									}
									rowValues[j] = TradeManager.formatValue(headerKeys[j], rowValues[j]);
									rowColors[j] = getResources().getColor(R.color.list_header_text_color);
								}

								data.values = rowValues;
								data.colors = rowColors;
								tableData.add(data);
								colors[i] = rowColors;
							}
							// Both views receive the page at `pageOffset`, so the offset in force
							// when the query was sent must still hold here.
							storeResult(result, pageOffset);
							tableLayout.fillData(tableData, pageOffset);
							adapter.setColors(colors);
							adapter.setData(result, pageOffset);
						}
					}
				}
			}
		}
	}

	/**
	 * `ORIGINAL` shows the card list and any other style shows the table; the null checks allow
	 * this to run before the views are bound.
	 */
	public void setDisplayMode(ChartStyle displayMode) {
		this.displayMode = displayMode;
		if (displayMode == ChartStyle.ORIGINAL) {
			if (tableLayout != null)
				tableLayout.setVisibility(View.GONE);
			if (refreshListView != null)
				refreshListView.setVisibility(View.VISIBLE);
		} else {
			if (tableLayout != null)
				tableLayout.setVisibility(View.VISIBLE);
			if (refreshListView != null)
				refreshListView.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_query:
				resetQuery();
				sendQuery();
				break;
			case R.id.ll_start_date:
				// `DatePickerDialog` uses zero-based months, hence the -1 here and the +1 in the
				// listeners.
				new DatePickerDialog(VoteInfo.this, DatePickerDialog.THEME_HOLO_LIGHT, startDateListener, startYear,
						startMonth - 1, startDay).show();
				break;
			case R.id.ll_end_date:
				new DatePickerDialog(VoteInfo.this, DatePickerDialog.THEME_HOLO_LIGHT, endDateListener, endYear,
						endMonth - 1, endDay).show();
				break;
			default:
				break;
			}
		}
	};

	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			startDateView.setText(new StringBuilder().append(startYear).append("-").
				append(startMonth).append("-").append(startDay));
			// Packs the date as year*10000 + month*100 + day. Month 3 and day 5 give a value
			// ending in 0305, which keeps the eight-digit format that `sendQuery` compares as
			// text.
			startDate = (startYear * 10000 + startMonth * 100 + startDay) + "";
		}

	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;
			endDateView.setText(new StringBuilder().append(endYear).append("-").
				append(endMonth).append("-").append(endDay));
			endDate = (endYear * 10000 + endMonth * 100 + endDay) + "";
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean OnChildClick(View clickView) {
		// Tag 0 closes the screen. Tag 2 stores 1 minus the current style value in `AppConfig`, so
		// 0 and 1 swap, then reads the style back and updates the header icon and the visible
		// view.
		int alignment = (Integer) clickView.getTag();
		if (alignment == 0) {
			finish();
		} else if (alignment == 2) {
			int showModeCode = 1 - displayMode.getValue();
			AppConfig.getInstance().setChartStyle(showModeCode);
			displayMode = AppConfig.getInstance().getChartStyle();
			if (displayMode == ChartStyle.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
			setDisplayMode(displayMode);
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		String name;
		if (AppConfig.getAppCode() == 8615){
			name = "";
		}else{
			name = "";
		}
		config.style = 40;
		config.title = name;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Replaces the header found in `initViews` with the one the header passes in.
		this.header = header;
	}
	
	@Override
	protected void changeLookFace(ThemeMode newMode) {
		super.changeLookFace(newMode);
		header.changeLookFace();
	}

	@Override
	public void netException(Request request, Exception exception) {
		super.netException(request, exception);
		if (request == pendingRequest) {
			// Rolling back to `pageOffset` lets the next pull ask for the same page again. For
			// example, offset 20 with `loadedCount` 30 goes back to 20.
			loadedCount = pageOffset;
			refreshListView.finishRefresh(true);
		}
	}

	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		if (request == pendingRequest) {
			// Undoes the load-more advance in the same way as `netException`, so a timed-out page
			// is requested again on the next pull.
			loadedCount = pageOffset;
			refreshListView.finishRefresh(true);
		}
	}
}
