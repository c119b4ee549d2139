/*
 * Passes XML strings as UTF-8 bytes to PaymentConfigParser.parseXml and reads the results through
 * its getters: the config version, the version and hex-decoded n and e of the two public keys, the
 * bound-card limit and the security questions. A second test shows that a malformed number ends
 * parsing early, keeping values read before it and leaving later ones unset.
 */
package com.mobile.update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PaymentConfigParserTest {

    private static PaymentConfigParser parse(String xml) {
        PaymentConfigParser parser = new PaymentConfigParser();
        parser.parseXml(xml.getBytes(StandardCharsets.UTF_8));
        return parser;
    }

    @Test
    public void readsVersionsKeysCardCountAndQuestions() {
        PaymentConfigParser parser = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<config version=\"2.1\">"
                + "<frontPubKey version=\"5\"><oneline>front-key</oneline><n>C0FFEE</n><e>010001</e></frontPubKey>"
                + "<upopPubkey version=\"3\"><n>0a 0b</n><e>03</e></upopPubkey>"
                + "<bindCardCount>3</bindCardCount>"
                + "<paymentMethod><item>01</item><item>02</item></paymentMethod>"
                + "<secureQuestion><item>母亲的姓名？</item><item>出生城市？</item></secureQuestion>"
                + "<serverTimeout>60</serverTimeout>"
                + "</config>");

        assertEquals("2.1", parser.getConfigVersion());
        assertEquals("5", parser.getFrontPubKeyVersion());
        // Hex text is decoded two digits per byte: C0FFEE gives the bytes C0, FF and EE, and
        // 010001 gives 1, 0 and 1.
        assertArrayEquals(new byte[]{(byte) 0xC0, (byte) 0xFF, (byte) 0xEE}, parser.getFrontPubKeyN());
        assertArrayEquals(new byte[]{1, 0, 1}, parser.getFrontPubKeyE());
        // n and e go to the key section that started last
        assertArrayEquals(new byte[]{10, 11}, parser.getUpopPubKeyN());
        assertArrayEquals(new byte[]{3}, parser.getUpopPubKeyE());
        assertEquals(3, parser.getBindCardCount());
        // The items come back in document order.
        assertEquals(Arrays.asList("母亲的姓名？", "出生城市？"), parser.getSecureQuestions());
    }

    @Test
    public void badNumberStopsParsingButKeepsWhatWasRead() {
        PaymentConfigParser parser = parse("<config version=\"1\"><bindCardCount>many</bindCardCount>"
                + "<secureQuestion><item>q</item></secureQuestion></config>");

        assertEquals("1", parser.getConfigVersion());
        // "many" is not a number, so the count keeps 0 and parsing stops there.
        assertEquals(0, parser.getBindCardCount());
        // The questions come after the bad count, so they are never read and the list stays null.
        assertNull(parser.getSecureQuestions());
    }
}
