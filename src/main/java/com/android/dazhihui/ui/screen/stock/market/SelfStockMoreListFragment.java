package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

/**
 * The self-stock page of the self-stock money screen: the quotes of the user's self stocks with
 * their capital flow (listType 101, 107, 1006) or their DDX (106), in the user's order.
 */
public class SelfStockMoreListFragment extends MarketBaseFragment {
	public int listType;

	@Override
	protected RequestPacket createPacket() {
		fieldFlag = listType == 106 ? FIELDS_DDX : FIELDS_FLOW;
		RequestPacket packet = new RequestPacket(2955);
		packet.writeShort(107);
		packet.writeShort(fieldFlag);
		packet.writeStringVector(SelfSelectedStockManager.getInstance().getSelfStockCodeVector());
		return packet;
	}
}
