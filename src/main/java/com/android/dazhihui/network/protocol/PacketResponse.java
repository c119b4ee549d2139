package com.android.dazhihui.network.protocol;

/**
 * The reply to one packet of a {@link RequestTask}: its type and body. A task of several packets
 * gets one PacketResponse per packet.
 */
public class PacketResponse implements Response {

    public static class ResponseData {
        /** The packet type the reply answers (2955, 2939 ...). */
        public int type;
        /** The reply body, read with {@link PacketReader}. */
        public byte[] data;

        public ResponseData(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private final ResponseData responseData;

    public PacketResponse(int type, byte[] data) {
        this.responseData = new ResponseData(type, data);
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    /** Whether a minute-data reply (2942) carries the trading periods: the quote server puts them in every one. */
    public boolean hasTradeTime() {
        return responseData.type == 2942;
    }

    private boolean firstPacket = true;

    /** Whether this is the first reply to its request (a task of several packets gets several). */
    public boolean isFirstPacket() {
        return firstPacket;
    }

    public void setFirstPacket(boolean firstPacket) {
        this.firstPacket = firstPacket;
    }
}
