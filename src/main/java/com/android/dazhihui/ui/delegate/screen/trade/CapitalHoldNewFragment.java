/*
 * Shows a trading account's capital summary and its stock holdings, and opens buy, sell, quote or
 * detail screens for a chosen holding. onCreateView reads screenType from the arguments. That
 * value picks one of two request sets, and the column and field-key lookups to match. The method
 * then wires a three-page capital pager, a tap-to-expand holdings list and a pull-to-refresh
 * quick-entrust list, and finally calls requestData. handleResponse tells replies apart by request
 * identity. The first capital or summary reply after a (re)load sends requestPositions once,
 * guarded by isFirstRequest. The positions reply fills positionVector and colors, which the
 * adapters read. onPause, onResume, show and reloadData clear that shared state and restart the
 * chain.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.callback.ExtraViewListener;
import com.android.dazhihui.ui.delegate.model.CapitalSummary;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.query.RequestDispatcher;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.delegate.view.AutoFitTextView;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.NormalProgressBar;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StockNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Fragment hosted inside a TradeCommonStock activity; the buy and sell paths for local markets
 * cast getActivity() to that type.
 */
public class CapitalHoldNewFragment extends DelegateBaseFragment {
    /**
     * Orders holdings by their "1065" value, largest first. A row that is null or lacks the value
     * sorts ahead of one that has it. For example, "300" against "100.5" returns a positive number
     * when arg0 holds 100.5, so the 300 row comes first.
     */
    public static final Comparator<Hashtable<String, String>> VALUE_COMPARATOR = new Comparator<Hashtable<String, String>>() {
        @Override
        public int compare(Hashtable<String, String> arg0,
                           Hashtable<String, String> arg1) {
            if (arg0 == null || TextUtils.isEmpty(arg0.get("1065")))
                return -1;
            if (arg1 == null || TextUtils.isEmpty(arg1.get("1065")))
                return 1;
            return (int) (Double.valueOf(arg1.get("1065")) - Double.valueOf(arg0.get("1065")));
        }
    };

    /**
     * Stays -1 when there are no arguments. In that case the fragment uses the 11104/11146
     * requests; any other value uses 12666 or 12994 with 12654.
     */
    private int screenType = -1;
    private int category;
    private String selectedCode;
    private String selectedAccount;
    private RelativeLayout lRelativeLayout;
    /**
     * Built on first use in showDetailPopup and reused afterwards; tvValues holds its value cells,
     * one per entry of labels.
     */
    SelfPopwindow detailPopup;
    /**
     * labels and codes are parallel arrays from ColumnConfig. codes[i] is the hashtable key whose
     * value shows beside labels[i], and only these keys are copied into each holding row.
     */
    private String[] labels;
    private String[] codes;
    CustomTextView[] tvValues;

    private TextView tv;
    private TextView tv1;
    private NormalProgressBar capitalNpb;
    private TextView tvUpdateTime;
    private LinearLayout linearUpdateTime;

    /**
     * positionAdapter drives the plain holdings list; capitalAdapter drives the three-page capital
     * pager.
     */
    private PositionAdapter positionAdapter;
    private CapitalSummaryAdapter capitalAdapter;
    /**
     * Summaries for pager pages 0, 1 and 2; they stay null until a capital reply has at least one
     * row, and the pager shows "--" until then.
     */
    private CapitalSummary sumAll;
    private CapitalSummary sumSe;
    private CapitalSummary sumGemSb;
    /**
     * positionVector and colors are index-aligned: colors[k] is the text color for
     * positionVector[k]. handleResponse fills them together and reloadData clears them together.
     */
    private Vector<Hashtable<String, String>> positionVector;
    private Vector<Integer> colors;
    private LinearLayout headerLinearLayout;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    private ListView listView;
    private ImageView moneyIcon;
    private TextView moneyText;
    /**
     * refreshListView is the pull-to-refresh wrapper; refreshableListView is the ListView inside
     * it, which takes the quick-entrust adapter.
     */
    private DzhRefreshListView refreshListView;
    private ListView refreshableListView;
    private LinearLayout tableLayout;
    private HoldListAdapter quickEntrustAdapter;

    private View root;
    private int capitalCount;
    private int pCount;
    /**
     * Defaults, replaced by RequestDispatcher field keys when those exist; PositionAdapter.getView
     * reads keys[0] through keys[7], so any replacement needs at least eight entries.
     */
    private String[] titles = {"", "", "", "", "", "", "", ""};
    private String[] keys = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021"};

