package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The stock-code keyboard that takes the place of the system keyboard on the search screens: a
 * key panel at the bottom of the parent view typing into one EditText. Keys: the digits, the
 * code heads 600 / 000 / 300 / 002, delete, clear and hide.
 */
public class SearchPopup {
    static final String KEY_DELETE = "删除";
    static final String KEY_CLEAR = "清空";
    static final String KEY_HIDE = "隐藏";
    private static final String[][] ROWS = {
            {"600", "1", "2", "3", KEY_DELETE},
            {"000", "4", "5", "6", KEY_CLEAR},
            {"300", "7", "8", "9", KEY_HIDE},
            {"002", "0"}};

    protected final Activity activity;
    protected final EditText editText;
    private final ViewGroup host;
    private final LinearLayout panel;

    /**
     * @param anchor the screen the keyboard belongs to
     * @param parent the view whose bottom the key panel goes to (a ViewGroup; the activity's
     *               content view when null)
     */
    public SearchPopup(Object anchor, Activity activity, EditText editText, View parent) {
        this.activity = activity;
        this.editText = editText;
        host = (ViewGroup) (parent instanceof ViewGroup ? parent : activity.findViewById(android.R.id.content));
        panel = addPanel(ROWS);
    }

    /** The key panel at the bottom of the activity's content view. */
    public SearchPopup(Object anchor, Activity activity, EditText editText) {
        this(anchor, activity, editText, null);
    }

    /** Adds a hidden key panel with these rows at the bottom of the host view. */
    protected LinearLayout addPanel(String[][] rows) {
        LinearLayout keys = new LinearLayout(activity);
        keys.setOrientation(LinearLayout.VERTICAL);
        keys.setBackgroundColor(0xFF2A2E35);
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(activity);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (final String key : row) {
                Button button = new Button(activity);
                button.setText(key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            keys.addView(line);
        }
        keys.setVisibility(View.GONE);
        if (host instanceof LinearLayout) {
            host.addView(keys, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            host.addView(keys, new android.widget.FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return keys;
    }

    /** Types one key into the edit text (at the cursor), or deletes, clears or hides. */
    void press(String key) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (KEY_DELETE.equals(key)) {
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (KEY_CLEAR.equals(key)) {
            text.clear();
        } else if (KEY_HIDE.equals(key)) {
            hide();
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), key);
        }
    }

    public void show() {
        hideSoftInput();
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /** Puts the cursor back at the end of the text, where the next key goes. */
    public void reset() {
        editText.setSelection(editText.getText().length());
    }

    /** Closes the system keyboard if it is open for the edit text. */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
