package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The order form's quantity keyboard: digits, 00, delete, clear and hide, over the quantity
 * available (可用). Its QuickCount turns the available quantity into the all / half / third /
 * quarter order sizes: whole lots of 100 shares (on the science board any size from 200 shares
 * up); selling all takes every share, odd lot included.
 */
public class CountInputPanel extends SearchPopup {
    private static final String[][] ROWS = {
            {"1", "2", "3", KEY_DELETE},
            {"4", "5", "6", KEY_CLEAR},
            {"7", "8", "9", KEY_HIDE},
            {"00", "0"}};

    private final LinearLayout countPanel;
    private final TextView availableText;
    private final QuickCount quickCount = new QuickCount();
    private boolean sellMode;
    private boolean scienceMode;

    public CountInputPanel(Object anchor, Activity activity, EditText editText, View parent) {
        super(anchor, activity, editText, parent);
        countPanel = addPanel(ROWS);
        availableText = new TextView(activity);
        availableText.setTextColor(0xFFFFFFFF);
        availableText.setPadding(16, 8, 16, 8);
        countPanel.addView(availableText, 0);
    }

    /** The order sizes of the quick buttons. */
    public class QuickCount {
        public int all(int available) {
            return part(available, 1);
        }

        public int half(int available) {
            return part(available, 2);
        }

        public int third(int available) {
            return part(available, 3);
        }

        public int quarter(int available) {
            return part(available, 4);
        }

        private int part(int available, int parts) {
            if (sellMode && parts == 1) {
                return available;
            }
            int count = available / parts;
            if (scienceMode) {
                return count >= 200 ? count : 0;
            }
            return count - count % 100;
        }
    }

    public QuickCount getQuickCount() {
        return quickCount;
    }

    public void setAvailable(int available) {
        availableText.setText("可用 " + available);
    }

    public void setSellMode(boolean sellMode) {
        this.sellMode = sellMode;
    }

    /** Lots of 100 shares. */
    public void setNormalMode() {
        scienceMode = false;
    }

    /** The science board: any size from 200 shares up. */
    public void setScienceMode() {
        scienceMode = true;
    }

    @Override
    public void show() {
        super.hide();
        hideSoftInput();
        countPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        countPanel.setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return countPanel.getVisibility() == View.VISIBLE;
    }
}
