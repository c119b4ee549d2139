package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.network.ServerUrls;

/** Fund texts of the trade server's codes, and the web fund pages some brokers show instead of the fund screens. */
public class BytesEncoder {
    /** The broker's web fund pages (the fund data host). */
    public static String getUrl() {
        return ServerUrls.FUND_DATA_BASE_URL;
    }

    /** The state of a fund's period (1338): 01 in subscription, 10/11 open for purchase. */
    public static String statusName(String code) {
        if ("01".equals(code)) {
            return "可认购";
        }
        if ("10".equals(code) || "11".equals(code)) {
            return "可申购";
        }
        return "不可申认购";
    }
}
