package com.android.dazhihui.ui.delegate.model;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Growable byte buffer with one cursor for writing and reading trade packets.
 * Integers are little-endian; bytes read back unsigned.
 */
public class PacketBuilder {
    public static final String CHARSET = "UTF-8";

    private byte[] buffer;
    private int length;
    private int position;

    public PacketBuilder() {
        this.buffer = new byte[64];
    }

    public PacketBuilder(byte[] data) {
        this.buffer = data == null ? new byte[0] : data.clone();
        this.length = this.buffer.length;
    }

    private void ensure(int extra) {
        int need = this.position + extra;
        if (need > this.buffer.length) {
            this.buffer = Arrays.copyOf(this.buffer, Math.max(need, this.buffer.length * 2));
        }
    }

    private void advance(int n) {
        this.position += n;
        if (this.position > this.length) {
            this.length = this.position;
        }
    }

    public void writeByte(int value) {
        ensure(1);
        this.buffer[this.position] = (byte) value;
        advance(1);
    }

    public void writeInt(int value) {
        ensure(4);
        putInt(this.position, value);
        advance(4);
    }

    public void writeBytes(byte[] data) {
        ensure(data.length);
        System.arraycopy(data, 0, this.buffer, this.position, data.length);
        advance(data.length);
    }

    public void writeZeros(int count) {
        ensure(count);
        Arrays.fill(this.buffer, this.position, this.position + count, (byte) 0);
        advance(count);
    }

    private void putInt(int offset, int value) {
        this.buffer[offset] = (byte) value;
        this.buffer[offset + 1] = (byte) (value >> 8);
        this.buffer[offset + 2] = (byte) (value >> 16);
        this.buffer[offset + 3] = (byte) (value >> 24);
    }

    /** Overwrites 4 bytes at offset without moving the cursor. */
    public void setInt(int offset, int value) {
        putInt(offset, value);
    }

    /** Overwrites bytes at offset without moving the cursor. */
    public void setBytes(int offset, byte[] data) {
        System.arraycopy(data, 0, this.buffer, offset, data.length);
    }

    /** Copy of everything from offset to the end of the data. */
    public byte[] bytesFrom(int offset) {
        return Arrays.copyOfRange(this.buffer, offset, this.length);
    }

    public byte[] getBytes(int offset, int count) {
        return Arrays.copyOfRange(this.buffer, offset, offset + count);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(this.buffer, this.length);
    }

    public void seek(int offset) {
        this.position = offset;
    }

    public int getPosition() {
        return this.position;
    }

    /** True when at least count bytes are left after the cursor. */
    public boolean hasAvailable(int count) {
        return this.length - this.position >= count;
    }

    public boolean hasMore() {
        return this.position < this.length;
    }

    public int readByte() {
        return this.buffer[this.position++] & 0xFF;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public int readInt() {
        int p = this.position;
        this.position += 4;
        return (this.buffer[p] & 0xFF) | (this.buffer[p + 1] & 0xFF) << 8
                | (this.buffer[p + 2] & 0xFF) << 16 | (this.buffer[p + 3] & 0xFF) << 24;
    }

    public byte[] readBytes(int count) {
        byte[] out = Arrays.copyOfRange(this.buffer, this.position, this.position + count);
        this.position += count;
        return out;
    }

    /** The text a trade packet carries ("21004=...\u0001key=value\u0001..."); null for no data. */
    public static String decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
