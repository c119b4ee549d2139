package com.android.dazhihui.network.protocol;

import android.os.Message;

import java.io.ByteArrayOutputStream;

/**
 * One binary quote request: the packets NetworkManager sends together to the quote server. Each
 * packet is answered by one {@link PacketResponse} of the same type.
 */
public class RequestTask extends Request {

    /** How the request stands to the quote session. */
    public enum RequestMode {
        /** Sent whether or not the quote session has logged in. */
        BEFRORE_LOGIN,
        /** A request with its own reply handling (quotes polled by a widget). */
        PROTOCOL_SPECIAL
    }

    private RequestPacket[] packets;
    private RequestMode mode;
    private long startTime;
    private Message message;

    /** A task whose packets are added with {@link #addPacket}. */
    public RequestTask() {
        this(new RequestPacket[0]);
    }

    public RequestTask(RequestPacket packet) {
        this(new RequestPacket[]{packet});
    }

    public RequestTask(RequestPacket[] packets) {
        this.packets = packets;
    }

    public RequestTask(RequestPacket packet, RequestMode mode) {
        this(packet);
        this.mode = mode;
    }

    public RequestPacket[] getPackets() {
        return packets;
    }

    public void setMode(RequestMode mode) {
        this.mode = mode;
    }

    public RequestMode getMode() {
        return mode;
    }

    /**
     * A message sent to its target once the request has been answered; obj is set to the given
     * object. A message without a target is only kept.
     */
    public void bindMessage(Message message, Object obj) {
        message.obj = obj;
        this.message = message;
    }

    /** Sends the bound message, if it has a target. Called when the last reply has arrived. */
    public void sendBoundMessage() {
        if (message != null && message.getTarget() != null) {
            message.sendToTarget();
            message = null;
        }
    }

    /** Set when the request goes on the wire; the timeout counts from here. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /** A request nobody listens to is sent and forgotten: it takes no pending slot. */
    public boolean needsResponse() {
        return getResponseListener() != null;
    }

    /** All packets framed one after another, as they go on the wire. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (RequestPacket packet : packets) {
            byte[] bytes = packet.toBytes();
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** Appends one packet to the task. */
    public void addPacket(RequestPacket packet) {
        RequestPacket[] more = new RequestPacket[packets.length + 1];
        System.arraycopy(packets, 0, more, 0, packets.length);
        more[packets.length] = packet;
        packets = more;
    }

    public void setProtocolType(RequestMode mode) {
        this.mode = mode;
    }

    /** Replaces the task's packets with the list's, in its order. */
    public void setRequestPackets(java.util.List<RequestPacket> list) {
        packets = list.toArray(new RequestPacket[0]);
    }
}
