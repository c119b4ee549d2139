/*
 * Round-trips values through RequestPacket's writers and PacketReader's readers to pin the wire
 * layout: bytes, shorts read back unsigned, ints, length-prefixed strings, string arrays and
 * vectors in one shared form, and int arrays. It also checks the frame that toBytes puts around a
 * body, a nested packet written with its own type and length, and that reading past the body
 * throws BufferUnderflowException.
 */
package com.android.dazhihui.network.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.BufferUnderflowException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class RequestPacketTest {

    @Test
    public void eachWidthAndStringFormReadsBack() {
        RequestPacket packet = new RequestPacket(2955);
        packet.writeByte(-3);
        // 200 does not fit a signed byte, so it comes back as 200 through readUnsignedByte, where
        // a signed read would give -56.
        packet.writeByte(200);
        packet.writeShort(107);
        packet.writeShort(40080);
        packet.writeInt(-123456789);
        packet.writeString("上证指数");
        // A null string is written so that it reads back as the empty string, not null.
        packet.writeString(null);
        packet.writeStringArray(new String[]{"SH600000", "SZ000001"});
        // A Vector reads back through readStringArray, so vectors and arrays share one layout.
        packet.writeStringVector(new Vector<>(Arrays.asList("SH000001")));
        packet.writeIntArray(new int[]{518, 521});

        PacketReader reader = new PacketReader(packet.getBody());
        assertEquals(-3, reader.readByte());
        assertEquals(200, reader.readUnsignedByte());
        assertEquals(107, reader.readShort());
        // a short is unsigned on reading: field flags such as 40080 come back as written
        assertEquals(40080, reader.readShort());
        assertEquals(-123456789, reader.readInt());
        assertEquals("上证指数", reader.readString());
        assertEquals("", reader.readString());
        assertArrayEquals(new String[]{"SH600000", "SZ000001"}, reader.readStringArray());
        assertArrayEquals(new String[]{"SH000001"}, reader.readStringArray());
        // writeIntArray puts the count as a short before the ints: 2, then 518 and 521.
        assertEquals(2, reader.readShort());
        assertEquals(518, reader.readInt());
        assertEquals(521, reader.readInt());
    }

    @Test
    public void frameIsTypeLengthBody() {
        RequestPacket packet = new RequestPacket(2939);
        packet.writeString("SH600000");

        PacketReader frame = new PacketReader(packet.toBytes());
        assertEquals(2939, frame.readShort());
        // The body length 10 is the 8 bytes of SH600000 plus the two-byte length written before
        // them.
        assertEquals(10, frame.readInt());
        assertEquals("SH600000", frame.readString());
    }

    @Test
    public void nestedPacketAndBodyKeepTheirFrames() {
        RequestPacket wrapper = new RequestPacket(3003);
        RequestPacket sub = new RequestPacket(6);
        sub.setBody("{\"a\":1}".getBytes());
        wrapper.addPacket(sub);

        PacketReader reader = new PacketReader(wrapper.getBody());
        // addPacket writes the sub-packet framed as toBytes does: its type 6, its body length 7,
        // then the seven bytes of the JSON text.
        assertEquals(6, reader.readShort());
        assertEquals(7, reader.readInt());
        assertEquals("{\"a\":1}", new String(reader.readBytes(7)));
    }

    @Test
    public void readerSkipsStringsAndReadsLongAndWrapperType() {
        RequestPacket packet = new RequestPacket(3001);
        packet.writeByte(2);
        packet.writeString("SH600000");
        packet.writeInt(0x01020304);
        packet.writeInt(0x05060708);

        PacketReader reader = new PacketReader(packet.getBody());
        // readType reads the 2 that writeByte put first; skipField then passes over the
        // length-prefixed string without returning it.
        assertEquals(2, reader.readType());
        reader.skipField();
        // Two ints read as one long in big-endian order, the first giving the high 32 bits.
        assertEquals(0x0102030405060708L, reader.readLong());
    }

    @Test(expected = BufferUnderflowException.class)
    public void readingPastTheEndThrows() {
        RequestPacket packet = new RequestPacket(2955);
        packet.writeShort(1);
        PacketReader reader = new PacketReader(packet.getBody());
        reader.readShort();
        // The body holds a single short, so the second read finds no bytes left.
        reader.readShort();
    }
}
