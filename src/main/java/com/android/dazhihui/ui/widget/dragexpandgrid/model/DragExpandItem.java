package com.android.dazhihui.ui.widget.dragexpandgrid.model;

/**
 * A child entry under an item of the drag-expand function grid. The app's own entries (the
 * grid's "更多") are made with an empty list of them.
 */
public class DragExpandItem {
}
