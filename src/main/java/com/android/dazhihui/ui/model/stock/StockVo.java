package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock or index as the screens pass it around (as the "stockVo" extra): name, code, market
 * type and the margin flag. Latest price and change show as "--" unless the list it came from
 * had them.
 */
public class StockVo implements Parcelable {
    private static final String NO_VALUE = "--";

    private final String name;
    private final String code;
    private final int type;
    private final boolean loan;
    private String currentValue;
    private String zf;
    private String upDown;

    public StockVo(String name, String code, int type, boolean loan) {
        this(name, code, type, loan, NO_VALUE, NO_VALUE, NO_VALUE);
    }

    /** A stock with the latest price, change in percent and change as shown where it was listed. */
    public StockVo(String name, String code, int type, boolean loan, String currentValue, String zf, String upDown) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loan = loan;
        this.currentValue = currentValue;
        this.zf = zf;
        this.upDown = upDown;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The latest price as shown; "--" without a quote. */
    public String getCurrentValue() {
        return currentValue;
    }

    /** The change in percent as shown; "--" without a quote. */
    public String getZf() {
        return zf;
    }

    /** The market type given at creation (0 index, 1 A share ...). */
    public int getType() {
        return type;
    }

    /*
     * The minute chart and the detail of the day (2942 and 2940 replies, MinChartDataManager):
     * prices are ints scaled by 10^decimals.
     */
    private int ccTag, zxj, mOp, mUp, mDp, mVol, mTotalAmount, mNpVol, mXsVol, mJj, mJs, mCc, mZc, mLb, cp, mMaxVol;
    private int unit = 1;
    /** Decimals of the stock's prices (from the stock info, 2939). */
    private int mDecimalLen = 2;
    private int[] deals2940;
    private int[][] minFiveRange;
    private int minIndex, minLength, minOffset, minFirstOpen, latestClose;
    private int minTotalPoint = 241;
    private int[][] minData;
    private long[] minTradeVolum;
    private int[] minTime, mAveragePrice, currentData, tradeVolum;
    private int stockDrawMax, stockDrawMin;
    /** Where the day's highest price stands among the minute points (dayHight). */
    public final DayPoints mApiDoubleVol = new DayPoints();

    public static class DayPoints {
        public int dayHight;
    }

    /** 1 when the detail carries the futures fields (current hand, open interest, its change). */
    public void setCCTag(int ccTag) { this.ccTag = ccTag; }
    public void setZxj(int zxj) { this.zxj = zxj; }
    public void setmOp(int mOp) { this.mOp = mOp; }
    public int getmUp() { return mUp; }
    public void setmUp(int mUp) { this.mUp = mUp; }
    public int getmDp() { return mDp; }
    public void setmDp(int mDp) { this.mDp = mDp; }
    public void setmVol(int mVol) { this.mVol = mVol; }
    public void setmTotalAmount(int mTotalAmount) { this.mTotalAmount = mTotalAmount; }
    public void setmNpVol(int mNpVol) { this.mNpVol = mNpVol; }
    public void setmXsVol(int mXsVol) { this.mXsVol = mXsVol; }
    public void setmJj(int mJj) { this.mJj = mJj; }
    public void setmJs(int mJs) { this.mJs = mJs; }
    public void setmCc(int mCc) { this.mCc = mCc; }
    public void setmZc(int mZc) { this.mZc = mZc; }
    public void setmLb(int mLb) { this.mLb = mLb; }
    /** The five best offers and bids of the detail (2940): price and volume in turn, sell 5 to sell 1 then buy 1 to buy 5. */
    public void set2940DealsData(int[] deals) { this.deals2940 = deals; }
    public int[] get2940DealsData() { return deals2940; }
    public int getmDecimalLen() { return mDecimalLen; }
    public void setmDecimalLen(int mDecimalLen) { this.mDecimalLen = mDecimalLen; }
    /** The five best offers and bids: {price, volume, colour} each. */
    public void setMinFiveRange(int[][] range) { this.minFiveRange = range; }
    /** The previous close (from the stock info, 2939). */
    public int getCp() { return cp; }
    public void setCp(int cp) { this.cp = cp; }
    /** Shares in one unit of the volumes the server sends. */
    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }
    public int getMinIndex() { return minIndex; }
    public void setMinIndex(int minIndex) { this.minIndex = minIndex; }
    public int getMinTotalPoint() { return minTotalPoint; }
    public void setMinTotalPoint(int minTotalPoint) { this.minTotalPoint = minTotalPoint; }
    /** One row per minute: time (HHMM), price, average price, volume of the minute. */
    public int[][] getMinData() { return minData; }
    public void setMinData(int[][] minData) { this.minData = minData; }
    /** How many minute rows hold data. */
    public int getMinLength() { return minLength; }
    public void setMinLength(int minLength) { this.minLength = minLength; }
    /** The running volume at each minute. */
    public long[] getMinTradeVolum() { return minTradeVolum; }
    public void setMinTradeVolum(long[] minTradeVolum) { this.minTradeVolum = minTradeVolum; }
    public int[] getMinTime() { return minTime; }
    public void setMinTime(int[] minTime) { this.minTime = minTime; }
    /** Where the rows of the last reply went in. */
    public int getMinOffset() { return minOffset; }
    public void setMinOffset(int minOffset) { this.minOffset = minOffset; }
    /** The opening and closing time (HHMM) of the trading day. */
    public void setMinFirstOpen(int minFirstOpen) { this.minFirstOpen = minFirstOpen; }
    public void setLatestColse(int latestClose) { this.latestClose = latestClose; }
    public int[] getmAveragePrice() { return mAveragePrice; }
    public void setmAveragePrice(int[] mAveragePrice) { this.mAveragePrice = mAveragePrice; }
    /** The price at each minute. */
    public int[] getCurrentData() { return currentData; }
    public void setCurrentData(int[] currentData) { this.currentData = currentData; }
    /** The volume of each minute. */
    public int[] getTradeVolum() { return tradeVolum; }
    public void setTradeVolum(int[] tradeVolum) { this.tradeVolum = tradeVolum; }
    public int getmMaxVol() { return mMaxVol; }
    public void setmMaxVol(int mMaxVol) { this.mMaxVol = mMaxVol; }
    /** The price range the minute chart draws. */
    public void setStockDrawMaxMin(int max, int min) { this.stockDrawMax = max; this.stockDrawMin = min; }

    /** Forgets the minute data (a new trading day began). */
    public void cleanMinData() {
        minIndex = 0;
        minLength = 0;
        minOffset = 0;
        minData = null;
        minTradeVolum = null;
        minTime = null;
        mAveragePrice = null;
        currentData = null;
        tradeVolum = null;
        mMaxVol = 0;
    }

    /** The latest price, change and change in percent as shown follow the detail just read (2 decimals). */
    public void resetDetailData(int type) {
        if (zxj == 0 || cp == 0) {
            return;
        }
        currentValue = com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(zxj, 2);
        upDown = com.android.dazhihui.util.ColorUtil.formatChange(zxj, cp, 2);
        zf = com.android.dazhihui.util.ColorUtil.formatChangePercent(zxj, cp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeInt(loan ? 1 : 0);
        dest.writeString(currentValue);
        dest.writeString(zf);
        dest.writeString(upDown);
    }

    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            return new StockVo(in.readString(), in.readString(), in.readInt(), in.readInt() == 1, in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };
}
