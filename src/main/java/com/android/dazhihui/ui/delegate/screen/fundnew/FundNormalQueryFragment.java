/*
 * Shows a paged list of fund trade query results fetched from the trade server and, for history
 * queries, lets the user choose the date range. onCreateView builds the views, column set and
 * adapter, then either replays the saved date tab or sends the first page request directly.
 * requestData packs the category, paging fields, date range and paging anchor into one
 * TradeRequest2. handleResponse accepts only the latest request, updates totalCount, hasMore and
 * nextKey, and passes the rows to the adapter, clearing it first when the request was a reload.
 * Pulling from the list end requests the next 10 rows, and each range change resets paging and
 * reloads.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.bean.FundQueryItem;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * category must be set before onCreateView, since initAdapter uses it to pick columns and adapter
 * setup. Subclasses can change the outgoing request in applyRequestParams and handle row taps in
 * onRowDetail.
 */
public class FundNormalQueryFragment extends DelegateBaseFragment {
	public View rootView;
	private TradeRequest2 request;
	public int category;
	/**
	 * Dates are yyyyMMdd strings sent as keys 1022 and 1023; the default range uses offsets -7 and
	 * 0 until readArguments or a date control replaces it.
	 */
	private String startDate = TradeManager.getDate(-7);
	private String endDate = TradeManager.getDate(0);

	/**
	 * Used only when tabPosition is -1, to restore a custom range; they must be yyyyMMdd because
	 * updateDateDisplay slices them by position.
	 */
	public String queryStartDate = "";
	public String queryEndDate = "";

	public boolean isHistoryQuery = false;
	public boolean isTodayQuery = false;
	private ImageView dateButton;
	/**
	 * Rows asked for in the next request: 20 for the first page after resetPaging, 10 for each
	 * page loaded by pulling from the list end.
	 */
	public int pageSize = 20;
	/**
	 * Index of the first row of the request in flight, sent as 1206 and passed to adapter.setData
	 * as the insert position.
	 */
	private int pageOffset = 0;

	/**
	 * 返回记录总数,为-1时根据本次返回条数判断是否还有更多
	 */
	protected int totalCount = -1;
	/**
	 * Row index just past the last requested row, e.g. 20 after the first page and 30 after one
	 * pull; it becomes the next pageOffset and is compared with totalCount.
	 */
	private int pageEnd = 20;
	private DzhRefreshListView refreshListView;
	public ListView listView;
	public HoldListAdapter adapter;
	/**
	 * 去掉"1090"和"1091"后的列名
	 */
	public String[] headers;
	/**
	 * 去掉"1090"和"1091"后的键值
	 */
	public String[] fieldKeys;
	/**
	 * 列表适配器使用的列名
	 */
	public String[] extraHeaders;
	/**
	 * Full column set, including 1090 and 1091, given to the adapter and used for item detail
	 * values.
	 */
	public String[] extraFieldKeys;
	private TextView weekButton;
	private TextView oneMonthButton;
	private TextView threeMonthButton;
	private FrameLayout contentFrame;
	/**
	 * Read only when totalCount is -1; true when the last page came back exactly full.
	 */
	private boolean hasMore;
	/**分页定位串,用于上拉加载*/
	private String nextKey;

