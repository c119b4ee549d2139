package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

/**
 * One record of a 2955 quote list: code, name, decimals, market type and the day's prices
 * (ints scaled by 10^decLen) and amount. One object can decode record after record.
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
    }
}
