package com.android.dazhihui.ui.delegate.screen.threetrade;

/** The newer third-board order screen (id_Mark 22032): the same limit order form. */
public class ThreeTradeEntrustNew extends ThreeTradeEntrust {
}
