package com.mobile.update;

/**
 * Names of the card types (panType) the plugin's card replies carry.
 */
public class CardTypes {

    /** "01" debit card, "02" credit card; any other type has no name (""). */
    public static String getPanTypeName(String panType) {
        if ("01".equals(panType)) {
            return "借记卡";
        }
        if ("02".equals(panType)) {
            return "信用卡";
        }
        return "";
    }
}
