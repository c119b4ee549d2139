package com.android.dazhihui.ui.delegate.screen.trade;

/** Opening the risk-alert board (extra Protocol 1) or the delisting board (0): that right's agreement to sign (TradeSignProtocolScreen). */
public class SignProtocol extends TradeSignProtocolScreen {
}
