/*
 * Screen that lists the user's stock groups from SelfGroupManager and lets them be renamed or
 * deleted. init wires the views, registers a local receiver for the group-changed action and
 * builds the rows via refreshGroups, which runs again on each such broadcast. Every group except
 * the first gets a row whose delete and edit icons are shown only while the header edit toggle is
 * selected; the two icon arrays link those rows to the toggle. Delete asks for confirmation and
 * calls the manager, while edit opens GroupOperationDialog in rename mode.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupList.GroupInfo;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DrawableUtils;
import com.android.dazhihui.util.PreferenceStore;

import java.util.List;

public class SelfGroupManage extends BaseActivity implements DzhHeader.HeaderListener {
    private LinearLayout mainLayout;
    private LinearLayout groupContainer;
    private View divider1;
    private View divider2;
    private View divider3;
    private TextView selfTab;
    private TextView capitalTab;
    private TextView editButton;
    private BroadcastReceiver receiver;
    private DzhHeader header;
    private FrameLayout headLayout;
    private TextView myTab;
    /**
     * Parallel arrays holding the delete and edit icons of each row, index i - 1 for group i; both
     * are null when there are no rows, and updateEditVisibility relies on them being null together
     * or of equal length.
     */
    private ImageView[] deleteButtons = null;
    private ImageView[] editButtons = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_group_manage_layout);
        this.mainLayout = findViewById(R.id.llMain);
        this.groupContainer = findViewById(R.id.ll);
        this.editButton = findViewById(R.id.tvEdit);
        this.divider1 = findViewById(R.id.v1);
        this.divider2 = findViewById(R.id.v2);
        this.divider3 = findViewById(R.id.v3);
        this.selfTab = findViewById(R.id.tvSelf);
        this.capitalTab = findViewById(R.id.tvCapital);
        this.headLayout = findViewById(R.id.flHead);
        this.myTab = findViewById(R.id.tvMy);
        // Toggling swaps the label between edit and done and then shows or hides every row's icons
        // to match.
        this.editButton.setOnClickListener(view -> {
            if (SelfGroupManage.this.editButton.isSelected()) {
                SelfGroupManage.this.editButton.setSelected(false);
                SelfGroupManage.this.editButton.setText("编辑");
            } else {
                SelfGroupManage.this.editButton.setSelected(true);
                SelfGroupManage.this.editButton.setText("完成");
            }
            SelfGroupManage.this.updateEditVisibility();
        });
        this.header = findViewById(R.id.title);
        this.header.setup(this, this);
        // Any local broadcast of this action rebuilds the rows from the manager's current list;
        // this is the only path besides init that does so.
        IntentFilter filter = new IntentFilter("com.android.dazhihui.action.SELF_GROUP_CHANGED");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SelfGroupManage.this.refreshGroups();
            }
        };
        // Registered with LocalBroadcastManager, so only in-app local broadcasts arrive; onDestroy
        // unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, filter);
        // Starts in edit mode, and this must come before refreshGroups, whose closing
        // updateEditVisibility call reads the selected state to show the icons.
        this.editButton.setSelected(true);
        this.editButton.setText("完成");
        refreshGroups();
        applyTheme();
    }

    private void applyTheme() {
        // White mode gets light colors; every other mode falls to the dark palette.
        if (AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE) {
            this.mainLayout.setBackgroundColor(0xFFF7F7F8);
            this.divider1.setBackgroundColor(0xFFEEEEEE);
            this.divider2.setBackgroundColor(0xFFEEEEEE);
            this.divider3.setBackgroundColor(0xFFEEEEEE);
            this.selfTab.setBackground(new ColorDrawable(0xFFFFFFFF));
            this.selfTab.setTextColor(0xFF333333);
            this.capitalTab.setBackground(new ColorDrawable(0xFFFFFFFF));
            this.capitalTab.setTextColor(0xFF333333);
            this.headLayout.setBackground(null);
            this.myTab.setTextColor(0xFF666666);
            // A color state list, so the text color can change with the button's state.
            this.editButton.setTextColor(getResources().getColorStateList(R.color.option_stock_tab_selector));
        } else {
            this.mainLayout.setBackgroundColor(0xFF1B1F2A);
            this.divider1.setBackgroundColor(0xFF000000);
            this.divider2.setBackgroundColor(0xFF000000);
            this.divider3.setBackgroundColor(0xFF000000);
            this.selfTab.setBackground(new ColorDrawable(0xFF1B1F2A));
            this.selfTab.setTextColor(getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected));
            this.capitalTab.setBackground(new ColorDrawable(0xFF1B1F2A));
            this.capitalTab.setTextColor(getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected));
            this.headLayout.setBackgroundColor(0xFF262A35);
            this.myTab.setTextColor(0xFF666666);
            this.editButton.setTextColor(getResources().getColorStateList(R.color.option_stock_tab_selector_black));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }

    private void refreshGroups() {
        // Clears old rows first so each broadcast rebuilds instead of appending duplicates.
        this.groupContainer.removeAllViews();
        final List<GroupInfo> groups = SelfGroupManager.getInstance().getGroups();
        // With four groups, for instance, the arrays get three slots and rows are built for groups
        // 1 to 3; with one or zero groups no rows exist and both arrays are reset to null.
        if (groups.size() > 1) {
            LayoutInflater inflater = LayoutInflater.from(this);
            this.deleteButtons = new ImageView[(groups.size() - 1)];
            this.editButtons = new ImageView[(groups.size() - 1)];
            // The first group gets no row and cannot be edited or deleted
            for (int i = 1; i < groups.size(); i++) {
                View itemView = inflater.inflate(R.layout.self_group_manage_item_layout, null);
                View divider = itemView.findViewById(R.id.v);
                ImageView deleteButton = itemView.findViewById(R.id.ivDelete);
                deleteButtons[(i - 1)] = deleteButton;
                deleteButton.setOnClickListener(view -> {
                    // The group comes from the view tag set below, so each listener reads its own
                    // row's group rather than the loop index.
                    final GroupInfo v = (GroupInfo) view.getTag();
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle(getResources().getString(R.string.warn));
                    baseDialog.setContentText("删除分组将同时删除分组内自选股，确定要删除该分组？");
                    baseDialog.setRightButton(getResources().getString(R.string.confirm),
                            () -> SelfGroupManager.getInstance().deleteGroup(new GroupCallback() {
                        @Override
                        public void onFailure(Object s) {
                            handleFailure((String) s);
                        }

                        @Override
                        public void onSuccess(Object s) {
                            handleSuccess((String) s);
                        }

                        public void handleSuccess(String content) {
                            // Fall back to the first group when the selected one was deleted
                            if (PreferenceStore.getInstance(SelfGroupManage.this).getString("SELF_GROUP_SELECTED_ID_TAG").equals(String.valueOf(v.getCreateTime()))) {
                                // The key is the createTime as a string; e.g. a stored "1700" with
                                // a deleted group created at 1700 is replaced by the first group's
                                // createTime, read from the list captured when the rows were
                                // built, which may be older than the manager's current list.
                                PreferenceStore.getInstance(SelfGroupManage.this).setString("SELF_GROUP_SELECTED_ID_TAG", String.valueOf(((GroupInfo) groups.get(0)).getCreateTime()));
                            }
                            // The rows are not rebuilt here; they change only when the
                            // group-changed broadcast arrives.
                            showShortToast(content);
                        }

                        public void handleFailure(String content) {
                            showShortToast(content);
                        }
                    }, v));
                    baseDialog.setLeftButton(getResources().getString(R.string.cancel), null);
                    // Unlike the create flow, the confirmation dialog is shown in this activity
                    // directly.
                    baseDialog.showInActivity(this);
                });
                deleteButton.setTag(groups.get(i));
                TextView name = itemView.findViewById(R.id.tvName);
                name.setText(((GroupInfo) groups.get(i)).getName());
                ImageView edit = itemView.findViewById(R.id.ivEdit);
                editButtons[(i - 1)] = edit;
                edit.setOnClickListener(view -> {
                    final GroupInfo v = (GroupInfo) view.getTag();
                    Bundle bundle = new Bundle();
                    // Type 1 opens the dialog in rename mode; the group key is its createTime,
                    // which the dialog reads back with getLong.
                    bundle.putInt("type", 1);
                    bundle.putLong("groupId", v.getCreateTime());
                    bundle.putString("groupName", v.getName());
                    startActivity(GroupOperationDialog.class, bundle);
                });
                edit.setTag(groups.get(i));
                // Row colors repeat the screen's theme choice; in dark mode the edit icon is
                // tinted to the unselected text color.
                if (AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE) {
                    itemView.setBackgroundColor(0xFFFFFFFF);
                    divider.setBackgroundColor(0xFFEEEEEE);
                    name.setTextColor(0xFF333333);
                    edit.setImageDrawable(DrawableUtils.getDrawable(this, R.drawable.selfstock_menu_edit_image));
                } else {
                    itemView.setBackgroundColor(0xFF1B1F2A);
                    divider.setBackgroundColor(0xFF000000);
                    name.setTextColor(getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected));
                    edit.setImageDrawable(DrawableUtils.getTintedDrawable(this, R.drawable.selfstock_menu_edit_image, getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected)));
                }
                this.groupContainer.addView(itemView);
            }
        } else {
            this.editButtons = null;
            this.deleteButtons = null;
        }
        // Applies the current edit state to the new rows; a no-op when the arrays are null.
        updateEditVisibility();
    }

    private void updateEditVisibility() {
        // Both arrays are built together in refreshGroups, so checking each for null guards the
        // no-row case.
        if (!(this.deleteButtons == null || this.editButtons == null)) {
            int visibility;
            if (this.editButton.isSelected()) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            for (int i = 0; i < this.deleteButtons.length; i++) {
                this.deleteButtons[i].setVisibility(visibility);
                this.editButtons[i].setVisibility(visibility);
            }
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "自选股分组管理";
        titleConfig.listener = view -> {
            // Only the control tagged 0 closes the screen; the listener returns true for every
            // tag.
            if (((Integer) view.getTag()).intValue() == 0) {
                finish();
            }
            return true;
        };
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Replaces the header field with the instance passed in.
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(ThemeMode themeMode) {
        super.changeLookFace(themeMode);
        // Beyond the base class handling, only the header is refreshed, and only for white or
        // black mode with a header set; the screen and row colors set by applyTheme are not
        // touched here.
        if (themeMode != null) {
            switch (themeMode) {
                case WHITE:
                    if (this.header != null) {
                        this.header.changeLookFace();
                        return;
                    }
                    return;
                case BLACK:
                    if (this.header != null) {
                        this.header.changeLookFace();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
