package com.android.dazhihui.ui.delegate.screen.otc;

/** The customer's OTC account state as the trade menu last read it (1863); null before a query. */
public class OtcState {
    public static String status;
}
