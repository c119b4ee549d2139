package com.android.dazhihui.network.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One sub-request of the binary quote protocol: a type and a body that the write methods fill.
 * Numbers are big-endian; a string is a short byte length and its UTF-8 bytes; a string or int
 * list is a short count and its items. On the wire each packet is its type (short), the body
 * length (int) and the body; {@link PacketReader} reads the same forms back.
 */
public class RequestPacket {
    private final int type;
    private ByteArrayOutputStream body = new ByteArrayOutputStream();
    private String description;
    /** The protocol version a wrapper packet (3003) leads its body with; -1 for none. */
    private int version = -1;

    public RequestPacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeByte(int value) {
        body.write(value);
    }

    public void writeShort(int value) {
        body.write(value >>> 8);
        body.write(value);
    }

    public void writeInt(int value) {
        writeShort(value >>> 16);
        writeShort(value);
    }

    public void writeString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        writeShort(bytes.length);
        body.write(bytes, 0, bytes.length);
    }

    public void writeStringArray(String[] values) {
        writeShort(values == null ? 0 : values.length);
        if (values != null) {
            for (String value : values) {
                writeString(value);
            }
        }
    }

    public void writeStringVector(List<String> values) {
        writeStringArray(values == null ? null : values.toArray(new String[0]));
    }

    public void writeIntArray(int[] values) {
        writeShort(values == null ? 0 : values.length);
        if (values != null) {
            for (int value : values) {
                writeInt(value);
            }
        }
    }

    /**
     * Nests a whole packet (type, length, body) inside this one, as the wrapper types 3001 and
     * 3003 carry their sub-requests.
     */
    public void addPacket(RequestPacket packet) {
        byte[] bytes = packet.toBytes();
        body.write(bytes, 0, bytes.length);
    }

    /**
     * Replaces the body with ready bytes (a JSON text, for example).
     */
    public void setBody(byte[] bytes) {
        body = new ByteArrayOutputStream();
        body.write(bytes, 0, bytes.length);
    }

    public byte[] getBody() {
        byte[] data = body.toByteArray();
        if (version < 0) {
            return data;
        }
        byte[] withVersion = new byte[data.length + 1];
        withVersion[0] = (byte) version;
        System.arraycopy(data, 0, withVersion, 1, data.length);
        return withVersion;
    }

    /**
     * A text naming the request for logs.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The packet as it goes on the wire: type, body length, body.
     */
    public byte[] toBytes() {
        byte[] data = getBody();
        RequestPacket frame = new RequestPacket(type);
        frame.writeShort(type);
        frame.writeInt(data.length);
        frame.body.write(data, 0, data.length);
        return frame.body.toByteArray();
    }

    @Override
    public String toString() {
        return description != null ? description : String.valueOf(type);
    }

    /**
     * Nests a sub-request in a wrapper packet (3001): its type (int), a flag (int), its body
     * length (int), the session token (a short length and its bytes, empty when null), then its
     * body. The wrapper's reply carries the sub-reply in the same form.
     */
    public void addSubPacket(RequestPacket packet, int flag, byte[] session) {
        byte[] data = packet.getBody();
        writeInt(packet.getType());
        writeInt(flag);
        writeInt(data.length);
        byte[] token = session == null ? new byte[0] : session;
        writeShort(token.length);
        body.write(token, 0, token.length);
        body.write(data, 0, data.length);
    }

    /** Sets the version byte that leads the body on the wire (the reply leads with it too). */
    public void setVersion(int version) {
        this.version = version;
    }
}
