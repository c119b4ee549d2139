package com.android.dazhihui.ui.delegate.screen.threetrade;

/** A tab of the one-key purchase screen ("type" 4097 subscription, 4098 enquiry): the shares open to it, each opening its purchase. */
public class ThreeTradeIPOBatchPurchaseFragment extends ThreeTradeStockTransferFragment {
}
