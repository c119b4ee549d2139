/*
 * Shows a title-less dialog that lists the user's self-selected stock groups, with an add-group
 * entry and a manage-group entry below the list. initView inflates the layout, wires the three
 * click paths, applies theme colors and fills the list from SelfGroupManager. loadGroups rebuilds
 * the adapter, and a local broadcast receiver reruns it after an add. Tapping a different group
 * stores its create time as the selected id in PreferenceStore, dismisses the dialog and notifies
 * the listener. Callers set the selected group, listener and anchor before show, which places the
 * window under the anchor when one is set.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppInfo;
import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupList;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.PreferenceStore;

import java.util.List;

public class GroupSelectDialog extends Dialog {
    private View anchorView;
    private ListView groupListView;
    private GroupListAdapter groupAdapter;
    private List<GroupList.GroupInfo> groups;
    private LinearLayout addGroupLayout;
    private LinearLayout manageGroupLayout;
    private ImageView addGroupIcon;
    private ImageView manageGroupIcon;
    private TextView addGroupText;
    private TextView manageGroupText;
    /**
     * Holds a group's create time as a string, the same key that list rows and PreferenceStore
     * use. It stays null until setSelectedGroup runs, and while it is empty loadGroups leaves the
     * adapter's default selection.
     */
    private String selectedGroupId;
    private ThemeMode theme;
    private OnGroupSelectedListener listener;
    /**
     * Created only on the add-group path that opens GroupOperationDialog. The cancel listener
     * unregisters it when it is set.
     */
    private BroadcastReceiver syncReceiver = null;

    /**
     * All setup happens here, so groupAdapter already exists before setSelectedGroup or show can
     * be called.
     */
    public GroupSelectDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Android requires this call before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        theme = AppConfig.getInstance().getThemeMode();

        View contentView = LayoutInflater.from(context).inflate(R.layout.home_group_dialog_layout, null);
        setContentView(contentView);
        
        groupListView = (ListView) contentView.findViewById(R.id.lvGroup);
        addGroupLayout = (LinearLayout) contentView.findViewById(R.id.llAddGroup);
        addGroupIcon = (ImageView) contentView.findViewById(R.id.ivAddGroup);
        manageGroupIcon = (ImageView) contentView.findViewById(R.id.ivGroupManage);
        addGroupText = (TextView) contentView.findViewById(R.id.tvAddGroup);
        manageGroupText = (TextView) contentView.findViewById(R.id.tvGroupManage);

        // Below the group limit, the path depends on state. A logged-in user with cached groups
        // gets GroupOperationDialog with type 0. An empty cache first asks whether to sync. A
        // logged-out user gets the login prompt, and this dialog closes.
        addGroupLayout.setOnClickListener(v -> {
            //分组数判断，最多8个分组
            if (SelfGroupManager.getInstance().getGroups() != null && SelfGroupManager.getInstance().getGroups().size() >= 8 ) {
                Toast.makeText(context,"超分组上限！",Toast.LENGTH_LONG).show();
            } else {
                if (SelfGroupManager.getInstance().isLoggedIn((GroupCallback) null)) {
                    if (SelfGroupManager.getInstance().getGroups() != null && !SelfGroupManager.getInstance().getGroups().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",0);
                        Intent intent = new Intent(context, GroupOperationDialog.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                        // Reloads the list when a SELF_GROUP_CHANGED local broadcast arrives, so a
                        // group added in GroupOperationDialog shows up here while the dialog stays
                        // open. A new receiver is created and registered on each such click.
                        syncReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                loadGroups();
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.android.dazhihui.action.SELF_GROUP_CHANGED");
                        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver,filter);

                    } else {
                        // With no groups cached, a confirmation dialog is shown on the current
                        // tracked activity. Its confirm button shows a wait toast and starts
                        // SelfGroupManager.loadGroups.
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle(getContext().getResources().getString(R.string.warn));
                        dialog.setContentText("添加分组前至少需要先进行一次自选股分组同步，是否同步？");
                        dialog.setRightButton(getContext().getResources().getString(R.string.confirm), () -> {
                            Toast.makeText(getContext(), "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
                            //再进行一次同步缓存
                            SelfGroupManager.getInstance().loadGroups(new GroupCallback() {
                                @Override
                                public void onFailure(Object error) {
                                    Toast.makeText(getContext(), "同步成功！", Toast.LENGTH_LONG).show();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type",0);
                                    Intent intent = new Intent(context, GroupOperationDialog.class);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    Toast.makeText(getContext(), "网络异常，同步失败！", Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                        dialog.setLeftButton(getContext().getString(R.string.cancel), null);
                        dialog.showInActivity(ActivityTracker.getInstance().getCurrentActivity());
                    }
                 } else {
                    showLoginPrompt();
                    dismiss();
                }
            }
        });

        manageGroupLayout = (LinearLayout) contentView.findViewById(R.id.llGroupManage);
        // Dismisses first, then branches like the add path but without the group-count limit:
        // SelfGroupManage when groups are cached, a sync prompt when the cache is empty, and the
        // login prompt when logged out.
        manageGroupLayout.setOnClickListener(v -> {
            dismiss();
            if (SelfGroupManager.getInstance().isLoggedIn((GroupCallback) null)) {
                if (SelfGroupManager.getInstance().getGroups() != null && !SelfGroupManager.getInstance().getGroups().isEmpty()) {
                    context.startActivity(new Intent(context, SelfGroupManage.class));
                } else {
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getContext().getResources().getString(R.string.warn));
                    dialog.setContentText("管理分组前至少需要先进行一次自选股分组同步，是否同步？");
                    dialog.setRightButton(getContext().getResources().getString(R.string.confirm), () -> {
                        Toast.makeText(getContext(), "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
                        //再进行一次同步缓存
                        SelfGroupManager.getInstance().loadGroups(new GroupCallback() {
                            @Override
                            public void onFailure(Object error) {
                                Toast.makeText(getContext(), "同步成功！", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(context, SelfGroupManage.class);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onSuccess(Object result) {
                                Toast.makeText(getContext(), "网络异常，同步失败！", Toast.LENGTH_LONG).show();
                            }
                        });
                    });
                    dialog.setLeftButton(getContext().getString(R.string.cancel), null);
                    dialog.showInActivity(ActivityTracker.getInstance().getCurrentActivity());
                }
            } else {
                showLoginPrompt();
            }
        });

        // Tapping the group that is already selected does nothing and keeps the dialog open. A new
        // choice is written under SELF_GROUP_SELECTED_ID_TAG before dismiss, so the value is
        // stored by the time onSelected runs.
        groupListView.setOnItemClickListener((parent, view, position, id) -> {
            if (!String.valueOf(groups.get(position).getCreateTime()).equals(selectedGroupId)) {
                PreferenceStore.getInstance(context).setString("SELF_GROUP_SELECTED_ID_TAG",
                        String.valueOf(groups.get(position).getCreateTime()));
                dismiss();
                if (listener != null) {
                    listener.onSelected();
                }
            }
        });

        // Runs only on cancel, such as the back key or a touch outside. Calls to dismiss, as made
        // after a selection, do not reach this listener.
        setOnCancelListener(dialog -> {
            if (syncReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
            }
        });

        // Both calls need the views found above. loadGroups also needs groupListView in order to
        // attach the adapter.
        applyTheme();
        loadGroups();
    }

    /**
     * Uses getGroupsOrDefault and builds a fresh adapter on every call. It re-applies
     * selectedGroupId when set, so a reload keeps the highlighted row.
     */
    private void loadGroups() {
        groups = SelfGroupManager.getInstance().getGroupsOrDefault();
        groupAdapter = new GroupListAdapter(getContext(), groups);
        
        if (!TextUtils.isEmpty(selectedGroupId)) {
            groupAdapter.setSelectedId(selectedGroupId);
        }
        
        groupListView.setAdapter(groupAdapter);
    }

    /**
     * Shared by both entries when the user is not logged in. The right button calls
     * TradeManager.gotoLogin on the current tracked activity with 0.
     */
    private void showLoginPrompt() {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getContext().getResources().getString(R.string.warn));
        dialog.setContentText("请先登录手机号！");
        dialog.setLeftButton(getContext().getResources().getString(R.string.cancel), null);
        dialog.setRightButton("去登录", () -> TradeManager.gotoLogin(ActivityTracker.getInstance().getCurrentActivity(), 0));
        dialog.showInActivity(ActivityTracker.getInstance().getCurrentActivity());
    }

    public void setListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Works only after construction, because groupAdapter is created in initView. The id is also
     * kept so that loadGroups can restore the highlight when it rebuilds the adapter.
     */
    public void setSelectedGroup(String groupId) {
        this.selectedGroupId = groupId;
        groupAdapter.setSelectedId(groupId);
    }

    public void setAnchorView(View anchor) {
        this.anchorView = anchor;
    }

    /**
     * Picks the list divider color, icons and text colors for the two bottom entries from the
     * theme read at construction. Any theme other than WHITE gets the dark set.
     */
    private void applyTheme() {
        if (theme == ThemeMode.WHITE) {
            groupListView.setDivider(new ColorDrawable(0xffe0e0e0));
            manageGroupIcon.setImageResource(R.drawable.home_group_manage);
            manageGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_white_home_view_self_group_selected));
            addGroupIcon.setImageResource(R.drawable.home_add_group);
            addGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_white_home_view_self_group_selected));
        } else {
            groupListView.setDivider(new ColorDrawable(0xff14161d));
            manageGroupIcon.setImageResource(R.drawable.home_group_manage_black);
            manageGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_black_home_view_self_group_selected));
            addGroupIcon.setImageResource(R.drawable.home_group_add_black);
            addGroupText.setTextColor(getContext().getResources().getColor(R.color.theme_black_home_view_self_group_selected));
        }
    }

    /**
     * Without an anchor the dialog shows with default placement. With an anchor, it becomes an
     * undimmed drop-down pinned top-left: 1.2 times the anchor's width and 0.75 of the screen
     * height.
     */
    @Override
    public void show() {
        if (anchorView == null) {
            super.show();
            return;
        }

        // Redraws rows so a selection set since construction is shown.
        groupAdapter.notifyDataSetChanged();

        Window window = getWindow();
        if (theme == ThemeMode.WHITE) {
            window.setBackgroundDrawable(new ColorDrawable(0xfff0f0f0));
        } else {
            window.setBackgroundDrawable(new ColorDrawable(0xff222931));
        }
        // TOP and LEFT gravity make params.x and params.y offsets from the top-left corner rather
        // than from the center.
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        
        Rect visibleRect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(visibleRect);
        
        params.x = visibleRect.left;
        // Converts the anchor's bottom edge from screen coordinates into the window's content
        // frame. For example, an anchor at screen y 300 with height 40 and visibleRect.top 60
        // gives y = 280.
        params.y = (int) (location[1] + anchorView.getHeight() - visibleRect.top);
        params.width = (int) (anchorView.getWidth() * 1.2);
        params.height = (int) (AppInfo.getInstance().getScreenHeight() * 0.75);
        
        window.setAttributes(params);
        super.show();
    }

    /**
     * Renders one row per group and highlights the row whose create time, as a string, equals
     * selectedId. The default "0" matches a row only if a group's create time is 0.
     */
    private static class GroupListAdapter extends BaseAdapter {
        private Context context;
        private List<GroupList.GroupInfo> groups;
        private LayoutInflater inflater;
        private String selectedId = "0";
        private int selectedTextColor;
        private int unselectedTextColor;
        private int selectedBgColor;
        private int selectedLineColor;
        private int transparentLine;
        private int transparentBg;

        /**
         * Shared across getView calls; each call reassigns it before use.
         */
        GroupItemHolder holder;

        public GroupListAdapter(Context context, List<GroupList.GroupInfo> groups) {
            this.context = context;
            this.groups = groups;
            this.inflater = LayoutInflater.from(context);
            // Unselected rows get these transparent colors, so a recycled view loses any earlier
            // highlight.
            transparentLine = context.getResources().getColor(R.color.transparent);
            transparentBg = context.getResources().getColor(R.color.transparent);
            
            if (AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE) {
                selectedLineColor = context.getResources().getColor(R.color.theme_white_home_view_self_group_selected);
                selectedBgColor = context.getResources().getColor(R.color.theme_white_home_view_self_group_item_bg_selected);
                selectedTextColor = context.getResources().getColor(R.color.theme_white_home_view_self_group_selected);
                unselectedTextColor = context.getResources().getColor(R.color.theme_white_stock_bottom_account_name_text);
            } else {
                selectedLineColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
                selectedBgColor = context.getResources().getColor(R.color.theme_black_self_group_selected);
                selectedTextColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
                unselectedTextColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected);
            }
        }

        /**
         * Triggers a redraw, so the highlight moves at once while the dialog is visible.
         */
        public void setSelectedId(String id) {
            this.selectedId = id;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches child views only for a new row. A recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_self_group_item, null);
                holder = new GroupItemHolder();
                holder.itemView = convertView;
                holder.lineView = convertView.findViewById(R.id.vLine);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvGroupName);
                convertView.setTag(holder);
            } else {
                holder = (GroupItemHolder) convertView.getTag();
            }

            holder.nameView.setText(groups.get(position).getName());

            // Both branches set all three colors, because convertView may have been recycled from
            // a highlighted row.
            if (selectedId.equals(String.valueOf(groups.get(position).getCreateTime()))) {
                holder.nameView.setTextColor(selectedTextColor);
                holder.itemView.setBackgroundColor(selectedBgColor);
                holder.lineView.setBackgroundColor(selectedLineColor);
            } else {
                holder.nameView.setTextColor(unselectedTextColor);
                holder.itemView.setBackgroundColor(transparentBg);
                holder.lineView.setBackgroundColor(transparentLine);
            }

            return convertView;
        }
    }

    private static class GroupItemHolder {
        View itemView;
        View lineView;
        TextView nameView;
    }

    public interface OnGroupSelectedListener {
        void onSelected();
    }
}
