/*
 * The menu shows a fund's charge types for the customer to pick one. setItems copies the types
 * before the dialog is shown. onCreateView builds one centred row per type, in list order, and
 * attaches each type's ChargeTypeCallback as its click listener. The callback closes the menu and
 * reports the type chosen.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.menu;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The menu of a fund's charge types: one row each, a tap runs the type's callback. */
public class ChargeTypeMenuFragment extends DialogFragment {
    /**
     * Rows are built only in onCreateView, so setItems must come before the menu is shown.
     */
    private final List<FundChargeType> items = new ArrayList<>();

    public void setItems(List<FundChargeType> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        for (FundChargeType item : items) {
            TextView row = new TextView(getActivity());
            row.setText(item.getName());
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            // 48 dp converted through the display density, for example 144 px at density 3.
            row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
            // A type with no callback still gets a row, but tapping it does nothing.
            row.setOnClickListener(item.getCallback());
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return list;
    }
}
