/*
 * Small activity that asks for a group name and either creates a group or renames an existing one,
 * chosen by the integer type in the launch extras. init reads the extras, then initViews wires the
 * buttons, the text watcher and the mode-specific title and prefill. Confirming sends the request
 * to the SelfGroupManager singleton with an anonymous callback and closes the screen right away,
 * so any result is reported by toasts or dialogs after the request was issued.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

public class GroupOperationDialog extends BaseActivity {
    /**
     * Group key for renaming; the management screen fills it with the group's createTime, and -1
     * means none was passed.
     */
    private long groupId;
    private String groupName;
    private FrameLayout inputFrame;
    private EditText inputView;
    private ImageView clearButton;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * 0 selects creating a group, 1 renaming; any other value leaves the title as laid out, and a
     * non-empty confirm then only closes the screen.
     */
    private int type;
    private TextView titleView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_group_dialog_layout);
        // Assumes the activity was started with an extras bundle; the defaults cover missing keys
        // only.
        Bundle extras = getIntent().getExtras();
        this.type = extras.getInt("type", 0);
        this.groupId = extras.getLong("groupId", -1L);
        this.groupName = extras.getString("groupName", "");
        initViews();
    }

    private void initViews() {
        this.titleView = findViewById(R.id.title);
        this.inputView = findViewById(R.id.et);
        this.clearButton = findViewById(R.id.ivDelete);
        // Clearing the text also fires the watcher below, which hides this button again.
        this.clearButton.setOnClickListener(view -> this.inputView.setText(""));
        this.inputFrame = findViewById(R.id.flEdit);
        this.cancelButton = findViewById(R.id.btnCancel);
        this.cancelButton.setOnClickListener(view -> finish());
        this.confirmButton = findViewById(R.id.btnConfirm);
        this.confirmButton.setOnClickListener(view -> {
            // Only emptiness is checked before sending, not the length range the hint gives; on
            // empty input the screen stays open.
            if (this.inputView.getText().length() == 0) {
                showShortToast("请输入组名！");
                return;
            }
            if (this.type == 0) {
                // Raw callback: both the success and failure values are cast to String, so the
                // manager must deliver Strings or the cast throws. As for its other calls, the
                // manager reports an added group through onFailure and a refusal through onSuccess.
                SelfGroupManager.getInstance().addGroup(new GroupCallback() {
                    @Override
                    public void onFailure(Object s) {
                        handleSuccess((String) s);
                    }

                    @Override
                    public void onSuccess(Object s) {
                        handleFailure((String) s);
                    }

                    public void handleSuccess(String content) {
                        showShortToast("添加自选股分组成功！");
                    }

                    public void handleFailure(String content) {
                        // Error code 5: the cloud group limit is exceeded, offer a sync
                        if (Functions.parseInt(content) == 5) {
                            BaseDialog baseDialog = new BaseDialog();
                            baseDialog.setTitle(getResources().getString(R.string.warn));
                            baseDialog.setContentText("云端自选分组超上限，请先同步云端，再进行自选增减操作!");
                            baseDialog.setRightButton("同步", () -> {
                                Toast.makeText(GroupOperationDialog.this, "自选股分组同步中，请稍候！",
                                        Toast.LENGTH_LONG).show();
                                // Matching the reporting described above, onFailure here shows the
                                // toast saying sync succeeded and onSuccess the one saying it
                                // failed.
                                SelfGroupManager.getInstance().loadGroups(new GroupCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        Toast.makeText(GroupOperationDialog.this,
                                                "网络异常，同步失败！", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(Object fail) {
                                        Toast.makeText(GroupOperationDialog.this,
                                                "同步成功！",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            });
                            baseDialog.setLeftButton(getString(R.string.cancel), null);
                            // finish() runs right after the request is issued, so this dialog is
                            // shown in the activity ActivityTracker reports as current rather than
                            // in this one.
                            baseDialog.showInActivity(ActivityTracker.getInstance().getCurrentActivity());
                        } else {
                            // Any code other than 5 is shown to the user as the message text
                            // itself.
                            showShortToast(content);
                        }
                    }
                }, this.inputView.getText().toString());
            } else if (this.type == 1) {
                // Renaming reports in the usual direction: both outcomes just show the manager's
                // message, which must be a String for the casts.
                SelfGroupManager.getInstance().renameGroup(new GroupCallback() {
                    @Override
                    public void onFailure(Object s) {
                        handleFailure((String) s);
                    }

                    @Override
                    public void onSuccess(Object s) {
                        handleSuccess((String) s);
                    }

                    public void handleSuccess(String content) {
                        showShortToast(content);
                    }

                    public void handleFailure(String content) {
                        showShortToast(content);
                    }
                }, this.groupId, this.inputView.getText().toString());
            }
            // Runs for both modes right after the request is issued, without waiting for its
            // callback.
            finish();
        });
        this.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including the prefill below, so a rename starts with the
                // highlighted frame and a visible clear button when the old name is not empty.
                if (s.length() == 0) {
                    GroupOperationDialog.this.inputFrame.setBackgroundResource(R.drawable.self_group_dialog_edit_bg_shape);
                    GroupOperationDialog.this.clearButton.setVisibility(View.GONE);
                    return;
                }
                GroupOperationDialog.this.inputFrame.setBackgroundResource(R.drawable.self_group_dialog_edit_bg_selected_shape);
                GroupOperationDialog.this.clearButton.setVisibility(View.VISIBLE);
            }
        });
        SpannableString hint = new SpannableString("请输入2~8个汉字或字母（数字）");
        // Shrinks the whole hint to 13 density-independent pixels (the true flag selects dip
        // units) without changing the typed text size.
        hint.setSpan(new AbsoluteSizeSpan(13, true), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.inputView.setHint(new SpannedString(hint));
        if (this.type == 0) {
            this.titleView.setText("新建分组");
        } else if (this.type == 1) {
            this.titleView.setText("修改分组名称");
            // The watcher is already attached, so this prefill updates the frame and clear button;
            // the selection then puts the cursor after the old name.
            this.inputView.setText(this.groupName);
            this.inputView.setSelection(this.groupName.length());
        }
    }

    @Override
    public void showShortToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
}
