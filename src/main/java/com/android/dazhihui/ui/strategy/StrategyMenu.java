/*
 * Shows a list of strategy entries handed over in the launching intent, under a white-themed
 * header. The header title comes from the "name_Mark" extra and the rows come from the "list"
 * extra. init reads the intent before the views are set up, so the header and the adapter already
 * see those values. The adapter reads the activity's items field directly. Tapping a row whose
 * icon flag is "1" opens NewRobotMain and passes that row's title under the same "name_Mark" key.
 */
package com.android.dazhihui.ui.strategy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

public class StrategyMenu extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private ListView listView;
    /**
     * Header title from the "name_Mark" extra, defaulting to empty; it stays null when the intent
     * carries no extras.
     */
    private String title;
    /**
     * Rows from the "list" extra, which StrategyProtocolScreen fills with StrategyItem objects;
     * null when there are no extras or no such key.
     */
    private ArrayList<StrategyItem> items;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.strategy_menu_layout);
        readIntent();
        findViews();
        setupViews();
    }

    private void readIntent() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            this.title = data.getString("name_Mark", "");
            // The raw cast assumes the extra holds an ArrayList of StrategyItem; getView casts
            // each element back to StrategyItem.
            this.items = (ArrayList) data.getSerializable("list");
        }
    }

    private void findViews() {
        this.header = (DzhHeader) this.findViewById(R.id.dzhHeader);
        listView = (ListView) this.findViewById(R.id.listview);
    }

    private void setupViews() {
        // This activity acts as both the child-click listener and the header listener.
        this.header.setup(this, this);
        this.header.setThemeMode(ThemeMode.WHITE);
        this.listView.setAdapter(new StrategyMenuAdapter());
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only a child tagged 0 closes the screen; other tags fall through, and false is returned
        // in every case.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        // This is the title read from the intent, so it may be empty or null.
        titleConfig.title = this.title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header found by id with the instance the header callback supplies.
        this.header = header;
    }

    class StrategyMenuAdapter extends BaseAdapter {
        /**
         * One holder field shared by every row; each getView call overwrites it with the current
         * row's holder.
         */
        ItemHolder holder;

        @Override
        public int getCount() {
            // With no list the adapter reports zero rows, so getView is never asked to index a
            // null list.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row inflates its layout and caches its three views in a holder tag. A recycled
            // row reuses the holder and skips the lookups.
            if (convertView == null) {
                this.holder = new ItemHolder();
                convertView = LayoutInflater.from(StrategyMenu.this).inflate(R.layout.strategy_menu_item, null);
                this.holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
                this.holder.title = (TextView) convertView.findViewById(R.id.title_tv);
                this.holder.explain = (TextView) convertView.findViewById(R.id.explain_tv);
                convertView.setTag(this.holder);
            } else {
                this.holder = (ItemHolder) convertView.getTag();
            }
            final StrategyItem item = (StrategyItem) items.get(position);
            // Only positions 0 to 2 have a fixed icon. getIconResId returns -1 for the rest, and
            // the image is then cleared.
            int resid = getIconResId(position);
            if (resid != -1) {
                this.holder.icon.setImageResource(resid);
            } else {
                this.holder.icon.setImageDrawable(null);
            }
            this.holder.title.setText(item.getTitle());
            this.holder.explain.setText(item.getDesc());
            // A fresh listener is set on every bind, so a recycled row acts on the item it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only items flagged "1" open the robot screen
                    if (item.getIcon().equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name_Mark", item.getTitle());
                        startActivity(NewRobotMain.class, bundle);
                    }
                }
            });
            return convertView;
        }

        class ItemHolder {
            ImageView icon;
            TextView title;
            TextView explain;
        }

        /**
         * Maps the row position, not the item, to a drawable; for example, position 1 gets
         * strategy_menu_1 and position 5 gets -1.
         */
        private int getIconResId(int position) {
            switch (position) {
                case 0:
                    return R.drawable.strategy_menu_0;
                case 1:
                    return R.drawable.strategy_menu_1;
                case 2:
                    return R.drawable.strategy_menu_2;
                default:
                    return -1;
            }
        }
    }
}
