/*
 * Queries a paged table of records for a six-digit code typed by the user, and lets a tapped row
 * be sent on to the order-confirm entry screen. The input button resets paging and calls
 * requestData, which sends one packet holding the start offset, page size and code. handleResponse
 * turns the returned rows into cells and places them at startPos, while the table's load-more
 * callback asks for further pages. A background RefreshThread posts refreshIfNeeded to the UI
 * thread every 500 ms; that method resends a query after a network failure and reloads from the
 * first row once 24 ticks have passed.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.CellHolder;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ThreeMarketTableNew extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    public TableLayoutGroup tableLayout;
    private String[] columnTitles;
    private String[] columnKeys;
    private boolean hasMoreData;
    private DzhHeader header;
    private LinearLayout inputLayout;
    private EditText inputEdit;
    private Button inputButton;
    private RefreshThread refreshThread;
    private int clickedRow;
    private CellHolder clickedRowData;

    /**
     * Refresh requests ask for 20 rows and load-more requests for 10; the value also decides
     * hasMoreData when the server gives no total.
     */
    private int pageSize = 20;              // 每页条数
    public int startPos = 0;                  // 当前页中第一条数据前有多少数据
    public int resetOffset = 0;
    private byte queryMode = 1;
    protected boolean enabled = true;

    protected int totalCount = 0;                 // 本页返回的数据条数
    protected int lastCount = 0;

    /**
     * Starts at -1; handleResponse copies key "1289" here, and a value of -1 makes paging depend
     * on hasMoreData instead of a known total.
     */
    protected int serverTotal = -1;               // 返回参数中的总条数
    public String[][] dataRows = (String[][]) null;
    public int[][] colorRows = (int[][]) null;

    private String tradeType = "";
    private String stockCode = "";
    private String stockName = null;
    private String inputCode = "";

    private boolean destroyed = false;
    /**
     * Only a response to this exact request object is processed, so replies to earlier queries are
     * dropped.
     */
    private TradeRequest2 pendingRequest = null;                 // 查询请求记录
    private boolean retryPending = false;                 // 网络异常后待重试标记
    private boolean requesting = false;                 // 查询标记

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    public void init(Bundle savedInstanceState) {
        // The thread starts before the layout is set, so its first ticks can run while tableLayout
        // is still null; refreshIfNeeded checks for that. No query is sent until the button fills
        // inputCode.
        this.refreshThread = new RefreshThread();
        this.refreshThread.start();
        boolean isConnected = this.refreshThread.running;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.tradeType = extras.getString("type");
            this.stockCode = extras.getString("scode");
            this.stockName = extras.getString("name");
        }
        // Missing extras leave these empty rather than null; stockName may stay null and is used
        // as the header title.
        if (this.tradeType == null) this.tradeType = "";
        if (this.stockCode == null) this.stockCode = "";

        setContentView(R.layout.three_market_table_new);

        this.header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
        this.header.setup(this, this);

        this.tableLayout = ((TableLayoutGroup) findViewById(R.id.entrustable_tableLayout));
        String[][] terms = ColumnConfig.getColumns("");
        this.columnTitles = terms[0];
        this.columnKeys = terms[1];
        this.tableLayout.setHeaderColumn(this.columnTitles);
        this.tableLayout.setPullDownLoading(false);
        this.tableLayout.setColumnClickable(null);
        this.tableLayout.setContinuousLoading(true);
        this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.tableLayout.setDrawHeaderSeparateLine(false);
        this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));

        this.tableLayout.setLeftPadding(25);
        this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        this.tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
            public void onLoadMore(int arg0) {
                // When the server gave no total, another page is requested only if the last one
                // came back full. Otherwise arg0 is compared with the total: with a total of 35,
                // arg0 35 ends loading, while arg0 30 asks for the rows from 30 onwards, 10 at a
                // time.
                if (ThreeMarketTableNew.this.serverTotal == -1) {
                    if (ThreeMarketTableNew.this.hasMoreData) {  // 有下一页
                        ThreeMarketTableNew.this.pageSize = 10;
                        ThreeMarketTableNew.this.startPos = arg0;
                        ThreeMarketTableNew.this.requestData(false);
                    } else {
                        ThreeMarketTableNew.this.tableLayout.finishLoading();
                    }
                } else if (arg0 >= ThreeMarketTableNew.this.serverTotal) {  // 到尾
                    ThreeMarketTableNew.this.tableLayout.finishLoading();
                } else {
                    ThreeMarketTableNew.this.pageSize = 10;
                    ThreeMarketTableNew.this.startPos = arg0;
                    ThreeMarketTableNew.this.requestData(false);
                }
            }

            // Pull-down refresh restarts at offset 0 with a page of 20.
            public void onRefresh() {
                ThreeMarketTableNew.this.pageSize = 20;
                ThreeMarketTableNew.this.startPos = 0;
                ThreeMarketTableNew.this.requestData(false);
            }
        });

        // 列表事件
        this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {
            public void onRowClick(TableLayoutGroup.CellHolder ch, int row) {
                ThreeMarketTableNew.this.clickedRow = row;
                ThreeMarketTableNew.this.clickedRowData = ch;
                ThreeMarketTableNew.this.showRowDetail();
            }

            public void onColumnClick(int col) {
            }

            public void onRowSelected(TableLayoutGroup.CellHolder ch) {
            }

            public void onSortedRowClick(TableLayoutGroup.CellHolder ch, int originalColumnID, int afterSortColumnID) {
            }
        });

        this.inputLayout = ((LinearLayout) findViewById(R.id.InputCode));
        this.inputEdit = ((EditText) findViewById(R.id.InputCodeEdt));
        this.inputButton = ((Button) findViewById(R.id.InputCodeBtn));
        this.inputButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThreeMarketTableNew.this.inputCode = ThreeMarketTableNew.this.inputEdit.getText().toString();
                int len = ThreeMarketTableNew.this.inputCode.length();
                // Length is the only check on the code, so any six characters pass. On success the
                // table and its load state are cleared and the tick counter restarts, so the
                // automatic reload comes 24 ticks after this search.
                if (len != 6) {
                    ThreeMarketTableNew.this.promptTrade("股票代码必须为6位");
                    return;
                } else {
                    ThreeMarketTableNew.this.startPos = 0;
                    ThreeMarketTableNew.this.resetOffset = 0;
                    ThreeMarketTableNew.this.tableLayout.clearData();
                    ThreeMarketTableNew.this.tableLayout.resetLoadState();
                    ThreeMarketTableNew.this.tableLayout.postInvalidate();
                    ThreeMarketTableNew.this.refreshThread.tickCount = 0;
                    requestData(true);
                    InputMethodManager imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ThreeMarketTableNew.this.inputEdit.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * 新增请求
     */
    public void requestData(boolean isRefresh) {
        String key = this.inputCode;

        // An empty code sends nothing, which keeps the refresh thread from querying before the
        // first search.
        if (key == null || key.equals("")) {
            return;
        }
        TradeResult tParam = TradeManager.createRequest("12518");
        tParam = tParam.put("1206", this.startPos);
        tParam = tParam.put("1277", this.pageSize);
        tParam = tParam.put("1036", this.inputCode);

        TradePacket[] arrayOfTradePacket = new TradePacket[1];
        arrayOfTradePacket[0] = new TradePacket(tParam.toBytes());

        // Replacing pendingRequest makes handleResponse ignore any reply to the previous request;
        // requesting marks a query as in flight for netException.
        this.pendingRequest = new TradeRequest2(arrayOfTradePacket);
        registRequestListener(this.pendingRequest);
        sendRequest(this.pendingRequest, isRefresh);
        this.requesting = true;
    }

    /**
     * 请求返回
     *
     * @param request
     * @param baseResponse
     */
    public void handleResponse(Request request, Response baseResponse) {
        super.handleResponse(request, baseResponse);

        TradePacket tPacket = ((PacketResponse2) baseResponse).getPacket();
        if (TradePacket.checkResponse(tPacket, this) && request == this.pendingRequest) {
            TradeResult tParam = TradeResult.parse(tPacket.getPayload());
            // A failed result shows the server message and adds no rows.
            if (!tParam.isSuccess()) {
                promptTrade(tParam.getMessage());
                return;
            }

            this.serverTotal = tParam.getInt("1289");
            this.totalCount = tParam.getRowCount();
            // hasMoreData is updated only when no total is given. With pageSize 10, ten returned
            // rows mean another page may exist, and nine mean the end.
            if (this.serverTotal == -1) {
                if (this.totalCount == this.pageSize) {
                    this.hasMoreData = true;
                } else {
                    this.hasMoreData = false;
                }
            }

            List localList = new ArrayList();
            StringBuilder builder = new StringBuilder();
            // An empty reply shows the no-record background only when the table has no rows yet.
            // If rows are already shown, they stay with the normal background and nothing is
            // added.
            if (this.totalCount == 0) {
                if (this.tableLayout.getDataModel().size() <= 0) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                    return;  // 无数据
                }
            }
            tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);

            if (this.totalCount > 0) {
                for (int i = 0; i < this.totalCount; i++) {
                    CellHolder holder = new CellHolder();
                    String[] cellArray = new String[this.columnTitles.length];
                    int[] cellColorArray = new int[this.columnTitles.length];

                    // A column missing from a row becomes "-" before formatting. Every cell is
                    // passed through formatValue and given the same text colour.
                    for (int j = 0; j < this.columnTitles.length; j++) {
                        try {
                            String value = tParam.getString(i, this.columnKeys[j]).trim();
                            cellArray[j] = value;
                        } catch (Exception exceptionParam) {
                            cellArray[j] = "-";
                        }

                        cellArray[j] = TradeManager.formatValue(this.columnKeys[j], cellArray[j]);
                        cellColorArray[j] = getResources().getColor(R.color.list_header_text_color);
                    }
                    holder.values = cellArray;
                    holder.colors = cellColorArray;
                    localList.add(holder);
                }

                // storeResult keeps the raw result at startPos, which getRowData later reads in
                // showRowDetail, and fillData places the new rows at the same offset.
                storeResult(tParam, this.startPos);
                this.tableLayout.fillData(localList, this.startPos);
            }
        }
        this.requesting = false;
    }

    /**
     * 弹出框，展示该股当前状态
     */
    public void showRowDetail() {
        @SuppressWarnings("rawtypes")
        Hashtable rowData = this.getRowData(this.clickedRow);
        // The type under key "1026" picks the target screen. 81, 83, 85, 87 or 89 gives screenId
        // 5, and 82, 84, 86, 88 or 90 gives 4. Any other non-empty value leaves 0, and an empty
        // type shows no dialog.
        final String type = Functions.toSafeString((String) rowData.get("1026"));
        final String code = Functions.toSafeString((String) rowData.get("1036"));
        final String num = Functions.toSafeString((String) rowData.get("1347"));
        final String price = Functions.toSafeString((String) rowData.get("1041"));

        int id = 0;

        if (type.equals("81")
                || type.equals("83")
                || type.equals("85")
                || type.equals("87")
                || type.equals("89")
                ) {
            id = 5;
        }
        if (type.equals("82")
                || type.equals("84")
                || type.equals("86")
                || type.equals("88")
                || type.equals("90")
                ) {
            id = 4;
        }

        if (type.equals("")) return;

        // The row index must fall inside the table's data model, and the clicked row must hold
        // values, before the dialog is built.
        if (this.clickedRow < 0 || this.clickedRow > this.tableLayout.getDataModel().size() - 1)
            return;
        CellHolder holder = this.clickedRowData;
        String[] rowDesc = holder.values;
        if (rowDesc == null) return;

        StringBuilder buffer = new StringBuilder();
        HashMap<String, String> detailMap = new HashMap<String, String>();

        // Each line of the message is "title:\tvalue"; for example, a column titled "A" with value
        // "10" gives "A:\t10".
        for (int i = 0, size = this.columnKeys.length; i < size; i++) {
            buffer.append(this.columnTitles[i]);
            buffer.append(":\t");
            buffer.append(rowDesc[i]);
            buffer.append("\n");
            detailMap.put(this.columnKeys[i], rowDesc[i]);
        }

        String title = getString(R.string.ThreeTradeMenu_DJSBHQ) + "";
        String messageStr = buffer.toString();
        String positiveButtonText = "";
        String negativeButtonText = "";
        final int screenId = id;

        // The dialog's confirm action opens OrderConfirmEntrust with the code, num and price
        // values read from the stored row under keys "1036", "1347" and "1041", plus the screenId
        // chosen above.
        promptTrade(title, messageStr, positiveButtonText, negativeButtonText,
                new BaseDialog.DialogListener() {
                    public void onListener() {
                        Bundle localBundle = new Bundle();
                        localBundle.putString("scode", code);
                        localBundle.putString("snum", num);
                        localBundle.putString("sPrice", price);
                        localBundle.putInt("screenId", screenId);
                        ThreeMarketTableNew.this.startActivity(OrderConfirmEntrust.class, localBundle);
                    }
                }, null, null);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the stock search screen and still passes the event on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs until onDestroy sets destroyed. tickCount is reset by a search or a reload, and
     * loopCount only counts iterations.
     */
    class RefreshThread extends Thread {
        public int loopCount = 0;
        public boolean running = false;
        public boolean cancelled = false;
        public int tickCount = 0;              // 每 500ms 加一
        public boolean timedOut = false;        // 计满 24 次后置位，触发重新查询

        public void run() {
            while (!ThreeMarketTableNew.this.destroyed) {
                // tickCount reaches 24 about 12 seconds (24 × 500 ms) after its last reset;
                // timedOut then stays true until refreshIfNeeded performs the reload.
                if (tickCount == 24) timedOut = true;

                // The work is posted to the UI thread because refreshIfNeeded touches views and
                // sends requests.
                ThreeMarketTableNew.this.runOnUiThread(ThreeMarketTableNew.this::refreshIfNeeded);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException localInterruptedException) {
                    Functions.logDebug("ThreeMarketTableNew", localInterruptedException.toString());
                }
                loopCount += 1;
                tickCount += 1;
            }
        }
    }

    public void refreshIfNeeded() {
        // A retry flagged by netException is sent once, on the next tick.
        if (this.retryPending) {
            requestData(true);
            this.retryPending = false;
        }
        if (this.tableLayout != null) {
            this.tableLayout.postInvalidate();  // 刷表
        }
        // The timed reload needs a six-digit inputCode; without one, timedOut stays set and the
        // check repeats on each tick.
        if (this.refreshThread != null && this.refreshThread.timedOut == true) {
            if (inputCode.length() == 6) {
                this.startPos = 0;
                this.resetOffset = 0;
                this.tableLayout.clearData();
                this.tableLayout.resetLoadState();
                this.tableLayout.postInvalidate();
                requestData(true);
                refreshThread.tickCount = 0;
                refreshThread.timedOut = false;
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // The flag stops the thread loop after its current sleep. Clearing the field makes a
        // still-posted refreshIfNeeded skip the timed-reload check.
        this.destroyed = true;
        this.refreshThread = null;
    }

    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        // Only a failure while a query is in flight schedules a retry, and the flag is cleared so
        // that the same failure is retried once.
        if (this.requesting) {
            this.retryPending = true;
            this.requesting = false;
        }
    }

    public boolean OnChildClick(View view) {
        // Tag 0 is the header's back button.
        int buttonType = (Integer) view.getTag();
        if (buttonType == 0) {
            finish(); // 关闭界面
        }
        return false;
    }

    public void createTitleObj(Context paramContext, DzhHeader.TitleConfig title) {
        title.style = 40;
        title.title = this.stockName;
        title.listener = this;
    }

    public void getTitle(DzhHeader ui) {
        this.header = ui;
    }

    protected void changeLookFace(ThemeMode paramThemeMode) {
        super.changeLookFace(paramThemeMode);
        this.header.changeLookFace();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return false;
    }
}
