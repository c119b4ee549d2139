/*
 * Holds the option list configuration as one shared instance: a fixed list of all items taken from
 * resources, plus lists of items to show and to hide. The show and hide lists are read from the
 * database when the instance is built and written back whenever they change. If either stored list
 * is missing, both are replaced by resource defaults and saved. Callers get copies of the show and
 * hide lists and save edited lists back through saveOptions.
 */
package com.android.dazhihui;

import android.content.Context;

import com.android.dazhihui.data.cache.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionSettings {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile OptionSettings instance;
    private Context context;
    private final Boolean[] defaultFlags = new Boolean[]{false, false, true, true, false, true, true,
            true, false, false, false, false, false, false, false};
    private String[] allItems, showItems, hideItems;

    /**
     * Returns the array itself, so any change a caller makes is seen by every later caller.
     */
    public Boolean[] getDefaultFlags() {
        return this.defaultFlags;
    }

    OptionSettings(Context context) {
        this.context = context;
        loadOptions();
    }

    public static OptionSettings getInstance() {
        if (instance == null) {
            synchronized (OptionSettings.class) {
                if (instance == null) {
                    instance = new OptionSettings(DzhApplication.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * allItems always comes from resources, and only the show and hide lists are stored. If either
     * stored array is null, resetToDefaults overwrites both, so the two lists always come from the
     * same source.
     */
    private void loadOptions() {
        DatabaseManager dbManager = DatabaseManager.getInstance();
        showItems = dbManager.getStringArray("OPTION_PARAMS_SET");
        hideItems = dbManager.getStringArray("OPTION_PARAMS_DEL");
        allItems = context.getResources().getStringArray(R.array.option_setting_all);
        dbManager.closeDatabase();
        if (showItems == null || hideItems == null) {
            resetToDefaults();
        }
    }

    public void resetToDefaults() {
        showItems = context.getResources()
                .getStringArray(R.array.option_setting_show);
        hideItems = context.getResources()
                .getStringArray(R.array.option_setting_hide);
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.putStringArray("OPTION_PARAMS_SET", showItems);
        dbManager.putStringArray("OPTION_PARAMS_DEL", hideItems);
        dbManager.closeDatabase();
    }

    /**
     * Returns a new list that callers may modify; edits reach storage only through saveOptions.
     */
    public List<String> getShowItems() {
        return new ArrayList<String>(Arrays.asList(showItems));
    }

    public List<String> getHideItems() {
        return new ArrayList<String>(Arrays.asList(hideItems));
    }

    /**
     * Replaces both in-memory arrays and writes them under the same keys that loadOptions reads.
     */
    public void saveOptions(List<String> shows, List<String> hides) {
        showItems = shows.toArray(new String[shows.size()]);
        hideItems = hides.toArray(new String[hides.size()]);
        DatabaseManager dbManager = DatabaseManager.getInstance();
        dbManager.putStringArray("OPTION_PARAMS_SET", showItems);
        dbManager.putStringArray("OPTION_PARAMS_DEL", hideItems);
        dbManager.closeDatabase();
    }

    public String[] getAllItems() {
        return allItems;
    }
}
