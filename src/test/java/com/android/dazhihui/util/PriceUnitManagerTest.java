/*
 * Runs raw strings and numbers through PriceUnitManager's static formatters and pins the exact
 * text each returns. The unit mode is set with setModeFromString on the shared instance. Under
 * mode "1" inputs count in hundredths and large results take 万, 亿 or 万亿 suffixes. Under mode "0"
 * values stay unscaled.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Volumes and amounts as the chart views show them, in both unit modes of the TIP_JSON setting. */
public class PriceUnitManagerTest {

    @After
    public void normalUnits() {
        // The mode lives on a singleton, so it is reset after each test to keep later tests
        // independent of run order.
        PriceUnitManager.getInstance().setModeFromString("1");
    }

    @Test
    public void normalUnitsDivideHundredthsAndAddWanYi() {
        PriceUnitManager.getInstance().setModeFromString("1");
        assertEquals("12.34", PriceUnitManager.formatPrice(1234f));
        assertEquals("12.34", PriceUnitManager.formatVolume("1234", false));
        assertEquals("123.45", PriceUnitManager.formatVolume("12345", false));
        assertEquals("1.23万", PriceUnitManager.formatMoney("1234567", false));
        assertEquals("1.24万", PriceUnitManager.formatMoney("1235678", true));
        // 123456789 hundredths is 1234567.89, or 123.456789万, shown with one decimal as 123.5万, so
        // the number of decimals drops once the part before the suffix has three digits.
        assertEquals("123.5万", PriceUnitManager.formatMoney("123456789", false));
        assertEquals("1.23亿", PriceUnitManager.formatAmount("12345678901"));
        assertEquals("1.23万亿", PriceUnitManager.formatAmount("123456789012345"));
        assertEquals("12", PriceUnitManager.formatVolumeInt(1200, true));
        // Zero comes back as a dash, not as a number.
        assertEquals("-", PriceUnitManager.formatAmountLong(0));
        assertEquals("1234", PriceUnitManager.formatAmountLong(123456));
        assertEquals("12.35万", PriceUnitManager.formatLargeLong(12345678));
        assertEquals("0", PriceUnitManager.formatIntUnit(0));
        // Input that is not a number is returned unchanged.
        assertEquals("abc", PriceUnitManager.formatMoney("abc", true));
    }

    @Test
    public void wanUnitsKeepTheValueUnscaled() {
        PriceUnitManager.getInstance().setModeFromString("0");
        assertEquals("1234.0", PriceUnitManager.formatPrice(1234f));
        assertEquals("1.2万", PriceUnitManager.formatMoney("12345", true));
        assertEquals("1亿", PriceUnitManager.formatVolume("123456789", false));
        assertEquals("12万", PriceUnitManager.formatLargeLong(123456));
        assertEquals("1234", PriceUnitManager.formatIntUnit(1234));
    }

    @Test
    public void roundingThatAddsADigitKeepsTheLeadingDigits() {
        PriceUnitManager.getInstance().setModeFromString("1");
        // 9999999 hundredths is 99999.99, or 9.999999万, which rounds up to 10.00万 with two
        // decimals kept; 999999 is 9999.99, below one 万, so it rounds to the whole number 10000.
        assertEquals("10.00万", PriceUnitManager.formatMoney("9999999", false));
        assertEquals("10000", PriceUnitManager.formatMoney("999999", false));
    }
}
