/*
 * Exercises SettingsStore, the singleton that reads and writes typed values by preferences-file
 * name and key, under Robolectric so that the application's SharedPreferences back it. The tests
 * check four things: a value lands in the named file and nowhere else, and each getter gives its
 * default for an absent key. Remove drops one key, and closing an advert stores the time it was
 * closed. The daily show counter rotates through a given number of items, and it starts again when
 * the stored day is not today.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void valuesAreKeptPerPreferencesFile() {
        SettingsStore store = SettingsStore.getInstance();
        // as the search screen keeps a stock's name and the warning screen its last rate mode
        store.putString("keyboard_selfstock_name", "SH600000", "浦发银行");
        store.putInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 2);

        assertEquals("浦发银行", store.getString("keyboard_selfstock_name", "SH600000"));
        assertEquals(2, store.getIntOrZero("keyboard_add_warn_type_name", "keyboard_add_warn_type_name"));
        // Reading the raw SharedPreferences file named by the first argument shows that the store
        // writes through to the file of that name, with the second argument as the key.
        assertEquals("浦发银行", DzhApplication.getInstance()
                .getSharedPreferences("keyboard_selfstock_name", Context.MODE_PRIVATE).getString("SH600000", null));
        // another file does not see the key
        assertEquals("", store.getString("sspad", "SH600000"));
    }

    @Test
    public void missingValuesGiveTheDefaults() {
        SettingsStore store = SettingsStore.getInstance();
        // A missing string comes back as the empty string, not null, and the OrZero getters give
        // 0, while getLong and getBoolean return the default passed in.
        assertEquals("", store.getString("nothing", "k"));
        assertEquals(0, store.getIntOrZero("nothing", "k"));
        assertEquals(7L, store.getLong("nothing", "k", 7L));
        assertTrue(store.getBoolean("nothing", "k", true));
    }

    @Test
    public void removeDropsOneKey() {
        SettingsStore store = SettingsStore.getInstance();
        store.putLong("f", "a", 5L);
        store.putLong("f", "b", 6L);
        store.remove("f", "a");
        assertEquals(0L, store.getLongOrZero("f", "a"));
        assertEquals(6L, store.getLongOrZero("f", "b"));
    }

    @Test
    public void closedAdvertKeepsItsCloseTime() {
        SettingsStore store = SettingsStore.getInstance();
        // Before any close is marked the advert reads as open; the time recorded is the clock at
        // marking, so it is at least the time taken just before.
        assertFalse(store.isAdvertClosed("home_banner"));
        long before = System.currentTimeMillis();
        store.markAdvertClosed("home_banner");
        assertTrue(store.isAdvertClosed("home_banner"));
        assertTrue(store.getAdvertClosedTime("home_banner") >= before);
        assertFalse(store.isAdvertClosed("other"));
    }

    @Test
    public void showItemsRotateThroughTheDay() {
        SettingsStore store = SettingsStore.getInstance();
        // With no shows recorded today the index is 0; each recordShowItem adds one and the index
        // follows the count modulo the item count, so three records with 3 items wrap back to 0.
        assertEquals(0, store.nextShowItem(3));
        store.recordShowItem();
        assertEquals(1, store.nextShowItem(3));
        store.recordShowItem();
        store.recordShowItem();
        assertEquals(0, store.nextShowItem(3));
    }

    @Test
    public void countFromAnotherDayStartsAgain() {
        // Seeds the showAd file with a count of 5 under an earlier day; 5 modulo 3 would give 2,
        // so the 0 below shows that the old count is ignored, and recording stamps today and
        // counts from one.
        DzhApplication.getInstance().getSharedPreferences("showAd", Context.MODE_PRIVATE).edit()
                .putString("today", "2000-01-01").putInt("times", 5).commit();
        assertEquals(0, SettingsStore.getInstance().nextShowItem(3));
        SettingsStore.getInstance().recordShowItem();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals(today, DzhApplication.getInstance().getSharedPreferences("showAd", Context.MODE_PRIVATE)
                .getString("today", null));
        assertEquals(1, SettingsStore.getInstance().nextShowItem(3));
    }

    @Test(expected = RuntimeException.class)
    public void zeroItemsIsRefused() {
        // The item count must be positive; zero ends in a RuntimeException rather than an index.
        SettingsStore.getInstance().nextShowItem(0);
    }
}
