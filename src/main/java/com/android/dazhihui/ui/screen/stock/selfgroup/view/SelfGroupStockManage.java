/*
 * Lets the user choose which self-selected stock groups contain one stock, whose code and name
 * arrive as extras through start. loadData builds one StockGroupItem per group from
 * SelfGroupManager, recording whether that group already holds the stock and how many stocks it
 * has. The adapter toggles items in place and keeps each shown count in step. On confirm, each
 * group whose checked state changed is sent to modifyGroupStock as an add (0) or a remove (1). The
 * stock is then added to or removed from the overall self-selected list, depending on whether any
 * group is still checked.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupList;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class SelfGroupStockManage extends BaseActivity {

    private String stockCode;
    private String stockName;
    private List<StockGroupItem> items;
    private List<GroupList.GroupInfo> groupList;
    private ListView listView;
    private GroupStockAdapter adapter;
    private Button cancelButton;
    private Button confirmButton;
    private boolean syncPrompted = false;

    /**
     * Packs the code and name under the "stockcode" and "stockname" keys that loadData reads back.
     */
    public static void start(Context context, String code, String name) {
        Intent intent = new Intent(context, SelfGroupStockManage.class);
        Bundle bundle = new Bundle();
        bundle.putString("stockcode", code);
        bundle.putString("stockname", name);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_group_stock_manage_layout);
        loadData();
        initViews();
    }

    private void loadData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stockCode = bundle.getString("stockcode", "");
            stockName = bundle.getString("stockname", "");
        }

        // items is built in the same order as groupList, and confirm relies on that to map item i
        // back to groupList.get(i).
        groupList = SelfGroupManager.getInstance().getGroups();
        items = new ArrayList<>();

        for (GroupList.GroupInfo group : groupList) {
            boolean contains = group.containsStock(stockCode);
            // A group with no stock list starts at a count of 0.
            items.add(new StockGroupItem(contains)
                    .setName(group.getName())
                    .setCount(group.getStockCodes() == null ? 0 : group.getStockCodes().size()));
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        adapter = new GroupStockAdapter(items, this);
        listView.setAdapter(adapter);

        cancelButton = (Button) findViewById(R.id.btnCancel);
        confirmButton = (Button) findViewById(R.id.btnConfirm);

        cancelButton.setOnClickListener(v -> finish());

        // hasAnySelected looks at every item, including unchanged ones. anyModified is set only
        // when at least one checkbox differs from its starting state.
        confirmButton.setOnClickListener(v -> {
            boolean anyModified = false;
            boolean hasAnySelected = false;

            for (int i = 0; i < items.size(); i++) {
                StockGroupItem item = items.get(i);
                if (item.checked) {
                    hasAnySelected = true;
                }

                if (item.originalChecked != item.checked) {
                    anyModified = true;
                    GroupList.GroupInfo groupInfo = groupList.get(i);
                    // Gives the group an empty list before modifyGroupStock receives it.
                    if (groupInfo.getStockCodes() == null) {
                        groupInfo.setStockCodes(new ArrayList<>());
                    }

                    if (item.checked) {
                        // syncPrompted limits the sync dialog to one per activity, even when
                        // several groups are added in one confirm.
                        SelfGroupManager.getInstance().modifyGroupStock(0, stockCode, stockName, new GroupCallback() {
                            @Override
                            public void onFailure(Object error) {
                                // Reads the error object as an integer status code and handles it
                                // in onSuccess(Integer).
                                onSuccess((Integer) error);
                            }

                            public void onSuccess(Integer code) {
                                // 6代表云端自选股第一次超上限
                                if (code == 6 && !syncPrompted) {
                                    syncPrompted = true;

                                    BaseDialog dialog = new BaseDialog();
                                    dialog.setTitle(getResources().getString(R.string.warn));
                                    dialog.setContentText("云端自选超上限，请先同步云端以免自选股丢失，再进行自选增减操作!");
                                    dialog.setRightButton("同步", () -> {
                                        Toast.makeText(SelfGroupStockManage.this, "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
                                        SelfGroupManager.getInstance().loadGroups(new GroupCallback() {
                                            @Override
                                            public void onFailure(Object error) {
                                                Toast.makeText(SelfGroupStockManage.this, "同步成功！", Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onSuccess(Object result) {
                                                Toast.makeText(SelfGroupStockManage.this, "网络异常，同步失败！", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    });
                                    dialog.setLeftButton(getString(R.string.cancel), null);
                                    dialog.showInActivity(ActivityTracker.getInstance().getCurrentActivity());
                                }
                            }
                        }, groupInfo);
                    } else {
                        SelfGroupManager.getInstance().modifyGroupStock(1, stockCode, "", null, groupInfo);
                    }
                }
            }

            // Runs only when something changed. After updating the overall list, it broadcasts the
            // add or delete, reloads the groups and shows a toast. If no checkbox changed, nothing
            // is sent and the activity just closes.
            if (anyModified) {
                if (!hasAnySelected) {
                    SelfSelectedStockManager.getInstance().removeSelfStock(stockCode);
                } else {
                    SelfSelectedStockManager.getInstance().addSelfStock(stockCode, stockName);
                }
                SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                SelfGroupManager.getInstance().reloadGroups();
                showShortToast("操作成功！");
            }

            finish();
        });
    }

    /**
     * Shows one row per group with a star when checked, the name and a "(n/100)" count, and writes
     * checkbox changes straight into the shared StockGroupItem list.
     */
    private static class GroupStockAdapter extends BaseAdapter {
        private Context context;
        private List<StockGroupItem> items;
        private LayoutInflater inflater;
        private int normalColor;
        /**
         * Used for a count text at 100 or more; other counts use the theme text color.
         */
        private int highlightColor = Color.RED;
        ViewHolder holder = null;
        CheckChangeListener checkListener;

        public GroupStockAdapter(List<StockGroupItem> items, Context context) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.normalColor = context.getResources().getColor(R.color.textColor);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.self_group_manage_stock_item_layout, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.ivStar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.numView = (TextView) convertView.findViewById(R.id.tvNum);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
                // Each new row gets its own listener, stored in the checkbox tag. getView points
                // it at the current position each time the row is bound.
                CheckChangeListener checkChangeListener = new CheckChangeListener(context);
                holder.checkBox.setTag(checkChangeListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            checkListener = (CheckChangeListener) holder.checkBox.getTag();
            checkListener.setPosition(position);
            // The listener is attached before setChecked, so setChecked fires onCheckedChanged.
            // Because item.checked already equals the value, the guard there makes no change.
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            holder.checkBox.setChecked(items.get(position).checked);

            if (items.get(position).checked) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            holder.numView.setText(items.get(position).getCountText());
            int textColor = items.get(position).getStockCount() >= 100 ? highlightColor : normalColor;
            holder.numView.setTextColor(textColor);
            holder.nameView.setText(items.get(position).getName());

            return convertView;
        }

        static class ViewHolder {
            ImageView icon;
            TextView nameView;
            TextView numView;
            CheckBox checkBox;
        }

        class CheckChangeListener implements CheckBox.OnCheckedChangeListener {
            private int position;
            private StockGroupItem item;
            private Context context;

            public void setPosition(int position) {
                this.position = position;
            }

            public CheckChangeListener(Context context) {
                this.context = context;
            }

            /**
             * Checking a group that holds exactly 100 stocks is refused: the item stays unchecked,
             * and the redraw resets the box. Otherwise the count moves by one with the box, so
             * checking a group at 99 shows "(100/100)" in red, and unchecking it brings back 99.
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item = items.get(position);
                if (item.checked != isChecked) {
                    if (isChecked) {
                        if (items.get(position).getStockCount() == 100) {
                            items.get(position).checked = false;
                            Toast.makeText(context, "超自选股上限!", Toast.LENGTH_LONG).show();
                        } else {
                            item.setStockCount(item.getStockCount() + 1);
                            items.get(position).checked = isChecked;
                        }
                    } else {
                        item.setStockCount(item.getStockCount() - 1);
                        items.get(position).checked = isChecked;
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * name and count are set once from the group. stockCount is the working count that toggles
     * change. originalChecked stays fixed, so confirm can tell which groups changed.
     */
    static class StockGroupItem {
        String name;
        int count;
        final boolean originalChecked;
        boolean checked;
        int stockCount;

        public StockGroupItem(boolean checked) {
            this.originalChecked = checked;
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public StockGroupItem setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * For example, a stockCount of 37 gives "(37/100)".
         */
        public String getCountText() {
            return "(" + stockCount + "/100)";
        }

        public StockGroupItem setCount(int count) {
            this.count = count;
            this.stockCount = count;
            return this;
        }

        public int getStockCount() {
            return stockCount;
        }
        public void setStockCount(int stockCount) {
            this.stockCount = stockCount;
        }
    }
}
