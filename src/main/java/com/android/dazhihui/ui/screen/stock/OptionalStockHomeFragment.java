package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

/**
 * The self-stock page of the market tab (menu tab "自选"): the quotes of the user's self stocks
 * (2955 with list type 107 and their codes), in the user's order.
 */
public class OptionalStockHomeFragment extends MarketBaseFragment {
	@Override
	protected RequestPacket createPacket() {
		RequestPacket packet = new RequestPacket(2955);
		packet.writeShort(107);
		packet.writeShort(fieldFlag);
		packet.writeStringVector(SelfSelectedStockManager.getInstance().getSelfStockCodeVector());
		return packet;
	}

	/** Asks again for every self stock's quote. */
	public void refreshAll() {
		refreshData(false);
	}
}
