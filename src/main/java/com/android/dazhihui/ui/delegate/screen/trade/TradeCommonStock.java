/*
 * Hosts a five-tab stock trading screen (buy, sell, cancel, holdings, query) that shows one
 * fragment per tab in the trade_content container. init reads the launching intent's extras, finds
 * the tab views and binds one click listener to all tabs. loadArguments then opens the requested
 * tab through switchTab. switchTab is the single path for changing tabs: it records currentType,
 * restyles tabs and header via refreshTabs, hides the old fragment and adds or shows the new one,
 * keyed by the tab index as its tag. Header buttons come back through OnChildClick, which closes
 * the screen, toggles the list style or refreshes the current tab's fragment.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonQueryMenu;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.data.cache.TradeSettings;

/**
 * Acts as both the header's child-click listener and its header listener, so createTitleObj and
 * getTitle configure the header and hand it back to this activity.
 */
public class TradeCommonStock extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Labels in tab order: buy, sell, cancel, holdings, query. Index i is both the tab's
     * currentType and its fragment tag. refreshTabs reads this array at each tab position, so it
     * needs at least as many entries as tabTexts.
     */
    private final String[] tabNames = {"买入", "卖出", "撤单", "持仓", "查询"};
    private TextView[] tabTexts;
    private View[] tabIndicators;
    private String[] tabTitles;
    /**
     * Read from the isFromTechnologyMenu extra and copied into the arguments of the buy and sell
     * fragments.
     */
    private boolean fromTechnologyMenu = false;
    private FragmentManager fragmentManager;
    /**
     * Cached chart style. Each use re-reads it from AppConfig first, and OnChildClick derives the
     * toggled style from it.
     */
    private ChartStyle lookFace;
    public DzhHeader header;
    /**
     * Selected tab index, 0 to 4. switchTab writes it before refreshTabs reads it to choose the
     * highlighted tab and the header title.
     */
    private int currentType = 0;
    /**
     * Fragment now on screen. switchTab keeps it so the next switch can hide it, and back presses
     * and header clicks are routed to it.
     */
    private BaseFragment currentFragment;
    /**
     * Index from the previous switchTab call, compared with the new index to pick the slide
     * direction when animation is on.
     */
    private int lastIndex;
    /**
     * Public values copied from the scode, saccount, sprice and amount extras in loadArguments.
     */
    public String stockCode;
    public String stockAccount;
    public String price;
    public String amount;
    /**
     * Extras of the launching intent, kept so loadArguments can read them once the views exist.
     */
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

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.trade_header);
        // Both arrays have five slots, and position i matches tabNames[i] and the tab index used
        // everywhere else.
        this.tabTexts = new TextView[5];
        this.tabIndicators = new View[5];
        this.tabTexts[0] = (TextView) findViewById(R.id.tv_buy);
        this.tabIndicators[0] = findViewById(R.id.vBuy);
        this.tabTexts[1] = (TextView) findViewById(R.id.tv_sell);
        this.tabIndicators[1] = findViewById(R.id.vSell);
        this.tabTexts[2] = (TextView) findViewById(R.id.tv_cancel);
        this.tabIndicators[2] = findViewById(R.id.vCancel);
        this.tabTexts[3] = (TextView) findViewById(R.id.tv_cc);
        this.tabIndicators[3] = findViewById(R.id.vCc);
        this.tabTexts[4] = (TextView) findViewById(R.id.tv_search);
        this.tabIndicators[4] = findViewById(R.id.vSearch);
        TextView tvCc = this.tabTexts[3];
        tvCc.setVisibility(View.VISIBLE);
    }

    public void refreshTabs() {
        // Every tab is first reset to the unselected style, then only the one at currentType is
        // restyled. For example, with currentType 2 the cancel tab gets blue 18sp text and a
        // visible indicator, while the other four stay at 15sp with hidden indicators.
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
        // Buy, sell and query clear the header's right image. Cancel and holdings show a card icon
        // for ORIGINAL or a list icon for NEW, and leave the image unchanged for any other style.
        // An index outside 0..4 highlights no tab and leaves the header alone.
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
            case 4:
                this.header.setTitle("查询");
                this.header.setRightImage(null);
                return;
            default:
                return;
        }
    }

    private void loadArguments() {
        // Bundle.getInt returns 0 for a missing key, so without a type extra the screen opens on
        // the buy tab.
        this.fromTechnologyMenu = this.extras.getBoolean("isFromTechnologyMenu", false);
        this.lookFace = AppConfig.getInstance().getChartStyle();
        this.currentType = this.extras.getInt("type");
        this.stockCode = this.extras.getString("scode");
        this.stockAccount = this.extras.getString("saccount");
        this.price = this.extras.getString("sprice");
        this.amount = this.extras.getString("amount");
        this.header.setup(this, this);
        // The fragment manager must be assigned before switchTab, which skips all fragment work
        // while it is null.
        this.fragmentManager = getSupportFragmentManager();
        switchTab(this.currentType, false);
    }

    private void bindListeners() {
        // One listener instance serves all five tabs and tells them apart by view id.
        TradeCommonStockTabListener tabListener = new TradeCommonStockTabListener();
        for (int i = 0; i < this.tabTexts.length; i++) {
            this.tabTexts[i].setOnClickListener(tabListener);
        }
    }

    class TradeCommonStockTabListener implements View.OnClickListener {
        TradeCommonStockTabListener() {
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            TradeEntrustMain currentFragment;
            if (i == R.id.tv_buy) {
                if (TradeCommonStock.this.currentType == 0) {
                    return;
                }
                TradeCommonStock.this.currentType = 0;
                TradeCommonStock.this.header.setRightImage(null);
                Functions.statisticsCount("", 1350);
            } else if (i == R.id.tv_sell) {
                if (TradeCommonStock.this.currentType == 1) {
                    return;
                }
                TradeCommonStock.this.currentType = 1;
                TradeCommonStock.this.header.setRightImage(null);
                Functions.statisticsCount("", 1351);
            } else if (i == R.id.tv_cancel) {
                if (TradeCommonStock.this.currentType == 2) {
                    return;
                }
                TradeCommonStock.this.currentType = 2;
                TradeCommonStock.this.lookFace = AppConfig.getInstance().getChartStyle();
                if (TradeCommonStock.this.lookFace == ChartStyle.ORIGINAL) {
                    TradeCommonStock.this.header.setRightImage(TradeCommonStock.this.getResources().getDrawable(R.drawable.card));
                } else if (TradeCommonStock.this.lookFace == ChartStyle.NEW) {
                    TradeCommonStock.this.header.setRightImage(TradeCommonStock.this.getResources().getDrawable(R.drawable.list));
                }
                Functions.statisticsCount("", 1352);
            } else if (i == R.id.tv_cc) {
                if (TradeCommonStock.this.currentType == 3) {
                    return;
                }
                TradeCommonStock.this.currentType = 3;
                TradeCommonStock.this.lookFace = AppConfig.getInstance().getChartStyle();
                if (TradeCommonStock.this.lookFace == ChartStyle.ORIGINAL) {
                    TradeCommonStock.this.header.setRightImage(TradeCommonStock.this.getResources().getDrawable(R.drawable.card));
                } else if (TradeCommonStock.this.lookFace == ChartStyle.NEW) {
                    TradeCommonStock.this.header.setRightImage(TradeCommonStock.this.getResources().getDrawable(R.drawable.list));
                }
            } else if (i == R.id.tv_search) {
                if (TradeCommonStock.this.currentType == 4) {
                    return;
                }
                TradeCommonStock.this.currentType = 4;
                TradeCommonStock.this.header.setRightImage(null);
            }
            // clearEntrustInput is called on the entrust fragment before leaving it. That fragment
            // is only hidden, not removed, and is reused when its tab is chosen again.
            if (TradeCommonStock.this.currentFragment instanceof TradeEntrustMain) {
                currentFragment = (TradeEntrustMain) TradeCommonStock.this.currentFragment;
                currentFragment.clearEntrustInput();
            }
            TradeCommonStock.this.switchTab(TradeCommonStock.this.currentType, false);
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
     * Builds a tab's fragment only when the manager has none under that tag. Settings read here,
     * such as cancel mode and account mode, therefore apply only at creation, because later
     * switches reuse the tagged fragment. Any index outside 0..4 yields null.
     */
    protected BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 0:
                fragment = new TradeEntrustMain();
                Bundle args = new Bundle();
                args.putInt("type", 0);
                args.putBoolean("isFromTechnologyMenu", this.fromTechnologyMenu);
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new TradeEntrustMain();
                Bundle args2 = new Bundle();
                args2.putInt("type", 1);
                args2.putBoolean("isFromTechnologyMenu", this.fromTechnologyMenu);
                fragment.setArguments(args2);
                break;
            case 2:
                // Cancel mode 0 shows the cancel list as a TradeQueryFragment with a fixed
                // category; any other mode uses TradeCancel with no arguments.
                if (TradeSettings.getCancelMode() == 0) {
                    fragment = new TradeQueryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category", 11132);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = new TradeCancel();
                break;
            case 3:
                fragment = new CapitalHoldNewFragment();
                break;
            case 4:
                // Account mode 1 selects the margin query menu. Either menu gets type 0 in its
                // arguments.
                fragment = TradeSession.accountMode == 1 ? new MarginCommonQueryMenu() : new TradeQueryMenu();
                Bundle b = new Bundle();
                b.putInt("type", 0);
                fragment.setArguments(b);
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
     * Fragments are hidden rather than removed, so each tab's fragment keeps its state between
     * visits. They are looked up by the string of their index; for example, tab 3 lives under the
     * tag "3". Every call in this class passes animation as false.
     */
    private void switchTab(int index, boolean animation) {
        getWindow().setSoftInputMode(3);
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
                // Moving to a lower index slides right, otherwise left. For example, going from 3
                // to 1 uses the right-slide animations.
                if (this.lastIndex > index) {
                    trans.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    trans.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            if (oldFragment != null) {
                // beforeHidden lets the outgoing fragment react before the hide is committed.
                oldFragment.beforeHidden();
                trans.hide(oldFragment);
            }
            // A fragment not yet in the manager is added under its index tag so
            // findOrCreateFragment finds it next time; one already added is only shown.
            if (!newFragment.isAdded()) {
                trans.add((int) R.id.trade_content, newFragment, "" + index);
            } else {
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
                // Only the cancel and holdings tabs, which are the tabs refreshTabs gives a style
                // icon, react to this button; on other tabs it does nothing.
                if (this.currentType == 2 || this.currentType == 3) {
                    // switch between the original and the new list style
                    AppConfig.getInstance().setChartStyle(1 - this.lookFace.getValue());
                    // The style is read back from AppConfig rather than computed locally, so the
                    // icon and the fragment follow whatever AppConfig stored.
                    this.lookFace = AppConfig.getInstance().getChartStyle();
                    if (this.lookFace == ChartStyle.ORIGINAL) {
                        this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                    } else if (this.lookFace == ChartStyle.NEW) {
                        this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                    }
                    // The new style reaches only the fragment already showing. On the cancel tab
                    // only a TradeQueryFragment receives it. On holdings the tagged fragment is
                    // the CapitalHoldNewFragment that createFragment builds for index 3.
                    if (this.currentType == 2) {
                        if (this.currentFragment instanceof TradeQueryFragment) {
                            ((TradeQueryFragment) this.currentFragment).setViewStyle(this.lookFace);
                        }
                        break;
                    } else if (this.currentType == 3) {
                        ((CapitalHoldNewFragment) this.currentFragment).setViewMode(this.lookFace);
                        break;
                    }
                }
                break;
            case 2:
                // Refresh goes to whichever fragment type the current tab holds. The query tab,
                // index 4, has no case, so the button has no effect there.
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
                        }
                        break;
                    case 3:
                        if (this.currentFragment instanceof CapitalHoldNewFragment) {
                            ((CapitalHoldNewFragment) this.currentFragment).reloadData(false);
                            break;
                        }
                        break;
                }
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // The header style value depends on whether the extended header is in use. The initial
        // title is the cancel label and the right image follows the current chart style;
        // refreshTabs sets the title and image for each tab whenever the tab changes.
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
