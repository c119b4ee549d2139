package com.android.dazhihui.ui.delegate.screen.cashbao;

import java.io.Serializable;

/**
 * The cash bao sign state (12796): the account's multi-account flag (1090), the value it signs with
 * (1115) and its fund account (1800), and which agreements it has signed: the first to fourth steps
 * of the one-key signing (1863, 6040, 6041, 6154), 6156, and the quick withdrawal (1946).
 */
public class SignInfo implements Serializable {
    public final String multiAccountFlag;
    public final String tradePassword;
    public final String fundAccount;
    public final boolean firstSigned;
    public final boolean secondSigned;
    public final boolean thirdSigned;
    public final boolean fourthSigned;
    public final boolean fifthSigned;
    public final boolean quickCashSigned;

    public SignInfo(String multiAccountFlag, String tradePassword, String fundAccount, boolean firstSigned,
            boolean secondSigned, boolean thirdSigned, boolean fourthSigned, boolean fifthSigned, boolean quickCashSigned) {
        this.multiAccountFlag = multiAccountFlag;
        this.tradePassword = tradePassword;
        this.fundAccount = fundAccount;
        this.firstSigned = firstSigned;
        this.secondSigned = secondSigned;
        this.thirdSigned = thirdSigned;
        this.fourthSigned = fourthSigned;
        this.fifthSigned = fifthSigned;
        this.quickCashSigned = quickCashSigned;
    }
}
