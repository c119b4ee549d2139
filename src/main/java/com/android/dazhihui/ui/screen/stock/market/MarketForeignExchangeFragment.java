/*
 * Shows a market tab of foreign-exchange quotes in five groups: RMB series, global forex, precious
 * metals, dollar index and RMB central parity. refresh() sends one combined task of five packets
 * at once and registers a second, periodic task built the same way; both are answered through
 * handleResponse. Each reply is parsed into rows and routed to a tab by its first code, then
 * handed to the base fragment's handler as a message. Each request's tag holds TRUE until its
 * first reply, failure or timeout, so only that first failure shows a toast. openMarketList and
 * onStockItemClick lead from the lists to other screens.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 市场-外汇Fragment
 *
 */
public class MarketForeignExchangeFragment extends MarketBaseFragment {
    protected String[] labels = null;
    protected MergeAdapter mergeAdapter = null;
    protected View rootView;
    private RequestTask singleRequest; // 单次请求
    private RequestTask autoRequest; // 自动请求
    /**
     * Scratch list reused by buildRequest: it is cleared and refilled with each group's codes
     * before that group's packet is written.
     */
    private Vector<String> requestCodes = new Vector<String>();

    /**
     * These type values double as tab indexes in titles and as the message what passed to the
     * handler, so they must stay 0 to 4 in title order.
     */
    public static int globalForexType = 1; // 全球外汇
    public static int preciousMetalType = 2; // 国际贵金属
    public static int dollarIndexType = 3; // 美元指数
    public static int rmbMidRateType = 4; // 人民币中间价
    /**
     * Left unassigned, so Java gives it 0, which is the index of the first title.
     */
    public static int rmbSeriesType; // 人民币系列

    // 人民币系列
    private String[] rmbSeriesCodes = { "FEUSDCNY", "FEUSDCNH", "FECNYEUR", "FECNYJPY"};
    // 全球外汇
    private String[] globalForexCodes = {"FEEURUSD", "FEUSDJPY", "FEUSDHKD", "FEGBPUSD"};
    // 国际贵金属
    private String[] preciousMetalCodes = { "FEXAUUSD", "FEXAGUSD", "FEXPDUSD", "FEXPTUSD"};
    // 美元指数
    private String[] dollarIndexCodes = {"FEUDI"};
    // 人民币中间价
    private String[] rmbMidRateCodes = { "IBUSDCNYC", "IBEURCNYC", "IBJPYCNYC",
            "IBHKDCNYC"};

    private static final String[] tabNames = { "人民币系列", "全球外汇", "国际贵金属",
            "美元指数", "人民币中间价" };
    /**
     * Static, so it is shared by every instance; each constructor re-puts the same 17 codes, and
     * re-putting a key only replaces its value.
     */
    public static HashMap<String, Integer> iconResByCode = new HashMap<String, Integer>();

    public MarketForeignExchangeFragment() {
        super();
        // Twelve rows per page, passed on to the base fragment.
        pageSize = 12;

        labels = null;
        extraTitles = null;

        this.initIconMap();
        this.titles = new String[]{ "人民币系列", "全球外汇", "国际贵金属",
                "美元指数", "人民币中间价" };
        // The fourth tab, the dollar index, is hidden; its data is still requested and parsed.
        this.tabVisibility = new boolean[]{true, true, true, false, true};
    }

