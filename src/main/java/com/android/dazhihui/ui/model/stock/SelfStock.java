package com.android.dazhihui.ui.model.stock;

/**
 * A self-selected stock as cached in the self_stock table. Prices are kept as the scaled integers
 * the table stores; decLen is the number of decimals they carry.
 */
public class SelfStock {
    private String name;
    public String code;
    private int type;
    private int decLen;
    private int closePrice;
    private int latestPrice;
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
     * decimals, market type, previous close, open, latest, high, low, amount (the prices kept are previous close and latest). False when the row
     * is cut short.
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
            reader.readInt();
            reader.readInt();
            reader.readInt();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
