/*
 * Shows a numbered list of transfer-trade menu entries loaded from a string-array resource and
 * opens the matching trade screen when one is tapped. initViews prefixes each entry with its
 * 1-based position. The click listener strips that prefix off the tapped row's text, and
 * openMenuItem compares the bare name with six string resources to choose the target activity and
 * the screenId it passes. The header is wired through the DzhHeader callbacks, and its back button
 * closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OrderTransferMenu extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    /**
     * Holds the resource entries after numbering; initViews rewrites them in place, so this field
     * and the adapter share the same "n.name" strings.
     */
    private String[] menuItems;

    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.trademenu_layout);
        this.header = ((DzhHeader) findViewById(R.id.addTitle));
        this.header.setup(this, this);

        ListView trademenuListView = (ListView) findViewById(R.id.TradeMenu_ListView);
        this.menuItems = loadMenuItems();

        // Turns each entry into "position.name", counting from 1; for example, the third entry "X"
        // becomes "3.X". The click listener relies on the first dot to undo this.
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i] = ((i + 1) + "." + this.menuItems[i]);
        }

        MenuAdapter adapter = new MenuAdapter(this, this.menuItems);
        trademenuListView.setAdapter(adapter);
        trademenuListView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Each of the six known names maps to one screenId from 2 to 7. The two entries sent to
     * ThreeTradeFragmentActivity also carry mark_type 2 and the name again, and the others go to
     * the confirm or mutual-confirm entry screens. The "name" key is set for every branch, and a
     * name that matches none of the resources opens nothing.
     */
    public void openMenuItem(String itemName) {
        Resources res = getResources();
        Bundle bundle = new Bundle();
        bundle.putString("name", itemName);
        if (itemName.equals(res.getString(R.string.ThreeTradeMenu_DJMR))) {
            bundle.putInt("screenId", 2);
            bundle.putInt("id_Mark", 11146);
            bundle.putInt("mark_type", 2);
            bundle.putString("name_Mark", itemName);
            startActivity(ThreeTradeFragmentActivity.class, bundle);
        } else if (itemName.equals(res.getString(R.string.ThreeTradeMenu_DJMC))) {
            bundle.putInt("screenId", 3);
            bundle.putInt("id_Mark", 11146);
            bundle.putInt("mark_type", 2);
            bundle.putString("name_Mark", itemName);
            startActivity(ThreeTradeFragmentActivity.class, bundle);
        } else if (itemName.equals(res.getString(R.string.ThreeTradeMenu_CJQRMR))) {
            bundle.putInt("screenId", 4);
            startActivity(OrderConfirmEntrust.class, bundle);
        } else if (itemName.equals(res.getString(R.string.ThreeTradeMenu_CJQRMC))) {
            bundle.putInt("screenId", 5);
            startActivity(OrderConfirmEntrust.class, bundle);
        } else if (itemName.equals(res.getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
            bundle.putInt("screenId", 6);
            startActivity(OrderWithEachOtherEntrust.class, bundle);
        } else if (itemName.equals(res.getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
            bundle.putInt("screenId", 7);
            startActivity(OrderWithEachOtherEntrust.class, bundle);
        }
    }

    /**
     * Reads the resource only when the field is still null, then returns the cached array.
     */
    private String[] loadMenuItems() {
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.OrderTransferMenu);
        }
        return this.menuItems;
    }

    /**
     * Tag 0 from the header is the back button; any other tag is ignored, and false is returned in
     * every case.
     */
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Sets style 40 with an empty title, and this activity receives the header's child clicks.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "";
        config.listener = this;
    }

    public void getTitle(DzhHeader ui) {
        this.header = ui;
    }

    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        this.header.changeLookFace();
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The name comes from the displayed text, not from position. For "3.X", indexOf
            // returns 1 and substring(2) yields "X", which is what openMenuItem compares. Only the
            // first dot is cut, so a dot inside the name survives.
            String itemName = ((TextView) arg1.findViewById(R.id.child_tv)).getText().toString();
            int pos = itemName.indexOf(".");
            itemName = itemName.substring(pos + 1);
            OrderTransferMenu.this.openMenuItem(itemName);
        }
    }

    class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        public MenuAdapter(Context context, String[] items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public int getCount() {
            return this.items.length;
        }

        public Object getItem(int position) {
            return this.items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view when one is given; a new row is inflated only when view is null, and
         * its holder is stored as the tag so later calls skip findViewById. Only the label is
         * filled, and the icon reference is kept but not set here.
         */
        public View getView(int position, View view, ViewGroup arg2) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.ui_expandable_child3, null);

                ViewHolder holder = new ViewHolder();
                holder.label = ((TextView) view.findViewById(R.id.child_tv));
                holder.icon = ((ImageView) view.findViewById(R.id.iv));

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.label.setText(this.items[position]);

            return view;
        }

        class ViewHolder {
            TextView label;
            ImageView icon;

            ViewHolder() {
            }
        }
    }
}
