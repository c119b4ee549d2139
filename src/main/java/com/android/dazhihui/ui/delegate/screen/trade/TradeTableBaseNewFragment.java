/*
 * Abstract trade-query screen that requests one page of records at a time, turns each returned
 * record into a row map, and shows the rows in one of two lists chosen by the chart style.
 * onCreateView resolves the function id and its column configuration, finds the views, builds both
 * adapters and the pull-up listener, and then calls the subclass's onVisibleToUser if the fragment
 * is already visible. Subclasses start loading through requestData. handleResponse appends each
 * page to the shared rows and rowColors vectors, which TableAdapter reads. Pulling up past the
 * last row advances startIndex and limit and requests the next page.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.query.RequestDispatcher;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class TradeTableBaseNewFragment extends DelegateBaseFragment {

    /**
     * Inflated in onCreateView; every view lookup below goes through it, so findViews must run
     * after inflation.
     */
    private View rootView;
    private DzhRefreshListView refreshListView;
    private ListView listView;
    private ListView adapterListView;
    private LinearLayout tableContainer;
    private HoldListAdapter listAdapter;

    protected String[] columnTitles;
    protected String[] columnKeys;
    protected String[] valueKeys;
    protected String[] labelKeys;
    private int functionId;
    /**
     * Parsed records in arrival order; pages are appended, so index i holds the i-th row across
     * all loaded pages.
     */
    private Vector<Hashtable<String, String>> rows;
    /**
     * Parallel to rows: entry i is the text colour for row i, and TableAdapter.getView reads both
     * at the same index.
     */
    private Vector<Integer> rowColors;
    private int rowCount;
    private boolean loading;
    private boolean hasMorePages;
    private TradeRequest2 request;
    /**
     * Record total reported by the last successful response; stays 0 until one arrives, so pulling
     * up earlier only ends the refresh.
     */
    private int totalCount;
    /**
     * Offset of the first record in the page being requested, sent in the request built by
     * requestData.
     */
    private int startIndex = 0;
    /**
     * One past the last record asked for so far; starts equal to the initial pageSize so the first
     * page spans 0 to 20.
     */
    protected int limit = 20;
    public int pageSize = 20;
    private String positionKey;

    public int tabType;
    private TableAdapter tableAdapter;
    private ChartStyle chartStyle;

    @Override
    public void readArguments(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabType = bundle.getInt("", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_base_table_new_layout, container, false);
        // Runs before initData so the column arrays and value keys exist before any adapter or
        // response uses them.
        initFunctionId();
        findViews();
        initData();
        onViewsCreated();
        // If the fragment is already visible when its views are built, the subclass's visible hook
        // runs now.
        if (getUserVisibleHint()) {
            onVisibleToUser();
        }
        return rootView;
    }

    protected void onViewsCreated() {

    }

    private void findViews() {
        tableContainer = (LinearLayout) rootView.findViewById(R.id.ll_table);
        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.cardlist_listview);
        adapterListView = (ListView) rootView.findViewById(R.id.xc_listView);
    }

    /**
     * Creates the row and colour vectors before the table adapter, because getCount reads rows as
     * soon as the adapter is attached.
     */
    private void initData() {
        tableContainer.setVisibility(View.VISIBLE);
        rowColors = new Vector<Integer>();
        rows = new Vector<Hashtable<String, String>>();
        tableAdapter = new TableAdapter(getActivity());
        adapterListView.setAdapter(tableAdapter);

        setupRefresh();
        chartStyle = AppConfig.getInstance().getChartStyle();
        updateDisplayMode(chartStyle);
    }

    private void setupRefresh() {
        // Loads more only from the bottom of the list; the header comment inside the listener
        // covers the unknown-total case.
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A total of -1 means the server gave none; a full last page then signals more data.
                if (totalCount == -1) {
                    if (hasMorePages) {
                        pageSize = 10;
                        // Example with a known total of 35 and the starting limit of 20: 20 < 35,
                        // so records 20 to 29 are requested and limit becomes 30. The next pull
                        // asks for 30 to 39. The pull after that sees 40 >= 35 and only ends the
                        // refresh.
                        startIndex = limit;
                        limit += pageSize;
                        requestData(true);
                    } else {
                        // With nothing more to load, the refresh indicator is closed after a 100
                        // ms delay rather than at once.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.finishRefresh(true);
                            }
                        }, 100);
                    }
                } else {
                    if (limit < totalCount) {
                        pageSize = 10;
                        startIndex = limit;
                        limit += pageSize;
                        requestData(true);
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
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
        listAdapter = new HoldListAdapter((BaseActivity) getActivity());
        // Same null-fallback pattern as loadColumns: a missing title or key array becomes a
        // single-entry placeholder so setColumns always gets arrays.
        String[][] keys = ColumnConfig.getColumns(String.valueOf(""));

        String[] colTitles = keys[0];
        String[] colKeys = keys[1];
        if (colTitles == null || colKeys == null) {
            colTitles = new String[] {
                ""
            };
            colKeys = new String[] {
                ""
            };

        }
        listView.setAdapter(listAdapter);
        // The subclass hook runs after the adapter is attached but before setColumns and
        // setColumnCount, so those two calls set the final columns and count.
        onListAdapterBound(listAdapter);
        listAdapter.setColumns(colTitles, colKeys);
        listAdapter.setColumnCount(3);
    }

    /**
     * Exactly one of the two lists is shown: the table container for ORIGINAL and the
     * pull-to-refresh list for any other style. The null checks let this run before the views are
     * found.
     */
    public void updateDisplayMode(ChartStyle style) {
        chartStyle = style;
        if (chartStyle == ChartStyle.ORIGINAL) {
            if (tableContainer != null) {
                tableContainer.setVisibility(View.VISIBLE);
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.GONE);
            }
        } else {
            if (tableContainer != null) {
                tableContainer.setVisibility(View.GONE);
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void requestData(boolean isGet) {
        // Nothing is sent, and no error is shown, unless a trade session is logged in.
        if (!TradeManager.isLoggedIn())
            return;

        loading = false;
        // The page window comes from startIndex and pageSize. For example, after the first
        // load-more this is offset 20 with size 10.
        TradeResult res = TradeManager.createRequest(String.valueOf(functionId)).put("", startIndex)
                .put("", pageSize);
        String keys = positionKey != null ? positionKey : "";
        res.put("", keys);
        // The subclass hook may add or replace request fields before the request is serialised
        // into the single packet below.
        res = buildRequest(res);
        TradePacket[] packets = new TradePacket[] {
                new TradePacket(res.toBytes()),
        };
        request = new TradeRequest2(packets);
        request.setExtraData(getRequestParams());

        // Registers the request so its reply is routed back to handleResponse.
        registRequestListener(request);
        sendRequest(request, isGet);
    }

    public Object getRequestParams() {
        return null;
    }

    public TradeResult buildRequest(TradeResult res) {
        return res;
    }

    private void initFunctionId() {
        // The base mapping returns tabType unchanged; subclasses override it to pick a different
        // function id.
        functionId = mapFunctionId(tabType);
        loadColumns(functionId);
    }

    public int mapFunctionId(int tabType) {
        return tabType;
    }

    public abstract void onVisibleToUser();

    public void loadColumns(int funcId) {
        functionId = funcId;
        // The configuration key is the function id plus one; for example, function id 5 reads the
        // columns stored under "6".
        String key = String.valueOf((functionId + 1));
        String[][] keys = ColumnConfig.getColumns(key);
        columnTitles = keys[0];
        columnKeys = keys[1];
        if (columnTitles == null || columnKeys == null) {
            columnTitles = new String[] {
                ""
            };
            columnKeys = new String[] {
                ""
            };

        }

        List<String[]> list = RequestDispatcher.getInstance().getFieldKeys(key);
        // valueKeys and labelKeys change only when the dispatcher returns at least two arrays;
        // otherwise they keep their earlier values, which may be null.
        if (list != null && list.size() >= 2) {
            valueKeys = list.get(0);
            labelKeys = list.get(1);
        }
    }

    public void onListAdapterBound(HoldListAdapter adapter) {

    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Ends the pull-to-refresh spinner first, so it stops even when the reply is empty,
        // rejected or failed.
        refreshListView.finishRefresh(true);
        if (request instanceof TradeRequest2) {
            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (packet == null) {
                Toast toast = Toast.makeText(getActivity(), "",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // A packet that fails this shared check stops processing with no further handling
            // here.
            if (!TradePacket.checkResponse(packet, getActivity())) {
                return;
            }
            TradeResult result = TradeResult.parse(packet.getPayload());
            if (!result.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            rowCount = result.getRowCount();
            totalCount = result.getInt("");// 总条数
            // Only a first-page reply resets the pull-to-refresh adapter; later pages are added at
            // their offset.
            if (startIndex == 0) {
                listAdapter.clear();
            }
            listAdapter.setData(result, startIndex);
            tableAdapter.setSelectedIndex(totalCount);
            // An empty page shows the no-record background and returns early. With an unknown
            // total, hasMorePages therefore keeps its value from the previous page.
            if (rowCount == 0) {
                adapterListView.setBackgroundResource(R.drawable.norecord);
                listView.setBackgroundResource(R.drawable.norecord);
                return;
            } else {
                adapterListView.setBackgroundColor(Color.WHITE);
                listView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            if (totalCount == -1) {
                // A full page suggests more data: with pageSize 10, a 10-row reply sets
                // hasMorePages to true and a 7-row reply sets it to false.
                if (rowCount == pageSize) {
                    hasMorePages = true;
                } else {
                    hasMorePages = false;
                }
            }
            if (rowCount > 0) {
                for (int i = 0; i < rowCount; i++) {
                    Hashtable<String, String> rowData = new Hashtable<String, String>();
                    for (int j = 0; j < columnKeys.length; j++) {
                        // One configured key is copied without Functions.formatText, and an empty
                        // value is stored as an empty string. All other columns are stored
                        // formatted under their own key.
                        if (columnKeys[j].equals("")) {
                            if (TextUtils.isEmpty(result.getString(i, columnKeys[j]))) {
                                rowData.put("", "");
                            } else {
                                rowData.put("",
                                        String.valueOf(result.getString(i, columnKeys[j])));
                            }
                        } else {
                            rowData.put(columnKeys[j],
                                    Functions.formatText(result.getString(i, columnKeys[j])));
                        }
                    }
                    rowData.put("",
                            result.getString(i, "", ""));
                    rows.add(rowData);
                }
                // Walks only the rows just appended. If rows held 20 entries and this page added
                // 10, the loop colours indexes 20 to 29.
                for (int i = rows.size() - rowCount; i < rows.size(); i++) {
                    String v = rows.get(i).get("");
                    // A missing or empty value counts as zero. Any other value must parse as a
                    // number.
                    if (v == null || v.equals("")) {
                        v = "0";
                    }
                    double value = Double.parseDouble(v);
                    int color = isAdded() ? Color.BLACK : Color.BLACK;
                    // Positive values are red and zero is black. Negative values use the green
                    // colour resource while the fragment is attached, and black otherwise.
                    if (value > 0) {
                        color = isAdded() ? Color.RED
                                : Color.RED;
                    } else if (value == 0) {
                        color = Color.BLACK;
                    } else {
                        color = isAdded() ? getResources()
                                .getColor(R.color.color_FF0DB800)
                                : Color.BLACK;
                    }

                    rowColors.add(new Integer(color));
                }
                listAdapter.setTextColors(rowColors);
            }
            // Redraws the table list from the shared rows and rowColors vectors.
            tableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the table-style list; it holds no data of its own and reads the fragment's rows
     * and rowColors by position.
     */
    class TableAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedIndex;

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public TableAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // Inflates and caches the row views only for a new view; a recycled view reuses the
            // holder stored in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.xc_layout_listview_item, null);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.xc_list_content);
                holder.data0Name = (TextView) view.findViewById(R.id.xcData0name);
                holder.data0Value = (TextView) view.findViewById(R.id.xcData0value);
                holder.data1Value1 = (TextView) view.findViewById(R.id.xcData1value1);
                holder.data1Value2 = (TextView) view.findViewById(R.id.xcData1value2);
                holder.data2Value1 = (TextView) view.findViewById(R.id.xcData2value1);
                holder.data2Value2 = (TextView) view.findViewById(R.id.xcData2value2);
                holder.data3Value1 = (TextView) view.findViewById(R.id.xcData3value1);
                holder.data3Value2 = (TextView) view.findViewById(R.id.xcData3value2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Hashtable<String, String> row = rows.get(position);
            // The listener is set again on each bind so that it reports the row now shown, not the
            // row the recycled view first held.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rowClickListener != null) {
                        rowClickListener.onRowClick(row);
                    }
                }
            });

            // Expects valueKeys to hold at least eight keys; each pair of cells shows the row's
            // values for two consecutive keys.
            holder.data0Name.setText(row.get(valueKeys[0]));
            holder.data0Value.setText(row.get(valueKeys[1]));
            holder.data1Value1.setText(row.get(valueKeys[2]));
            holder.data1Value2.setText(row.get(valueKeys[3]));
            holder.data2Value1.setText(row.get(valueKeys[4]));
            holder.data2Value2.setText(row.get(valueKeys[5]));
            holder.data3Value1.setText(row.get(valueKeys[6]));
            holder.data3Value2.setText(row.get(valueKeys[7]));

            // All eight cells share the row's colour from rowColors, so that vector must have an
            // entry for every row.
            holder.data0Name.setTextColor(rowColors.get(position));
            holder.data0Value.setTextColor(rowColors.get(position));
            holder.data1Value1.setTextColor(rowColors.get(position));
            holder.data1Value2.setTextColor(rowColors.get(position));
            holder.data2Value1.setTextColor(rowColors.get(position));
            holder.data2Value2.setTextColor(rowColors.get(position));
            holder.data3Value1.setTextColor(rowColors.get(position));
            holder.data3Value2.setTextColor(rowColors.get(position));

            return view;
        }

        class ViewHolder {
            LinearLayout contentLayout;
            TextView data0Name;
            TextView data0Value;
            TextView data1Value1;
            TextView data1Value2;
            TextView data2Value1;
            TextView data2Value2;
            TextView data3Value1;
            TextView data3Value2;
        }
    }

    /**
     * Row-click callback; when it is null, taps on a table row do nothing.
     */
    private OnRowClickListener rowClickListener;

    /**
     * Receives the full row map of the tapped table row, keyed as it was built in handleResponse.
     */
    public interface OnRowClickListener {
        void onRowClick(Hashtable<String, String> row);
    }

}
