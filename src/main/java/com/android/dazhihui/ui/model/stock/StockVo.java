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
    private int decimalLen = 2;
    private int cp;
    private int latest;
    private int xsVol;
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

    /** The market byte of the 2939 reply. */
    public int getMarketType() {
        return marketType;
    }

    public int getmDecimalLen() {
        return decimalLen;
    }

    /** The previous close. */
    public int getCp() {
        return cp;
    }

    /** The change against the previous close as shown; "--" without a quote. */
    public String getZfValue() {
        return upDown;
    }

    /** The volume of the last trade (现手). */
    public int getmXsVol() {
        return xsVol;
    }

    public int getKeChuangXsVol() {
        return xsVol;
    }

    /** The extended trading status; the quote server sends none. */
    public int getStockExtendedStatus() {
        return 0;
    }

    /** The volume the five-day chart's scale starts from before it looks at the minutes. */
    public int getmMaxVol() {
        return 0;
    }

    /** The stock info of a 2939 reply: market, decimals and previous close. */
    public void setInfo(int marketType, int decimalLen, int cp) {
        this.marketType = marketType;
        this.decimalLen = decimalLen;
        this.cp = cp;
        setLatest(latest == 0 ? cp : latest, xsVol);
    }

    /** The latest price and last trade volume; the shown price, change and percent follow. */
    public void setLatest(int latest, int xsVol) {
        this.latest = latest;
        this.xsVol = xsVol;
        if (latest != 0) {
            currentValue = ChartFormat.formatValue(latest, decimalLen);
            upDown = ChartFormat.formatValue(latest - cp, decimalLen);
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

    /** Today's minutes (the last day of the five-day data): rows {HHMM, price, average, volume}. */
    public int[][] getMinData() {
        return fiveDayDatas[4] == null ? null : fiveDayDatas[4].mMinData;
    }

    public int getMinLength() {
        return fiveDayDatas[4] == null ? 0 : fiveDayDatas[4].minLen;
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

    /** 1 for a 科创板 stock (SH688), whose K-line details have their own labels; else 0. */
    public int getCCTag() {
        return code.startsWith("SH688") ? 1 : 0;
    }

    /**
     * The 2939 detail fields (field 6: the circulating shares, a compressed long); the quote
     * server sends none, so turnover shows "--".
     */
    public int[] getmData2939() {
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
