/*
 * Shows two agreement rows with their sign states and, when one is tapped, asks the server for
 * that type's agreements and opens the signing screen on them. The states live in two public
 * static fields shared with other screens. init seeds them from the passed SignInfo and onResume
 * reads them again, so a change made while the signing screen is open shows when this screen
 * returns. The tapped type travels on the request as its extra data and is read back from the
 * reply's request.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.Functions;

/**
 * One-key signing of the cash bao agreements, opened with the sign state "SignInfo" (12796). Its two
 * rows are the agreements of sign type 1 (signed with 12384) and 2 (12378), each with its state (0 all
 * signed, 1 none, 2 some; CashBaoElecSignActivity keeps it as its names are clicked). A row asks for
 * its agreements (12376, 1026 = 7, 6002 = the type) and opens CashBaoElecSignActivity on them.
 */
public class CashBaoOneKeySignActivity extends TradeBaseFragmentActivity {
    /**
     * Index into STATES: 0 signed, 1 not signed, 2 partly signed; init only ever sets 0 or 1.
     */
    public static int typeOneSignState = 1;
    public static int typeTwoSignState = 1;
    private static final String[] STATES = {"已签署", "未签署", "部分签署"};

    private SignInfo signInfo;
    private ListView list;
    private TradeRequest2 listRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        list = new ListView(this);
        list.setId(R.id.FundMenu_ListView);
        ((ViewGroup) findViewById(R.id.trade_fragment_content)).addView(list);
        // Kept for the reply, which copies its account flag, trade password and fund account into
        // the signing info.
        signInfo = (SignInfo) getIntent().getSerializableExtra("SignInfo");
        typeOneSignState = signInfo.firstSigned ? 0 : 1;
        typeTwoSignState = signInfo.secondSigned ? 0 : 1;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 asks for sign type 1 and position 1 for type 2, so 6002 is position +
                // 1.
                TradeResult data = TradeManager.createRequest("12376").put("1026", "7").put("6002", String.valueOf(position + 1));
                listRequest = new TradeRequest2(new TradePacket[]{new TradePacket(data.toBytes())});
                // The same type is read back from this request when its reply arrives and is
                // passed on as SignType.
                listRequest.setExtraData(Integer.valueOf(position + 1));
                registRequestListener(listRequest);
                sendRequest(listRequest, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so the labels follow the current static states.
        list.setAdapter(new StringListAdapter(this, new String[]{"1.协议签署一：" + STATES[typeOneSignState],
                "2.协议签署二：" + STATES[typeTwoSignState]}));
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (request != listRequest || !TradePacket.checkResponse(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        // A reply with no rows is treated like a failure and shows the server's message.
        if (!result.isSuccess() || result.getRowCount() <= 0) {
            promptTrade(result.getMessage());
            return;
        }
        ElecSignInfo info = new ElecSignInfo(signInfo.multiAccountFlag, signInfo.tradePassword, signInfo.fundAccount,
                String.valueOf(TradeManager.accountType), CashBaoMenu.parseSignDomins(Functions.toSafeString(result.getString(0, "1867"))));
        Bundle bundle = new Bundle();
        bundle.putParcelable("ElecSignInfo", info);
        bundle.putInt("SignType", (Integer) request.getExtraData());
        startActivity(CashBaoElecSignActivity.class, bundle);
    }

    @Override
    public void readExtras(Bundle extras) {
        // Only the title is set; the extras themselves are not read here.
        titleText = getString(R.string.CashBaoMenu_YJQY);
    }

    @Override
    public BaseFragment createFragment(int index) {
        return null;
    }
}
