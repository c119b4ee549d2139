/*
 * Shows the plate market page: plates four to a row in the list, a ranking grid in the footer and
 * an abnormal-plates grid in the header, bound to marketDataMap keys 0, 1 and 2. refresh() builds
 * 2990 requests for the chosen plateModule and sortType, sends them once and then re-sends them on
 * a timer. handleResponse decodes the replies into stockLists and posts them to handler, which
 * stores them in marketDataMap and notifies the adapters. A second chain, driven by handler
 * message 102 every 20 seconds, fetches abnormal plates with a 3001 request and then their latest
 * figures with a 2955 request. Replies stamped with an older sortType or plate type are dropped.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppInfo;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.TokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.manager.DataManager;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.PlateAbnormalChangeActivity;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.NoScrollGridView;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.ChannelConfig;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.compress.CompressUtil;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * Also serves as the click listener for the module tabs, the sort buttons and the two links to
 * other screens. Every such click goes through onClick.
 */
public class MarketPlateNewFragment extends MarketBaseFragment implements View.OnClickListener {
    /**
     * Nine (module code, sort code) pairs, three sort codes per module, with modules in the order
     * 105, 113, 114. buildRequest2990 takes the row index, which is module position times three
     * plus sort position. For example, 113 with 17 is row 4.
     */
    private static final int[][] moduleTypes = new int[][]{{105, 1}, {105, 17}, {105, 25}, {113, 1}, {113, 17}, {113, 25}, {114, 1}, {114, 17}, {114, 25}};

    /**
     * 板块背景色(白色主题)
     */
    private static final int[] upColors={-4051654, -2540984, -833449, -757636, -616031, -7300427,
                -7286598, -11227504, -15488906, -15824801, -15568816};
    /**
     * 板块文字颜色(白色主题)
     */
    private static final int[] downColors={-1, -3860199, -14540254, -15568816, -1};
    /**
     * 板块背景色(黑色主题)
     */
    private static final int[] blackUpColors={-10810868, -9497835, -7857635, -6479065, -5099981, -8484961,
                                    -16744659, -16750298, -16623070, -16691427, -16694760};
    /**
     * 板块文字颜色(黑色主题)
     */
    private static final int[] blackDownColors={-1, -1, -14540254, -1, -1};

    /**
     * Three lists created in initData. Index 0 holds the top group, or every item when autoMode is
     * off. Index 1 holds the reversed bottom group, and index 2 holds up to four abnormal plates.
     * The lists are cleared and refilled in place, never replaced.
     */
    private ArrayList<ArrayList<MarketStockVo>> stockLists = new ArrayList<>();
    private NoScrollGridView rankingGrid;
    /**
     * Pages decoded from the page requests, keyed by pageIndex in arrival order. Handler message
     * 100 clears this map and resets pageIndex whenever it starts a new round.
     */
    protected HashMap<Integer, ArrayList<MarketStockVo>> stockPages = new HashMap<>();
    private int pageIndex = 0;
    private NoScrollGridView abnormalGrid;
    private ImageView abnormalMoreIv;
    private TextView abnormalLabelTv;
    private TextView showAllTv;
    private RelativeLayout emptyLayout;
    private ImageView emptyIv;
    protected View headerView;
    protected View footerView;
    private LinearLayout abnormalView;
    private View abnormalLabel;
    private View divLine1;
    private View divLine2;
    private RelativeLayout rlPlateAll;
    private View viewLineAll;
    private RelativeLayout rlPlateTrade;
    private View viewLineTrade;
    private RelativeLayout rlPlateConcept;
    private View viewLineConcept;
    private TextView tvConcept;
    private RelativeLayout rlMore;

    private RelativeLayout rlZf;
    private TextView tvZf;
    private ImageView ivZf;

    private RelativeLayout rlZj;
    private TextView tvZj;
    private ImageView ivZj;

    private RelativeLayout rlZs;
    private TextView tvZs;
    private ImageView ivZs;

    private TextView tvPlateAll;
    private TextView tvPlateTrade;
    private LinearLayout llSortLabel;
    private LinearLayout llPlateType;
    private View viewLine1;
    private TextView orderByTv;
    private TextView moreTv;
    private ImageView rightArrowIv;
    /**
     * listAdapter binds marketDataMap key 0, rankingAdapter key 1 and abnormalAdapter key 2. They
     * read marketDataMap directly, so new data only shows after notifyDataSetChanged.
     */
    private PlateRowAdapter listAdapter;
    private PlateGridAdapter rankingAdapter;
    private PlateGridAdapter abnormalAdapter;
    /**
     * handleResponse tells replies apart by comparing the request with these fields by identity.
     * Once a field holds a new task, replies to the task it replaced fall through every branch and
     * are ignored.
     */
    private RequestTask autoRequest;
    private RequestTask refreshRequest;
    private RequestTask singleRequest;
    private RequestTask abnormalRequest;
    private RequestTask newestRiseRequest;

    /**
     * The three plate module codes, in the same order as the groups in moduleTypes.
     */
    private static final int[] moduleIds = new int[]{105, 113, 114};

    /**
     * 板块类型标题
     */
    private static final String[] sortLabels = new String[]{"全部","按行业","按概念"};

    /**
     * 板块类型 105综合 113行业 114概念
     */
    private int plateModule = 105;
    /**
     * 排序方式 1涨幅 17资金 25涨速
     */
    private int sortType = 1;
    /**
     * true 分前后两组请求显示; false 请求全部数据
     */
    private boolean autoMode = true;

    /**
     * 请求时每页条目数
     */
    private int pageSize = 16;

