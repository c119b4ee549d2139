package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

/**
 * One plate of a 2990 plate ranking (the plate heat map): the plate's code, name, previous close
 * and latest (scaled by 10^decLen of the reply header), its 5-minute rise speed, the day's main
 * capital inflow and outflow, the plate group it belongs to (113 行业, 114 概念) and its leading
 * stock (name, latest with its decimals, change in 0.01 %). One object decodes row after row.
 */
public class Stock2990Vo {
    public String code;
    public String name;
    public int decLen;
    public int zshou;
    public int zx;
    /** Rise in the last 5 minutes, 0.01 %. */
    public int zsu;
    /** The day's main capital inflow and outflow (yuan). */
    public int drzjlr;
    public int drzjlc;
    /** The plate group (113 行业, 114 概念). */
    public int cfg;
    /** The leading stock of the plate. */
    public String up_cfg_name;
    public int up_cfg_zx;
    public int up_cfg_decLen;
    public int up_cfg_zf;

    /** Reads the next row of a reply for plate group type; false when the reply ends within it. */
    public boolean decode(PacketReader reader, int type, int decLen) {
        try {
            this.decLen = decLen;
            code = reader.readString();
            name = reader.readString();
            zshou = reader.readInt();
            zx = reader.readInt();
            zsu = reader.readInt();
            drzjlr = reader.readInt();
            drzjlc = reader.readInt();
            cfg = reader.readShort();
            up_cfg_name = reader.readString();
            up_cfg_zx = reader.readInt();
            up_cfg_decLen = reader.readByte();
            up_cfg_zf = reader.readInt();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
