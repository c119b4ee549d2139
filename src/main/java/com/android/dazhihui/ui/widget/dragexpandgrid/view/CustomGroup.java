package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

/**
 * The screen that edits the function grid: it keeps the edit mode and is told of each swap and
 * removal the grid makes.
 */
public interface CustomGroup {
    boolean isEditMode();

    /** Enters or leaves edit mode; position is the item it concerns. */
    void setEditMode(boolean editMode, int position);

    void onItemSwapped(int from, int to);

    void onItemRemoved(int position, FunctionItemInfo item);
}
