/*
 * Queries the user's repurchase agreement signing state with request 12376 and, when signing is
 * open, hands the returned fields to CashBaoElectronSign. init sets up data, then the header, then
 * sends the query. handleResponse acts only on the response to the stored request, and only when
 * exactly one row comes back. A signed or cancelled state, or field 1871 equal to "0", ends in a
 * prompt instead of opening the sign screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *  场内回购协议界面
 */
public class OfferRepurchaseProtocolActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener{

	private DzhHeader header;
	private String markName;
	private ArrayList<String[]> rows;
    private TradeRequest2 request;
	@Override
	protected void init(Bundle savedInstanceState) {
		// initData runs before initHeader so that markName is already set when createTitleObj
		// reads it.
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);
		initData();
		initHeader();
		requestProtocol(true);
	}

	private void initData() {
	    Bundle bundle = getIntent().getExtras();
	    if (bundle != null) {
	        // A missing key gives ""; with no extras at all, markName stays null.
	        this.markName = bundle.getString("name_Mark","");
	    }
		rows = new ArrayList<String[]>();
	}

	private void initHeader(){
		this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
	}
	
	private void requestProtocol(boolean needDialog){
		// Builds one packet with field 1026 set to "1" and keeps the request in this.request so
		// handleResponse can match it by identity. The listener is registered before sending, and
		// needDialog is passed straight to sendRequest.
		TradeResult data = TradeManager.createRequest("12376")
                .put("1026", "1");
		TradePacket[] req = new TradePacket[1];
		req[0] = new TradePacket(data.toBytes());
		request = new TradeRequest2(req);
		registRequestListener(request);
		this.sendRequest(request, needDialog);
        
	}

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // The cast assumes every response routed here is a PacketResponse2; any other type throws
        // ClassCastException.
        PacketResponse2 deleResp = (PacketResponse2)response;
        TradePacket deleResp0 = deleResp.getPacket();
        // The identity check drops responses to any request other than the latest one sent from
        // requestProtocol, since each call replaces this.request.
        if(TradePacket.checkResponse(deleResp0, this) && request == this.request) {
            TradeResult result = TradeResult.parse(deleResp0.getPayload());
            if(!result.isSuccess()) {
                this.promptTrade(result.getMessage()); //弹出信息
                return;
            }
        	if (result.getRowCount() > 0){
                Hashtable<String,String>[] protocol = result.getRows();
        		// Zero rows or more than one row leave the screen as it is, with no prompt.
        		if (protocol != null && protocol.length == 1){
        			Hashtable<String,String> data = protocol[0];
        			String signState = Functions.toSafeString(data.get("1863"));// 1=已签署 2=已取消
        			if(signState.equals("1")) {
		                this.promptTrade("\t\t已签署");
        				return;
        			}
        			if(signState.equals("2")) {
		                this.promptTrade("\t\t已取消");
        				return;
        			} 
        			if(Functions.toSafeString(data.get("1871")).equals("0")) {
		                this.promptTrade("不允许签约");
        				return;
                    }
        			
        			String accountType = Functions.toSafeString(data.get("1021"));
        			String signResult = Functions.toSafeString(data.get("1862"));

        			String capitalAccount = Functions.toSafeString(data.get("1043"));
        			String signType = Functions.toSafeString(data.get("1819"));
        			String fundCode = Functions.toSafeString(data.get("1090"));
        			String fundCompany = Functions.toSafeString(data.get("1115"));
        			String protocol_file = Functions.toSafeString(data.get("1864"));
        			String protocol_text = Functions.toSafeString(data.get("1865"));
        			String mobint = Functions.toSafeString(data.get("1866"));
        			String doc = Functions.toSafeString(data.get("1867"));

        			String callARG = Functions.toSafeString(data.get("1800"));
        			String limit = Functions.toSafeString(data.get("6007")); 
        			String rltlimit = Functions.toSafeString(data.get("6008"));
        			// Field 6007 goes out as id_limits and 6008 as id_captial, and id_Mark carries
        			// the request number 12376.
        			Bundle extras = new Bundle();
		            extras.putInt("id_Mark", 12376);
		            extras.putString("id_fundcode", fundCode);
		            extras.putString("id_fundcompany", fundCompany);
		            extras.putString("id_document", doc);
		            extras.putString("id_callARG", callARG);
		            extras.putString("id_protocol", protocol_file);
		            extras.putString("id_prompttext", protocol_text);
		            extras.putString("id_signtype", signType);
		            extras.putString("id_accounttype", accountType);
		            extras.putString("id_limits", limit);
		            extras.putString("id_captial", rltlimit);
		            this.startActivity(CashBaoElectronSign.class, extras);
        		}
        	}
        }
    }
	
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; any other tag repeats the sign-status query.
		int id = ((Integer) v.getTag()).intValue();
		if (id == 0){
			finish();
		} else {
			requestProtocol(true);
		}
		return false;
	}
	
	@Override
	protected void changeLookFace(ThemeMode currentMode) {
		super.changeLookFace(currentMode);
		// The header is re-themed after the base class applies the new mode.
		this.header.changeLookFace();
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		// Keeps whatever header instance the callback hands over, replacing the one found in
		// initHeader.
		this.header = dzhHeader;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // The title comes from markName, so initData must run first; the refresh icon leads to the
        // non-zero tag branch of OnChildClick.
        config.title = this.markName;
        config.style = 8232;
        config.rightImage = this.getResources().getDrawable(R.drawable.icon_refresh);
        config.listener = this;
	}

}
