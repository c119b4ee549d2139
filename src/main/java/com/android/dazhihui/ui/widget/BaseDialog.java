/*
 * Builds a configurable dialog fragment. Callers store the title, content text or spannable,
 * custom views, table rows, button labels and listeners, and colour styles through setters before
 * showing it. onCreateView then inflates the layout, looks up the views, attaches one shared click
 * handler and applies the stored settings in updateViews. Every button click goes through
 * onButtonClick, which runs the matching DialogListener and dismisses unless suppressDismiss is
 * set. An optional protocol line with a clickable title and a tick box can block the confirm
 * buttons through protocolChecked.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * Keeps every setting in plain fields until onCreateView runs, so the content and button setters
 * must be called before the dialog is shown. The exceptions are setRightText,
 * setRightButtonTextColor and setLeftButtonTextColor, which touch views directly.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseDialog
extends DialogFragment {
    private View alternateContentView;
    private boolean autoLinkEnabled;
    private View bottomDivider;
    private LinearLayout bottomLayout;
    private LinearLayout bottomStyle2Layout;
    private LinearLayout bottomStyle3CancelLayout;
    private LinearLayout bottomStyle3Layout;
    protected LinearLayout contentLayout;
    private MaxHeightLinearLayout containerLayout;
    private ImageView cancelStyle3ImageView;
    private TextView confirmStyle3TextView;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private Button cancel2Button;
    private Button cancelButton;
    protected DialogListener cancelListener;
    private Button confirm1Button;
    private Button confirm2Button;
    private Button confirmButton;
    /**
     * Read only by the title branch of onButtonClick; markConfirmed sets it and nothing in this
     * class clears it.
     */
    public boolean confirmed = false;
    protected DialogListener confirmListener;
    private String contentText;
    private SpannableStringBuilder contentSpannable;
    private int contentGravity;
    private FrameLayout contentFrame;
    private TextView contentView;
    private DialogInterface.OnKeyListener keyListener;
    private View customContentView;
    private DialogListener dismissListener;
    private View divider;
    private View divider1;
    private View divider2;
    private boolean extraFlag = false;
    private int extraInt = -1;
    private int extraIntB = -1;
    private int extraIntC = -1;
    private int extraIntD = -1;
    private int extraIntE = -1;
    private boolean fullScreen;
    private boolean hasLeftButton;
    private boolean hasRightButton;
    private boolean hasTitle;
    private LayoutInflater inflater;
    private String leftText;
    /**
     * -1 marks unset. As an ARGB int, -1 is opaque white, so white passed here is treated as
     * unset.
     */
    private int leftTextColor = -1;
    /**
     * 0 marks unset. Applied only in mode 1, and before leftTextColor, which overwrites it when
     * both are set.
     */
    private int leftTextColorOverride;
    private boolean linkEnabled;
    private String mainContent;
    private TextView mainContentView;
    /**
     * 1 uses the two-button bottom layout (confirm/cancel); any other value uses the three-button
     * style2 row, including the neutral button.
     */
    private int mode = 1;
    private DialogListener neutralListener;
    private String neutralText;
    /**
     * A non-empty value makes onCreateView build the protocol row through bindProtocolCheck.
     */
    String protocolText;
    private String rightText;
    private int rightTextColor = -1;
    private int rightTextColorOverride;
    private ScrollView scrollView;
    /**
     * One-shot: onButtonClick skips dismiss once and then clears it, so it must be set again for
     * each click that should keep the dialog open.
     */
    protected boolean suppressDismiss = false;
    private String[][] tableData;
    /** False hides the table even with rows. */
    private boolean tableVisible = true;
    private NoScrollListView tableListView;
    private String title;
    private TextView titleView;
    private boolean warnStyle = false;
    private boolean onlineStyle = false;
    private boolean blueStyle = false;
    /**
     * A positive value selects the max-height layout and makes bindViews look up the container
     * view.
     */
    private float maxRatio = 0.0F;
    private float unsetRatio = -1.0F;
    /**
     * 0 means no size was requested.
     */
    private int contentTextSize = 0;

    /**
     * Runs from both onDestroy and onDetach, so it can run twice; clearing listeners again is
     * harmless. It dereferences confirmButton and cancelButton, so it relies on bindViews having
     * found them.
     */
    private void releaseListeners() {
        this.confirmButton.setOnClickListener(null);
        this.cancelButton.setOnClickListener(null);
        this.cancelListener = null;
        this.confirmListener = null;
        this.dismissListener = null;
        this.searchKeyListener = null;
        if (this.getDialog() != null) {
            this.getDialog().setOnDismissListener(null);
            this.getDialog().setOnCancelListener(null);
            this.getDialog().setOnKeyListener(null);
            this.getDialog().setOnShowListener(null);
        }
    }

    private DialogListener searchKeyListener;

    /**
     * Any call, even with null, marks the title as present, so updateViews shows the title view.
     */
    public void setTitle(String string) {
        this.title = string;
        this.hasTitle = true;
    }

    /**
     * Before views exist, the size is stored for updateViews; afterwards it is applied at once.
     * TextView.setTextSize(float) reads the value in scaled pixels.
     */
    public void setContentTextSize(int n) {
        if (this.contentView == null) {
            this.contentTextSize = n;
        } else {
            this.contentView.setTextSize(n);
        }
    }

    public void setContentText(String string) {
        this.contentText = string;
    }

    /** The content text's colour (a colour value; 0 keeps the dialog's own). */
    private int contentColor;

    public void setContentColor(int color) {
        this.contentColor = color;
    }

    public void setContentGravity(int n) {
        this.contentGravity = n;
    }

    public void setAutoLinkEnabled(boolean bl) {
        this.autoLinkEnabled = bl;
    }

    public void setContentSpannable(SpannableStringBuilder spannableStringBuilder) {
        this.contentSpannable = spannableStringBuilder;
    }

    public void setMainContent(String string) {
        this.mainContent = string;
    }

    public void setCustomContentView(View view) {
        this.customContentView = view;
    }

    public void setWarnStyle(boolean bl) {
        this.warnStyle = bl;
    }

    public void setBlueStyle(boolean bl) {
        this.blueStyle = bl;
    }

    public void setAlternateContentView(View view) {
        this.alternateContentView = view;
    }

    public void setFullScreen(boolean bl) {
        this.fullScreen = bl;
    }

    public void setLeftButton(String string, DialogListener dialogListener) {
        this.leftText = string;
        this.hasLeftButton = true;
        this.cancelListener = dialogListener;
    }

    /**
     * A null or empty list returns early and leaves any earlier rows in place. Rows are stored as
     * the same array objects, not copies. DialogAdapter reads indexes 0 and 1, so every row needs
     * at least two entries.
     */
    public void setTableData(List<String[]> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        this.tableData = new String[list.size()][];
        int n = 0;
        while (n < list.size()) {
            this.tableData[n] = (String[])list.get(n);
            ++n;
        }
    }

    public void setLeftTextColor(int n) {
        this.leftTextColor = n;
    }

    public void setRightTextColor(int n) {
        this.rightTextColor = n;
    }

    /**
     * The listener runs from confirm and confirm1_style2 clicks once the protocol check passes.
     */
    public void setRightButton(String string, DialogListener dialogListener) {
        this.rightText = string;
        this.hasRightButton = true;
        this.confirmListener = dialogListener;
    }

    /**
     * Shown only when mode is not 1, because only the style2 branch of updateViews reads
     * neutralText.
     */
    public void setNeutralButton(String string, DialogListener dialogListener) {
        this.neutralText = string;
        this.neutralListener = dialogListener;
    }

    /**
     * Writes to confirmButton directly, so it only works after onCreateView has bound the views.
     */
    public void setRightText(String string) {
        this.rightText = string;
        this.confirmButton.setText((CharSequence)string);
    }

    public void setLeftTextColorOverride(int n) {
        this.leftTextColorOverride = n;
    }

    public void setRightTextColorOverride(int n) {
        this.rightTextColorOverride = n;
    }

    public void setMode(int n) {
        this.mode = n;
    }

    public void setRightButtonTextColor(int n) {
        this.confirmButton.setTextColor(n);
    }

    public void setLeftButtonTextColor(int n) {
        this.cancelButton.setTextColor(n);
    }

    public void setDismissListener(DialogListener dialogListener) {
        this.dismissListener = dialogListener;
    }

    /**
     * Fires only while the default key listener from onCreateView is in place; setKeyListener
     * replaces that listener.
     */
    public void setSearchKeyListener(DialogListener dialogListener) {
        this.searchKeyListener = dialogListener;
    }

    /**
     * Replaces the default listener in updateViews, so this listener's return value alone decides
     * whether back and other keys are consumed.
     */
    public void setKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.keyListener = onKeyListener;
    }

    public void setTableVisible(boolean visible) {
        this.tableVisible = visible;
    }

    public void setSuppressDismiss(boolean bl) {
        this.suppressDismiss = bl;
    }

    /**
     * Order matters: window features are requested before any content is added, and views are
     * bound before bindClickListeners and updateViews read the fields.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Returning true consumes every key, including back, so the dialog never cancels from a
        // key press. The search key additionally triggers searchKeyListener. A listener set with
        // setKeyListener replaces this one in updateViews.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){

            public boolean onKey(DialogInterface dialogInterface, int n, KeyEvent keyEvent) {
                if (n == KeyEvent.KEYCODE_SEARCH && keyEvent.getAction() == KeyEvent.ACTION_DOWN && BaseDialog.this.searchKeyListener != null) {
                    BaseDialog.this.searchKeyListener.onListener();
                }
                return true;
            }
        });
        // inflateLayout picks the max-height layout when maxRatio is positive.
        View view = this.inflateLayout(layoutInflater);
        this.bindViews(view);
        this.bindClickListeners();
        this.updateViews();
        // The protocol row is built after updateViews, so it is added on top of the already
        // configured content.
        if (!TextUtils.isEmpty(protocolText)) {
            bindProtocolCheck(view);
        }
        return view;
    }

    /**
     * The no-title feature is requested before super, because DialogFragment.onActivityCreated
     * sets the dialog's content view, and window features can only be requested before that.
     */
    public void onActivityCreated(Bundle bundle) {
        if (this.fullScreen) {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(bundle);
    }

    /**
     * The window is stretched after super.onStart has shown the dialog, so the full-screen size is
     * applied last.
     */
    public void onStart() {
        super.onStart();
        if (this.fullScreen) {
            Dialog dialog = this.getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        }
    }

    /**
     * Subclasses may override this. updateViews dereferences contentView, the mode-1 buttons and
     * bottom views, and the scroll and frame views for alternate content, so any replacement
     * layout must contain those ids.
     */
    protected View inflateLayout(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(this.maxRatio > 0.0f ? R.layout.basedialog_layout_maxheight : R.layout.basedialog_layout, null);
    }

    /**
     * Runs only when the dialog is cancelled. onButtonClick closes it with dismiss(), which does
     * not pass through onCancel, so dismissListener does not fire for button clicks.
     */
    public void onCancel(DialogInterface dialogInterface) {
        if (this.dismissListener != null) {
            this.dismissListener.onListener();
        }
        super.onCancel(dialogInterface);
    }

    /**
     * Hook called as the last step of updateViews, after all stored settings are applied.
     */
    public void onPostUpdate() {
    }

    /**
     * Turns the stored fields into view state. It runs once from onCreateView, so setters called
     * later (apart from the few that touch views directly) have no effect on the visible dialog.
     */
    private void updateViews() {
        if (this.hasTitle) {
            this.titleView.setVisibility(View.VISIBLE);
            TextView textView = this.titleView;
            String string = this.title;
            textView.setText((CharSequence)string);
        }
        // With both buttons, the middle divider is shown as well; with only one, just that button
        // and the bottom bar appear.
        if (this.mode == 1) {
            if (this.hasLeftButton && this.hasRightButton) {
                this.confirmButton.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.VISIBLE);
                this.divider.setVisibility(View.VISIBLE);
                this.bottomDivider.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.VISIBLE);
                Button button = this.confirmButton;
                String string = this.rightText;
                button.setText((CharSequence)string);
                Button button2 = this.cancelButton;
                String string2 = this.leftText;
                button2.setText((CharSequence)string2);
                // A value of 0 keeps the layout's own text colour.
                if (this.rightTextColorOverride != 0) {
                    this.confirmButton.setTextColor(this.rightTextColorOverride);
                }
                if (this.leftTextColorOverride != 0) {
                    this.cancelButton.setTextColor(this.leftTextColorOverride);
                }
            } else if (this.hasLeftButton) {
                this.cancelButton.setVisibility(View.VISIBLE);
                this.bottomDivider.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.VISIBLE);
                TextView button = this.cancelButton;
                String string = this.leftText;
                button.setText((CharSequence)string);
                if (this.leftTextColorOverride != 0) {
                    this.cancelButton.setTextColor(this.leftTextColorOverride);
                }
            } else if (this.hasRightButton) {
                this.confirmButton.setVisibility(View.VISIBLE);
                this.bottomDivider.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.VISIBLE);
                Button button = this.confirmButton;
                String string = this.rightText;
                button.setText((CharSequence)string);
                if (this.rightTextColorOverride != 0) {
                    this.confirmButton.setTextColor(this.rightTextColorOverride);
                }
            }
        } else {
            // Each non-empty label shows its own button. divider1 appears when neutral or left
            // text is present, and divider2 only with left text. Example: right "OK", left
            // "Cancel", neutral null shows confirm1, cancel2, divider1 and divider2.
            if (this.rightText != null && !this.rightText.equals("")) {
                this.confirm1Button.setVisibility(View.VISIBLE);
                this.bottomDivider.setVisibility(View.VISIBLE);
                this.bottomStyle2Layout.setVisibility(View.VISIBLE);
                Button button = this.confirm1Button;
                String string = this.rightText;
                button.setText((CharSequence)string);
            }
            if (this.neutralText != null && !this.neutralText.equals("")) {
                this.confirm2Button.setVisibility(View.VISIBLE);
                this.bottomDivider.setVisibility(View.VISIBLE);
                this.bottomStyle2Layout.setVisibility(View.VISIBLE);
                Button button = this.confirm2Button;
                String string = this.neutralText;
                button.setText((CharSequence)string);
                this.divider1.setVisibility(View.VISIBLE);
            }
            if (this.leftText != null) {
                if (!this.leftText.equals("")) {
                    this.cancel2Button.setVisibility(View.VISIBLE);
                    this.bottomDivider.setVisibility(View.VISIBLE);
                    this.bottomStyle2Layout.setVisibility(View.VISIBLE);
                    Button button = this.cancel2Button;
                    String string = this.leftText;
                    button.setText((CharSequence)string);
                    this.divider1.setVisibility(View.VISIBLE);
                    this.divider2.setVisibility(View.VISIBLE);
                }
            }
        }
        // Applied after the mode block, so these colours win over the override colours. They only
        // target the mode-1 buttons.
        if (this.leftTextColor != -1) {
            this.cancelButton.setTextColor(this.leftTextColor);
        }
        if (this.rightTextColor != -1) {
            this.confirmButton.setTextColor(this.rightTextColor);
        }
        // contentText takes priority over contentSpannable. When both are empty, the content view
        // is hidden, which also skips the colour styling below.
        if (!TextUtils.isEmpty((CharSequence)this.contentText)) {
            this.contentView.setText((CharSequence)this.contentText);
        } else if (!TextUtils.isEmpty(this.contentSpannable)) {
            this.contentView.setText((CharSequence)this.contentSpannable);
        } else {
            this.contentView.setVisibility(View.GONE);
        }
        if (this.contentTextSize != 0) {
            this.setContentTextSize(this.contentTextSize);
        }
        // LinkMovementMethod is what lets ClickableSpans and auto-linked URLs in the content
        // respond to taps.
        if (this.linkEnabled) {
            this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (this.contentGravity != 0) {
            this.contentView.setGravity(this.contentGravity);
        }
        // The styles are checked in a fixed order (warn, online, blue, then custom colour) and the
        // first match wins. Example: warnStyle and blueStyle both true gives the warn colour.
        if (this.contentView.getVisibility() == View.VISIBLE) {
            if (this.warnStyle) {
                this.contentView.setTextColor(this.getResources().getColor(R.color.dialog_warn));
            } else if (this.onlineStyle) {
                this.contentView.setTextColor(this.getResources().getColor(R.color.livebar_item_online_color));
            } else if (this.blueStyle) {
                this.contentView.setTextColor(this.getResources().getColor(R.color.color_5893fb));
            } else if (this.contentColor != 0) {
                this.contentView.setTextColor(this.contentColor);
            }
        }
        // mainContentView is null-checked because a layout may not contain that id.
        if (this.mainContentView != null) {
            if (!TextUtils.isEmpty((CharSequence)this.mainContent)) {
                this.mainContentView.setText((CharSequence)this.mainContent);
            } else {
                this.mainContentView.setVisibility(View.GONE);
            }
        }
        // Custom content takes priority over alternate content. Custom content replaces the
        // children of contentLayout and shows the scroll view. Alternate content goes into the
        // frame and hides the scroll view, so that path needs both views to exist.
        if (this.customContentView != null) {
            if (this.scrollView != null && this.contentFrame != null) {
                this.scrollView.setVisibility(View.VISIBLE);
                this.contentFrame.setVisibility(View.GONE);
            }
            this.contentLayout.removeAllViews();
            this.contentLayout.addView(this.customContentView);
        } else if (this.alternateContentView != null) {
            this.scrollView.setVisibility(View.GONE);
            this.contentFrame.setVisibility(View.VISIBLE);
            this.contentFrame.removeAllViews();
            this.contentFrame.addView(this.alternateContentView);
        }
        if (this.keyListener != null) {
            this.getDialog().setOnKeyListener(this.keyListener);
        }
        // The table is hidden when tableVisible is false or when neither tableData nor the adapter
        // has rows. Example: tableVisible true, tableData null and an adapter with 3 items shows
        // the adapter.
        if (!this.tableVisible || (this.tableData == null || this.tableData.length == 0) && (this.adapter == null || this.adapter.getCount() == 0)) {
            if (this.tableListView != null) {
                this.tableListView.setVisibility(View.GONE);
            }
        } else {
            // Stored for DialogAdapter.getView, which inflates its rows with this inflater.
            this.inflater = LayoutInflater.from(this.getActivity());
            this.bindTable();
        }
        if (this.contentTextSize != 0) {
            this.setContentTextSize(this.contentTextSize);
        }
        if (this.customContentView != null) {
            this.contentLayout.removeAllViews();
            this.contentLayout.addView(this.customContentView);
        }
        if (this.keyListener != null) {
            this.getDialog().setOnKeyListener(this.keyListener);
        }

        // containerLayout is only looked up when maxRatio is positive, so both conditions go
        // together.
        if (this.containerLayout != null && this.maxRatio > 0.0f) {
            this.containerLayout.setMaxRatio(maxRatio);
        }
        this.onPostUpdate();
    }

    /**
     * tableData wins over a supplied adapter. The item click listener is attached only in the
     * adapter case.
     */
    private void bindTable() {
        if (this.tableData != null && this.tableData.length > 0) {
            BaseDialog.DialogAdapter dialogAdapter = new BaseDialog.DialogAdapter();
            this.tableListView.setAdapter(dialogAdapter);
            return;
        }
        if (this.adapter != null && this.adapter.getCount() > 0) {
            this.tableListView.setOnItemClickListener(this.itemClickListener);
            this.tableListView.setAdapter(this.adapter);
        }
    }

    /**
     * One shared listener serves all five buttons. Null checks cover layouts that lack the mode-1
     * or style2 buttons.
     */
    private void bindClickListeners() {
        BaseDialog.ButtonClickListener buttonClickListener = new BaseDialog.ButtonClickListener();
        if (this.confirmButton != null) {
            this.confirmButton.setOnClickListener((View.OnClickListener)buttonClickListener);
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener((View.OnClickListener)buttonClickListener);
        }
        if (this.confirm1Button != null) {
            this.confirm1Button.setOnClickListener((View.OnClickListener)buttonClickListener);
        }
        if (this.confirm2Button != null) {
            this.confirm2Button.setOnClickListener((View.OnClickListener)buttonClickListener);
        }
        if (this.cancel2Button != null) {
            this.cancel2Button.setOnClickListener((View.OnClickListener)buttonClickListener);
        }
    }

    /**
     * confirm and confirm1_style2 run confirmListener, unless a protocol tick is required and
     * missing. cancel and cancel_style2 run cancelListener. A title click with confirmed set runs
     * confirmListener, and confirm2_style2 runs neutralListener. Every listener may be null.
     */
    public void onButtonClick(View view) {
        if (view.getId() != R.id.confirm && view.getId() != R.id.confirm1_style2) {
            if (view.getId() != R.id.cancel && view.getId() != R.id.cancel_style2) {
                if (view.getId() != R.id.title && view.getId() != R.id.confirm1_style2 || !this.confirmed) {
                    if (view.getId() == R.id.confirm2_style2 && this.neutralListener != null) {
                        this.neutralListener.onListener();
                    }
                } else if (this.confirmListener != null) {
                    this.confirmListener.onListener();
                }
            } else if (this.cancelListener != null) {
                this.cancelListener.onListener();
            }
        } else {
            // protocolChecked defaults to true, so dialogs without a checkable protocol go
            // straight to confirmListener. Otherwise the dialog stays open and shows a prompt
            // asking the user to read and tick the protocol.
            if (!protocolChecked) {
                suppressDismiss = true;
                showAlert("提示", "请阅读协议并打勾");
            } else if (this.confirmListener != null) {
                this.confirmListener.onListener();
            }
        }
        // Clearing the flag here makes the suppression apply to this one click only.
        if (this.suppressDismiss) {
            this.suppressDismiss = false;
            return;
        }
        this.dismiss();
    }

    public void onDestroy() {
        this.releaseListeners();
        super.onDestroy();
    }

    public void onDetach() {
        this.releaseListeners();
        super.onDetach();
    }

    /**
     * Hook for subclasses to look up their own views. It runs after the standard lookups and
     * before the auto-link mask is set.
     */
    public void onBindViews(View view) {
    }

    /**
     * findViewById returns null for ids missing from the inflated layout, so any of these fields
     * can be null depending on the layout.
     */
    private void bindViews(View view) {
        this.titleView = (TextView)view.findViewById(R.id.title);
        this.contentLayout = (LinearLayout)view.findViewById(R.id.ll_content);
        this.tableListView = (NoScrollListView)view.findViewById(R.id.table_content);
        this.scrollView = (ScrollView)view.findViewById(R.id.svContent);
        this.contentFrame = (FrameLayout)view.findViewById(R.id.flContent);
        this.mainContentView = (TextView)view.findViewById(R.id.main_content);
        this.contentView = (TextView)view.findViewById(R.id.content);
        this.confirmButton = (Button)view.findViewById(R.id.confirm);
        this.cancelButton = (Button)view.findViewById(R.id.cancel);
        this.divider = view.findViewById(R.id.divider);
        this.confirm1Button = (Button)view.findViewById(R.id.confirm1_style2);
        this.confirm2Button = (Button)view.findViewById(R.id.confirm2_style2);
        this.cancel2Button = (Button)view.findViewById(R.id.cancel_style2);
        this.divider1 = view.findViewById(R.id.divider1_style2);
        this.divider2 = view.findViewById(R.id.divider2_style2);
        this.bottomDivider = view.findViewById(R.id.bottomDivider);
        this.bottomLayout = (LinearLayout)view.findViewById(R.id.bottom);
        this.bottomStyle2Layout = (LinearLayout)view.findViewById(R.id.bottom_style2);
        if (this.maxRatio > 0.0f) {
            this.containerLayout = (MaxHeightLinearLayout)view.findViewById(R.id.container);
        }
        this.bottomStyle3Layout = (LinearLayout)view.findViewById(R.id.bottom_style3);
        this.confirmStyle3TextView = (TextView)view.findViewById(R.id.confirm_style3);
        this.cancelStyle3ImageView = (ImageView)view.findViewById(R.id.cancel_style3);
        this.bottomStyle3CancelLayout = (LinearLayout)view.findViewById(R.id.bottom_style3_cancel);
        this.onBindViews(view);
        // The mask has to be set here, before updateViews calls setText, because Linkify masks
        // take effect when text is set.
        if (this.autoLinkEnabled) {
            this.contentView.setAutoLinkMask(Linkify.WEB_URLS);
        }
    }

    /**
     * Does nothing for a null or finishing activity, and shows the dialog under an empty tag.
     */
    public void showInActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            this.show(activity.getFragmentManager(), "");
        }
    }

    /**
     * super.show throws IllegalStateException once the activity has saved its state. The fallback
     * adds the fragment with commitAllowingStateLoss, so the dialog may be lost if that state is
     * later restored.
     */
    public void show(FragmentManager fragmentManager, String string) {
        try {
            super.show(fragmentManager, string);
        }
        catch (IllegalStateException illegalStateException) {
            Functions.printException(illegalStateException);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, string);
            fragmentTransaction.commitAllowingStateLoss();
            return;
        }
    }

    public void markConfirmed() {
        this.confirmed = true;
    }

    public void setExtraFlag(boolean bl) {
        this.extraFlag = bl;
    }

    public void setExtraInt(int n) {
        this.extraInt = n;
    }

    /**
     * No-argument callback. Every call site null-checks it, so null listeners are allowed.
     */
    public static interface DialogListener {
        public void onListener();
    }

    /**
     * Forwards to onButtonClick so that subclasses can override click handling in one place.
     */
    private class ButtonClickListener
    implements View.OnClickListener {
        ButtonClickListener() {
        }

        public void onClick(View view) {
            BaseDialog.this.onButtonClick(view);
        }
    }

    /**
     * Shows the tableData rows as name/value pairs. It relies on inflater having been set in
     * updateViews before the list asks for views.
     */
    class DialogAdapter
    extends BaseAdapter {
        DialogAdapter() {
        }

        public int getCount() {
            return BaseDialog.this.tableData.length;
        }

        public Object getItem(int n) {
            return BaseDialog.this.tableData[n];
        }

        public long getItemId(int n) {
            return n;
        }

        /**
         * Recycled rows reuse their ViewHolder through the view tag. Visibility is set in both
         * branches, so a reused row never keeps a hidden or shown state from an earlier row. An
         * empty name or value hides its view.
         */
        public View getView(int n, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = BaseDialog.this.inflater.inflate(R.layout.base_dialog_adapter, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView)view.findViewById(R.id.tv_name);
                viewHolder.valueView = (TextView)view.findViewById(R.id.tv_value);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            if (!TextUtils.isEmpty(BaseDialog.this.tableData[n][0])) {
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(BaseDialog.this.tableData[n][0]);
            } else {
                viewHolder.nameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(BaseDialog.this.tableData[n][1])) {
                viewHolder.valueView.setVisibility(View.VISIBLE);
                viewHolder.valueView.setText(BaseDialog.this.tableData[n][1]);
                return view;
            } else {
                viewHolder.valueView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    class ViewHolder {
        TextView nameView;
        TextView valueView;

        ViewHolder() {
        }
    }

    /**
     * Holds a URL or inline content text, depending on protocolFullScreen.
     */
    String protocolUrl;
    /**
     * protocolChecked starts true so confirm is never blocked without a protocol;
     * bindProtocolCheck sets it false when a tick is required.
     */
    boolean protocolFullScreen, protocolChecked = true, protocolCheckable;

    /**
     * @param protocolText    协议标题，需要用《》包含
     * @param protocolUrl     协议内容
     * @param type            true 以链接方式打开协议，false 以标题和内容方式打开
     * @param protocolChecked 是否需要勾选协议
     */
    public void setProtocol(String protocolText, String protocolUrl, boolean type, boolean protocolChecked) {
        // The last argument is stored in protocolCheckable. It decides whether a tick box is shown
        // and required, while protocolChecked tracks the current tick state.
        this.protocolText = protocolText;
        this.protocolUrl = protocolUrl;
        this.protocolFullScreen = type;
        this.protocolCheckable = protocolChecked;
    }

    /**
     * The row is added and shown before the text is validated, so invalid protocol text leaves the
     * inflated row in place without a link.
     */
    private void bindProtocolCheck(final View view) {
        FrameLayout proxyView = (FrameLayout) view.findViewById(R.id.flInsideContent);
        proxyView.setVisibility(View.VISIBLE);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.protocol_check_item, null);
        proxyView.addView(layout);

        // Both 《 and 》 must be present, or the substring and span indexes below would be -1.
        if (TextUtils.isEmpty(protocolText) || TextUtils.isEmpty(protocolUrl) || !protocolText.contains("《") || !protocolText.contains("》"))
            return;
        // The resource prefix is prepended to a local copy, so the field keeps the text given to
        // setProtocol.
        String protocolText = getResources().getString(R.string.kcbkzz_title_startpart) + this.protocolText;
        // Takes the text from the first 《 up to, but not including, the first 》. Example:
        // "…《Terms》" gives "《Terms", which is passed as the title in the non-full-screen case.
        final String titleText = protocolText.substring(protocolText.indexOf("《"), protocolText.indexOf("》"));
        SpannableString ss = new SpannableString(protocolText);

        int start = ss.toString().indexOf("《");
        // The span includes both brackets. Example: "Read 《Terms》" gives start 5 and end 12.
        int end = ss.toString().indexOf("》") + 1;

        TextView hintView = (TextView) layout.findViewById(R.id.tv_hint);
        final ImageView checkImage = (ImageView) layout.findViewById(R.id.img_check);
        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Full-screen mode passes type "1" with the URL as nexturl; otherwise type "0"
                // passes titleText and the text as content. One specific app code also adds a GBK
                // encoding hint.
                if (protocolFullScreen) {
                    Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("nexturl", protocolUrl);
                    if (AppConfig.getAppCode() == 8635){
                        bundle.putString("encode_type", "GBK");
                    }
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "0");
                    bundle.putString("title", titleText);
                    bundle.putString("content", protocolUrl);
                    if (AppConfig.getAppCode() == 8635){
                        bundle.putString("encode_type", "GBK");
                    }
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }

                // When a tick is required, opening the protocol also ticks the box, which unblocks
                // confirm.
                if (!protocolCheckable)  return;
                BaseDialog.this.protocolChecked = true;
                checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.approriateness_blue));    //设置文字颜色
                ds.setUnderlineText(false);      //设置是否有下划线
            }
        };
        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A required tick starts unchecked, so confirm stays blocked until the box or the link is
        // tapped. Each tap on the box toggles the state and its image.
        if (protocolCheckable){
            protocolChecked = false;
            checkImage.setVisibility(View.VISIBLE);
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!protocolChecked){
                        protocolChecked = true;
                        checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                    }else {
                        protocolChecked = false;
                        checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
                    }
                }
            });
        }

        hintView.setText(ss);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows a separate one-button BaseDialog with a null listener, so its button only dismisses
     * it. When getActivity() returns null, showInActivity shows nothing.
     */
    public void showAlert(String title, String msg) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(title);
        dialog.setContentText(msg);
        dialog.setRightButton("确认", null);
        dialog.showInActivity(getActivity());
    }
}
