/*
 * Checks ThreeMarketHeadVo's JSON readers: objectFromData picks the object under a named key and
 * maps its header and data into getters, and arrayXinSanbanHeadVoFromData reads a JSON array into
 * a list.
 */
package com.android.dazhihui.ui.model.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreeMarketHeadVoTest {

    @Test
    public void switchConfigIsReadFromItsKey() {
        // Values come back in the getters' own types: isUpload 1 reads as "1", the numeric
        // datetime as "20261216", the 5 in the mixed array as "5", and the "switch" key is read
        // through getSwitchX.
        String json = "{\"cfg\":{\"header\":{\"vs\":\"12\",\"period\":30,\"isUpload\":1},"
                + "\"data\":{\"listenCloud\":{\"switch\":1,\"datetime\":20261216},"
                + "\"hjIndexMark\":[\"SH000001\",5]}}}";
        ThreeMarketHeadVo vo = ThreeMarketHeadVo.objectFromData(json, "cfg");
        assertEquals("12", vo.getHeader().getVs());
        assertEquals(30, vo.getHeader().getPeriod());
        assertEquals("1", vo.getHeader().getIsUpload());
        assertEquals(1, vo.getData().getListenCloud().getSwitchX());
        assertEquals("20261216", vo.getData().getListenCloud().getDatetime());
        assertEquals("5", vo.getData().getHjIndexMark().get(1));
    }

    @Test
    public void missingKeyGivesNull() {
        // A key that is absent gives null rather than an exception.
        assertNull(ThreeMarketHeadVo.objectFromData("{\"other\":{}}", "cfg"));
    }

    @Test
    public void listOfConfigsIsRead() {
        List<ThreeMarketHeadVo> list = ThreeMarketHeadVo.arrayXinSanbanHeadVoFromData(
                "[{\"header\":{\"vs\":\"1\"}},{\"header\":{\"vs\":\"2\"}}]");
        assertEquals(2, list.size());
        assertEquals("2", list.get(1).getHeader().getVs());
    }
}
