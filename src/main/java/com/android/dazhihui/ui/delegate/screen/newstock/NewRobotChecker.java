package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * Before the IPO robot opens: reads the customer's robot orders (18006, today); the server answers them
 * to a customer who has signed the robot's agreement, who goes to the robot, and refuses the others
 * with the agreement's text, which they read and sign first.
 */
public class NewRobotChecker implements NewStockSubPresenter {
    /** What the check found: signed, or the agreement text (content) to sign. */
    public static class RobotEvent {
        public boolean signed;
        public String content;
    }

    private final DelegateBaseFragment<?> fragment;
    private final RobotView view;
    private TradeRequest2 request;

    public NewRobotChecker(DelegateBaseFragment<?> fragment, RobotView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void start() {
        String today = TradeManager.getDate(0);
        TradeResult query = TradeManager.createRequest("18006").put("1022", today).put("1023", today)
                .put("1206", 0).put("1277", 1);
        request = new TradeRequest2(new TradePacket[]{new TradePacket(query.toBytes())});
        fragment.registRequestListener(request);
        fragment.sendRequest(request, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (request != this.request) {
            return;
        }
        TradeResult result = TradeResult.parse(((PacketResponse2) response).getPacket().getPayload());
        RobotEvent event = new RobotEvent();
        event.signed = result.isSuccess();
        event.content = result.isSuccess() ? "" : result.getMessage();
        view.onRobotEvent(event);
    }
}
