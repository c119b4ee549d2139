/*
 * Sends one appropriateness request built from a code, market, account, risk code and flag, and
 * hands the parsed reply to whatever callback sits in the CallbackHolder. queryAppropriateness
 * returns that holder at once, so a callback can be set on it before the reply arrives. The reply
 * comes back through the three listener methods. Each forwards only events for the request stored
 * in the field, so a reply to an earlier request from the same instance is dropped.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.callback.CallbackHolder;

public class AppropriatenessQuery implements ResponseListener{
  
  private CallbackHolder<TradeResult> result;
  private TradeRequest2 request;
  
  public AppropriatenessQuery(){
    result = new CallbackHolder<TradeResult>();
  }
  
  public CallbackHolder<TradeResult> queryAppropriateness(String code, String market, String account, String riskCode, String flag){
    // When not logged in, nothing is sent and the holder is returned with no callback ever fired.
    if(!TradeManager.isLoggedIn()){
      return result;
    }
    sendQuery(code, market, account, riskCode, flag, true);
    return result;
  }

  /**
   * 方法功能说明：发送适当性查询
   */
  private void sendQuery(String code, String market, String account, String riskCode, String flag, boolean showProgress) {
    TradeResult builder = TradeManager.createRequest("22010") .put("1036", code) .put("1021", market) .put("1019", account) .put("1026",  riskCode) .put("9006", "") .put("2315", flag);
    builder.put("1800", "");
    TradePacket[] packet = new TradePacket[] { new TradePacket(builder.toBytes()) };
    // Keep this reference: the listener methods compare incoming requests to it by identity.
    request = new TradeRequest2(packet);
    request.setResponseListener(this);
    NetworkManager.getInstance().sendRequest(request);
  }
  
  @Override
  public void handleResponse(Request arg0, Response arg1) {
    TradePacket packets = ((PacketResponse2)arg1).getPacket();
    // The payload is parsed only when the packet check passes; otherwise the callback gets
    // nothing.
    if(TradePacket.checkResponse(packets,ActivityTracker.getInstance().getCurrentActivity())){
      TradeResult tradeResult = TradeResult.parse(packets.getPayload());
      if (arg0 == request) {
        if (result.getCallback() != null) {
          // The result is set before handleResponse is called so the callback can read it there.
          result.getCallback().setResult(tradeResult);
          result.getCallback().handleResponse(arg0, arg1);
        }
      }
    }
  }

  @Override
  public void netException(Request arg0, Exception arg1) {
    if (arg0 == request) {
      if (result.getCallback() != null) {
        result.getCallback().netException(arg0, arg1);
      }
    }
  }

  @Override
  public void handleTimeout(Request arg0) {
    if (arg0 == request) {
      if (result.getCallback() != null) {
        result.getCallback().handleTimeout(arg0);
      }
    }
  }
}
