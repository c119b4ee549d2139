/*
 * Checks how StrategyUtils signs request parameters. createBaseParams supplies a nonce and a
 * timestamp. sortEntries orders the fields by key ignoring case and drops empty values. signParams
 * joins the pairs as key:value with commas, appends the sign key last and returns the upper-case
 * MD5 hex of that text.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyUtilsTest {

    private static String md5Upper(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as a positive number, and %032X pads with
        // zeros to 32 upper-case hex digits, so leading zero bytes are not lost.
        return String.format("%032X", new BigInteger(1, d));
    }

    @Test
    public void requestIsSignedOverItsSortedFields() throws Exception {
        Map<String, String> params = StrategyUtils.createBaseParams();
        params.put("code", "SH600000");
        List<Map.Entry<String, String>> entries = StrategyUtils.sortEntries(params);

        // The expected text lists code, nonce and timestamp in sorted order, so the added field
        // and the base fields are sorted together.
        String expected = md5Upper("code:SH600000,nonce:" + params.get("nonce") + ",timestamp:"
                + params.get("timestamp") + ",key:YOUR_SIGN_KEY");
        assertEquals(expected, StrategyUtils.signParams(entries));
    }

    @Test
    public void keysSortIgnoringCaseAndEmptyValuesAreLeftOut() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("A", "1");
        params.put("c", "");
        List<Map.Entry<String, String>> entries = StrategyUtils.sortEntries(params);
        assertEquals("A", entries.get(0).getKey());
        assertEquals("b", entries.get(1).getKey());
        // A sorts before b despite its upper case, and c is absent because its value is empty.
        assertEquals(md5Upper("A:1,b:2,key:YOUR_SIGN_KEY"), StrategyUtils.signParams(entries));
    }

    @Test
    public void eachRequestGetsAFreshNonce() {
        String a = StrategyUtils.createBaseParams().get("nonce");
        String b = StrategyUtils.createBaseParams().get("nonce");
        assertTrue(a.length() > 0);
        // Two calls made back to back must give different nonces.
        assertTrue(!a.equals(b));
    }

    @Test
    public void periodCodesNameTheirPeriods() {
        assertEquals("一周", StrategyUtils.getPeriodName("1"));
        assertEquals("六个月", StrategyUtils.getPeriodName("5"));
        // An unknown code gives an empty name rather than null.
        assertEquals("", StrategyUtils.getPeriodName("x"));
    }
}
