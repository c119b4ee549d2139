package com.android.dazhihui.ui.delegate.screen.trade;

import java.io.Serializable;

/** The commitments of a fund; FundsSingleCommitmentDetail shows and signs one of its documents. */
public class FundsCommitmentDetail {

    /** A commitment document: title, code (1868), type (0 text from the server, 1 a web page) and url. */
    public static class CommitmentDocument implements Serializable {
        private static final long serialVersionUID = 1L;

        public String title;
        public String code;
        public String type;
        public String url;
    }
}
