package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.view.minchart.MinChartDataManager;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.StockLandView;
import com.android.dazhihui.ui.widget.stockchart.ChartConstants;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ColorUtil;

/**
 * The stock detail page of StockChartScreen: the stock of the "stock_vo" extra in a
 * StockChartContainer (minute chart, five days, K-line, more). It loads the stock's quote (2955),
 * for the five-day chart the minutes of its last five trading days (2942 with a day count), for
 * the K-line chart the bars of its period (2944), for the cost views its cost distributions (3010),
 * and answers the chart views: the landscape bar, the fast-deal menu, the cursor. A stock shown
 * here joins the recently browsed stocks.
 */
public class StockChartFragment extends BaseFragment implements StockLandView.OnChildListener {
    /** The kind of security shown: A shares, Hong Kong stocks, anything else. */
    public enum StockType {
        STOCK, STOCKH, OTHERS
    }

    private Bundle bundle;
    private StockChartContainer container;
    private StockVo stockVo;
    private RequestTask quoteRequest;
    private RequestTask fiveDayRequest;
    private RequestTask kLineRequest;
    private RequestTask costRequest;
    private RequestTask detailRequest;
    /** The stock's quote (2955): the day's high and low the strip shows. */
    private Stock2955Vo quote;

    /** The extras of the screen, before the page is shown. */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The screen was opened again with other extras: shows their stock. */
    public void updateBundle(Bundle bundle) {
        this.bundle = bundle;
        showStock();
        if (isResumed()) {
            container.start();
        }
    }

    public StockChartContainer getStockChartContainer() {
        return container;
    }

