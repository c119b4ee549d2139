/*
 * Robolectric tests of OptionSettings, which keeps the shown and hidden option lists under the
 * config keys OPTION_PARAMS_SET and OPTION_PARAMS_DEL. On a first run both lists come from
 * resource arrays. Saved lists are read back by a new instance. A missing key resets both lists,
 * and the getters hand out copies.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.android.dazhihui.data.cache.DatabaseManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionSettingsTest {

    @Before
    public void noStoredLists() {
        // the database outlives a test; start each one as a first run
        DatabaseManager.getInstance().deleteConfig("OPTION_PARAMS_SET");
        DatabaseManager.getInstance().deleteConfig("OPTION_PARAMS_DEL");
    }

    /**
     * Reads a string array resource through the application's resources, the same source the
     * defaults come from.
     */
    private static String[] array(int id) {
        return DzhApplication.getInstance().getResources().getStringArray(id);
    }

    @Test
    public void listsStartFromTheDefaultsAndKeepWhatIsSaved() {
        OptionSettings settings = new OptionSettings(DzhApplication.getInstance());
        assertEquals(Arrays.asList(array(R.array.option_setting_show)), settings.getShowItems());
        assertEquals(Arrays.asList(array(R.array.option_setting_hide)), settings.getHideItems());
        assertArrayEquals(array(R.array.option_setting_all), settings.getAllItems());

        // The getters return lists the test can change. Moving the first shown item to the hidden
        // list makes a real change to save.
        List<String> shows = settings.getShowItems();
        List<String> hides = settings.getHideItems();
        hides.add(shows.remove(0));
        settings.saveOptions(shows, hides);

        // A fresh instance reads from the database, so equal lists here show that saveOptions
        // stored them.
        OptionSettings reread = new OptionSettings(DzhApplication.getInstance());
        assertEquals(shows, reread.getShowItems());
        assertEquals(hides, reread.getHideItems());
    }

    @Test
    public void defaultsSplitTheFullList() {
        List<String> all = Arrays.asList(array(R.array.option_setting_all));
        List<String> shows = Arrays.asList(array(R.array.option_setting_show));
        List<String> hides = Arrays.asList(array(R.array.option_setting_hide));
        // The two default lists together match the full list in size, and each holds only items of
        // the full list.
        assertEquals(all.size(), shows.size() + hides.size());
        assertEquals(true, all.containsAll(shows) && all.containsAll(hides));
    }

    @Test
    public void oneListMissingResetsBoth() {
        DatabaseManager db = DatabaseManager.getInstance();
        // Only the shown list is stored; the hidden key stays deleted from the setup.
        db.putStringArray("OPTION_PARAMS_SET", new String[]{"涨跌"});
        db.closeDatabase();

        OptionSettings settings = new OptionSettings(DzhApplication.getInstance());
        assertEquals(Arrays.asList(array(R.array.option_setting_show)), settings.getShowItems());
        // The reset writes the defaults back: the hidden key now holds the default hidden array.
        assertArrayEquals(array(R.array.option_setting_hide), DatabaseManager.getInstance().getStringArray("OPTION_PARAMS_DEL"));
    }

    @Test
    public void returnedListsAreCopies() {
        OptionSettings settings = new OptionSettings(DzhApplication.getInstance());
        // Clearing a returned list must not reach the instance; the next call still gives every
        // default shown item.
        settings.getShowItems().clear();
        assertEquals(array(R.array.option_setting_show).length, settings.getShowItems().size());
    }
}
