/*
 * Hosts a four-tab trading screen (buy, sell, cancel, holdings) whose fragments receive the
 * sh_sz_type value from the intent, and whose buy and sell fragments are also flagged with
 * isHsgtTrade. init, and again onNewIntent, read the extras, bind the tab views and one shared
 * listener, then loadArguments opens the requested tab through switchTab. switchTab restyles tabs
 * and header with refreshTabs, hides the previous fragment and adds or shows the next one under
 * its index tag, so fragments persist across switches. TradeSettings decides at creation which
 * cancel and holdings fragments are built. OnChildClick routes header buttons to finishing,
 * toggling the list style or refreshing the current fragment.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.CaptialHoldingFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.data.cache.TradeSettings;

public class TradeCommonStock2 extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Four labels in tab order: buy, sell, cancel, holdings. There is no query tab, and
     * refreshTabs reads this array at each tab position.
     */
    private final String[] tabNames = {"买入", "卖出", "撤单", "持仓"};
    private TextView[] tabTexts;
    private View[] tabIndicators;
    private String[] tabTitles;
    private FragmentManager fragmentManager;
    /**
     * Cached chart style, re-read from AppConfig before most uses; OnChildClick derives the
     * toggled style from it.
     */
    private ChartStyle lookFace;
    public DzhHeader header;
    /**
     * Selected tab index, 0 to 3, which is also the tag of that tab's fragment.
     */
    private int currentType = 0;
    /**
     * Fragment now on screen; it may be null after switchTab is given an index with no fragment.
     */
    private BaseFragment currentFragment;
    /**
     * Previous tab index, compared with the new one to pick the slide direction when animation is
     * on.
     */
    private int lastIndex;
    public String stockCode;
    public String stockAccount;
    public String price;
    public String amount;
    /**
     * Value of the sh_sz_type extra, copied into the arguments of every fragment createFragment
     * builds except TradeCancel.
     */
    private int shType;
    private Bundle extras;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_layout);
        this.extras = getIntent().getExtras();
        initViews();
        bindListeners();
        loadArguments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.extras = intent.getExtras();
        initViews();
        bindListeners();
        loadArguments();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.trade_header);
        // Four slots; position i matches tabNames[i]. The layout's search row is hidden, leaving
        // four visible tabs.
        this.tabTexts = new TextView[4];
        this.tabIndicators = new View[4];
        this.tabTexts[0] = (TextView) findViewById(R.id.tv_buy);
        this.tabIndicators[0] = findViewById(R.id.vBuy);
        this.tabTexts[1] = (TextView) findViewById(R.id.tv_sell);
        this.tabIndicators[1] = findViewById(R.id.vSell);
        this.tabTexts[2] = (TextView) findViewById(R.id.tv_cancel);
        this.tabIndicators[2] = findViewById(R.id.vCancel);
        this.tabTexts[3] = (TextView) findViewById(R.id.tv_cc);
        this.tabIndicators[3] = findViewById(R.id.vCc);
        TextView tvCc = this.tabTexts[3];
        tvCc.setText("持仓");
        ((RelativeLayout) findViewById(R.id.ll_search)).setVisibility(View.GONE);
    }

    public void refreshTabs() {
        // Every tab is reset to the unselected style, then only the one at currentType is
        // restyled. For example, with currentType 3 the holdings tab gets blue 18sp text and a
        // visible indicator, and the other three stay at 15sp with hidden indicators.
        this.tabTitles = this.tabNames;
        for (int i = 0; i < this.tabTexts.length; i++) {
            this.tabTexts[i].setText(this.tabTitles[i]);
            this.tabTexts[i].setTextColor(-13421773);
            this.tabTexts[i].setTextSize(15.0f);
            this.tabIndicators[i].setVisibility(View.INVISIBLE);
            if (this.currentType == i) {
                this.tabTexts[i].setTextColor(getResources().getColor(R.color.bule_color));
                this.tabTexts[i].setTextSize(18.0f);
                this.tabIndicators[i].setVisibility(View.VISIBLE);
            }
        }
        // Buy and sell clear the header's right image. Cancel shows a card or list icon by chart
        // style. An index outside 0..3 highlights nothing and leaves the header alone.
        switch (this.currentType) {
            case 0:
                this.header.setTitle("买入");
                this.header.setRightImage(null);
                return;
            case 1:
                this.header.setTitle("卖出");
                this.header.setRightImage(null);
                return;
            case 2:
                this.header.setTitle("撤单");
                this.lookFace = AppConfig.getInstance().getChartStyle();
                if (this.lookFace == ChartStyle.ORIGINAL) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                    return;
                } else if (this.lookFace == ChartStyle.NEW) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                    return;
                } else {
                    return;
                }
            case 3:
                this.header.setTitle("持仓");
                // With the old holding page the right image is left as it was; only the new page
                // gets the style icon.
                if (TradeSettings.isNewHoldingPage()) {
                    this.lookFace = AppConfig.getInstance().getChartStyle();
                    if (this.lookFace == ChartStyle.ORIGINAL) {
                        this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                        return;
                    } else if (this.lookFace == ChartStyle.NEW) {
                        this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void loadArguments() {
        this.lookFace = AppConfig.getInstance().getChartStyle();
        // Missing type or sh_sz_type extras read as 0, so the buy tab opens by default.
        this.currentType = this.extras.getInt("type");
        this.stockCode = this.extras.getString("scode");
        this.stockAccount = this.extras.getString("saccount");
        this.price = this.extras.getString("sprice");
        this.amount = this.extras.getString("amount");
        this.shType = this.extras.getInt("sh_sz_type");
        this.header.setup(this, this);
        // The fragment manager must be set before switchTab, which skips all fragment work while
        // it is null.
        this.fragmentManager = getSupportFragmentManager();
        switchTab(this.currentType, false);
    }

    private void bindListeners() {
        // One listener instance serves all four tabs and tells them apart by view id.
        TradeCommonStock2TabListener tabListener = new TradeCommonStock2TabListener();
        for (int i = 0; i < this.tabTexts.length; i++) {
            this.tabTexts[i].setOnClickListener(tabListener);
        }
    }

    class TradeCommonStock2TabListener implements View.OnClickListener {
        TradeCommonStock2TabListener() {
        }

        @Override
        public void onClick(View v) {
            // Each branch returns early when its tab is already selected. Otherwise it sets
            // currentType and updates the header's right image; buy, sell and cancel also record a
            // statistics count. Holdings sets a style icon only when the new holding page is
            // enabled.
            int i = v.getId();
            TradeEntrustMain currentFragment;
            if (i == R.id.tv_buy) {
                if (TradeCommonStock2.this.currentType != 0) {
                    TradeCommonStock2.this.currentType = 0;
                    TradeCommonStock2.this.header.setRightImage(null);
                    Functions.statisticsCount("", 1350);
                } else {
                    return;
                }
            } else if (i == R.id.tv_sell) {
                if (TradeCommonStock2.this.currentType != 1) {
                    TradeCommonStock2.this.currentType = 1;
                    TradeCommonStock2.this.header.setRightImage(null);
                    Functions.statisticsCount("", 1351);
                } else {
                    return;
                }
            } else if (i == R.id.tv_cancel) {
                if (TradeCommonStock2.this.currentType != 2) {
                    TradeCommonStock2.this.currentType = 2;
                    TradeCommonStock2.this.lookFace = AppConfig.getInstance().getChartStyle();
                    if (TradeCommonStock2.this.lookFace == ChartStyle.ORIGINAL) {
                        TradeCommonStock2.this.header.setRightImage(TradeCommonStock2.this.getResources().getDrawable(R.drawable.card));
                    } else if (TradeCommonStock2.this.lookFace == ChartStyle.NEW) {
                        TradeCommonStock2.this.header.setRightImage(TradeCommonStock2.this.getResources().getDrawable(R.drawable.list));
                    }
                    Functions.statisticsCount("", 1352);
                } else {
                    return;
                }
            } else if (i == R.id.tv_cc) {
                if (TradeCommonStock2.this.currentType != 3) {
                    TradeCommonStock2.this.currentType = 3;
                    if (TradeSettings.isNewHoldingPage()) {
                        TradeCommonStock2.this.lookFace = AppConfig.getInstance().getChartStyle();
                        if (TradeCommonStock2.this.lookFace == ChartStyle.ORIGINAL) {
                            TradeCommonStock2.this.header.setRightImage(TradeCommonStock2.this.getResources().getDrawable(R.drawable.card));
                        } else if (TradeCommonStock2.this.lookFace == ChartStyle.NEW) {
                            TradeCommonStock2.this.header.setRightImage(TradeCommonStock2.this.getResources().getDrawable(R.drawable.list));
                        }
                    }
                } else {
                    return;
                }
            }
            // clearEntrustInput is called on the entrust fragment before leaving it; that fragment
            // is only hidden and is reused when its tab is chosen again.
            if (TradeCommonStock2.this.currentFragment instanceof TradeEntrustMain) {
                currentFragment = (TradeEntrustMain) TradeCommonStock2.this.currentFragment;
                currentFragment.clearEntrustInput();
            }
            TradeCommonStock2.this.switchTab(TradeCommonStock2.this.currentType, false);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.currentFragment instanceof TradeEntrustMain) {
            this.currentFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a tab's fragment only when none exists under its tag, so TradeSettings values read
     * here apply only at creation. Any index outside 0..3 yields null.
     */
    private BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 0:
                // Buy and sell share TradeEntrustMain and differ only in type; both are flagged
                // isHsgtTrade and carry sh_sz_type.
                fragment = new TradeEntrustMain();
                Bundle args = new Bundle();
                args.putInt("type", 0);
                args.putBoolean("isHsgtTrade", true);
                args.putInt("sh_sz_type", this.shType);
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new TradeEntrustMain();
                Bundle args2 = new Bundle();
                args2.putInt("type", 1);
                args2.putBoolean("isHsgtTrade", true);
                args2.putInt("sh_sz_type", this.shType);
                fragment.setArguments(args2);
                break;
            case 2:
                // Cancel mode 0 uses GgtQueryFragment with a fixed category and sh_sz_type; any
                // other mode uses TradeCancel with no arguments.
                if (TradeSettings.getCancelMode() == 0) {
                    fragment = new GgtQueryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category", 12656);
                    bundle.putInt("sh_sz_type", this.shType);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = new TradeCancel();
                break;
            case 3:
                // The holding page setting picks the fragment class, and both classes get the same
                // category and sh_sz_type arguments.
                if (TradeSettings.isNewHoldingPage()) {
                    fragment = new CapitalHoldNewFragment();
                } else {
                    fragment = new CaptialHoldingFragment();
                }
                Bundle args3 = new Bundle();
                args3.putInt("category", 12654);
                args3.putInt("sh_sz_type", this.shType);
                fragment.setArguments(args3);
                break;
        }
        return fragment;
    }

    /**
     * Public entry for changing tabs, always without animation.
     */
    public void switchTo(int index) {
        switchTab(index, false);
    }

    /**
     * Fragments are hidden rather than removed, so each keeps its state and is found again by the
     * string of its index, for example "2" for cancel. Every call in this class passes animation
     * as false.
     */
    private void switchTab(int index, boolean animation) {
        this.currentType = index;
        refreshTabs();
        // Captured before currentFragment is overwritten, so the previous tab's fragment can still
        // be hidden.
        BaseFragment oldFragment = this.currentFragment;
        if (this.fragmentManager != null) {
            BaseFragment newFragment = findOrCreateFragment(this.fragmentManager, index);
            this.currentFragment = newFragment;
            FragmentTransaction trans = this.fragmentManager.beginTransaction();
            if (animation) {
                // Moving to a lower index slides right, otherwise left; for example, going from 2
                // to 0 uses the right-slide animations.
                if (this.lastIndex > index) {
                    trans.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    trans.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            if (oldFragment != null) {
                oldFragment.beforeHidden();
                trans.hide(oldFragment);
            }
            // With a null fragment, for example index 5, the old fragment is still hidden, nothing
            // is added or shown, currentFragment becomes null and show is skipped.
            if (newFragment != null && !newFragment.isAdded()) {
                trans.add((int) R.id.trade_content, newFragment, "" + index);
            } else if (newFragment != null) {
                trans.show(newFragment);
            }
            this.lastIndex = index;
            if (this.currentFragment != null) {
                this.currentFragment.show();
            }
            trans.commit();
        }
    }

    private BaseFragment findOrCreateFragment(FragmentManager fm, int index) {
        // Returns the fragment already registered under the index tag and creates one only when
        // none exists.
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("" + index);
        if (fragment == null) {
            return createFragment(index);
        }
        return fragment;
    }

    @Override
    public boolean OnChildClick(View v) {
        // The header child's tag selects the action: 0 finishes, 3 (the card/list button) toggles the list style, 2
        // (the refresh button) refreshes the current tab.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 3:
                // switch between the original and the new list style
                AppConfig.getInstance().setChartStyle(1 - this.lookFace.getValue());
                this.lookFace = AppConfig.getInstance().getChartStyle();
                if (this.lookFace == ChartStyle.ORIGINAL) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                } else if (this.lookFace == ChartStyle.NEW) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                }
                // On cancel only a GgtQueryFragment receives the style. On holdings the cast
                // follows the current holding page setting, matching the class createFragment
                // picked from that same setting.
                if (this.currentType != 2) {
                    if (this.currentType == 3) {
                        if (TradeSettings.isNewHoldingPage()) {
                            ((CapitalHoldNewFragment) this.currentFragment).setViewMode(this.lookFace);
                            break;
                        } else {
                            ((CaptialHoldingFragment) this.currentFragment).setViewStyle(this.lookFace);
                            break;
                        }
                    }
                } else {
                    if (this.currentFragment instanceof GgtQueryFragment) {
                        ((GgtQueryFragment) this.currentFragment).setViewStyle(this.lookFace);
                    }
                    break;
                }
                break;
            case 2:
                // Refresh goes to whichever fragment type the current tab holds. Holdings with the
                // new page reloads through reloadData(true), while the old page uses its own
                // refresh.
                switch (this.currentType) {
                    case 0:
                    case 1:
                        if (this.currentFragment instanceof TradeEntrustMain) {
                            ((TradeEntrustMain) this.currentFragment).refresh();
                            break;
                        }
                        break;
                    case 2:
                        if (this.currentFragment instanceof TradeCancel) {
                            ((TradeCancel) this.currentFragment).refresh();
                            break;
                        } else if (this.currentFragment instanceof TradeQueryFragment) {
                            ((TradeQueryFragment) this.currentFragment).refresh();
                            break;
                        } else if (this.currentFragment instanceof GgtQueryFragment) {
                            ((GgtQueryFragment) this.currentFragment).refresh();
                            break;
                        }
                        break;
                    case 3:
                        if (TradeSettings.isNewHoldingPage()) {
                            ((CapitalHoldNewFragment) this.currentFragment).reloadData(true);
                            break;
                        } else {
                            ((CaptialHoldingFragment) this.currentFragment).refresh();
                            break;
                        }
                }
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // The header style value depends on whether the extended header is in use. The initial
        // title is the cancel label and the right image follows the chart style; refreshTabs sets
        // the title and image for each tab whenever the tab changes.
        if (AppConfig.useExtendedHeader()) {
            titleConfig.style = 10280;
        } else {
            titleConfig.style = 8232;
        }
        titleConfig.listener = this;
        titleConfig.title = "撤单";
        titleConfig.refreshImage = getResources().getDrawable(R.drawable.icon_refresh);
        this.lookFace = AppConfig.getInstance().getChartStyle();
        if (this.lookFace == ChartStyle.ORIGINAL) {
            titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
        } else if (this.lookFace == ChartStyle.NEW) {
            titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
        }
    }

    @Override
    public void getTitle(DzhHeader header2) {
        // Stores the header passed in, replacing the reference taken from the layout in initViews.
        this.header = header2;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        // After the base class applies the theme, the header is restyled too.
        super.changeLookFace(mode);
        this.header.changeLookFace();
    }
}
