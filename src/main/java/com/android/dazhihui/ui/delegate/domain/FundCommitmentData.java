package com.android.dazhihui.ui.delegate.domain;

import java.io.Serializable;

/**
 * One commitment (agreement) of a fund as the commitment list hands it to the detail page
 * (extra "data"): the fund, its company, the argument the server wants back (1800) and the
 * document "title\u0002code\u0002type\u0002url" (type 0 text from the server, 1 a web page).
 */
public class FundCommitmentData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fundCode;
    private final String qsCode;
    private final String callArg;
    private final String generalInfo;

    public FundCommitmentData(String fundCode, String qsCode, String callArg, String generalInfo) {
        this.fundCode = fundCode;
        this.qsCode = qsCode;
        this.callArg = callArg;
        this.generalInfo = generalInfo;
    }

    public String getFundCode() {
        return fundCode;
    }

    /** The fund company's code (1115). */
    public String getQsCode() {
        return qsCode;
    }

    public String getCallArg() {
        return callArg;
    }

    public String getGeneralInfo() {
        return generalInfo;
    }
}
