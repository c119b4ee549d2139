/*
 * Keeps exactly one of four bottom buttons selected and reports taps by index. onFinishInflate
 * wires up the inflated buttons and selects the first one, and onClick moves the selection and
 * tells the listener.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

/** The portfolio screen's bottom bar: four buttons (bottom_menu_button_1 to _4); a tap tells the listener its index, the button chosen is selected. */
public class PortfolioBottomWidget extends LinearLayout implements View.OnClickListener {
    private static final int[] BUTTONS = {R.id.bottom_menu_button_1, R.id.bottom_menu_button_2, R.id.bottom_menu_button_3, R.id.bottom_menu_button_4};
    private BottomMenuChangeListener listener;

    public interface BottomMenuChangeListener {
        void onBottomMenuChanged(int index);
    }

    public PortfolioBottomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        // The first button starts out selected, and the listener is not told of this.
        findViewById(BUTTONS[0]).setSelected(true);
    }

    public void setBottomMenuButtonChangeedListener(BottomMenuChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < BUTTONS.length; i++) {
            // The selection changes even when no listener is set. For example, tapping
            // bottom_menu_button_3 deselects the other buttons and reports index 2.
            findViewById(BUTTONS[i]).setSelected(BUTTONS[i] == v.getId());
            if (BUTTONS[i] == v.getId() && listener != null) {
                listener.onBottomMenuChanged(i);
            }
        }
    }
}
