package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * The older Hong Kong connect holding page (TradeSettings.isNewHoldingPage() false): the holdings
 * query of its "category" (12654) as a table.
 */
public class CaptialHoldingFragment extends TradeNormalQueryFragment {
}
