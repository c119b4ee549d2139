package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;

/**
 * A self-selected stock as cached in the self_stock table. Prices are kept as the scaled integers
 * the table stores; decLen is the number of decimals they carry.
 */
public class SelfStock {
    public String name;
    public String code;
    public int type;
    private int decLen;
    public int closePrice;
    public int latestPrice;
    /** Highest and lowest price of the day (2955), on the price scale. */
    public int up;
    public int down;
    private boolean loan;
    private int bulletin;
    private int selfType;
    private int tradeVolumn;
    private int tradeNumbers;
    public boolean pingTop;

    public SelfStock() {
    }

    /** A stock known only by name, code and market type (no prices yet). */
    public SelfStock(String name, String code, int type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }

    public SelfStock(String name, String code, int type, int decLen, int closePrice, int latestPrice, boolean loan, int bulletin, int selfType, int tradeVolumn, int tradeNumbers, boolean pingTop) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.decLen = decLen;
        this.closePrice = closePrice;
        this.latestPrice = latestPrice;
        this.loan = loan;
        this.bulletin = bulletin;
        this.selfType = selfType;
        this.tradeVolumn = tradeVolumn;
        this.tradeNumbers = tradeNumbers;
        this.pingTop = pingTop;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public int getDecLen() {
        return decLen;
    }

    public int getClosePrice() {
        return closePrice;
    }

    public int getLatestPrice() {
        return latestPrice;
    }

    public boolean isLoan() {
        return loan;
    }

    public int getBulletin() {
        return bulletin;
    }

    public int getTradeVolumn() {
        return tradeVolumn;
    }

    public int getTradeNumbers() {
        return tradeNumbers;
    }

    /** Whether the stock is pinned to the top of its list. */
    public boolean getPingTop() {
        return pingTop;
    }

    /** The list the row belongs to (0 = the self-stock list). */
    public int getSelfType() {
        return selfType;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }

    /**
     * Reads one row of a 2955 quote-list reply (listType, fieldFlag as sent): code, name,
     * decimals, market type, previous close, open, latest, high, low, amount (the prices kept are previous close and latest), then with
     * fieldFlag bit 0x8000 the extended fields, skipped. False when the row is cut short.
     */
    public boolean decode(com.android.dazhihui.network.protocol.PacketReader reader, int listType, int fieldFlag) {
        try {
            code = reader.readString();
            name = reader.readString();
            decLen = reader.readByte();
            type = reader.readByte();
            closePrice = reader.readInt();
            reader.readInt();
            latestPrice = reader.readInt();
            up = reader.readInt();
            down = reader.readInt();
            reader.readInt();
            if ((fieldFlag & 0x8000) != 0) {
                // the extended fields (Stock2955Vo), skipped: byte 融资融券, string note, then an int
                // for each of bits 0x0800, 0x0080, 0x0010 and a long for each of 0x1000, 0x0400 set
                reader.readByte();
                reader.readString();
                reader.readBytes(4 * Integer.bitCount(fieldFlag & 0x0890) + 8 * Integer.bitCount(fieldFlag & 0x1400));
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The latest price as shown ("--" before a quote). */
    public String getSelfLatestPrice() {
        return latestPrice == 0 ? "--" : ChartFormat.formatValue(latestPrice, decLen);
    }

    /** The change against the close before, in percent ("--" before a quote). */
    public String getSelfGrowthRate() {
        return latestPrice == 0 ? "--" : ColorUtil.formatChangePercent(latestPrice, closePrice);
    }

    /** The change against the close before, in price units ("--" before a quote). */
    public String getSelfUpDown() {
        return latestPrice == 0 ? "--" : ColorUtil.formatChange(latestPrice, closePrice, decLen);
    }

    /** The day's highest price as shown ("--" before a quote). */
    public String getUp() {
        return up == 0 ? "--" : ChartFormat.formatValue(up, decLen);
    }

    /** The day's lowest price as shown ("--" before a quote). */
    public String getDown() {
        return down == 0 ? "--" : ChartFormat.formatValue(down, decLen);
    }
}
