/*
 * Polls quotes for the self-selected stocks every five seconds while started. Handler message 0
 * calls requestSelfStocks, which loads and filters the list in the same way as SelfStockAdapter.
 * It puts the codes into packets of fifty and sends them all as one RequestTask through
 * NetworkManager, with this object as the listener. handleResponse decodes 2955 responses, passes
 * each decoded stock to SelfSelectedStockManager and then calls listener.onUpdate. An empty stock
 * list calls onStop and ends polling.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SelfStockPoller implements ResponseListener {

    /**
     * Gets onUpdate after each 2955 response is handled and onStop when there are no stocks to
     * poll.
     */
    private Listener listener;

    /**
     * Starts true, so responses are ignored until start. After stop, late responses are dropped
     * again.
     */
    private boolean paused = true;

    private boolean filterEnabled;
    private int filterMode;

    // 每5秒请求一次自选股行情
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Removing pending ticks before scheduling the next one keeps at most one delayed
                // tick, so calling start while already polling does not double the rate.
                removeMessages(0);
                requestSelfStocks();
                sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    public SelfStockPoller(Listener listener) {
        this.listener = listener;
    }

    /**
     * Once called, filtering stays on for the life of the poller. Mode 0 keeps "HH" codes and mode
     * 1 keeps "HZ" codes.
     */
    public void setFilter(int filterMode) {
        filterEnabled = true;
        this.filterMode = filterMode;
    }

    public void start() {
        // The first request is sent on a later turn of the handler's loop, not inside this call.
        pollHandler.sendEmptyMessage(0);
        paused = false;
    }

    public void stop() {
        pollHandler.removeMessages(0);
        paused = true;
    }

    /**
     * Example with 120 stocks: start takes the values 0, 50 and 100, and the loop breaks when end
     * reaches 150, giving three packets of 50, 50 and 20 codes. With exactly 100 stocks it breaks
     * at end 100 after two packets.
     */
    private void requestSelfStocks() {
        Vector<SelfStock> stocks = loadStocks();
        int size = stocks.size();
        if (size > 0) {
            RequestTask requestTask = new RequestTask();
            List<RequestPacket> packets = new ArrayList<RequestPacket>();
            int end;
            // 每50只股票组成一个2955请求包
            for (int start = 0; ; start = end) {
                // 0x0B8B is 2955, the response type that handleResponse accepts.
                RequestPacket packet = new RequestPacket(0x0B8B);
                packet.writeShort(107);
                packet.writeShort(33273);
                end = start + 50;
                // subList treats its end as inclusive, so end - 1 gives exactly fifty codes for a
                // full packet.
                packet.writeStringVector(subList(stocks, start, end - 1));
                packet.setDescription("2955-107-自选-我的自选-index=" + start + " total=" + size);
                packets.add(packet);
                if (end >= size) {
                    break;
                }
            }
            requestTask.setRequestName("2955--自选--自动包 NioRequest");
            requestTask.setMode(RequestTask.RequestMode.BEFRORE_LOGIN);
            requestTask.setResponseListener(this);
            requestTask.setRequestPackets(packets);
            NetworkManager.getInstance().sendRequest(requestTask);
        } else {
            // With nothing to poll, the listener is told first and then the pending tick is
            // cancelled and paused is set.
            listener.onStop();
            stop();
        }
    }

    /**
     * Both bounds are inclusive, and the range is clipped to the vector size, so the last packet
     * may hold fewer codes.
     */
    private Vector<String> subList(Vector<SelfStock> stocks, int start, int end) {
        Vector<String> vector = new Vector<>();
        while (start <= end && start < stocks.size()) {
            vector.add(stocks.get(start).getCode());
            start++;
        }
        return vector;
    }

    /**
     * The same rules as SelfStockAdapter's filter, so a poller and an adapter with the same filter
     * settings cover the same stocks.
     */
    private Vector<SelfStock> filterStocks(Vector<SelfStock> vector) {
        Vector<SelfStock> stocks = new Vector<>();
        for (int i = 0; i < vector.size(); i++) {
            int type = vector.get(i).getType();
            if (type == 0 || type == 6 || type == 7 || type == 5 || type == 8
                    || type == 13 || type == 17 || type == 21) {
                continue;
            }

            // 开启过滤时，模式0只保留HH开头的代码，模式1只保留HZ开头的代码
            if (filterEnabled) {
                if (filterMode == 0 && vector.get(i).code.startsWith("HH")) {
                    stocks.add(vector.get(i));
                    continue;
                }
                if (filterMode == 1 && vector.get(i).code.startsWith("HZ")) {
                    stocks.add(vector.get(i));
                    continue;
                }
            } else {
                stocks.add(vector.get(i));
            }
        }
        return stocks;
    }

    /**
     * The source is chosen again on every tick, following the AppConfig self-group setting.
     */
    private Vector<SelfStock> loadStocks() {
        if (AppConfig.isSelfGroupEnabled()) {
            return filterStocks(SelfGroupManager.getInstance().getSelectedGroupStocks());
        } else {
            return filterStocks(SelfSelectedStockManager.getInstance().getSelfStockVec());
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Responses that come while paused are dropped without decoding.
        if ((response instanceof PacketResponse) && !paused) {
            PacketResponse.ResponseData responseData = ((PacketResponse) response).getResponseData();
            if (responseData != null) {
                byte[] content = responseData.data;
                if (responseData.type == 2955 && content != null) {
                    // 解析2955包头后逐条更新自选股
                    PacketReader reader = new PacketReader(content);
                    // Header layout read here: decode mode, decode flags, one skipped short, then
                    // the record count.
                    int decodeMode = reader.readShort();
                    int decodeFlags = reader.readShort();
                    reader.readShort();
                    int count = reader.readShort();
                    // One SelfStock instance is decoded into again for every record, and the same
                    // object is passed to updateSelfStock each time.
                    SelfStock stock = new SelfStock();
                    for (int i = 0; i < count; i++) {
                        if (stock.decode(reader, decodeMode, decodeFlags)) {
                            SelfSelectedStockManager.getInstance().updateSelfStock(stock);
                        }
                    }
                    // Called once for each 2955 response, even when no record decoded.
                    listener.onUpdate();
                }
            }
        }
    }

    /**
     * Timeouts and network errors are not handled; the next tick five seconds later sends a new
     * request anyway.
     */
    @Override
    public void handleTimeout(Request request) {

    }

    @Override
    public void netException(Request request, Exception e) {

    }

    public interface Listener {
        void onUpdate();

        void onStop();
    }
}
