/*
 * Callback base whose stage methods do nothing, so callers override only the outcomes they need.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.group;

public class GroupCallback<T, F> {
    public void onFailure(F failure) {}
    public void onSuccess(T result) {}
    public void onStart() {}
}
