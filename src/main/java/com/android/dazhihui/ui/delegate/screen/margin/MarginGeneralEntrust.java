package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.trade.entrust.GeneralEntrust;

/**
 * The order form of a credit (margin) account's buy and sell tabs (TradeEntrustMain with trade
 * type 1): the stock order form, sent from the credit account the login opened.
 */
public class MarginGeneralEntrust extends GeneralEntrust {
}
