/*
 * A one-shot query helper. load picks the query by type and sends it through the network manager
 * with this object as listener. handleResponse turns the rows into ThreeTradeNewStock objects for
 * the listener. The listener must be set before load, since load and every callback call it
 * directly.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Loads the new third-board shares open to subscription (type 0x1001, 22086) or enquiry (0x1002, 22084)
 * on the third-board market (1021 = 9) and tells its listener.
 */
public class StockDataLoader implements ResponseListener {
    public interface LoadListener {
        void onDataLoaded(List<ThreeTradeNewStock> list);

        void onEmpty();

        void onLoading();

        void onLoadingDone();
    }

    private LoadListener listener;
    /**
     * Only the latest request is kept, so after a second load the first request's reply is
     * dropped.
     */
    private TradeRequest2 request;

    public void setLoadListener(LoadListener listener) {
        this.listener = listener;
    }

    public void load(int type) {
        // Without a login nothing is sent, and the listener hears nothing, not even onLoading.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // Any type other than 0x1002 selects 22086, so 0x1001 and unknown values both load the
        // subscription list.
        TradeResult query = TradeManager.createRequest(type == 0x1002 ? "22084" : "22086").put("1021", "9");
        request = new TradeRequest2(new TradePacket[]{new TradePacket(query.toBytes())});
        request.setResponseListener(this);
        listener.onLoading();
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    public void handleResponse(Request req, Response response) {
        if (req != request) {
            return;
        }
        // onLoadingDone always comes before the data or empty call.
        listener.onLoadingDone();
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // A missing packet or a failed result gives an empty list. The listener sees that as
        // onEmpty, the same as a successful query with no rows.
        TradeResult result = packet == null ? null : TradeResult.parse(packet.getPayload());
        List<ThreeTradeNewStock> list = new ArrayList<>();
        if (result != null && result.isSuccess()) {
            for (Hashtable<String, String> row : result.getRows()) {
                list.add(new ThreeTradeNewStock(row));
            }
        }
        if (list.isEmpty()) {
            listener.onEmpty();
        } else {
            listener.onDataLoaded(list);
        }
    }

    @Override
    public void netException(Request req, Exception ex) {
        // Errors and timeouts do not check which request failed, so any failure ends the loading
        // state, and neither data nor onEmpty follows.
        listener.onLoadingDone();
    }

    @Override
    public void handleTimeout(Request req) {
        listener.onLoadingDone();
    }
}
