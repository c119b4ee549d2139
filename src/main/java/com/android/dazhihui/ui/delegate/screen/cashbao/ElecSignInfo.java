/*
 * Carries one set of signing data between Android components as a Parcelable, filled either
 * through the agreement constructor or through the one-key signing constructor, with the agreement
 * list in both. Any field the chosen constructor does not take keeps its initial empty string.
 * writeToParcel and CREATOR must keep the same order: one array of twelve strings, then the list
 * as a Serializable.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An agreement to sign electronically. From the sign info (12376): fund code (1090), fund company
 * (1115), call argument (1800), protocol (1864), sign type (1819), account type (1021), prompt text
 * (1865) and documents (1867). For the one-key signing: the account's multi-account flag, the value
 * it signs with, its fund account and customer type. Either way the agreements (signDomins).
 */
public class ElecSignInfo implements Parcelable {
    public String fundCode = "";
    public String fundCompany = "";
    public String callArg = "";
    public String protocol = "";
    public String signType = "";
    public String accountType = "";
    public String promptText = "";
    public String document = "";
    public String multiAccountFlag = "";
    public String tradePassword = "";
    public String fundAccount = "";
    public String customerType = "";
    /**
     * Starts as an empty list, but each constructor replaces it with the list it is given, so the
     * instance shares that list with the caller.
     */
    public ArrayList<SignDomin> signDomins = new ArrayList<SignDomin>();

    public ElecSignInfo(String fundCode, String fundCompany, String callArg, String protocol, String signType,
            String accountType, String promptText, String document, ArrayList<SignDomin> signDomins) {
        this.fundCode = fundCode;
        this.fundCompany = fundCompany;
        this.callArg = callArg;
        this.protocol = protocol;
        this.signType = signType;
        this.accountType = accountType;
        this.promptText = promptText;
        this.document = document;
        this.signDomins = signDomins;
    }

    public ElecSignInfo(String multiAccountFlag, String tradePassword, String fundAccount, String customerType,
            ArrayList<SignDomin> signDomins) {
        this.multiAccountFlag = multiAccountFlag;
        this.tradePassword = tradePassword;
        this.fundAccount = fundAccount;
        this.customerType = customerType;
        this.signDomins = signDomins;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The array order is the read order in createFromParcel: indices 0-7 are the agreement
        // fields and 8-11 are the one-key fields, so adding a field means changing both places.
        out.writeStringArray(new String[]{fundCode, fundCompany, callArg, protocol, signType, accountType,
                promptText, document, multiAccountFlag, tradePassword, fundAccount, customerType});
        // The list can be written as one Serializable because ArrayList and SignDomin are both
        // Serializable; it must come after the string array because it is read back after it.
        out.writeSerializable(signDomins);
    }

    public static final Creator<ElecSignInfo> CREATOR = new Creator<ElecSignInfo>() {
        @Override
        @SuppressWarnings("unchecked")
        public ElecSignInfo createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            // No constructor takes all twelve strings, so the agreement constructor restores
            // indices 0-7 and the list.
            ElecSignInfo info = new ElecSignInfo(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7],
                    (ArrayList<SignDomin>) in.readSerializable());
            // The one-key fields (indices 8-11) are set afterwards. Without this step they would
            // keep their initial empty strings.
            info.multiAccountFlag = s[8];
            info.tradePassword = s[9];
            info.fundAccount = s[10];
            info.customerType = s[11];
            return info;
        }

        @Override
        public ElecSignInfo[] newArray(int size) {
            return new ElecSignInfo[size];
        }
    };
}
