package com.android.dazhihui.ui.delegate.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class TradePacketTest {
    private static final byte[] TEXT = "21004=11104\u00011028=0\u0001".getBytes(StandardCharsets.UTF_8);

    @Before
    @After
    public void clear() {
        TradePacket.reset();
        TradePacket.clearPendingBytes();
    }

    /** A session as the key exchange leaves it: nonce, salt and the server's token. */
    private static void session(String token) {
        TradePacket.clientNonce = "n0n0n0n0n0n0n0n0";
        TradePacket.clientSalt = "s4lts4lts4lts4lt";
        TradePacket.setSession(7, token);
    }

    private static byte[] frame(TradePacket p) {
        TradePacket[] packets = {p};
        return TradePacket.encodePackets(packets, new TradeRequest2(packets));
    }

    @Test
    public void plainPacketRoundTrip() {
        byte[] wire = frame(new TradePacket(172, TEXT));
        TradePacket[] back = TradePacket.decodePackets(wire);
        assertEquals(1, back.length);
        assertEquals(172, back[0].getPacketType());
        assertArrayEquals(TEXT, back[0].getPayload());
    }

    @Test
    public void twoPacketsFramedTogetherBothDecode() {
        TradePacket[] packets = {new TradePacket(172, TEXT), new TradePacket(173, TEXT)};
        TradePacket[] back = TradePacket.decodePackets(TradePacket.encodePackets(packets, new TradeRequest2(packets)));
        assertNotNull(back);
        assertEquals(2, back.length);
        assertEquals(173, back[1].getPacketType());
        assertArrayEquals(TEXT, back[1].getPayload());
    }

    @Test
    public void encryptedPacketIsNotPlainAndDecryptsBack() {
        session("token");
        byte[] wire = frame(new TradePacket(TEXT));
        assertEquals(0, (wire.length - 22) % 16);
        assertFalse(new String(wire, StandardCharsets.ISO_8859_1).contains("21004"));
        TradePacket[] back = TradePacket.decodePackets(wire);
        assertEquals(12, back[0].getPacketType());
        assertArrayEquals(TEXT, back[0].getPayload());
    }

    @Test
    public void wrongSessionKeyFailsTheDigest() {
        session("token");
        byte[] wire = frame(new TradePacket(TEXT));
        TradePacket.reset();
        session("other");
        frame(new TradePacket(TEXT));
        assertNull(TradePacket.decodePackets(wire));
    }

    @Test
    public void corruptedFrameFailsTheChecksum() {
        byte[] wire = frame(new TradePacket(172, TEXT));
        wire[wire.length - 2] ^= 1;
        assertNull(TradePacket.decodePackets(wire));
    }

    @Test
    public void frameSplitAcrossReadsIsJoined() {
        byte[] wire = frame(new TradePacket(172, TEXT));
        assertNull(TradePacket.decodePackets(Arrays.copyOf(wire, 30)));
        TradePacket[] back = TradePacket.decodePackets(Arrays.copyOfRange(wire, 30, wire.length));
        assertNotNull(back);
        assertArrayEquals(TEXT, back[0].getPayload());
    }

    @Test
    public void completePacketsBeforeAPartialOneAreReturned() {
        TradePacket[] packets = {new TradePacket(172, TEXT), new TradePacket(173, new byte[200]), new TradePacket(174, TEXT)};
        byte[] wire = TradePacket.encodePackets(packets, new TradeRequest2(packets));
        int second = 22 + TEXT.length;
        int third = second + 22 + 200;
        // the first read ends inside the second packet's data, the next one inside the third packet's header
        assertEquals(172, TradePacket.decodePackets(Arrays.copyOf(wire, second + 30))[0].getPacketType());
        assertEquals(173, TradePacket.decodePackets(Arrays.copyOfRange(wire, second + 30, third + 10))[0].getPacketType());
        assertEquals(174, TradePacket.decodePackets(Arrays.copyOfRange(wire, third + 10, wire.length))[0].getPacketType());
    }
}
