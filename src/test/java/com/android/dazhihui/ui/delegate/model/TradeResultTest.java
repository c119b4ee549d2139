package com.android.dazhihui.ui.delegate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class TradeResultTest {

    @Test
    public void requestTextStartsWithFunctionAndKeepsFieldOrder() {
        byte[] bytes = new TradeResult("11104").put("1028", "0").put("1234", "1").put("6098", "资金").toBytes();
        assertEquals("21004=11104\u00011028=0\u00011234=1\u00016098=资金\u0001",
                new String(bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void replyRowsAndHeaderAreParsed() {
        String text = "21004=11104\u000121008=0\u00011208=ok\u000121000=2\u0001"
                + "21001=0\u00011028=0\u00011078=95000.00\u0001"
                + "21001=1\u00011028=1\u00011078=2000.00\u0001";
        TradeResult r = TradeResult.parse(text.getBytes(StandardCharsets.UTF_8));
        assertTrue(r.isSuccess());
        assertEquals("11104", r.get("21004"));
        assertEquals("ok", r.get("1208"));
        assertEquals(2, r.getRowCount());
        assertEquals("2000.00", r.getString(1, "1078"));
        assertNull(r.getString(2, "1078"));
        assertNull(r.getString(0, "1079"));
    }

    @Test
    public void errorReplyCarriesServerMessage() {
        String text = "21004=13016\u000121008=-1\u000121009=验证码错误\u0001";
        TradeResult r = TradeResult.parse(text.getBytes(StandardCharsets.UTF_8));
        assertFalse(r.isSuccess());
        assertEquals("验证码错误", r.getMessage());
    }

    @Test
    public void emptyReplyIsAFailure() {
        assertFalse(TradeResult.parse(new byte[0]).isSuccess());
        assertFalse(TradeResult.parse(null).isSuccess());
    }

    @Test
    public void contentIsSentAfterTheFields() {
        TradeResult r = new TradeResult("12024");
        r.setBranch("8");
        r.setContent(new StringBuffer("1036=600000\u0001"));
        assertEquals("21004=12024\u000121002=8\u00011036=600000\u0001",
                new String(r.toContentBytes(), StandardCharsets.UTF_8));
    }
}
