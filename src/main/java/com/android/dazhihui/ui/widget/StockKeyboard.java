package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The search screen's keyboard with three modes: 0 the code keys (as SearchPopup), 1 the letter
 * keys (for the initials of a name), 2 the system keyboard (for Chinese). Its "搜索" key asks the
 * listener to search now; the listener also hears each mode change (-1 when hidden).
 */
public class StockKeyboard extends SearchPopup {
    static final String KEY_SEARCH = "搜索";
    private static final String[][] LETTER_ROWS = {
            {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
            {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
            {"Z", "X", "C", "V", "B", "N", "M", KEY_DELETE},
            {KEY_CLEAR, KEY_HIDE, KEY_SEARCH}};

    public interface OnKeyboardListener {
        void onModeChanged(int mode);

        void onSearch();
    }

    /** The mode shown last (0 at start); show(currentMode) brings it back. */
    public int currentMode = 0;
    private final LinearLayout letters;
    private OnKeyboardListener listener;

    public StockKeyboard(Object anchor, Activity activity, EditText editText, View parent) {
        super(anchor, activity, editText, parent);
        letters = addPanel(LETTER_ROWS);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    /** Shows the keyboard in the mode (0 codes, 1 letters, 2 system keyboard). */
    public void show(int mode) {
        currentMode = mode;
        super.hide();
        letters.setVisibility(View.GONE);
        if (mode == 0) {
            super.show();
        } else if (mode == 1) {
            hideSoftInput();
            letters.setVisibility(View.VISIBLE);
        } else {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }
        if (listener != null) {
            listener.onModeChanged(mode);
        }
    }

    @Override
    public void hide() {
        super.hide();
        letters.setVisibility(View.GONE);
        hideSoftInput();
        if (listener != null) {
            listener.onModeChanged(-1);
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing() || letters.getVisibility() == View.VISIBLE;
    }

    @Override
    void press(String key) {
        if (KEY_SEARCH.equals(key)) {
            if (listener != null) {
                listener.onSearch();
            }
        } else {
            super.press(key);
        }
    }
}
