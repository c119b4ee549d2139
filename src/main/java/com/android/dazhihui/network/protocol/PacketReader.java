package com.android.dazhihui.network.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the body of a quote reply in the forms {@link RequestPacket} writes: big-endian numbers,
 * strings as a short byte length and UTF-8 bytes, arrays as a short count and items. Reading past
 * the end throws a runtime exception (java.nio.BufferUnderflowException).
 */
public class PacketReader {
    private ByteBuffer buffer;

    public PacketReader(byte[] data) {
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data);
    }

    public int readByte() {
        return buffer.get();
    }

    public int readUnsignedByte() {
        return buffer.get() & 0xFF;
    }

    /** A short read as unsigned (0 to 65535): counts, types and field flags such as 40080. */
    public int readShort() {
        return buffer.getShort() & 0xFFFF;
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public String readString() {
        int length = buffer.getShort() & 0xFFFF;
        return new String(readBytes(length), StandardCharsets.UTF_8);
    }

    public String[] readStringArray() {
        int count = buffer.getShort() & 0xFFFF;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = readString();
        }
        return values;
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Passes over one string field without decoding it.
     */
    public void skipField() {
        int length = buffer.getShort() & 0xFFFF;
        buffer.position(buffer.position() + length);
    }

    /**
     * The leading type byte of a wrapper reply (3001: 2 means a sub-reply follows).
     */
    public int readType() {
        return readByte();
    }

    public void close() {
        buffer = ByteBuffer.wrap(new byte[0]);
    }

    /** A byte field: a short length and that many bytes. */
    public byte[] readBytes() {
        return readBytes(buffer.getShort() & 0xFFFF);
    }
}
