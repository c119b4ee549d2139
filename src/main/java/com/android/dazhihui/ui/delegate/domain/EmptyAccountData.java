/*
 * Holds one cleared stock's figures as ten strings and passes them between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR rebuilds an object
 * through the private constructor, which reads them back in that same order. Objects built with
 * the no-argument constructor are filled through the setters instead, and any field not set stays
 * null.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cleared (sold-out) stock of the capital analysis: code, name, first buy date, cleared date
 * (yyyyMMdd), days held, profit and its percentage, cost price, money put in and money taken out.
 */
public class EmptyAccountData implements Parcelable {
    private String stockCode;
    private String stockName;
    private String beginBuyDate;
    private String emptyPosDate;
    private String holdPosDays;
    private String profitAndLoss;
    private String profitAndLossScale;
    private String tradeCost;
    private String cumInput;
    private String cumIncome;

    /**
     * Builds an empty object for callers that fill it through the setters rather than reading it
     * from a Parcel.
     */
    public EmptyAccountData() {
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them. A Parcel keeps no
     * field names, so adding, removing or reordering a field in one method but not the other
     * shifts every later value into the wrong field.
     */
    private EmptyAccountData(Parcel in) {
        stockCode = in.readString();
        stockName = in.readString();
        beginBuyDate = in.readString();
        emptyPosDate = in.readString();
        holdPosDays = in.readString();
        profitAndLoss = in.readString();
        profitAndLossScale = in.readString();
        tradeCost = in.readString();
        cumInput = in.readString();
        cumIncome = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null field is written as null and readString returns null for it, so unset fields
        // survive the round trip unchanged.
        out.writeString(stockCode);
        out.writeString(stockName);
        out.writeString(beginBuyDate);
        out.writeString(emptyPosDate);
        out.writeString(holdPosDays);
        out.writeString(profitAndLoss);
        out.writeString(profitAndLossScale);
        out.writeString(tradeCost);
        out.writeString(cumInput);
        out.writeString(cumIncome);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it reads the class back
     * from a Parcel or Intent extra, so renaming it or making it non-static breaks unparcelling.
     */
    public static final Creator<EmptyAccountData> CREATOR = new Creator<EmptyAccountData>() {
        @Override
        public EmptyAccountData createFromParcel(Parcel in) {
            return new EmptyAccountData(in);
        }

        @Override
        public EmptyAccountData[] newArray(int size) {
            // Gives Parcel methods that read a typed array of these objects an array of the
            // requested size, with every slot starting null.
            return new EmptyAccountData[size];
        }
    };

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getBeginBuyDate() {
        return beginBuyDate;
    }

    public void setBeginBuyDate(String beginBuyDate) {
        this.beginBuyDate = beginBuyDate;
    }

    public String getEmptyPosDate() {
        return emptyPosDate;
    }

    public void setEmptyPosDate(String emptyPosDate) {
        this.emptyPosDate = emptyPosDate;
    }

    public String getHoldPosDays() {
        return holdPosDays;
    }

    public void setHoldPosDays(String holdPosDays) {
        this.holdPosDays = holdPosDays;
    }

    public String getProfitAndLoss() {
        return profitAndLoss;
    }

    public void setProfitAndLoss(String profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public String getProfitAndLossScale() {
        return profitAndLossScale;
    }

    public void setProfitAndLossScale(String profitAndLossScale) {
        this.profitAndLossScale = profitAndLossScale;
    }

    public String getTradeCost() {
        return tradeCost;
    }

    public void setTradeCost(String tradeCost) {
        this.tradeCost = tradeCost;
    }

    public String getCumInput() {
        return cumInput;
    }

    public void setCumInput(String cumInput) {
        this.cumInput = cumInput;
    }

    public String getCumIncome() {
        return cumIncome;
    }

    public void setCumIncome(String cumIncome) {
        this.cumIncome = cumIncome;
    }
}