    /**
     * 建立列表适配器 子类重写此方法，更加查询类型创建不同适配器
     *
     * @param position
     * @return
     */
    @Override
    protected MarketListAdapter createAdapter(int position) {
        MarketListAdapter adapter = null;
        // Every tab from 0 to 4 gets an adapter built with the fixed value 10. Only an index
        // outside that range passes its own position instead.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                adapter = new MarketHSListAdapter(null, 10,
                        getActivity(), sortType, 0);
                break;
            default:
                adapter = new MarketHSListAdapter(null, position,
                        getActivity(), sortType, 0);
                break;
        }
        return adapter;
    }

    /**
     * 列表子项点击事件
     *
     * @param pageSize
     * @param tabIndex
     * @param position
     */
    @Override
    public void onStockItemClick(int pageSize, int tabIndex, int position) {
        // 判断是否在合法的区间之内
        if (tabIndex < 0 || tabIndex >= stockLists.size()) {
            // Invalid tabs and rows are ignored, so a click that arrives while a list is still
            // empty or being reloaded does nothing.
            return;
        }

        ArrayList<MarketStockVo> stockList = stockLists.get(tabIndex);
        if (stockList == null || position >= stockList.size()) {
            return;
        }

        // The whole tab is handed to the navigator, not only the tapped row, together with the
        // tapped index. That likely lets the next screen step through its neighbours.
        Vector<StockVo> stockVos = new Vector<StockVo>();
        for (int index = 0; index < stockList.size(); index++) {
            StockVo vo = new StockVo(stockList.get(index).getStockName(), stockList.get(index).getStockCode(),
                    stockList.get(index).getType(), stockList.get(index).isLoanable(), stockList.get(index).getZx(),
                    stockList.get(index).getZf(), stockList.get(index).getZd());
            stockVos.add(vo);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("stock_vo", stockVos.get(position));
        StockNavigator.openStock(getActivity(), stockVos, position, bundle);
    }

    @Override
    public void refresh() {
        super.refresh();
        // A fresh one-shot task is built on every refresh and tagged TRUE, so a failure on it
        // shows a toast.
        singleRequest = buildRequest();
        singleRequest.setTag(Boolean.TRUE);
        singleRequest.setRequestName("市场-外汇----单次包 NioRequest");
        this.registRequestListener(singleRequest);
        sendRequest(singleRequest);

        // The configured refresh time is read as seconds; 0 falls back to 5, giving a 5000 ms
        // period.
        int period = AppConfig.getInstance().getRefreshTime();
        if (period == 0) {
            period = 5;
        }
        setAutoRequestPeriod(period * 1000);

        // The periodic task is built and registered only once, so its tag turns FALSE after its
        // first reply and later failures stay silent.
        if (autoRequest == null) {
            autoRequest = buildRequest();
            autoRequest.setRequestName("市场-外汇----自动包  NioRequest");
            autoRequest.setTag(Boolean.TRUE);
            this.registRequestListener(autoRequest);
            this.setAutoRequest(autoRequest);
        }
        this.startAutoRequestPeriod();

        afterRefresh();

    }

    @Override
    public void show() {
        super.show();
        refresh();
    }

    /**
     * Refreshes whatever the value of isVisible, so a visibility change in either direction sends
     * the single request and restarts the periodic one.
     */
    @Override
    public void onVisibleChanged(boolean isVisible) {
        refresh();
    }


    /**
     * 构造要发送的请求包
     */
    public RequestTask buildRequest() {
        requestCodes.clear();
        // All five packets use type 2955, with the shorts 107 and 0 ahead of the code list. Their
        // order differs from the tab order, because replies are routed by code rather than by
        // position.
        RequestPacket[] reqs = new RequestPacket[5];

        reqs[0] = new RequestPacket(2955);
        for (String rmbSeriesCode : rmbSeriesCodes) {
            requestCodes.add(rmbSeriesCode);
        }
        reqs[0].writeShort(107);
        reqs[0].writeShort(0);
        reqs[0].writeStringVector(requestCodes);
        reqs[0].setDescription("市场-外汇-人民币系列");

        reqs[1] = new RequestPacket(2955);
        requestCodes.clear();
        for (String rmbMidRateCode : rmbMidRateCodes) {
            requestCodes.add(rmbMidRateCode);
        }
        reqs[1].writeShort(107);
        reqs[1].writeShort(0);
        reqs[1].writeStringVector(requestCodes);
        reqs[1].setDescription("市场-外汇-人民币中间价");

        reqs[2] = new RequestPacket(2955);
        requestCodes.clear();
        for (String globalForexCode : globalForexCodes) {
            requestCodes.add(globalForexCode);
        }
        reqs[2].writeShort(107);
        reqs[2].writeShort(0);
        reqs[2].writeStringVector(requestCodes);
        reqs[2].setDescription("市场-外汇-全球外汇");

        reqs[3] = new RequestPacket(2955);
        requestCodes.clear();
        for (String preciousMetalCode : preciousMetalCodes) {
            requestCodes.add(preciousMetalCode);
        }
        reqs[3].writeShort(107);
        reqs[3].writeShort(0);
        reqs[3].writeStringVector(requestCodes);
        reqs[3].setDescription("市场-外汇-国际贵金属");

        reqs[4] = new RequestPacket(2955);
        requestCodes.clear();
        for (String dollarIndexCode : dollarIndexCodes) {
            requestCodes.add(dollarIndexCode);
        }
        reqs[4].writeShort(107);
        reqs[4].writeShort(0);
        reqs[4].writeStringVector(requestCodes);
        reqs[4].setDescription("市场-外汇-美元指数");

        // Both the single and the periodic task come from here, so changing a code list changes
        // both.
        return new RequestTask(reqs);
    }

    /**
     * 处理网络返回的数据
     */
    @Override
    public void handleResponse(Request request, Response response) {
        try {
            // Only replies to this fragment's own two tasks are handled. Clearing the tag marks
            // the task as answered, so a later failure on it shows no toast.
            if (request == autoRequest || request == singleRequest) {
                request.setTag(Boolean.FALSE);
                PacketResponse resp = (PacketResponse) response;
                if (resp == null) {
                    return;
                }
                PacketResponse.ResponseData resData = resp.getResponseData();
                if (resData == null || resData.type != 2955) {
                    return;
                }
                if (resData.type == 2955) {
                    PacketReader reader = new PacketReader(resData.data);
                    // The three leading shorts are skipped; the fourth is the number of rows that
                    // follow.
                    reader.readShort();
                    reader.readShort();
                    reader.readShort();
                    int rowCount = reader.readShort();
                    ArrayList<MarketStockVo> lists = new ArrayList<MarketStockVo>();
                    int panelType = -1;
                    for (int i = 0; i < rowCount; i++) {
                        MarketStockVo vo = new MarketStockVo();
                        String code = reader.readString();
                        String name = reader.readString();
                        Functions.logDebug("kkk", "code=" + code + " name=" + name);
                        // The tab is chosen from the first row with a non-empty code. If it
                        // contains a group's first code, the whole reply goes to that group. For
                        // example, a first row of FEEURUSD gives globalForexType, which is 1.
                        if (panelType == -1 && !TextUtils.isEmpty(code)) {
                            if (code.contains(rmbSeriesCodes[0])) {
                                panelType = rmbSeriesType;
                            } else if (code.contains(rmbMidRateCodes[0])) {
                                panelType = rmbMidRateType;
                            } else if (code.contains(globalForexCodes[0])) {
                                panelType = globalForexType;
                            } else if (code.contains(preciousMetalCodes[0])) {
                                panelType = preciousMetalType;
                            } else if (code.contains(dollarIndexCodes[0])) {
                                panelType = dollarIndexType;
                            }
                        }

                        vo.setStockCode(code);
                        vo.checkIsSelfStock();
                        vo.setStockName(name);
                        // The fields are read in wire order: decimal places, type, previous close,
                        // a skipped int, latest price, two skipped ints, then turnover. All reads
                        // must stay in this order, or every later row is misread.
                        vo.setDecl(reader.readByte()); // 小数位
                        vo.setType(reader.readByte()); // 股票类型
                        vo.setZs(reader.readInt()); // 昨收
                        reader.readInt();
                        vo.setZxData(reader.readInt());
                        reader.readInt();
                        reader.readInt();
                        vo.setCje(reader.readInt()); // 成交额

                        vo.setLoanable(false);
                        lists.add(vo);
                    }
                    reader.close();
                    // A reply whose codes match no group is dropped, but afterResponse still runs.
                    if (panelType != -1) {
                        sendMarketList(panelType, lists);
                    }

                    this.afterResponse();
                }
            }
        } catch (Exception e) {

            Functions.printException(e);
        }
    }

    @Override
    public void netException(Request request, Exception ex) {
        super.netException(request, ex);
        if (request == autoRequest || request == singleRequest) {
            // A toast appears only while the tag is still TRUE. That is on the first failure of a
            // freshly built task, before any reply or timeout.
            if (request.getTag() == Boolean.TRUE) {
                showShortToast(R.string.request_data_exception);
            }
            request.setTag(Boolean.FALSE);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == autoRequest || request == singleRequest) {
            // The tag is read and the value discarded; a timeout only clears the tag and shows no
            // toast.
            request.getTag();
            request.setTag(Boolean.FALSE);
        }
    }

    @Override
    public void openMarketList(int position) {
        Bundle mBundle = new Bundle();
        Intent mIntent = null;
        if (position == rmbSeriesType) {
            // The RMB series market is built directly from market id 2316, not looked up by name
            // like the other groups.
            MarketVo mVo = new MarketVo(Functions.getMarketName(2316), false, false, 2316);
            if (mVo == null) {
                return;
            }
            mBundle.putParcelable("market_vo", mVo);
            mIntent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "外汇人民币系列");

        } else if (position == rmbMidRateType) {

            // The other groups are looked up by market name; if MarketManager has no entry,
            // nothing is opened.
            MarketVo mVo = MarketManager.get().getMarketVo("人民币外汇");
            if (mVo == null) {
                return;
            }
            mBundle.putParcelable("market_vo", mVo);

            mIntent = new Intent(getActivity(), MarketListScreenActivity.class);

            MarketManager.get().setStatisticsUserAction("", "人民币外汇");

        } else if (position == globalForexType) {
            MarketVo mVo = MarketManager.get().getMarketVo("全球外汇");
            if (mVo == null) {
                return;
            }
            mBundle.putParcelable("market_vo", mVo);
            mIntent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "全球外汇");
        } else if (position == preciousMetalType) {
            MarketVo mVo = MarketManager.get().getMarketVo("国际贵金属");
            if (mVo == null) {
                return;
            }
            mBundle.putParcelable("market_vo", mVo);
            mIntent = new Intent(getActivity(), MarketListScreenActivity.class);
            MarketManager.get().setStatisticsUserAction("", "国际贵金属");
        } else if (position == dollarIndexType) {
        }
        if (mIntent != null) {
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        }
    }

    /**
     * 得到列表数据的时候
     *
     * @param marketId
     * @param list
     */
    private void sendMarketList(final int marketId, ArrayList<MarketStockVo> list) {
        // The handler receives the tab index as what and the parsed rows as obj; displaying them
        // is left to the base fragment.
        Message m = handler.obtainMessage(marketId, list);
        handler.sendMessage(m);
    }

    @Override
    public void changeLookFace(ThemeMode paramThemeMode) {
        super.changeLookFace(paramThemeMode);
        // Skipped when the theme is null or the fragment is detached, because reading colors needs
        // the activity's resources.
        if ((paramThemeMode == null) || (getActivity() == null))
            return;
        switch (paramThemeMode) {
            case BLACK:
                if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                }
                break;
            case WHITE:
                if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Codes in the same group may share one drawable; the four precious metals and the dollar
     * index all use the same icon.
     */
    private void initIconMap() {
        iconResByCode.put("FEUSDCNY", R.drawable.ibusdcnyh);
        iconResByCode.put("FEUSDCNH", R.drawable.ibusdcnyh);
        iconResByCode.put("FECNYEUR", R.drawable.fecnyeur);
        iconResByCode.put("FECNYJPY", R.drawable.fecnyjpy);

        iconResByCode.put("IBUSDCNYC", R.drawable.ibusdcnyh);
        iconResByCode.put("IBEURCNYC", R.drawable.ibeurcnyc);
        iconResByCode.put("IBJPYCNYC", R.drawable.ibjpycnyc);
        iconResByCode.put("IBHKDCNYC", R.drawable.ibhkdcnyc);

        iconResByCode.put("FEEURUSD", R.drawable.fxeurusd);
        iconResByCode.put("FEUSDJPY", R.drawable.fxusdjpy);
        iconResByCode.put("FEUSDHKD", R.drawable.fxusdhkd);
        iconResByCode.put("FEGBPUSD", R.drawable.fxgbpusd);

        iconResByCode.put("FEXAUUSD", R.drawable.ixndx);
        iconResByCode.put("FEXAGUSD", R.drawable.ixndx);
        iconResByCode.put("FEXPDUSD", R.drawable.ixndx);
        iconResByCode.put("FEXPTUSD", R.drawable.ixndx);

        iconResByCode.put("FEUDI", R.drawable.ixndx);
    }
}
