/*
 * Queries fund accounts page by page with a trade request, shows them in a list that loads more
 * rows when pulled from the end, and on a tap either shows the row's column details or opens
 * FundOpenFormNew. onCreateView wires the views and listeners, and initAdapter then loads the
 * first rows. show() reloads from row 0 and clears the list, while a pull requests the next 10
 * rows and appends them. startIndex, endIndex, pageSize, totalCount and hasMore are shared by the
 * pull listener, loadData and handleResponse, and handleResponse turns each returned row into a
 * FundAccount for the adapter.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class FundAccountQueryFragment extends DelegateBaseFragment{
	private TradeRequest2 request;
	public View rootView;
	private DzhRefreshListView refreshListView;
	private ListView listView;
	private FundAccountAdapter adapter;
	private List<FundAccount> accounts = new ArrayList<FundAccount>();
	/**
	 * Rows asked for per request: 20 for the first page and after show(), 10 for each later pull.
	 * handleResponse also compares it with the returned row count to set hasMore.
	 */
	public int pageSize = 20;
	private int startIndex = 0;
	/**
	 * Set from the response on every successful reply; -1 means no total came back, so paging
	 * falls back to hasMore.
	 */
	protected int totalCount = -1;
	/**
	 * Exclusive end of the rows requested so far, and where the next page starts: the first load
	 * covers 0..20, then one pull sets startIndex 20 and endIndex 30.
	 */
	private int endIndex = 20;
	private boolean hasMore;  // 是否可以分页加载
	private ImageView emptyView;
	private LayoutInflater inflater;
	public int category;
	public String[] columnNames;
	public String[] columnKeys;
	private boolean isNeedJump = false; // 为 true 时点击条目跳转开户页面
	private String jumpParam; // 开户必须参数值
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// findViews must run first, and initListeners sets listView before initAdapter attaches
		// the adapter to it and sends the first request.
		rootView = inflater.inflate(R.layout.fund_company_layout, container, false);
		findViews();
		initListeners();
		initAdapter();
		
		return rootView;
	}

	private void findViews(){
		refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
		emptyView = (ImageView) rootView.findViewById(R.id.norecordIv);
	}
	
	private void initListeners(){
		
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling at the end of the list triggers a load, so the gesture only pages forward;
		// reloading from the top is done through show().
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (totalCount == -1) {  // 没有总条数字段时按上次返回条数判断是否还有更多
					// Example: with pageSize 20 and 20 rows returned, hasMore is true and this
					// pull asks for rows 20..30.
					if (hasMore) {
						pageSize = 10;
						startIndex = endIndex;
						endIndex = endIndex + pageSize;
						loadData(false);
					} else {
						// 延时结束刷新状态
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}

				} else {
					// Example: with totalCount 25 and endIndex 20, rows 20..30 are requested; once
					// endIndex reaches 30 no more requests are made.
					if (endIndex < totalCount) { // 有分页
						pageSize = 10;
						startIndex = endIndex;
						endIndex = endIndex + pageSize;
						loadData(false);

					} else {
						// 延时结束刷新状态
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
		
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(20);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is reduced by one before it is used as an index into
				// accounts.
				FundAccount fundAccount = accounts.get(position - 1);
				if (!isNeedJump) {
					// Builds one line per column, each preceded by a newline, from the details
					// prepared in handleResponse.
					StringBuffer details = new StringBuffer();
					for (int i = 0; i < fundAccount.details.length; i++) {
						details.append("\n");
						details.append(fundAccount.details[i]);
					}

					promptTrade(details.toString());
				} else {
					Bundle bundle = new Bundle();
	        		bundle.putString("cid", Functions.formatText(fundAccount.code));
	                bundle.putString("cname", Functions.formatText(fundAccount.name));
	                bundle.putString("ctype", Functions.formatText(fundAccount.type));
	        		// 开户必传参数
					if (!TextUtils.isEmpty(jumpParam)) {
						bundle.putString("str6225", jumpParam);
					}
	        		Intent intent = new Intent(getActivity(), FundOpenFormNew.class);
	        		intent.putExtras(bundle);
	        		// Started from the host activity with request code 0, so the result goes to
	        		// the activity, not to this fragment.
	        		getActivity().startActivityForResult(intent, 0);
				}
			}
		});
	}

	private void initAdapter() {
		inflater = LayoutInflater.from(getActivity());
		adapter = new FundAccountAdapter();
		listView.setAdapter(adapter);
		// 获取当前页面的栏目信息
		String[][] columSort = ColumnConfig.getColumns("");
		columnNames = columSort[0];
		columnKeys = columSort[1];
		loadData(false);
	}
	
	/**
     * 加载数据
     *
     * @param progress 为 true 时收到结果后清空原有列表
     */
    private void loadData(boolean progress) {
        // Without a trade login no request is sent, so accounts stays as it was.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tradePacket = TradeManager.createRequest(String.valueOf(11926))
                .put("1206", startIndex)
                .put("1277", pageSize);
        tradePacket.put("1972", "");
        TradePacket[] pkgs = {new TradePacket(tradePacket.toBytes())};
        // Kept in a field so handleResponse can ignore replies to any earlier request.
        request = new TradeRequest2(pkgs);
        // The reset flag rides on the request and is read back in handleResponse.
        request.setExtraData(Boolean.valueOf(progress));
        this.registRequestListener(request);
        this.sendRequest(request, true);
    }
	
	@Override
	public void show() {
		// Resets paging to the first 20 rows and asks for the list to be cleared when the reply
		// arrives.
		pageSize = 20;
		startIndex = 0;
		endIndex = 20;
		loadData(true);
	}
	
	@Override
	public void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			category = arguments.getInt("category", 0);
			isNeedJump = arguments.getBoolean("isNeedJump", false);
			jumpParam = arguments.getString("str6225", "");
		}
	}
	
	@Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // 关闭下拉刷新
        refreshListView.finishRefresh(true);
        if (response == null) {
            return;
        }
        if (request == this.request) {
            PacketResponse2 netResponse = (PacketResponse2) response;
            TradePacket tradePacket = netResponse.getPacket();
            if (TradePacket.checkResponse(tradePacket, this.getActivity())) {
                TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
                if (!tradeResult.isSuccess()) {
                    this.showShortToast(tradeResult.getMessage());
                    refreshListView.setVisibility(View.GONE);
                } else {
                    // The rows are copied into a new list and only then added to accounts, so the
                    // reset step can clear old rows first.
                    int count = tradeResult.getRowCount();
                    totalCount = tradeResult.getInt("1289");
                    if (totalCount == -1) { // 没有总条数字段时按返回条数判断是否还有更多
                        // Example: pageSize 10 with 10 rows returned sets hasMore true; 7 rows
                        // sets it false.
                        if (count == pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    // An empty first page shows the empty image and returns before the reset step,
                    // leaving accounts untouched.
                    if(count==0 && startIndex==0){
                        emptyView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        return;
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                    List<FundAccount> list = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                    	FundAccount stock = new FundAccount();
                        stock.openDate = Functions.formatText(tradeResult.getString(i, "1288").trim());
                        String account = Functions.formatText(tradeResult.getString(i, "1114").trim());
                        // 为空显示'--'
                        if (account.equals("")) {
                            account = "--";
                        }
                        stock.account = account;
                        stock.name = Functions.formatText(tradeResult.getString(i, "1089").trim());
                        stock.code = Functions.formatText(tradeResult.getString(i, "1115").trim());
                        stock.type = Functions.formatText(tradeResult.getString(i, "1043").trim());

                        // Each detail pairs a column name with its raw value from the same row,
                        // separated by five spaces.
                        stock.details = new String[columnKeys.length];
                        for (int j = 0; j < columnKeys.length; j++) {
                        	stock.details[j] = columnNames[j] + "     "
                                    + tradeResult.getString(i, columnKeys[j]);
                        }
                        list.add(stock);
                    }
                    // 请求时标记需要重置的，先清空原有列表
                    boolean reset = (Boolean)request.getExtraData();
                    if (reset) {
                        listView.setSelection(0);
                        this.accounts.clear();
                    }
                    if (list.size() > 0) {
                    	this.accounts.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
	
	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		// 关闭下拉刷新
		refreshListView.finishRefresh(true);
	}
	
	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
		// 关闭下拉刷新
		refreshListView.finishRefresh(true);
	}

	/**
	 * One returned row: the fields shown in the list item, plus details, the text lines shown when
	 * the row is tapped.
	 */
	static class FundAccount {
    	String account; // 基金账号
    	String name;  // 基金公司名称
    	String code;  // 基金公司代码
    	String openDate; // 开户日期
    	String type;  // 基金状态
    	String[] details;
    }
	
	static class ViewHolder {
		TextView openDate;
		TextView account;
		TextView name;
		TextView code;
		TextView status;
	}
	
	/**
	 * Reads accounts directly, so notifyDataSetChanged must follow every change to that list.
	 */
	class FundAccountAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking the views up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.fund_account_item, null);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.code = (TextView) view.findViewById(R.id.code);
				holder.openDate = (TextView) view.findViewById(R.id.open_date);
				holder.account = (TextView) view.findViewById(R.id.fund_account);
				holder.status = (TextView) view.findViewById(R.id.tv_status);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// 填充数据
			FundAccount item = accounts.get(position);
			holder.name.setText(item.name);
			holder.code.setText(item.code);
			holder.account.setText(item.account);
			holder.openDate.setText(item.openDate);
			holder.status.setText(item.type);
			
			return view;
		}
		
	}
}
