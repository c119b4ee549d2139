package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

/**
 * One record of a 2955 quote list: code, name, decimals, market type and the day's prices
 * (ints scaled by 10^decLen) and amount. One object can decode record after record.
 *
 * A field flag with bit 0x8000 asks for more fields after these, in this order, each when its
 * bit is set: 0x8000 byte 融资融券 (1 loanable) and string note, 0x0800 int change (0.01 %), 0x0080
 * int DDX (0.001), 0x1000 long inflow, 0x0400 long outflow (the day's capital, yuan), 0x0010 int
 * turnover rate (0.01 %).
 */
public class Stock2955Vo {
    public String code;
    public String name;
    /** Decimals of the prices. */
    public int decLen;
    /** Market type (0 index, 1 stock ...). */
    public int type;
    /** Previous close. */
    public int zshou;
    /** Open. */
    public int kp;
    /** Latest. */
    public int zx;
    /** High. */
    public int zg;
    /** Low. */
    public int zd;
    /** Amount traded. */
    public int cje;
    public boolean isLoanable;
    /** The stock's note. */
    public String ggsm;
    /** Change in 0.01 %. */
    public int zsu;
    /** DDX in 0.001. */
    public int ddx;
    /** The day's capital inflow and outflow (yuan). */
    public long drzjlr;
    public long drzjlc;
    /** Turnover rate in 0.01 %. */
    public int hs;

    /**
     * Reads the next record. The list type and field flags come from the reply header; the
     * fields read here are the ones every list carries.
     */
    public void decode(PacketReader reader, int listType, int fieldFlag) {
        code = reader.readString();
        name = reader.readString();
        decLen = reader.readByte();
        type = reader.readByte();
        zshou = reader.readInt();
        kp = reader.readInt();
        zx = reader.readInt();
        zg = reader.readInt();
        zd = reader.readInt();
        cje = reader.readInt();
        if ((fieldFlag & 0x8000) == 0) {
            return;
        }
        isLoanable = reader.readByte() == 1;
        ggsm = reader.readString();
        if ((fieldFlag & 0x0800) != 0) {
            zsu = reader.readInt();
        }
        if ((fieldFlag & 0x0080) != 0) {
            ddx = reader.readInt();
        }
        if ((fieldFlag & 0x1000) != 0) {
            drzjlr = reader.readLong();
        }
        if ((fieldFlag & 0x0400) != 0) {
            drzjlc = reader.readLong();
        }
        if ((fieldFlag & 0x0010) != 0) {
            hs = reader.readInt();
        }
    }
}