	/**
	 * Date tab to replay on creation: 0, 1 and 2 click the matching range button, -1 restores
	 * queryStartDate and queryEndDate, and any other value sends no request.
	 */
	public int tabPosition;
	private LinearLayout dateLayout;
	private TextView dateShowView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fund_query_fragment, container, false);
		// The order matters: listView is assigned in initRefreshList and used by initAdapter and
		// resetPaging, and initAdapter creates the date bar buttons that the history branch
		// clicks.
		findViews();
		initRefreshList();
		initAdapter();
		resetPaging();
		// The button clicks set the dates and call reloadData themselves. The buttons exist only
		// when initAdapter called showDateSearchBar, that is, for history queries of category
		// 11908 or 11912.
		if(isHistoryQuery){
			if(tabPosition==0){
				weekButton.callOnClick();
			}else if(tabPosition==1){
				oneMonthButton.callOnClick();
			}else if(tabPosition==2){
				threeMonthButton.callOnClick();
			}else if(tabPosition==-1){
				startDate=queryStartDate;
				endDate=queryEndDate;
				updateDateDisplay();
				reloadData();
			}
		}else {
			// Uses the range chosen in readArguments and passes false, so the reply is added to
			// the still empty adapter.
			requestData(false);
		}
		return rootView;
	}

	/**
	 * Replaces whatever the frame holds with v at full width; a null view leaves the frame
	 * unchanged.
	 */
	public void showContentView(View v) {
		if (v == null) {
			return;
		}
		//将视图放入framelayout
		contentFrame.setVisibility(View.VISIBLE);
		contentFrame.removeAllViews();
		contentFrame.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void requestData(boolean showDialog) {
		// The category is the request's function id, and 1206 and 1277 carry offset and count, so
		// the first request asks for rows 0 to 19.
		TradeResult tr = TradeManager.createRequest("" + category).put("1206", pageOffset).put("1277", pageSize);
		tr.put("1022", startDate).put("1023", endDate);
		String nextKey = this.nextKey;
		String str;
		// A null anchor is sent as an empty 1972 value, which is how every first page after
		// resetPaging goes out.
		if (nextKey == null) {
			str = "";
		} else {
			str = nextKey;
		}
		tr.put("1972", str);
		// The hook runs after all fields above are set, so an override can see and replace any of
		// them.
		TradeResult params = applyRequestParams(tr);
		TradePacket trp = new TradePacket(params.toBytes());
		// Kept in a field so handleResponse can drop replies to any older request.
		request = new TradeRequest2(new TradePacket[] { trp });
		// The flag travels with the request and is read back in handleResponse to decide whether
		// to clear the adapter before adding rows.
		request.setExtraData(Boolean.valueOf(showDialog));
		registRequestListener(request);
		sendRequest(request, true);
	}

	/**
	 * Used for every range change: it starts again from row 0 and marks the request so the reply
	 * replaces the list instead of being added to it.
	 */
	public void reloadData() {
		resetPaging();
		requestData(true);
	}

	public void resetPaging() {
		pageOffset = 0;
		// pageEnd and pageSize both return to 20, so the next pull starts at offset 20; nextKey is
		// cleared so the request carries no anchor.
		pageEnd = pageSize = 20;
		nextKey = null;
		listView.setSelection(0);
	}


	@Override
	public void readArguments() {
		//处理参数传递过来的操作状态
		Bundle bundle = getArguments();
		// Without arguments the fields keep their defaults, so category stays 0.
		if (bundle != null) {
			category = bundle.getInt("category", 0);
			isHistoryQuery = bundle.getBoolean("isHistoryQuery", false);
			isTodayQuery = bundle.getBoolean("isTodayQuery", false);
			 tabPosition = bundle.getInt("fundtabposition",0);
			 queryStartDate = bundle.getString("query_sdate","");
			 queryEndDate = bundle.getString("query_edate","");
		}

		//category由1变为11908,起止日期都取当天
		if (category == 1) {
			// For a history query, the tab that onCreateView replays overwrites this single-day
			// range.
			startDate = TradeManager.getDate(0);
			endDate = TradeManager.getDate(0);
			category = 11908;
		}
		//category由5变为11912,起止日期都取当天
		if (category == 5) {
			startDate = TradeManager.getDate(0);
			endDate = TradeManager.getDate(0);
			category = 11912;
		}
	}

	private void findViews() {
		contentFrame = (FrameLayout) rootView.findViewById(R.id.flContent);
		refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
	}

	private void initRefreshList() {
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling from the bottom is enabled, so this listener always loads the next page and
		// never reloads.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// With no total from the server, whether another page exists comes from the
					// last reply being full; otherwise pageEnd is compared with the total. With
					// totalCount 35: offset 20 and pageEnd 30, then offset 30 and pageEnd 40, then
					// 40 < 35 fails and the pull just ends.
					if(totalCount==-1){
						if(hasMore){
							pageSize=10;
							pageOffset=pageEnd;
							pageEnd+=pageSize;
							requestData(false);
						}else {
							// No request is sent, so no reply will call finishRefresh; the
							// indicator is closed here after 100 ms instead.
							new Handler().postDelayed(new Runnable(){
								public void run() {
									refreshListView.finishRefresh(true);
								}
							}, 100);
						}
					}else {
						if(pageEnd<totalCount){
							pageSize = 10;
							pageOffset=pageEnd;
							pageEnd+=pageSize;
							requestData(false);
						}else {
							new Handler().postDelayed(new Runnable(){
								public void run() {
									refreshListView.finishRefresh(true);
								}
							}, 100);
						}
					}
			}
		});
		listView = (ListView) refreshListView.getRefreshableView();
		// Created here but configured in initAdapter, which therefore has to run afterwards.
		adapter = new HoldListAdapter((BaseActivity) getActivity());
	}

	private void initAdapter() {
		// Columns are looked up under category + 1, e.g. 11909 for 11908; row 0 holds the headers
		// and row 1 the field keys, index for index.
		String[][] mainColumns = ColumnConfig.getColumns("" + (category + 1));
		String[] columns = mainColumns[0];
		extraHeaders = columns;
		extraFieldKeys = mainColumns[1];
		// headers and extraHeaders start as the same arrays; dedupeColumns swaps in new arrays for
		// headers and fieldKeys, so the extra set keeps 1090 and 1091.
		headers = columns;
		fieldKeys = mainColumns[1];
		dedupeColumns();

		// Only 11906, 11908 and 11912 get extra setup; any other category just gets its columns.
		switch (category) {
			case 11906:
				adapter.setIconRes(R.drawable.fund_xiugai);
				// A tap turns the record into a FundQueryItem and passes it to onRowDetail; which
				// status and order fields are read depends on category at tap time.
				adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
					@Override
					public void onItemClick(FundRecord fundRecord, String[] headers, String[] fieldKeys) {
						FundQueryItem item = new FundQueryItem();
						Hashtable<String, String> data = fundRecord.getData();
						item.code=Functions.toSafeString(data.get("1090"));
						item.name= Functions.toSafeString(data.get("1091"));
						if(category==11908){
							item.status=Functions.toSafeString(data.get("1038"));
							item.entrustTime=Functions.toSafeString(data.get("1042"));
							item.entrustType=Functions.toSafeString(data.get("1111"));
							item.entrustAmount=Functions.toSafeString(data.get("1043"));
							String v3=data.get("1093");
							if (!TextUtils.isEmpty(v3) && NumberUtils.parseDouble(v3) != 0) {
								item.quantity = v3;
							} else {
								// "1093"为空或为0时取"1044"
								item.quantity = Functions.toSafeString(data.get("1044"));
							}
							item.entrustNo=Functions.toSafeString(data.get("1800"));
						}else {
							item.status=Functions.toSafeString(data.get("1045"));
						}
						item.direction= Functions.toSafeString(data.get("1026"));
						// headers and fieldKeys here are the listener parameters supplied by the
						// adapter, which hide the fields; the detail loop below uses the
						// extraHeaders and extraFieldKeys fields. Blank values show as "--".
						item.mainValues = new String[fieldKeys.length];
						for (int i = 0; i < fieldKeys.length; i++) {
							String value = Functions.toSafeString(data.get(fieldKeys[i])).trim();
							if (value.equals("")) {
								value = "--";
							}
							item.mainValues[i] = headers[i] + ":  " + value;
						}

						item.detailValues = new String[extraFieldKeys.length];
						for (int i = 0; i < extraFieldKeys.length; i++) {
							String value = Functions.toSafeString(data.get(extraFieldKeys[i])).trim();
							if (value.equals("")) {
								value = "--";
							}
							item.detailValues[i] = extraHeaders[i] + "  " + value;
						}
						onRowDetail(item, fundRecord, headers, fieldKeys);
					}

				});
				// Rows of this category show the edit icon and no cancel control.
				adapter.setShowCancel(false);
				break;
			case 11908:
				// Only a non-history, non-today 11908 query gets the cancel icon and tap handling;
				// a history query gets the status key and date bar instead, and a today query gets
				// neither.
				if (!isHistoryQuery) {
					if (!isTodayQuery) {
						adapter.setIconRes(R.drawable.fund_chedan);
						adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
							@Override
							public void onItemClick(FundRecord fundRecord, String[] headers, String[] fieldKeys) {
								FundQueryItem item = new FundQueryItem();
								Hashtable<String, String> data = fundRecord.getData();
								item.code=Functions.toSafeString(data.get("1090"));
								item.name= Functions.toSafeString(data.get("1091"));
								if(category==11908){
									item.status=Functions.toSafeString(data.get("1038"));
									item.entrustTime=Functions.toSafeString(data.get("1042"));
									item.entrustType=Functions.toSafeString(data.get("1111"));
									item.entrustAmount=Functions.toSafeString(data.get("1043"));
									String v3=data.get("1093");
									if (!TextUtils.isEmpty(v3) && NumberUtils.parseDouble(v3) != 0) {
										item.quantity = v3;
									} else {
										// "1093"为空或为0时取"1044"
										item.quantity = Functions.toSafeString(data.get("1044"));
									}
									item.entrustNo=Functions.toSafeString(data.get("1800"));
								}else {
									item.status=Functions.toSafeString(data.get("1045"));
								}
								item.direction= Functions.toSafeString(data.get("1026"));
								item.mainValues = new String[fieldKeys.length];
								for (int i = 0; i < fieldKeys.length; i++) {
									String value = Functions.toSafeString(data.get(fieldKeys[i])).trim();
									if (value.equals("")) {
										value = "--";
									}
									item.mainValues[i] = headers[i] + ":  " + value;
								}

								item.detailValues = new String[extraFieldKeys.length];
								for (int i = 0; i < extraFieldKeys.length; i++) {
									String value = Functions.toSafeString(data.get(extraFieldKeys[i])).trim();
									if (value.equals("")) {
										value = "--";
									}
									item.detailValues[i] = extraHeaders[i] + "  " + value;
								}
								onRowDetail(item, fundRecord, headers, fieldKeys);
							}

						});
					}
				} else {
					if (category == 11908) {
						// Passes key 1038, the same key read as the status of 11908 rows.
						adapter.setFunctionId("1038");
					} else {
						adapter.setFunctionId("1045");
					}
					showDateSearchBar();
				}
				// The cancel flag is set for both branches of this category.
				adapter.setShowCancel(true);
				break;
			case 11912:
				// For 11912 only history queries get the status key and the date bar.
				if (isHistoryQuery) {

					if (category == 11908) {
						adapter.setFunctionId("1038");
					} else {
						adapter.setFunctionId("1045");
					}
					showDateSearchBar();
				}
				adapter.setShowCancel(true);
				break;
			default:
				break;
		}
		// The adapter always gets the full column set, not the deduplicated one, with a column
		// count of 4.
		adapter.setColumns(extraHeaders, extraFieldKeys);
		adapter.setColumnCount(4);
		listView.setAdapter(adapter);
	}

	/**
	 * Removes the 1090 and 1091 columns from headers and fieldKeys together so the two stay
	 * aligned; both arrays must have the same length. Nothing changes if either array is null or
	 * either key is missing.
	 */
	private void dedupeColumns() {
		if (headers == null || fieldKeys == null) {
			return;
		}
		//分别寻找"1090"和"1091"字段的位置
		int fundNamePos = -1;
		int fundCodePos = -1;
		// Only the last position of each key is kept, so an earlier duplicate of either key would
		// stay in the arrays.
		for (int i = 0; i < fieldKeys.length; i++) {
			if (fieldKeys[i].equals("1090")) {
				fundCodePos = i;
			}
			if (fieldKeys[i].equals("1091")) {
				fundNamePos = i;
			}
		}
		if (fundNamePos == -1 || fundCodePos == -1) {
			return;
		}
		//使用list的remove()方法删除这两列,先删位置靠后的
		List<String> dedupedHeaders = new ArrayList<>();
		for (String header : headers) {
			dedupedHeaders.add(header);
		}
		List<String> dedupedFieldKeys = new ArrayList<>();
		for (String key : fieldKeys) {
			dedupedFieldKeys.add(key);
		}
		// For keys [1090, 1091, 1038] the positions are 0 and 1: removing 1 then 0 leaves [1038],
		// while removing 0 first would shift 1091 to index 0, and index 1 would then drop 1038.
		if (fundNamePos > fundCodePos) {
			dedupedHeaders.remove(fundNamePos);
			dedupedFieldKeys.remove(fundNamePos);
			dedupedHeaders.remove(fundCodePos);
			dedupedFieldKeys.remove(fundCodePos);
		} else {//fundNamePos < fundCodePos
			dedupedHeaders.remove(fundCodePos);
			dedupedFieldKeys.remove(fundCodePos);
			dedupedHeaders.remove(fundNamePos);
			dedupedFieldKeys.remove(fundNamePos);
		}
		headers = dedupedHeaders.toArray(new String[dedupedHeaders.size()]);
		fieldKeys = dedupedFieldKeys.toArray(new String[dedupedFieldKeys.size()]);
	}


	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// The pull indicator is closed for every reply, including one that is dropped or fails
		// afterwards.
		refreshListView.finishRefresh(true);
		PacketResponse2 response2 = (PacketResponse2) response;
		TradePacket tradePacket = response2.getPacket();
		if (TradePacket.checkResponse(tradePacket, getActivity())) {
			TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
			// Replies to an earlier request are ignored, e.g. a page that arrives after a date
			// button has already sent a new request.
			if(request!=this.request){
				return;
			}
			if(!tradeResult.isSuccess()){
				promptTrade(tradeResult.getMessage());
				return;
			}
			// True only for reloadData requests, whose reply replaces the list.
			boolean refreshing=(Boolean)request.getExtraData();
			// 1289 holds the total row count. When it is -1, a full page (10 of 10) is taken as a
			// sign of more rows, and 7 of 10 as the end.
			totalCount = tradeResult.getInt("1289");
			int rowCount = tradeResult.getRowCount();
			if(totalCount==-1){
				if(rowCount==pageSize){
					hasMore=true;
				}else {
					hasMore=false;
				}
			}
			if (rowCount > 0) {
				// The anchor comes from the last or the first row's 1972 value, depending on
				// AppConfig, and is sent back with the next request.
				if (AppConfig.isAnchorAtLastRow()) {
					nextKey = tradeResult.getString(rowCount - 1,"1972");
				} else {
					nextKey = tradeResult.getString(0,"1972");
				}
				List<FundQueryItem> datas = new ArrayList<FundQueryItem>();
				for (int i = 0; i < rowCount; i++){
					FundQueryItem item = new FundQueryItem();
					item.code=Functions.toSafeString(tradeResult.getString(i,"1090"));
					item.name= Functions.toSafeString(tradeResult.getString(i,"1091"));
					if(category==11908){
						item.status=Functions.toSafeString(tradeResult.getString(i,"1038"));
						item.entrustTime=Functions.toSafeString(tradeResult.getString(i,"1042"));
						item.entrustType=Functions.toSafeString(tradeResult.getString(i,"1111"));
						item.entrustAmount=Functions.toSafeString(tradeResult.getString(i,"1043"));
						String v3=tradeResult.getString(i,"1093");
						if (!TextUtils.isEmpty(v3) && NumberUtils.parseDouble(v3) != 0) {
							item.quantity = v3;
						} else {
							// "1093"为空或为0时取"1044"
							item.quantity = Functions.toSafeString(tradeResult.getString(i,"1044"));
						}
						item.entrustNo=Functions.toSafeString(tradeResult.getString(i,"1800"));
					}else {
						item.status=Functions.toSafeString(tradeResult.getString(i,"1045"));
					}

					item.direction= Functions.toSafeString(tradeResult.getString(i,"1026"));
					item.mainValues = new String[fieldKeys.length];
					for (int j = 0; j < fieldKeys.length; j++) {
						String value = Functions.toSafeString(tradeResult.getString(i, fieldKeys[j])).trim();
						value = TradeManager.formatValue(fieldKeys[j],value);
						if (value.equals("")) {
							value = "--";
						}
						item.mainValues[j] = headers[j] + ":  " + value;
					}

					item.detailValues = new String[extraFieldKeys.length];
					for (int j = 0; j < extraFieldKeys.length; j++) {
						String value = Functions.toSafeString(tradeResult.getString(i, extraFieldKeys[j])).trim();
						value = TradeManager.formatValue(extraFieldKeys[j],value);
						if (value.equals("")) {
							value = "--";
						}
						item.detailValues[j] = extraHeaders[j] + "  " + value;
					}
					item.checked=false;
					datas.add(item);
				}
				// -2 is WRAP_CONTENT: with rows the list wraps its content on a white background.
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) listView.getLayoutParams();
				if (layout.height != -2) {
					layout.height = -2;
					listView.setLayoutParams(layout);
				}
				if(refreshing){//若为刷新,清空原有数据。
					adapter.clear();
				}
				// Rows go in at pageOffset, so a pulled page is placed after the earlier ones.
				adapter.setData(tradeResult, pageOffset);
				adapter.notifyDataSetChanged();
				listView.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (pageOffset == 0) {
				// -1 is MATCH_PARENT: an empty first page stretches the list so the no-record
				// background fills the frame.
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) listView.getLayoutParams();
				if (layout.height == -2) {
					layout.height = -1;
					listView.setLayoutParams(layout);
				}
				// An empty first page clears the list, while an empty later page keeps the loaded rows.
				adapter.clear();
				listView.setBackgroundResource(R.drawable.norecord);
			}
		}
	}

	/**
	 * 发送查询前可修改请求参数
	 */
	public TradeResult applyRequestParams(TradeResult tr) {
		// The default passes the request through unchanged.
		return tr;
	}

	/**
	 * @param showItem
	 *            重新组装的item，一般在查询的时候需要重新组装
	 * @param fundRecord
	 *            列表中被点击的某个
	 * @param headers
	 *            列名
	 * @param fieldKeys
	 *            所有主列表中出现的
	 * @see HoldListAdapter.ItemClickListener#onItemClick(FundRecord, String[], String[])
	 */
	public void onRowDetail(FundQueryItem showItem, FundRecord fundRecord,
							String[] headers, String[] fieldKeys) {
	}


	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		// Closes the pull indicator, since no reply will arrive to close it for this request.
		refreshListView.finishRefresh(true);
		// The error prompt appears only while this fragment's activity is the one ActivityTracker
		// reports as current.
		if(getActivity() == ActivityTracker.getInstance().getCurrentActivity()){
			promptError(1);
		}

	}

	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
		// Handled like a timeout, but with prompt code 9 instead of 1.
		refreshListView.finishRefresh(true);
		if(getActivity() == ActivityTracker.getInstance().getCurrentActivity()){
			promptError(9);
		}
	}


	/**
	 * 显示日期选择条
	 */
	public void showDateSearchBar() {
		// Inflated without a parent and shown through showContentView, which replaces anything
		// already in contentFrame. The buttons and date views are assigned only here, so the click
		// handler and updateDateDisplay depend on this having run.
		RelativeLayout dateSearchContainer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.fund_trade_search_layout, null);
		showContentView(dateSearchContainer);
		weekButton = (TextView) dateSearchContainer.findViewById(R.id.week);
		oneMonthButton = (TextView) dateSearchContainer.findViewById(R.id.one_month);
		threeMonthButton = (TextView) dateSearchContainer.findViewById(R.id.three_month);
		// One listener serves all four controls and tells them apart by view id.
		DateRangeClickListener dateRangeClickListener = new DateRangeClickListener();
		weekButton.setOnClickListener(dateRangeClickListener);
		oneMonthButton.setOnClickListener(dateRangeClickListener);
		threeMonthButton.setOnClickListener(dateRangeClickListener);
		dateButton = (ImageView) dateSearchContainer.findViewById(R.id.img_date);
		dateButton.setOnClickListener(dateRangeClickListener);

		dateLayout = (LinearLayout) dateSearchContainer.findViewById(R.id.ll_date);
		dateShowView = (TextView) dateSearchContainer.findViewById(R.id.date_show_tv);

		// For channel 8661 the labels become last week, last half month and last month, matching
		// the shorter offsets DateRangeClickListener uses for that channel.
		if (AppConfig.getChannelId() == 8661) {
			weekButton.setText("近一周");
			oneMonthButton.setText("近半月");
			threeMonthButton.setText("近一月");
		}
	}


	/**
	 * Each range button sets startDate relative to today, highlights itself, resets the other two,
	 * reloads from row 0, hides the custom range label and stores its tab index on the host
	 * activity, which must be a FundNewFragmentActivity. The date icon opens the picker instead.
	 */
	class DateRangeClickListener implements View.OnClickListener {

		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			if (v.getId() == R.id.week) {// 一周
				// The week range uses offsets -6 to 0, one less than the field default of -7.
				startDate = TradeManager.getDate(-6);
				endDate = TradeManager.getDate(0);
				weekButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);
				weekButton.setTextColor(Color.WHITE);
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				// reloadData runs after the dates are set, so the request carries the new range.
				// The stored 0, 1 or 2 matches the tabPosition values onCreateView replays.
				reloadData();
				dateLayout.setVisibility(View.GONE);
				((FundNewFragmentActivity)getActivity()).fundTabPosition=0;
			} else if (v.getId() == R.id.one_month) {
				// Channel 8661 uses -15 here and -30 for the third button, instead of -30 and -90.
				if (AppConfig.getChannelId() == 8661) {
					startDate = TradeManager.getDate(-15);
				} else {
					startDate = TradeManager.getDate(-30);
				}
				endDate = TradeManager.getDate(0);
				oneMonthButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);
				oneMonthButton.setTextColor(Color.WHITE);
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				reloadData();
				dateLayout.setVisibility(View.GONE);
				((FundNewFragmentActivity)getActivity()).fundTabPosition=1;

			} else if (v.getId() == R.id.three_month) {
				if (AppConfig.getChannelId() == 8661) {
					startDate = TradeManager.getDate(-30);
				} else {
					startDate = TradeManager.getDate(-90);
				}
				endDate = TradeManager.getDate(0);
				threeMonthButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);
				threeMonthButton.setTextColor(Color.WHITE);
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				reloadData();
				dateLayout.setVisibility(View.GONE);
				((FundNewFragmentActivity)getActivity()).fundTabPosition=2;
			}else if (v.getId()==R.id.img_date){
				// The picker receives the current range in yyyy-M-d form with request code 1; its
				// choice comes back in onActivityResult.
				Intent intent=new Intent();
				intent.setClass(getActivity(),HistoryDateSelecteActivity.class);
				intent.putExtra("parm_sDate",toDisplayDate(startDate));
				intent.putExtra("parm_eDate",toDisplayDate(endDate));
				startActivityForResult(intent,1);

			}
		}
	}
	@Override
	@SuppressLint("ResourceAsColor")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 is handled, whatever the request code; the picker returns yyyy-M-d
		// strings under startdate and enddate.
		if(resultCode ==1) {
			Bundle bundle=data.getExtras();
			if (bundle != null) {
				String d1=bundle.getString("startdate");
				String d2=bundle.getString("enddate");
				// Both dates are converted before reloadData, so the request and updateDateDisplay
				// both see yyyyMMdd.
				startDate=toCompactDate(d1);
				endDate=toCompactDate(d2);
				reloadData();
				updateDateDisplay();
			}

		}
	}
	//日期格式转换形如2017-2-1 -> 20170201
	private String toCompactDate(String d){
		// Needs at least three dash-separated parts. 2017-2-1 gives 2017*10000 + 2*100 + 1 =
		// 20170201, so a single-digit month or day comes out zero-padded.
		String[] parts=d.split("-");
		int date=Functions.parseInt(parts[0])*10000+
				Functions.parseInt(parts[1])*100+
				Functions.parseInt(parts[2]);
		return String.valueOf(date);
	}
	//形如20170201 -> 2017-2-1
	private String toDisplayDate(String d){
		// If parsing fails, the exception is logged and an empty string is returned.
		String str="";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Date oldDate = format.parse(d);
			// M and d print without padding, so 20170201 becomes 2017-2-1, the form toCompactDate
			// reads back.
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-M-d");
			str = newFormat.format(oldDate);
		} catch (ParseException e) {
			Functions.printException(e);
		}
		return str;
	}
	@SuppressLint("ResourceAsColor")
	private void updateDateDisplay(){

		// Both dates must be yyyyMMdd of at least 8 characters, or substring or parseInt throws;
		// parsing drops leading zeros, so 20170201 shows as 2017-2-1.
		int startYear=Integer.parseInt(startDate.substring(0,4));
		int startMonth=Integer.parseInt(startDate.substring(4,6));
		int startDay=Integer.parseInt(startDate.substring(6,8));
		int endYear=Integer.parseInt(endDate.substring(0,4));
		int endMonth=Integer.parseInt(endDate.substring(4,6));
		int endDay=Integer.parseInt(endDate.substring(6,8));

		//顶部按钮全部重置为未选中状态
		dateShowView.setText(startYear+"-"+startMonth+"-"+startDay+"\u3161"+endYear+"-"+endMonth+"-"+endDay);
		// Shows the custom range label, which the range buttons hide again. After the resets
		// below, tab -1 and both dates are stored on the host activity; this is the -1 case
		// onCreateView restores from queryStartDate and queryEndDate.
		dateLayout.setVisibility(View.VISIBLE);
		weekButton.setBackgroundResource(0);
		weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
		oneMonthButton.setBackgroundResource(0);
		oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
		threeMonthButton.setBackgroundResource(0);
		threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
		((FundNewFragmentActivity)getActivity()).fundTabPosition=-1;
		((FundNewFragmentActivity)getActivity()).querySdate=startDate;
		((FundNewFragmentActivity)getActivity()).queryEdate=endDate;

	}
}
