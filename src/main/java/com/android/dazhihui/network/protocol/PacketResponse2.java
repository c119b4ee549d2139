package com.android.dazhihui.network.protocol;

import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;

/** The answer to a TradeRequest2: the first packet the trade server sent back. */
public class PacketResponse2 implements Response {
    private final TradePacket packet;

    public PacketResponse2(TradePacket packet) {
        this.packet = packet;
    }

    public TradePacket getPacket() {
        return this.packet;
    }
}