    private boolean firstLoad = true;
    /**
     * Replaced by a fresh instance each time build3001Request runs, so the date it writes is the
     * current day.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Bound to the looper of the thread that constructs the fragment, and the only place that
     * writes marketDataMap here. Message codes: 102 polls abnormal plates, 100 starts paged
     * loading with the total in obj, 2 follows a parsed abnormal list, 103 shows abnormal plates,
     * and 0 and 1 show the list and the ranking grid.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 102) {
                // Dropping a pending 102 first keeps a single polling chain when refresh() posts
                // 102 while one is still waiting. Without it, each refresh would add another
                // 20-second loop.
                removeMessages(102);
                requestAbnormalPlates();
                // Re-arms itself every 20 seconds. onPause and beforeHidden stop the loop by
                // removing 102.
                handler.sendEmptyMessageDelayed(102, 20000L);
            } else if (what == 100) {
                // obj carries totalLen from a reply whose total was larger than the number of
                // items it held.
                int totalSize = (Integer) msg.obj;
                removeMessages(100);
                // Starts a fresh round, so pages left over from an older round are not counted by
                // the completion check in handleResponse.
                stockPages.clear();
                pageIndex = 0;
                requestAllPages(totalSize);
            } else if (what == 2) {
                // Latest figures are only requested when the 3001 parse produced at least one
                // plate. Otherwise an empty list goes straight to 103, which resets the grid to
                // four '--' tiles.
                if (stockLists.get(2).size() > 0) {
                    requestAbnormalRise();
                } else {
                    ArrayList<MarketStockVo> list = new ArrayList<>();
                    Message emptyMsg = handler.obtainMessage(103, list);
                    handler.sendMessage(emptyMsg);
                }
            } else if (what == 103) {
                ArrayList<MarketStockVo> list = (ArrayList<MarketStockVo>) msg.obj;
                // 异动板块固定显示4格，不足补空
                for (int size = list.size(); size < 4; size++) {
                    // Because size equals the current length, add(size, null) appends. For
                    // example, two plates become [A, B, null, null].
                    list.add(size, null);
                }
                // Replaces key 2 with the list from the message. The grid's click handler and
                // getView both treat the null padding as an empty tile.
                marketDataMap.put(2, list);
                abnormalAdapter.notifyDataSetChanged();
            } else if (what == 0 || what == 1) {
                ArrayList<MarketStockVo> list = (ArrayList<MarketStockVo>) msg.obj;
                // what doubles as the marketDataMap key: 0 for the four-per-row list, 1 for the
                // ranking grid.
                marketDataMap.put(what, list);
                // The 'show all' link and the empty placeholder depend only on key 0, so a reply
                // for key 1 re-checks whatever list key 0 already holds.
                if (marketDataMap.get(0) != null && marketDataMap.get(0).size() > 0) {
                    showAllTv.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    showAllTv.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (what == 0) {
                    listAdapter.notifyDataSetChanged();
                } else {
                    rankingAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public MarketPlateNewFragment(){
        marketType = 1;
        rlEditRefresh = null;
        rlEditBack = null;
        // Seeds key 2 with four nulls, so the abnormal grid reports 4 tiles and draws them as '--'
        // before any reply arrives.
        ArrayList<MarketStockVo> abnormalLists = new ArrayList<>();
        abnormalLists.add(null);
        abnormalLists.add(null);
        abnormalLists.add(null);
        abnormalLists.add(null);
        marketDataMap.put(2, abnormalLists);
    }

    /**
     * Order matters here. initViews adds the header and footer and finds every view, and initData
     * then sets the list adapter and creates stockLists. changeLookFace runs last because it
     * paints views that must already exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.market_plate_new_layout, null);
        initViews();
        initData();
        changeLookFace(mLookFace);
        return rootView;
    }

    @Override
    protected void initViews() {
        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.dzh_listview);
        // Scrolling stays enabled during a pull, so the list remains usable while refreshRequest
        // is in flight. afterResponse ends the pull animation.
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        listView = (ListView) refreshListView.getRefreshableView();

        // The header holds the abnormal-plates block, the module tabs and the sort buttons. It is
        // added before initData calls setAdapter, which older platform versions of ListView
        // require.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_list_header_layout, null);
        listView.addHeaderView(headerView);
        initAbnormalViews();
        // The footer holds the ranking grid, the 'show all' link and the empty placeholder. Like
        // the header, it is added before the adapter is set.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_list_bottom_layout, null);
        listView.addFooterView(footerView);
        initRankingViews();
    }

    private void initAbnormalViews() {
        abnormalGrid = (NoScrollGridView) headerView.findViewById(R.id.abnormal_gridview);
        abnormalMoreIv=(ImageView)headerView.findViewById(R.id.abnormal_moreTv);
        abnormalLabelTv=(TextView)headerView.findViewById(R.id.abnormal_label_title);
        divLine1 = headerView.findViewById(R.id.div_line1);
        divLine2 = headerView.findViewById(R.id.div_line2);
        abnormalLabel = headerView.findViewById(R.id.abnormal_label);

        rlPlateAll = (RelativeLayout) headerView.findViewById(R.id.rl_plate_all);
        viewLineAll = headerView.findViewById(R.id.view_line_all);
        rlPlateTrade = (RelativeLayout) headerView.findViewById(R.id.rl_plate_trade);
        viewLineTrade = headerView.findViewById(R.id.view_line_trade);
        rlPlateConcept = (RelativeLayout) headerView.findViewById(R.id.rl_plate_concept);
        viewLineConcept = headerView.findViewById(R.id.view_line_concept);
        tvConcept = (TextView) headerView.findViewById(R.id.tv_concept);

        tvZf = (TextView) headerView.findViewById(R.id.tv_zf);
        ivZf = (ImageView) headerView.findViewById(R.id.iv_zf);

        tvZj = (TextView) headerView.findViewById(R.id.tv_zj);
        ivZj = (ImageView) headerView.findViewById(R.id.iv_zj);

        tvZs = (TextView) headerView.findViewById(R.id.tv_zs);
        ivZs = (ImageView) headerView.findViewById(R.id.iv_zs);

        rlMore = (RelativeLayout) headerView.findViewById(R.id.rl_more);
        tvPlateAll = (TextView) headerView.findViewById(R.id.tv_plate_all);
        tvPlateTrade = (TextView) headerView.findViewById(R.id.tv_plate_trade);
        rlZf = (RelativeLayout) headerView.findViewById(R.id.rl_zf);
        rlZj = (RelativeLayout) headerView.findViewById(R.id.rl_zj);
        rlZs = (RelativeLayout) headerView.findViewById(R.id.rl_zs);
        llSortLabel = (LinearLayout) headerView.findViewById(R.id.ll_sort_label);
        llPlateType = (LinearLayout) headerView.findViewById(R.id.ll_plate_type);
        viewLine1 = headerView.findViewById(R.id.view_line1);
        orderByTv = (TextView) headerView.findViewById(R.id.tv_order_by);
        moreTv = (TextView) headerView.findViewById(R.id.tv_more);
        rightArrowIv = (ImageView) headerView.findViewById(R.id.iv_right_arrow);
        abnormalView = (LinearLayout) headerView.findViewById(R.id.abnormal_view);


        // 异动板块只在特定渠道下显示
        if(ChannelConfig.showAbnormalPlate()|| ChannelConfig.getChannelCode()==8635){
            abnormalView.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
        }else{
            abnormalView.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
        }

        // Grid type 2 selects the abnormal tile layout and binds marketDataMap key 2.
        abnormalAdapter = new PlateGridAdapter(2);
        abnormalGrid.setAdapter(abnormalAdapter);
        abnormalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Padded tiles are null, so tapping them does nothing.
                if(marketDataMap.get(2).get(position) == null) return;
                MarketStockVo marketVo = marketDataMap.get(2).get(position);
                    // Opens the tapped plate as a one-item list and also passes it under the key
                    // 'stock_vo'.
                    Vector<StockVo> list = new Vector<>();
                    list.add(new StockVo(marketVo.getStockName(),marketVo.getStockCode(), marketVo.getType(), false));
                    Bundle bunder = new Bundle();
                    bunder.putParcelable("stock_vo",list.get(0));
                StockNavigator.openStock(getActivity(), list, 0, bunder);
            }
        });
        abnormalMoreIv.setOnClickListener(this);
        rlPlateAll.setOnClickListener(this);
        rlPlateTrade.setOnClickListener(this);
        rlPlateConcept.setOnClickListener(this);
        rlMore.setOnClickListener(this);
        rlZf.setOnClickListener(this);
        rlZj.setOnClickListener(this);
        rlZs.setOnClickListener(this);
    }

    private void initRankingViews() {
        rankingGrid = (NoScrollGridView) footerView.findViewById(R.id.ranking_gridview_two);
        showAllTv = (TextView) footerView.findViewById(R.id.show_all);
        emptyLayout = (RelativeLayout) footerView.findViewById(R.id.rl_empty);
        emptyIv=(ImageView)footerView.findViewById(R.id.iv_empty);

        // Grid type 1 binds marketDataMap key 1, which holds the bottom group after reversal.
        rankingAdapter = new PlateGridAdapter(1);
        rankingGrid.setAdapter(rankingAdapter);
        rankingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In this class key 1 is only filled from decoded plates, so unlike the abnormal
                // grid there is no padding to skip.
                MarketStockVo marketVo = marketDataMap.get(1).get(position);
                Vector<StockVo> list = new Vector<>();
                list.add(new StockVo(marketVo.getStockName(), marketVo.getStockCode(), marketVo.getType(), false));
                Bundle bunder = new Bundle();
                bunder.putParcelable("stock_vo", list.get(0));
                StockNavigator.openStock(getActivity(), list, 0, bunder);
            }
        });
        showAllTv.setOnClickListener(this);
    }

	protected void initData() {
        // Page type 0 binds marketDataMap key 0.
        listAdapter = new PlateRowAdapter(0);
        listView.setAdapter(listAdapter);
        // Index 2 must exist before any abnormal reply is parsed, because parseAbnormalData and
        // handler message 2 call stockLists.get(2) without a size check.
        stockLists.clear();
        for (int i = 0; i < 3; i++) {
            ArrayList<MarketStockVo> list = new ArrayList<>();
            stockLists.add(list);
        }
        updateTabColors();
    }

    /**
     * Highlights the selected module tab (background, blue text, visible underline) from
     * plateModule. Highlights the selected sort button (blue text, selected triangle) from
     * sortType. The black or white palette is chosen from mLookFace.
     */
    private void updateTabColors() {
        // Returns while the header views have not been found yet, for example when called before
        // initViews.
        if (rlPlateAll == null) {
            return;
        }
        // All three tab backgrounds are cleared first, so only the selected one ends up
        // highlighted. A plateModule outside 105, 113 and 114 leaves all three cleared.
        rlPlateAll.setBackgroundResource(R.color.transparent);
        rlPlateConcept.setBackgroundResource(R.color.transparent);
        rlPlateTrade.setBackgroundResource(R.color.transparent);

        if (plateModule == 105) {
            if(mLookFace== ThemeMode.BLACK) {
                rlPlateAll.setBackgroundColor(-15789799);
                tvPlateAll.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                tvPlateTrade.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvConcept.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            }else{
                rlPlateAll.setBackgroundResource(R.color.white);
                tvPlateAll.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                tvPlateTrade.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                tvConcept.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
            }

            viewLineAll.setVisibility(View.VISIBLE);
            viewLineTrade.setVisibility(View.INVISIBLE);
            viewLineConcept.setVisibility(View.INVISIBLE);
        } else if (plateModule == 113) {
            if(mLookFace== ThemeMode.BLACK){
                rlPlateTrade.setBackgroundColor(-15789799);
                tvPlateAll.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvPlateTrade.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                tvConcept.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            }else {
                rlPlateTrade.setBackgroundResource(R.color.white);
                tvPlateAll.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                tvPlateTrade.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                tvConcept.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
            }
            viewLineAll.setVisibility(View.INVISIBLE);
            viewLineTrade.setVisibility(View.VISIBLE);
            viewLineConcept.setVisibility(View.INVISIBLE);
        } else if (plateModule == 114) {
            if(mLookFace== ThemeMode.BLACK){
                rlPlateConcept.setBackgroundColor(-15789799);
                tvPlateAll.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvPlateTrade.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvConcept.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
            }else {
                rlPlateConcept.setBackgroundResource(R.color.white);
                tvPlateAll.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                tvPlateTrade.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                tvConcept.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
            }

            viewLineAll.setVisibility(View.INVISIBLE);
            viewLineTrade.setVisibility(View.INVISIBLE);
            viewLineConcept.setVisibility(View.VISIBLE);
        }

        // A sortType other than 1, 17 or 25 leaves the sort buttons as they were.
        if (sortType == 1) {
            if(mLookFace== ThemeMode.BLACK){
                tvZf.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                tvZj.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvZs.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            }else {
                tvZf.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                tvZj.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                tvZs.setTextColor(getResources().getColor(R.color.theme_white_black_1));
            }

            ivZf.setImageResource(R.drawable.plate_lower_triangle_selected);
            ivZj.setImageResource(R.drawable.plate_lower_triangle_normal);
            ivZs.setImageResource(R.drawable.plate_lower_triangle_normal);
        } else if (sortType == 17) {
            if(mLookFace== ThemeMode.BLACK){
                tvZf.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvZj.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                tvZs.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            }else {
                tvZf.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                tvZj.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                tvZs.setTextColor(getResources().getColor(R.color.theme_white_black_1));
            }

            ivZf.setImageResource(R.drawable.plate_lower_triangle_normal);
            ivZj.setImageResource(R.drawable.plate_lower_triangle_selected);
            ivZs.setImageResource(R.drawable.plate_lower_triangle_normal);
        } else 	if (sortType == 25) {
            if(mLookFace== ThemeMode.BLACK){
                tvZf.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvZj.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tvZs.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
            }else {
                tvZf.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                tvZj.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                tvZs.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
            }

            ivZf.setImageResource(R.drawable.plate_lower_triangle_normal);
            ivZj.setImageResource(R.drawable.plate_lower_triangle_normal);
            ivZs.setImageResource(R.drawable.plate_lower_triangle_selected);
        }
    }


