package com.android.dazhihui.ui.delegate.screen.newstock;

import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;

/** The page of the convertible-bond subscription tab (可转债申购). */
public class ConvertibleBondFragmentFactory {
    public static Fragment newInstance() {
        return new ConBondEntrustOneKey();
    }
}
