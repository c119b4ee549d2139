package com.android.dazhihui.ui.model;

import java.util.ArrayList;

/** The rows of a confirm dialog's table: {label, value} in the order added. */
public class DialogModel {
    private final ArrayList<String[]> rows = new ArrayList<String[]>();

    public static DialogModel create() {
        return new DialogModel();
    }

    public DialogModel add(String label, String value) {
        rows.add(new String[]{label, value == null ? "" : value});
        return this;
    }

    /** The rows, as BaseDialog.setTableData takes them. */
    public ArrayList<String[]> getTableList() {
        return rows;
    }
}
