package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MenuManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.SlideableFrame;

/**
 * The main screen: a SlideableFrame whose front page is the tab area (MainContainer) and whose left
 * drawer is the settings menu (SettingFragment). Started with extra TAB_ID (a FragmentSwitcher id, the
 * group in the high four bits) it shows that page and its tab; with "fragment_index" too, the tab's page selects
 * that sub-page.
 */
public class MainScreen extends BaseActivity implements SlideableFrame.FragmentProvider {
	public static final String TAB_ID = "TAB_ID";
	public static final String FRAGMENT_INDEX = "fragment_index";

	private SlideableFrame slideableFrame;
	private MainContainer mainContainer;
	private Fragment leftFragment;

	@Override
	protected void init(Bundle savedInstanceState) {
		// the news tabs' menu is fetched as the program starts, so the news tab finds it ready
		MenuManager.getInstance().loadNewsMenuConfig(this);
		setContentView(R.layout.main_screen);
		// a screen built again (after a rotation) finds its pages restored under their class names
		Fragment front = getSupportFragmentManager().findFragmentByTag(MainContainer.class.getSimpleName());
		mainContainer = front instanceof MainContainer ? (MainContainer) front : new MainContainer();
		Fragment left = getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
		leftFragment = left != null ? left : createLeftFragment();
		slideableFrame = (SlideableFrame) findViewById(R.id.slideable_frame);
		slideableFrame.setObserver(this);
		openTab(getIntent());
	}

	/** The drawer page: the settings menu. */
	private Fragment createLeftFragment() {
		return new SettingFragment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openTab(intent);
	}

	/** Shows the page of the FragmentSwitcher id TAB_ID (again when it is in front) and passes fragment_index to it. */
	private void openTab(Intent intent) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras == null || !extras.containsKey(TAB_ID)) {
			return;
		}
		selectTab(1);
		BaseFragment before = mainContainer.getCurrentPage();
		BaseFragment page = mainContainer.showPage(extras.getInt(TAB_ID));
		if (page != null && page == before) {
			// already in front (e.g. back from a login it opened): shown again, so it refreshes
			page.show();
		}
		if (page != null && extras.containsKey(FRAGMENT_INDEX) && page.getView() != null) {
			page.setSubFragmentIndex(extras.getInt(FRAGMENT_INDEX), 0);
		}
	}

	/** Shows tab index (0 home, 1 market, 2 news, 3 trade, 4 my). */
	public void switchTab(int index) {
		mainContainer.switchTab(index);
	}

	/** Shows page of the frame: 0 the left drawer, 1 the tab area. */
	public void selectTab(int page) {
		slideableFrame.setCurrentItem(page);
	}

	public MainContainer getMainContainer() {
		return mainContainer;
	}

	@Override
	public Fragment getLeftFragment() {
		return leftFragment;
	}

	@Override
	public Fragment getFrontFragment() {
		return mainContainer;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		mainContainer.changeLookFace(mode);
	}
}
