package com.android.dazhihui.ui.screen;

/**
 * A page fragment that shows adverts. fragmentChanged tells it that it was shown (true) or hidden
 * (false), or, after a theme change, that its adverts are to be drawn again.
 */
public class AdvertBaseFragment extends BaseFragment {
	/** Whether the page is the one in front. */
	protected boolean pageShown;

	public void fragmentChanged(boolean shown) {
		pageShown = shown;
	}

	@Override
	public void show() {
		super.show();
		fragmentChanged(true);
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
		fragmentChanged(false);
	}
}
