package com.android.dazhihui.ui.delegate.query;

import java.util.Arrays;
import java.util.List;

/**
 * The field settings of the trade tables for the pages that lay out their rows themselves (the
 * cards of a query): by table number, {reply fields, their titles}, from ColumnConfig's table list.
 */
public class RequestDispatcher {
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    /** Null for a table the list lacks. */
    public List<String[]> getFieldKeys(String tableId) {
        String[][] columns = ColumnConfig.getColumns(tableId);
        return columns[1].length == 0 ? null : Arrays.asList(columns[1], columns[0]);
    }
}
