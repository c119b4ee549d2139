package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Electronic agreement signing. The opening screen has queried the sign state with function id_Mark
 * (1026 = 1) and passes the agreement's fields: id_prompttext (1865) is shown, id_document (1867)
 * lists the documents (parts separated by \u0002). 签署 sends the same function with 1026 = 2 and the
 * agreement's fields back: 1090 fund code, 1115 fund company, 1864 protocol, 1819 sign type,
 * 1021 account type, 1800 call argument. The server's answer is shown; a signed agreement closes
 * the screen.
 */
public class CashBaoElectronSign extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private int function;
    private String fundCode;
    private String fundCompany;
    private String document;
    private String callArg;
    private String protocol;
    private String promptText;
    private String signType;
    private String accountType;
    private TradeRequest2 signRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_electron_sign);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        function = extras.getInt("id_Mark");
        fundCode = extras.getString("id_fundcode", "");
        fundCompany = extras.getString("id_fundcompany", "");
        document = extras.getString("id_document", "");
        callArg = extras.getString("id_callARG", "");
        protocol = extras.getString("id_protocol", "");
        promptText = extras.getString("id_prompttext", "");
        signType = extras.getString("id_signtype", "");
        accountType = extras.getString("id_accounttype", "");
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        ((TextView) findViewById(R.id.tv_sign_prompt)).setText(promptText);
        StringBuilder documents = new StringBuilder();
        for (String part : document.split("\u0002")) {
            if (part.length() > 0) {
                documents.append(documents.length() > 0 ? "\n" : "").append("《").append(part).append("》");
            }
        }
        ((TextView) findViewById(R.id.tv_sign_documents)).setText(documents.toString());
        findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
    }

    private void sign() {
        TradeResult data = TradeManager.createRequest(String.valueOf(function)).put("1026", "2")
                .put("1090", fundCode).put("1115", fundCompany).put("1864", protocol)
                .put("1819", signType).put("1021", accountType).put("1800", callArg);
        signRequest = new TradeRequest2(new TradePacket[]{new TradePacket(data.toBytes())});
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (request != signRequest || !TradePacket.checkResponse(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
            return;
        }
        String message = result.get("1208");
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message == null || message.length() == 0 ? "签署成功" : message);
        dialog.setRightButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                finish();
            }
        });
        dialog.showInActivity(this);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.title = "电子合同签署";
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}
