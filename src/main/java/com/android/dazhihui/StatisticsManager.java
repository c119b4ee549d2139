package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Time spent on the app's screens: each visit's length is added to the screen's total (ms), kept
 * in the "screen_duration" preferences under the screen id.
 */
public class StatisticsManager {
    public enum ScreenId {
        SCREEN_STOCKCHART
    }

    private static StatisticsManager instance;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void recordDuration(ScreenId screen, long millis) {
        SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("screen_duration", Context.MODE_PRIVATE);
        prefs.edit().putLong(screen.name(), prefs.getLong(screen.name(), 0L) + millis).apply();
    }
}
