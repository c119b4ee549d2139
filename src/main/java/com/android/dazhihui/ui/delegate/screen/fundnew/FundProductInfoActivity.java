package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The open-end funds on sale (11916 without a code): a tap hands the fund back to the order screen
 * (result 2: fund_code, and screenId 0 for a fund in subscription, 1338 01, else 1).
 */
public class FundProductInfoActivity extends DelegateBaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    private TradeRequest2 productRequest;
    private TradeResult products;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        ((ListView) findViewById(R.id.FundMenu_ListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(2, new Intent().putExtra("fund_code", products.getString(position, "1090"))
                        .putExtra("screenId", "01".equals(products.getString(position, "1338")) ? 0 : 1));
                finish();
            }
        });
        productRequest = new TradeRequest2(new TradePacket[]{new TradePacket(
                TradeManager.createRequest("11916").put("1090", "").put("1206", "0").put("1277", "100").toBytes())});
        registRequestListener(productRequest);
        sendRequest(productRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (request != productRequest || !TradePacket.checkResponse(packet, this)) {
            return;
        }
        products = TradeResult.parse(packet.getPayload());
        if (!products.isSuccess()) {
            promptTrade(products.getMessage());
            return;
        }
        String[] rows = new String[products.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = products.getString(i, "1091") + "（" + products.getString(i, "1090") + "）  净值 " + products.getString(i, "1094");
        }
        ((ListView) findViewById(R.id.FundMenu_ListView)).setAdapter(new StringListAdapter(this, rows));
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = "基金产品";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View view) {
        if (Integer.valueOf(0).equals(view.getTag())) {
            finish();
        }
        return false;
    }
}
