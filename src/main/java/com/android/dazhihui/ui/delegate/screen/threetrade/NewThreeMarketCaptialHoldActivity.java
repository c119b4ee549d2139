/*
 * Shows a trading account's capital in a swipeable three-page header and its holdings either as a
 * table or as a pull-to-refresh card list, depending on the saved chart style. init builds both
 * views and calls requestSummary. handleResponse fills the three CapitalSummary objects from the
 * summary reply and, when firstLoad is set, chains requestHoldList. The holdings reply feeds
 * holdAdapter in reply order and holdTable sorted by the column keyed 1065 when present, while
 * holdRows keeps the reply-order rows so a table row can be mapped back to its adapter record.
 * Buy, sell, quote and detail actions come from a popup for table rows and from the adapter's
 * quick menu for list rows.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.callback.ExtraViewListener;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.model.CapitalSummary;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StockNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as its own header listener: createTitleObj configures the header, getTitle stores it, and
 * OnChildClick handles its buttons.
 */
public class NewThreeMarketCaptialHoldActivity  extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    // 按第二列数值降序排列
    public static final Comparator<String[]> SECOND_COLUMN_COMPARATOR = new Comparator<String[]>() {
        @Override
        public int compare(String[] row1, String[] row2) {
            if (row1 == null || row1.length < 2) {
                return -1;
            }
            if (row2 == null || row2.length < 2) {
                return 1;
            }
            // The difference is cast to int, so it is truncated toward zero: comparing 3.5 with
            // 2.0 gives (int)(2.0 - 3.5) = -1, putting 3.5 first, while values less than 1 apart
            // give 0 and compare as equal.
            return (int) (Double.valueOf(row2[1]) - Double.valueOf(row1[1]));
        }
    };
    // 资金头部控件
    private ViewFlow flowView;
    private CircleFlowIndicator flowIndicator;
    private ImageView flagImage;
    private TextView flagText;
    private TextView updateTimeText;
    /**
     * Holding-detail popup built on first use in showHoldDetail and reused afterwards; valueViews
     * holds its value cells, one per header column.
     */
    SelfPopwindow detailPopup;
    CustomTextView[] valueViews;
    // 持仓列表
    private TableLayoutGroup holdTable;
    /**
     * Card-list form of the holdings; pulling from its end calls requestHoldList, and every
     * holdings reply, error or timeout ends its refresh.
     */
    private DzhRefreshListView holdRefreshList;
    private ListView holdListView;
    private HoldListAdapter holdAdapter;
    private CapitalAdapter capitalAdapter;

    /**
     * Parallel arrays: headerTitles[i] is the caption and headerCodes[i] the reply key of column
     * i. Both are fixed in init and shared by the table, the adapter, the detail popup and the row
     * builder in handleResponse.
     */
    private String[] headerTitles;
    private String[] headerCodes;
    // 当前显示模式（表格/列表）
    private ChartStyle viewMode;
    // 资金请求请求，持仓信息请求
    private TradeRequest2 summaryRequest;
    private TradeRequest2 holdRequest = null;
    // 是否首次加载
    private boolean firstLoad = true;
    // 是否从转账界面返回
    private boolean returnFromTransfer = false;
    private DzhHeader header;
    // 资金记录数
    private int summaryCount;
    // 持仓记录数
    private int holdCount;
    /**
     * Filled from reply key 1289 of each holdings reply.
     */
    private int totalValue;
    // 三类账户资金信息（人民币、美元、港币）
    private CapitalSummary cashSummary;
    private CapitalSummary stockSummary;
    private CapitalSummary fundSummary;
    //持仓快捷
    private PopupWindow quickPopup;
    /**
     * Scroll applied to holdTable to make room for the popup under the last row; the dismiss
     * listener scrolls it back and resets it to 0.
     */
    public int scrollOffset;

    /**
     * Always reports three pages, so the header has pages before any data; page 0 shows
     * cashSummary, page 1 stockSummary and page 2 fundSummary.
     */
    class CapitalAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public CapitalAdapter(Context context) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CapitalViewHolder viewHolder;
           // Recycled views keep their holder in the tag, so the lookups only run when a page view
           // is first inflated.
           if (convertView == null) {
                viewHolder = new CapitalViewHolder();
                convertView = inflater.inflate(R.layout.xc_layout_capital, null);
                viewHolder.capitalText = (TextView)convertView.findViewById(R.id.capital_text);
                viewHolder.transferButton = (Button)convertView.findViewById(R.id.transfer_button);
                viewHolder.valueText = (CustomTextView)convertView.findViewById(R.id.value_text);
                viewHolder.profitText = (CustomTextView)convertView.findViewById(R.id.profit_text);
                viewHolder.availableText = (CustomTextView)convertView.findViewById(R.id.avaliable_text);
                viewHolder.takeText = (CustomTextView)convertView.findViewById(R.id.take_text);

               // Depends on the app code reported by AppConfig and changes only the label text,
               // not the values.
               if(AppConfig.getAppCode()==8657){
                   TextView tvMarketValue = (TextView) convertView.findViewById(R.id.tvMarketValue);
                   tvMarketValue.setText("");
               }
               convertView.setTag(viewHolder);
            } else {
                viewHolder = (CapitalViewHolder) convertView.getTag();
            }
            CapitalSummary summary = null;
            if (position == 0) {
                summary = cashSummary;
            } else if (position == 1) {
                summary = stockSummary;
            } else if (position == 2) {
                summary = fundSummary;
            }
            viewHolder.transferButton.setText("");
            if (summary != null) {
                viewHolder.capitalText.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(summary.getCapital()), "--"));
                viewHolder.valueText.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(summary.getMarketValue()),"--"));
                viewHolder.profitText.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(summary.getProfit()),"--"));
                viewHolder.availableText.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(summary.getAvailable()),"--"));
                viewHolder.takeText.setText(NumberUtils.defaultIfEmpty(Functions.toSafeString(summary.getWithdrawable()),"--"));
                // 获取盈亏值的颜色值
                int color = Color.BLACK;
                if (!TextUtils.isEmpty(summary.getProfit())) {
                    if (NumberUtils.parseDouble(summary.getProfit()) > 0) {
                        color = Color.RED;
                    } else if (NumberUtils.parseDouble(summary.getProfit()) < 0) {
                        color = getResources().getColor(
                                R.color.color_FF0DB800);
                    }
                }
                // 盈亏颜色设置
                viewHolder.profitText.setTextColor(color);
            } else {
                viewHolder.capitalText.setText("--");
                viewHolder.valueText.setText("--");
                viewHolder.profitText.setText("--");
                viewHolder.availableText.setText("--");
                viewHolder.takeText.setText("--");
            }

            // A new listener is set on every bind; marking returnFromTransfer before opening
            // TransferMenuNew is what makes onResume reload the capital and holdings afterwards.
            viewHolder.transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnFromTransfer = true;
                    startActivity(TransferMenuNew.class);
                    Functions.statisticsCount("", 1353);
                }
            });
            return convertView;
        }

        class CapitalViewHolder {
            TextView capitalText;
            Button transferButton;
            CustomTextView valueText;
            CustomTextView profitText;
            CustomTextView availableText;
            CustomTextView takeText;
        }
    }
    @Override
    protected void init(Bundle bundle) {
        // 初始化画面
        setContentView(R.layout.three_market_chicang);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        // 顶部资金信息
        flowView = (ViewFlow)findViewById(R.id.xc_viewpage);
        flowIndicator = (CircleFlowIndicator)findViewById(R.id.xc_indic_viewpage);
        flagImage = (ImageView)findViewById(R.id.moneyPicture);
        flagText = (TextView)findViewById(R.id.moneyText);
        flagImage.setBackgroundResource(R.drawable.c_china);
        flagText.setText("");

        // 持仓显示区域
        holdTable = (TableLayoutGroup)findViewById(R.id.ll_old_table);
        holdRefreshList = (DzhRefreshListView) findViewById(R.id.cardlist_listview);

        // 更新时间
        updateTimeText = (TextView)findViewById(R.id.tv_updateTime);
        // Row 0 of the returned matrix holds the column captions and row 1 the matching reply
        // keys; if either is missing a one-column placeholder is used and no rearranging is done.
        String[][] header = ColumnConfig.getColumns("");
        headerTitles = header[0];
        headerCodes = header[1];

        if (headerTitles == null || headerCodes == null)
        {
            headerTitles = new String[] {""};
            headerCodes = new String[] {""};
        }
        else
        {
            rearrangeColumns();
        }

        holdTable.setHeaderColumn(headerTitles);
        holdTable.setPullDownLoading(false);
        holdTable.setColumnClickable(null);
        holdTable.setContinuousLoading(true);
        holdTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        holdTable.setDrawHeaderSeparateLine(false);
        holdTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        holdTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        holdTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        holdTable.setLeftPadding(25);
        holdTable.setHeaderDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        holdTable.setListDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        holdTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        holdTable.setStockNameColor(getResources().getColor(
                R.color.list_header_text_color));
        // Table appearance; the left padding is in pixels.
        holdTable
                .setFirstColumnColorDifferent(true);
        holdTable.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener()
        {
            @Override
            public void onSortedRowClick(TableLayoutGroup.CellHolder view, int row, int col) {
            }

            @Override
            public void onColumnClick(int colIndex) {
            }

            @Override
            public void onRowSelected(TableLayoutGroup.CellHolder viewItem) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.CellHolder viewItem, int row) {
                // Ignores taps outside the current data model, which can happen after clearData in
                // refreshAll.
                if(row<0||row>=holdTable.getDataModel().size()){
                    return;
                }
                String[] items = (String[]) viewItem.values;
                String stockCode = viewItem.code;
                String saccount = viewItem.account;
                String stockName = viewItem.name;
                String sType = viewItem.type;
                // The row index passed on is the index in the sorted table model, which
                // showQuickMenu uses both for placing the popup and for finding the detail record.
                showQuickMenu(stockCode, stockName, saccount, row, sType);
            }

        });

        //普通list控件
        setupHoldList();

        // 页面显示设置
        viewMode = AppConfig.getInstance().getChartStyle();
        applyViewMode(viewMode);

        // 资金信息设置
        capitalAdapter = new CapitalAdapter(this);
        flowView.setAdapter(capitalAdapter);
        flowView.setFlowIndicator(flowIndicator);
        // Keeps the flag image in step with the visible page, in the same order CapitalAdapter
        // uses for its summaries.
        flowView.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                if (position == 0) {
                    flagImage.setBackgroundResource(R.drawable.c_china);
                    flagText.setText("");
                } else if (position == 1) {
                    flagImage.setBackgroundResource(R.drawable.us);
                    flagText.setText("");
                } else if (position == 2) {
                    flagImage.setBackgroundResource(R.drawable.c_hk);
                    flagText.setText("");
                }
            }
        });

        // Starts the load chain: the summary reply triggers the holdings request because firstLoad
        // is still true.
        requestSummary(true);

    }

    /**
     * Configures the card list and its adapter; it reads headerTitles and headerCodes, so it runs
     * only after init has settled the columns.
     */
    private void setupHoldList()
    {
        //设置刷新
        holdRefreshList.setScrollingWhileRefreshingEnabled(true);
        // Only pulling past the end reloads, and only the holdings, not the capital summaries.
        holdRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        holdRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
              requestHoldList(true);
            }
        });
        holdListView = (ListView)holdRefreshList.getRefreshableView();
        holdAdapter = new HoldListAdapter(this);
        holdAdapter.setExpandable(true);
        holdAdapter.setColorType(1);
        holdAdapter.setColorKey("1064");

        holdAdapter.setColumns(headerTitles, headerCodes);//表头
        holdAdapter.setRowClickable(true);

        // Handles the quick-menu buttons of a list card using that card's FundRecord data: buy and
        // sell pass keys 1036 and 1019, the quote view builds a market code from 1036 and 1021
        // with 1037 as the name, and detail opens the popup.
        ExtraViewListener extra = new ExtraViewListener() {
            @Override
            public void onViewBind(View extraView, FundRecord tag) {
            }

            @Override
            public void onViewClick(FundRecord record, int id) {
                Bundle bundle = new Bundle();
                if(id==R.id.tv_buy){
                    Hashtable<String, String> data = record.getData();
                    String stockCode = Functions.toSafeString((String) data.get("1036"));
                    String marketType = Functions.toSafeString((String) data.get("1021"));
                    String accountData = Functions.toSafeString((String) data.get("1019"));
                    openBuyPage(bundle,stockCode,accountData);
                }else if(id==R.id.tv_sell){
                    Hashtable<String, String> data = record.getData();
                    String stockCode = Functions.toSafeString((String) data.get("1036"));
                    String marketType = Functions.toSafeString((String) data.get("1021"));
                    String accountData = Functions.toSafeString((String) data.get("1019"));
                    openSellPage(bundle,stockCode,accountData);
                }else if(id==R.id.tv_hq){
                    Bundle bundle1 = new Bundle();
                    Hashtable<String, String> data = record.getData();
                    String stockCode = Functions.toSafeString((String) data.get("1036"));
                    String stockName = Functions.toSafeString((String) data.get("1037"));
                    String marketType = Functions.toSafeString((String) data.get("1021"));
                    String marketCode = Functions.toMarketCode(stockCode,marketType);
                    StockVo localStockVo = new StockVo(stockName, marketCode, 1, false);
                    bundle1.putParcelable("stock_vo", localStockVo);
                    StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, localStockVo, bundle1);
                }else if(id==R.id.tv_detail){
                   showHoldDetail(record);
                }
            }
        };
        // The layout and the four ids must match the ids tested in onViewClick, or the buttons
        // will not be handled.
        holdAdapter.setQuickMenu(R.layout.trade_quick_entrust_layout_new, extra, R.id.tv_buy, R.id.tv_sell, R.id.tv_hq, R.id.tv_detail);

        holdListView.setAdapter(holdAdapter);
    }

    //显示持仓详情
    private void showHoldDetail(FundRecord record) {
        Hashtable<String, String> data = record.getData();
        if (data == null || data.size() <= 0) {
            return;
        }
        int size = headerTitles.length;
        //初始化组件
        if (detailPopup == null) {
            LinearLayout detail = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.fund_detail_popwin, null);
            TableLayout tableLayout = (TableLayout) detail
                    .findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[size];
            CustomTextView[] keyviews = new CustomTextView[size];
            valueViews = new CustomTextView[size];
            //初始化化控件、赋值
            for (int i = 0; i < headerTitles.length; i++) {
                rows[i] = new TableRow(this);
                rows[i].setGravity(Gravity.CENTER);
                keyviews[i] = new CustomTextView(this);
                keyviews[i].setWidth(0);
                keyviews[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1));
                keyviews[i].setTextColor(0xff6478b5);
                keyviews[i].setGravity(Gravity.LEFT);
                keyviews[i].setMaxSize(50);
                keyviews[i].setPadding(50, 5, 10, 5);
                rows[i].addView(keyviews[i]);
                keyviews[i].setText(headerTitles[i]);
                valueViews[i] = new CustomTextView(this);
                valueViews[i].setWidth(0);
                valueViews[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1));
                valueViews[i].setTextColor(getResources().getColor(R.color.black));
                valueViews[i].setGravity(Gravity.LEFT);
                valueViews[i].setMaxSize(50);
                valueViews[i].setPadding(50, 5, 50, 5);
                rows[i].addView(valueViews[i]);
                valueViews[i].setText("--");
                tableLayout.addView(rows[i]);

            }
            detailPopup = new SelfPopwindow(this);
            detailPopup.setContent(detail);
            detailPopup.setTitle("");
        }
        //显示值
        for (int i = 0; i < size; i++) {
            // Each cell looks up the column's reply key; blank or whitespace-only values show
            // "--", and others go through TradeManager.formatValue with the column key.
            String value = Functions.toSafeString((String) data
                    .get(headerCodes[i]));
            if (!TextUtils.isEmpty(value.trim())) {
                valueViews[i].setText(TradeManager.formatValue(headerCodes[i],
                        (String) data.get(headerCodes[i])));
            } else {
                valueViews[i].setText("--");
            }
        }
        detailPopup.showAtView(getWindow().getDecorView());
    }

    /**
     * Replaces the two columns keyed 1036 and 1037 with one leading column keyed 1037 and leaves
     * the arrays unchanged if either is missing. For codes [1036, 1037, 1065, 1064], iCodeID is 0
     * and iNameID is 1; removing index 1 and then 0 leaves [1065, 1064], and the insert gives
     * [1037, 1065, 1064].
     */
    private void rearrangeColumns()
    {
        if(headerTitles!=null&&headerCodes!=null)
        {
            int iNameID = -1, iCodeID = -1;
            // If a key appears more than once, the last occurrence is the one recorded.
            for (int i = 0; i < headerCodes.length; i++)
            {
                if (headerCodes[i].equals("1036"))
                {
                    iCodeID = i;
                }
                if (headerCodes[i].equals("1037"))
                {
                    iNameID = i;
                }
            }
            if (iNameID == -1 || iCodeID == -1)
            {
                return;
            }

            List<String> lTitle = new ArrayList<String>();
            List<String> lid = new ArrayList<String>();
            for (String s : headerTitles)
            {
                lTitle.add(s);
            }
            for (String s : headerCodes)
            {
                lid.add(s);
            }

            // The higher index is removed first so the lower index still points at the same
            // element; removing the lower one first would shift the list and remove the wrong
            // column.
            if (iNameID > iCodeID)
            {
                lTitle.remove(iNameID);
                lid.remove(iNameID);
                lTitle.remove(iCodeID);
                lid.remove(iCodeID);
            }
            else
            {
                lTitle.remove(iCodeID);
                lid.remove(iCodeID);
                lTitle.remove(iNameID);
                lid.remove(iNameID);
            }

            lTitle.add(0, "");
            lid.add(0, "1037");

            headerTitles = new String[lTitle.size()];
            headerCodes = new String[lid.size()];
            for(int i=0; i<lTitle.size(); i++)
            {
                headerTitles[i] = lTitle.get(i);
                headerCodes[i] = lid.get(i);
            }
        }
    }
    //  显示快捷菜单
    public void showQuickMenu(final String code, final String name,
                              final String account, final int position, final String stockType) {
        LinearLayout menu;
        if (quickPopup == null) {
            quickPopup = new PopupWindow(this);
            menu = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.trade_quick_entrust_layout_three, null);
            quickPopup.setContentView(menu);
            quickPopup.setBackgroundDrawable(new BitmapDrawable());
            quickPopup.setWidth(holdTable.getWidth());
            quickPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            quickPopup.setOutsideTouchable(true);
            quickPopup.setFocusable(true);
            // Scrolls the table back by any offset added for the last row, so closing the popup
            // restores the earlier scroll position.
            quickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (scrollOffset != 0) {
                        holdTable.scrollRows(0, -scrollOffset);
                        scrollOffset = 0;
                    }
                    holdTable.invalidate();
                }
            });
        } else {
            menu = (LinearLayout) quickPopup.getContentView();
        }

        TextView buy = (TextView) menu.findViewById(R.id.tv_buy);
        TextView sell = (TextView) menu.findViewById(R.id.tv_sell);
        TextView hq = (TextView) menu.findViewById(R.id.tv_hq);
        TextView detail = (TextView) menu.findViewById(R.id.tv_detail);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (quickPopup != null) {
                    quickPopup.dismiss();
                }
                Resources res = getResources();
                Bundle bundle = new Bundle();
                if (id == R.id.tv_buy) {
                    openBuyPage(bundle,code,account);
                } else if (id == R.id.tv_sell) {
                    openSellPage(bundle,code,account);
                } else if (id == R.id.tv_hq) {
                    Bundle bundle1 = new Bundle();
                    String marketCode = Functions.toMarketCode(code,stockType);
                    StockVo localStockVo = new StockVo(name, marketCode, 1, false);
                    bundle1.putParcelable("stock_vo", localStockVo);
                    StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, localStockVo, bundle1);
                    // Opening the quote view also closes this screen.
                    NewThreeMarketCaptialHoldActivity.this.finish();
                }else if(id==R.id.tv_detail){
                    // position indexes the sorted table model; holdRows holds the same CellHolder
                    // objects in reply order, which is also holdAdapter's order, so indexOf gives
                    // the adapter index of the tapped row's FundRecord.
                    FundRecord fundRecord = (FundRecord)holdAdapter.getItem(holdRows.indexOf(holdTable.getDataModel().get(position)));
                    showHoldDetail(fundRecord);
                }

            }
        };
        buy.setOnClickListener(listener);
        sell.setOnClickListener(listener);
        hq.setOnClickListener(listener);
        detail.setOnClickListener(listener);

        // yOffset is the space left between the tapped row's bottom edge and the table's bottom:
        // height minus header minus rowHeight*(position+1) plus scroll. With height 800, header
        // 60, row height 100, position 6 and scroll 0, it is 800-60-700 = 40.
        int yOffset = holdTable.getHeight() - holdTable.getHeaderHeight() - (holdTable.getContentHeight() * (position + 1) + holdTable.getScrllY());
        // When less than a row of space remains, the rows are scrolled by yOffset minus the row
        // height (-60 in the example) and yOffset is set to one row height. Only the last row
        // keeps that amount in scrollOffset for the dismiss listener.
        if (yOffset < holdTable.getContentHeight()) {
            if (position == holdTable.getDataModel().size() - 1) {
                scrollOffset = yOffset - holdTable.getContentHeight();
            }
            holdTable.scrollRows(0, yOffset - holdTable.getContentHeight());
            holdTable.invalidate();
            yOffset = holdTable.getContentHeight();
        }
        // Anchored below the table's bottom edge and moved up by yOffset plus 30 pixels, so the
        // popup starts 30 pixels above the bottom edge of the tapped row.
        quickPopup.showAsDropDown(holdTable, 0, -yOffset - 30);
    }

    //打开买页面
    private void openBuyPage(Bundle bundle,String stockCode,String accountData){
        bundle.putInt("screenId", 0);
        bundle.putInt("id_Mark", 22032);
        bundle.putInt("mark_type", 9);
        bundle.putString("name_Mark", getResources().getString(R.string.ThreeTradeMenu_XJMR));
        bundle.putString("scode", stockCode);
        bundle.putString("saccount", accountData);
        startActivity(ThreeTradeFragmentActivity.class, bundle);
    }

    //打开卖页面
    private void openSellPage(Bundle bundle,String stockCode,String accountData){
        bundle.putInt("screenId", 1);
        bundle.putInt("id_Mark", 22032);
        bundle.putInt("mark_type", 9);
        bundle.putString("name_Mark", getResources().getString(R.string.ThreeTradeMenu_XJMC));
        bundle.putString("scode", stockCode);
        bundle.putString("saccount", accountData);
        startActivity(ThreeTradeFragmentActivity.class, bundle);
    }

    /**
     * 请求三类账户的资金信息，请求完成后再请求持仓信息
     */
    public void requestSummary(boolean isShowProgress) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult result = TradeManager.createRequest("11104")
                .put("1028", "")
                .put("1234", "1");

        TradePacket[] pk = new TradePacket[]{new TradePacket(result.toBytes())};
        summaryRequest = new TradeRequest2(pk);
        registRequestListener(summaryRequest);
        sendRequest(summaryRequest, true);
    }

    /**
     * 持仓列表信息请求
     */
    public void requestHoldList(boolean isShowProgress)
    {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult result = TradeManager.createRequest("22032")
                .put("1026", "1")
                .put("1019", "")
                .put("1036", "")
                .put("1972", "")
                .put("1206", "")
                .put("1277", "");

        TradePacket[] pk = new TradePacket[]{new TradePacket(result.toBytes())};
        holdRequest = new TradeRequest2(pk);
        registRequestListener(holdRequest);
        sendRequest(holdRequest, isShowProgress);
    }
    @Override
    public boolean OnChildClick(View view) {
        int id = (Integer) view.getTag();
        switch (id) {
            case 2:
                //改变页面显示
                AppConfig.getInstance().setChartStyle(1 - viewMode.getValue());
                viewMode = AppConfig.getInstance().getChartStyle();
                if (viewMode == ChartStyle.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else {
                    header.setMoreImage(getResources().getDrawable(
                            R.drawable.list));
                }
                applyViewMode(viewMode);
                break;
            case 0:
                //返回
                finish();
                break;
            case 3:
                refreshAll(true);
                break;
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        String threeMarketCCText = getResources().getString(R.string.ThreeTradeMenu_CCCX);
        if(AppConfig.isTradeStyleSwitchEnabled()){
            title.style = 10280;
            viewMode = AppConfig.getInstance().getChartStyle();
            if (viewMode == ChartStyle.ORIGINAL) {
                title.refreshImage = getResources().getDrawable(R.drawable.card);
            } else {
                title.refreshImage = getResources().getDrawable(
                        R.drawable.list);
            }

        }else{
            title.style = 8232;
        }
        title.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        title.title = threeMarketCCText;
        title.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(ThemeMode invertList) {
        super.changeLookFace(invertList);
        header.changeLookFace();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (request == summaryRequest) { //资金账户请求
            TradePacket tp = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tp, this)) {
                // The holdings request is chained before the success check and firstLoad is
                // cleared either way, so a summary error still loads the holdings once.
                if (firstLoad) {
                    requestHoldList(true);
                }
                firstLoad = false;
                TradeResult result = TradeResult.parse(tp.getPayload());
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // With zero rows the earlier summaries stay as they were; with rows all three are
                // rebuilt, and a currency type with no row is left as an empty CapitalSummary.
                summaryCount = result.getRowCount();
                if (summaryCount > 0) {
                    cashSummary = new CapitalSummary();
                    stockSummary = new CapitalSummary();
                    fundSummary = new CapitalSummary();
                    boolean hasCashSummary = false;
                    boolean hasStockSummary = false;
                    boolean hasFundSummary = false;

                    // Rows are read from last to first. Each matching row overwrites the summary
                    // for its currency type ("0", "1" or "2") until a row whose key 1415 is "1" is
                    // found, and later-read rows of that type are skipped. For type-0 rows at
                    // indexes 0, 3 and 5 with only index 3 flagged, the loop reads 5, then 3, and
                    // the summary keeps index 3's values.
                    for (int index = summaryCount - 1; index >= 0; index--) {
                        final String currencyType = result.getString(index, "1028");
                        String capitalBalance = result.getString(index, "1087");
                        String marketValue = result.getString(index, "1065");
                        String profit = result.getString(index, "1064");

                        String availableMoney = result.getString(index, "1078");
                        String takeValue = result.getString(index, "1079");

                        String defaultAccount = null;
                        if (currencyType.equals("0")&&!hasCashSummary) {
                            defaultAccount = result.getString(index, "1415");

                            cashSummary.setCapital(capitalBalance);
                            cashSummary.setMarketValue(marketValue);
                            cashSummary.setProfit(profit);
                            cashSummary.setAvailable(availableMoney);
                            cashSummary.setWithdrawable(takeValue);
                            if (defaultAccount != null && defaultAccount.equals("1")) {
                                hasCashSummary = true;
                            }

                        } else if (currencyType.equals("1") && !hasStockSummary) {
                            defaultAccount = result.getString(index, "1415");

                            stockSummary.setCapital(capitalBalance);
                            stockSummary.setMarketValue(marketValue);
                            stockSummary.setProfit(profit);
                            stockSummary.setAvailable(availableMoney);
                            stockSummary.setWithdrawable(takeValue);
                            if (defaultAccount != null && defaultAccount.equals("1")) {
                                hasStockSummary = true;
                            }
                        } else if (currencyType.equals("2") && !hasFundSummary) {
                            defaultAccount = result.getString(index, "1415");

                            fundSummary.setCapital(capitalBalance);
                            fundSummary.setMarketValue(marketValue);
                            fundSummary.setProfit(profit);
                            fundSummary.setAvailable(availableMoney);
                            fundSummary.setWithdrawable(takeValue);
                            if (defaultAccount != null && defaultAccount.equals("1")) {
                                hasFundSummary = true;
                            }
                        }
                    }
                }
                // The update label shows the device's current time, not a time from the reply, and
                // the pages are redrawn with the new summaries.
                Date currentTime = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("");
                String dateString = formatter.format(currentTime);
                updateTimeText.setText(dateString);
                capitalAdapter.notifyDataSetChanged();
            }
        }

        if (request == holdRequest) {   //持仓信息请求
            TradePacket tp = ((PacketResponse2) response).getPacket();
            // The pull indicator is finished before the reply is checked, so it stops even when
            // the reply is rejected or reports an error.
            holdRefreshList.finishRefresh(true);
            if (TradePacket.checkResponse(tp, this)) {
                TradeResult result = TradeResult.parse(tp.getPayload());
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                holdCount = result.getRowCount();
                totalValue = result.getInt("1289");
                // The list adapter always gets the full reply, even when the table is hidden.
                holdAdapter.clear();
                holdAdapter.setData(result, 0);
                // The no-record background is shown only when the reply has no rows and the table
                // model is also empty.
                if (holdCount == 0 && holdTable.getDataModel().size() == 0) {
                    //没有数据的时候提示没数据
                    holdTable.setBackgroundResource(R.drawable.norecord);
                    holdListView.setBackgroundResource(R.drawable.norecord);
                } else {
                    //有数据的时候背景设为白色
                    holdTable.setBackgroundColor(0xffffffff);
                    holdListView.setBackgroundColor(getResources().getColor(R.color.white));
                    if (holdCount > 0) {
                        // Reset for every reply, then set to the index of the column keyed 1065 if
                        // that column exists.
                        sortColumn = -1;
                        List<TableLayoutGroup.CellHolder> viewItems = new ArrayList<TableLayoutGroup.CellHolder>();
                        int[][] colors = new int[holdCount][];
                        for (int i = 0; i < holdCount; i++) {
                            String[] rowData = new String[headerTitles.length];
                            int[] colorsT = new int[headerTitles.length];
                            TableLayoutGroup.CellHolder item = new TableLayoutGroup.CellHolder();
                            for (int j = 0; j < headerTitles.length; j++) {
                                try {
                                    // Missing or failing cells fall back to "--" before
                                    // formatting.
                                    rowData[j] = result.getString(i, headerCodes[j]).trim();
                                    if (rowData[j] == null) {
                                        rowData[j] = "--";
                                    }
                                } catch (Exception e) {
                                    rowData[j] = "--";
                                }
                                if (headerCodes[j].equals("1065")) {
                                    sortColumn = j;
                                }
                                // The colour depends only on the row's key 1064 value, so every
                                // cell in a row gets the same colour. A missing value or "--"
                                // counts as 0 and gives black; above zero gives red, below zero
                                // market_down_color.
                                String value = result.getString(i, "1064");
                                if (value == null || value.equals("--")) {
                                    value = "0";
                                }
                                double benefit = NumberUtils.parseDouble(value);
                                int orderColor;
                                if (benefit == 0) {
                                    orderColor = Color.BLACK;
                                } else if (benefit > 0) {
                                    orderColor = Color.RED;
                                } else {
                                    orderColor = getResources()
                                            .getColor(R.color.market_down_color);
                                }

                                // Formatting runs after the raw value is read, so the sort later
                                // compares formatted text.
                                rowData[j] = TradeManager.formatValue(headerCodes[j], rowData[j]);
                                colorsT[j] = orderColor;
                            }
                            String stockCode = result.getString(i, "1036");
                            String stockType = result.getString(i, "1021");
                            String stockName = result.getString(i, "1037");
                            String account = result.getString(i, "1019");
                            item.values = rowData;
                            item.colors = colorsT;
                            item.code = stockCode==null?"":stockCode;
                            item.name = stockName==null?"":stockName;
                            item.type = stockType==null?"":stockType;
                            item.account = account==null?"":account;
                            viewItems.add(item);
                        }
                        // Colours are collected before sorting, so they stay in reply order and
                        // line up with holdAdapter's rows.
                        for (int i = 0; i < viewItems.size(); i++) {
                            colors[i] = viewItems.get(i).colors;
                        }
                        // Copied before sorting so showQuickMenu can map sorted table rows back to
                        // reply order.
                        holdRows = new ArrayList<TableLayoutGroup.CellHolder>(viewItems);
                        // Without a column keyed 1065 the table keeps reply order.
                        if (sortColumn != -1) {
                            Collections.sort(viewItems, rowComparator);
                        }

                        // The table gets the sorted rows; the adapter gets the reply-order colours
                        // and then the same reply again so it can use them.
                        holdTable.fillData(viewItems, 0);
                        holdAdapter.setColors(colors);
                        holdAdapter.setData(result, 0);
                    }
                }

            }
        }
    }
    /**
     * Index of the column rowComparator sorts on; -1 when the current reply has no column keyed
     * 1065.
     */
    private int sortColumn;// 排序字段
    private List<TableLayoutGroup.CellHolder> holdRows;// 持仓行（应答顺序，同 holdAdapter）
    @SuppressWarnings("rawtypes")
    public Comparator<TableLayoutGroup.CellHolder> rowComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            TableLayoutGroup.CellHolder row1 = (TableLayoutGroup.CellHolder) o1;
            TableLayoutGroup.CellHolder row2 = (TableLayoutGroup.CellHolder) o2;
            if (row1.values == null || row1.values.length < sortColumn) {
                return -1;
            }
            if (row2.values == null || row2.values.length < sortColumn) {
                return 1;
            }
            double value1 = NumberUtils.parseDouble(row1.values[sortColumn]);
            double value2 = NumberUtils.parseDouble(row2.values[sortColumn]);

            return Double.compare(value2, value1);
        }
    };
    /**
     * ORIGINAL shows the card list and hides the table; any other style does the reverse. The null
     * checks let it run before the views exist.
     */
    public void applyViewMode(ChartStyle mode) {
        if (mode == ChartStyle.ORIGINAL) {
            if (holdTable != null) {
                holdTable.setVisibility(View.GONE);
            }
            if (holdRefreshList != null)
            {
                holdRefreshList.setVisibility(View.VISIBLE);
            }
        } else {
            if (holdTable != null) {
                holdTable.setVisibility(View.VISIBLE);
            }
            if (holdRefreshList != null)
            {
                holdRefreshList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (request == holdRequest) { //刷新时，没网络
            holdRefreshList.finishRefresh(true);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == holdRequest) { //刷新时，请求超时
             holdRefreshList.finishRefresh(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从转账界面返回时需刷新资金信息
        if (returnFromTransfer) {
            refreshAll(true);
            returnFromTransfer = false;
        }
    }

    /**
     * Setting firstLoad makes the summary reply chain the holdings request again. The table is
     * emptied at once, while the list keeps its rows until the holdings reply clears the adapter.
     */
    public void refreshAll(boolean showDialog) {
        firstLoad = true;
        holdTable.clearData();
        requestSummary(showDialog);
    }
}
