package com.android.dazhihui.ui.delegate.screen.margin;

import java.util.Hashtable;
import java.util.List;

/**
 * Direct repayment of chosen contracts: the contract query (type 7) hands the picked contracts
 * over in selectedRows (their serial numbers) and selectedDataList (their rows) before it closes.
 */
public class MarginDirectEntrust {
    public static List<Hashtable<String, String>> selectedDataList;
    public static List<String> selectedRows;
}
