package com.android.dazhihui.ui.delegate.model;

import java.util.Hashtable;

/** One row of a trade query reply: its fields by field number, and how a card list shows it. */
public class FundRecord {
    private Hashtable<String, String> data;
    private String profitValue;
    private String sortValue;
    private String typeCode;
    private String tag;
    private int codeIndex = -1;
    private int nameIndex = -1;
    private boolean expanded;

    public FundRecord() {
        this(null);
    }

    public FundRecord(Hashtable<String, String> data) {
        this.data = data == null ? new Hashtable<String, String>() : data;
    }

    public Hashtable<String, String> getData() {
        return data;
    }

    public void setData(Hashtable<String, String> data) {
        this.data = data == null ? new Hashtable<String, String>() : data;
    }

    /** Buy ("0") or sell ("1"): the row's direction field (1026). */
    public String getDirection() {
        return data.get("1026");
    }

    /** The value a card shows beside its name and colours by sign (market value or profit). */
    public String getProfitValue() {
        return profitValue;
    }

    public void setProfitValue(String profitValue) {
        this.profitValue = profitValue;
    }

    /** The value cards are ordered by, largest first. */
    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    /** The row's business code, which picks its icon (buy, sell, subscribe ...). */
    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Column positions of the code (1036) and name (1037) in the reply. */
    public void setCodeIndex(int codeIndex) {
        this.codeIndex = codeIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    /** Whether the card shows its further lines. */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The name a card shows: the security name (1037), else the fund name (1091), else the business (1083). */
    public String getDisplayName() {
        for (String key : new String[]{"1037", "1091", "1083"}) {
            String value = data.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
