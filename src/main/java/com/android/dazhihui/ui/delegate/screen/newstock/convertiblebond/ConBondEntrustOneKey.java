package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * The convertible-bond subscription tab (可转债申购). Its tab host gives it a listener only while
 * the account's new-bond flag is set, and the tab then shows its red dot.
 */
public class ConBondEntrustOneKey extends DelegateBaseFragment {

    /** Told when the tab's title should carry the new-bond dot. */
    public interface OnBadgeListener {
        void onShowBadge();
    }

    public void setOnBadgeListener(OnBadgeListener listener) {
        listener.onShowBadge();
    }
}
