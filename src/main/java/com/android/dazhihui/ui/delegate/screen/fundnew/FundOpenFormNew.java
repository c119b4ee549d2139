/*
 * The screen opens an account at a fund company in one request and reports the outcome. init
 * builds its views in code and wires the button, which builds an 11922 call through TradeManager,
 * sends it and keeps the returned request in openRequest. handleResponse uses that field to pick
 * out its own reply among all responses. A success shows the new fund account (field 1114) in a
 * dialog, and only the dialog's listener returns RESULT_OK and closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Opening an account at a fund company (extras cid code, cname name, ctype state, str6225 the
 * broker's extra value): the company is shown, 确认开户 sends 11922, and on success the screen
 * returns RESULT_OK to the list that opened it.
 */
public class FundOpenFormNew extends DelegateBaseActivity {
    /**
     * Replaced on every tap, so only the reply to the latest tap passes the identity check in
     * handleResponse.
     */
    private TradeRequest2 openRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // With no extras, both the company name and code show as empty strings.
        final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView company = new TextView(this);
        company.setText("基金公司：" + extras.getString("cname", "") + "（" + extras.getString("cid", "") + "）");
        layout.addView(company);
        Button open = new Button(this);
        open.setText("确认开户");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a trade login the tap is ignored silently and nothing is sent.
                if (!TradeManager.isLoggedIn()) {
                    return;
                }
                // 1115 carries the company code (cid) and 6225 the value passed in as str6225, and
                // both default to empty.
                TradeResult request = TradeManager.createRequest("11922")
                        .put("1115", extras.getString("cid", "")).put("6225", extras.getString("str6225", ""));
                openRequest = send(request);
            }
        });
        layout.addView(open);
        setContentView(layout);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Identity comparison, so replies to other requests and null responses stop here after the
        // base class has seen them.
        if (request != openRequest || response == null) {
            return;
        }
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // When checkResponse rejects the packet, this method does nothing further.
        if (TradePacket.checkResponse(packet, this)) {
            TradeResult result = TradeResult.parse(packet.getPayload());
            // A refused open shows the server's message and keeps the form, so the customer can
            // tap again.
            if (!result.isSuccess()) {
                promptTrade(result.getMessage());
                return;
            }
            showMessage("开户成功，基金账号：" + result.get("1114"), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    // The result is set only after the customer dismisses the success dialog, not
                    // when the reply arrives.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
    }
}
