/*
 * The base TradeNormalQueryFragment runs the query, and this class changes it at three hooks.
 * configureQuery changes the settings for the two history categories only. buildRequest adds the
 * channel's market, and onRowClicked separates cancelable orders from other rows. A cancel is
 * confirmed in a dialog and sent as a separate request kept in cancelRequest. Its reply in
 * handleResponse shows the outcome and calls resetData.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

/**
 * A Hong Kong connect query page, by "category": the cancelable orders (12656, a row asks to cancel
 * its order, 12652), the day's orders and deals (12658, 12660) and the history pair of the last days
 * (12662, 12664); a row of the others shows its fields. Each lists the channel's (sh_sz_type, sent as
 * the market 1021 as the order screen sends it).
 */
public class GgtQueryFragment extends TradeNormalQueryFragment {
    /**
     * Lets handleResponse tell the cancel reply apart from the query replies the base class
     * handles.
     */
    private TradeRequest2 cancelRequest;

    @Override
    public QueryConfig configureQuery(QueryConfig config) {
        // Only 12662 and 12664 get type 16 and dayOffset -6, and every other category goes out as
        // the base class configured it.
        if (category == 12662 || category == 12664) {
            config.type = 16;
            config.dayOffset = -6;
        }
        return config;
    }

    @Override
    public TradeResult buildRequest(TradeResult request) {
        ((DelegateBaseActivity) getActivity()).fillMarketType(getArguments().getInt("sh_sz_type"), request);
        return request;
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
        // Every category except 12656 hands its row to showCancelDialogFor and goes no further.
        if (category != 12656) {
            showCancelDialogFor(selectedRow, clickRow, curHeaders, curFieldIds);
            return;
        }
        final Hashtable<String, String> row = getRowData(clickRow);
        // The prompt joins fields 1037, 1026 and 1040 of the row, then 股 and the confirmation
        // string.
        showConfirmDialog(row.get("1037") + " " + row.get("1026") + " " + row.get("1040") + "股\n" + getString(R.string.ifwantcancel),
                new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // The cancel names the order through the row's 1042 and 1019 values.
                        TradeResult cancel = TradeManager.createRequest("12652").put("1042", row.get("1042")).put("1019", row.get("1019"));
                        cancelRequest = new TradeRequest2(new TradePacket[]{new TradePacket(cancel.toBytes())});
                        // Registered before sending, so the reply reaches this fragment's
                        // handleResponse.
                        registRequestListener(cancelRequest);
                        sendRequest(cancelRequest, true);
                    }
                }, null, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // Only a cancel reply that carries a payload is handled here, and everything else is left
        // to the base class.
        if (request == cancelRequest && packet != null && packet.getPayload() != null) {
            TradeResult result = TradeResult.parse(packet.getPayload());
            // A success shows field 1208 of the first result row, and a failure shows the server's
            // message.
            promptTrade(result.isSuccess() ? result.getString(0, "1208") : result.getMessage());
            // Runs after both outcomes, success and failure.
            resetData();
        }
    }
}