    /** The stock shown, with the quote and chart data loaded so far. */
    public StockVo getStockVo() {
        return stockVo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_chart_fragment, parent, false);
        container = (StockChartContainer) view.findViewById(R.id.stock_chart_container);
        container.setHolder(this);
        showStock();
        return view;
    }

    private void showStock() {
        StockVo stock = bundle == null ? null : (StockVo) bundle.getParcelable("stock_vo");
        if (stock == null || container == null) {
            return;
        }
        stockVo = stock;
        quote = null;
        String code = stock.getCode();
        StockType type = code.startsWith("SH") || code.startsWith("SZ") ? StockType.STOCK
                : code.startsWith("HK") ? StockType.STOCKH : StockType.OTHERS;
        container.setStock(code, stock.getName(), 1, type, stock.getName() + "  " + code);
        container.getLandView().updateSelfStockText();
        SelfSelectedStockManager.getInstance().addBrowseStock(code, stock.getName());
        requestQuote();
        requestDetail();
        requestFiveDayData();
        requestCostDistribution();
        requestComments();
    }

    /** Loads the stock's comment floors (its comment.json beside its other data files) into "more". */
    private void requestComments() {
        final com.android.dazhihui.ui.widget.CommentViewBZTJ floors = container.getComments();
        final StockVo requested = stockVo;
        com.android.dazhihui.util.HttpClient2.request(ServerUrls.STOCK_DATA_BASE_URL + stockVo.getCode() + "/comment.json",
                new java.util.HashMap<String, String>(), new java.util.HashMap<String, String>(), "GET",
                new com.android.dazhihui.ui.strategy.callback.HttpResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (requested != stockVo) {
                            return;
                        }
                        try {
                            com.google.gson.JsonElement data = com.google.gson.JsonParser.parseString(result).getAsJsonObject().get("data");
                            floors.setMainData(new com.google.gson.Gson().<java.util.ArrayList<com.android.dazhihui.ui.model.stock.JsonPLItem>>fromJson(data,
                                    new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.android.dazhihui.ui.model.stock.JsonPLItem>>() {
                                    }.getType()));
                        } catch (RuntimeException noComments) {
                            // no reply, or a page without the stock's comments (404)
                        }
                    }
                });
    }

    /** Asks for the stock's cost distributions (3010): after each of its last 150 day bars and today. */
    private void requestCostDistribution() {
        RequestPacket packet = new RequestPacket(3010);
        packet.writeString(stockVo.getCode());
        packet.writeShort(151);
        costRequest = new RequestTask(packet, RequestTask.RequestMode.PROTOCOL_SPECIAL);
        costRequest.setExtraData(stockVo);
        registRequestListener(costRequest);
        sendRequest(costRequest);
    }

    private void requestQuote() {
        RequestPacket packet = new RequestPacket(2955);
        packet.writeShort(106);
        packet.writeShort(0);
        packet.writeStringVector(java.util.Collections.singletonList(stockVo.getCode()));
        quoteRequest = new RequestTask(packet, RequestTask.RequestMode.PROTOCOL_SPECIAL);
        quoteRequest.setExtraData(stockVo);
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest);
    }

    /** Asks for the stock's info (2939: limits, shares) and the detail of its day (2940) for the detail strip. */
    private void requestDetail() {
        RequestPacket info = new RequestPacket(2939);
        info.writeString(stockVo.getCode());
        RequestPacket detail = new RequestPacket(2940);
        detail.writeString(stockVo.getCode());
        detailRequest = new RequestTask(new RequestPacket[]{info, detail});
        detailRequest.setExtraData(stockVo);
        registRequestListener(detailRequest);
        sendRequest(detailRequest);
    }

    /** Asks for the minutes of the last five trading days of the stock. */
    public void requestFiveDayData() {
        if (stockVo == null) {
            return;
        }
        RequestPacket packet = new RequestPacket(2942);
        packet.writeString(stockVo.getCode());
        packet.writeShort(0);
        packet.writeByte(5);
        fiveDayRequest = new RequestTask(packet, RequestTask.RequestMode.PROTOCOL_SPECIAL);
        fiveDayRequest.setExtraData(stockVo);
        registRequestListener(fiveDayRequest);
        sendRequest(fiveDayRequest);
    }

    /** Asks for the K-line of the period the chart shows (2944), 150 bars at most. */
    public void requestKLineData() {
        if (stockVo == null) {
            return;
        }
        RequestPacket packet = new RequestPacket(2944);
        packet.writeString(stockVo.getCode());
        packet.writeByte(container.getKLinePeriod());
        packet.writeInt(0);
        packet.writeShort(150);
        packet.writeByte(2);
        kLineRequest = new RequestTask(packet, RequestTask.RequestMode.PROTOCOL_SPECIAL);
        kLineRequest.setExtraData(stockVo);
        registRequestListener(kLineRequest);
        sendRequest(kLineRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (!(response instanceof PacketResponse) || request.getExtraData() != stockVo) {
            return;
        }
        PacketResponse.ResponseData rd = ((PacketResponse) response).getResponseData();
        if (rd == null || rd.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(rd.data);
        if (request == quoteRequest && rd.type == 2955) {
            int listType = reader.readShort();
            int fieldFlag = reader.readShort();
            reader.readShort();
            if (reader.readShort() != 1) {
                return;
            }
            Stock2955Vo vo = new Stock2955Vo();
            vo.decode(reader, listType, fieldFlag);
            stockVo.setInfo(vo.type, vo.decLen, vo.zshou);
            stockVo.setLatest(vo.zx, stockVo.getmXsVol());
            quote = vo;
            showDayRange();
        } else if (request == detailRequest && rd.type == 2939) {
            // string code, string name, then byte type, byte decimals, short share unit, int
            // previous close, up limit, down limit, circulating and total shares
            reader.readString();
            reader.readString();
            int[] info = {reader.readByte(), reader.readByte(), reader.readShort(), 0, 0, 0, 0, 0};
            for (int i = 3; i < info.length; i++) {
                info[i] = reader.readInt();
            }
            stockVo.set2939Data(info);
        } else if (request == detailRequest && rd.type == 2940) {
            MinChartDataManager.readDetail(stockVo, rd.data);
            showDayRange();
        } else if (request == costRequest && rd.type == 3010) {
            // short days, per day: int date, string average cost, byte decimals, short prices,
            // prices of int price, int volume, int big-order volume; the last day is today
            java.util.Map<Integer, StockVo.Api3010Item> byDate = new java.util.HashMap<Integer, StockVo.Api3010Item>();
            int days = reader.readShort();
            int date = 0;
            for (int d = 0; d < days; d++) {
                date = reader.readInt();
                StockVo.Api3010Item item = new StockVo.Api3010Item();
                item.averageCost = reader.readString();
                item.delen = reader.readByte();
                int prices = reader.readShort();
                for (int i = 0; i < prices; i++) {
                    StockVo.Api3010PriceItem price = new StockVo.Api3010PriceItem();
                    price.price = reader.readInt();
                    price.vol = reader.readInt();
                    price.bigVol = reader.readInt();
                    item.priceList.add(price);
                }
                byDate.put(date, item);
            }
            stockVo.setDistributions(byDate, date);
        } else if (request == kLineRequest && rd.type == 2944) {
            // byte type, short count, bars of int date, open, high, low, close, volume and
            // amount (compressed longs; the amount kept in 10,000s), with type 1 the after-hours
            // volume (column 7)
            int type = reader.readByte();
            int[][] bars = new int[reader.readShort()][8];
            long[] vols = new long[bars.length];
            long[] amounts = new long[bars.length];
            for (int i = 0; i < bars.length; i++) {
                for (int j = 0; j < 5; j++) {
                    bars[i][j] = reader.readInt();
                }
                vols[i] = ColorUtil.decodeLong(reader.readInt());
                amounts[i] = ColorUtil.decodeLong(reader.readInt()) / 10000;
                if (type == 1) {
                    bars[i][7] = reader.readInt();
                }
            }
            reader.close();
            stockVo.setKData(bars, vols, amounts);
            container.getKChartContainer().setData();
            return;
        } else if (request == fiveDayRequest && rd.type == 2942) {
            // byte day count, then per day (oldest first): int date, int close before, short
            // rows, rows of {time, price, average price, volume}
            int days = reader.readByte();
            StockVo.FiveDayData[] datas = new StockVo.FiveDayData[5];
            int fiveCp = 0;
            for (int d = 0; d < days; d++) {
                int date = reader.readInt();
                int closeBefore = reader.readInt();
                int[][] rows = new int[reader.readShort()][4];
                for (int[] row : rows) {
                    for (int i = 0; i < 4; i++) {
                        row[i] = reader.readInt();
                    }
                }
                int slot = 5 - days + d;
                if (slot == 0 || (d == 0)) {
                    fiveCp = closeBefore;
                }
                if (slot >= 0) {
                    datas[slot] = new StockVo.FiveDayData(date, closeBefore, rows);
                }
            }
            stockVo.setFiveDayDatas(datas, fiveCp);
            if (days > 0 && datas[4].minLen > 0) {
                int[][] today = datas[4].mMinData;
                stockVo.setLatest(today[today.length - 1][1], today[today.length - 1][3]);
            }
        }
        reader.close();
        container.refreshData();
    }

    /** The day's high and low of the quote as the strip's 最高/最低 (the detail reads its limits into them). */
    private void showDayRange() {
        if (quote != null) {
            stockVo.setmUp(quote.zg);
            stockVo.setmDp(quote.zd);
        }
    }

    /** Shows the minute chart (tab, landscape bar). */
    public void switchToMinuteChart() {
        container.switchTo(StockChartContainer.ChartType.MIN_CHART);
    }

    /** The minute chart asks the quote server again. */
    public void refreshMinuteChart() {
        if (isResumed()) {
            container.start();
        }
    }

    /** Shows the five-day chart (tab, landscape bar). */
    public void switchToFiveDayChart() {
        container.switchTo(StockChartContainer.ChartType.FIVE_DAY_CHART);
    }

    /** The five-day chart leaves cursor mode. */
    public void resetFiveDayState() {
        if (container.getFiveDayChart().isMoveViewVisible()) {
            container.getFiveDayChart().setMoveViewVisibility(View.GONE);
        }
    }

    /** Drops the five days loaded, before they are asked for again. */
    public void clearFiveDayData() {
        stockVo.setFiveDayDatas(new StockVo.FiveDayData[5], 0);
    }

    public void refreshFiveDayChart() {
        container.refreshData();
    }

    /** The cursor of a chart was shown or hidden: the fast-deal menu gives way to it. */
    public void onCursorModeChanged() {
        container.getFastDealMenu().setVisibility(View.GONE);
    }

    /** The user turned the ten-speed (十档) quotes on under the minute chart. */
    public void openTenSpeed() {
        Toast.makeText(getActivity(), R.string.ten_speed_open_des, Toast.LENGTH_SHORT).show();
    }

    /** The user turned the ten-speed quotes off. */
    public void closeTenSpeed() {
        Toast.makeText(getActivity(), R.string.ten_speed_closed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the user holds Hong Kong Level-2 quotes, which fast dealing in HK stocks needs. It
     * is a purchase, and nothing here sells it: nobody holds it.
     */
    public static boolean hasHkLevel2(StockVo stock) {
        return false;
    }

    /**
     * The fast-deal menu: buy, sell, cancel and "trade" (buy) open the stock trade screen at that
     * tab (its "type": 0 buy, 1 sell, 2 cancel) with the stock's code, after the trade login of a
     * normal account (entrust mode 0) while logged out; the HK offer opens the Level-2 page.
     */
    public void onFastDealMenuClick(View v) {
        int id = v.getId();
        if (id == R.id.fastmenu_hk_limit_text) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("nexturl", ServerUrls.LEVEL2_RMB_INDEX_URL);
            startActivity(intent);
            return;
        }
        if (id != R.id.fastmenu_buy && id != R.id.fastmenu_sell && id != R.id.fastmenu_cancel && id != R.id.fast_gototrade_id) {
            container.getFastDealMenu().setVisibility(View.GONE);
            return;
        }
        if (TradeManager.isLoggedIn()) {
            Intent intent = new Intent(getActivity(), TradeCommonStock.class);
            intent.putExtra("type", id == R.id.fastmenu_sell ? 1 : id == R.id.fastmenu_cancel ? 2 : 0);
            // the order form takes the six digits, without the market
            intent.putExtra("scode", stockVo.getCode().substring(2));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), TradeLoginJz.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    /**
     * The landscape bar: 0 minute and 1 five days (the bar calls the chart methods itself), 2 to 4
     * day, week and month K-lines, 5 a K-line of minutes (1, 5, 15, 30 or 60, picked from a list),
     * 6 shows or hides the cost distribution of the chart shown, 7 adds the stock to the self
     * stocks or removes it.
     */
    @Override
    public void onSelect(int code) {
        if (code >= 2 && code <= 4) {
            ChartConstants.PeriodType[] periods = {ChartConstants.PeriodType.PERIOD_DAY,
                    ChartConstants.PeriodType.PERIOD_WEEK, ChartConstants.PeriodType.PERIOD_MONTH};
            container.setKLinePeriod(periods[code - 2].getValue());
            container.switchTo(StockChartContainer.ChartType.KLINE_CHART);
        } else if (code == 5) {
            final String[] labels = getResources().getStringArray(R.array.minute_period_labels);
            new android.app.AlertDialog.Builder(getActivity()).setItems(labels, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    // the minute periods are the first five PeriodTypes, values 1 to 5
                    container.setKLinePeriod(ChartConstants.PeriodType.values()[which].getValue());
                    container.switchTo(StockChartContainer.ChartType.KLINE_CHART);
                    container.getLandView().setSelected(5);
                    container.getLandView().setViewText(labels[which]);
                }
            }).show();
        } else if (code == 6) {
            // the cost distribution of the chart shown
            boolean show;
            if (container.getSwitchType() == StockChartContainer.ChartType.KLINE_CHART) {
                show = container.getKChartContainer().getCostView().getVisibility() != View.VISIBLE;
                container.getKChartContainer().setChengBenViewVisiable(show ? View.VISIBLE : View.GONE);
            } else {
                show = container.getMinChartContainer().getCostView().getVisibility() != View.VISIBLE;
                container.getMinChartContainer().setCostViewVisibility(show ? View.VISIBLE : View.GONE, true);
            }
            container.getLandView().setCloseImageVisible(show);
        } else if (code == 7) {
            String stockCode = stockVo.getCode();
            if (SelfGroupManager.getInstance().containsStock(stockCode)) {
                SelfGroupManager.getInstance().removeStock(stockCode);
                Toast.makeText(getActivity(), "删除自选股成功!", Toast.LENGTH_SHORT).show();
            } else {
                SelfGroupManager.getInstance().addStock(stockCode, stockVo.getName());
                Toast.makeText(getActivity(), "添加自选股成功!", Toast.LENGTH_SHORT).show();
            }
            AppConfig.getInstance().getSelfStockManager().sendSelfStockAddOrDelBroadCast();
            container.getLandView().updateSelfStockText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        container.start();
    }

    @Override
    public void onPause() {
        container.stop();
        super.onPause();
    }
}
