/*
 * Runs one cash bao business call against one product. On start it sends a product query, and the
 * first row of that reply sets the product code and its shown label. Pressing the submit button
 * sends the business function with that code and the typed amount. Replies are told apart by
 * comparing the request object with the two stored requests, and a failed reply to either one is
 * shown as the server's message.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.Functions;

/**
 * A cash bao business (sign 12296, state 12304, trade 12306, kept amount 12308, redeem 12492 ...):
 * function id_Mark under the title name_Mark. It first asks query_Mark (else the products, 12294)
 * for the product (1090 code, 1091 name), then 确定 sends the function with the product and the
 * amount entered (1040) and shows the server's answer.
 */
public class CashBaoHandler extends TradeBaseFragmentActivity {
    private int function;
    /**
     * Stays empty until a query reply with at least one row arrives, so a submit before then sends
     * an empty 1090.
     */
    private String productCode = "";
    private TradeRequest2 queryRequest;
    private TradeRequest2 submitRequest;

    /** The function when id_Mark is not given. */
    protected int defaultFunction() {
        // Used as the default for id_Mark; subclasses override it, as the quick withdrawal screen
        // returns 12974.
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        getLayoutInflater().inflate(R.layout.trade_cashbao_handler, (ViewGroup) findViewById(R.id.trade_fragment_content));
        // extrasBundle may be null, so an empty bundle is used and every key falls back to its
        // default.
        Bundle extras = extrasBundle == null ? new Bundle() : extrasBundle;
        function = extras.getInt("id_Mark", defaultFunction());
        findViewById(R.id.cashbao_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        queryRequest = send(TradeManager.createRequest(String.valueOf(extras.getInt("query_Mark", 12294))));
    }

    private void submit() {
        String amount = ((EditText) findViewById(R.id.cashbao_amount)).getText().toString().trim();
        // Each press replaces submitRequest, so the reply to an earlier press no longer matches;
        // it is shown only if it fails.
        submitRequest = send(TradeManager.createRequest(String.valueOf(function)).put("1090", productCode).put("1040", amount));
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (!TradePacket.checkResponse(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
        } else if (request == queryRequest && result.getRowCount() > 0) {
            productCode = Functions.toSafeString(result.getString(0, "1090"));
            ((TextView) findViewById(R.id.cashbao_product)).setText(
                    Functions.toSafeString(result.getString(0, "1091")) + " " + productCode);
        } else if (request == submitRequest) {
            // Takes 1208 from row 0 when the reply has rows, else from the reply's own field; a
            // null becomes a safe string.
            String message = result.getRowCount() > 0 ? result.getString(0, "1208") : result.get("1208");
            promptTrade(Functions.toSafeString(message));
        }
    }

    @Override
    public BaseFragment createFragment(int index) {
        return null;
    }
}