    /**
     * Request objects are kept as fields because handleResponse matches each reply by reference
     * against them; positionRequestNew is used when screenType is not -1.
     */
    private TradeRequest2 positionRequest = null;// 持仓请求包
    private TradeRequest2 positionRequestNew;
    private int sortColumnIndex;
    private int sortParam;
    /**
     * Repaints lRelativeLayout; RowClickListener posts to it 100 ms after the last row's menu
     * collapses.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lRelativeLayout.invalidate();
        }
    };
    /**
     * 当前行的持仓数据下标
     */
    private int selectedPosition = -1;
    /**
     * True after a (re)load until the first capital or summary reply arrives; that reply is what
     * sends requestPositions.
     */
    private boolean isFirstRequest = true;
    /**
     * Set by onPause and by the transfer button; onResume reloads once when it is set, then clears
     * it.
     */
    private boolean isReturn = false;
    /**
     * Guard read by reloadData; each caller in this class sets it true first.
     */
    private boolean needRefresh = true;
    private ChartStyle chartStyle;
    private TradeRequest2 summaryRequest;
    private TradeRequest2 accountRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional. Without them screenType stays -1 and category stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            screenType = bundle.getInt("");
            this.category = bundle.getInt("category");
        }
        root = inflater.inflate(R.layout.xc_layout_chicang_new, container, false);
        headerLinearLayout = (LinearLayout) root.findViewById(R.id.cc_header);
        tv = (TextView) root.findViewById(R.id.market_value);
        tv1 = (TextView) root.findViewById(R.id.total_balance);
        // The header strip and the capital block take turns: the header only for the 12666/12994
        // summary, the capital pager only for the default mode.
        if (screenType != -1) {
            headerLinearLayout.setVisibility(View.VISIBLE);
            ((LinearLayout) root.findViewById(R.id.capital_layout)).setVisibility(View.GONE);
        } else {
            headerLinearLayout.setVisibility(View.GONE);
            ((LinearLayout) root.findViewById(R.id.capital_layout)).setVisibility(View.VISIBLE);
        }

        viewFlow = (ViewFlow) root.findViewById(R.id.xc_viewpage);
        indic = (CircleFlowIndicator) root.findViewById(R.id.xc_indic_viewpage);
        listView = (ListView) root.findViewById(R.id.xc_listView);

        moneyIcon = (ImageView) root.findViewById(R.id.moneyPicture);
        moneyText = (TextView) root.findViewById(R.id.moneyText);
        lRelativeLayout = (RelativeLayout) root.findViewById(R.id.rl);

        moneyIcon.setBackgroundResource(R.drawable.c_china);
        moneyText.setText("");

        capitalNpb = (NormalProgressBar) root.findViewById(R.id.txtProgress);

        tvUpdateTime = (TextView) root.findViewById(R.id.tv_updateTime);
        linearUpdateTime = (LinearLayout) root.findViewById(R.id.linear_updateTime);
        tableLayout = (LinearLayout) root.findViewById(R.id.ll_table);
        refreshListView = (DzhRefreshListView) root.findViewById(R.id.cardlist_listview);

        // For this channel id the tip row is shown and several captions are replaced, one of them
        // with the cost/price caption.
        if (8657 == AppConfig.getChannelId()) {
            root.findViewById(R.id.layCapitalTip).setVisibility(View.VISIBLE);
            final TextView tv4 = (TextView) root.findViewById(R.id.tv_1);
            final TextView tv7 = (TextView) root.findViewById(R.id.tv_2);
            final TextView tv8 = (TextView) root.findViewById(R.id.tv_4);
            tv4.setText("");
            tv7.setText("");
            tv8.setText("参考成本/现价");
            final TextView tv9 = (TextView) root.findViewById(R.id.tvMarketValue);
            tv9.setText("");
        }
        // When the first lookup for the non-default mode returns no label array, a second lookup
        // is tried.
        String[][] keysAndLabels = null;
        if (screenType != -1) {
            keysAndLabels = ColumnConfig.getColumns("");
            if (keysAndLabels[0] == null) {
                keysAndLabels = ColumnConfig.getColumns("");
            }
        } else {
            keysAndLabels = ColumnConfig.getColumns("");
        }
        labels = keysAndLabels[0];
        codes = keysAndLabels[1];
        // If either array is missing, both fall back to a single empty column. This keeps the
        // loops over codes and labels working instead of throwing on null.
        if (labels == null || codes == null) {
            labels = new String[]{""};
            codes = new String[]{""};
        }

        // Field keys come from the positions request id for this mode, with 11147 as the fallback.
        // Element 0 holds the keys and element 1 the titles, so fewer than two elements keeps the
        // defaults.
        List list = null;
        if (screenType != -1) {
            list = RequestDispatcher.getInstance().getFieldKeys("12655");
            if (list == null) {
                list = RequestDispatcher.getInstance().getFieldKeys("11147");
            }
        } else {
            list = RequestDispatcher.getInstance().getFieldKeys("11147");
        }
        if (list != null && list.size() >= 2) {
            keys = (String[]) list.get(0);
            titles = (String[]) list.get(1);
        }

        for (int i = 0; i < keys.length; i++) {
            if ("1065".equals(keys)) {
                sortColumnIndex = i;
                break;
            }
        }

        // Made visible here, though setViewMode a few lines below may hide it again depending on
        // the chart style.
        tableLayout.setVisibility(View.VISIBLE);
        colors = new Vector<Integer>();
        positionVector = new Vector<Hashtable<String, String>>();
        positionAdapter = new PositionAdapter(getActivity());
        listView.setAdapter(positionAdapter);

        // Must run after refreshListView is looked up above, and before setViewMode, which toggles
        // its visibility.
        initQuickEntrustList();

        chartStyle = AppConfig.getInstance().getChartStyle();
        setViewMode(chartStyle);

        capitalAdapter = new CapitalSummaryAdapter(getActivity());
        viewFlow.setAdapter(capitalAdapter);
        viewFlow.setFlowIndicator(indic);
        // Page 0 shows the progress bar and hides the update time; pages 1 and 2 do the reverse.
        // The icon for each page matches the summary that CapitalSummaryAdapter puts at that
        // position.
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onSwitched(View view, int position) {
                if (position == 0) {
                    moneyIcon.setBackgroundResource(R.drawable.c_china);
                    capitalNpb.setVisibility(View.VISIBLE);
                    linearUpdateTime.setVisibility(View.GONE);
                    moneyText.setText("");
                } else if (position == 1) {
                    moneyIcon.setBackgroundResource(R.drawable.us);
                    capitalNpb.setVisibility(View.GONE);
                    linearUpdateTime.setVisibility(View.VISIBLE);
                    moneyText.setText("");
                } else if (position == 2) {
                    moneyIcon.setBackgroundResource(R.drawable.c_hk);
                    capitalNpb.setVisibility(View.GONE);
                    linearUpdateTime.setVisibility(View.VISIBLE);
                    moneyText.setText("");
                }
            }
        });
        prepareRequests();

        // Starts the chain: the capital or summary reply then triggers the positions request
        // through handleResponse.
        requestData(true);
        return root;
    }

    /**
     * 初始化快速交易列表
     */
    private void initQuickEntrustList() {
        // Pulling from the end of the list, with scrolling still allowed while a refresh runs.
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshableListView = (ListView) refreshListView.getRefreshableView();
        quickEntrustAdapter = new HoldListAdapter((BaseActivity) getActivity());

        // Same column lookup and fallback as in onCreateView, kept separately for the
        // quick-entrust list.
        String[][] keysAndLabels0 = null;
        if (screenType != -1) {
            keysAndLabels0 = ColumnConfig.getColumns("");
            if (keysAndLabels0[0] == null) {
                keysAndLabels0 = ColumnConfig.getColumns("");
            }
        } else {
            keysAndLabels0 = ColumnConfig.getColumns("");
        }
        String[] titles0 = keysAndLabels0[0];
        String[] keys0 = keysAndLabels0[1];

        if (titles0 == null || keys0 == null) {
            titles0 = new String[]{""};
            keys0 = new String[]{""};
        } else {
            // Finds the "1320" column and appends "%" to its title unless one is already there, so
            // the percent sign appears once even if this runs again on the same titles.
            int k = -1;
            for (int i = 0; i < keys0.length; i++) {
                if (keys0[i].equals("1320")) {
                    k = i;
                    break;
                }
            }
            if (k != -1) {
                if (!titles0[k].contains("%")) {
                    titles0[k] += "%";
                }
            }
        }
        refreshableListView.setAdapter(quickEntrustAdapter);
        quickEntrustAdapter.setExpandable(true);
        quickEntrustAdapter.setRowClickable(true);

        // Rows in the quick list are colored by the "1064" value, with color type 1.
        quickEntrustAdapter.setColorKey("1064");
        quickEntrustAdapter.setColumns(titles0, keys0);
        quickEntrustAdapter.setColorType(1);
        // Each action reads the code from "1036", the market from "1021" and the account from
        // "1019" in the record. The market code decides which trade screen the buy or sell routing
        // opens.
        ExtraViewListener extraViewListener = new ExtraViewListener() {
            @Override
            public void onViewClick(FundRecord record, int viewId) {
                if (viewId == R.id.tv_buy) {
                    Hashtable<String, String> hashtable = record.getData();
                    String code = Functions.toSafeString(hashtable.get("1036"));
                    String market = Functions.toSafeString(hashtable.get("1021"));
                    String account = Functions.toSafeString(hashtable.get("1019"));
                    openBuyScreen(code, "", market, account);
                } else if (viewId == R.id.tv_sell) {
                    Hashtable<String, String> hashtable = record.getData();
                    String code = Functions.toSafeString(hashtable.get("1036"));
                    String market = Functions.toSafeString(hashtable.get("1021"));
                    String account = Functions.toSafeString(hashtable.get("1019"));
                    openSellScreen(code, "", market, account);
                } else if (viewId == R.id.tv_hq) {
                    Bundle bundle = new Bundle();
                    Hashtable<String, String> hashtable = record.getData();
                    String code = Functions.toSafeString(hashtable.get("1036"));
                    String name = Functions.toSafeString(hashtable.get("1037"));
                    String fullCode = Functions.toMarketCode(code, Functions.toSafeString(hashtable.get("1021")));
                    StockVo stockVo = new StockVo(name, fullCode, 1, false);
                    bundle.putParcelable("stock_vo", stockVo);
                    StockNavigator.openStock(CapitalHoldNewFragment.this.getActivity(), new Vector<StockVo>(java.util.Collections.singletonList(stockVo)), 0, bundle);
                } else if (viewId == R.id.tv_detail) {
                    showDetailPopup(record.getData());
                }
            }

            @Override
            public void onViewBind(View view, FundRecord record) {
            }
        };
        // Registers the expandable menu layout and the four view ids whose clicks reach
        // onViewClick.
        quickEntrustAdapter.setQuickMenu(R.layout.trade_quick_entrust_layout_new, extraViewListener, R.id.tv_buy, R.id.tv_sell, R.id.tv_hq, R.id.tv_detail);
    }

    /**
     * ORIGINAL style shows the pull-to-refresh quick list, and any other style shows the table.
     * The null checks allow calls before onCreateView has looked the views up.
     */
    public void setViewMode(ChartStyle chartStyle) {
        this.chartStyle = chartStyle;
        if (chartStyle == ChartStyle.ORIGINAL) {
            if (tableLayout != null) {
                tableLayout.setVisibility(View.GONE);
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (tableLayout != null) {
                tableLayout.setVisibility(View.VISIBLE);
            }
            if (refreshListView != null) {
                refreshListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示详情弹出窗口
     */
    private void showDetailPopup(Hashtable<String, String> hashtable) {
        // Null or empty data opens nothing.
        if (hashtable == null || hashtable.size() <= 0) {
            return;
        }
        int length = labels.length;
        // The rows are built once from the labels present at that time; later calls only rewrite
        // the value cells.
        if (detailPopup == null) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout lTableLayout = (TableLayout) linearLayout.findViewById(R.id.auto_table);
            TableRow[] tableRows = new TableRow[length];
            CustomTextView[] ctvNames = new CustomTextView[length];
            tvValues = new CustomTextView[length];

            for (int i = 0; i < labels.length; i++) {
                TableRow tb_row = new TableRow(getActivity());
                tableRows[i] = tb_row;
                tableRows[i].setGravity(Gravity.CENTER);

                ctvNames[i] = new CustomTextView(getActivity());
                ctvNames[i].setWidth(0);
                // Name cells take weight 1 and value cells weight 2, so each value gets two thirds
                // of the row width.
                TableRow.LayoutParams param = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                ctvNames[i].setLayoutParams(param);
                ctvNames[i].setTextColor(0xff6478b5);
                ctvNames[i].setGravity(Gravity.LEFT);
                ctvNames[i].setMaxSize(50);
                ctvNames[i].setPadding(50, 5, 10, 5);
                tableRows[i].addView(ctvNames[i]);
                ctvNames[i].setText(labels[i]);

                tvValues[i] = new CustomTextView(getActivity());
                tvValues[i].setWidth(0);
                TableRow.LayoutParams param1 = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 2.0f);
                tvValues[i].setLayoutParams(param1);
                tvValues[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                String title = codes[i];
                // In this row the value color follows the sign of the profit: red above zero,
                // market_down_color below zero, gray at zero.
                if (title.equals("1064") && labels[i].equals("")) {
                    String tempProfit = hashtable.get(codes[i]);
                    if (Functions.parseFloat(tempProfit) > 0.0f) {
                        tvValues[i].setTextColor(Color.RED);
                    } else if (Functions.parseFloat(tempProfit) < 0.0f) {
                        tvValues[i].setTextColor(getResources().getColor(R.color.market_down_color));
                    } else
                        tvValues[i].setTextColor(Color.GRAY);
                }
                tvValues[i].setGravity(Gravity.LEFT);
                tvValues[i].setMaxSize(50);
                tvValues[i].setPadding(50, 5, 50, 5);
                tableRows[i].addView(tvValues[i]);
                tvValues[i].setText("--");
                lTableLayout.addView(tableRows[i]);
            }
            detailPopup = new SelfPopwindow(getActivity());
            detailPopup.setContent(linearLayout);
            detailPopup.setTitle("");
        }
        // Values that are empty or only whitespace show "--". Others pass through
        // TradeManager.formatValue keyed by their column code.
        for (int i = 0; i < length; i++) {
            if (!TextUtils.isEmpty(Functions.toSafeString(hashtable.get(codes[i])).trim()))
                tvValues[i].setText(TradeManager.formatValue(codes[i], hashtable.get(codes[i])));
            else
                tvValues[i].setText("--");
        }

        detailPopup.showAtView(getActivity().getWindow().getDecorView());
    }

    /**
     * Routes by parsed market code. Codes 2–5, and any code not listed, switch the host
     * TradeCommonStock to tab 0 with the stock code set. Codes 17, 21, 9 and 10 each check a
     * feature flag first; when it is off they show a prompt and return without navigating.
     */
    private void openBuyScreen(String stockCode, String stockName, String marketCode, String account) {
        Bundle bundle = new Bundle();
        Resources resources = getActivity().getResources();
        switch (Functions.parseInt(marketCode)) {
            case 2:
            case 3:
            case 4:
            case 5:
                ((TradeCommonStock) getActivity()).stockCode = stockCode;
                ((TradeCommonStock) getActivity()).switchTo(0);
                break;
            // 港股通
            case 17:
                if (!AppConfig.isHkConnectShSupported()) {
                    promptTrade("现有交易功能暂不支持沪港通交易");
                    return;
                }
                // The two target screens read the code under different keys: "scode" for
                // TradeCommonStock2 and "codes" for GgtEntrust.
                if (AppConfig.isHkHiTrade()) {
                    bundle.putInt("type", 0);
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("", 0);
                    startActivity(TradeCommonStock2.class, bundle);
                } else {
                    bundle.putString("codes", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("type", 0);
                    bundle.putInt("", 0);
                    startActivity(GgtEntrust.class, bundle);
                }
                break;
            case 21:
                if (!AppConfig.isHkConnectSzSupported()) {
                    promptTrade("现有交易功能暂不支持深港通交易");
                    return;
                }
                if (AppConfig.isHkHiTrade()) {
                    bundle.putInt("type", 0);
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("", 1);
                    startActivity(TradeCommonStock2.class, bundle);
                } else {
                    bundle.putString("codes", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("type", 0);
                    bundle.putInt("", 1);
                    startActivity(GgtEntrust.class, bundle);
                }
                break;

            case 9:
            case 10:
                if (!AppConfig.isThreeBoardSupported()) {
                    promptTrade("现有交易功能暂不支持新三板交易");
                    return;
                }
                // The two three-board entry paths differ only in id_Mark and mark_type. Each
                // branch ends in break, so neither falls through into default.
                if (AppConfig.usesNewThreeTradeEntrust()) {
                    bundle.putInt("screenId", 0);
                    bundle.putInt("id_Mark", 22032);
                    bundle.putInt("mark_type", 9);
                    bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMR));
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    startActivity(ThreeTradeFragmentActivity.class, bundle);
                    break;
                } else {
                    bundle.putInt("screenId", 0);
                    bundle.putInt("id_Mark", 11146);
                    bundle.putInt("mark_type", 2);
                    bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMR));
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    startActivity(ThreeTradeFragmentActivity.class, bundle);
                    break;
                }

            default:
                ((TradeCommonStock) getActivity()).stockCode = stockCode;
                ((TradeCommonStock) getActivity()).switchTo(0);
                break;
        }
    }

    /**
     * Mirrors openBuyScreen with the sell values: "type" 1, screenId 1 and tab 1. For local
     * markets it also sets stockAccount on the host, which the buy path leaves alone.
     */
    private void openSellScreen(String stockCode, String stockName, String marketCode, String account) {
        Bundle bundle = new Bundle();
        Resources resources = getActivity().getResources();
        switch (Functions.parseInt(marketCode)) {
            case 2:
            case 3:
            case 4:
            case 5:
                ((TradeCommonStock) getActivity()).stockCode = stockCode;
                ((TradeCommonStock) getActivity()).stockAccount = account;
                ((TradeCommonStock) getActivity()).switchTo(1);
                break;
            // 港股通
            case 17:
                if (!AppConfig.isHkConnectShSupported()) {
                    promptTrade("现有交易功能暂不支持沪港通交易");
                    return;
                }
                if (AppConfig.isHkHiTrade()) {
                    bundle.putInt("type", 1);
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("", 0);
                    startActivity(TradeCommonStock2.class, bundle);
                } else {
                    bundle.putString("codes", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("type", 1);
                    bundle.putInt("", 0);
                    startActivity(GgtEntrust.class, bundle);
                }
                break;
            case 21:
                if (!AppConfig.isHkConnectSzSupported()) {
                    promptTrade("现有交易功能暂不支持深港通交易");
                    return;
                }
                if (AppConfig.isHkHiTrade()) {
                    bundle.putInt("type", 1);
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("", 1);
                    startActivity(TradeCommonStock2.class, bundle);
                } else {
                    bundle.putString("codes", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putInt("type", 1);
                    bundle.putInt("", 1);
                    startActivity(GgtEntrust.class, bundle);
                }
                break;

            case 9:
            case 10:
                if (!AppConfig.isThreeBoardSupported()) {
                    promptTrade("现有交易功能暂不支持新三板交易");
                    return;
                }
                if (AppConfig.usesNewThreeTradeEntrust()) {
                    bundle.putInt("screenId", 1);
                    bundle.putInt("id_Mark", 22032);
                    bundle.putInt("mark_type", 9);
                    bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMC));
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    startActivity(ThreeTradeFragmentActivity.class, bundle);
                    break;
                } else {
                    bundle.putInt("screenId", 1);
                    bundle.putInt("id_Mark", 11146);
                    bundle.putInt("mark_type", 2);
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", account);
                    bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMC));
                    startActivity(ThreeTradeFragmentActivity.class, bundle);
                    break;
                }

            default:
                ((TradeCommonStock) getActivity()).stockCode = stockCode;
                ((TradeCommonStock) getActivity()).stockAccount = account;
                ((TradeCommonStock) getActivity()).switchTo(1);
                break;
        }
    }

    //持仓点击时的监听器
    class RowClickListener implements View.OnClickListener {

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping a row body toggles its menu. For example, with row 2 open, tapping row 2
            // again sets -1, and tapping row 5 opens row 5 instead.
            if (v.getId() == R.id.xc_list_content) {
                if (selectedPosition != position) {
                    selectedPosition = position;
                } else {
                    selectedPosition = -1;
                }
            }
            // Buy and sell also record the chosen code and account in selectedCode and
            // selectedAccount before routing.
            if (v.getId() == R.id.tv_buy) {
                selectedCode = positionVector.get(position).get("1036");
                String marketCode = positionVector.get(position).get("1021");
                selectedAccount = positionVector.get(position).get("1019");
                openBuyScreen(selectedCode, "", marketCode, selectedAccount);
            } else if (v.getId() == R.id.tv_sell) {
                selectedCode = positionVector.get(position).get("1036");
                String marketCode = positionVector.get(position).get("1021");
                selectedAccount = positionVector.get(position).get("1019");
                openSellScreen(selectedCode, "", marketCode, selectedAccount);
            } else if (v.getId() == R.id.tv_hq) {

                Bundle bundle = new Bundle();
                String code = Functions.toSafeString(positionVector.get(position).get("1036"));
                String stockCode = Functions.toSafeString(positionVector.get(position).get("1037"));
                String marketCode = Functions.toMarketCode(code, Functions.toSafeString(positionVector.get(position).get("1021")));
                StockVo stockVo = new StockVo(stockCode, marketCode, 1, false);
                bundle.putParcelable("stock_vo", stockVo);
                StockNavigator.openStock(getActivity(), new Vector<StockVo>(java.util.Collections.singletonList(stockVo)), 0, bundle);
            } else if (v.getId() == R.id.tv_detail) {
                showDetailPopup(positionVector.get(position));
            }

            // Redraws so that getView shows or hides each row's menu according to
            // selectedPosition.
            positionAdapter.notifyDataSetChanged();
            if (selectedPosition != -1) {
                // When the last row opens, the list scrolls to it so its menu is not left below
                // the visible area.
                if (selectedPosition == positionVector.size() - 1) {
                    listView.setSelection(selectedPosition);
                }
            }

            // When the last row closes, the layout is repainted after 100 ms through handler.
            if (selectedPosition == -1 && position == positionVector.size() - 1) {
                handler.sendEmptyMessageDelayed(0, 100L);
            }
        }
    }

    //持仓页适配器
    class PositionAdapter extends BaseAdapter {
        private int index;
        private LayoutInflater inflater;

        public void setIndex(int index) {
            this.index = index;
        }

        public PositionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows positionVector, so clearing it in reloadData empties the list once
            // notified.
            return positionVector.size();
        }

        @Override
        public Object getItem(int position) {
            return positionVector.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //持仓页item
        class PositionViewHolder {
            AutoFitTextView leftTextT;
            AutoFitTextView leftTextB;
            AutoFitTextView rightTextT;
            AutoFitTextView rightTextT1;
            AutoFitTextView rightTextC;
            AutoFitTextView rightTextC1;
            AutoFitTextView rightTextB;
            AutoFitTextView rightTextB1;

            LinearLayout content;
            LinearLayout lltmpmenu;
            TextView buy;
            TextView sell;
            TextView hq;
            TextView detail;
        }

        /**
         * On first inflation the holder goes in the plain tag and the listener in a keyed tag
         * under lltmpmenu's id. Recycled views get both back from those tags.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PositionViewHolder holder;
            View ret;
            RowClickListener l;
            if (convertView == null) {
                holder = new PositionViewHolder();
                ret = inflater.inflate(R.layout.xc_layout_listview_item, null);
                holder.content = (LinearLayout) ret.findViewById(R.id.xc_list_content);
                holder.leftTextT = (AutoFitTextView) ret.findViewById(R.id.xcData0name);
                holder.leftTextB = (AutoFitTextView) ret.findViewById(R.id.xcData0value);
                holder.rightTextT = (AutoFitTextView) ret.findViewById(R.id.xcData1value1);
                holder.rightTextT1 = (AutoFitTextView) ret.findViewById(R.id.xcData1value2);
                holder.rightTextC = (AutoFitTextView) ret.findViewById(R.id.xcData2value1);
                holder.rightTextC1 = (AutoFitTextView) ret.findViewById(R.id.xcData2value2);
                holder.rightTextB = (AutoFitTextView) ret.findViewById(R.id.xcData3value1);
                holder.rightTextB1 = (AutoFitTextView) ret.findViewById(R.id.xcData3value2);

                holder.lltmpmenu = (LinearLayout) ret.findViewById(R.id.ll_fastMenu);
                holder.buy = (TextView) ret.findViewById(R.id.tv_buy);
                holder.sell = (TextView) ret.findViewById(R.id.tv_sell);
                holder.hq = (TextView) ret.findViewById(R.id.tv_hq);
                holder.detail = (TextView) ret.findViewById(R.id.tv_detail);
                l = new RowClickListener();
                holder.content.setOnClickListener(l);
                holder.buy.setOnClickListener(l);
                holder.sell.setOnClickListener(l);
                holder.hq.setOnClickListener(l);
                holder.detail.setOnClickListener(l);
                ret.setTag(holder);
                ret.setTag(holder.lltmpmenu.getId(), l);
            } else {
                holder = (PositionViewHolder) convertView.getTag();
                l = (RowClickListener) convertView.getTag(holder.lltmpmenu.getId());
                ret = convertView;
            }

            l.setPosition(position);
            // The eight text cells show keys[0]–keys[7] of the row; a key missing from the row
            // gives null, which shows as empty text.
            holder.leftTextT.setText(positionVector.get(position).get(keys[0]));
            holder.leftTextB.setText(positionVector.get(position).get(keys[1]));
            holder.rightTextT.setText(positionVector.get(position).get(keys[2]));
            holder.rightTextT1.setText(positionVector.get(position).get(keys[3]));
            holder.rightTextC.setText(positionVector.get(position).get(keys[4]));
            holder.rightTextC1.setText(positionVector.get(position).get(keys[5]));
            holder.rightTextB.setText(positionVector.get(position).get(keys[6]));
            holder.rightTextB1.setText(positionVector.get(position).get(keys[7]));
            // Uses the precomputed color when colors already covers this index. Otherwise it
            // applies the same rule as handleResponse: the "1064" value, else "1320" without its
            // "%", else "0". For example, a "1320" of "-2.5%" gives "-2.5", which gets
            // market_down_color.
            int color;
            if (colors != null && colors.size() > position) {
                color = colors.get(position);
            } else {
                String yinkui = positionVector.get(position).get("1064");
                if (TextUtils.isEmpty(yinkui)) {
                    String rate = positionVector.get(position).get("1320");
                    if (!TextUtils.isEmpty(rate)) {
                        yinkui = rate.replace("%", "");
                    } else {
                        yinkui = "0";
                    }
                }
                color = getProfitColor(yinkui);
            }

            holder.leftTextT.setTextColor(color);
            holder.leftTextB.setTextColor(color);
            holder.rightTextT.setTextColor(color);
            holder.rightTextT1.setTextColor(color);
            holder.rightTextC.setTextColor(color);
            holder.rightTextC1.setTextColor(color);
            holder.rightTextB.setTextColor(color);
            holder.rightTextB1.setTextColor(color);

            // Only the selected row shows its quick menu; every other row, including recycled
            // views, hides it.
            if (selectedPosition != -1 && position == selectedPosition) {
                holder.lltmpmenu.setVisibility(View.VISIBLE);
            } else {
                holder.lltmpmenu.setVisibility(View.GONE);
            }

            return ret;
        }
    }

    /**
     * 发送资金请求
     */
    public void requestData(boolean isDialog) {
        // Nothing is sent and no loading indicator shows while not logged in.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // The summary request uses "12994" when screenType is 1 and "12666" otherwise.
        if (screenType != -1) {
            TradeResult localTradeResultp = TradeManager.createRequest(
                    screenType == 1 ? "12994" : "12666").put("1028", "0").put("2315", "3");
            TradePacket localTradePacket3 = new TradePacket(localTradeResultp.toBytes());
            summaryRequest = new TradeRequest2(
                    new TradePacket[]{localTradePacket3});
            registRequestListener(summaryRequest);
            // Both requests here are sent with true; isDialog only reaches showLoading below.
            sendRequest(summaryRequest, true);
        } else {
            TradeResult tradeResult = TradeManager.createRequest("11104").put("1028", "").put("1234", "1");
            TradePacket tradePacket = new TradePacket(tradeResult.toBytes());
            accountRequest = new TradeRequest2(
                    new TradePacket[]{tradePacket});
            registRequestListener(accountRequest);
            sendRequest(accountRequest, true);
        }
        showLoading(isDialog);
    }

    /**
     * 发送持仓数据的请求
     * isDialog 请求时是否弹窗
     */
    public void requestPositions(boolean isDialog) {
        // Same login guard as requestData; this is called from handleResponse after the first
        // capital or summary reply.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        if (screenType != -1) {
            TradeResult localTradeResult = TradeManager.createRequest("12654")
                    .put("1206", "")
                    .put("1277", "");
            // Field "1026" is 4 when screenType is 1 and 1 otherwise.
            localTradeResult.put("1026", screenType == 1 ? 4 : 1).put("2315", "3");
            TradePacket localTradePacket2 = new TradePacket(localTradeResult.toBytes());
            positionRequestNew = new TradeRequest2(
                    new TradePacket[]{localTradePacket2});
            // The listener is registered before sending so the reply comes back through
            // handleResponse.
            registRequestListener(positionRequestNew);
            sendRequest(positionRequestNew, isDialog);
        } else {
            TradeResult localTradeResult = TradeManager.createRequest("11146")
                    .put("1019", "")
                    .put("1036", "")
                    .put("1206", "")
                    .put("1277", "");
            TradePacket localTradePacket2 = new TradePacket(localTradeResult.toBytes());
            positionRequest = new TradeRequest2(
                    new TradePacket[]{localTradePacket2});
            registRequestListener(positionRequest);
            sendRequest(positionRequest, isDialog);
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The superclass runs first; this class then tests the request against each stored request
        // in turn.
        super.handleResponse(request, response);
        if (request == accountRequest) {
            PacketResponse2 _PacketResponse2 = (PacketResponse2) response;
            TradePacket tradePacket = _PacketResponse2.getPacket();
            if (TradePacket.checkResponse(tradePacket, getActivity())) {
                // The positions request is sent before the success check, so holdings still load
                // when the capital reply reports an error.
                if (isFirstRequest) {//第一次发送请求
                    requestPositions(true);//请求持仓数据
                }
                isFirstRequest = false;

                TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
                boolean success = tradeResult.isSuccess();
                if (!success) {
                    Toast mToast = Toast.makeText(getActivity(),
                            tradeResult.getMessage(), Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                // With zero rows the summaries keep their earlier values, which are null on the
                // first load, and only the update time and pager refresh.
                capitalCount = tradeResult.getRowCount();
                if (capitalCount > 0) {
                    sumAll = new CapitalSummary();
                    sumSe = new CapitalSummary();
                    sumGemSb = new CapitalSummary();
                    boolean isAllCap = false;
                    boolean isSCap = false;
                    boolean isGCap = false;
                    // Rows are read from last to first, and mark "0", "1" or "2" picks the summary
                    // to fill. A later row read (lower index) overwrites an earlier one unless
                    // that earlier one had "1415" equal to "1", which locks that summary. Example:
                    // rows 0 and 2 both have mark 0 and row 2 is flagged, so row 2 is read first
                    // and locks, and row 0 is skipped. With no flag on either, row 0 would win.
                    for (int i = capitalCount - 1; i >= 0; i--) {
                        String mark = tradeResult.getString(i, "1028");
                        String capitalValue_str = tradeResult.getString(i,
                                "1087");
                        String capitalProfit_str = tradeResult.getString(i,
                                "1065");
                        String capitalNowProfit_str = tradeResult.getString(i,
                                "1064");
                        String capitalUseProfit_str = tradeResult.getString(i,
                                "1078");
                        String capitalWithdrawProfit_str = tradeResult.getString(i,
                                "1079");

                        if (mark.equals("0") && !isAllCap) {
                            String flag = tradeResult.getString(
                                    i, "1415");

                            // Progress percent is the "1065" value divided by the "1087" value to
                            // three decimals, and stays 0 when the "1087" value parses to zero.
                            // Example: 2500 over 10000 gives 0.25.
                            float f = Functions.parseFloat(capitalValue_str);
                            float percent = 0.0f;
                            if (f != 0.0f) {
                                percent = Functions.divide(capitalProfit_str, capitalValue_str, 3).floatValue();
                            }

                            capitalNpb.setText("");
                            capitalNpb.setPercent(percent);

                            sumAll.setCapital(capitalValue_str);
                            sumAll.setMarketValue(capitalProfit_str);
                            sumAll.setProfit(capitalNowProfit_str);
                            sumAll.setAvailable(capitalUseProfit_str);
                            sumAll.setWithdrawable(capitalWithdrawProfit_str);

                            if (flag != null && flag.equals("1")) {
                                isAllCap = true;
                            }

                        } else if (mark.equals("1") && !isSCap) {
                            String flag = tradeResult.getString(i, "1415");
                            sumSe.setCapital(capitalValue_str);
                            sumSe.setMarketValue(capitalProfit_str);
                            sumSe.setProfit(capitalNowProfit_str);
                            sumSe.setAvailable(capitalUseProfit_str);
                            sumSe.setWithdrawable(capitalWithdrawProfit_str);

                            if (flag != null && flag.equals("1")) {
                                isSCap = true;
                            }

                        } else if (mark.equals("2") && !isGCap) {
                            String flag = tradeResult.getString(i, "1415");
                            sumGemSb.setCapital(capitalValue_str);
                            sumGemSb.setMarketValue(capitalProfit_str);
                            sumGemSb.setProfit(capitalNowProfit_str);
                            sumGemSb.setAvailable(capitalUseProfit_str);
                            sumGemSb.setWithdrawable(capitalWithdrawProfit_str);

                            if (flag != null && flag.equals("1")) {
                                isGCap = true;
                            }

                        }

                    }
                }

                // Records when this reply arrived; pages 1 and 2 of the pager show it.
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("");
                String dateString = formatter.format(date);
                tvUpdateTime.setText(dateString);

                // Makes the pager re-read sumAll, sumSe and sumGemSb for its three pages.
                capitalAdapter.notifyDataSetChanged();
            }
        }

        if (request == summaryRequest) {
            PacketResponse2 _PacketResponse2 = (PacketResponse2) response;
            TradePacket tradePacket = _PacketResponse2.getPacket();
            if (TradePacket.checkResponse(tradePacket, getActivity())) {
                // Same one-time positions trigger as for the capital reply, again before the
                // success check.
                if (isFirstRequest) {
                    requestPositions(true);
                }
                isFirstRequest = false;

                TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
                if (!tradeResult.isSuccess()) {
                    promptTrade(tradeResult.getMessage());
                    return;
                }
                int count = tradeResult.getRowCount();
                if (count > 0) {
                    // Uses the first row whose "1415" is "1", or row 0 when no row is flagged.
                    int index = 0;
                    for (int i = 0; i < count; i++) {
                        String flag = tradeResult.getString(i, "1415");
                        if (flag != null && flag.equals("1")) {
                            index = i;
                            break;
                        }
                    }
                    // screenType 0 reads "6030"/"6031" and any other value reads "6194"/"6195".
                    // The first field goes through formatAmount; the second is shown raw and
                    // colored by its sign.
                    if (screenType == 0) {
                        tv.setText(formatAmount(tradeResult.getString(index, "6030")));
                        String totalAmount = tradeResult.getString(index, "6031");
                        tv1.setText(totalAmount);
                        updateBalanceColor(totalAmount);
                    } else {
                        tv.setText(formatAmount(tradeResult.getString(index, "6194")));
                        String totalAmount = tradeResult.getString(index, "6195");
                        tv1.setText(totalAmount);
                        updateBalanceColor(totalAmount);
                    }

                }
            }
        }

        if (request == positionRequest || request == positionRequestNew) {
            PacketResponse2 _PacketResponse2 = (PacketResponse2) response;
            TradePacket tradePacket = _PacketResponse2.getPacket();
            // A reply that fails checkResponse leaves both lists as they were.
            if (!TradePacket.checkResponse(tradePacket, getActivity())) {
                return;
            }
            TradeResult tResult = TradeResult.parse(tradePacket.getPayload());
            boolean success = tResult.isSuccess();
            if (success) {
                pCount = tResult.getRowCount();
                sortParam = tResult.getInt("1289");
                // The quick-entrust list is cleared and refilled straight from the parsed result,
                // whatever the row count.
                quickEntrustAdapter.clear();
                quickEntrustAdapter.setData(tResult, 0);
                positionAdapter.setIndex(sortParam);
                // With zero rows both lists get the empty-record background and the method returns
                // before notifying positionAdapter.
                if (pCount == 0) {
                    listView.setBackgroundResource(R.drawable.norecord);
                    refreshableListView.setBackgroundResource(R.drawable.norecord);
                    return;
                } else {
                    listView.setBackgroundColor(Color.WHITE);
                    refreshableListView.setBackgroundColor(getResources().getColor(R.color.white));
                    if (pCount > 0) {
                        // Each row copies only the keys listed in codes. A non-empty "1320" gets
                        // "%" appended and an empty one is stored as empty. Every other key is
                        // stored through toSafeString, because Hashtable rejects null values.
                        for (int i = 0; i < pCount; i++) {
                            Hashtable<String, String> hashtable = new Hashtable<String, String>();
                            for (int j = 0; j < codes.length; j++) {
                                if (codes[j].equals("1320")) {
                                    if (TextUtils.isEmpty(tResult.getString(i, codes[j]))) {
                                        hashtable.put("1320", "");
                                    } else {
                                        hashtable.put("1320", tResult.getString(i,
                                                codes[j])
                                                + "%");
                                    }
                                } else {
                                    hashtable.put(codes[j], Functions.toSafeString(tResult.getString(i, codes[j])));
                                }
                            }

                            // The market code is always stored, even when it is not a display
                            // column, because buy and sell routing reads it.
                            hashtable.put("1021", tResult.getString(i, "1021", ""));
                            // Rows are appended, not replaced; this relies on reloadData having
                            // cleared positionVector before the request chain started.
                            positionVector.add(hashtable);
                        }

                        // Sorts before the colors are computed so that each color lines up with
                        // its sorted row.
                        Collections.sort(positionVector, VALUE_COMPARATOR);

                        // Same color rule as PositionAdapter.getView: the "1064" value, else
                        // "1320" without "%", else "0".
                        for (int k = 0; k < positionVector.size(); k++) {
                            String tempProfit = positionVector.get(k).get("1064");
                            if (TextUtils.isEmpty(tempProfit)) {
                                String rate = positionVector.get(k).get("1320");
                                if (!TextUtils.isEmpty(rate)) {
                                    tempProfit = rate.replace("%", "");
                                } else {
                                    tempProfit = "0";
                                }
                            }
                            colors.add(new Integer(getProfitColor(tempProfit)));
                        }
                        quickEntrustAdapter.setTextColors(colors);
                    }
                }
                positionAdapter.notifyDataSetChanged();
            } else {
                Toast mToast = Toast.makeText(getActivity(),
                        tResult.getMessage(), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
            }
        }
    }

    /**
     * Null and "--" count as zero. Zero is black, positive is red and negative is
     * market_down_color; for example "3.2" gives red and "-0.01" gives market_down_color.
     */
    private int getProfitColor(String tempProfit) {
        if (tempProfit == null || tempProfit.equals("--")) {
            tempProfit = "0";
        }
        double profit = NumberUtils.parseDouble(tempProfit);
        if (profit == 0) {
            return Color.BLACK;
        } else if (profit > 0) {
            return Color.RED;
        } else {
            return getResources().getColor(R.color.market_down_color);
        }
    }

    @Override
    public void show() {
        super.show();
        // In refresh mode 1 each show reloads. The null checks skip the reload when onCreateView
        // has not yet created the vectors.
        if (AppConfig.getRefreshMode() == 1) {
            if (positionVector != null && colors != null) {
                needRefresh = true;
                reloadData(true);
            }
        }
        // Chart style is re-read on every show and resume, so a style changed elsewhere takes
        // effect when the user comes back.
        chartStyle = AppConfig.getInstance().getChartStyle();
        setViewMode(chartStyle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a pause or the transfer button, then clears the flag so the next
        // resume does not reload again.
        if (isReturn) {
            needRefresh = true;
            reloadData(true);
            isReturn = false;
        }
        chartStyle = AppConfig.getInstance().getChartStyle();
        setViewMode(chartStyle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause marks the next onResume as a return that needs fresh data.
        isReturn = true;
    }

    /**
     * 重新加载数据
     */
    public void reloadData(boolean isDialog) {
        // Resets the selection and sets isFirstRequest so the next capital reply sends positions
        // again. Both vectors are cleared and the list notified before sending, so stale rows
        // vanish while loading. colors must be non-null, which holds only after onCreateView.
        if (!needRefresh) {
            return;
        }
        selectedPosition = -1;
        isFirstRequest = true;
        colors.removeAllElements();
        positionVector.removeAllElements();
        positionAdapter.notifyDataSetChanged();
        requestData(isDialog);
    }

    /**
     * Always three pages. Positions 0, 1 and 2 map to sumAll, sumSe and sumGemSb, matching the
     * icons set in onSwitched.
     */
    class CapitalSummaryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CapitalSummaryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class SummaryViewHolder {
            TextView jinE;
            Button bt;
            CustomTextView tvZhiChi;
            CustomTextView tvPingChang;
            CustomTextView tvKeYong;
            CustomTextView tvZhiChi2;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SummaryViewHolder holder;
            View ret;
            CapitalSummary sum = null;
            // Each page view keeps its holder in the view tag, so a recycled view skips the
            // lookups.
            if (convertView == null) {
                holder = new SummaryViewHolder();
                ret = inflater.inflate(R.layout.xc_layout_capital, null);

                holder.jinE = (TextView) ret.findViewById(R.id.capital_text);
                holder.bt = (Button) ret.findViewById(R.id.transfer_button);
                holder.tvZhiChi = (CustomTextView) ret.findViewById(R.id.value_text);
                holder.tvPingChang = (CustomTextView) ret.findViewById(R.id.profit_text);
                holder.tvKeYong = (CustomTextView) ret.findViewById(R.id.avaliable_text);
                holder.tvZhiChi2 = (CustomTextView) ret.findViewById(R.id.take_text);

                if (AppConfig.getChannelId() == 8657) {
                    TextView textTopPanel = (TextView) ret.findViewById(R.id.tvMarketValue);
                    textTopPanel.setText("");
                }
                ret.setTag(holder);
            } else {
                holder = (SummaryViewHolder) convertView.getTag();
                ret = convertView;
            }

            if (position == 0) {
                sum = sumAll;
            } else if (position == 1) {
                sum = sumSe;
            } else if (position == 2) {
                sum = sumGemSb;
            }

            holder.bt.setText("");
            // A null summary, before any capital rows arrive, shows "--" in every cell. Empty
            // fields of a present summary also fall back to "--".
            if (sum != null) {
                holder.jinE.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(sum.getCapital()), "--"));
                holder.tvZhiChi.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(sum.getMarketValue()), "--"));
                holder.tvPingChang.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(sum.getProfit()), "--"));
                holder.tvKeYong.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(sum.getAvailable()), "--"));
                holder.tvZhiChi2.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(sum.getWithdrawable()), "--"));

                int proColor = Color.BLACK;

                // Profit is red above zero and color_FF0DB800 below zero, but only while the
                // fragment is added, because getResources needs an attached fragment. Zero, empty
                // or detached stays black.
                if (!TextUtils.isEmpty(sum.getProfit())) {
                    if (NumberUtils.parseDouble(sum.getProfit()) > 0.0) {
                        proColor = Color.RED;
                    } else if (NumberUtils.parseDouble(sum.getProfit()) < 0.0) {
                        if (isAdded())
                            proColor = getResources().getColor(R.color.color_FF0DB800);
                    }
                }
                holder.tvPingChang.setTextColor(proColor);
            } else {
                holder.jinE.setText("--");
                holder.tvZhiChi.setText("--");
                holder.tvPingChang.setText("--");
                holder.tvKeYong.setText("--");
                holder.tvZhiChi2.setText("--");
                holder.tvPingChang.setTextColor(Color.BLACK);
            }

            // The button sets isReturn before leaving, so onResume reloads the capital and
            // holdings after the transfer screen closes; the listener is set again on every bind.
            holder.bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isReturn = true;
                    startActivity(TransferMenuNew.class);
                    Functions.statisticsCount("", 1353);
                }
            });

            return ret;
        }
    }

    /**
     * Positive is capital_red, negative is capital_green and zero is black, all decided by
     * parseDouble of the raw text.
     */
    private void updateBalanceColor(String balance) {
        if (NumberUtils.parseDouble(balance) > 0.0) {
            tv1.setTextColor(getResources().getColor(
                    R.color.capital_red));
        } else if (NumberUtils.parseDouble(balance) < 0.0) {
            tv1.setTextColor(getResources().getColor(
                    R.color.capital_green));
        } else {
            tv1.setTextColor(Color.BLACK);
        }
    }

    /**
     * 大额数值按单位换算
     */
    private String formatAmount(String amount) {
        // Empty input gives an empty string, and text that BigDecimal cannot parse is returned
        // unchanged.
        if (TextUtils.isEmpty(amount))
            return "";
        BigDecimal value;
        try {
            value = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return amount;
        }
        // Both bounds are compared against the absolute value, so negatives scale the same way as
        // positives. The first bound is checked before the second, and a value below both is
        // returned as given.
        int _i = value.abs().compareTo(new BigDecimal(""));
        int _ii = value.abs().compareTo(new BigDecimal(""));
        if (_i >= 0) {
            BigDecimal result = value.divide(new BigDecimal(""), 4, BigDecimal.ROUND_DOWN);
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.####");
            return decimalFormat.format(result.doubleValue()) + "";
        }
        if (_ii >= 0) {
            // Divides by 10000 and truncates to two decimals with ROUND_DOWN; for example 56789
            // becomes 5.6789 and then "5.67".
            BigDecimal result = value.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            return decimalFormat.format(result.doubleValue()) + "";
        }
        return amount;
    }
}
