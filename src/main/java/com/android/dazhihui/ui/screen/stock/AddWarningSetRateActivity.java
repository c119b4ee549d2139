/*
 * Builds a single-choice list in the search_content area, checks the row that matches the stored
 * choice, and on a tap stores that row's position and closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;

/**
 * How often a price warning reminds (仅提醒一次 / 每日一次): the choice is kept in SettingsStore
 * under keyboard_add_warn_type_name (0 once, 1 daily), where AddWarningFragment reads it.
 */
public class AddWarningSetRateActivity extends TitledScreen {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.warn_rate_modes)));
        // The stored value is used directly as the row position, so the order of warn_rate_modes
        // must match the stored codes.
        list.setItemChecked(SettingsStore.getInstance().getIntOrZero("keyboard_add_warn_type_name", "keyboard_add_warn_type_name"), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position itself is stored: tapping the second row stores 1. The
                // screen returns no result, so readers take the value from the store.
                SettingsStore.getInstance().putInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", position);
                finish();
            }
        });
        ((android.view.ViewGroup) findViewById(R.id.search_content)).addView(list);
    }

    @Override
    protected String readTitle(Bundle extras) {
        // The title is a fixed string, so the extras are not read.
        return getString(R.string.warn_rate_title);
    }
}
