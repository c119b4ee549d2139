package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;

/**
 * The structured-fund trade screen (分级基金 buy, sell and cancel of the fund shares on the
 * exchange): the stock trade screen's tabs, opened with the same extras ("type" the tab).
 */
public class StructuredFundCommonActivity extends TradeCommonStock {
}
