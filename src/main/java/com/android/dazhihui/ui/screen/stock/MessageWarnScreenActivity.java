/*
 * Shows the user's price warnings as name-and-code rows, fetched again from WarnDataManager each
 * time the screen comes to the front, with the refresh callback filling the adapter. Row taps
 * index back into WarnDataManager's current list by position. That works because showWarnings adds
 * the rows in that list's order. The title comes from readTitle, and the header gains a right-hand
 * text button for adding a warning.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.manager.WarnDataManager;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.List;

/**
 * All price warnings the user has set (查看所有预警), as the quote server lists them
 * (WarnDataManager); a row opens the warning for editing (AddWarningActivity, screenId 8002), the
 * header's 添加 the stock search in its warning mode (searchType 1) for a new one.
 */
public class MessageWarnScreenActivity extends TitledScreen {
    private ArrayAdapter<String> adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.message_warn_screen);
        ((DzhHeader) findViewById(R.id.dzhHeader)).setup(this, this);
        ListView list = (ListView) findViewById(R.id.warn_list);
        list.setEmptyView(findViewById(R.id.warn_empty));
        // The adapter starts empty; rows come only from showWarnings after the first refresh
        // finishes.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into the manager's list, the same order showWarnings
                // built the rows in. The edit screen receives that position as "index".
                WarningItem item = WarnDataManager.getInstance().getWarnList().get(position);
                Intent intent = new Intent(MessageWarnScreenActivity.this, AddWarningActivity.class);
                intent.putExtra("screenId", 8002);
                intent.putExtra("code", item.getCode());
                intent.putExtra("name", item.getName());
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume means the list is loaded again on each return from the add and edit
        // screens this one opens.
        WarnDataManager.getInstance().refresh(new Runnable() {
            @Override
            public void run() {
                showWarnings();
            }
        });
    }

    private void showWarnings() {
        List<WarningItem> items = WarnDataManager.getInstance().getWarnList();
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        adapter.clear();
        for (WarningItem item : items) {
            adapter.add(item.getName() + " " + item.getCode());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        super.createTitleObj(context, config);
        config.style |= DzhHeader.STYLE_RIGHT_TEXT;
        config.rightText = getString(R.string.add_warning);
    }

    @Override
    public boolean OnChildClick(View view) {
        // The tag is compared with equals, so a null or non-Integer tag falls through to the
        // parent instead of throwing.
        if (Integer.valueOf(3).equals(view.getTag())) {
            Bundle bundle = new Bundle();
            bundle.putInt("searchType", 1);
            startActivity(SearchStockScreen.class, bundle);
            return true;
        }
        return super.OnChildClick(view);
    }

    @Override
    protected String readTitle(Bundle extras) {
        return getString(R.string.all_warnings);
    }
}
