/*
 * Shows one stock's name, code, latest price, change and percent change above either an intraday
 * minute chart or a K-line chart. setStock stops all traffic, clears state and stores the single
 * code; start then registers the market listener, sends the 2955 quote request and begins a
 * handler-driven loop that polls 2942 minute pages or 2944 K-line rows. Every answer goes through
 * requestAdapter into handleResponse, which dispatches on packet type to fill StockInfo and the
 * header, merge minute pages into dataTable, or hand K-line rows to the chart. closePrice stays -1
 * until a quote arrives, and while it does the header is not written and no price range is
 * computed.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.stockchart.ChartConstants;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Array;
import java.util.Vector;

public class StockMinuteWidget extends RelativeLayout implements ResponseListener, IRequestAdapterListener {
    /**
     * Per-point amounts given to the minute view as trade data: row 0 takes dataTable[0][3] and
     * each later point is the difference of neighbouring cumulativeValues.
     */
    private int[] cj;
    private int[] dataAverage;
    private int[] dataCj;
    private int[] dataPrices;
    private int[] dataTimes;
    /**
     * Count of valid rows at the front of dataTable; later rows stay null until a page is copied
     * in.
     */
    private int dataCount;
    /**
     * Column-3 values as received, treated as running totals; subtracting neighbours gives the
     * per-point amount, e.g. 1200 then 1500 gives 300.
     */
    private int[] cumulativeValues;
    /**
     * One row per minute point: [0] time, [1] the series passed as prices, [2] the series passed
     * as averages, [3] the per-point amount after fillGaps, and [4] an extra value only when the
     * page's detail type is 1; rows are the deals arrays themselves, not copies.
     */
    private int[][] dataTable;
    /**
     * Value 0 selects the percent-rounded range in getMaxAndMinValue; each quote response
     * overwrites it.
     */
    int stockType = 1;
    private boolean refreshing;
    private Context context;
    private TextView nameView;
    private TextView codeView;
    private MinutePriceWidgetView minutePriceView;
    private KChartLineWidgetView klineView;
    private TextView priceView;
    private TextView changeView;
    private TextView percentView;
    private String priceText = "";
    private String changeText = "";
    private String percentText = "";
    private Vector<String> codeList = new Vector<>();
    private String stockCode = null;
    private StockInfo stockInfo = new StockInfo();
    /**
     * Expected points in one session plus one, e.g. 240 minutes gives 241; recomputed from the
     * first page and used to slow polling once sequence reaches it.
     */
    private int totalPoints = 241;
    private int period = ChartConstants.PeriodType.PERIOD_DAY.getValue();
    /**
     * -1 means no quote has arrived yet; getMaxAndMinValue and updateHeader do nothing until a
     * 2955 answer sets it.
     */
    private int closePrice = -1;
    /**
     * Starts at the extremes so the first comparison replaces it; later calls start from the
     * previous symmetric bounds, so the range only widens until resetData.
     */
    private int maxValue = Integer.MIN_VALUE;
    private int minValue = Integer.MAX_VALUE;
    private int decimalLength = 2;
    private int insertPos;
    /**
     * Page offset sent in each 2942 request and replaced by the offset in each answer, so the next
     * poll continues from there.
     */
    private int sequence;
    private View rootView;
    private LinearLayout headerLayout;
    private NetworkManager.MarketDispatchListener marketListener;
    private RequestTask minuteRequest;
    private RequestTask klineRequest;
    private RequestTask quoteRequest;
    private boolean minuteMode = false;
    /**
     * Every message, whatever its what, runs one refresh tick; only what 0 is ever posted.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            StockMinuteWidget.this.onRefreshTick();
        }
    };

    /**
     * Quote fields from the 2955 answer; prices are integers scaled by decimalLength.
     */
    public class StockInfo {
        public String code;
        public String name;
        public int decimalLength;
        public int type;
        public int latestPrice;
        public int prevClose;
        public int openPrice;
        public int highPrice;
        public int lowPrice;
        public int turnover;
    }

    private enum TrendState {
        NEW,
        UP,
        DOWN,
        OPEN
    }

    /**
     * Runs one poll and reschedules itself, removing any pending tick first so only one is ever
     * queued. Minute mode repeats every 5 s until sequence reaches totalPoints and every 15 s
     * after that; K-line mode uses the configured refresh time in seconds times 1000. Nothing is
     * scheduled once refreshing is false.
     */
    private void onRefreshTick() {
        if (refreshing) {
            if (minuteMode) {
                requestMinuteData();
                if (sequence < totalPoints) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 5000);
                } else {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 15000);
                }
            } else {
                requestKlineData();
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, (long) (AppConfig.getInstance().getRefreshTime() * 1000));
            }
        }
    }

    public StockMinuteWidget(Context context) {
        super(context);
        initView(context);
    }

    public StockMinuteWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StockMinuteWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * findViews must run before initMarketListener, because its resetState calls clearData on both
     * chart views.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.stock_minute_layout, this);
        findViews();
        initMarketListener();
    }

    /**
     * Only stores the mode and period and switches visibility; the next refresh tick picks up the
     * new mode, and the period goes out as a byte in the 2944 request.
     */
    public void setChartMode(boolean minuteMode, int klineType) {
        this.minuteMode = minuteMode;
        this.period = klineType;
        if (minuteMode) {
            minutePriceView.setVisibility(View.VISIBLE);
            klineView.setVisibility(View.GONE);
            return;
        }
        minutePriceView.setVisibility(View.GONE);
        klineView.setVisibility(View.VISIBLE);
    }

    /**
     * The texts are always reformatted, but they reach the views only after a quote has set
     * closePrice, so placeholder zeros are never shown.
     */
    private void updateHeader() {
        updatePriceTexts();
        if (closePrice == -1) {
            return;
        }
        priceView.setText(priceText);
        changeView.setText(changeText);
        percentView.setText(percentText);
        applyTheme(AppConfig.getInstance().getThemeMode());
    }

    /**
     * Builds the three header strings from the current StockInfo; applyTheme later colours them
     * from the sign of changeText.
     */
    private void updatePriceTexts() {
        priceText = formatPrice(stockInfo);
        changeText = formatChange(stockInfo);
        percentText = formatPercent(stockInfo);
        if (cj != null && cj.length >= 0) {
            int traVol = 0;
            for (int i = 0; i < cj.length; i++) {
                if (cj[i] > traVol) {
                    traVol = cj[i];
                }
            }
        }
    }

    private void findViews() {
        rootView = findViewById(R.id.rootView);
        headerLayout = (LinearLayout) findViewById(R.id.header_ll);
        minutePriceView = (MinutePriceWidgetView) findViewById(R.id.minute_price);
        klineView = (KChartLineWidgetView) findViewById(R.id.kline_view);
        nameView = (TextView) findViewById(R.id.name);
        codeView = (TextView) findViewById(R.id.code);
        priceView = (TextView) findViewById(R.id.zxj_tv);
        changeView = (TextView) findViewById(R.id.zde_tv);
        percentView = (TextView) findViewById(R.id.zdf_tv);
        // At construction closePrice is still -1, so this only fills the text fields and leaves
        // the views empty.
        updateHeader();
    }

    /**
     * The listener re-sends the quote after each market dispatch and, if polling is active, clears
     * the minute and K-line data and restarts polling, so the minute chart is refetched from
     * offset 0.
     */
    private void initMarketListener() {
        resetState();
        marketListener = new NetworkManager.MarketDispatchListener() {
            public void finishMarketDispatch() {
                requestQuote();
                if (refreshing) {
                    resetState();
                    startRefresh();
                }
            }
        };
    }

    /**
     * Stops listener, adapter and ticks before switching, and resets sequence and all data.
     * codeList is left with exactly one entry, which requestQuote needs. Polling does not begin
     * until start is called; late 2942 and 2944 answers for the old code fail the extra-data check
     * in handleResponse.
     */
    public void setStock(String stockCode, String stockName, int stockType) {
        stopRequests();
        this.stockType = stockType;
        codeList.clear();
        resetState();
        priceView.setText("");
        changeView.setText("");
        percentView.setText("");
        this.stockCode = stockCode;
        codeList.add(this.stockCode);
        stockInfo.name = stockName;
        if (nameView != null) {
            nameView.setText(stockInfo.name);
            codeView.setText(Functions.getDisplayCode(this.stockCode));
        }
        minutePriceView.setStockType(stockType);
    }

    /**
     * Stopping first keeps the market listener from being added twice and the handler from holding
     * two tick chains; the quote is sent before the first chart poll.
     */
    public void start() {
        stopRequests();
        startRequests();
        requestQuote();
        startRefresh();
    }

    public void startRequests() {
        requestAdapter.startAutoRequestPeriod();
        NetworkManager.getInstance().addMarketDispatchListener(marketListener);
    }

    /**
     * Undoes startRequests and also ends the tick loop; a later start is needed to resume.
     */
    public void stopRequests() {
        NetworkManager.getInstance().removeMarketDispatchListener(marketListener);
        requestAdapter.stop();
        stopRefresh();
    }

    /**
     * Calls the tick directly so the first chart request goes out at once rather than after a
     * delay.
     */
    private void startRefresh() {
        refreshing = true;
        handler.removeMessages(0);
        onRefreshTick();
    }

    private void stopRefresh() {
        refreshing = false;
        handler.removeMessages(0);
    }

    /**
     * Asks for minute points from the current sequence; the code stored as extra data lets
     * handleResponse drop answers meant for a previously shown stock.
     */
    private void requestMinuteData() {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        RequestPacket[] requestArr = new RequestPacket[1];
        requestArr[0] = new RequestPacket(2942);
        requestArr[0].writeString(stockCode);
        requestArr[0].writeShort(sequence);
        requestArr[0].setDescription("2942-跑马灯-StockMinuteWidget-" + stockCode);
        minuteRequest = new RequestTask(requestArr);
        minuteRequest.setProtocolType(RequestTask.RequestMode.PROTOCOL_SPECIAL);
        registRequestListener(minuteRequest);
        minuteRequest.setExtraData(stockCode);
        sendRequest(minuteRequest);
    }

    /**
     * Sends code, period byte, an int 0, the point count the K-line view wants and a byte 2; the
     * code is kept as extra data for the same stale-answer check as the minute request.
     */
    private void requestKlineData() {
        if (!TextUtils.isEmpty(stockCode)) {
            klineRequest = new RequestTask();
            klineRequest.setRequestName("m2944Request");
            RequestPacket requestPacket = new RequestPacket(2944);
            requestPacket.writeString(stockCode);
            requestPacket.writeByte(period);
            requestPacket.writeInt(0);
            requestPacket.writeShort(klineView.getRequestKDataLen());
            requestPacket.writeByte(2);
            klineRequest.addPacket(requestPacket);
            registRequestListener(klineRequest);
            klineRequest.setExtraData(stockCode);
            sendRequest(klineRequest);
        }
    }

    /**
     * Only sends when exactly one code is set. The task is registered as the adapter's auto
     * request and the period set to 4000 ms, so the quote keeps refreshing without the handler
     * loop.
     */
    private void requestQuote() {
        if (codeList.size() == 1) {
            RequestPacket requestPacket = new RequestPacket(2955);
            requestPacket.writeShort(106);
            requestPacket.writeShort(0);
            requestPacket.writeStringVector(codeList);
            requestPacket.setDescription("2955_106-跑马灯-StockMinuteWidget-" + codeList.toString());
            quoteRequest = new RequestTask(requestPacket, RequestTask.RequestMode.PROTOCOL_SPECIAL);
            registRequestListener(quoteRequest);
            setAutoRequest(quoteRequest);
            sendRequest(quoteRequest);
            requestAdapter.setAutoRequestPeriod(4000);
        }
    }

    /**
     * Forwards adapter callbacks to this widget's handleResponse, netException and handleTimeout.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        public void handleResponseEx(Request request, Response response) {
            StockMinuteWidget.this.handleResponse(request, response);
        }

        public void netExceptionEx(Request request, Exception ex) {
            StockMinuteWidget.this.netException(request, ex);
        }

        public void handleTimeoutEx(Request request) {
            StockMinuteWidget.this.handleTimeout(request);
        }
    };

    public void registRequestListener(Request request) {
        requestAdapter.registRequestListener(request);
    }

    public void sendRequest(Request request) {
        requestAdapter.sendRequest(request);
    }

    /**
     * Decodes the packet type and branches: 2955 updates the quote and header, 2942 merges minute
     * data, 2944 replaces K-line data. Any exception while decoding is printed and the answer is
     * dropped.
     */
    public void handleResponse(Request request, Response response) {
        if (response == null) {
            return;
        }
        if (response instanceof PacketResponse) {
            PacketResponse pr = (PacketResponse) response;
            PacketResponse.ResponseData rd = pr.getResponseData();
            if (rd != null) {
                try {
                    byte[] datas = rd.data;
                    if (datas == null) {
                        return;
                    }
                    PacketReader reader = new PacketReader(datas);
                    if (rd.type == 2955) {
                        if (datas == null) {
                            return;
                        }
                        int listType = reader.readShort();
                        int fieldFlag = reader.readShort();
                        reader.readShort();
                        // The fourth header short must be 1, as it is for the single-code request;
                        // any other value ignores the answer.
                        if (reader.readShort() != 1) {
                            return;
                        }
                        // Only the task from the latest requestQuote call is accepted; answers to
                        // an older quote task are ignored.
                        if (this.quoteRequest == request) {
                            Stock2955Vo vo = new Stock2955Vo();
                            vo.decode(reader, listType, fieldFlag);
                            stockInfo.code = vo.code;
                            stockInfo.name = vo.name;
                            stockInfo.decimalLength = vo.decLen;
                            decimalLength = stockInfo.decimalLength;
                            stockInfo.type = vo.type;
                            stockType = vo.type;
                            stockInfo.prevClose = vo.zshou;
                            // Setting closePrice here is what lets updateHeader and later range
                            // computations run.
                            closePrice = stockInfo.prevClose;
                            stockInfo.openPrice = vo.kp;
                            stockInfo.latestPrice = vo.zx;
                            stockInfo.highPrice = vo.zg;
                            stockInfo.lowPrice = vo.zd;
                            stockInfo.turnover = vo.cje;
                            if (nameView != null) {
                                nameView.setText(stockInfo.name);
                                codeView.setText(Functions.getDisplayCode(stockInfo.code));
                            }
                            minutePriceView.setStockType(stockType);
                            updateHeader();
                        }
                    } else if (rd.type == 2942) {
                        String tag = (String) request.getExtraData();
                        // The extra data set on the request must still equal the current code, so
                        // pages for a replaced stock are discarded.
                        if (tag != null && tag.equals(stockCode)) {
                            parseMinuteData(sequence, datas, pr.isFirstPacket());
                        }
                    } else if (rd.type == 2944) {
                        String kTag = (String) request.getExtraData();
                        if (kTag != null && kTag.equals(stockCode)) {
                            parseKlineData(datas);
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                    Functions.printException(e);
                }
            }
        }
    }

    /**
     * Timeouts and network errors are ignored; the handler tick sends a new chart request on its
     * next run.
     */
    public void handleTimeout(Request request) {
    }

    public void netException(Request request, Exception ex) {
    }

    public void removeRequest(Request request) {
        requestAdapter.removeRequest(request);
    }

    public void setAutoRequest(Request request) {
        requestAdapter.setAutoRequest(request);
    }

    public void setAutoRequestPeriod(long period) {
        requestAdapter.setAutoRequestPeriod(period);
    }

    /**
     * Fits a vertical range symmetric around closePrice that covers every stored price and average
     * plus the day's high and low. Type 0 rounds the spread up to the next half-percent step:
     * close 1000, spread 30 gives i = 6000/1000 + 1 = 7, dif = 7000/200 = 35, range 965 to 1035.
     * Other types use the raw spread with a floor of 2: close 1000, high 1030, low 980 gives 970
     * to 1030. All-zero data with close 0 falls to dif 28, and type 0 with close 0 gets a fixed 0
     * to 2.
     */
    private void getMaxAndMinValue() {
        if (this.dataTable != null && closePrice != -1) {
            int i;
            for (i = 0; i < dataCount; i++) {
                if (dataTable[i][1] > maxValue) {
                    maxValue = dataTable[i][1];
                }
                if (dataTable[i][1] < minValue) {
                    minValue = dataTable[i][1];
                }
                if (dataTable[i][2] > maxValue) {
                    maxValue = dataTable[i][2];
                }
                if (dataTable[i][2] < minValue) {
                    minValue = dataTable[i][2];
                }
            }
            if (stockInfo != null) {
                maxValue = Math.max(maxValue, stockInfo.highPrice);
                minValue = Math.min(minValue, stockInfo.lowPrice);
            }
            int dif;
            if (stockType == 0) {
                dif = Math.max(Math.abs(maxValue - closePrice), Math.abs(minValue - closePrice));
                if (dif == closePrice && maxValue == 0 && minValue == 0) {
                    dif = 28;
                }
                if (closePrice == 0) {
                    maxValue = 2;
                    minValue = 0;
                } else {
                    i = (((dif * 100) * 2) / closePrice) + 1;
                    dif = (closePrice * i) / 200;
                    maxValue = closePrice + dif;
                    minValue = closePrice - dif;
                }
            } else {
                dif = Math.max(Math.abs(maxValue - closePrice), Math.abs(minValue - closePrice));
                if (dif < 2) {
                    dif = 2;
                } else if (dif == closePrice && maxValue == 0 && minValue == 0) {
                    dif = 28;
                }
                maxValue = closePrice + dif;
                minValue = closePrice - dif;
            }
            minutePriceView.setClosePrice(closePrice);
            minutePriceView.setMaxMinValue(maxValue, minValue);
            updatePriceTexts();
        }
    }

    // Fills empty price, average and volume slots from neighbouring points
    private void fillGaps() {
        int i;
        try {
            // A first point with no price starts both price and average at the previous close, so
            // the forward pass has a value to copy.
            if (this.dataTable[0][1] == 0) {
                this.dataTable[0][1] = closePrice;
                this.dataTable[0][2] = closePrice;
            }
            // Forward pass: a zero price, average or running total copies the previous point; a
            // copied running total makes that point's amount 0.
            for (i = 1; i < this.dataTable.length; i++) {
                if (this.dataTable[i] != null) {
                    if (this.dataTable[i][1] == 0) {
                        this.dataTable[i][1] = this.dataTable[i - 1][1];
                    }
                    if (this.dataTable[i][2] == 0) {
                        this.dataTable[i][2] = this.dataTable[i - 1][2];
                    }
                    if (this.cumulativeValues[i] == 0) {
                        this.cumulativeValues[i] = this.cumulativeValues[i - 1];
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // Backward pass from the second last row: anything still zero copies the following
            // point; an exception here ends the pass and is swallowed.
            for (i = this.dataTable.length - 2; i >= 0; i--) {
                if (this.dataTable[i] != null) {
                    if (this.dataTable[i][1] == 0) {
                        this.dataTable[i][1] = this.dataTable[i + 1][1];
                    }
                    if (this.dataTable[i][2] == 0) {
                        this.dataTable[i][2] = this.dataTable[i + 1][2];
                    }
                    if (this.cumulativeValues[i] == 0) {
                        this.cumulativeValues[i] = this.cumulativeValues[i + 1];
                    }
                }
            }
        } catch (Exception e2) {
        }
        // Final pass turns remaining zeros into the previous close and rewrites column 3 as the
        // difference of neighbouring running totals; null rows throw inside the loop body and are
        // skipped. Row 0 keeps its received column-3 value.
        for (i = this.dataTable.length - 1; i > 0; i--) {
            try {
                if (this.dataTable[i][1] == 0) {
                    this.dataTable[i][1] = closePrice;
                }
                if (this.dataTable[i][2] == 0) {
                    this.dataTable[i][2] = closePrice;
                }
                this.dataTable[i][3] = this.cumulativeValues[i] - this.cumulativeValues[i - 1];
            } catch (Exception e3) {
            }
        }
        this.dataTable[0][3] = this.dataTable[0][3];
    }

    /**
     * Allocates every per-point array at the same length and tells the minute view how many points
     * the axis holds; dataTable rows stay null until pages are copied in.
     */
    private void setDataLen(int len) {
        dataTable = new int[len][];
        cumulativeValues = new int[len];
        dataAverage = new int[len];
        dataPrices = new int[len];
        dataTimes = new int[len];
        cj = new int[len];
        dataCj = new int[len];
        if (minutePriceView != null) {
            minutePriceView.set2942TotalPoint(len);
        }
    }

    /**
     * The header holds a detail type, two skipped bytes, the page offset and a row count. The
     * first packet of an answer also carries the sampling interval and the trading periods as HHMM
     * pairs, from which totalPoints is rebuilt. Rows are merged into dataTable by matching time,
     * then the flat arrays are rebuilt and pushed to the minute view together with a fresh price
     * range.
     */
    private void parseMinuteData(int pageOffset, byte[] data, boolean isBegin) {
        try {
            PacketReader reader = new PacketReader(data);
            int getType = reader.readByte();
            reader.readByte();
            reader.readByte();
            int newPageOffset = reader.readShort();
            // An offset that falls back to 0 or 1 below the stored one discards all points;
            // sequence returns to 0 and the next poll starts over.
            if ((newPageOffset == 0 || newPageOffset == 1) && sequence > newPageOffset) {
                reader.close();
                resetData();
                return;
            }
            sequence = newPageOffset;
            int dataLen = reader.readShort();
            int[][] deals;
            int i;
            int startHour;
            int endHour;
            int startMin;
            int endMin;
            int deltaTime;
            // Example: 0930-1130 and 1300-1500 at interval 1 give 120 + 120 = 240 points, so
            // totalPoints is 241; zero points falls back to 240 + 1.
            if (isBegin) {
                int interval = reader.readByte();
                int periodCount = reader.readShort();
                int points = 0;
                for (i = 0; i < periodCount; i++) {
                    int startTime = reader.readShort();
                    int endTime = reader.readShort();
                    startHour = getHour(startTime);
                    endHour = getHour(endTime);
                    startMin = getMinute(startTime);
                    endMin = getMinute(endTime);
                    if (startHour <= endHour) {
                        deltaTime = ((endHour - startHour) * 60) + (endMin - startMin);
                    } else {
                        // the trading period runs past midnight
                        deltaTime = (endHour * 60) + endMin + (((23 - startHour) * 60) + (60 - startMin));
                    }
                    points += deltaTime / interval;
                }
                totalPoints = points > 0 ? points : 240;
                totalPoints++;
                // The row count is clamped to the session length, and arrays are reallocated only
                // when that length changes, so an unchanged session keeps its stored points.
                if (dataLen > totalPoints) {
                    dataLen = totalPoints;
                }
                if (dataTable == null || dataTable.length != totalPoints) {
                    setDataLen(totalPoints);
                }
            }
            if (getType == 1) {
                deals = (int[][]) Array.newInstance(Integer.TYPE, new int[]{dataLen, 5});
            } else {
                deals = (int[][]) Array.newInstance(Integer.TYPE, new int[]{dataLen, 4});
            }
            // Each row is read as time, price, running total, average, so the third value lands in
            // column 3 and the fourth in column 2.
            for (i = 0; i < deals.length; i++) {
                deals[i][0] = reader.readInt();
                deals[i][1] = reader.readInt();
                deals[i][3] = reader.readInt();
                deals[i][2] = reader.readInt();
                if (getType == 1) {
                    deals[i][4] = reader.readInt();
                }
                try {
                    // The first load fills running totals from index 0; later pages are written
                    // from dataCount - 1, which assumes a later page begins with the last stored
                    // point. An out-of-range index is printed and the row is still kept.
                    if (dataCount == 0) {
                        this.cumulativeValues[i] = deals[i][3];
                    } else {
                        this.cumulativeValues[(dataCount - 1) + i] = deals[i][3];
                    }
                } catch (Exception e) {
                    Functions.printException(e);
                }
            }
            reader.close();
            i = deals.length;
            // Without a prior first packet there is no table, so the rows just read are discarded.
            if (this.dataTable == null) {
                return;
            }
            if (i > 0) {
                if (dataCount == 0) {
                    System.arraycopy(deals, 0, this.dataTable, 0, i);
                    dataCount = i;
                    fillGaps();
                } else {
                    // new page overlaps the stored data from the point with the same time
                    startHour = deals[0][0];
                    // Defaults to appending; otherwise the search from the end finds the last
                    // stored point with the page's first time. E.g. 50 points with the last at
                    // 1019 and a 3-row page starting at 1019 give insertPos 49 and dataCount 52.
                    this.insertPos = dataCount;
                    for (endHour = dataCount - 1; endHour >= 0; endHour--) {
                        if (dataTable[endHour][0] == startHour) {
                            this.insertPos = endHour;
                            break;
                        }
                    }
                    System.arraycopy(deals, 0, this.dataTable, this.insertPos, i);
                    fillGaps();
                    startHour = this.insertPos;
                    this.dataCount = startHour + i;
                }
            }
            // Rebuilds the flat arrays the minute view takes from the merged table; column 4 is
            // copied only when the page carried it.
            for (i = 0; i < dataCount; i++) {
                dataTimes[i] = this.dataTable[i][0];
                dataAverage[i] = this.dataTable[i][2];
                dataPrices[i] = this.dataTable[i][1];
                if (i == 0) {
                    cj[i] = this.dataTable[i][3];
                } else {
                    cj[i] = this.cumulativeValues[i] - this.cumulativeValues[i - 1];
                }
                if (getType == 1) {
                    dataCj[i] = this.dataTable[i][4];
                }
            }
            // The range is fixed before the arrays are handed over, and postInvalidate schedules
            // the redraw.
            getMaxAndMinValue();
            minutePriceView.setdecLen(decimalLength);
            minutePriceView.setDataAverage(dataAverage);
            minutePriceView.setData(dataPrices);
            minutePriceView.setDataTimes(dataTimes);
            minutePriceView.setTradeData(cj);
            minutePriceView.setDataCj(dataCj);
            minutePriceView.setDetailstag(getType);
            minutePriceView.setLength(dataCount);
            minutePriceView.postInvalidate();
            updateHeader();
        } catch (Exception e2) {
            Functions.printException(e2);
        }
    }

    /**
     * Each row has seven ints plus an eighth when the type byte is 1, otherwise column 7 stays 0.
     * Columns 5 and 6 are decoded with ColorUtil.decodeLong and then divided by 10000 and 100. An
     * empty answer leaves the chart's current data untouched.
     */
    private void parseKlineData(byte[] data) {
        PacketReader reader = new PacketReader(data);
        int type = reader.readByte();
        int size = reader.readShort();
        if (size > 0) {
            int[][] redata = (int[][]) Array.newInstance(Integer.TYPE, new int[]{size, 8});
            for (int i = 0; i < size; i++) {
                redata[i][0] = reader.readInt();
                redata[i][1] = reader.readInt();
                redata[i][2] = reader.readInt();
                redata[i][3] = reader.readInt();
                redata[i][4] = reader.readInt();
                redata[i][5] = (int) (ColorUtil.decodeLong(reader.readInt()) / 10000);
                redata[i][6] = (int) (ColorUtil.decodeLong(reader.readInt()) / 100);
                if (type == 1) {
                    redata[i][7] = reader.readInt();
                }
            }
            reader.close();
            klineView.setData(redata, this.decimalLength);
        } else {
            reader.close();
        }
    }

    private String formatPrice(StockInfo stockInfo) {
        // Both zero means no quote has been decoded, so a fixed placeholder is shown.
        if (stockInfo.latestPrice == 0 && stockInfo.prevClose == 0) {
            return "0000.00";
        }
        String s = ChartFormat.formatValue(stockInfo.latestPrice, stockInfo.decimalLength);
        // Long strings with more than one decimal lose their last digit to fit the header, e.g.
        // "1234.567" becomes "1234.56".
        if (s.contains(".") && s.length() >= 8 && s.split("\\.")[1].length() > 1) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    private String formatChange(StockInfo stockInfo) {
        if (stockInfo.latestPrice == 0 && stockInfo.prevClose == 0) {
            return "00.00";
        }
        // Only a rise gets an explicit "+"; applyTheme tests this leading character to choose the
        // rising colour set.
        if (stockInfo.latestPrice > stockInfo.prevClose) {
            return "+" + ColorUtil.formatChange(stockInfo.latestPrice, stockInfo.prevClose, stockInfo.decimalLength);
        }
        return ColorUtil.formatChange(stockInfo.latestPrice, stockInfo.prevClose, stockInfo.decimalLength);
    }

    private String formatPercent(StockInfo stockInfo) {
        if (stockInfo.latestPrice == 0 && stockInfo.prevClose == 0) {
            return "0.00%";
        }
        return ColorUtil.formatChangePercent(stockInfo.latestPrice, stockInfo.prevClose);
    }

    /**
     * Times are HHMM integers, e.g. 1330 gives hour 13 and minute 30.
     */
    private int getHour(int time) {
        return time / 100;
    }

    private int getMinute(int time) {
        return time % 100;
    }

    /**
     * Clears only minute-chart state; closePrice and the quote survive. dataTable becomes null, so
     * the next first packet reallocates every array.
     */
    private void resetData() {
        sequence = 0;
        dataTable = (int[][]) null;
        cj = null;
        insertPos = 0;
        dataCount = 0;
        maxValue = Integer.MIN_VALUE;
        minValue = Integer.MAX_VALUE;
        minutePriceView.clearData();
        minutePriceView.postInvalidate();
    }

    /**
     * Also forgets the quote, so the header stays untouched until a new 2955 answer arrives.
     */
    private void resetState() {
        closePrice = -1;
        stockInfo = new StockInfo();
        resetData();
        clearKline();
    }

    private void clearKline() {
        klineView.clearData();
    }

    /**
     * Returns the live object; resetState replaces it, so a caller holding an older reference
     * stops seeing updates.
     */
    public StockInfo getStruct() {
        return stockInfo;
    }

    /**
     * A null theme changes nothing. Price, change and percent share one colour chosen by the sign
     * at the start of changeText, falling back to the code colour when there is none; values other
     * than BLACK and WHITE still pass the theme to both chart views.
     */
    public void applyTheme(ThemeMode theme) {
        if (theme != null) {
            switch (theme) {
                case BLACK:
                    if (rootView != null) {
                        rootView.setBackgroundResource(R.drawable.self_stock_minute_widget_black_bg);
                    }
                    nameView.setTextColor(-1182986);
                    codeView.setTextColor(-10130578);
                    if (changeText.startsWith("+")) {
                        priceView.setTextColor(-1369560);
                        changeView.setTextColor(-1369560);
                        percentView.setTextColor(-1369560);
                    } else if (changeText.startsWith("-")) {
                        priceView.setTextColor(-12746202);
                        changeView.setTextColor(-12746202);
                        percentView.setTextColor(-12746202);
                    } else {
                        priceView.setTextColor(-10130578);
                        changeView.setTextColor(-10130578);
                        percentView.setTextColor(-10130578);
                    }
                    break;
                case WHITE:
                    if (rootView != null) {
                        rootView.setBackgroundResource(R.drawable.self_stock_minute_widget_white_bg);
                    }
                    nameView.setTextColor(-14540254);
                    codeView.setTextColor(-10066330);
                    if (changeText.startsWith("+")) {
                        priceView.setTextColor(-1369560);
                        changeView.setTextColor(-1369560);
                        percentView.setTextColor(-1369560);
                    } else if (changeText.startsWith("-")) {
                        priceView.setTextColor(-12746202);
                        changeView.setTextColor(-12746202);
                        percentView.setTextColor(-12746202);
                    } else {
                        priceView.setTextColor(-10066330);
                        changeView.setTextColor(-10066330);
                        percentView.setTextColor(-10066330);
                    }
                    break;
            }
            if (minutePriceView != null) {
                minutePriceView.setTheme(theme);
            }
            if (klineView != null) {
                klineView.setTheme(theme);
            }
        }
    }
}
