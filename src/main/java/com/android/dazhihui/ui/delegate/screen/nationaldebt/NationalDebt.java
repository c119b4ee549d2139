/*
 * Shows the national-debt reverse repurchase home page. It displays the amount passed in as the
 * "money" argument, opens the trading, variety and help screens, and hands cancel and query
 * actions to the host activity. requestQuery builds one trade packet and keeps the request in a
 * field. handleResponse acts only on a reply to that stored request and writes the amount from the
 * chosen row into tvMoney. The host receives action ids through OnActionListener and can call
 * requestQuery again whenever the amount should be refreshed.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

/**
 * 国债逆回购Fragment
 *
 */
public class NationalDebt extends DelegateBaseFragment implements View.OnClickListener{
	//帮助连接
	private final String introUrl="https://mnews.example/wap/style/other/nhg/guozhai-intro.html";
	/**
	 * Both help pages open in BrowserActivity under the nexturl key: this one from tv_help, the
	 * other from tv_introduce.
	 */
	private final String rulesUrl="https://mnews.example/wap/style/other/nhg/guozhai-rules.html";
	/**
	 * Amount text from the "money" argument, shown until a query reply replaces it.
	 */
	private String money;

    private TextView tvHelp;
    private TextView tvIntroduce;
    private TextView tvMoney;
    private Button btnTransactions;
    private Button btnCancel;
    private Button btnQuery;
    private Button btnVariety;
    
    /**
     * Host activity, set in onAttach; it receives action 1 for cancel and 2 for query.
     */
    private OnActionListener listener;

    private View rootView;

    public interface OnActionListener{
    	void onActionSelected(int actionId);
    }

    @Override
    public void readArguments() {
        Bundle arguments = getArguments();
        // With no arguments, money stays null and tvMoney starts out empty.
        if (arguments != null) {
            money = arguments.getString("money");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnActionListener, or this cast throws ClassCastException when
        // the fragment is attached.
        listener=(OnActionListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_nationaldebt, null);
        // initViews fills the view fields that bindListeners then uses, so this order is required.
        initViews();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        tvHelp = (TextView)rootView.findViewById(R.id.tv_help);
        tvIntroduce = (TextView)rootView.findViewById(R.id.tv_introduce);

        tvMoney = (TextView)rootView.findViewById(R.id.tv_money);

        btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
        btnQuery = (Button)rootView.findViewById(R.id.btn_query);
        btnVariety = (Button)rootView.findViewById(R.id.btn_variety);
        btnTransactions = (Button)rootView.findViewById(R.id.btn_transactions);

        tvMoney.setText(money);
    }

    private void bindListeners() {
        tvHelp.setOnClickListener(this);
        tvIntroduce.setOnClickListener(this);

        btnQuery.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnVariety.setOnClickListener(this);
        btnTransactions.setOnClickListener(this);
    }

    /**
     * Last query sent. handleResponse compares by identity, so once a newer query is sent, replies
     * to the earlier one are ignored.
     */
    private TradeRequest2 request;
    public void requestQuery() {
        // When the check fails nothing is sent, and the amount on screen stays as it is.
        if (!TradeManager.checkMoneyManageUserOpened()) {
            return;
        }

        TradeResult tradeResult = TradeManager.createRequest("11104")
                .put("1028", "0")
                .put("1234", "1");
        // The extra field is added on every channel except 8682.
        if (AppConfig.getChannelId() != 8682) {
            tradeResult.put("6098", "1");
        }

        TradePacket[] mypackets = new TradePacket[1];
        mypackets[0] = new TradePacket(tradeResult.toBytes());
        request = new TradeRequest2(mypackets);
        registRequestListener(request);
        sendRequest(request, false);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Stops when there is no reply or the fragment is no longer added, so getActivity and the
        // views are not used after removal.
        if(response==null||!isAdded()){
        	return;
        }
        if (request == this.request) {
            TradePacket tradePacket = ((PacketResponse2) response).getPacket();
            // When checkResponse rejects the packet, nothing on screen changes.
            if (!TradePacket.checkResponse(tradePacket, getActivity())) {
                return;
            }

            TradeResult tResult = TradeResult.parse(tradePacket.getPayload());
            if (tResult.isSuccess()) {
                // Row used for the amount is the first whose field 1415 is "1", or row 0 when none
                // is; e.g. statuses "0","1","1" give row 1, and "0","0" give row 0.
                int new_index=0;
                int count = tResult.getRowCount();
                // With zero rows, the previous amount stays on screen.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String status = tResult.getString(i, "1415");
                        if (status != null && status.equals("1")) {
                            new_index=i;
                            break;
                        }
                    }
                    String moveMoney = tResult.getString(new_index, "1078");
                    moveMoney = Functions.formatText(moveMoney);
                    // An empty formatted amount is shown as "--".
                    tvMoney.setText(TextUtils.isEmpty(moveMoney)?"--":moveMoney);
                }
            } else {
                // On failure, the server message appears in a short centered toast and the amount
                // is left unchanged.
                Toast toast = Toast.makeText(getActivity(), tResult.getMessage(),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 点击交易
        if(id==R.id.btn_transactions){
        	Bundle bundle=new Bundle();
        	bundle.putInt("inletType",0);
            startActivity(TransactionLending.class, bundle);
        }
        // 点击撤销
        else if(id==R.id.btn_cancel){
        	// Cancel and query open no screen here; the host acts on the id, and NationalDebtMain
        	// switches to page 1 or 2.
        	listener.onActionSelected(1);
        }
        // 点击查询
        else if(id==R.id.btn_query){
        	listener.onActionSelected(2);
        }
        // 点击交易品种
        else if(id==R.id.btn_variety){
            startActivity(NationalDebtTradingVariety.class);
        }
        // 点击国债介绍
        else if(id==R.id.tv_introduce){
        	Bundle bundle = new Bundle();
        	bundle.putString("nexturl", introUrl);
        	startActivity(BrowserActivity.class, bundle);
        }
        // 点击国债规则
        else if(id==R.id.tv_help){
        	Bundle bundle = new Bundle();
        	bundle.putString("nexturl", rulesUrl);
        	startActivity(BrowserActivity.class, bundle);
        }
    }
}
