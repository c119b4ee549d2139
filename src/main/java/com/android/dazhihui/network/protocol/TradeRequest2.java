package com.android.dazhihui.network.protocol;

import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;

import java.util.ArrayList;
import java.util.List;

/** A request on the trade connection: the packets to send, and the ids they were sent under. */
public class TradeRequest2 extends Request {
    private TradePacket[] packets;
    private final List<Integer> packetIds = new ArrayList<>();

    public TradeRequest2(TradePacket[] packets) {
        this.packets = packets;
    }

    public TradePacket[] getPackets() {
        return this.packets;
    }

    /** Replaces the packets (a request sent again after re-login). */
    public void setPackets(TradePacket[] packets) {
        this.packets = packets;
    }

    /** Called by TradePacket.encodePackets for each packet it frames. */
    public void addPacketId(int packetId) {
        this.packetIds.add(packetId);
    }
}
