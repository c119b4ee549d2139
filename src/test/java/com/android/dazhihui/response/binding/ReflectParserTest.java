package com.android.dazhihui.response.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ReflectParserTest {

    /** A reply as the trade server sends it: fields "key=value" each ended by \u0001. */
    private static TradeResult reply(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(f).append('\u0001');
        }
        return TradeResult.parse(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void fundReplyGivesOneCapitalPerRow() throws Exception {
        TradeResult result = reply("21004=11104", "21000=2", "21001=0", "1415=1", "1078=1520.50",
                "21001=1", "1415=2", "1078=88.00");
        Bean11104_12132 bean = new ReflectParser<Bean11104_12132>(Bean11104_12132.class).parse(result);
        assertEquals(2, bean.getCapitalList().size());
        assertEquals("1520.50", bean.getCapitalList().get(0).getStr1078());
        assertEquals("2", bean.getCapitalList().get(1).getStr1415());
    }

    @Test
    public void replyWithoutRowsGivesAnEmptyList() throws Exception {
        Bean11104_12132 bean = new ReflectParser<Bean11104_12132>(Bean11104_12132.class).parse(reply("21004=11104", "21000=0"));
        assertTrue(bean.getCapitalList().isEmpty());
    }

    @Test
    public void singleObjectIsReadFromTheFirstRow() throws Exception {
        TradeResult result = reply("21004=12764", "1739=head", "21000=2", "21001=0", "1739=NYY", "21001=1", "1739=YYY");
        Bean12764 bean = new ReflectParser<Bean12764>(Bean12764.class).parse(result);
        assertEquals("NYY", bean.getStr1739());
    }

    @Test
    public void missingFieldStaysNull() throws Exception {
        Bean12764 bean = new ReflectParser<Bean12764>(Bean12764.class).parse(reply("21004=12764", "21000=1", "21001=0", "9999=x"));
        assertNull(bean.getStr1739());
    }
}
