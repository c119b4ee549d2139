/*
 * Draws the two diagnosis charts off-screen at 600 by 600 through DrawnTexts and checks the labels
 * among the drawn texts. Each expected text is wrapped in '|', so only a whole drawn label
 * matches, not part of a longer one.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import static org.junit.Assert.assertTrue;


import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.PlateItem;

import com.android.dazhihui.testing.DrawnTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The sector ring and the behaviour radar of the account diagnosis draw the data they are given. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisChartsTest {

    @Test
    public void sectorRingLabelsEachSectorWithItsShare() {
        PlateMapView ring = new PlateMapView(RuntimeEnvironment.getApplication());
        ArrayList<PlateItem> sectors = new ArrayList<PlateItem>();
        // Shares are given as fraction strings; 0.5 is expected as 50% and 0.3 as 30%, with no
        // decimals for these values.
        sectors.add(new PlateItem("银行", "0.5"));
        sectors.add(new PlateItem("保险", "0.3"));
        sectors.add(new PlateItem("白酒", "0.2"));
        ring.setData(sectors);
        String drawn = DrawnTexts.of(ring, 600, 600);
        // The drawn string is the assertion message, so a failure shows everything that was drawn.
        assertTrue(drawn, drawn.contains("|银行:50%|"));
        assertTrue(drawn, drawn.contains("|保险:30%|"));
        assertTrue(drawn, drawn.contains("|白酒:20%|"));
    }

    @Test
    public void radarLabelsItsAxesAndShowsTheScore() {
        RadoView radar = new RadoView(RuntimeEnvironment.getApplication());
        // A LinkedHashMap keeps insertion order, so the axes reach the radar in the order they are
        // put.
        LinkedHashMap<String, Integer> axes = new LinkedHashMap<String, Integer>();
        axes.put("选股", 80);
        axes.put("择时", 60);
        axes.put("仓位", 70);
        axes.put("风控", 50);
        axes.put("收益", 90);
        radar.setMap(axes);
        radar.setScore(70);
        String drawn = DrawnTexts.of(radar, 600, 600);
        // The score is checked as the bare text "70" next to the five axis names.
        for (String text : new String[] {"选股", "择时", "仓位", "风控", "收益", "70"}) {
            assertTrue(drawn, drawn.contains("|" + text + "|"));
        }
    }
}
