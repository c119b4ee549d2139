/*
 * Holds off a subclass's lazyLoad until markReady has been called and the page is visible to the
 * user. The ready flag is never cleared, so each later visible hint loads again.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

public abstract class TradeTabViewBaseFragment extends DelegateBaseFragment {

    private boolean firstSetUp;

    protected void lazyLoad() {}

    public final void markReady() {
        firstSetUp = true;
        loadIfReady();
    }

    private boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            loadIfReady();
        } else {
            visible = false;
            onVisibilityLost();
        }
    }

    // 已准备好且对用户可见时才加载
    private void loadIfReady() {
        if (firstSetUp && visible) {
            lazyLoad();
        }
    }

    /**
     * Empty hook run when the page stops being visible.
     */
    private void onVisibilityLost() {}
}
