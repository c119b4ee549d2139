/*
 * Builds a three-column grid of twelve buttons inside a non-focusable PopupWindow. Each button
 * hands its label to press, which edits the current EditText at its selection. show and hide
 * manage the popup, and setTouchX moves the cursor; setEditText can switch the field at any time.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;

/**
 * The app's own digit keyboard for account and password fields, shown at the bottom of the
 * window in place of the system keyboard. 完成 hides it and tells the hide listener.
 */
public class KeyboardPopup {
    /**
     * Laid out row by row in three columns: 1-3, 4-6, 7-9, then 删除, 0, 完成; press matches the two
     * word keys by their labels.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "完成"};

    private final Activity activity;
    private final View anchor;
    private final PopupWindow popup;
    private EditText editText;
    private KeyboardHideListener hideListener;

    public interface KeyboardHideListener {
        void onKeyboardHide();
    }

    /** @param anchor a view of the window to show in; null for the activity's window */
    public KeyboardPopup(Context context, Activity activity, EditText editText, View anchor) {
        this.activity = activity;
        this.editText = editText;
        this.anchor = anchor;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        grid.setBackgroundColor(Color.LTGRAY);
        for (final String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            grid.addView(button);
        }
        // Not focusable, so the popup does not take focus from the field being typed into; it
        // fills the window's width, and its height fits the grid.
        this.popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    private void press(String key) {
        // 完成 works even with no field set, and it tells the listener after dismissing.
        if ("完成".equals(key)) {
            hide();
            if (this.hideListener != null) {
                this.hideListener.onKeyboardHide();
            }
            return;
        }
        if (this.editText == null) {
            return;
        }
        Editable text = this.editText.getText();
        // Selection offsets are -1 when the field has no selection, so start is clamped to zero
        // and end is kept at least start. Example: a cursor at 3 gives start 3, end 3.
        int start = Math.max(0, this.editText.getSelectionStart());
        int end = Math.max(start, this.editText.getSelectionEnd());
        // 删除 removes the selected range if there is one, else the single character before the
        // cursor; at offset 0 with nothing selected it does nothing. Example: text 1234 with the
        // cursor at 3 becomes 124.
        if ("删除".equals(key)) {
            if (end > start) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else {
            // A digit replaces the selection, or is inserted at the cursor when start equals end.
            text.replace(start, end, key);
        }
    }

    public void show() {
        // Calling show while it is already showing, or while the activity is finishing, does
        // nothing.
        if (this.popup.isShowing() || this.activity.isFinishing()) {
            return;
        }
        View parent = this.anchor != null ? this.anchor : this.activity.getWindow().getDecorView();
        // The parent view only supplies the window; the popup sits at the window's bottom edge
        // with no offset.
        this.popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return this.popup.isShowing();
    }

    public void hide() {
        if (this.popup.isShowing()) {
            this.popup.dismiss();
        }
    }

    /** The field the keys type into. */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /** Puts the cursor of the field at the character under x (where the user touched it). */
    public void setTouchX(float x) {
        if (this.editText != null) {
            // Probes the vertical middle of the field, so only x picks the character; x is in the
            // field's own coordinates.
            int offset = this.editText.getOffsetForPosition(x, this.editText.getHeight() / 2f);
            // The offset is checked against the text length before setSelection, which throws for
            // an out-of-range offset.
            if (offset >= 0 && offset <= this.editText.length()) {
                this.editText.setSelection(offset);
            }
        }
    }

    public void setKeyboardHideListener(KeyboardHideListener listener) {
        this.hideListener = listener;
    }
}
