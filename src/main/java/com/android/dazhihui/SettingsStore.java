/*
 * Wraps SharedPreferences access behind one singleton: each getter and setter takes a preferences
 * file name and a key, opens that file from the application context, and writes with commit, so
 * the value is stored when the call returns. Two small features sit on top: remembering when an
 * advert was closed, and a per-day counter that rotates which of several items to show.
 * nextShowItem reads the counter and recordShowItem advances it, and both use the "today" and
 * "times" keys in the "showAd" file.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class SettingsStore {
    private static SettingsStore instance;

    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the store; it holds no state of its
     * own.
     */
    private SettingsStore() {
    }

    /**
     * Returns an empty string when the key is absent, and null only if no preferences object was
     * returned.
     */
    public String getString(String prefsName, String key) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        return null;
    }

    public void putString(String prefsName, String key, String value) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit writes synchronously and blocks the calling thread until the value is stored.
            editor.commit();
        }
    }

    /**
     * All entries go through one editor and one commit, so they are stored together; an empty map
     * commits no changes.
     */
    public void putStrings(String prefsName, Map<String, String> data) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            for (Entry<String, String> pair : data.entrySet()) {
                editor.putString(pair.getKey(), pair.getValue());
            }
            editor.commit();
        }
    }

    public void remove(String prefsName, String key) {
        Editor editor = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * i is the value returned when the key is missing.
     */
    public int getInt(String prefsName, String key, int i) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(key, i);
        }
        return i;
    }

    public int getIntOrZero(String prefsName, String key) {
        return getInt(prefsName, key, 0);
    }

    public void putInt(String prefsName, String key, int value) {
        Editor editor = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public long getLong(String prefsName, String key, long i) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getLong(key, i);
        }
        return i;
    }

    public long getLongOrZero(String prefsName, String key) {
        return getLong(prefsName, key, 0L);
    }

    public void putLong(String prefsName, String key, long value) {
        Editor editor = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public boolean getBoolean(String prefsName, String key, boolean def) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getBoolean(key, def);
        }
        return def;
    }

    public void putBoolean(String prefsName, String key, boolean value) {
        Editor editor = DzhApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Stores the closing time in milliseconds under the advert name, replacing any earlier time.
     */
    public void markAdvertClosed(String advert) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("AdvertClosed", Context.MODE_PRIVATE);
        prefs.edit().putLong(advert, System.currentTimeMillis()).commit();
    }

    /**
     * Returns 0 when the advert was never marked closed.
     */
    public long getAdvertClosedTime(String advert) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("AdvertClosed", Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getLong(advert, 0);
        }
        return 0;
    }

    /**
     * Checks only that a closing time exists, not how long ago it was; callers that need the age
     * use getAdvertClosedTime.
     */
    public boolean isAdvertClosed(String advert) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("AdvertClosed", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(advert)) {
            return true;
        }
        return false;
    }

    private SharedPreferences getShowAdPrefs() {
        return DzhApplication.getInstance().getSharedPreferences("showAd", Context.MODE_PRIVATE);
    }

    // Rotates through totalTimes items based on how often it was shown today
    public int nextShowItem(int totalTimes) {
        // A value of zero would make the modulo below divide by zero, so it is rejected with a
        // RuntimeException.
        if (totalTimes != 0) {
            SharedPreferences prefs = getShowAdPrefs();
            String today = prefs.getString("today", "");
            int item = 0;
            // The stored count applies only if it was recorded on the current local date;
            // otherwise rotation restarts at item 0. For example, totalTimes 3 with times 7 today
            // gives 7 % 3 = 1.
            if (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()).equals(today)) {
                item = prefs.getInt("times", 0) % totalTimes;
            }
            Functions.logDebug("ShowGif", "get, item=" + item);
            return item;
        }
        throw new RuntimeException("totalTimes should not be 0");
    }

    public void recordShowItem() {
        SharedPreferences prefs = getShowAdPrefs();
        String lastDay = prefs.getString("today", "");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // A new day starts the count at 1, and the same day adds one. After the first show of a
        // day times is 1, so nextShowItem with totalTimes 3 returns 1, then 2 after the second
        // show, then 0 after the third.
        int item = 1;
        if (today.equals(lastDay)) {
            item = prefs.getInt("times", 0) + 1;
        }
        Functions.logDebug("ShowGif", "added, item=" + item);
        // The date and the count are written in one commit, so they change together.
        prefs.edit().putString("today", today).putInt("times", item).commit();
    }
}
