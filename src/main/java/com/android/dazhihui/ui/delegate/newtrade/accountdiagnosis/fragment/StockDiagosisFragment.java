/*
 * Draws the holdings ring. refresh sends one 11146 query, and handleResponse sums the market value
 * of every row, then turns each row into a PlateItem holding its stock name and its share of that
 * sum. An answer with no rows, or whose values add up to zero or less, hands the ring an empty
 * list, so the ring is cleared rather than kept.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.PlateItem;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PlateMapView;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 个股诊断: the holdings (11146) on the ring, each stock (1037) with its share of the market value (1065).
 */
public class StockDiagosisFragment extends DelegateBaseFragment {
    private PlateMapView plateMapView;
    /**
     * The query sent last. handleResponse compares requests by identity, so only this query's own
     * answer is drawn.
     */
    private TradeRequest2 holdingsRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.stock_diagosis_fragment, container, false);
        plateMapView = (PlateMapView) root.findViewById(R.id.plate_map);
        refresh();
        return root;
    }

    @Override
    public void refresh() {
        TradeResult request = TradeManager.createRequest("11146").put("1019", "").put("1036", "").put("1206", "").put("1277", "");
        holdingsRequest = new TradeRequest2(new TradePacket[]{new TradePacket(request.toBytes())});
        registRequestListener(holdingsRequest);
        sendRequest(holdingsRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (request != holdingsRequest || !TradePacket.checkResponse(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        // A failed answer only shows the server's message and leaves the ring as it was.
        if (!result.isSuccess()) {
            showShortToast(result.getMessage());
            return;
        }
        // Two passes are needed because every share is divided by the sum, and the sum is only
        // known after this first loop.
        float total = 0;
        for (int i = 0; i < result.getRowCount(); i++) {
            total += Functions.parseFloat(result.getString(i, "1065"));
        }
        ArrayList<PlateItem> plates = new ArrayList<>();
        // The total > 0 test also keeps the loop from dividing by zero. For example, rows worth
        // 3000 and 1000 give a total of 4000 and shares of 0.75 and 0.25, each written with four
        // decimals.
        for (int i = 0; i < result.getRowCount() && total > 0; i++) {
            float share = Functions.parseFloat(result.getString(i, "1065")) / total;
            plates.add(new PlateItem(Functions.toSafeString(result.getString(i, "1037")), Functions.formatFloat(share, 4)));
        }
        plateMapView.setData(plates);
    }
}
