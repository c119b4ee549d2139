/*
 * Reuses the one-request form with its amount field hidden. showContract first loads the product,
 * that reply fills productCode, and the confirmed order then joins that code. The two replies are
 * told apart by comparing request objects.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAdvanceActivity;

/**
 * Joining the daily-earning cash product (日日盈): the product (12298: 1090 code, 1091 name, 1095 the
 * 7-day yield) and 确定, which joins it (12864); opened from the trade menu ("fromGP") it then shows
 * the product's figures (DailyEarning).
 */
public class DailyEarningsCanYu extends OfferRepurchaseAdvanceActivity {
	private TradeRequest2 productRequest;
	private String productCode = "";

	@Override
	protected void showContract() {
		amountEdit.setVisibility(View.GONE);
		// Kept so onReply can tell the product's reply apart from the join order's reply, which
		// arrives as request.
		productRequest = send(TradeManager.createRequest("12298").put("1552", ""));
	}

	@Override
	protected TradeResult createOrder() {
		return TradeManager.createRequest("12864").put("1090", productCode);
	}

	@Override
	protected void onReply(Request req, TradeResult result) {
		if (req == productRequest) {
			// productCode stays empty until this reply arrives, so the 12864 order carries
			// whatever code has been received by the time it is confirmed.
			productCode = result.getString(0, "1090", "");
			((TextView) findViewById(R.id.product_tv)).setText(result.getString(0, "1091", "") + "(" + productCode + ")");
			((TextView) findViewById(R.id.info_tv)).setText("七日年化收益率 " + result.getString(0, "1095", "") + "%");
		} else if (req == request) {
			// Once the message is dismissed the screen always closes; it opens DailyEarning first
			// only when it was started with fromGP.
			showMessage(result.getString(0, "1208", ""), () -> {
				if (extras.getBoolean("fromGP")) {
					startActivity(DailyEarning.class);
				}
				finish();
			});
		}
	}

	@Override
	protected String title() {
		return getString(R.string.TradeMenu_DailyEarning);
	}
}
