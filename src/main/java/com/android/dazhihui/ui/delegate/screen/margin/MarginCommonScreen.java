package com.android.dazhihui.ui.delegate.screen.margin;

/**
 * The credit account's order screen of the home grid (extras "mode" and "scode"), with the
 * pages and the stock handed over as MarginCommonScreen2.
 */
public class MarginCommonScreen extends MarginCommonScreen2 {
}
