/*
 * Feeds RegionParser.parse a small branch-office text and an empty one. LIST declares three
 * offices and two zones, and each zone names its office codes in a ZYYB line. The tests assert
 * that an office lands in the zone listing its code, whichever order its code and name lines come
 * in. They also assert that findZone returns null for an office that no zone lists, and that empty
 * text parses to null.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branch-office list ([YYB] count, [ZONE] zones, [n] items) parsed into zones with their items. */
@RunWith(RobolectricTestRunner.class)
public class RegionParserTest {
    /**
     * Office 02 is listed under 华东 but has no [n] section, so 华东 ends with one item, and office 09
     * is in no ZYYB list.
     */
    private static final String LIST = "[YYB]\ncount=3\n[ZONE]\ncount=2\n"
            + "ZCODE1=10\nZNAME1=华东\nZYYB1=01,02\n"
            + "ZCODE2=20\nZNAME2=华南\nZYYB2=03\n"
            + "[1]\nyyb_code=01\nyyb_name=上海营业部\n"
            + "[2]\nyyb_name=深圳营业部\nyyb_code=03\n"
            + "[3]\nyyb_code=09\nyyb_name=无区营业部\n";

    @Test
    public void itemsGoToTheZoneListingTheirCode() {
        Regions regions = RegionParser.parse(LIST);
        // The 3 matches both the [YYB] count and the three [n] sections, although only two offices
        // land in a zone.
        assertEquals(3, regions.getItemCount());
        assertEquals(2, regions.getZones().size());
        RegionZone east = regions.getZones().get(0);
        assertEquals("华东", east.getName());
        assertEquals(1, east.getItems().size());
        assertEquals("上海营业部", east.getItems().get(0).getName());
        // an item may name itself before its code
        RegionZone south = regions.findZone("03");
        assertEquals("华南", south.getName());
        assertEquals("03", south.getItems().get(0).getCode());
        assertEquals("深圳营业部", south.getItems().get(0).getName());
        // an office of no zone is dropped
        assertNull(regions.findZone("09"));
    }

    @Test
    public void emptyTextGivesNoRegions() {
        // Empty input gives null rather than an empty Regions, so a caller has to check for null
        // before reading zones.
        assertNull(RegionParser.parse(""));
    }
}