    /**
     * Ends the pull-to-refresh animation. handleResponse calls it after each decoded 2990 reply on
     * the refresh and auto tasks.
     */
    @Override
    public void afterResponse(){
        if(refreshListView!=null){
            refreshListView.onRefreshComplete();
        }
    }

	/**
	 * 构建自动刷新请求
	 */
	private RequestTask buildAutoRequest() {
		// Builds two packets: the top group of pageSize items with numType 0, and a numType 1
		// packet asking for pageSize + 1 items. The one-item difference lets handleResponse tell
		// the replies apart by count alone, so 16 items go to the list and 17 to the ranking grid.
		RequestPacket[] requests = new RequestPacket[2];

		if (autoMode) {
			// Picks the moduleTypes row from plateModule and sortType. 113 uses rows 3 to 5, 114
			// uses rows 6 to 8, and 105 or any other value uses rows 0 to 2. Within a group, 17
			// takes the middle row, 25 the last and any other sortType the first. For example, 114
			// with 25 gives row 8, which is {114, 25}.
			switch (plateModule) {
			case 113:
				if (sortType == 17) {
					requests[0] = buildRequest2990(0, 4, pageSize, 0);
					requests[0].setDescription("板块市场-行业-资金高" + pageSize);
					requests[1] = buildRequest2990(1, 4, pageSize + 1, 0);
					requests[1].setDescription("板块市场-行业-资金低" + pageSize);
				} else if (sortType == 25) {
					requests[0] = buildRequest2990(0, 5, pageSize, 0);
					requests[0].setDescription("板块市场-行业-涨速前" + pageSize);
					requests[1] = buildRequest2990(1, 5, pageSize + 1, 0);
					requests[1].setDescription("板块市场-行业-跌速前" + pageSize);
				} else {
					requests[0] = buildRequest2990(0, 3, pageSize, 0);
					requests[0].setDescription("板块市场-行业-涨幅前" + pageSize);
					requests[1] = buildRequest2990(1, 3, pageSize + 1, 0);
					requests[1].setDescription("板块市场-行业-跌幅前" + pageSize);
				}
				break;
			case 114:
				if (sortType == 17) {
					requests[0] = buildRequest2990(0, 7, pageSize, 0);
					requests[0].setDescription("板块市场-概念-资金高" + pageSize);
					requests[1] = buildRequest2990(1, 7, pageSize + 1, 0);
					requests[1].setDescription("板块市场-概念-资金低" + pageSize);
				} else if (sortType == 25) {
					requests[0] = buildRequest2990(0, 8, pageSize, 0);
					requests[0].setDescription("板块市场-概念-涨速前" + pageSize);
					requests[1] = buildRequest2990(1, 8, pageSize + 1, 0);
					requests[1].setDescription("板块市场-概念-跌速前" + pageSize);
				} else {
					requests[0] = buildRequest2990(0, 6, pageSize, 0);
					requests[0].setDescription("板块市场-概念-涨幅前" + pageSize);
					requests[1] = buildRequest2990(1, 6, pageSize + 1, 0);
					requests[1].setDescription("板块市场-概念-跌幅前" + pageSize);
				}
				break;
			default:
				if (sortType == 17) {
					requests[0] = buildRequest2990(0, 1, pageSize, 0);
					requests[0].setDescription("板块市场-综合-资金高" + pageSize);
					requests[1] = buildRequest2990(1, 1, pageSize + 1, 0);
					requests[1].setDescription("板块市场-综合-资金低" + pageSize);
				} else if (sortType == 25) {
					requests[0] = buildRequest2990(0, 2, pageSize, 0);
					requests[0].setDescription("板块市场-综合-涨速前" + pageSize);
					requests[1] = buildRequest2990(1, 2, pageSize + 1, 0);
					requests[1].setDescription("板块市场-综合-跌速前" + pageSize);
				} else {
					requests[0] = buildRequest2990(0, 0, pageSize, 0);
					requests[0].setDescription("板块市场-综合-涨幅前" + pageSize);
					requests[1] = buildRequest2990(1, 0, pageSize + 1, 0);
					requests[1].setDescription("板块市场-综合-跌幅前" + pageSize);
				}
				break;

			}

		}
		return new RequestTask(requests);
	}

