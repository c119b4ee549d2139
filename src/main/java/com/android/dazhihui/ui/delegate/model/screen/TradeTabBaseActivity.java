package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundAccountQueryFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundCompanyFragment;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment.WarnFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.magicIndicator.util.UiUtil;
import com.android.dazhihui.ui.widget.magicIndicator.util.ViewPagerHelper;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigator;
import com.android.dazhihui.ui.widget.magicIndicator.view.LineIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.NavigatorAdapter;
import com.android.dazhihui.ui.widget.magicIndicator.view.PagerIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.PagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.TextPagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.TitleTextView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 子菜单界面跳转的主类
 */
public abstract class TradeTabBaseActivity extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.TitleCreator {
    private DzhHeader header;

    private String[] tabNames;
    private int tabCount;

    private ArrayList<Fragment> fragments;

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private FrameLayout contentLayout;

    private NavigatorAdapter indicatorAdapter;
    private m fragmentAdapter;

    /**
     * 多余的TAB
     */
    protected ArrayList<String> extraTabNames = new ArrayList<String>();

    /**
     * 指示器显示的模式，默认为0；为2时线条使用固定宽度
     */
    private int indicatorMode = 0;
    /**
     * Set by tab clicks and by onPageSelected; stays 0 until a page is selected.
     */
    private int currentIndex;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
        // On false the pager never gets an adapter, so no initial tab is selected.
        boolean result = setupTabs();
        if (result) {
            viewPager.setCurrentItem(getInitialTabIndex());
        }
    }

    /**
     * 设置内容区自定义显示View
     */
    public void setCustomView(View view) {
        // Null is ignored. Otherwise any earlier custom view is replaced.
        if (view == null) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();

        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 初始化界面控件
     */
    protected void initViews() {
        // 设置Activity的布局
        setContentView(R.layout.trade_tab_base);
        // Header
        header = (DzhHeader) this.findViewById(R.id.tradeTabBase_Header);
        // viewPager is still null at this point, which createTitleObj allows for.
        header.setup(this, this);

        contentLayout = (FrameLayout) this.findViewById(R.id.flContent);

        magicIndicator = (MagicIndicator) this.findViewById(R.id.magic_indicator);
        // 获得显示各页签Fragment的ViewPager
        viewPager = (ViewPager) this.findViewById(R.id.tradeTabBase_ViewPage);
    }

    private boolean setupTabs() {
        // This also fills the tabNames cache from the menu resource. From here on, getTabNames
        // returns the shown tab names.
        tabCount = getTabNames().length;
        // 最多4级菜单，多余的集合起来
        if (tabCount > 4) {
            // Collapse to four tabs. For example, 6 names keep the first 3, add getMoreTitle() as
            // the fourth, and move names 4 to 6 into extraTabNames.
            List<String> tabName = Arrays.asList(getTabNames());
            tabNames = new String[4];

            for (int i = 0; i < 3; i++) {
                tabNames[i] = tabName.get(i);
            }
            tabNames[3] = getMoreTitle();
            extraTabNames.addAll(tabName.subList(3, tabCount));
            tabCount = 4;
        }
        // A single tab hides the indicator and both divider lines.
        if (tabCount == 1) {
            findViewById(R.id.magic_indicator).setVisibility(View.GONE);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
            findViewById(R.id.divide_line1).setVisibility(View.GONE);
        }
        // 派生类提供各页签对应的Fragment
        fragments = new ArrayList<>();
        // Subclasses must add exactly one fragment per shown tab, in tab order, with the more tab
        // counting as one.
        loadFragments(fragments);
        // On a mismatch nothing is bound, and init skips selecting a tab.
        if (fragments == null || fragments.isEmpty() || fragments.size() != tabCount) {
            Functions.e("TradeTabBaseActivity", "Tab\u83dc\u5355\u4e0e\u754c\u9762\u65e0\u6cd5\u5339\u914d\uff01");
            return false;
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        indicatorAdapter = new NavigatorAdapter() {

            @Override
            public int getCount() {
                // 使用数组的长度、需要初始化
                return tabNames == null ? 0 : tabNames.length;
            }

            @Override
            public PagerTitleView getTitleView(final Context context, final int index) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                // 用内部的TextPagerTitleView显示标题
                TitleTextView innerPagerTitleView = new TextPagerTitleView(context);
                innerPagerTitleView.setText(tabNames[index]);
                innerPagerTitleView.setNormalColor(getResources().getColor(R.color.gray));
                innerPagerTitleView.setSelectedColor(getResources().getColor(R.color.bule_color));

                // Tabs split the screen width evenly. For example, 1080 px over 4 tabs gives 270
                // px each.
                innerPagerTitleView.setWidth(AppConfig.getInstance().getScreenWidth() / tabNames.length);

                // 当用户点击TAB的时候回调的方法
                innerPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onTabChanged can run twice for one click: here, and again in
                        // onPageSelected when the page changes.
                        currentIndex = index;
                        magicIndicator.onPageSelected(index);
                        viewPager.setCurrentItem(index);
                        onTabChanged();
                    }
                });

                badgePagerTitleView.setInnerPagerTitleView(innerPagerTitleView);

                // 可自行增加其他的Badge
                for (int i = 0; i < tabCount; i++) {
                    if (index == i && getTabNames()[i].equals(getResources()
                            .getString(R.string.ConvertibleBondMenu_KZZSG))) {
                        if (fragments.get(index) instanceof ConBondEntrustOneKey
                                && TradeManager.getInt("" + TradeManager.accountKey, TradeConstants.BOND_BADGE_KEY) == 1) {
                            ((ConBondEntrustOneKey) fragments.get(index))
                                    .setOnBadgeListener(new ConBondEntrustOneKey.OnBadgeListener() {
                                        @Override
                                        public void onShowBadge() {
                                            // The red dot is offset -2 dp from the content's right
                                            // edge and 0 from its top.
                                            ImageView badgeImageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.simple_red_dot_badge_layout, null);
                                            badgePagerTitleView.setBadgeView(badgeImageView);
                                            badgePagerTitleView
                                                    .setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -UiUtil.dipToPx(context, 2.0)));
                                            badgePagerTitleView
                                                    .setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, 0));
                                        }
                                    });
                        }
                        break;
                    }
                }

                // Selecting the tab does not clear the dot by itself; onPageSelected removes it.
                badgePagerTitleView.setAutoCancelBadge(false);
                return badgePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                final LineIndicator indicator = new LineIndicator(context);
                // indicatorMode is read only here, so it must be set before init builds the
                // navigator. Mode 2 also fixes the line width at 20 dp.
                indicator.setMode(indicatorMode);
                indicator.setRoundRadius(5.0f);
                if (indicatorMode == 2) {
                    indicator.setLineWidth(UiUtil.dipToPx(context, 20.0));
                }
                indicator.setColors(getResources().getColor(R.color.bule_color));
                return indicator;
            }
        };
        commonNavigator.setAdapter(indicatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        fragmentAdapter = new m(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment a(int position) {
                // Positions outside the list yield null, which callers check or cast.
                if (position >= 0 && position < fragments.size()) {
                    return fragments.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

        };
        viewPager.setAdapter(fragmentAdapter);
        // Every page stays attached, so swiping back does not rebuild a page's fragment view.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.a(new ViewPager.e() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Opening the bond tab stores "0" as the current account's badge flag. Rebuilt
                // title views then no longer register the badge listener.
                if (indicatorAdapter != null && getTabNames()[i]
                        .equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
                    if (indicatorAdapter.getTitleView(TradeTabBaseActivity.this, i) instanceof BadgePagerTitleView) {
                        ((BadgePagerTitleView) indicatorAdapter.getTitleView(TradeTabBaseActivity.this, i)).setBadgeView(null);
                    }
                    TradeManager.putString("" + TradeManager.accountKey, TradeConstants.BOND_BADGE_KEY, "0");
                    indicatorAdapter.notifyDataSetChanged();
                }

                currentIndex = i;
                // The header is refreshed on each page change because createTitleObj depends on
                // the current item.
                header.refresh(TradeTabBaseActivity.this, TradeTabBaseActivity.this, false);
                onTabChanged();
                // 通知当前页的Fragment显示
                Fragment fragment = fragmentAdapter.a(i);
                // TradeTabViewBaseFragment pages are left out here; they load through
                // setUserVisibleHint and markReady.
                if (fragment != null && fragment instanceof TradeTableBaseFragment
                        && !(fragment instanceof TradeTabViewBaseFragment)) {
                    ((TradeTableBaseFragment) fragment).show();
                }
                // 基金账户界面中获取当前页面数据
                if (fragment != null && fragment instanceof FundCompanyFragment) {
                    ((FundCompanyFragment) fragment).show();
                }
                // 基金账户查询中获取当前页面数据
                if (fragment != null && fragment instanceof FundAccountQueryFragment) {
                    ((FundAccountQueryFragment) fragment).show();
                }
                if (fragment != null && fragment instanceof WarnFragment) {
                    ((WarnFragment) fragment).show();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return true;
    }

    /**
     * Takes effect only if called before setupTabs builds the indicator.
     */
    public void setIndicatorMode(int mode) {
        indicatorMode = mode;
    }

    /**
     * 加载各页签对应的Fragment
     */
    public abstract void loadFragments(ArrayList<Fragment> fragments);

    // 获得标题栏标题
    public abstract String getTitleText();

    // 获得菜单数组的资源ID
    public abstract int getMenuArrayResId();

    /**
     * 返回初始默认显示的页签下标, 默认为 0
     */
    public int getInitialTabIndex() {
        // The index counts shown tabs, so with more than four names it must stay within 0 to 3.
        return 0;
    }

    /**
     * 获取当前页签下标
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 动态获得子菜单标题
     * @return String[]
     */
    public String[] getTabNames() {
        // Lazily caches the menu array. After setupTabs collapses an overflow, it returns the four
        // shown names instead.
        return tabNames == null ? tabNames = getResources().getStringArray(getMenuArrayResId()) : tabNames;
    }

    protected String getMoreTitle() {
        // Title of the fourth tab, which stands for all overflow names.
        return "更多";
    }

    /**
     * Hook run after each tab click or page selection; empty by default.
     */
    public void onTabChanged() {

    }

    @Override
    public boolean OnChildClick(View view) {
        // Header child views carry an Integer tag. Tag 0 closes the screen; tag 3 only acts on a
        // MarginContractExtensionEntrust page for broker id 8624.
        int id = (Integer) view.getTag();
        if (id == 0) {
            finish();
        } else if (id == 3) {
            Fragment fragment = fragmentAdapter.a(viewPager.getCurrentItem());
            if (fragment instanceof MarginContractExtensionEntrust
                    && com.android.dazhihui.util.TradeConfig.getBrokerId() == 8624) {
                ((MarginContractExtensionEntrust) fragment).requestRiskTip();
            }
        }

        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        String[] names = getTabNames();
        // Before initViews assigns viewPager, the title is taken from page 0.
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        String title = names[position];
        if (title.equals(getString(R.string.MarginContractExtensionMenu_Extension))
                && com.android.dazhihui.util.TradeConfig.getBrokerId() == 8624) {
            titleConfig.flags = 8232;
            titleConfig.drawable = getResources().getDrawable(R.drawable.question_mark);
        } else if (com.android.dazhihui.util.TradeConfig.getBrokerId() == 8627
                && names[viewPager == null ? 0 : viewPager.getCurrentItem()]
                .equals(getString(R.string.MarginContractExtensionMenu_Extension))) {
            titleConfig.flags = 16424;
            titleConfig.text = getResources().getString(R.string.extension_select_time_right);
        } else {
            titleConfig.flags = 40;
        }
        titleConfig.title = getTitleText();
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header reference with the one the header hands back.
        this.header = header;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.applyLookFace();
    }

    public DzhHeader getHeader() {
        return header;
    }

    public BaseFragment getCurrentFragment() {
        // Every page must extend BaseFragment or this cast throws. Positions outside the list give
        // null.
        return (BaseFragment) fragmentAdapter.a(viewPager.getCurrentItem());
    }
}
