/*
 * Builds paged trade query tables. It loads a column configuration for its category, rearranges
 * the columns so that name and code (or another chosen key) form the first column, requests rows
 * page by page, and fills both a TableLayoutGroup and a pull-up ListView with the parsed,
 * formatted and coloured rows. onCreateView fixes the call order: columns load first, then views
 * are found, subclass hooks run, the table and list are configured, and the first request goes out
 * only when the fragment is visible. requestData and handleResponse share the paging state
 * (offset, pageSize, currentCount, totalCount, lastKey, hasMoreData) and the last sent request.
 * Only a response to that last request is parsed into rows. Subclasses supply initSubviews,
 * loadInitialData and onRowClicked, and may override the hook methods to change request fields,
 * cell text, rows and styling.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.listener.ViewCallback;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsColumns;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 交易表格的基类,抽取公共属性定义
 */

public abstract class TradeTableBaseFragment extends
        DelegateBaseFragment implements ViewCallback {
    // 根view
    public View rootView;

    /**
     * Read from the "category" argument. mapTableIndex turns it into tableIndex, which picks both
     * the column configuration and the request function id.
     */
    public int category;
    // 资金tab的位置
    public int fundTabPosition;

    /**
     * Containers found in the root layout by initViews. Each setter clears its container before
     * adding, so a container holds one caller-supplied view at a time.
     */
    private FrameLayout topContainer = null;// 上一级容器
    private FrameLayout contentContainer = null;// 中一级容器
    private FrameLayout bottomContainer = null;// 下一级容器
    private FrameLayout parentBottomContainer = null;// bottom的父容器
    /**
     * Looked up inside setCustomTableView, so it stays null until that method is called with a
     * non-null view.
     */
    protected FrameLayout customTableLayout;


    public LayoutInflater layoutInflater = null;

    /**
     * setViewStyle shows only one of tableLayout and refreshListView at a time; both receive the
     * same pages of data.
     */
    protected TableLayoutGroup tableLayout;
    protected DzhRefreshListView refreshListView;
    protected HoldListAdapter adapter;
    protected ListView listView;
    /**
     * Used as the request function id in requestData and, plus one, as the ColumnConfig key in
     * loadColumns. A failed result replaces it with the result's function id.
     */
    private int tableIndex;


    /**
     * 20 for the first page, 10 for each later page, and 10000 once preprocessResponse leaves the
     * page-size field of a request empty.
     */
    public int pageSize = 20;//每页请求总数
    /**
     * Row offset sent with each request, and the position at which fillData and adapter.setData
     * place the returned rows.
     */
    private int offset = 0;//页首偏移量
    /**
     * Advanced only by the list view's pull-up path. handleTimeout and netException roll it back
     * when the failed request covered the page just added.
     */
    protected int currentCount = pageSize;//当前显示的数量
    /**
     * -1 means no count is known, and paging then relies on hasMoreData. Otherwise it holds the
     * value read from field 1289 of the last successful response.
     */
    protected int totalCount = -1;//服务器返回的总数
    /**
     * The request most recently sent. Responses, timeouts and errors for any other request leave
     * the paging state alone.
     */
    private TradeRequest2 request;

    public String[][] tableData = null;
    public int[][] tableColors = null;

    /**
     * Parallel arrays of column titles and field ids. The arrange methods may replace them with
     * reordered copies, and handleResponse builds every cell from them.
     */
    protected String[] headerNames;
    protected String[] fieldIds;
    /**
     * Keep the arrays loaded by loadColumns. The arrange methods that build new arrays leave these
     * untouched, so the adapter and onRowClicked get the configured order.
     */
    protected String[] defaultHeaders;
    protected String[] defaultFieldIds;

    /**
     * 名称和代码都存在时合并为首列
     */
    protected boolean isFullTableMode;


    /**
     * 名称或代码存在时合并为首列
     */
    protected boolean isNameMode;

    // 代码列是否已经合并到名称列
    protected boolean hasNameCodeMerged;

    /**
     * 按varietyKey整理首列
     */
    protected boolean isVarietyMode;

    // 名称和代码列是否已经合并
    protected boolean hasMergedColumn;

    /**
     * Merges the 1090 and 1091 columns into a single "名称" column, and uses 1090 as each row's
     * code.
     */
    protected boolean isNameColumnMode;

    /**
     * Goes through arrangeCodeColumns without the presence checks of the other modes. When neither
     * 1036 nor 1037 exists, it falls back to moving the 1083 column to the front.
     */
    protected boolean isKeyColumnMode;

    /**
     * 是否个股+期权
     */
    protected boolean isStockOptionsMode;

    /**
     * Shares the isNameMode column path. handleResponse doesn't take a row code from 1036 for it,
     * so the code then comes only from sortColumnKey, when that is set.
     */
    protected boolean isCodeOnlyMode;

    /**
     * Field moved to the front by arrangeSortColumn when name and code can't both be found. Empty
     * means the first configured field.
     */
    protected String varietyKey = "";
    // 首列合并为品种
    protected boolean isStandardMode;
    // 代码列的id
    private String sortColumnKey;
    // 第一列的id和标题
    private String firstColumnId;
    /**
     * All three values set by setSortColumns must be non-empty for arrangeColumns to choose
     * arrangeKeyColumns.
     */
    private String firstColumnLabel;
    // 用于本地排序的字段
    protected String sortFieldKey = "";
    protected String secondarySortKey = "";
    // 日期选择的起始日期
    public String queryStartDate = "";
    // 日期选择的结束日期
    public String queryEndDate = "";
    /**
     * Cleared each time requestData sends, and set again on a successful response to the current
     * request.
     */
    private boolean hasResponded; // 是否已收到成功的响应
    /**
     * Paging anchor taken from field 1972 of the first or last row of each non-empty page and sent
     * back with the next request. Only refreshData sets it to null.
     */
    private String lastKey;//请求锚点

    /**
     * 保存点击位置
     */
    private int clickedPosition;
    /**
     * Set on every row click, even when the position turns out to be outside the data model.
     */
    private TableLayoutGroup.CellHolder clickedRow;
    /**
     * Consulted only while totalCount is -1. It is true when the last page came back full.
     */
    private boolean hasMoreData;

    /**
     * 默认降序
     */
    public Comparator<Hashtable> sortComparator = (hashtable, hashtable1) -> {
        // Rows are compared as strings in descending order, so "9" comes before "10". A row with a
        // missing or empty key is placed ahead of rows that have one.
        if (hashtable == null || TextUtils.isEmpty((String) hashtable.get(sortFieldKey))) {
            return (hashtable1 == null || TextUtils.isEmpty((String) hashtable1.get(sortFieldKey))) ? 0 : -1;
        }
        if (hashtable1 == null || TextUtils.isEmpty((String) hashtable1.get(sortFieldKey))) {
            return 1;
        }
        // The two arguments are swapped relative to a normal compareTo, which turns the natural
        // string order into a descending one.
        return ((String) hashtable1.get(sortFieldKey)).compareTo(
                (String) hashtable.get(sortFieldKey));
    };


    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_base_table_layout, container, false);
        layoutInflater = inflater;
        // 加载列配置
        initTableColumns();
        // Views must be found before setViewStyle, which toggles tableLayout and refreshListView
        // and skips them while they are null. initTableColumns runs earlier still because
        // setupTable and setupListView read the arrays it loads.
        initViews();
        setViewStyle(ChartStyle.NEW);
        // These subclass hooks run before setupTable, so mode flags and setSortColumns values set
        // inside them decide how the columns are arranged.
        initSubviews();
        onViewsReady();

        onDataLoaded();
        onSecondaryInit();

        // TableLayoutGroup的基本设置
        setupTable();
        // RefreshListView的基本设置
        setupListView();
        // 请求数据
        if (getUserVisibleHint()) {
            // A fragment that isn't visible at creation sends no request here; loadInitialData is
            // its only entry point for the first page.
            loadInitialData();
        }

        return rootView;
    }

    @Override
    public void readArguments() {
        // Missing keys give 0 and empty strings. Without a Bundle, the fields keep whatever values
        // they already had.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getInt("category", 0);
            fundTabPosition = args.getInt("fundtabposition", 0);
            queryStartDate = args.getString("query_sdate", "");
            queryEndDate = args.getString("query_edate", "");
        }
    }

    /**
     * 查找布局中的控件
     */
    private void initViews() {
        contentContainer = (FrameLayout) rootView.findViewById(R.id.flContent);
        topContainer = (FrameLayout) rootView.findViewById(R.id.flTop);
        bottomContainer = (FrameLayout) rootView.findViewById(R.id.flBottom);
        parentBottomContainer = (FrameLayout) rootView
                .findViewById(R.id.flParentBottom);
        tableLayout = (TableLayoutGroup) rootView.findViewById(R.id.tableLayout);
        refreshListView = (DzhRefreshListView) rootView
                .findViewById(R.id.cardlist_listview);
    }

    /**
     * 向内容容器添加控件
     *
     * @param v v
     */
    public void addContent(View v) {
        // Null views are ignored. The view spans the full width and wraps its height.
        if (v == null) {
            return;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentWithParams(v, params);
    }

    /**
     * 添加View
     *
     * @param v          v
     * @param viewlayout viewlayout
     */
    public void addContentWithParams(View v,
                                     ViewGroup.LayoutParams viewlayout) {
        if (v == null || viewlayout == null) {
            return;
        }
        // Clearing first means the content container ends up holding only this view.
        contentContainer.removeAllViews();
        contentContainer.addView(v, viewlayout);
    }

    /**
     * Set top view
     *
     * @param view v
     */
    public void setTopView(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topContainer.removeAllViews();
        topContainer.addView(view, params);
    }

    /**
     * Set bottom view into the parent bottom container
     *
     * @param view v
     */
    public void setBottomView(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view goes into the parent bottom container and replaces whatever was there.
        parentBottomContainer.removeAllViews();
        parentBottomContainer.addView(view, params);
    }

    public void setCustomTableView(View view) {
        if (view == null) {
            return;
        }
        customTableLayout = (FrameLayout) rootView.findViewById(R.id.customtableLayout);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        customTableLayout.removeAllViews();
        customTableLayout.addView(view, params);
    }

    /**
     * sortKey names the field used as each row's code and removed from the columns, while idKey
     * and label become the new first column. Call this from a hook that runs before setupTable in
     * onCreateView.
     */
    protected void setSortColumns(String sortKey, String idKey, String label) {
        sortColumnKey = sortKey;
        firstColumnId = idKey;
        firstColumnLabel = label;
    }

    private void arrangeColumns() {
        // The first matching branch wins. For example, with isNameMode and isStandardMode both
        // true, only the name/code merge runs. Stock options are handled by StockOptionsColumns on
        // the current arrays.
        if (isFullTableMode || isNameMode || isKeyColumnMode || isCodeOnlyMode) {
            arrangeCodeColumns();
        } else if (isNameColumnMode) {
            arrangeNameColumns();
        } else if (isStockOptionsMode) {
            StockOptionsColumns.arrangeColumns(headerNames, fieldIds);
        } else if (!TextUtils.isEmpty(sortColumnKey)
                && !TextUtils.isEmpty(firstColumnId)
                && !TextUtils.isEmpty(firstColumnLabel)) {
            arrangeKeyColumns();
        } else if (isVarietyMode) {
            // 重新整理一下精确排序规则
            arrangeSortColumn(varietyKey);
        } else if (isStandardMode) {
            // 重新整理列顺序
            arrangeVarietyColumns();
        }
    }

    private void setupTable() {
        // Columns are arranged before setHeaderColumn, so the header matches the fieldIds order
        // that handleResponse uses to build cells.
        arrangeColumns();

        // Runs before the styling below; onTableConfigured runs after it, so only that later hook
        // can change these settings.
        onTableBound(tableLayout);

        // Table Header
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        // 滑到底部连续加载
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_background_gray));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        // 设置左边缩进
        tableLayout.setLeftPadding(25);


        // Table Content
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);

        onTableConfigured(tableLayout);

        // callbacks
        tableLayout
                .setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
                    @Override
                    public void onLoadMore(int pageNo) {
                        // pageNo is passed straight through as the row offset. With totalCount 25,
                        // pageNo 20 requests 10 rows from offset 20, while pageNo 30 just stops
                        // the loading indicator.
                        if (totalCount == -1) {
                            if (hasMoreData) {
                                pageSize = 10;
                                offset = pageNo;
                                requestData(false);
                            } else {
                                tableLayout.finishLoading();
                            }
                        } else {
                            if (pageNo >= totalCount) {
                                tableLayout.finishLoading();
                            } else {
                                pageSize = 10;
                                offset = pageNo;
                                requestData(false);
                            }
                        }
                    }

                    @Override
                    public void onRefresh() {
                        // A pull-down reloads the first 20 rows from offset 0. lastKey is left as
                        // it is, so the anchor from the last response is still sent.
                        pageSize = 20;
                        offset = 0;
                        requestData(false);
                    }
                });

        tableLayout
                .setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {
                    @Override
                    public void onRowClick(TableLayoutGroup.CellHolder selectedRow,
                                                  int position) {
                        clickedPosition = position;
                        clickedRow = selectedRow;
                        // Positions beyond the table's data model are not passed on to
                        // onRowClicked.
                        if (clickedPosition >= 0
                                && clickedPosition <= (tableLayout.getDataModel()
                                .size() - 1)) {
                            // Passes the configured column order rather than the rearranged one,
                            // matching the fields of the adapter rows.
                            onRowClicked(clickedRow, position, defaultHeaders,
                                    defaultFieldIds);

                        }
                    }

                    @Override
                    public void onSortedRowClick(TableLayoutGroup.CellHolder afterSortSelectedRow,
                                                  int originalColumnID, int afterSortColumnID) {
                    }

                    @Override
                    public void onRowSelected(TableLayoutGroup.CellHolder selectedRow) {
                    }

                    @Override
                    public void onColumnClick(int columnID) {
                    }
                });
    }

    // If subclass needs special table settings, this function should be
    // overrode.
    public void onTableConfigured(TableLayoutGroup t) {
    }

    // If table index is not equals to the base index, map it.
    public int mapTableIndex(int orginIndex) {
        return orginIndex;
    }

    private void setupListView() {
        // Only a pull from the end triggers onRefresh, and it loads the next page. Scrolling stays
        // possible while that page is loading.
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> p) {
                if (totalCount == -1) {
                    if (hasMoreData) {
                        pageSize = 10;
                        // Example: with currentCount 20, the request asks for 10 rows at offset 20
                        // and currentCount becomes 30 before any reply arrives.
                        offset = currentCount;
                        currentCount += pageSize;
                        requestData(true);
                    } else {
                        // With nothing left to load, the refresh is still ended, 100 ms later, on
                        // a Handler bound to the current thread's looper, so the pull indicator
                        // doesn't stay open.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                refreshListView.finishRefresh(true);
                            }
                        }, 100);
                    }
                } else {
                    if (currentCount < totalCount) {
                        pageSize = 10;
                        offset = currentCount;
                        currentCount += pageSize;
                        requestData(true);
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
        // onAdapterReady runs before setColumns and setAdapter, so a subclass can configure the
        // adapter before it is attached. The list shows the unarranged ColumnConfig order.
        listView = refreshListView.getRefreshableView();
        adapter = new HoldListAdapter((BaseActivity) getActivity());
        // 交易专用Adapter的初始化
        onAdapterReady(adapter);
        adapter.setColumns(defaultHeaders, defaultFieldIds);
        listView.setAdapter(adapter);
    }

    // 加载table所需的列信息
    private void initTableColumns() {
        // mapTableIndex lets a subclass point its category at a different column configuration and
        // function id.
        tableIndex = mapTableIndex(category);
        loadColumns(tableIndex);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Runs for every response before the request type is checked, so the list's refresh
        // indicator always stops.
        refreshListView.finishRefresh(true);

        if (request instanceof TradeRequest2) {
            TradePacket packet = ((PacketResponse2) response).getPacket();
            // An empty packet from any trade request shows the centred toast and stops, before the
            // check for the current request.
            if (packet == null || packet.getPayload() == null
                    || packet.getPayload().length == 0) {
                Toast toast = Toast.makeText(getActivity(),
                        "　　连接失败，请重试!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // A packet rejected by checkResponse is dropped here without touching the paging
            // state.
            if (!TradePacket.checkResponse(packet, getActivity())) {
                return;
            }
            // Replies to requests other than the last one sent are ignored, so an older page can't
            // overwrite a newer one.
            if (request == this.request) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                // onDataParsed sees the result before postprocessResponse, and a null from
                // postprocessResponse stops all further handling.
                onDataParsed(result, request);
                result = postprocessResponse(result);
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    hasResponded = true;
                    totalCount = result.getInt("1289");
                    int rowCount = result.getRowCount();
                    // An empty reply counts as "no records" only when the table holds no rows yet.
                    // An empty later page keeps the rows already shown.
                    if (rowCount == 0 && tableLayout.getDataModel().size() <= 0) {
                        tableLayout
                                .setBackgroundResource(R.drawable.norecord);
                        // The list is stretched to MATCH_PARENT so the no-record background fills
                        // the area; a later non-empty page sets it back to WRAP_CONTENT.
                        FrameLayout.LayoutParams llparam = (FrameLayout.LayoutParams) listView.getLayoutParams();
                        if (llparam.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            llparam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            listView.setLayoutParams(llparam);
                        }
                        listView.setBackgroundResource(R.drawable.norecord);
                        return;
                    } else {// 还原重置
                        // getResources needs the fragment to be attached, so the reset to white is
                        // skipped when it isn't.
                        if (isAdded()) {
                            tableLayout.setBackgroundColor(getResources()
                                    .getColor(R.color.white));
                            listView.setBackgroundColor(getResources()
                                    .getColor(R.color.white));
                        }
                    }

                    if (totalCount == -1) {
                        // Example: asking for 20 and getting 20 means more may follow, while
                        // getting 15 means the end was reached. A one-row page never counts as
                        // full.
                        if (rowCount == pageSize && rowCount != 1) {// 没有总数时,按返回条数判断是否还有更多
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }

                    List<TableLayoutGroup.CellHolder> cellGroups = new ArrayList<>();
                    if (rowCount > 0) {
                        if (AppConfig.isAnchorAtLastRow()) {
                            // The anchor is read before the local sort below, so it follows the
                            // server's row order.
                            lastKey = result.getString(rowCount - 1,
                                    "1972");
                        } else
                            lastKey = result.getString(0, "1972");
                        if (!TextUtils.isEmpty(sortFieldKey)) {
                            // Arrays.asList is backed by the array it wraps, so sorting the list
                            // reorders the rows returned by getRows in place before cells are
                            // built.
                            Collections.sort(Arrays.asList(result.getRows()),
                                    sortComparator);
                        }
                        // Receives the arranged fieldIds, the same order in which the cells below
                        // are filled.
                        onColumnsPrepared(result, fieldIds, rowCount);

                        int[][] fontColors = new int[rowCount][];
                        ArrayList<Map<String, String>> tipsFound = new ArrayList<>(rowCount);

                        for (int i = 0; i < rowCount; i++) {
                            TableLayoutGroup.CellHolder holder = new TableLayoutGroup.CellHolder();
                            // Each row gets one cell per arranged column, so rowData and fieldIds
                            // share indexes.
                            String[] rowData = new String[headerNames.length];
                            int[] rowFontColors = new int[headerNames.length];
                            Map<String, String> fieldVal = new HashMap<>();
                            for (int j = 0; j < headerNames.length; j++) {
                                try {
                                    // Any exception while reading or trimming a cell turns that
                                    // cell into "-".
                                    rowData[j] = Functions.toSafeString(result.getString(i, fieldIds[j])).trim();
                                } catch (Exception e) {
                                    rowData[j] = "-";
                                }
                                // A non-null override replaces formatValue and is also recorded
                                // for the adapter's tips.
                                if (getCellOverride(fieldIds[j], rowData[j]) != null) {
                                    rowData[j] = getCellOverride(fieldIds[j], rowData[j]);
                                    fieldVal.put(fieldIds[j], rowData[j]);
                                } else {
                                    rowData[j] = TradeManager.formatValue(fieldIds[j], rowData[j]);
                                }
                                // Colours are read from resources, so a detached fragment leaves
                                // them at 0.
                                if (isAdded()) {
                                    // 这些功能号按涨跌着色
                                    if (isFullTableMode && (result.getFunctionId().equals("11147") || result.getFunctionId().equals("12131") || result.getFunctionId().equals("12351"))) {
                                        // In full-table mode, these three function ids colour
                                        // cells by the sign of field 1064; every other case uses
                                        // the 1026 buy/sell flag.
                                        rowFontColors[j] = getChangeColor(result, i, j);
                                    } else {
                                        rowFontColors[j] = getPriceColor(result, i, j);
                                    }
                                }
                            }
                            // tipsFound collects only rows that had at least one override, in row
                            // order, and is handed to the adapter again after each addition.
                            if (fieldVal != null && fieldVal.size() > 0) {
                                tipsFound.add(fieldVal);
                                adapter.setTips(tipsFound);
                            }
                            // The row code follows the column mode: 1036 where name and code were
                            // merged or for variety/standard layouts, 1090 for the name-column
                            // mode, and otherwise the setSortColumns key.
                            if (isFullTableMode || (isNameMode && hasNameCodeMerged)
                                    || (isVarietyMode && hasMergedColumn) || isStandardMode
                                    || (isKeyColumnMode && hasNameCodeMerged)) {
                                holder.code = result.getString(i, "1036");
                            } else if (isNameColumnMode) {
                                holder.code = result.getString(i, "1090");
                            } else if (isStockOptionsMode) {
                                // An empty 2285 falls back to 2287.
                                String code = result.getString(i, "2285");
                                if (TextUtils.isEmpty(code)) {
                                    code = result.getString(i, "2287");
                                }
                                holder.code = code;
                            } else if (!TextUtils.isEmpty(sortColumnKey)) {
                                holder.code = Functions.toSafeString(result
                                        .getString(i, sortColumnKey));
                            }
                            holder.values = rowData;
                            holder.colors = rowFontColors;
                            cellGroups.add(holder);
                            fontColors[i] = rowFontColors;
                        }
                        // processRows may add, drop or reorder holders before onTablePageLoaded
                        // runs and the table is filled at the current offset.
                        List<TableLayoutGroup.CellHolder> cellHolders = processRows(cellGroups, result);
                        onTablePageLoaded(result, offset);
                        tableLayout.fillData(cellHolders, offset);
                        // listview
                        FrameLayout.LayoutParams listsvparam = (FrameLayout.LayoutParams) listView
                                .getLayoutParams();
                        // Undoes the MATCH_PARENT set for the no-record state, so the list wraps
                        // its rows again.
                        if (listsvparam.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                            listsvparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            listView.setLayoutParams(listsvparam);
                        }
                        // The adapter gets the row colours and the whole result and places them at
                        // the same offset as the table.
                        adapter.setColors(fontColors);
                        adapter.setData(result, offset);
                    }
                } else {
                    // 重置表列表
                    loadColumns(Functions.parseInt(result.getFunctionId()));
                    // On a failed result, the columns are reloaded from the result's function id,
                    // parsed as a number and plus one as the config key, and then rearranged.
                    // tableIndex now holds that id.
                    arrangeColumns();
                }
            }
        }
    }

    /**
     * Returning null makes handleResponse stop after onDataParsed.
     */
    public TradeResult postprocessResponse(TradeResult data) {
        return data;
    }

    // Each subclass can override this method to change the cell value of the
    // specific table
    public String getCellOverride(String key, String value) {
        // A non-null return is shown instead of the TradeManager formatting and is added to the
        // adapter's tips for that row.
        return null;
    }

    public List<TableLayoutGroup.CellHolder> processRows(
            List<TableLayoutGroup.CellHolder> rows,
            TradeResult result) {
        // Gets the holders in the sorted row order. The list it returns is what the table shows
        // for this page.
        return rows;
    }

    /**
     * 根据1026字段返回买卖颜色
     *
     * @param result  数据
     * @param row     所在的是第几行
     * @param colInex 所在的是第几列
     * @return 颜色值
     */
    public int getPriceColor(TradeResult result, int row, int colInex) {
        // "0" or "109" gives the buy colour, "1" or "110" gives the sell colour, and any other
        // value, including null, stays black.
        String result1 = result.getString(row,
                                "1026");
        int color = Color.BLACK;
        if (result1 != null) {
            if (result1.equals("0") || "109".equals(result1)) {
                color = getResources().getColor(R.color.list_item_buy_color);
            } else if (result1.equals("1") || "110".equals(result1)) {
                color = getResources().getColor(R.color.list_item_sell_color);
            } else {
                color = Color.BLACK;
            }
        }
        return color;
    }

    /**
     * 根据1064字段的正负返回涨跌颜色
     *
     * @param result  数据
     * @param row     所在的是第几行
     * @param colInex 所在的是第几列
     * @return 颜色值
     */
    public int getChangeColor(TradeResult result, int row, int colInex) {
        String result1 = result.getString(row,
                                "1064");
        // Empty values and "--" count as zero, so they stay black. For example, "-0.5" gives
        // market_down_color and "1.2" gives the buy colour.
        result1 = TextUtils.isEmpty(result1) || result1.equals("--") ? "0" : result1;
        int color = Color.BLACK;
        double value = NumberUtils.parseDouble(result1);
        if (value > 0) {
            // 涨
            color = getResources().getColor(R.color.list_item_buy_color);
        } else if (value < 0) {
            // 跌
            color = getResources().getColor(R.color.market_down_color);
        } else {
            color = Color.BLACK;
        }
        return color;
    }

    public void loadColumns(int category) {
        // The config key is one more than the index; category 3, for example, reads configuration
        // "4". The defaults share the same arrays until an arrange method replaces headerNames and
        // fieldIds.
        tableIndex = category;
        String[][] strings = ColumnConfig.getColumns(String
                .valueOf(tableIndex + 1));
        headerNames = strings[0];
        fieldIds = strings[1];
        defaultHeaders = headerNames;
        defaultFieldIds = fieldIds;
    }

    /**
     * Example: fieldIds [1036, 1037, 1040] becomes [1037, 1040] with the headers "名称/代码" and the
     * 1040 title, and hasNameCodeMerged is set.
     */
    private void arrangeCodeColumns() {
        if (headerNames == null || fieldIds == null) {
            return;
        }
        int nameIndex = -1;
        int codeIndex = -1;
        // 查询名称和代码的位置
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i].equals("1036")) {
                codeIndex = i;
            }
            if (fieldIds[i].equals("1037")) {
                nameIndex = i;
            }
        }
        // 只有代码或者名称才合并
        if (isFullTableMode) {
            // Full-table mode merges only when both the name and the code columns exist.
            if (nameIndex == -1 || codeIndex == -1) {
                return;
            }
        } else if (isNameMode || isCodeOnlyMode) {
            // Name and code-only modes need at least one of the two.
            if (nameIndex == -1 && codeIndex == -1) {
                return;
            }
        }
        // 合并成名称代码
        List<String> headers = new ArrayList<>();
        for (String str : headerNames) {
            headers.add(str);
        }
        List<String> fields = new ArrayList<>();
        for (String str : fieldIds) {
            fields.add(str);
        }
        // The higher index is removed first so that the lower index still points to the same
        // column.
        if (nameIndex > codeIndex) {
            headers.remove(nameIndex);
            fields.remove(nameIndex);
            if (codeIndex > -1) {
                headers.remove(codeIndex);
                fields.remove(codeIndex);
            }
        } else {
            if (codeIndex > -1) {
                headers.remove(codeIndex);
                fields.remove(codeIndex);
            }
            if (nameIndex > -1) {
                headers.remove(nameIndex);
                fields.remove(nameIndex);
            }
        }

        // The name field leads the merged column whenever it exists. Only the code gives a plain
        // "代码" column, and with neither the 1083 column is moved to the front instead.
        if (nameIndex > -1) {
            headers.add(0, "名称/代码");
            fields.add(0, "1037");
            hasNameCodeMerged = true;
        } else if (codeIndex > -1) {
            headers.add(0, "代码");
            fields.add(0, "1036");
        } else {
            arrangeBusinessNameColumn();
            return;
        }
        headerNames = headers.toArray(new String[headers.size()]);
        fieldIds = fields.toArray(new String[fields.size()]);
    }

    private void arrangeNameColumns() {
        if (headerNames == null || fieldIds == null) {
            return;
        }
        int nameIndex = -1;
        int codeIndex = -1;
        // 查询名称和代码的位置
        for (int i = 0; i < fieldIds.length; i++) {
            // If a field id appears more than once, the last occurrence is the one moved.
            if (fieldIds[i].equals("1090")) {
                codeIndex = i;
            }
            if (fieldIds[i].equals("1091")) {
                nameIndex = i;
            }
        }
        // 名称和代码都存在才合并
        if (nameIndex == -1 || codeIndex == -1) {
            return;
        }
        List<String> headers = new ArrayList<>();
        for (String str : headerNames) {
            headers.add(str);
        }
        List<String> fields = new ArrayList<>();
        for (String str : fieldIds) {
            fields.add(str);
        }
        if (nameIndex > codeIndex) {
            headers.remove(nameIndex);
            fields.remove(nameIndex);
            headers.remove(codeIndex);
            fields.remove(codeIndex);
        } else {
            // codeIndex is the higher index in this branch, so it is removed first.
            fields.remove(codeIndex);
            headers.remove(codeIndex);
            headers.remove(nameIndex);
            fields.remove(nameIndex);
        }
        headers.add(0, "名称");
        fields.add(0, "1091");
        headerNames = headers.toArray(new String[headers.size()]);
        fieldIds = fields.toArray(new String[fields.size()]);
    }

    /**
     * Moves the 1083 column to the front under the title "业务名称", leaving the other columns in
     * order; nothing changes when 1083 is absent.
     */
    private void arrangeBusinessNameColumn() {
        if (headerNames == null || fieldIds == null) {
            return;
        }
        int nameIndex = -1;
        // 查询业务名称的位置
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i].equals("1083")) {
                nameIndex = i;
            }
        }
        if (nameIndex == -1) {
            return;
        }
        List<String> headers = new ArrayList<>();
        for (String str : headerNames) {
            headers.add(str);
        }
        List<String> fields = new ArrayList<>();
        for (String str : fieldIds) {
            fields.add(str);
        }
        headers.remove(nameIndex);
        fields.remove(nameIndex);
        headers.add(0, "业务名称");
        fields.add(0, "1083");

        headerNames = headers.toArray(new String[headers.size()]);
        fieldIds = fields.toArray(new String[fields.size()]);
    }

    /**
     * Called only for positions inside the table's data model, with the configured (unarranged)
     * headers and field ids.
     */
    public abstract void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds);

    /**
     * With both 1036 and 1037 present, this merges them as arrangeCodeColumns does and sets
     * hasMergedColumn. Otherwise it only moves one field to the front.
     */
    private void arrangeSortColumn(String sortColumn) {
        if (headerNames == null || fieldIds == null) {
            return;
        }
        int nameIndex = -1;
        int codeIndex = -1;
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i].equals("1036")) {
                codeIndex = i;
            }
            if (fieldIds[i].equals("1037")) {
                nameIndex = i;
            }
        }
        List<String> headers = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        for (String str : headerNames) {
            headers.add(str);
        }
        for (String str : fieldIds) {
            fields.add(str);
        }
        // 名称和代码都存在才合并
        if (nameIndex != -1 && codeIndex != -1) {
            hasMergedColumn = true;
            if (nameIndex > codeIndex) {
                headers.remove(nameIndex);
                fields.remove(nameIndex);

                headers.remove(codeIndex);
                fields.remove(codeIndex);
            } else {
                headers.remove(codeIndex);
                fields.remove(codeIndex);

                headers.remove(nameIndex);
                fields.remove(nameIndex);
            }
            headers.add(0, "名称/代码");
            fields.add(0, "1037");
        } else {
            if (TextUtils.isEmpty(sortColumn)) {
                // An empty key selects the first field, which is already first, so the order stays
                // as it is.
                sortColumn = fieldIds[0];
            }
            int sortIndex = -1;
            for (int i = 0; i < fieldIds.length; i++) {
                if (fieldIds[i].equals(sortColumn)) {
                    sortIndex = i;
                }
            }
            // A key that isn't among the fields leaves the columns as they are.
            if (sortIndex == -1) {
                return;
            }
            String sortStr = headerNames[sortIndex];
            headers.remove(sortIndex);
            fields.remove(sortIndex);
            // Example: fields [A, B, C] with key C become [C, A, B], and the header for C moves
            // along with it.
            headers.add(0, sortStr);
            fields.add(0, sortColumn);
        }
        headerNames = headers.toArray(new String[headers.size()]);
        fieldIds = fields.toArray(new String[fields.size()]);
    }

    /**
     * Needs matching array lengths and at least four columns. It then removes whichever of 1036
     * and 1037 exist and puts a "品种" column on field 1037 in front.
     */
    private void arrangeVarietyColumns() {
        if (headerNames == null || fieldIds == null
                || headerNames.length != fieldIds.length) {
            return;
        }
        if (headerNames == null || headerNames.length < 4) {
            return;
        }
        int nameIndex = -1;
        int codeIndex = -1;
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i].equals("1036")) {
                codeIndex = i;
            }
            if (fieldIds[i].equals("1037")) {
                nameIndex = i;
            }
        }
        List<String> headers = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        for (String str : headerNames) {
            headers.add(str);
        }
        for (String str : fieldIds) {
            fields.add(str);
        }
        // Removing the higher index first keeps the lower one valid; an index of -1 is skipped.
        if (nameIndex > codeIndex) {
            headers.remove(nameIndex);
            fields.remove(nameIndex);
            if (codeIndex > -1) {
                headers.remove(codeIndex);
                fields.remove(codeIndex);
            }
        } else {
            if (codeIndex > -1) {
                headers.remove(codeIndex);
                fields.remove(codeIndex);
            }
            if (nameIndex > -1) {
                headers.remove(nameIndex);
                fields.remove(nameIndex);
            }
        }
        headers.add(0, "品种");
        fields.add(0, "1037");
        headerNames = headers.toArray(new String[headers.size()]);
        fieldIds = fields.toArray(new String[fields.size()]);
    }

    // 用setSortColumns给出的列整理首列
    private void arrangeKeyColumns() {
        // Uses the keys from setSortColumns in place of 1036 and 1037. Tables with fewer than four
        // columns, or with mismatched arrays, are left as they are.
        if (headerNames == null || fieldIds == null
                || headerNames.length != fieldIds.length) {
            return;
        }
        if (headerNames.length < 4) {
            return;
        }
        int nameIndex = -1;
        int codeIndex = -1;
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i].equals(sortColumnKey)) {
                codeIndex = i;
            }
            if (fieldIds[i].equals(firstColumnId)) {
                nameIndex = i;
            }
        }
        List<String> headers = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        for (String str : headerNames) {
            headers.add(str);
        }
        for (String str : fieldIds) {
            fields.add(str);
        }
        if (nameIndex > codeIndex) {
            headers.remove(nameIndex);
            fields.remove(nameIndex);
            if (codeIndex > -1) {
                headers.remove(codeIndex);
                fields.remove(codeIndex);
            }
        } else {
            if (codeIndex > -1) {
                headers.remove(codeIndex);
                fields.remove(codeIndex);
            }
            if (nameIndex > -1) {
                headers.remove(nameIndex);
                fields.remove(nameIndex);
            }
        }
        // The first column always gets firstColumnLabel and firstColumnId, even when that id
        // wasn't among the configured fields.
        headers.add(0, firstColumnLabel);
        fields.add(0, firstColumnId);
        headerNames = headers.toArray(new String[headers.size()]);
        fieldIds = fields.toArray(new String[fields.size()]);
    }

    /**
     * Called from setupListView before the adapter receives its columns and is attached to the
     * list.
     */
    public void onAdapterReady(HoldListAdapter a) {
    }

    /**
     * Called with every parsed response to the current request, before postprocessResponse and
     * before any success check.
     */
    public void onDataParsed(TradeResult result, Request request) {
    }

    /**
     * Called after sorting, with the arranged field ids and the page's row count.
     */
    public void onColumnsPrepared(TradeResult result, String[] fieldIds, int row) {
    }

    /**
     * onViewsReady, onDataLoaded and onSecondaryInit run in that order in onCreateView, after
     * initSubviews and before the table is set up.
     */
    public void onViewsReady() {
    }

    public void onDataLoaded() {
    }

    public void onSecondaryInit() {
    }

    /**
     * Runs only from resetData, before the views are cleared.
     */
    public void onBeforeRefresh() {
    }

    /**
     * Called from setupTable after the columns are arranged and before the header and styling are
     * applied.
     */
    public void onTableBound(TableLayoutGroup table) {
    }

    /**
     * Runs after the views are found and the table style is set, and before setupTable, so mode
     * flags and setSortColumns belong here or in the later hooks.
     */
    public abstract void initSubviews();

    /**
     * Called from onCreateView only when the fragment is visible; a subclass must call it itself
     * in other cases.
     */
    public abstract void loadInitialData();

    /**
     * Attached to each request sent by requestData.
     */
    public Object getRequestExtra() {
        return null;
    }

    public void resetData() {
        // Clears the views and paging, then asks again for the first 20 rows from offset 0 with no
        // anchor.
        onBeforeRefresh();
        refreshData();
        requestData(true);
    }

    /**
     * 清除表格显示并重置分页
     *
     */
    public void refreshData() {
        // Resets offset, page size, currentCount and the anchor together, so the next request
        // starts from the first page.
        tableLayout.clearData();
        adapter.clear();
        offset = 0;
        pageSize = 20;
        currentCount = pageSize;
        lastKey = null;
        tableLayout.resetLoadState();
    }

    @Override
    public void setViewStyle(ChartStyle style) {
        // ORIGINAL shows the list view, and any other style shows the table.
        if (style == ChartStyle.ORIGINAL) {
            if (tableLayout != null) {
                tableLayout.setVisibility(View.GONE);
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (tableLayout != null) {
                tableLayout.setVisibility(View.VISIBLE);
                if (tableLayout.getDataModel() != null
                        && !tableLayout.getDataModel().isEmpty()) {
                    // Existing rows are refilled from offset 0 in a runnable posted to the table,
                    // which runs later on the UI thread after the visibility change.
                    tableLayout.post(() -> tableLayout.fillData(tableLayout.getDataModel(), 0));
                }
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.GONE);
            }
        }
    }

    public void requestData(boolean isAddUpdate) {
        // Without a trade login nothing is sent and the paging state is left as it is.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        hasResponded = false;
        TradeResult result = TradeManager.createRequest(String.valueOf(tableIndex));
        // The request carries the offset, the page size and the anchor, with an empty anchor when
        // lastKey is null.
        result = result.put("1206", offset).put("1277", pageSize);
        result.put("1972",
                lastKey == null ? "" : lastKey);
        // Despite its name, this hook edits the outgoing request. Clearing the page-size field
        // makes pageSize 10000, which then decides hasMoreData and the timeout rollback.
        result = preprocessResponse(result);
        if (TextUtils.isEmpty(result.get("1277")))
            this.pageSize = 10000;
        TradePacket packet = new TradePacket(result.toBytes());
        request = new TradeRequest2(
                new TradePacket[]{packet});
        request.setExtraData(getRequestExtra());
        // The new request replaces the stored one, so a reply to any earlier request is ignored.
        registRequestListener(request);
        sendRequest(request, isAddUpdate);
    }

    public TradeResult preprocessResponse(TradeResult data) {
        return data;
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == this.request) {
            // Example: after a pull-up from 20, offset is 20, pageSize is 10 and currentCount is
            // 30. The match resets currentCount to 20, so the next pull asks for offset 20 again.
            if (currentCount == offset + pageSize) {
                currentCount = offset;
            }
            tableLayout.finishLoading();
            refreshListView.finishRefresh(true);
        }
        // The error prompt appears only when this fragment's activity is the one currently tracked
        // as in front.
        if (getActivity() == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(1);
        }
    }

    //net connect error
    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        // Same rollback as in handleTimeout, for a network failure of the current request.
        if (request == this.request) {
            if (currentCount == offset + pageSize) {
                currentCount = offset;
            }
            tableLayout.finishLoading();
            refreshListView.finishRefresh(true);
        }
        if (getActivity() == ActivityTracker.getInstance().getCurrentActivity()) {
            promptError(9);
        }
    }

    /** The fields of the row at position (as the server sent them). */
    public Hashtable<String, String> getRowData(int position) {
        // Positions index the adapter, whose pages are placed at each response's offset.
        return adapter.getItem(position).getData();
    }

    /** A page of rows has been read (rows from offset on); subclasses act on it before it is shown. */
    public void onTablePageLoaded(TradeResult result, int offset) {
    }
}
