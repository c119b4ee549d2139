package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 保留额度设置: the repo agreement (12376, 1026 = 1) with its amount the repo may use (6007) and the
 * amount used (6008); 确定 sets a new amount (12376, 1026 = 5, 6007).
 */
public class OfferRepurchaseAutoBalanceSetting extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    protected EditText amountEdit;
    private TradeRequest2 stateRequest;
    private TradeRequest2 request;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_contract_layout);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        amountEdit = (EditText) findViewById(R.id.amount_et);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request = send(createOrder());
            }
        });
        stateRequest = send(TradeManager.createRequest("12376").put("1026", "1"));
    }

    private TradeRequest2 send(TradeResult order) {
        TradeRequest2 req = new TradeRequest2(new TradePacket[]{new TradePacket(order.toBytes())});
        registRequestListener(req);
        sendRequest(req, true);
        return req;
    }

    /** The change 确定 sends. */
    protected TradeResult createOrder() {
        return TradeManager.createRequest("12376").put("1026", "5").put("6007", amountEdit.getText().toString());
    }

    @Override
    public void handleResponse(Request req, Response response) {
        super.handleResponse(req, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (!TradePacket.checkResponse(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
        } else if (req == stateRequest) {
            ((TextView) findViewById(R.id.product_tv)).setText(result.getString(0, "1862", "") + "  " + ("1".equals(result.getString(0, "1863", "")) ? "已签署" : "未签署"));
            ((TextView) findViewById(R.id.info_tv)).setText("可用额度 " + result.getString(0, "6007", "") + "  已用 " + result.getString(0, "6008", ""));
        } else if (req == request) {
            promptTrade(result.getString(0, "1208", "设置成功"));
            stateRequest = send(TradeManager.createRequest("12376").put("1026", "1"));
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = "设置";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}
