/*
 * Fetches and shows four stock lists on one market screen: capital flow and DDX for the user's
 * self-selected stocks, and capital flow and DDX for the Shanghai–Shenzhen market. refresh builds
 * one request task holding all 2955 packets, sends it once, then hands an identical task to the
 * base class for periodic resending. handleResponse decodes each 2955 reply into display rows and
 * routes them by their (market, field set) header to list index 0–3 through the shared handler.
 * The same index order (the titles array) drives adapter choice, result posting and which detail
 * screen openMarketList opens.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.SelfStockMoreListScreen;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class SelfStockMoneyListFragment extends MarketBaseFragment {
    /**
     * Periodic task, rebuilt and replaced on every refresh call.
     */
    private RequestTask autoRequest;
    /**
     * One row list per title, created on the first refresh only.
     */
    private ArrayList<ArrayList<MarketStockVo>> groupedStocks = new ArrayList<>();
    /**
     * One-shot task sent immediately on each refresh, before periodic sending starts.
     */
    private RequestTask singleRequest;
    private SelfSelectedStockManager selfStockManager = SelfSelectedStockManager.getInstance();
    /**
     * Listens for the self-stock-changed local broadcast; registered in onActivityCreated and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver selfStockChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public SelfStockMoneyListFragment() {
        // The order of titles fixes the list indices 0–3 used by createAdapter, handleResponse and
        // openMarketList.
        this.marketId = 10;
        this.titles = new String[]{"自选资金流", "自选 DDX", "沪深资金流", "沪深 DDX"};
        this.extraTitles = null;
            }

    @Override
    protected MarketListAdapter createAdapter(int fieldOneIndex) {
        // Flow lists (0 and 2) use adapter field set 2 and DDX lists (1 and 3) use 4; any other
        // index is passed through as the field set.
        switch (fieldOneIndex) {
            case 0:
                return new MarketHSListAdapter(null, 2, getActivity(), this.sortType, 0);
            case 1:
                return new MarketHSListAdapter(null, 4, getActivity(), this.sortType, 0);
            case 2:
                return new MarketHSListAdapter(null, 2, getActivity(), this.sortType, 0);
            case 3:
                return new MarketHSListAdapter(null, 4, getActivity(), this.sortType, 0);
            default:
                return new MarketHSListAdapter(null, fieldOneIndex, getActivity(), this.sortType, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity is null while detached, so registration is skipped rather than failing.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.selfStockChangeReceiver, new IntentFilter("com.android.dazhihui.action.SELF_STOCK_CHANGED"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering needs the same activity context as registration; when detached it is
        // skipped.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.selfStockChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // With four titles this adds four empty groups; later refreshes keep the existing groups.
        if (this.groupedStocks.size() == 0) {
            int index = 0;
            while (true) {
                int current = index;
                if (current >= this.titles.length) {
                    break;
                }
                ArrayList<MarketStockVo> group = new ArrayList<>();
                this.groupedStocks.add(group);
                index = current + 1;
            }
        }
        // Both tasks come from buildRequest, so they carry the same packets; only the description
        // suffix and tag differ.
        this.singleRequest = buildRequest("-单次包");
        this.singleRequest.setTag("自选资金----单次包 NioRequest");
        registRequestListener(this.singleRequest);
        sendRequest(this.singleRequest);
        // Refresh interval in seconds, 5 when not configured
        int period = AppConfig.getInstance().getRefreshTime();
        if (period == 0) {
            period = 5;
        }
        // A configured 3 gives 3000 ms; an unset 0 becomes 5 and so 5000 ms.
        setAutoRequestPeriod(period * 1000);
        this.autoRequest = buildRequest("-自动包");
        this.autoRequest.setTag("自选资金----自动包  NioRequest");
        // Registered so its replies reach handleResponse like the one-shot request.
        registRequestListener(this.autoRequest);
        setAutoRequest(this.autoRequest);
        startAutoRequestPeriod();
        afterRefresh();
    }

    @Override
    public void show() {
        // Refreshing first means every show sends a new one-shot request and restarts periodic
        // sending.
        refresh();
        super.show();
    }

    @Override
    public void beforeHidden() {
        super.beforeHidden();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Packets for self-selected stocks are added only when that list is non-empty, so the task has
     * four packets or just the two market packets.
     */
    public RequestTask buildRequest(String requestName) {
        List<RequestPacket> requestList = new ArrayList<>();
        if (this.selfStockManager.getSelfStockVectorSize() > 0) {
            RequestPacket moneyRequest = new RequestPacket(2955);
            // Market selector 107 comes back as the first header short; handleResponse maps 107 to
            // list 0 (flow) or 1 (DDX).
            moneyRequest.writeShort(107);
            moneyRequest.writeShort(FIELDS_FLOW);
            // Both self-stock packets send the same code vector, so flow and DDX rows cover the
            // same stocks.
            moneyRequest.writeStringVector(this.selfStockManager.getSelfStockCodeVector(0, 4));
            moneyRequest.setDescription("自选资金-资金流" + requestName);
            requestList.add(moneyRequest);
            RequestPacket ddeRequest = new RequestPacket(2955);
            ddeRequest.writeShort(107);
            ddeRequest.writeShort(FIELDS_DDX);
            ddeRequest.writeStringVector(this.selfStockManager.getSelfStockCodeVector(0, 4));
            ddeRequest.setDescription("自选资金-DDX" + requestName);
            requestList.add(ddeRequest);
        }
        RequestPacket moneyRequest2 = new RequestPacket(2955);
        // Market selector 0 makes the reply route to list 2 (flow) or 3 (DDX).
        moneyRequest2.writeShort(0);
        moneyRequest2.writeShort(FIELDS_FLOW);
        // The flow list is sorted by SORT_NET_INFLOW, while the DDX packet below uses SORT_DDX.
        moneyRequest2.writeByte(SORT_NET_INFLOW);
        moneyRequest2.writeByte(0);
        moneyRequest2.writeShort(0);
        moneyRequest2.writeShort(5);
        moneyRequest2.setDescription("沪深市场资金-资金流" + requestName);
        requestList.add(moneyRequest2);
        RequestPacket ddeRequest2 = new RequestPacket(2955);
        ddeRequest2.writeShort(0);
        ddeRequest2.writeShort(FIELDS_DDX);
        ddeRequest2.writeByte(SORT_DDX);
        ddeRequest2.writeByte(0);
        ddeRequest2.writeShort(0);
        ddeRequest2.writeShort(5);
        ddeRequest2.setDescription("沪深市场资金-DDX" + requestName);
        requestList.add(ddeRequest2);
        RequestTask request = new RequestTask();
        // Mode constant is used as spelled in RequestTask.
        request.setMode(RequestTask.RequestMode.BEFRORE_LOGIN);
        request.setRequestPackets(requestList);
        return request;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The cast happens before the try block, so a response of another class is not caught by
        // it.
        PacketResponse pktResponse = (PacketResponse) response;
        if (pktResponse != null) {
            try {
                PacketResponse.ResponseData data = pktResponse.getResponseData();
                if (data == null) {
                    return;
                }
                // Replies of other types skip decoding but still reach the empty-self-stock check
                // below.
                if (data.type == 2955) {
                    PacketReader reader = new PacketReader(data.data);
                    // Header: market, field set, (skipped), record count
                    int mn = reader.readShort();
                    int fx = reader.readShort();
                    reader.readShort();
                    int size = reader.readShort();
                    ArrayList<MarketStockVo> list = new ArrayList<>();
                    // One decoder object is reused for every record; each row's values are copied
                    // into a fresh MarketStockVo.
                    Stock2955Vo vo = new Stock2955Vo();
                    for (int i = 0; i < size; i++) {
                        MarketStockVo vo1 = new MarketStockVo();
                        vo.decode(reader, mn, fx);
                        vo1.setStockCode(vo.code);
                        vo1.setStockName(vo.name);
                        vo1.setDecl(vo.decLen);
                        vo1.setZs(vo.zshou);
                        vo1.setZxData(vo.zx);
                        vo1.setCje(vo.cje);
                        vo1.setType(vo.type);
                        vo1.ggss = vo.ggsm;
                        // Sign handling: "--" is kept as is, a value containing "-" gets "%",
                        // anything else gets "+" and "%", so "1.23" becomes "+1.23%".
                        String fiveZf = ColorUtil.formatChange(vo.zsu, ChartFormat.formatValue(vo.zx, vo.decLen));
                        if (fiveZf.trim().equals("--")) {
                            vo1.setFiveZf(fiveZf);
                        } else if (fiveZf.contains("-")) {
                            vo1.setFiveZf(fiveZf + "%");
                        } else {
                            vo1.setFiveZf("+" + fiveZf + "%");
                        }
                        vo1.setLoanable(vo.isLoanable);
                        // Offsetting zsu by 10000 and comparing against 10000 makes the colour
                        // follow the sign of zsu, e.g. 25 gives 10025 versus 10000.
                        vo1.setFiveColor(ColorUtil.getCompareColor(vo.zsu + 10000, 10000));
                        // Net amount is inflow minus outflow, cast to long; a result of 500 − 300
                        // gets a "+" prefix, while 300 − 500 keeps its minus sign.
                        String je = Functions.formatAmount((long) (vo.drzjlr - vo.drzjlc));
                        if (!je.contains("-")) {
                            je = "+" + je;
                        }
                        vo1.setJe(je);
                        // Only the sign of the net amount, compared with 0, decides the colour.
                        vo1.setJeColor(ColorUtil.getCompareColor(Long.signum(vo.drzjlr - vo.drzjlc), 0));
                        String hsl = ColorUtil.formatRate(vo.hs);
                        if (hsl.trim().equals("--")) {
                            vo1.setHsl(hsl);
                        } else {
                            vo1.setHsl(hsl + "%");
                        }
                        // Turnover uses one fixed colour whatever its value.
                        vo1.setHslColor(-857518);
                        // DDX is always shown with three decimal places.
                        vo1.setDDX(ChartFormat.formatValue(vo.ddx, 3));
                        list.add(vo1);
                    }
                    reader.close();
                    // A reply whose (market, field set) pair matches none of the four cases is
                    // decoded but never posted.
                    if (mn == 107 && fx == FIELDS_FLOW) {
                        postResult(0, list);
                    } else if (mn == 107 && fx == FIELDS_DDX) {
                        postResult(1, list);
                    } else if (mn == 0 && fx == FIELDS_FLOW) {
                        postResult(2, list);
                    } else if (mn == 0 && fx == FIELDS_DDX) {
                        postResult(3, list);
                    }
                }
                // Without self-selected stocks no packets exist for lists 0 and 1, so null is
                // posted to them; this runs on every response.
                if (this.selfStockManager.getSelfStockVectorSize() <= 0) {
                    postResult(0, (ArrayList<MarketStockVo>) null);
                    postResult(1, (ArrayList<MarketStockVo>) null);
                }
            } catch (Exception e) {
                // Any decoding error is logged and the partially built list is not posted.
                Functions.printException(e);
            }
        }
    }

    @Override
    public void netException(Request request, Exception ex) {
        super.netException(request, ex);
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }

    @Override
    public void openMarketList(int index) {
        Intent intent;
        Bundle b = new Bundle();
        // Case 2 (market flow) opens element 1 of this child list and case 3 (market DDX) opens
        // element 0.
        ArrayList<MarketVo> childList = MarketManager.get().getChildList("决策");
        switch (index) {
            case 0:
                intent = new Intent(getActivity(), SelfStockMoreListScreen.class);
                // Self-stock flow opens mode 1004, while self-stock DDX below opens 1003.
                intent.putExtra("mode", 1004);
                break;
            case 1:
                intent = new Intent(getActivity(), SelfStockMoreListScreen.class);
                intent.putExtra("mode", 1003);
                break;
            case 2:
                b.putParcelable("market_vo", childList.get(1));
                intent = new Intent(getActivity(), MarketListScreenActivity.class);
                MarketManager.get().setStatisticsUserAction("", "个股资金");
                break;
            case 3:
                b.putParcelable("market_vo", childList.get(0));
                intent = new Intent(getActivity(), MarketListScreenActivity.class);
                MarketManager.get().setStatisticsUserAction("", "DDE决策");
                break;
            default:
                // Indices outside 0–3 open nothing.
                return;
        }
        // For the self-stock cases the bundle is empty, so only the mode extra is passed.
        intent.putExtras(b);
        startActivity(intent);
    }

    private void postResult(int index, ArrayList<MarketStockVo> value) {
        // The message's what is the list index and its obj is the row list, or null to clear lists
        // 0 and 1.
        Message message = handler.obtainMessage(index, value);
        handler.sendMessage(message);
    }

    @Override
    public void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // The null check matters because a switch on a null enum throws; the switch itself has no
        // cases, so only the base class theme handling takes effect.
        if (mode != null) {
            switch (mode) {
            }
        }
    }
}
