/*
 * Fragment that hosts the trade entry screen. It reads the type, isHsgtTrade and sh_sz_type
 * arguments, picks a child entry fragment from TradeSession.accountMode and the hsgt flag, and
 * places it in flContent with the child fragment manager, registering itself as that child's price
 * callback. Through EntrustPanelCallback the child drives the collapsible minute chart in the
 * NestedLinearLayout: showMinChart loads a stock, showTrendChart starts refreshing, hideTrendChart
 * clears it, and collapseLayout calls ensureExpanded. The arrow hint follows the expanded state
 * only after chart data has arrived. show, refresh, onBackPressed and clearEntrustInput are passed
 * to the current child according to its type.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtEntrustNew;
import com.android.dazhihui.ui.delegate.screen.margin.MarginGeneralEntrust;
import com.android.dazhihui.ui.delegate.view.NestedLinearLayout;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;
import com.android.dazhihui.ui.widget.tipsview.ShowPullDownTipsView;

public class TradeEntrustMain extends DelegateBaseFragment
        implements EntrustPanelCallback
{
    /**
     * Stays null when accountMode is neither 0 nor 1. Every method that forwards to the child
     * checks for null first.
     */
    private BaseFragment currentFragment = null;

    /**
     * Collapsible chart area; its canShow flag controls whether state changes update the arrow
     * hint.
     */
    private NestedLinearLayout trendLayout;

    private LinearLayout arrowLayout;

    private TextView arrowText;

    private ImageView arrowImage;

    private TradeMinChartTreadPrice minChart;

    private ShowPullDownTipsView pullDownTips;

    /**
     * Set on every onCreateView from AppConfig's font size mode.
     */
    private boolean largeFont;

    private FrameLayout bottomFrame;

    private int entrustType;

    private int shSzType;

    /**
     * Read only in account mode 0, where true selects GgtEntrustNew over GeneralEntrust.
     */
    private boolean hsgtTrade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_entrust_layout_mian, container, false);

        largeFont = AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE;
        // initViews must run before loadArguments, because showEntrustFragment uses trendLayout
        // and bottomFrame, which initViews looks up.
        initViews(view);
        loadArguments();
        return view;
    }

    private void loadArguments() {
        // Without arguments the fields keep their defaults of 0, false and 0, and a fragment is
        // still shown with a null argument bundle.
        Bundle bundle = getArguments();
        if (null != bundle) {
            entrustType = bundle.getInt("type");
            hsgtTrade = bundle.getBoolean("isHsgtTrade", false);
            shSzType = bundle.getInt("sh_sz_type");
        }
        showEntrustFragment();
    }

    /**
     * 根据不同的交易类型展示不同的fragment
     */
    private void showEntrustFragment() {
        // Mode 0 chooses by hsgtTrade and mode 1 gives MarginGeneralEntrust. The same Bundle
        // object is passed on to the child.
        if (TradeSession.accountMode == 0) {
            if (hsgtTrade) {
                currentFragment = new GgtEntrustNew();
                currentFragment.setArguments(getArguments());
                ((GgtEntrustNew) currentFragment).setPriceCallback(this);
            } else {
                currentFragment = new GeneralEntrust();
                currentFragment.setArguments(getArguments());
                ((GeneralEntrust) currentFragment).setPriceCallback(this);
            }
        } else if (TradeSession.accountMode == 1) {
            currentFragment = new MarginGeneralEntrust();
            currentFragment.setArguments(getArguments());
            ((MarginGeneralEntrust) currentFragment).setPriceCallback(this);
        }
        // The chart area is shown and the bottom frame is hidden each time a child is installed.
        trendLayout.setVisibility(View.VISIBLE);
        bottomFrame.setVisibility(View.GONE);
        replaceFragment(currentFragment, R.id.flContent);
    }

    private void initViews(View view) {
        trendLayout = (NestedLinearLayout) view.findViewById(R.id.nll);
        // Reset on each newly inflated view, so the chart area starts in its initial state.
        trendLayout.resetState();
        // 指向视图
        arrowLayout = (LinearLayout) view.findViewById(R.id.llArrow);
        arrowText = (TextView) view.findViewById(R.id.tvArrow);
        arrowImage = (ImageView) view.findViewById(R.id.ivArrow);
        bottomFrame = (FrameLayout) view.findViewById(R.id.flBfContent);
        minChart = (TradeMinChartTreadPrice) view.findViewById(R.id.tmctr);
        // canShow is set only when chart data arrives, so the arrow hint never shows before the
        // first load. The success flag is not checked, so the arrow also updates after a failed
        // load.
        minChart.setOnGetMinChartData((success, vo) -> {
            minChart.setStockVo(vo);
            trendLayout.setCanShow(true);
            if (trendLayout.getExpanded()) {
                showDownArrow();
            } else {
                showUpArrow();
            }
        });
        // 行情图高度为屏幕高度的9/25
        int height = AppConfig.getInstance().getScreenHeight() / 25 * 9;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) minChart.getLayoutParams();
        lp.height = height;
        minChart.setLayoutParams(lp);
        // 设置监听器
        trendLayout.setShowHideListener(new NestedLinearLayout.ShowHideListener() {
            @Override
            public void onStateChanged(boolean isShow) {
                if (isShow && trendLayout.getCanShow()) {
                    showDownArrow();
                } else if (!isShow && trendLayout.getCanShow()) {
                    showUpArrow();
                }
            }

            @Override
            public void onScrollEnd() {
                // && binds tighter than ||, so the toast appears when the child is GeneralEntrust
                // or MarginGeneralEntrust with an empty stockCode. A GgtEntrustNew child never
                // triggers it.
                if (currentFragment != null
                        && (currentFragment instanceof GeneralEntrust
                        && TextUtils.isEmpty(((GeneralEntrust) currentFragment).stockCode)
                        || currentFragment instanceof MarginGeneralEntrust
                        && TextUtils.isEmpty(((MarginGeneralEntrust) currentFragment).stockCode))) {
                    ToastMaker.showToast(getActivity(), "输入正确的证券代码");
                }
            }
        });

        // 初始化tips
        initPullDownTips();
    }

    // 显示下箭头
    private void showDownArrow() {
        // Used when the chart area is expanded or reported as shown.
        arrowLayout.setVisibility(View.VISIBLE);
        arrowText.setText("下滑查看行情");
        arrowImage.setImageResource(R.drawable.trade_minchart_down_arrow);
    }

    // 显示上箭头
    private void showUpArrow() {
        // Used when the chart area is collapsed or reported as hidden.
        arrowLayout.setVisibility(View.VISIBLE);
        arrowText.setText("上滑收起行情");
        arrowImage.setImageResource(R.drawable.trade_minchart_up_arrow);

    }

    /********** 实时min图相关内容 ****************/
    @Override
    public void showMinChart(StockVo vo) {
        // Only starts the load; the arrow update happens later in the data callback set in
        // initViews.
        minChart.loadStock(vo);
    }

    // 启动行情图刷新
    @Override
    public void showTrendChart() {
        // Sets canShow before the refresh starts, so arrow updates work even before the first data
        // callback.
        trendLayout.setCanShow(true);
        minChart.startRefresh();
    }

    // 清空行情图数据
    @Override
    public void hideTrendChart() {
        // Clears the data and then resets the layout state, which leaves the chart area in its
        // initial state.
        minChart.clearData();
        trendLayout.resetState();
    }

    @Override
    public void collapseLayout() {
        trendLayout.ensureExpanded();
    }

    private void replaceFragment(Fragment fragment, int id) {
        // Uses commit, so calling it after the host has saved its state throws
        // IllegalStateException.
        getChildFragmentManager().beginTransaction().replace(id, fragment).commit();
    }

    @Override
    public void show() {
        // The child is told after the base class has handled show.
        super.show();
        if (currentFragment != null) {
            currentFragment.show();
        }
    }

    public void clearEntrustInput() {
        if (currentFragment != null) {
            // Only GeneralEntrust and MarginGeneralEntrust children are reset; a GgtEntrustNew
            // child keeps its input.
            if (currentFragment instanceof GeneralEntrust) {
                ((GeneralEntrust) currentFragment).resetForm();
            } else if (currentFragment instanceof MarginGeneralEntrust) {
                ((MarginGeneralEntrust) currentFragment).resetForm();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment instanceof GeneralEntrust) {
                ((GeneralEntrust) currentFragment).onBackPressed();
            } else if (currentFragment instanceof MarginGeneralEntrust) {
                ((MarginGeneralEntrust) currentFragment).onBackPressed();
            } else if (currentFragment instanceof GgtEntrustNew) {
                ((GgtEntrustNew) currentFragment).onBackPressed();
            }
        }
    }

    @Override
    public void refresh() {
        if (currentFragment != null) {
            if (currentFragment instanceof GeneralEntrust) {
                ((GeneralEntrust) currentFragment).refresh();
            } else if (currentFragment instanceof MarginGeneralEntrust) {
                ((MarginGeneralEntrust) currentFragment).refresh();
            } else if (currentFragment instanceof GgtEntrustNew) {
                ((GgtEntrustNew) currentFragment).refresh();
            }
        }
    }

    private void initPullDownTips() {
        // The tips view is made once and reused, but it is shown again each time initViews runs.
        // The sure button only dismisses it.
        if (pullDownTips == null) {
            pullDownTips = new ShowPullDownTipsView(getActivity());
        }

        pullDownTips.setOnSureListener(new BaseTipsView.OnSureListener() {
            @Override
            public void onSure(BaseTipsView tipsView) {
                tipsView.dismiss(getActivity());
            }
        });
        pullDownTips.showTips(getActivity());
    }

}
