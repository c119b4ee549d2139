/*
 * Shows how much of the account sits in stocks. refresh sends one 11104 query. handleResponse
 * takes the first row of the answer, divides the market value by the total assets and hands the
 * fraction to the gauge and to the percent text. The views are looked up before refresh runs,
 * because the answer writes into positionView and positionText.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PositionView;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

/**
 * 仓位诊断: the share of the CNY assets held in stocks (11104: market value 1065 of total assets 1087) on
 * the position gauge.
 */
public class PositionDiagosisFragment extends DelegateBaseFragment {
    private PositionView positionView;
    private TextView positionText;
    /**
     * The query sent last. Answers to any other request, including one from an earlier refresh,
     * are told apart by identity and dropped.
     */
    private TradeRequest2 fundsRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.position_diagosis_fragment, container, false);
        positionView = (PositionView) root.findViewById(R.id.position_view);
        positionText = (TextView) root.findViewById(R.id.tv_position);
        refresh();
        return root;
    }

    @Override
    public void refresh() {
        TradeResult request = TradeManager.createRequest("11104").put("1028", "0").put("1234", "0");
        fundsRequest = new TradeRequest2(new TradePacket[]{new TradePacket(request.toBytes())});
        registRequestListener(fundsRequest);
        sendRequest(fundsRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // The base class sees every answer first. Only the answer to fundsRequest that also passes
        // checkResponse goes on from here.
        if (request != fundsRequest || !TradePacket.checkResponse(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        // A failed or empty answer only shows the server's message, and the gauge keeps its last
        // value.
        if (!result.isSuccess() || result.getRowCount() == 0) {
            showShortToast(result.getMessage());
            return;
        }
        float total = Functions.parseFloat(result.getString(0, "1087"));
        // Zero or negative total assets give 0 instead of a division. For example, 1065 = 30000
        // and 1087 = 120000 give 0.25, which the text shows as 25 with two decimals and a percent
        // sign.
        float position = total > 0 ? Functions.parseFloat(result.getString(0, "1065")) / total : 0;
        positionView.setMyPostion(position);
        positionText.setText(Functions.formatFloat(position * 100, 2) + "%");
    }
}
