/*
 * Hosts the trade screen: a child menu fragment for one of three account modes (0, 1 or 2, built
 * in createFragment) sits in a content frame under a DzhHeader that shows either tabs or a single
 * title. Tab clicks pass through beforeCheckedChanged, which may start a credit-account login, and
 * then onTabChecked, which calls switchAccount. switchAccount either keeps the current login, logs
 * in a listed account through requestWithLogin, or opens TradeLoginJz. Login results return
 * through onLoginSuccess and onLoginFailed, which show the fragment for TradeSession.accountMode
 * and move the header to the matching tab. The accountSwitching field and the static flags
 * TradeLoginJz.accountSwitched and TradeManager.accountChanged are read and cleared together in
 * checkAccountState on each resume.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.AccountInfo;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenu;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyRadioButton;
import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;
import com.android.dazhihui.ui.widget.tipsview.ShowChangeAccountTipsView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class DelegateMainFragment extends BaseFragment implements TradeManager.TradeListener,
        DzhHeader.BeforeCheckedChangeListener, DzhHeader.CheckedChangeListener,
        DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private View rootView;
    /**
     * Child fragment manager, null until initViews runs; showFragment does nothing while it is
     * null.
     */
    private FragmentManager fragmentManager;
    /**
     * Menu fragment now on screen; showFragment replaces it, and show, beforeHidden and theme
     * changes are forwarded to it.
     */
    private BaseFragment currentFragment;
    private DzhHeader header;
    /**
     * Mode of the last checked tab, as mapped by tabIndexOf, not the tab position.
     */
    private int selectedTabIndex;
    /**
     * Set before TradeLoginJz is launched, so checkAccountState can tell a return from that screen
     * without a completed switch.
     */
    private boolean accountSwitching;
    private ShowChangeAccountTipsView changeAccountTips;

    /**
     * The three titles double as keys in tabIndexOf, which maps them to modes 0, 1 and 2.
     */
    private final String normalTitle = "普通交易";
    private final String marginTitle = "融资融券";
    private final String optionTitle = "个股期权";

    /**
     * Filled once by loadTabNames. Disabled modes are left out, so a tab position need not equal
     * its mode.
     */
    private List<String> tabNames = new ArrayList<String>();

    protected boolean hidden = false;
    Dialog reloginDialog;
    /**
     * Set just before a programmatic setSelection, so the resulting onTabChecked only records the
     * index and does not call switchAccount; onTabChecked clears it.
     */
    private boolean suppressTabSwitch = false;
    String tag = "DelegateMainFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.delegate_main_fragment, null);
        initViews();
        // show() returns early if the fragment is not yet added.
        show();
        return rootView;
    }

    private void initViews() {
        loadTabNames();
        fragmentManager = getChildFragmentManager();
        header = (DzhHeader) rootView.findViewById(R.id.dzhHeader);
        header.setOnCheckedChangeListener(this);
        if (AppConfig.isTradeLoginFirst()) {
            // Tabs cannot change while logged in without a credit account
            header.setRbBgChangeListener(new DzhHeader.RbBgChangeListener() {
                @Override
                public boolean canChange(MyRadioButton v) {
                    // An unchecked button with id 0 may not become checked.
                    if (!v.isChecked() && com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn() && v.getId() == 0
                            && TextUtils.isEmpty(TradeConstants.creditAccount)) {
                        return false;
                    }
                    // A checked button with a positive id may not change state.
                    if (v.isChecked() && com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn() && v.getId() > 0
                            && TextUtils.isEmpty(TradeConstants.creditAccount)) {
                        return false;
                    }
                    return true;
                }
            });
            // The before-checked hook is registered only in the login-first setup.
            header.setBeforeCheckedChangeListener(this);
        }
        refreshHeader();
    }

    /**
     * Picks the header layout for the login state and tab count. Setup re-runs only when the
     * current title style differs from the wanted one, so repeated calls leave the header alone.
     */
    public void refreshHeader() {
        if (AppConfig.isTradeLoginFirst() && !com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
            if (header != null
                    && (header.getTitleObj() == null
                    || header.getTitleObj().style != 32)) {
                header.setup(getActivity(), this);

                // Logged out in the login-first setup: switchAccount with mode 0 and no account
                // either reuses a saved login or just shows the mode 0 fragment.
                switchAccount(0, "");
            }
        } else {
            if (AppConfig.isTradeLoginFirst() && com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn() && currentFragment == null) {
                // First call after a login-first login: no fragment is shown yet, so mode 0 is
                // shown directly.
                showFragment(0);
            } else {
                if (tabNames != null) {
                    if (tabNames.size() > 1) {
                        if (header != null
                                && (header.getTitleObj() == null
                                || header.getTitleObj().style != DzhHeader.STYLE_TABS)) {
                            // The tab names must be set before setup, because createTitleObj reads
                            // tabNames.size() during setup to choose the tab style.
                            header.setTabNames(tabNames); header.setup(getActivity(), this);
                            header.setSelection(0, 0);
                        }
                    } else {
                        if (header != null
                                && (header.getTitleObj() == null
                                || header.getTitleObj().style != 32)) {
                            header.setup(getActivity(), this);

                            // A single tab needs no tab switch, so mode 0 content is prepared
                            // straight away.
                            switchAccount(0, "");
                        }
                    }
                }
            }
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    public void beforeHidden() {
        super.beforeHidden();
        if (currentFragment != null) {
            currentFragment.beforeHidden();
        }
    }

    /**
     * Run from onResume after returning from login screens. A switch that TradeLoginJz did not
     * confirm just clears the flags. Otherwise a fragment that does not match the account mode is
     * replaced when a switch happened while logged in, and the change tip is shown. All three
     * flags are cleared at the end, so each switch is handled once.
     */
    public void checkAccountState() {
        if (accountSwitching && !TradeLoginJz.accountSwitched) {
            accountSwitching = false;
            TradeLoginJz.accountSwitched = false;
            TradeManager.accountChanged = false;
            return;
        }

        if (isTabMismatch()) {
            if (!TradeLoginJz.accountSwitched && !TradeManager.accountChanged || !com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
                com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn();
            } else {
                showFragment(TradeSession.accountMode);
                selectCurrentAccountTab();
            }
        }

        if ((TradeLoginJz.accountSwitched || TradeManager.accountChanged) && com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
            showChangeAccountTips();
        }
        accountSwitching = false;
        TradeLoginJz.accountSwitched = false;
        TradeManager.accountChanged = false;
    }

    /**
     * The view is created once and reused; the sure button only dismisses it.
     */
    private void showChangeAccountTips() {
        if (changeAccountTips == null) {
            changeAccountTips = new ShowChangeAccountTipsView(getActivity());
        }
        changeAccountTips
                .setOnSureListener(
                        new BaseTipsView.OnSureListener() {
                            @Override
                            public void onSure(BaseTipsView view) {
                                view.dismiss(getActivity());
                            }
                        });
        changeAccountTips.showTips(getActivity());
    }

    /**
     * True when the shown menu belongs to another mode than TradeSession.accountMode. For example,
     * MarginMenuMainFragmentNew with accountMode 0 gives true. A null currentFragment gives false.
     */
    private boolean isTabMismatch() {
        return (currentFragment instanceof TradeMenuGpNew && TradeSession.accountMode != 0)
                || (currentFragment instanceof MarginMenuMainFragmentNew
                && TradeSession.accountMode != 1)
                || (currentFragment instanceof StockOptionsMenu
                && TradeSession.accountMode != 2);
    }

    /**
     * Finds the tab whose mode equals accountMode and selects it without triggering a switch.
     * Example: tabs [normal, option] with accountMode 2 select position 1.
     */
    private void selectCurrentAccountTab() {
        if (selectedTabIndex != TradeSession.accountMode) {
            for (int i = 0; i < tabNames.size(); i++) {
                final String name = tabNames.get(i);
                int entrust = tabIndexOf(name);
                if (entrust == TradeSession.accountMode) {
                    Log.e("DelegateMainFragment", "设置tab状态=" + tabIndexOf(name));
                    suppressTabSwitch = true;
                    header.setSelection(i, -1);
                }
            }
        }
    }

    /**
     * Forwards show to the child. When logged out and the router carries a bundle, its
     * "entrust_mode" (default 0) becomes the session's entrust mode.
     */
    public void show() {
        super.show();
        Log.e(tag, "show()");
        if (!isAdded()) {
            return;
        }
        if (currentFragment != null) {
            currentFragment.show();
        }
        if (BusinessRouter.getInstance().getBundle() != null && !com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
            TradeSession.setEntrustMode(getActivity(), BusinessRouter.getInstance().getBundle().getInt("entrust_mode", 0));
        }
    }

    /**
     * Each TradeSettings.savedAccounts row holds the mode as text in column 0 and the account in
     * column 2. accountNoEmpty is taken before account may be filled from a row, so only an
     * account passed by the caller leads to the TradeLoginJz screen. Without one and without a
     * match, only the fragment for the mode is shown.
     */
    public void switchAccount(int entrust, String account) {
        boolean accountNoEmpty = !TextUtils.isEmpty(account);
        Log.e(tag, "准备切换账号");
        AccountInfo saveInfo = TradeManager.getInstance().getCurrentAccount();
        String[][] entrustAccount = TradeSettings.savedAccounts;
        if (entrustAccount != null && entrustAccount.length > 0) {
            if (TextUtils.isEmpty(account)) {
                for (int i = 0; i < entrustAccount.length; i++) {
                    // The mode is compared as text, so entrust 1 matches the row whose column 0 is
                    // "1".
                    if (entrustAccount[i][0].equals("" + entrust)) {
                        account = entrustAccount[i][2];
                        // The same account and mode as the current login: no relogin, just show
                        // that mode's menu.
                        if (saveInfo != null
                                && saveInfo.getAccount().equals(account)
                                && ("" + saveInfo.getEntrustMode()).equals("" + entrust)) {
                            Log.e("DelegateMainFragment", "不需要重新登录，切回原页面:    " + account);
                            showFragment(entrust);
                            checkLoginOut();
                            return;
                        } else {
                            Log.e("DelegateMainFragment", "要切换的账号:    " + account);
                        }
                        // Only the first row for the mode is used.
                        break;
                    }
                }
            }
            ArrayList<AccountInfo> accountList = TradeManager.getInstance().getAccountList();
            if (accountList != null && accountList.size() > 0) {
                for (AccountInfo info : accountList) {
                    // A matching entry in the logged-in account list can log in again at once,
                    // without the login screen.
                    if (info.getAccount().equals(account) && ("" + info.getEntrustMode()).equals("" + entrust)) {
                        Log.e(tag, "找到了登录账号直接登录：  " + account);
                        TradeSession.resetLogin();
                        getReloginDialog().show();
                        requestWithLogin(this, info);
                        return;
                    }
                }
            }
        }
        if (accountNoEmpty) {
            // The TradeLoginJz screen reads the bundle from BusinessRouter; checkAccountState
            // handles the outcome on resume.
            accountSwitching = true;
            Bundle params = new Bundle();
            params.putInt("entrust_mode", entrust);
            params.putString("account", account);
            BusinessRouter.getInstance().setBundle(params);
            TradeManager.getInstance().setResultCallback((TradeManager.TradeListener) null);
            ((BaseActivity) getContext()).startActivity(TradeLoginJz.class, params);
        } else {
            showFragment(entrust);
        }
    }

    /**
     * Opens TradeLoginJz with the clear-account flag set both on the router and in the bundle, and
     * the current account mode as "type".
     */
    public void reLoginAccount() {
        accountSwitching = true;
        BusinessRouter.getInstance().setClearAccount(true);
        Bundle options = new Bundle();
        options.putBoolean("clearaccount", true);
        options.putInt("type", TradeSession.accountMode);
        BusinessRouter.getInstance().setBundle(options);
        ((BaseActivity) getActivity()).startActivity(TradeLoginJz.class, options);
    }

    /**
     * Logs in with the credit account under the given mode, based on the first account in the
     * list. Without a credit account it only shows a toast. With an empty list the login is reset
     * but no new login starts.
     */
    public void switchEntrustMode(int entrust) {
        if (TextUtils.isEmpty(TradeConstants.creditAccount)) {
            showShortToast("该账号没有信用交易权限!");
            return;
        }
        TradeSession.resetLogin();

        ArrayList<AccountInfo> accountList = TradeManager.getInstance().getAccountList();
        if (accountList != null && accountList.size() > 0) {
            AccountInfo info = null;
            try {
                info = (AccountInfo) accountList.get(0).clone();
            } catch (CloneNotSupportedException e) {
                Functions.printException(e);
            }
            info.setEntrustMode(entrust);
            info.setAccount(TradeConstants.creditAccount);
            getReloginDialog().show();
            requestWithLogin(this, info);
        }
    }

    /**
     * With a login check required, the fund login is checked first and login runs only on success.
     * A failure is reported as TradeError.ERROR through onLoginFailed, like any other failed
     * login.
     */
    private void requestWithLogin(
            final TradeManager.TradeListener tradeListener, final AccountInfo accountInfo) {
        if (AppConfig.needLoginCheck()) {
            TradeManager
                    .getInstance()
                    .checkFundLogin(
                            new TradeManager.TradeCallback() {
                                @Override
                                public void onSuccess() {
                                    TradeManager.getInstance().login(tradeListener, accountInfo);
                                }

                                @Override
                                public void onFailure() {
                                    // The check can finish after the fragment is detached; the UI
                                    // work is then skipped.
                                    if (isAdded()) {
                                        getReloginDialog().cancel();
                                        DelegateMainFragment.this.onLoginFailed(TradeManager.TradeError.ERROR);
                                    }
                                }
                            },
                            false);
        } else {
            TradeManager.getInstance().login(tradeListener, accountInfo);
        }
    }

    /**
     * Tells the shown menu that the session is logged out.
     */
    public void checkLoginOut() {
        if (!com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
            currentFragment.hasLoginOut();
        }
    }

    /**
     * Created once and not cancelable by the user. Every login path shows it, and onLoginSuccess,
     * onLoginFailed or the fund-check failure cancel it.
     */
    private Dialog getReloginDialog() {
        if (reloginDialog == null) {
            reloginDialog =
                    new Dialog(
                            getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            reloginDialog.setContentView(R.layout.trade_relogin_dialog);
            reloginDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            reloginDialog.setCancelable(false);
        }
        return reloginDialog;
    }

    public void dismissReloginDialog() {
        if (reloginDialog != null && reloginDialog.isShowing()) {
            reloginDialog.cancel();
        }
    }

    /**
     * Moves the header back to the first tab when another one is checked.
     */
    public void resetHeaderSelection() {
        if (header != null && header.getMRadioGroup().getCheckedRadioButtonId() != 0) {
            header.setSelection(0, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume");
        // Logout is reported to the current menu before checkAccountState may replace it.
        checkLoginOut();
        checkAccountState();
        if (hidden) return;
    }

    /**
     * Called once from initViews; another call would append duplicate titles. Example: margin
     * disabled, options enabled gives [normal, option].
     */
    private void loadTabNames() {
        tabNames.add(normalTitle);
        if (AppConfig.isMarginEnabled()) {
            tabNames.add(marginTitle);
        }
        if (AppConfig.isStockOptionsEnabled()) {
            tabNames.add(optionTitle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hidden = true;
    }

    /**
     * Menus are kept in the child manager under their mode as tag, so switching back reuses the
     * existing instance. The old menu gets beforeHidden and is hidden, and the new one is added or
     * shown in the same transaction. commitAllowingStateLoss lets this run from login callbacks
     * after state has been saved.
     */
    private void showFragment(int entrust) {
        BaseFragment lastFragment = currentFragment;
        if (fragmentManager == null) {
            return;
        }

        BaseFragment fragment = getOrCreateFragment(fragmentManager, entrust);
        currentFragment = fragment;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (lastFragment != null) {
            lastFragment.beforeHidden();
            fragmentTransaction.hide(lastFragment);
        }

        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.flContent, fragment, "" + entrust);
        } else {
            fragmentTransaction.show(fragment);
        }

        if (currentFragment != null) {
            currentFragment.show();
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Looks up the tag, e.g. "1" for mode 1, and creates a new fragment only when none is found.
     */
    private BaseFragment getOrCreateFragment(FragmentManager fragmentManager, int entrust) {
        BaseFragment fragment =
                (BaseFragment) fragmentManager.findFragmentByTag(entrust + "");
        return fragment == null ? createFragment(entrust) : fragment;
    }

    /**
     * Mode 0 is TradeMenuGpNew, 1 is MarginMenuMainFragmentNew and 2 is StockOptionsMenu.
     */
    private BaseFragment createFragment(int entrust) {
        DelegateBaseFragment fragment = null;
        switch (entrust) {
            case 0:
                fragment = new TradeMenuGpNew();
                break;
            case 1:
                fragment = new MarginMenuMainFragmentNew();
                break;
            case 2:
                fragment = new StockOptionsMenu();
                break;
        }
        return fragment;
    }

    @Override
    public void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
        if (currentFragment != null) {
            currentFragment.changeLookFace(mode);
        }
    }

    /**
     * Clears the static login data, then brings the trade page to the front if MainScreen shows
     * another page. Finally it shows the menu for TradeSession.accountMode and syncs the tab.
     */
    @Override
    public void onLoginSuccess() {
        TradeLoginJz.justLoggedIn = false;
        TradeLoginInfoScreen.loginInfo = null;
        TradeLoginInfoScreen.loginName = null;
        getReloginDialog().cancel();
        // Bring the trade tab to the front when another page is showing
        if (!(((MainScreen) getActivity()).getMainContainer().getCurrentPage() instanceof DelegateMainFragment)) {
            Bundle bundle;
            if (BusinessRouter.getInstance().getBundle() != null) {
                bundle = BusinessRouter.getInstance().getBundle();
            } else {
                bundle = new Bundle();
            }
            // The router bundle is used up here: it is cleared, and its contents go into the
            // launch intent with TAB_ID added.
            BusinessRouter.getInstance().setBundle(null);
            Intent intent = new Intent();
            bundle.putInt("TAB_ID", 805306368);
            intent.putExtras(bundle);
            Intent launchIntent = (Intent) ActivityLauncher.launch(new DelegateRequest(getActivity(), intent, 2));
            if (!(getActivity() instanceof Activity)) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getActivity().startActivity(launchIntent);
        }
        if (selectedTabIndex != TradeSession.accountMode) {
            selectCurrentAccountTab();
        }
        showFragment(TradeSession.accountMode);
        checkLoginOut();
        selectCurrentAccountTab();
    }

    /**
     * In the login-first setup it reopens TradeLoginJz from the tracked activity with "type" set
     * to the account mode, raised to at least 0 (e.g. -1 gives 0). Otherwise the menu for the
     * current mode stays on screen.
     */
    @Override
    public void onLoginFailed(TradeManager.TradeError error) {
        Log.e(tag, "登录失败");
        getReloginDialog().cancel();
        if (AppConfig.isTradeLoginFirst()) {
            Bundle options = new Bundle();
            options.putInt("type", Math.max(TradeSession.accountMode, 0));
            BusinessRouter.getInstance().setBundle(options);
            ActivityTracker.getInstance().getCurrentActivity().startActivity(TradeLoginJz.class, options);
        } else {
            showFragment(TradeSession.accountMode);
            selectCurrentAccountTab();
        }
    }

    /**
     * Any title not among the three constants maps to 0.
     */
    private int tabIndexOf(String title) {
        if (title.equals(normalTitle)) {
            return 0;
        } else if (title.equals(marginTitle)) {
            return 1;
        } else if (title.equals(optionTitle)) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns 1 when the position already matches the mode, or after a credit login has started.
     * Returns 2 after unchecking the button when there is no credit account. Returns 0 when logged
     * out, on uncheck, or when the account list is empty.
     */
    public int beforeCheckedChanged(CompoundButton buttonView, int position, boolean isChecked) {
        if (isChecked && com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
            // The raw position is compared with the mode; they agree only while the tab order
            // matches the modes, as when all three tabs are enabled.
            if (TradeSession.accountMode == position) {
                return 1;
            }
            if (TextUtils.isEmpty(TradeConstants.creditAccount)) {
                showShortToast("该账号没有信用交易权限!");
                buttonView.setChecked(false);
                return 2;
            }
            TradeSession.resetLogin();

            ArrayList<AccountInfo> accountList = TradeManager.getInstance().getAccountList();
            if (accountList != null && accountList.size() > 0) {
                AccountInfo info = null;
                try {
                    info = (AccountInfo) accountList.get(0).clone();
                } catch (CloneNotSupportedException e) {
                    Functions.printException(e);
                }
                info.setEntrustMode(tabIndexOf(tabNames.get(position)));
                info.setAccount(TradeConstants.creditAccount);
                getReloginDialog().show();
                // accountMode is set before the login starts, so onLoginSuccess and onLoginFailed
                // show the newly chosen mode.
                TradeSession.accountMode = tabIndexOf(tabNames.get(position));
                requestWithLogin(this, info);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Only the checked event acts. The position is turned into a mode before switchAccount is
     * called with no account.
     */
    @Override
    public void onTabChecked(CompoundButton buttonView, int position, boolean isChecked) {
        if (isChecked) {
            selectedTabIndex = tabIndexOf(tabNames.get(position));
            if (suppressTabSwitch) {
                Log.e(tag, "radiobutton不做切换页面操作");
                suppressTabSwitch = false;
                return;
            } else {
                Log.e("DelegateMainFragment", "tab点击:" + selectedTabIndex);
                switchAccount(selectedTabIndex, "");
            }
        }
    }

    @Override public boolean OnChildClick(View v) {
        return false;
    }

    public void onTitleAction() {

    }

    /**
     * The header style follows the same rules as refreshHeader: the fixed "交易" title while logged
     * out in the login-first setup, tabs when there are several names, else the single tab name as
     * title.
     */
    @Override public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        if (tabNames != null) {
            if (AppConfig.isTradeLoginFirst() && !com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
                titleConfig.style = 32;
                titleConfig.title = "交易";
            } else if (tabNames.size() > 1) {
                titleConfig.style = DzhHeader.STYLE_TABS;

            } else {
                titleConfig.style = 32;
                titleConfig.title = tabNames.get(0);
            }
        }
    }
    @Override public void getTitle(DzhHeader header) {

    }
}
