package com.android.dazhihui.ui.model.stock;

/**
 * One entry of the user's own function list, stored as JSON under the "USER_SELF_DATE"
 * preference.
 */
public class FunctionItemInfo {
}
