/*
 * The IPO robot's agreement is shown from the HTML passed in the "content" extra. Ticking the row
 * enables 确定, which sends the consent request. A successful reply opens NewRobotMain and closes
 * this screen. The consent field ties the button press to its reply, so handleResponse ignores
 * replies to any other request.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;

/**
 * The IPO robot's risk agreement (extra content, the text the robot's order query answered instead of
 * the orders), shown as StrategyProtocolScreen shows the strategy agreement: ticking it enables 确定,
 * which records the consent (18012, a number chosen here: no code names it) and opens the robot.
 */
public class NewRobotRiskAgreementActivity extends DelegateBaseActivity {
    private TradeRequest2 consent;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.strategy_protocol_layout);
        // If the extra is missing, an empty page is loaded in place of null data.
        String content = getIntent().getStringExtra("content");
        ((WebView) findViewById(R.id.myWebView)).loadDataWithBaseURL(null, content == null ? "" : content,
                "text/html", "utf-8", null);
        // Tapping the row only sets the tick and has no untick. Once ticked, 确定 stays enabled for
        // the rest of the screen's life.
        findViewById(R.id.sel_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) findViewById(R.id.sel_iv)).setImageResource(R.drawable.check_select);
                findViewById(R.id.send_btn).setEnabled(true);
            }
        });
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Function 18012 is sent with no fields. The returned request is kept so its reply
                // can be told apart from others.
                consent = send(TradeManager.createRequest("18012"));
            }
        });
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles every reply first, before the filter below runs.
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // Replies to other requests end here, and so do packets that checkResponse rejects.
        if (request != consent || !TradePacket.checkResponse(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
            // If the server refuses the consent, its message is shown and the screen stays open so
            // 确定 can be pressed again.
            promptTrade(result.getMessage());
            return;
        }
        // Calling finish after starting the robot takes this screen off the back stack, so Back
        // does not return to the agreement.
        startActivity(NewRobotMain.class);
        finish();
    }
}
