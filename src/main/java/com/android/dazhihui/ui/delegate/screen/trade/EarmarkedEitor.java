package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;

/**
 * 安全设置: the designated trading (指定交易) of the customer's Shanghai shareholder account (the first
 * market 1 account of the login): its state (13012: 1021 = 1, 1019; the reply's 1863 1 designated, 0 not)
 * and 指定交易, the request to designate it (13014, the same fields). The functions are chosen, no code
 * names them.
 */
public class EarmarkedEitor extends TradeFormActivity {
	private String account;
	private TextView infoText;
	private TradeRequest2 stateRequest;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		showForm(R.layout.earmarked_layout);
		infoText = (TextView) findViewById(R.id.info_tv);
		for (String[] a : TradeManager.accounts == null ? new String[0][] : TradeManager.accounts) {
			if (account == null && "1".equals(a[0])) {
				account = a[1];
			}
		}
		findViewById(R.id.submit_btn).setVisibility(View.GONE);
		if (account == null) {
			infoText.setText("您没有上海股东账户，无需指定交易。");
		} else {
			stateRequest = send(call("13012"));
		}
	}

	private TradeResult call(String fid) {
		return TradeManager.createRequest(fid).put("1021", "1").put("1019", account);
	}

	@Override
	protected void submit() {
		send(call("13014"));
	}

	@Override
	protected void onReply(Request req, TradeResult result) {
		if (req != stateRequest) {
			promptTrade(result.get("1208"));
			stateRequest = send(call("13012"));
			return;
		}
		boolean designated = "1".equals(result.getString(0, "1863"));
		infoText.setText("上海股东账户：" + account + "\n指定交易：" + (designated ? "已指定" : "未指定"));
		findViewById(R.id.submit_btn).setVisibility(designated ? View.GONE : View.VISIBLE);
	}

	@Override
	protected String title() {
		return getString(R.string.TradeStockMoreMenu_SecuritySetting);
	}
}