    /**
     * Builds the abnormal-plates query as a 3001 packet wrapping one 401 sub-packet.
     * parseAbnormalData expects the reply in the same shape, with leading id 2 and request id 401.
     */
    private RequestPacket build3001Request(){
        int protocal = 3001;
        RequestPacket request = new RequestPacket(protocal);
        // The leading 2 is the same id that parseAbnormalData checks before it reads the reply.
        request.writeByte(2);
        RequestPacket subRequest = new RequestPacket(401);
        // Identifies the caller with user name, token, platform type and version, in that order.
        subRequest.writeString(UserManager.getInstance().getUserName());
        subRequest.writeString(TokenManager.getInstance().getToken());
        subRequest.writeByte(AppConfig.getInstance().getPlatformType());
        subRequest.writeString(AppInfo.getInstance().getVersion());
        subRequest.writeInt(4);
        calendar = Calendar.getInstance();
        // Writes today's date as an eight-digit yyyyMMdd integer, taken from the calendar field
        // that was just renewed.
        subRequest.writeInt(Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())).intValue());
        // Attaches the sub-packet with id 1 and the session token.
        request.addSubPacket(subRequest, 1, UserManager.getInstance().getSessionToken());
        return request;
    }

    /**
     * Asks for the latest figures of the current abnormal plates: type 107, a zero short, then the
     * plate codes. The reply branch in handleResponse checks for the same 107 before decoding.
     */
    private RequestTask build2955Request(){
        int protocal = 2955;
        RequestPacket request = new RequestPacket(protocal);
        request.writeShort(107);
        request.writeShort(0);
        request.writeStringVector(getAbnormalCodes());
        request.setDescription("2955-107-板块-异动板块");
        return new RequestTask(request);
    }

    /**
     * 异动板块的代码，最多4个
     */
    public Vector<String> getAbnormalCodes() {
        // Stops at the first null entry as well as at four. For example, [A, B, null, C] yields
        // only A and B, and an empty list yields an empty vector.
        Vector<String> codes = new Vector<>();
        for (int i = 0; i < 4 && i < stockLists.get(2).size() && stockLists.get(2).get(i) != null; i++) {
            codes.add(stockLists.get(2).get(i).getStockCode());
        }
        return codes;
    }

    /**
     * Copies vo's bkZf onto every abnormal plate among the first four whose code matches.
     * Duplicate codes are all updated, and a code not in the list changes nothing.
     */
    public void updateBkZf(MarketStockVo vo) {
        for (int i = 0; i < 4 && i < stockLists.get(2).size(); i++) {
            if (stockLists.get(2).get(i) != null && stockLists.get(2).get(i).getStockCode().equals(vo.getStockCode())) {
                stockLists.get(2).get(i).bkZf = vo.getBkZf();
            }
        }
    }

	/**
	 * 分页请求
	 * 
	 * @param prePageSize
	 *            前一个请求已请求的条目数
	 */
	private RequestTask buildPageRequests(int prePageSize, int totalSize) {
	    // The number of 50-item pages still needed after the first prePageSize items, rounded up.
	    // For totalSize 120 and prePageSize 50, (120 + 49 - 50) / 50 gives 2 pages, at offsets 50
	    // and 100. A totalSize of 50 or less gives zero pages and an empty task.
	    int pageCount = (totalSize +50 -1 -prePageSize)/50;
		RequestPacket[] requests = new RequestPacket[pageCount];
		// Writes the shared pageSize field. buildAutoRequest and the decode loop for refresh and
		// auto replies read the same field.
		pageSize = 50;
		// Chooses rows the same way as buildAutoRequest, but only requests numType 0. Page i
		// starts at offset (i + 1) * 50, so the first page begins right after the initial 50
		// items.
		switch (plateModule) {
		case 113:
			if (sortType == 17) {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 4, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-行业-资金-全部" + i);
				}
			} else if (sortType == 25) {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 5, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-行业-涨速-全部" + i);
				}
			} else {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 3, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-行业-涨幅-全部" + i);
				}
			}
			break;
		case 114:
			if (sortType == 17) {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 7, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-概念-资金-全部" + i);
				}
			} else if (sortType == 25) {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 8, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-概念-涨速-全部" + i);
				}
			} else {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 6, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-概念-涨幅-全部" + i);
				}
			}
			break;
		default:
			if (sortType == 17) {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 1, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-综合-资金-全部" + i);
				}
			} else if (sortType == 25) {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 2, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-综合-涨速-全部" + i);
				}
			} else {
				for (int i = 0; i < pageCount; i++) {
					requests[i] = buildRequest2990(0, 0, pageSize, (i + 1) * 50);
					requests[i].setDescription("板块市场-综合-涨幅-全部" + i);
				}
			}
			break;

		}
		return new RequestTask(requests);
	}
    /**
     * Writes the 2990 body in order: module code as a short, a fixed int, sort code as a byte,
     * numType as a byte, start offset as a short and count as a short. The local sortType shadows
     * the field, so only sortIndex decides the module and the sort.
     */
    private RequestPacket buildRequest2990(int numType, int sortIndex, int pageSize, int prePageSize) {
        int protocal = 2990;
        // sortIndex must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException.
        int moduleCode = moduleTypes[sortIndex][0];
        int sortType = moduleTypes[sortIndex][1];
        RequestPacket request = new RequestPacket(protocal);
        request.writeShort(moduleCode);
        request.writeInt(1085945);
        request.writeByte((byte) sortType);
        request.writeByte(numType);
        // prePageSize is the start offset in the server's ranking. For example, it is 100 for the
        // second page requested by buildPageRequests.
        request.writeShort(prePageSize);
        request.writeShort(pageSize);
        return request;

    }


    @Override
	public void netException(Request request, Exception ex) {
		super.netException(request, ex);
	}

	@Override
	public void handleResponse(Request request, Response baseResponse) {
		// Picks the branch by comparing the request with each stored task by identity. Any
		// exception inside, including one from a malformed packet, ends in the catch at the bottom
		// and leaves the current display as it was.
		try{
			if (request == autoRequest || request == refreshRequest ) {
				PacketResponse response = (PacketResponse) baseResponse;
				if (response == null) {
					return;
				}
				PacketResponse.ResponseData data = response.getResponseData();
				// This is the sortType stamped on the task when it was built. A reply that arrives
				// after the user switched the sort order no longer matches and is dropped.
				int sortTypeReq = ((Integer) (request.getExtraData())).intValue();
				if(sortType!=sortTypeReq){
					return;
				}
				if (data == null) {
					return;
				}

				if ((data.type == 2990)) {
					ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();
					PacketReader reader = new PacketReader(data.data);
					// One Stock2990Vo is reused for every item, and its values are copied into a
					// new MarketStockVo each round.
					Stock2990Vo stock = new Stock2990Vo();
					// The header of a 2990 reply holds the plate type, the decimal length, the
					// total count on the server and the number of items in this reply.
					int type = reader.readShort();

					int decLen = reader.readByte();
					int totalLen = reader.readShort();
					int dataLen = reader.readShort();

					// Drops replies for a module the user has already left, since plateModule may
					// have changed while the request was in flight.
					if(plateModule != type){
						return;
					}
					// Reads at most pageSize items even when dataLen is larger.
					for (int i = 0; i < dataLen && i < pageSize; i++) {
						MarketStockVo stockVo = new MarketStockVo();
						// One item that fails to decode drops the whole reply: nothing is posted
						// and afterResponse is not called.
						if(!stock.decode(reader, type, decLen)){
                            return;
                        }
						stockVo.setStockCode(stock.code);
						stockVo.setStockCode(stock.code);
						stockVo.checkIsSelfStock();
						stockVo.setStockName(stock.name);
						stockVo.setStockName(stock.name);
						// bkZf holds the text for the active sort. For 25 it is the formatted
						// stock.zsu plus a percent sign unless it is '--'. For 17 it is
						// stock.drzjlr minus stock.drzjlc as an amount, and otherwise the change
						// percent from stock.zx and stock.zshou.
						if(sortType==25){
							String zhangSu = ColorUtil.formatChange(stock.zsu, ChartFormat.formatValue(stock.zx,stock.decLen));
							if(!"--".equals(zhangSu)){
								zhangSu+="%";
							}
							stockVo.setBkZf(zhangSu);
							// Both arguments carry the same 10000 offset, so the call sees zsu
							// against 0 shifted by 10000. For example, zsu -35 becomes 9965
							// against 10000.
							stockVo.setBkColor(ColorUtil.getCompareColor(stock.zsu+10000, 10000));
						}else if(sortType == 17){
							// The subtraction happens in int; the result is widened to long only
							// to be formatted.
							int zjZhuLi = stock.drzjlr - stock.drzjlc;
							stockVo.setBkZf(Functions.formatAmount((long) zjZhuLi));
							stockVo.setBkColor(ColorUtil.getCompareColor(zjZhuLi, 0));
						}else {
							stockVo.setBkZf(ColorUtil.formatChangePercent(stock.zx, stock.zshou));
							stockVo.setBkColor(ColorUtil.getCompareColor(stock.zx, stock.zshou));
						}
						// bkZfColor always holds the change percent, whatever the sort order. The
						// adapters use it for tile background and text colors, and show it as the
						// main value under sorts 17 and 25.
						stockVo.bkZfColor = (ColorUtil.formatChangePercent(stock.zx, stock.zshou));

						// Copies stock.cfg and the up_cfg fields. Under sort 1 the adapters show
						// getCfgName and getCfgZf beneath the plate name.
						stockVo.setModule_id(stock.cfg);
						stockVo.setCfgName(stock.up_cfg_name);
						stockVo.setCfgZx(ChartFormat.formatValue(stock.up_cfg_zx, stock.up_cfg_decLen));
						stockVo.setCfgZf(ColorUtil.formatRate(stock.up_cfg_zf));
						stocks.add(stockVo);
                    }
                    reader.close();

                    if (autoMode) {
                        // 按返回条数区分前排(16条)和后排(17条)两组请求
                        int what;
                        // The reply size picks the target: 16 items is the top group and 17 the
                        // bottom group. Any other count, such as a short reply of 9 items, posts
                        // nothing.
                        switch (dataLen) {
                            case 16: {
                                ArrayList<MarketStockVo> topList = stockLists.get(0);
                                topList.clear();
                                topList.addAll(stocks);
                                what = 0;
                                break;
                            }
                            case 17: {
                                what = 1;
                                ArrayList<MarketStockVo> bottomList = stockLists.get(1);
                                bottomList.clear();
                                // The bottom group is reversed before it is stored, so the item
                                // the server sent first ends up last.
                                Collections.reverse(stocks);
                                bottomList.addAll(stocks);
                                break;
                            }
                            default:
                                what = -1;
                                break;
                        }
                        if (what != -1) {
                            ArrayList<MarketStockVo> showList = new ArrayList<>();
                            // Only the first 16 items go on screen. For the 17-item bottom group,
                            // this leaves out the item the server sent first, which moved from
                            // index 0 to 16 when the list was reversed.
                            for (int i = 0; i < stocks.size() && i < 16; i++) {
                                showList.add(i, stocks.get(i));
                            }
                            // showList is a new list, so later clear() calls on stockLists do not
                            // touch what the adapters bind.
                            Message msg = handler.obtainMessage(what, showList);
                            handler.sendMessage(msg);
                        }
                    } else {
                        // With autoMode off, one reply fills key 0 with every item. If totalLen
                        // exceeds the items in this reply, message 100 starts loading the
                        // remaining pages.
                        ArrayList<MarketStockVo> allList = stockLists.get(0);
                        allList.clear();
                        allList.addAll(stocks);
                        Message msg = handler.obtainMessage(0, allList);
                        handler.sendMessage(msg);
                        if (totalLen > dataLen) {
                            // Removing a pending 100 first means two quick replies start only one
                            // round of pages.
                            handler.removeMessages(100);
                            Message pageMsg = handler.obtainMessage(100, Integer.valueOf(totalLen));
                            handler.sendMessage(pageMsg);
                        }
                    }
                    // Ends the pull animation once per decoded 2990 reply.
                    afterResponse();
                } else if (data.type == 3001) {
                    // A 3001 packet arriving on these tasks is parsed the same way as the abnormal
                    // request's reply.
                    parseAbnormalData(data.data);
                }
            }else if (request == singleRequest) {
				PacketResponse response = (PacketResponse) baseResponse;
				if (response == null) {
					return;
				}
				PacketResponse.ResponseData data = response.getResponseData();
				// Page replies are dropped under the same sortType and plate type checks as
				// refresh and auto replies.
				int sortTypeReq = ((Integer) (request.getExtraData())).intValue();
                if(sortType!=sortTypeReq){
                    return;
                }
                if ((data == null)) {
                    return;
                }
                int protocal=data.type;

                if ((protocal == 2990)) {
                    ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();
                    PacketReader reader = new PacketReader(data.data);
                    Stock2990Vo stock = new Stock2990Vo();

                    int type = reader.readShort();

                    int decLen = reader.readByte();
                    int totalLen = reader.readShort();
                    int dataLen = reader.readShort();

                    if(plateModule != type){
                        return;
                    }
                    // Page replies decode at most 50 items, the page size that buildPageRequests
                    // asks for.
                    for (int i = 0; i < dataLen && i < 50; i++) {
                    	MarketStockVo stockVo = new MarketStockVo();
                        if(!stock.decode(reader, type, decLen)){
                            return;
                        }
						stockVo.setStockCode(stock.code);
						stockVo.setStockCode(stock.code);
						stockVo.checkIsSelfStock();
						stockVo.setStockName(stock.name);
						stockVo.setStockName(stock.name);
						if(sortType == 25){
							String zhangSu = ColorUtil.formatChange(stock.zsu, ChartFormat.formatValue(stock.zx,stock.decLen));
							if(!"--".equals(zhangSu)){
								zhangSu+="%";
							}
							stockVo.setBkZf(zhangSu);
							stockVo.setBkColor(ColorUtil.getCompareColor(stock.zsu+10000, 10000));
						}else if(sortType == 17){
							int zjZhuLi = stock.drzjlr - stock.drzjlc;
							stockVo.setBkZf(Functions.formatAmount((long) zjZhuLi));
							stockVo.setBkColor(ColorUtil.getCompareColor(zjZhuLi, 0));
						}else {
							stockVo.setBkZf(ColorUtil.formatChangePercent(stock.zx, stock.zshou));
							stockVo.setBkColor(ColorUtil.getCompareColor(stock.zx, stock.zshou));
						}
						stockVo.bkZfColor = (ColorUtil.formatChangePercent(stock.zx, stock.zshou));
						stockVo.setModule_id(stock.cfg);
						stockVo.setCfgName(stock.up_cfg_name);
						stockVo.setCfgZx(ChartFormat.formatValue(stock.up_cfg_zx, stock.up_cfg_decLen));
						stockVo.setCfgZf(ColorUtil.formatRate(stock.up_cfg_zf));
						stocks.add(stockVo);
                    }
                    reader.close();
                    // Pages are keyed by arrival order through pageIndex, not by the offset each
                    // page asked for.
                    stockPages.put(pageIndex, stocks);
                    pageIndex++;
                    /*当Pageindex 等于上次发送请求时所有返回最后一页时*/
                    if(dataLen<50 || stockPages.size() == (totalLen +50 -1 -50)/50){
                    	// Removing a pending 101 first collapses repeated signals into one.
                    	handler.removeMessages(101);
                        handler.sendEmptyMessage(101);
                    }

                }
            }else if (request == abnormalRequest) {
                PacketResponse response = (PacketResponse) baseResponse;
                if (response == null) {
                    return;
                }
                PacketResponse.ResponseData data = response.getResponseData();
                if (data == null) {
                    return;
                }
                // Only 3001 packets are parsed; any other type on this task is ignored.
                if(data.type == 3001){
                    byte[] bys = data.data;
                    parseAbnormalData(bys);
                }
			}else if (request == newestRiseRequest) {
                PacketResponse.ResponseData data = ((PacketResponse) baseResponse).getResponseData();
				if (data == null) {
					return;
				}
				byte[] bys = data.data;
				int protocal = data.type;
				if ((protocal == 2955) && bys != null) {
					PacketReader reader = new PacketReader(bys);
					// The header of a 2955 reply holds the type, a second value passed on to
					// decode, one skipped short, then the item count.
					int type = reader.readShort();
					int innerType = reader.readShort();
					reader.readShort();
                    int stockNum = reader.readShort();
                    if (type == 107) {
                        if(AppConfig.isTestBuild()) {
                            Log.i("s2955","板块 异动板块-处理返回的2955_107");
                        }
                        // One MarketStockVo is reused for every item. updateBkZf copies only its
                        // bkZf, so each round does not need its own object.
                        MarketStockVo stock = new MarketStockVo();
						for (int i = 0; i < stockNum; i++) {
							// An item that fails to decode is skipped: its plate keeps '--' or its
							// previous value, and the loop continues.
							if (stock.decode(reader, type, innerType)) {
								// Sets bkZf from getZxData and getClosePrice before it is matched
								// by code.
								stock.bkZf = ColorUtil.formatChangePercent(stock.getZxData(), stock.getClosePrice());
                                updateBkZf(stock);
                            }
                        }
                        //刷新异动板块涨幅
                        ArrayList<MarketStockVo> list = new ArrayList<>();
                        // A copy is sent so that message 103 pads the copy with nulls, not
                        // stockLists index 2 itself, which getAbnormalCodes and updateBkZf keep
                        // scanning.
                        list.addAll(stockLists.get(2));
                        Message msg = handler
                                .obtainMessage(103, list);
                        handler.sendMessage(msg);
                    }
                    reader.close();
                }
			}
		}catch (Exception e) {
			// Any exception from decoding or casting is printed and swallowed, so one bad packet
			// does not stop later replies from being handled.
			Functions.printException(e);
		}
	}

    /**
     * Reads a 3001 reply: an id byte, then for id 2 a request id and a service id, a skipped short
     * and a server flag byte handed to DataManager. Only a 401 sub-reply carries the JSON list of
     * abnormal plates.
     */
    private void parseAbnormalData(byte[] bys) {
        // Null or empty input is ignored, leaving the abnormal grid as it was.
        if (bys == null || bys.length == 0) return;
        PacketReader reader = new PacketReader(bys);
        int id = reader.readUnsignedByte();
        if(id ==2){
            int requestId = reader.readShort();
            int serviceId = reader.readShort();
            // Service id 2 ends parsing before the server flag is read.
            if(serviceId == 2){
                reader.close();
                return;
            }
            reader.readShort();
            DataManager.getInstance().setServerFlag(reader.readByte());
            if(requestId == 401){
                int infoType = reader.readByte();
                reader.readByte();
                String json = null;
                // Bit 0x2 of infoType marks the JSON as compressed: a short length, that many
                // bytes, decompressed and read as UTF-8. Any failure there leaves json null, and
                // the abnormal list then stays unchanged.
                if ((infoType & 0x2) == 0x2) {// 压缩
                    try {
                        int len = reader.readShort();
                        byte[] data = reader.readBytes(len);
                        byte[] outData = CompressUtil.decompress(data);
                        json = new String(outData, "UTF-8");
                    } catch (Exception e) {
                        json = null;
                    }
                } else {
                    json = reader.readString();
                }
                // A null or empty JSON string changes nothing. A non-empty one clears the abnormal
                // list even when it holds no items, while a JSON parse error goes to
                // handleResponse's catch before the list is touched.
                if (!TextUtils.isEmpty(json)) {
                    AbnormalChangeVo afVo = new com.google.gson.Gson().fromJson(json.trim(), AbnormalChangeVo.class);
                    ArrayList<MarketStockVo> list = stockLists.get(2);
                    list.clear();
                    if(afVo!=null && afVo.data!=null){
                        // Keeps at most the first four plates. bkZf starts as '--' until a 2955
                        // reply fills it in.
                        for(int i=0;i<afVo.data.size() && i<4;i++){
                            MarketStockVo boardVo =  new MarketStockVo();
                            boardVo.setStockCode(afVo.data.get(i).code);
                            boardVo.setStockCode(afVo.data.get(i).code);
                            boardVo.setStockName(afVo.data.get(i).name);
                            boardVo.setStockName(afVo.data.get(i).name);
                            boardVo.setBkZf("--");
                            boardVo.yd_time = afVo.data.get(i).time;
                            list.add(boardVo);
                        }
                    }
                    // Message 2 decides whether to fetch latest figures, and it receives the live
                    // stockLists index 2 list itself.
                    Message msg = handler.obtainMessage(2, list);
                    handler.sendMessage(msg);
                }
            }
        }
        reader.close();
    }

    /**
     * Builds and sends the page task for every item after the first 50. The task is stamped with
     * the current sortType so that a reply arriving after a sort change is dropped.
     */
    public void requestAllPages(int totalSize) {
        singleRequest = buildPageRequests(50, totalSize);
        singleRequest.setRequestName("板块市场----单次包 NioRequest");
        singleRequest.setExtraData(Integer.valueOf(sortType));
        registRequestListener(singleRequest);
        sendRequest(singleRequest);
    }

	/**
	 * Type 2 opens the abnormal-plates screen. Type 0 opens the full plate list, titled by
	 * plateModule and ordered by sortType, which is passed as 'plate_list_sequence'. Any other
	 * type does nothing.
	 */
	@Override
	public void openMarketList(int type) {
        if(type == 2){
            //异动板块
            Intent intent = new Intent(getActivity(), PlateAbnormalChangeActivity.class);
            startActivity(intent);
        }else if(type == 0) {
            Bundle data = new Bundle();
            // If plateModule is none of the three codes, no 'market_vo' is added to the extras.
            if (plateModule == 105) {
                data.putParcelable("market_vo", new MarketVo("板块综合", false, false, -100));
            } else if (plateModule == 113) {
                data.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
            } else if (plateModule == 114) {
                data.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
            }
            data.putInt("plate_list_sequence", sortType);
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(data);
            startActivity(intent);
        }
	}

	@Override
	public void refresh() {
		// Sends refreshRequest once now, installs autoRequest as the periodic task, then posts 102
		// to start the abnormal-plates loop. Both tasks are rebuilt from the current plateModule
		// and sortType, which is why every tab or sort click calls this.
		super.refresh();
		refreshRequest = buildAutoRequest();
		refreshRequest.setRequestName("板块市场----单次包 NioRequest");
		// handleResponse compares this stamp with sortType to drop stale replies.
		refreshRequest.setExtraData(Integer.valueOf(sortType));
		registRequestListener(refreshRequest);
		sendRequest(refreshRequest);
		int refreshTime =  AppConfig.getInstance().getRefreshTime();
		// A configured refresh time of 0 falls back to 10 seconds. The period is set in
		// milliseconds, so a setting of 5 becomes 5000.
		if (refreshTime == 0) {
			refreshTime = 10;
		}
		setAutoRequestPeriod(refreshTime * 1000);
		autoRequest = buildAutoRequest();
		autoRequest.setRequestName("板块市场----自动包  NioRequest");
		autoRequest.setExtraData(Integer.valueOf(sortType));
		registRequestListener(autoRequest);
		setAutoRequest(autoRequest);
		startAutoRequestPeriod();
		afterRefresh();

        // Posts 102 at once. The handler drops any pending 102 before rescheduling, so repeated
        // refreshes still keep a single 20-second loop.
        handler.sendEmptyMessage(102);
    }

    /**
     * Stores the task in abnormalRequest so handleResponse can recognize its reply. The sortType
     * stamp on it is not checked in that branch.
     */
    private void requestAbnormalPlates() {
        abnormalRequest = new RequestTask(build3001Request());
        abnormalRequest.setRequestName("板块市场----异动板块 3001数据 NioRequest");
        abnormalRequest.setExtraData(Integer.valueOf(sortType));
        registRequestListener(abnormalRequest);
        sendRequest(abnormalRequest);
    }

    /**
     * Only runs from handler message 2 when the abnormal list is non-empty. Since parsed entries
     * are never null, the 2955 request always carries at least one code.
     */
    private void requestAbnormalRise() {
        newestRiseRequest = build2955Request();
        newestRiseRequest.setRequestName("板块市场----异动板块最新涨幅 NioRequest");
        newestRiseRequest.setExtraData(Integer.valueOf(sortType));
        registRequestListener(newestRiseRequest);
        sendRequest(newestRiseRequest);

    }

    /**
     * Reloads on every show, and reports page state 1 to the app only while the fragment is
     * resumed and not hidden.
     */
    @Override
    public void show() {
        super.show();
        refresh();
        if (isResumed() && !isHidden()) {
            Log.d("platenewfrag", "show buryPointScreen");
            DzhApplication.getInstance().trackPageState(3003,1);
        }
    }

    /**
     * Reports page state 1 only when the page is visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            if (isPageVisible()) {
                Log.d("platenewfrag", "onResume buryPointScreen");
                DzhApplication.getInstance().trackPageState(3003,1);
            }
        }
    }

    @Override
    public void onPause() {
        // Removing 102 stops the abnormal-plates polling loop while paused; the next refresh()
        // starts it again.
        if (handler != null) {
            handler.removeMessages(102);
        }
        super.onPause();
        if (getUserVisibleHint() && !isHidden()) {
            if (isPageVisible()) {
                Log.d("platenewfrag", "onPause buryPointScreen");
                DzhApplication.getInstance().trackPageState(3003,2);
            }
        }
    }

    /**
     * Works like onPause: stops the polling loop and reports page state 2 if the fragment is still
     * resumed and not hidden.
     */
    @Override
    public void beforeHidden() {
        if (handler != null) {
            handler.removeMessages(102);
        }
        super.beforeHidden();
        if (isResumed() && !isHidden()) {
            Log.d("platenewfrag", "beforeHidden buryPointScreen");
            DzhApplication.getInstance().trackPageState(3003,2);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }

	/**
	 * Module tabs and sort buttons change plateModule or sortType, repaint the tabs and call
	 * refresh so both request tasks are rebuilt. The other clicks only open other screens. Every
	 * branch first records a click count.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.abnormal_moreTv:
                Functions.statisticsCount("", 20457);
                openMarketList(2);
                break;
            case R.id.show_all:
                Functions.statisticsCount("", 20462);
                openMarketList(0);
                break;
            case R.id.rl_plate_all:
                Functions.statisticsCount("", 20458);
                plateModule = 105;
                updateTabColors();
                refresh();
                break;
            case R.id.rl_plate_trade:
                Functions.statisticsCount("", 20459);
                plateModule = 113;
                updateTabColors();
                refresh();
                break;
            case R.id.rl_plate_concept:
                Functions.statisticsCount("", 20460);
                plateModule = 114;
                updateTabColors();
                refresh();
                break;
            case R.id.rl_zf:
                Functions.statisticsCount("", 20475);
                sortType = 1;
                updateTabColors();
                refresh();
                break;
            case R.id.rl_zj:
                Functions.statisticsCount("", 20476);
                sortType = 17;
                updateTabColors();
                refresh();
                break;
            case R.id.rl_zs:
                Functions.statisticsCount("", 20477);
                sortType = 25;
                updateTabColors();
                refresh();
                break;
            case R.id.rl_more:
                Functions.statisticsCount("", 20461);
                openMarketList(0);
                break;
                
            default:
                break;
		}

    }

    /**
     * 根据涨幅区间获得对应的背景色
     *
     * @param value 涨幅
     */
    public int getUpColor(String value) {
        // '--' keeps this starting value. Other values drop '.' and '%' and parse the rest, so the
        // bands assume two decimals. For example, '2.35%' becomes 235 and takes slot 2, '-1.50%'
        // becomes -150 and takes slot 7, and exactly 0 takes slot 5.
        int color=blackUpColors[5];
        if(!value.equals("--")) {
            // A string that is still not a number after stripping throws NumberFormatException to
            // the caller.
            int cfg = Integer.valueOf(value.replace(".", "").replace("%", ""));
            if (cfg > 400) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[0]: upColors[0];
            } else if (cfg > 300) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[1]: upColors[1];
            } else if (cfg > 200) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[2]: upColors[2];
            } else if (cfg > 100) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[3]: upColors[3];
            } else if (cfg > 0) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[4]: upColors[4];
            } else if (cfg == 0) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[5]: upColors[5];
            } else if (cfg > -100) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[6]: upColors[6];
            } else if (cfg > -200) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[7]: upColors[7];
            } else if (cfg > -300) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[8]: upColors[8];
            } else if (cfg > -400) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[9]: upColors[9];
            } else if (cfg > -1000) {
                color = mLookFace==ThemeMode.BLACK ? blackUpColors[10]: upColors[10];
            }
        }
        return color;
    }

    /**
     * 根据涨幅区间获得对应的文字颜色
     * @param value	涨幅
     */
    public int getDownColor(String value) {
        // Parses like getUpColor, with five bands: above 100, above 0, exactly 0, above -100 and
        // above -1000. For example, '-0.50%' becomes -50 and takes slot 3.
        int color=blackDownColors[2];
        if(!value.equals("--")) {
            int cfg = Integer.valueOf(value.replace(".", "").replace("%", ""));
            if (cfg > 100) {
                color = mLookFace==ThemeMode.BLACK ? blackDownColors[0]: downColors[0];
            } else if (cfg > 0) {
                color = mLookFace==ThemeMode.BLACK ? blackDownColors[1]: downColors[1];
            } else if (cfg == 0) {
                color = mLookFace==ThemeMode.BLACK ? blackDownColors[2]: downColors[2];
            } else if (cfg > -100) {
                color = mLookFace==ThemeMode.BLACK ? blackDownColors[3]: downColors[3];
            } else if (cfg > -1000) {
                color = mLookFace==ThemeMode.BLACK ? blackDownColors[4]: downColors[4];
            }
        }
        return color;
    }
    /**
     * Shows marketDataMap[pageType] four tiles per row. Each tile's tag holds its flat index,
     * which rowClickListener uses to find the plate.
     */
    class PlateRowAdapter extends BaseAdapter {
        int pageType = -1;
        PlateRowAdapter(int type) {
            pageType = type;
        }

        @Override
        public int getCount() {
            if(marketDataMap.get(pageType) == null||marketDataMap.get(pageType).size()<=0){
            	return 0;
            }
            // Rounds up, so 16 items give 4 rows, and 17 give 5 rows with a single tile in the
            // last one.
            return (marketDataMap.get(pageType).size()+3)/4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            View view = convertView;
            // Views are inflated once and their subviews cached in a RowHolder tag for reuse.
            if (convertView == null) {
                holder = new RowHolder();
                view = (View) LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_new_list_item_view, null);
                holder.plateItem1 = view.findViewById(R.id.plate_item1);
                holder.plateName1 = (TextView) view.findViewById(R.id.plate_name1);
                holder.plateValue1 = (TextView) view.findViewById(R.id.plate_value1);
                holder.stockName1 = (TextView) view.findViewById(R.id.stock_name1);
                holder.stockValue1 = (TextView) view.findViewById(R.id.stock_value1);

                holder.plateItem2 = view.findViewById(R.id.plate_item2);
                holder.plateName2 = (TextView) view.findViewById(R.id.plate_name2);
                holder.plateValue2 = (TextView) view.findViewById(R.id.plate_value2);
                holder.stockName2 = (TextView) view.findViewById(R.id.stock_name2);
                holder.stockValue2 = (TextView) view.findViewById(R.id.stock_value2);

                holder.plateItem3 = view.findViewById(R.id.plate_item3);
                holder.plateName3 =  (TextView) view.findViewById(R.id.plate_name3);
                holder.plateValue3 =  (TextView) view.findViewById(R.id.plate_value3);
                holder.stockName3 =  (TextView) view.findViewById(R.id.stock_name3);
                holder.stockValue3 = (TextView) view.findViewById(R.id.stock_value3);

                holder.plateItem4 = view.findViewById(R.id.plate_item4);
                holder.plateName4 = (TextView) view.findViewById(R.id.plate_name4);
                holder.plateValue4 = (TextView) view.findViewById(R.id.plate_value4);
                holder.stockName4 = (TextView) view.findViewById(R.id.stock_name4);
                holder.stockValue4 = (TextView) view.findViewById(R.id.stock_value4);
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }

            // The first tile always exists because position is below getCount. Under sort 1 it
            // shows bkZf with the cfg name and percent. Under 17 and 25 it shows bkZfColor as the
            // main value and bkZf under a fixed label.
            if (sortType == 1) {
                holder.plateName1.setText(marketDataMap.get(pageType).get(position * 4 + 0).getStockName());
                holder.plateValue1.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).getBkZf());
                holder.stockName1.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).getCfgName());
                holder.stockValue1.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).getCfgZf());
            } else if(sortType==17){
                holder.plateName1.setText(marketDataMap.get(pageType).get(position * 4 + 0).getStockName());
                holder.plateValue1.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).bkZfColor);
                holder.stockName1.setText("主力净买");
                holder.stockValue1.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).getBkZf());
            }else {
                holder.plateName1.setText(marketDataMap.get(pageType).get(position * 4 + 0).getStockName());
                holder.plateValue1.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).bkZfColor);
                holder.stockName1.setText("5分钟涨速");
                holder.stockValue1.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).getBkZf());
            }

            // The tag holds the flat index position * 4 + 0; for example, row 2 covers items 8 to
            // 11.
            holder.plateItem1.setTag(position * 4 + 0);
            holder.plateItem1.setOnClickListener(rowClickListener);
            holder.plateItem1.setVisibility(View.VISIBLE);
            // Background and text colors follow bkZfColor under every sort order, not the sorted
            // value.
            holder.plateItem1.setBackgroundColor(getUpColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).bkZfColor));

            int downTxtColorItem1= getDownColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 0).bkZfColor);
            holder.plateName1.setTextColor(downTxtColorItem1);
            holder.plateValue1.setTextColor(downTxtColorItem1);
            holder.stockName1.setTextColor(downTxtColorItem1);
            holder.stockValue1.setTextColor(downTxtColorItem1);

            // Tiles past the end of the list are made INVISIBLE rather than GONE, so the last row
            // keeps their layout space.
            if (marketDataMap.get(pageType).size() > position * 4 + 1) {
                if (sortType == 1) {
                    holder.plateName2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getStockName());
                    holder.plateValue2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getBkZf());
                    holder.stockName2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getCfgName());
                    holder.stockValue2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getCfgZf());
                } else if(sortType==17){
                    holder.plateName2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getStockName());
                    holder.plateValue2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).bkZfColor);
                    holder.stockName2.setText("主力净买");
                    holder.stockValue2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getBkZf());
                }else {
                    holder.plateName2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getStockName());
                    holder.plateValue2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).bkZfColor);
                    holder.stockName2.setText("5分钟涨速");
                    holder.stockValue2.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).getBkZf());
                }

                holder.plateItem2.setTag(position * 4 + 1);
                holder.plateItem2.setOnClickListener(rowClickListener);
                holder.plateItem2.setBackgroundColor(getUpColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).bkZfColor));

                holder.plateItem2.setVisibility(View.VISIBLE);
                int downTxtColorItem2= getDownColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 1).bkZfColor);
                holder.plateName2.setTextColor(downTxtColorItem2);
                holder.plateValue2.setTextColor(downTxtColorItem2);
                holder.stockName2.setTextColor(downTxtColorItem2);
                holder.stockValue2.setTextColor(downTxtColorItem2);
            } else {
                holder.plateItem2.setVisibility(View.INVISIBLE);
            }

            if (marketDataMap.get(pageType).size() > position * 4 + 2) {
                if (sortType == 1) {
                    holder.plateName3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getStockName());
                    holder.plateValue3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getBkZf());
                    holder.stockName3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getCfgName());
                    holder.stockValue3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getCfgZf());
                } else if(sortType==17){
                    holder.plateName3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getStockName());
                    holder.plateValue3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).bkZfColor);
                    holder.stockName3.setText("主力净买");
                    holder.stockValue3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getBkZf());
                }else {
                    holder.plateName3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getStockName());
                    holder.plateValue3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).bkZfColor);
                    holder.stockName3.setText("5分钟涨速");
                    holder.stockValue3.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).getBkZf());
                }

                holder.plateItem3.setTag(position * 4 + 2);
                holder.plateItem3.setOnClickListener(rowClickListener);
                holder.plateItem3.setVisibility(View.VISIBLE);
                holder.plateItem3.setBackgroundColor(getUpColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).bkZfColor));

                int downTxtColorItem3= getDownColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 2).bkZfColor);
                holder.plateName3.setTextColor(downTxtColorItem3);
                holder.plateValue3.setTextColor(downTxtColorItem3);
                holder.stockName3.setTextColor(downTxtColorItem3);
                holder.stockValue3.setTextColor(downTxtColorItem3);
            } else {
                holder.plateItem3.setVisibility(View.INVISIBLE);
            }

            if (marketDataMap.get(pageType).size() > position * 4 + 3) {
                if (sortType == 1) {
                    holder.plateName4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getStockName());
                    holder.plateValue4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getBkZf());
                    holder.stockName4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getCfgName());
                    holder.stockValue4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getCfgZf());
                } else if(sortType==17){
                    holder.plateName4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getStockName());
                    holder.plateValue4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).bkZfColor);
                    holder.stockName4.setText("主力净买");
                    holder.stockValue4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getBkZf());
                }else {
                    holder.plateName4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getStockName());
                    holder.plateValue4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).bkZfColor);
                    holder.stockName4.setText("5分钟涨速");
                    holder.stockValue4.setText(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).getBkZf());
                }

                holder.plateItem4.setTag(position * 4 + 3);
                holder.plateItem4.setOnClickListener(rowClickListener);
                holder.plateItem4.setVisibility(View.VISIBLE);
                holder.plateItem4.setBackgroundColor(getUpColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).bkZfColor));

                int downTxtColorItem4= getDownColor(marketDataMap.get(Integer.valueOf(pageType)).get(position * 4 + 3).bkZfColor);
                holder.plateName4.setTextColor(downTxtColorItem4);
                holder.plateValue4.setTextColor(downTxtColorItem4);
                holder.stockName4.setTextColor(downTxtColorItem4);
                holder.stockValue4.setTextColor(downTxtColorItem4);
            } else {
                holder.plateItem4.setVisibility(View.INVISIBLE);
            }

            if(mLookFace == ThemeMode.WHITE) {

            } else {

            }
            return view;
        }

        class RowHolder {
            View plateItem1;
            TextView plateName1;
            TextView plateValue1;
            TextView stockName1;
            TextView stockValue1;

            View plateItem2;
            TextView plateName2;
            TextView plateValue2;
            TextView stockName2;
            TextView stockValue2;

            View plateItem3;
            TextView plateName3;
            TextView plateValue3;
            TextView stockName3;
            TextView stockValue3;

            View plateItem4;
            TextView plateName4;
            TextView plateValue4;
            TextView stockName4;
            TextView stockValue4;
        }

        /**
         * Reads the tapped tile's flat index from its tag and opens that plate from key 0, the
         * only page type this fragment creates the adapter with.
         */
        View.OnClickListener rowClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                MarketStockVo marketVo = marketDataMap.get(0).get(position);
                    Vector<StockVo> list = new Vector<>();
                    list.add(new StockVo(marketVo.getStockName(), marketVo.getStockCode(), marketVo.getType(), false));
                    Bundle bunder = new Bundle();
                    bunder.putParcelable("stock_vo", list.get(0));
                    StockNavigator.openStock(getActivity(), list, 0, bunder);
            }
        };

        /**
         * The argument is not used: getView reads mLookFace when binding, so rebinding is enough
         * to apply a theme.
         */
        public void setLookFace(ThemeMode lookFace){
            notifyDataSetChanged();
        }
    }

    /**
     * One adapter class serves two grids. gridType 2 uses the abnormal tile layout with name,
     * value and time, and any other type uses the ranking tile layout. Each instance has a single
     * type, so recycled views always carry the matching holder.
     */
    class PlateGridAdapter extends BaseAdapter {
        int gridType = -1;

        PlateGridAdapter(int type) {
            gridType = type;
        }

        @Override
        public int getCount() {
            // Counts the list as it is, null padding included, so the abnormal grid shows four
            // tiles even when fewer plates exist.
            if (marketDataMap.get(gridType) != null) {
                return marketDataMap.get(gridType).size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            View view = convertView;
            if (convertView == null) {
                holder = new GridHolder();
                if(gridType==2){
                    view = (View) LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_abnormal_grid, null);
                    holder.contentLayout=(LinearLayout)view.findViewById(R.id.content_ll);
                    holder.plateName = (CustomTextView) view.findViewById(R.id.plate_name);
                    holder.plateValue = (TextView) view.findViewById(R.id.plate_value);
                    holder.timeValue = (TextView) view.findViewById(R.id.time_value);
                }else {
                    view = (View) LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_grid, null);
                    holder.plateItem = (LinearLayout) view.findViewById(R.id.plate_item);
                    holder.plateName = (CustomTextView) view.findViewById(R.id.plate_name);
                    holder.plateValue = (TextView) view.findViewById(R.id.plate_value);
                    holder.stockName = (TextView) view.findViewById(R.id.stock_name);
                    holder.stockValue = (TextView) view.findViewById(R.id.stock_value);
                }
                view.setTag(holder);
            } else {
                holder = (GridHolder) view.getTag();
            }
            if(gridType==2){
                // Null padding from the constructor or from handler message 103 shows as '--'.
                if (marketDataMap.get(gridType).get(position) != null) {
                    holder.plateName.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getStockName());
                    holder.plateValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getBkZf());
                    holder.timeValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).yd_time);
                } else {
                    holder.plateName.setText("--");
                    holder.plateValue.setText("--");
                    holder.timeValue.setText("--");
                }
                if(mLookFace==ThemeMode.WHITE){
                    holder.contentLayout.setBackgroundResource(R.drawable.theme_white_plate_abnormal_grid_item_bg);
                    holder.plateName.setTextColor(-14540254);
                    // The '--' test must come first because '--' also starts with '-'. After it, a
                    // leading '-' takes the falling color and anything else the rising color.
                    if (holder.plateValue.getText().toString().startsWith("--")) {
                        holder.plateValue.setTextColor(-14540254);
                    } else if (holder.plateValue.getText().toString().startsWith("-")) {
                        holder.plateValue.setTextColor(-16668101);
                    } else {
                        holder.plateValue.setTextColor(-1099463);
                    }
                }else {
                    holder.contentLayout.setBackgroundResource(R.drawable.theme_black_plate_abnormal_grid_item_bg);
                    holder.plateName.setTextColor(Color.WHITE);
                    if (holder.plateValue.getText().toString().startsWith("--")) {
                        holder.plateValue.setTextColor(Color.WHITE);
                    } else if (holder.plateValue.getText().toString().startsWith("-")) {
                        holder.plateValue.setTextColor(-16668101);
                    } else {
                        holder.plateValue.setTextColor(-1099463);
                    }

                }
            }else {
                // Ranking tiles take their background and text colors from bkZfColor, as list
                // tiles do.
                holder.plateItem.setBackgroundColor(getUpColor(marketDataMap.get(Integer.valueOf(gridType)).get(position).bkZfColor));

            // Text is chosen per sortType the same way as in the row adapter.
            if (sortType == 1) {
                holder.plateName.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getStockName());
                holder.plateValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getBkZf());
                holder.stockName.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getCfgName());
                holder.stockValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getCfgZf());
            } else if(sortType==17){
                holder.plateName.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getStockName());
                holder.plateValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).bkZfColor);
                holder.stockName.setText("主力净买");
                holder.stockValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getBkZf());
            }else {
                holder.plateName.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getStockName());
                holder.plateValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).bkZfColor);
                holder.stockName.setText("5分钟涨速");
                holder.stockValue.setText(marketDataMap.get(Integer.valueOf(gridType)).get(position).getBkZf());
            }
                int downTxtColor= getDownColor(marketDataMap.get(Integer.valueOf(gridType)).get(position).bkZfColor);
                holder.plateName.setTextColor(downTxtColor);
                holder.plateValue.setTextColor(downTxtColor);
                holder.stockName.setTextColor(downTxtColor);
                holder.stockValue.setTextColor(downTxtColor);
            }

            return view;
        }

        class GridHolder {
            LinearLayout contentLayout;
            LinearLayout plateItem;
            CustomTextView plateName;
            TextView plateValue;
            TextView stockName;
            TextView stockValue;
            TextView timeValue;
        }

        /**
         * As in PlateRowAdapter, the argument is ignored and rebinding applies the theme.
         */
        public void setLookFace(ThemeMode lookFace){
            notifyDataSetChanged();
        }
    }

    /**
     * 更改模式
     */
    @Override
    public void changeLookFace(ThemeMode lookFace) {
		super.changeLookFace(lookFace);
		// Returns early when there is no theme or no attached activity, since the getResources and
		// getActivity calls below need an attached fragment.
		if (lookFace == null || getActivity() == null) {
			return;
		}
		if (abnormalAdapter != null) {
			// Setting the adapter again makes the grid rebuild its tiles rather than reuse views
			// bound in the old theme.
			abnormalGrid.setAdapter(abnormalAdapter);
			abnormalAdapter.setLookFace(lookFace);
		}
        if (listAdapter != null) {
            listAdapter.setLookFace(lookFace);
        }
        if (rankingAdapter != null) {
            rankingGrid.setAdapter(rankingAdapter);
            rankingAdapter.setLookFace(lookFace);
        }
        // The tab highlight is repainted for the new theme before the theme-wide colors below are
        // applied.
        updateTabColors();
        switch (lookFace) {
			case WHITE:
				if (rootView != null) {
                    rootView.setBackgroundColor(-1710619);
                }
                // Checking headerView and footerView guards their child views, which initViews
                // finds from them.
                if (headerView != null) {
                    abnormalView.setBackgroundColor(Color.WHITE);
                    abnormalLabel.setBackgroundResource(R.drawable.theme_white_market_label_bg_2);
                    llSortLabel.setBackgroundColor(getResources().getColor(R.color.theme_white_gray_5));
                    llPlateType.setBackgroundColor(-1051138);
                    viewLine1.setBackgroundColor(-2697514);
                    orderByTv.setTextColor(-14540254);
                    moreTv.setTextColor(-13408564);
                    tvPlateAll.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                    tvPlateTrade.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                    tvConcept.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                    rightArrowIv.setImageResource(R.drawable.plate_white_right_arrow);
                    abnormalMoreIv.setColorFilter(getResources().getColor(R.color.theme_white_more_filter));
                    abnormalLabelTv.setTextColor(-13421773);
                    divLine1.setBackgroundResource(R.color.theme_white_market_divider_block);
                    divLine2.setBackgroundResource(R.color.theme_white_market_divider_block);
                }
                if (footerView != null) {
                    showAllTv.setBackgroundColor(-657931);
                    showAllTv.setTextColor(-10066330);
                    emptyIv.setImageResource(R.drawable.plate_white_empty);
                }
                if (listView != null) {
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                    listView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                }
                break;
			case BLACK:
				if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources()
                            .getColor(R.color.theme_black_market_bg_color));
                }
                if (headerView != null) {
                    abnormalView.setBackgroundColor(-15197404);
                    abnormalLabel.setBackgroundResource(R.drawable.theme_black_market_label_bg_2);
                    llSortLabel.setBackgroundColor(-15394008);
                    llPlateType.setBackgroundColor(-15130837);
                    viewLine1.setBackgroundColor(-13879735);
                    orderByTv.setTextColor(Color.WHITE);
                    moreTv.setTextColor(-12153345);
                    tvPlateAll.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                    tvPlateTrade.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                    tvConcept.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                    rightArrowIv.setImageResource(R.drawable.plate_right_arrow);
                    abnormalMoreIv.setColorFilter(getResources().getColor(R.color.theme_black_more_filter));
                    abnormalLabelTv.setTextColor(getActivity().getResources()
                            .getColor(R.color.theme_black_market_list_label_name));
                    divLine1.setBackgroundResource(R.color.theme_black_market_divider_block);
                    divLine2.setBackgroundResource(R.color.theme_black_market_divider_block);
                }
                if (footerView != null) {
                    showAllTv.setBackgroundColor(-14736851);
                    showAllTv.setTextColor(-8616031);
                    emptyIv.setImageResource(R.drawable.plate_black_empty);
                }
                if (listView != null) {
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                    listView.setBackgroundColor(-15789799);
                }
                tvPlateAll.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                tvPlateTrade.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                tvConcept.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                break;
			default:
				break;
		}
	}
}
