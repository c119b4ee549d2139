package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;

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
    // The quote the stock screen loads (2939 info, the latest price, the five days of minutes):
    // prices are ints scaled by 10^decimalLen.
    private int marketType;
    private int fiveCp;
    private FiveDayData[] fiveDayDatas = new FiveDayData[5];
    // The K-line of the period shown (2944): rows {date, open, high, low, close}, volumes, amounts,
    // and the index of the first bar on screen.
    private int[][] kData;
    private long[] kVolData;
    private long[] kAmountData;
    private int kLineOffset;
    private int kChartMaxShowPrice;
    private int kChartMinShowPrice;
    // The cost distributions (3010) by day bar date; today's under today's date.
    private java.util.Map<Integer, Api3010Item> distributions = new java.util.HashMap<Integer, Api3010Item>();
    private int distributionToday;

    /** The shares held at one price of a cost distribution, and the big orders' part of them. */
    public static class Api3010PriceItem {
        public int price;
        public int vol;
        public int bigVol;
    }

    /** A cost distribution: the average cost (decimal text with delen decimals) and the prices held. */
    public static class Api3010Item {
        public String averageCost;
        public int delen;
        public java.util.List<Api3010PriceItem> priceList = new java.util.ArrayList<Api3010PriceItem>();
    }

    /** One day of the five-day chart: yyyyMMdd, rows {HHMM, price, average price, volume}, rows filled, close before. */
    public static class FiveDayData {
        public int dateTime;
        public int[][] mMinData;
        public int minLen;
        /** The close of the day before. */
        public int closePrice;

        public FiveDayData(int dateTime, int closePrice, int[][] minData) {
            this.dateTime = dateTime;
            this.closePrice = closePrice;
            this.mMinData = minData;
            this.minLen = minData.length;
        }
    }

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
        isKStock = code != null && code.startsWith("SH688");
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

    /** The security type of the quote server (0 index, 1 A share, 2 plate, 3 HK, 4 US, 5 global, 6 三板). */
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
    private int[] data2939;
    private final Api2206 api2206 = new Api2206();
    private final Api2994 api2994 = new Api2994();
    private final Stock3302Vo stock3302 = new Stock3302Vo();
    /** A 科创板 stock (SH688): the detail strip shows its own labels. */
    public boolean isKStock;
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
    public int getZxj() { return zxj; }
    public int getmOp() { return mOp; }
    public int getmVol() { return mVol; }
    public int getmTotalAmount() { return mTotalAmount; }
    public int getmNpVol() { return mNpVol; }
    public int getmJj() { return mJj; }
    public int getmJs() { return mJs; }
    public int getmCc() { return mCc; }
    public int getmLb() { return mLb; }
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

    /** The latest price, change and change in percent as shown follow the detail just read (the stock's decimals). */
    public void resetDetailData(int type) {
        if (zxj == 0 || cp == 0) {
            return;
        }
        currentValue = com.android.dazhihui.ui.widget.stockchart.ChartFormat.formatValue(zxj, mDecimalLen);
        upDown = com.android.dazhihui.util.ColorUtil.formatChange(zxj, cp, mDecimalLen);
        zf = com.android.dazhihui.util.ColorUtil.formatChangePercent(zxj, cp);
    }

    /** The market byte of the 2939 reply. */
    public int getMarketType() {
        return marketType;
    }



    /** The change against the previous close as shown; "--" without a quote. */
    public String getZfValue() {
        return upDown;
    }

    /** The volume of the last trade (现手). */
    public int getmXsVol() {
        return mXsVol;
    }

    public int getKeChuangXsVol() {
        return mXsVol;
    }

    /** The extended trading status; the quote server sends none. */
    public int getStockExtendedStatus() {
        return 0;
    }


    /** The stock info of a 2939 reply: market, decimals and previous close. */
    public void setInfo(int marketType, int decimalLen, int cp) {
        this.marketType = marketType;
        this.mDecimalLen = decimalLen;
        this.cp = cp;
        setLatest(zxj == 0 ? cp : zxj, mXsVol);
    }

    /** The latest price and last trade volume; the shown price, change and percent follow. */
    public void setLatest(int latest, int xsVol) {
        this.zxj = latest;
        this.mXsVol = xsVol;
        if (latest != 0) {
            currentValue = ChartFormat.formatValue(latest, mDecimalLen);
            upDown = ChartFormat.formatValue(latest - cp, mDecimalLen);
            zf = ColorUtil.formatChangePercent(latest, cp);
        }
    }

    /** The five days, oldest first (slot 4 is the latest day), and the close before the first. */
    public FiveDayData[] getFiveDayDatas() {
        return fiveDayDatas;
    }

    public int getFiveCp() {
        return fiveCp;
    }

    public boolean getHasFiveDayData() {
        return fiveDayDatas[4] != null;
    }

    public void setFiveDayDatas(FiveDayData[] days, int fiveCp) {
        this.fiveDayDatas = days;
        this.fiveCp = fiveCp;
        if (days[4] != null) {
            minData = days[4].mMinData;
            minLength = days[4].minLen;
        }
    }

    public int[][] getKData() {
        return kData;
    }

    public long[] getKVolData() {
        return kVolData;
    }

    public long[] getKAmountData() {
        return kAmountData;
    }

    public void setKData(int[][] kData, long[] kVolData, long[] kAmountData) {
        this.kData = kData;
        this.kVolData = kVolData;
        this.kAmountData = kAmountData;
    }

    /** The index in getKData of the first bar on screen. */
    public int getKLineOffset() {
        return kLineOffset;
    }

    public void setKLineOffset(int kLineOffset) {
        this.kLineOffset = kLineOffset;
    }

    /** The shares in one lot (手) of the stock's volumes: 100 for A shares, else 1. */
    public static int getUnit(StockVo stock) {
        return stock.getType() == 1 ? 100 : 1;
    }

    /** The after-hours session bars (3303); the quote server sends none. */
    public Stock3303Vo getStock3303Vo() {
        return null;
    }

    /** The 港股通 bars (3313), in the 3303 form; the quote server sends none. */
    public Stock3303Vo getStock3313Vo() {
        return null;
    }

    /** The cost distributions by date; today's is the one dated today (the last). */
    public void setDistributions(java.util.Map<Integer, Api3010Item> byDate, int today) {
        this.distributions = byDate;
        this.distributionToday = today;
    }

    /** The cost distribution after the K-line bar of the date. */
    public Api3010Item getKChart3010Item(int date) {
        return distributions.get(date);
    }

    /** The cost distribution of the minute chart: today's, whichever minute is asked for. */
    public Api3010Item getMinChart3010Item(int time) {
        return distributions.get(distributionToday);
    }


    /** The top of the minute chart's price axis: the previous close plus the farthest move. */
    public int getMinChartMaxShowPrice() {
        return cp + minChartDistance();
    }

    public int getMinChartMinShowPrice() {
        return cp - minChartDistance();
    }

    private int minChartDistance() {
        int distance = 1;
        for (int i = 0; i < getMinLength(); i++) {
            distance = Math.max(distance, Math.abs(getMinData()[i][1] - cp));
        }
        return distance;
    }

    /** The price range of the K-line bars on screen, as the K-line chart shows it. */
    public void setKChartShowPrice(int max, int min) {
        kChartMaxShowPrice = max;
        kChartMinShowPrice = min;
    }

    public int getKChartMaxShowPrice() {
        return kChartMaxShowPrice;
    }

    public int getKChartMinShowPrice() {
        return kChartMinShowPrice;
    }

    /** 1 when the K-line bars are adjusted for ex-rights; the quote server sends them unadjusted. */
    public static int getExRights() {
        return 0;
    }

    /** 1 when the detail (2940) carries the futures fields; their K-line details have their own labels. */
    public int getCCTag() {
        return ccTag;
    }

    /**
     * The 2939 detail fields after code and name: type, decimals, share unit, previous close, up
     * and down limit, circulating and total shares (compressed longs, in share units).
     */
    public int[] getmData2939() {
        return data2939;
    }

    public void set2939Data(int[] data2939) {
        this.data2939 = data2939;
    }

    /** The total market value: total shares (2939 field 7) at the latest price, in 万 or 亿. */
    public String getTotalMarketValue() {
        return marketValue(7);
    }

    /** The circulating market value: circulating shares (2939 field 6) at the latest price. */
    public String getCirculationValue() {
        return marketValue(6);
    }

    private String marketValue(int field) {
        if (data2939 == null || zxj == 0) {
            return NO_VALUE;
        }
        long shares = ColorUtil.decodeLong(data2939[field]) * data2939[2];
        double value = shares * (zxj / Math.pow(10, mDecimalLen));
        return shares == 0 ? NO_VALUE : com.android.dazhihui.util.VolumeFormat.format(String.valueOf((long) value), true);
    }

    /** Index sums of the market values (2206), in 万; none loaded: 0. */
    public static class Api2206 {
        public int sumValue;
        public int sumCirculationValue;
    }

    /** Graded-fund data (2994): unit profit, premium, price leverage. */
    public static class Api2994 {
        public String hideProfit = NO_VALUE;
        public String premiumPrice = NO_VALUE;
        public String priceLeverage = NO_VALUE;
    }

    /** Valuation items of 2955 field 4416: P/B, P/E, order ratio. */
    public static class Api2955_4416 {
        public double sjl;
        public double syl;
        public double wb;
    }

    public Api2206 getApi2206Data() {
        return api2206;
    }

    public Api2994 getApi2994Data() {
        return api2994;
    }

    /** Null until loaded; the quote server sends no valuation items. */
    public Api2955_4416 getApi2955_4416Data() {
        return null;
    }

    /** Static and TTM P/E; the quote server sends none. */
    public String getJtsyl() {
        return NO_VALUE;
    }

    public String getTtmsyl() {
        return NO_VALUE;
    }

    /** The after-hours trading of a 科创板 stock (3302; 创业板 3312 in the same form). */
    public Stock3302Vo getStock3302Vo() {
        return stock3302;
    }

    public Stock3302Vo getStock3312Vo() {
        return stock3302;
    }

    /** The price-limit and listing facts of a 科创板 stock (3304; 创业板 3314 in the same form). */
    public Stock3304Vo getStock3304Vo() {
        return new Stock3304Vo(cp);
    }

    public Stock3304Vo getStock3314Vo() {
        return new Stock3304Vo(cp);
    }

    /** Bit 3 of the extended status: voting rights differ between share classes. */
    public boolean isVoteDifference() {
        return ((getStockExtendedStatus() >>> 3) & 1) == 1;
    }

    /** Bit 2 of the extended status marks a company not yet profitable. */
    public boolean isProfit() {
        return ((getStockExtendedStatus() >>> 2) & 1) == 0;
    }

    /** The minute rows of a futures contract with its hold volume (column 7); none listed. */
    public java.util.List<int[]> getMinDealData() {
        return null;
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
