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
import java.util.List;

/**
 * Reads the third board's stocks of one quote type (12518, 1026 the type; 4097 the public
 * subscriptions of the day) and tells the listener the list, or that it is empty.
 */
public class ThreeTradeQuery implements ResponseListener {
    public interface QueryListener {
        void onLoading();

        void onLoaded();

        void onListLoaded(List<ThreeTradeNewStock> list);

        void onEmpty();
    }

    private QueryListener listener;

    public void setListener(QueryListener listener) {
        this.listener = listener;
    }

    public void query(int type) {
        TradeResult request = TradeManager.createRequest("12518").put("1026", type);
        TradeRequest2 tradeRequest = new TradeRequest2(new TradePacket[]{new TradePacket(request.toBytes())});
        tradeRequest.setResponseListener(this);
        listener.onLoading();
        NetworkManager.getInstance().sendRequest(tradeRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        listener.onLoaded();
        TradeResult result = TradeResult.parse(((PacketResponse2) response).getPacket().getPayload());
        List<ThreeTradeNewStock> list = new ArrayList<ThreeTradeNewStock>();
        for (int i = 0; result.isSuccess() && i < result.getRowCount(); i++) {
            list.add(new ThreeTradeNewStock(result.getString(i, "1036"), result.getString(i, "1037")));
        }
        if (list.isEmpty()) {
            listener.onEmpty();
        } else {
            listener.onListLoaded(list);
        }
    }

    @Override
    public void netException(Request request, Exception ex) {
        listener.onLoaded();
        listener.onEmpty();
    }

    @Override
    public void handleTimeout(Request request) {
        listener.onLoaded();
        listener.onEmpty();
    }
}
