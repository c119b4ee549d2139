/*
 * Shows three tab buttons from an inflated layout, keeps one of them styled as selected, and
 * reports taps to one listener as indexes 0, 1 and 2. The constructor inflates the layout, looks
 * up the buttons and selects tab 0, and only then wires up clicks, so the buttons exist before
 * setSelected uses them. onClick maps the tapped button's id to its index, tells the listener
 * first and then restyles. The first selection of tab 0 is made before any listener can be set, so
 * no listener hears about it.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

/**
 * 账户分析报告标签选择控件
 */
public class AccountDiagnosisTitleSelector extends LinearLayout implements View.OnClickListener {

    private Button btnPosition;
    private Button btnStock;
    private Button btnAction;
    /**
     * Optional; while null, taps only restyle the buttons. Each setter call replaces the previous
     * listener.
     */
    private OnTitleSelectedListener listener;

    public AccountDiagnosisTitleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.accountdoagnosis_title_selector_layout, this);
        findViews();
        initSelection();
        setListeners();
    }

    /**
     * Must run after inflation, because the ids are looked up among the children just added, and
     * setSelected dereferences all three fields.
     */
    public void findViews() {
        btnPosition = (Button) findViewById(R.id.btn_positon);
        btnStock = (Button) findViewById(R.id.btn_stock);
        btnAction = (Button) findViewById(R.id.btn_action);
    }

    public void initSelection() {
        setSelected(0);
    }

    public void setListeners() {
        btnPosition.setOnClickListener(this);
        btnStock.setOnClickListener(this);
        btnAction.setOnClickListener(this);
    }

    /**
     * The chosen button gets blue text and the bottom-line drawable, and the other two get gray
     * text on the plain background, so one tab looks selected at a time. An index other than 0, 1
     * or 2 changes nothing.
     */
    private void setSelected(int index) {
        switch (index) {
            case 0:
                btnPosition.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                btnPosition.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                btnStock.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                btnStock.setBackgroundResource(R.color.captial_analysis_bg);
                btnAction.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                btnAction.setBackgroundResource(R.color.captial_analysis_bg);
                break;
            case 1:
                btnStock.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                btnStock.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                btnPosition.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                btnPosition.setBackgroundResource(R.color.captial_analysis_bg);
                btnAction.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                btnAction.setBackgroundResource(R.color.captial_analysis_bg);
                break;
            case 2:
                btnAction.setTextColor(getResources().getColor(R.color.captial_stock_blue));
                btnAction.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
                btnPosition.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                btnPosition.setBackgroundResource(R.color.captial_analysis_bg);
                btnStock.setTextColor(getResources().getColor(R.color.captial_stock_gray));
                btnStock.setBackgroundResource(R.color.captial_analysis_bg);
                break;
        }
    }

    public void setPositionDiagnosisTitleSelectorListener(OnTitleSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives 0, 1 or 2 for the tapped tab, and is called even when that tab is already selected.
     */
    public interface OnTitleSelectedListener {
        void onTabSelected(int index);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from views other than the three buttons are ignored.
        if (id == R.id.btn_positon) {
            if (listener != null) {
                listener.onTabSelected(0);
            }
            setSelected(0);
        } else if (id == R.id.btn_stock) {
            if (listener != null) {
                listener.onTabSelected(1);
            }
            setSelected(1);
        } else if (id == R.id.btn_action) {
            if (listener != null) {
                listener.onTabSelected(2);
            }
            setSelected(2);
        }
    }

}
