package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.TradeMenuAdapter;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.LoginManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessTabActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.financial.FinancialMenu;
import com.android.dazhihui.ui.delegate.screen.fund.BytesEncoder;
import com.android.dazhihui.ui.delegate.screen.fund.ETFFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotChecker;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockSubPresenter;
import com.android.dazhihui.ui.delegate.screen.newstock.RobotView;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockLauncher;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseMain;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcState;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundEntrustTabMain;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.StockDataLoader;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeSharePurchase;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.contract.FundContract;
import com.android.dazhihui.ui.delegate.screen.trade.presenter.FundPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrSignRouter;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.AccountLayout.SwitchListener;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.delegate.view.CapitalView.CapitalViewClickListener;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge.CapitalLargeClickListener;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.strategy.StrategyMenu;
import com.android.dazhihui.ui.strategy.callback.HttpResultCallback;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HttpClient2;
import com.android.dazhihui.util.LoginFlow;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.StrategyUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易（股票）首页菜单
 */
public class TradeMenuGpNew extends DelegateBaseFragment<FundContract.AbstractFundPresenter>
        implements LoginManager.LoginListener, RobotView, FundContract.FundView {

    public static final Comparator<String[]> valueComparator = new Comparator<String[]>() {

        @Override
        public int compare(String[] object1, String[] object2) {
            return compareRows(object1, object2);
        }

        public int compareRows(String[] object1, String[] object2) {
            if (object1 == null || object1.length < 2)
                return -1;
            if (object2 == null || object2.length < 2)
                return 1;
            return (int) (Double.valueOf(object2[1]) - Double.valueOf(object1[1]));
        }
    };
    private LinearLayout remindLayout;
    private ImageView closeView;
    private TextView[] leftValueViews;
    private TextView[] rightValueViews;
    private String[] labels, codes;
    private int itemCount;
    private TradeResult lastResult;
    private int lastIndex;
    private LoginFlow loginFlow;
    private BaseDialog dialog;
    private String gotoFlag, dynaMenu;
    private NestedScrollView scrollView;

    private MenuHandler menuHandler;

    private View rootView;
    private LinearLayout loginLayout;
    private CapitalView capitalView;
    private CapitalViewLarge capitalViewLarge;
    private LayoutInflater inflater;
    private RecyclerView menuRecycler;
    private TradeMenuAdapter menuAdapter;
    private RelativeLayout rootLayout;

    private AccountLayout accountLayout;// 账户信息和切换
    private Button exitButton;// 退出按钮

    private SelfPopwindow popwinNormal;
    private SelfPopwindow popwinLarge;
    private boolean justCreated;

    private String balance;// 资金余额

    // 新股申购相关View
    private LinearLayout tipLayout;
    private TextView xgsgMsgView;
    private TextView xgsgPayView;
    private LinearLayout listContainer;
    private LinearLayout.LayoutParams[] itemParams;
    private NoScrollListView[] sectionLists;
    private String[][] sectionItems;
    private MenuAdapter[] sectionAdapters;
    private boolean needsPopupData = false;

    private boolean fundRequestDone = true;
    private NewStockSubPresenter newStockPresenter;
    public BaseDialog fundDialog;
    private boolean hasNewStock = false;// 新股
    private boolean hasConvertibleBond = false;// 新债
    private boolean hasThreeTrade = false;//新三板菜单
    private HttpRequest httpRequest;
    private TradeRequest2 dailyEarningRequest;

    private boolean loginVerified = false;
    private TradeRequest2 openCheckRequest;
    // 重新选择账户后重新加载数据,同时刷新页面
    private String lastAccount = "";

    private LoginFlow.LoginCallback loginCallback = new LoginFlow.LoginCallback() {

        @Override
        public void onSuccess() {
            if (TradeManager.isLoggedIn()) {
                if (!hidden) {
                    continueLoginFlow();
                }
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            TradeMenuGpNew.this.promptTrade("", errorMsg, "", null, new DialogListener() {

                @Override
                public void onListener() {
                    continueLoginFlow();
                }
            }, null, new DialogListener() {

                @Override
                public void onListener() {
                    if (TradeManager.isLoggedIn()) {
                        if (!hidden) {
                            continueLoginFlow();
                        }

                    }

                }
            });

        }
    };

    private boolean hidden = false;

    String TAG = "TradeMenuGpNew";

    private TradeRequest2 fundRequest = null;
    private TradeRequest2 balanceRequest = null;
    private TradeRequest2 newStockRequest = null;
    private TradeRequest2 bondRequest = null;
    private TradeRequest2 otcRequest = null;
    private TradeRequest2 xwrRequest = null;
    private TradeRequest2 riskRequest = null;

    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message arg0) {
            rootLayout.invalidate();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_menu_main_gp_test, container, false);
        findViews();
        initMenus();
        bindCapitalListeners();
        resetViews();

        if (needsPopupData) {
            loadPopupLabels();
        }

        refreshAccountLayout();

        if (TradeManager.isLoggedIn() && TradeManager.accountType == 0) {
            queryCapital(false);
        }

        justCreated = true;
        return rootView;
    }

    private void showSpecialDialog() {
        if (AppConfig.getChannelId() == 8654 || AppConfig.getChannelId() == 8628 || AppConfig.getChannelId() == 8650) {
            fundDialog = new BaseDialog();
            StringBuffer sb = new StringBuffer();
            sb.append(Security.noticeText + "\n");
            sb.append(Security.warningText + "\n");
            sb.append(Security.adviceText + "\n");
            fundDialog.setTitle("");
            fundDialog.setContentText(sb.toString());
            if (AppConfig.getChannelId() == 8654) {
                fundDialog.setRightButton("", null);
                fundDialog.showInActivity(getActivity());
            } else {
                final PreferenceStore ps = PreferenceStore.getInstance(getActivity());
                if (ps.getBoolean("", true) && !TextUtils.isEmpty(Security.noticeText)) {
                    fundDialog.setRightButton("", new DialogListener() {
                                @Override
                                public void onListener() {
                                    ps.setBoolean("", false);
                                }
                            }
                    );
                    fundDialog.setLeftButton("", null);
                    fundDialog.showInActivity(getActivity());
                }
            }
        }
    }

    private void readExtras() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            gotoFlag = extras.getString("gotoFlag");
            dynaMenu = extras.getString("DynaMenu");
        }
    }

    private void handleGotoFlag() {
        if (!TextUtils.isEmpty(gotoFlag) && !TradeManager.gotoHandled && (LoginFlow.currentStep > LoginFlow.stepCount || !loginFlow.isBusy())) {
            TradeManager.openDynaMenu(getActivity(), gotoFlag, dynaMenu);
            gotoFlag = null;
            dynaMenu = "";
            TradeManager.gotoHandled = true;
        }
    }

    public void resetViews() {
        if (mDzhTypeFace == FontSizeMode.NORMAL) {
            capitalView.reset();
        } else {
            capitalViewLarge.reset();
        }
        popwinNormal = null;
        OtcState.status = null;
        remindLayout.setVisibility(View.GONE);
        xgsgPayView.setText("");
    }

    @Override
    public void hasLoginOut() {
        if (AppConfig.supportsAccountTabs() && getParentFragment() != null) {
            ((DelegateMainFragment) getParentFragment()).refreshHeader();
        }
        refreshAccountLayout();
        if (mDzhTypeFace == FontSizeMode.NORMAL) {
            if (capitalView != null) {
                capitalView.setVisibility(View.GONE);
            }
        } else {
            if (capitalViewLarge != null) {
                capitalViewLarge.setVisibility(View.GONE);
            }
        }
        if (loginLayout != null) {
            loginLayout.setVisibility(View.VISIBLE);
        }
        // move to top
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onLoginDismissed() {
        if (loginFlow != null) {
            loginFlow.reset();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.supportsAccountTabs() && getParentFragment() != null) {
            ((DelegateMainFragment) getParentFragment()).refreshHeader();
        }
        if (!TradeManager.isLoggedIn() || TradeManager.accountType != 0) {
            justCreated = false;
            return;
        }
        if (TradeManager.isLoggedIn() && TradeManager.accountType == 0) {
            if (AppConfig.supportsAccountTabs() && getParentFragment() != null) {
                ((DelegateMainFragment) getParentFragment()).refreshHeader();
                ((DelegateMainFragment) getParentFragment()).refreshHeader();
            }
            loginLayout.setVisibility(View.GONE);
            if (mDzhTypeFace == FontSizeMode.NORMAL) {
                capitalView.setVisibility(View.VISIBLE);
                capitalViewLarge.setVisibility(View.GONE);
            } else {
                capitalView.setVisibility(View.GONE);
                capitalViewLarge.setVisibility(View.VISIBLE);
            }
        }
        if (!isHidden()) {
            if (!hidden) {
                if (!justCreated) {
                    if (TradeManager.isLoggedIn() && TradeManager.accountType == 0) {
                        loginVerified = false;
                        refreshAccountLayout();
                        loginLayout.setVisibility(View.GONE);
                        queryCapital(false);
                    }
                }
            }
        }
        if (TradeLoginJz.justLoggedIn) {
            if (!isHidden()) {
                if (!hidden) {
                    if (TradeManager.accountType == 0) {
                        TradeLoginJz.justLoggedIn = false;
                        showSpecialDialog();
                    }
                }
            }
        }
        justCreated = false;

        if (TradeManager.accountType == 0) {
            if (AppConfig.needsOpenCheck()) {
                if (loginVerified) {
                    checkLoginFlow();
                } else {
                    requestOpenCheck();
                }
            } else {
                checkLoginFlow();
            }
        }

        if (!TradeManager.gotoHandled) {
            readExtras();
        }
        handleGotoFlag();
        checkAuthPassword();
    }

    private void checkLoginFlow() {
        if (!TradeLoginInfoScreen.hasLoginInfo() && TextUtils.isEmpty(TradeLoginInfoScreen.loginName)) {
            return;
        }
        if (loginFlow.isBusy() || hidden) {
            return;
        }
        if (TradeManager.isLoggedIn() && LoginFlow.currentStep == -1) {
            LoginFlow.stepCount = TradeLoginInfoScreen.loginInfo.length;
            LoginFlow.currentStep = 0;
            loginFlow.start(getActivity(), LoginFlow.currentStep, this);
        } else if (LoginFlow.currentStep < LoginFlow.stepCount) {
            String id = TradeLoginInfoScreen.loginInfo[LoginFlow.currentStep][1];
            String sep = String.valueOf('\u0002');
            String[] titles = TradeLoginInfoScreen.loginInfo[LoginFlow.currentStep][0].split("\\" + sep, -1);
            // 步骤 "2" 在 requireLoginSecondStep 时不前进
            if (!id.equals("2") || !TradeLoginInfoScreen.requireLoginSecondStep) {
                if (id.equals("8") && titles.length > 2) {
                    if (titles[2].trim().equals("1")) {
                        TradeManager.logout();
                        com.android.dazhihui.ui.delegate.DelegateManager.getInstance().clearData();
                        TradeManager.openLogin(getActivity());
                        return;
                    }
                }
                if (LoginFlow.skipNextStep) {
                    LoginFlow.skipNextStep = false;
                } else {
                    LoginFlow.currentStep++;
                }
            }
            loginFlow.start(getActivity(), LoginFlow.currentStep, this);
        }
    }

    private void continueLoginFlow() {
        LoginFlow.currentStep++;
        loginFlow.start(getActivity(), LoginFlow.currentStep, this);
        handleGotoFlag();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            loginFlow.resume();
        }
    }

    private void checkAuthPassword() {
        if (AppConfig.getChannelId() == 8617
                && !(AuthenticationPass.passwordType == AuthenticationPass.defaultPasswordType)) {
            showAuthDialog(" 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ");
        }
    }

    private void showAuthDialog(String msg) {
        dialog = new BaseDialog();
        dialog.setContentText(msg);
        dialog.setTitle("");
        dialog.setCancelable(false);
        dialog.setRightButton("", new DialogListener() {

            @Override
            public void onListener() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("UPDATE_FORCE", true);
                startActivity(AuthenticationPass.class, bundle);
            }
        });

        dialog.showInActivity(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (popwinNormal != null && popwinNormal.isShowing()) {
            popwinNormal.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    private void showPopupNormal(TradeResult result, boolean showPop) {
        if (result == null || result.getRowCount() == 0) {
            if (showPop) {
                promptTrade("");
            }
            return;
        }
        if (popwinNormal == null) {
            String[][] columns = ColumnConfig.getColumns("");
            labels = columns[0];
            codes = columns[1];
            itemCount = codes.length;
            LinearLayout popupView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout) popupView.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[itemCount];
            TextView[] views = new TextView[itemCount];
            leftValueViews = new TextView[itemCount];
            for (int i = 0; i < itemCount; i++) {
                if (AppConfig.getChannelId() == 8678
                       && codes[i].equals("1415")) {
                    continue;
                }
                rows[i] = new TableRow(getActivity());
                rows[i].setGravity(Gravity.CENTER);
                views[i] = new TextView(getActivity());
                views[i].setTextColor(getResources().getColor(R.color.black));
                views[i].setGravity(Gravity.LEFT);
                views[i].setPadding(10, 5, 10, 5);
                rows[i].addView(views[i]);
                views[i].setText(labels[i]);

                leftValueViews[i] = new TextView(getActivity());
                leftValueViews[i].setTextColor(getResources().getColor(R.color.black));
                leftValueViews[i].setGravity(Gravity.LEFT);
                leftValueViews[i].setPadding(70, 5, 10, 5);
                rows[i].addView(leftValueViews[i]);
                leftValueViews[i].setText("--");

                table.addView(rows[i]);
            }

            popwinNormal = new SelfPopwindow(getActivity());
            popwinNormal.setContent(popupView);
            popwinNormal.setTitle("");
        }
        for (int i = 0; i < itemCount; i++) {
            if (AppConfig.getChannelId() == 8678
                   && codes[i].equals("1415")) {
                continue;
            }
            String s = Functions.toSafeString(result.getString(lastIndex, codes[i]));

            if (codes[i].equals("1028")) {
                s = TradeManager.getCurrencyName(s);
            }
            if (codes[i].equals("1064") || codes[i].equals("2223") || codes[i].equals("6099")) {
                setChangeColor(s, leftValueViews[i]);
            }
            if (s.equals("")) {
                s = "";
            }
            leftValueViews[i].setText(s);
        }
        if (showPop) {
            popwinNormal.showAtView(rootView);
        }
    }

    private void showPopupLarge(TradeResult result, boolean showPop) {
        if (result == null || result.getRowCount() == 0) {
            if (showPop) {
                promptTrade("");
            }
            return;
        }
        if (popwinLarge == null) {
            String[][] columns = ColumnConfig.getColumns("");
            labels = columns[0];
            codes = columns[1];
            itemCount = codes.length;
            LinearLayout popupView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout) popupView.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[itemCount];
            TextView[] views = new TextView[itemCount];
            rightValueViews = new TextView[itemCount];
            for (int i = 0; i < itemCount; i++) {
                if (AppConfig.getChannelId() == 8678
                        && codes[i].equals("1415")) {
                    continue;
                }
                rows[i] = new TableRow(getActivity());
                rows[i].setGravity(Gravity.CENTER);
                views[i] = new TextView(getActivity());
                views[i].setTextSize(16);
                views[i].setTextColor(getResources().getColor(R.color.black));
                views[i].setGravity(Gravity.LEFT);
                views[i].setPadding(10, 5, 10, 5);
                rows[i].addView(views[i]);
                views[i].setText(labels[i]);
                rightValueViews[i] = new TextView(getActivity());
                rightValueViews[i].setTextSize(16);
                rightValueViews[i].setTextColor(getResources().getColor(R.color.black));
                rightValueViews[i].setGravity(Gravity.LEFT);
                rightValueViews[i].setPadding(70, 5, 10, 5);
                rows[i].addView(rightValueViews[i]);
                rightValueViews[i].setText("--");
                table.addView(rows[i]);
            }
            popwinLarge = new SelfPopwindow(getActivity());
            popwinLarge.setContent(popupView);
            popwinLarge.setTitle("");
            popwinLarge.setTextSize(16);
        }
        for (int i = 0; i < itemCount; i++) {
            if (AppConfig.getChannelId() == 8678
                    && codes[i].equals("1415")) {
                continue;
            }
            String s = Functions.toSafeString(result.getString(lastIndex, codes[i]));

            if (codes[i].equals("1028")) {
                s = TradeManager.getCurrencyName(s);
            }
            if (codes[i].equals("1064") || codes[i].equals("2223") || codes[i].equals("6099")) {
                setChangeColor(s, rightValueViews[i]);
            }
            if (s.equals("")) {
                s = "";
            }
            rightValueViews[i].setText(s);
        }
        if (showPop) {
            popwinLarge.showAtView(rootView);
        }
    }

    @Override
    public void show() {
        super.show();
        updateCapitalVisibility();
        refreshAccountLayout();
        if (AppConfig.supportsAccountTabs() && getParentFragment() != null) {
            ((DelegateMainFragment) getParentFragment()).refreshHeader();
        }
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        if (rootView != null && TradeManager.accountType == 0) {
            if (!lastAccount.equals(TradeConstants.custId)) {
                lastAccount = TradeConstants.custId;
                resetViews();
            }
            queryCapital(false);
        }
    }

    private void updateCapitalVisibility() {
        if (loginLayout == null) {
            return;
        }
        if (TradeManager.isLoggedIn() && TradeManager.accountType == 0) {
            loginLayout.setVisibility(View.GONE);
            if (mDzhTypeFace == FontSizeMode.NORMAL) {
                capitalView.setVisibility(View.VISIBLE);
                capitalViewLarge.setVisibility(View.GONE);
            } else {
                capitalView.setVisibility(View.GONE);
                capitalViewLarge.setVisibility(View.VISIBLE);
            }
        } else {
            Log.e(TAG, "");
            loginLayout.setVisibility(View.VISIBLE);
            capitalView.setVisibility(View.GONE);
            capitalViewLarge.setVisibility(View.GONE);
            capitalView.setAmountHidden(false);
        }
    }

    private void findViews() {
        accountLayout = (AccountLayout) rootView.findViewById(R.id.layAccountView);
        capitalView = (CapitalView) rootView.findViewById(R.id.capitalView);
        capitalViewLarge = (CapitalViewLarge) rootView.findViewById(R.id.capitalViewLarge);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.layLogin);
        menuRecycler = (RecyclerView) rootView.findViewById(R.id.trade_menu_recyclerview);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_listview);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.tip);
        xgsgMsgView = (TextView) rootView.findViewById(R.id.xgsgMsg);
        xgsgPayView = (TextView) rootView.findViewById(R.id.xgsgPay);
        remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
        closeView = (ImageView) rootView.findViewById(R.id.close);
        exitButton = (Button) rootView.findViewById(R.id.btnExit);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll);

        updateCapitalVisibility();

        rootView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TradeManager.openLogin(getActivity());
            }
        });

        capitalView.setMode(0);
        capitalViewLarge.setMode(0);
        accountLayout.setMode(0);
        accountLayout.setDelegateMainFragment((DelegateMainFragment) getParentFragment());
    }

    private void notifyMenuAdapters() {
        for (int i = 0; i < sectionAdapters.length; i++) {
            sectionAdapters[i].notifyDataSetChanged();
        }
    }

    public void showRemindMessage(String remind) {
        remindLayout.setVisibility(View.VISIBLE);
        xgsgPayView.setText(remind);
    }

    private void initMenus() {
        mDzhTypeFace = AppConfig.getInstance().getFontSizeMode();
        presenter = new FundPresenter();
        ((FundContract.AbstractFundPresenter) presenter).setModel(this);
        if (AppConfig.getChannelId() == 8660) {
            needsPopupData = true;
        }
        loginFlow = new LoginFlow(loginCallback);
        LoginManager.getInstance(getActivity()).addListener(this);

        inflater = LayoutInflater.from(getActivity());

        final String[] menuNames = getResources().getStringArray(R.array.TradeMenuCommon);
        menuAdapter = new TradeMenuAdapter(getActivity(), menuNames, 0);
        if (AppConfig.getChannelId() == 8606) {
            menuRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            menuAdapter.setTextSize(16);
        } else {
            menuRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        }
        menuRecycler.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TradeManager.isLoggedIn() && TradeManager.accountType == 0) {
                    if (AppConfig.needsOpenCheck()) {
                        if (!loginVerified) {
                            return;
                        }
                    }
                    if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_Buy))) {
                        Bundle bm = new Bundle();
                        bm.putInt("type", 0);
                        ((BaseActivity) getActivity()).startActivity(TradeCommonStock.class, bm);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_Sell))) {
                        Bundle bm = new Bundle();
                        bm.putInt("type", 1);
                        ((BaseActivity) getActivity()).startActivity(TradeCommonStock.class, bm);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_Cancel))) {
                        Bundle bm = new Bundle();
                        bm.putInt("type", 2);
                        ((BaseActivity) getActivity()).startActivity(TradeCommonStock.class, bm);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_Hold))) {
                        Bundle bm = new Bundle();
                        bm.putInt("type", 3);
                        ((BaseActivity) getActivity()).startActivity(TradeCommonStock.class, bm);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_Query))) {
                        Bundle bm = new Bundle();
                        bm.putInt("type", 4);
                        ((BaseActivity) getActivity()).startActivity(TradeCommonStock.class, bm);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_DRWT))) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_Mark", 11134);
                        bundle.putInt("mark_type", 1);
                        bundle.putString("name_Mark", menuNames[position]);
                        startActivity(TradeQueryActivity.class, bundle);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_DRCJ))) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_Mark", 11140);
                        bundle.putInt("mark_type", 1);
                        bundle.putString("name_Mark", menuNames[position]);
                        startActivity(TradeQueryActivity.class, bundle);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_ZJLS))) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_Mark", 11150);
                        bundle.putInt("mark_type", 1);
                        bundle.putString("name_Mark", menuNames[position]);
                        startActivity(TradeQueryActivity.class, bundle);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_NewStockBond))) {
                        Bundle bundle = new Bundle();
                        if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                            NewStockLauncher.launch(getActivity(), bundle);
                        } else {
                            bundle.putString("name_Mark", getString(R.string.TradeHeaderMenu_NewStock));
                            bundle.putInt("mark_type", 4660);
                            ((BaseActivity) getActivity()).startActivity(NewStockFragmentActivity.class, bundle);
                        }
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_TechnologyTrade))) {
                        ((BaseActivity) getActivity()).startActivity(TechnologyCommonStock.class);
                    } else if (menuNames[position].equals(getResources().getString(R.string.TradeMenuCommon_More))) {
                        Bundle bm = new Bundle();
                        bm.putInt("type", 4);
                        ((BaseActivity) getActivity()).startActivity(TradeCommonStock.class, bm);
                    }
                } else {
                    TradeManager.openLogin(getActivity());
                }
            }
        });

        String[] sectionNames = getResources().getStringArray(R.array.TradeMenuMainIds);
        int sectionCount = sectionNames.length;
        sectionLists = new NoScrollListView[sectionCount];
        sectionItems = new String[sectionCount][];
        sectionAdapters = new MenuAdapter[sectionCount];
        itemParams = new LinearLayout.LayoutParams[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sectionItems[i] = getResources().getStringArray(
                    getResources().getIdentifier(sectionNames[i], "array", getActivity().getPackageName()));
            sectionAdapters[i] = new MenuAdapter();
            sectionAdapters[i].setItems(sectionItems[i]);
            sectionLists[i] = new NoScrollListView(getActivity());
            sectionLists[i].setAdapter(sectionAdapters[i]);
            sectionLists[i].setBackgroundColor(Color.WHITE);
            sectionLists[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            sectionLists[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
            sectionLists[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            itemParams[i] = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                itemParams[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            listContainer.addView(sectionLists[i], itemParams[i]);
        }
        menuHandler = new MenuHandler(this);
    }

    private void refreshAccountLayout() {
        if (accountLayout == null) {
            return;
        }
        if (TradeManager.isLoggedIn() && TradeManager.accountType == 0) {
            accountLayout.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            accountLayout.post(new Runnable() {
                @Override
                public void run() {
                    accountLayout.setTranslationY(-accountLayout.getHeight());
                }
            });
            if (AppConfig.supportsAccountTabs()) {
                accountLayout.setData(TradeManager.accountType);
            } else {
                accountLayout.reloadAccounts();
            }
            if (mDzhTypeFace == FontSizeMode.NORMAL) {
                capitalView.setAmountHidden(false);
            }
        } else {
            exitButton.setVisibility(View.GONE);
            accountLayout.setTranslationY(-accountLayout.getHeight());
            accountLayout.setVisibility(View.GONE);
        }
    }

    private void bindCapitalListeners() {
        // 添加监听
        capitalView.setCapitalViewClickListener(new CapitalViewClickListener() {

            @Override
            public void onClick(int id) {
                if (AppConfig.needsOpenCheck()) {
                    if (!loginVerified) {
                        return;
                    }
                }
                if (id == R.id.imgYzzz) {
                    ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
                } else if (id == R.id.tvDetail) {// 显示账户详情
                    queryCapital(true);
                }
            }
        });
        capitalViewLarge.setCapitalViewClickListener(new CapitalLargeClickListener() {
            @Override
            public void onClick(int id) {
                if (AppConfig.needsOpenCheck()) {
                    if (!loginVerified) {
                        return;
                    }
                }
                if (id == R.id.imgYzzz) {
                    ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
                } else if (id == R.id.tv_Zjxq) {// 显示账户详情
                    queryCapital(true);
                }
            }
        });

        View.OnClickListener listener = new ButtonClickListener();
        closeView.setOnClickListener(listener);

        AdapterView.OnItemClickListener itemListener = new ItemClickListener();
        for (int i = 0; i < sectionLists.length; i++) {
            sectionLists[i].setOnItemClickListener(itemListener);
        }

        xgsgMsgView.setOnClickListener(listener);
        xgsgPayView.setOnClickListener(listener);
        rootView.findViewById(R.id.btn_tty).setOnClickListener(listener);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.needsOpenCheck()) {
                    if (!loginVerified) {
                        return;
                    }
                }
                confirmLogout();
            }
        });

        // 切换账户
        accountLayout.setSwitchListener(new SwitchListener() {
            @Override
            public void onAccountSwitch(boolean first) {
                if (AppConfig.needsOpenCheck()) {
                    if (!loginVerified) {
                        return;
                    }
                }
                capitalView.setAmountHidden(!first);
            }
        });
    }

    public void confirmLogout() {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle("");
        if (AppConfig.getChannelId() == 8686) {
            dialog.setContentText("您确定要退出账户吗？");
        } else {
            dialog.setContentText("你确定退出？");
        }
        dialog.setRightButton(getString(R.string.confirm), new DialogListener() {
            @Override
            public void onListener() {
                loginVerified = false;
                resetViews();
                TradeManager.logout();
                com.android.dazhihui.ui.delegate.DelegateManager.getInstance().clearData();
                hasLoginOut();
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(getActivity());
    }

    private void loadPopupLabels() {
        String[][] columns = ColumnConfig.getColumns("");
        labels = columns[0];
        codes = columns[1];
        if (labels == null || codes == null) {
            labels = new String[1];
            labels[0] = "";
            codes = new String[1];
            codes[0] = "";
        }
    }

    public void queryCapital(boolean showPop) {
        presenter.queryFunds(showPop);
    }

    public void requestBalanceInfo() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = TradeManager.createRequest(String.valueOf("12924"))
                .put("1206", 0).put("1022", "")
                .put("1023", "").put("1277", 20)
                .put("2315", "4").put("1972", "");

        TradePacket[] requests = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        balanceRequest = new TradeRequest2(requests);
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    private void requestHttpConfig() {
        httpRequest = new HttpRequest();
        httpRequest.setUrl(AppConfig.getBondConfigUrl());
        httpRequest.setResponseListener(this);
        sendRequest(httpRequest);
    }


    public void requestNewStockInfo() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = TradeManager.createRequest(TradeManager.accountType == 1 ? "18418" : "18416");
        if (TradeManager.accountType == 0) {
            tradeResult.put("1552", "0");
        } else if (TradeManager.accountType == 1) {
            tradeResult.put("1552", "1");
        }
        TradePacket[] packets = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        newStockRequest = new TradeRequest2(packets);
        registRequestListener(newStockRequest);
        sendRequest(newStockRequest, false);
    }

    public void requestNewStockList(boolean showPop) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = TradeManager.createRequest(String.valueOf("12024"))
                .put("1206", 0).put("1277", 20).put("1026", "")
                .put("1022", TradeManager.getDate(0)).put("1023", TradeManager.getDate(0));

        TradePacket[] requests = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        bondRequest = new TradeRequest2(requests);
        this.registRequestListener(bondRequest);
        bondRequest.setExtraData(Boolean.valueOf(showPop));
        this.sendRequest(bondRequest, true);
    }

    public void requestOtcState() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = TradeManager.createRequest("12376").put("1026", "6");
        TradePacket[] requests = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        otcRequest = new TradeRequest2(requests);
        registRequestListener(otcRequest);
        sendRequest(otcRequest, true);
    }

    private void queryMarketValue() {
        presenter.queryMarketValue();
    }

    private void requestBalance(boolean isShow) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = TradeManager.createRequest("12298").put("1552", "");
        TradePacket[] requests = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        dailyEarningRequest = new TradeRequest2(requests);
        registRequestListener(dailyEarningRequest);
        sendRequest(dailyEarningRequest, isShow);
    }

    public void requestXwr() {
        TradeResult tradeResult = TradeManager.createRequest("12282").put("1671", "1");
        TradePacket[] requests = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        riskRequest = new TradeRequest2(requests);
        registRequestListener(riskRequest);
        sendRequest(riskRequest, true);
    }

    public void loadThreeTradeNewStock() {
        if (AppConfig.supportsThreeTradeNewStock()) {
            StockDataLoader threeTradeQuery = new StockDataLoader();
            threeTradeQuery.setLoadListener(new StockDataLoader.LoadListener() {
                @Override
                public void onLoading() {
                    getLoadingDialog().show();
                }

                @Override
                public void onLoadingDone() {
                    // 隐藏加载框
                    getLoadingDialog().dismiss();
                }

                @Override
                public void onDataLoaded(List<ThreeTradeNewStock> list) {
                    if (list != null && list.size() > 0) {
                        hasThreeTrade = true;
                        notifyMenuAdapters();
                        if (getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST)) {
                            if (TradeManager.loginType == 1
                                    && TradeManager.getStatus("" + TradeManager.accountType, TradeConstants.custId, "1") == 1) {
                                showNewStockTip(list);
                                TradeManager.updateFlag("" + TradeManager.accountType, TradeConstants.custId, "0", "1");
                            }
                        }

                    } else
                        hasThreeTrade = false;
                }

                @Override
                public void onEmpty() {
                    hasThreeTrade = false;
                }
            });
            threeTradeQuery.load(4097);
        }
    }

    private void requestOpenCheck() {
        TradeResult tradeResult = TradeManager.createRequest("22036").put("1026", 0);
        TradePacket[] requests = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        openCheckRequest = new TradeRequest2(requests);
        openCheckRequest.setResponseListener(this);
        sendRequest(openCheckRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (response == null || !isAdded()) {
            return;
        }
        if (request == httpRequest) {
            BinaryResponse bResponse = (BinaryResponse) response;
            String str = new String(bResponse.getData());
            try {
                JSONObject json = new JSONObject(str);
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    JSONArray jsonArray = dataJson.optJSONArray("");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        hasConvertibleBond = true;
                        notifyMenuAdapters();
                    } else {
                        hasConvertibleBond = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (request == fundRequest) {
            fundRequestDone = true;
            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                int count = result.getRowCount();
                if (count > 0) {
                    int index = 0;
                    for (int i = 0; i < count; i++) {
                        String s = result.getString(i, "1415");
                        if (s != null && s.equals("1")) {
                            index = i;
                            break;
                        }
                    }
                    balance = result.getString(index, "1078");
                    if (mDzhTypeFace == FontSizeMode.NORMAL) {
                        capitalView.setData(result, index);
                    } else {
                        capitalViewLarge.setData(result, index);
                    }
                    // 供账户详情查询
                    lastResult = result;
                    lastIndex = index;
                }
                boolean showPop = (Boolean) request.getExtraData();
                if (mDzhTypeFace == FontSizeMode.NORMAL) {
                    showPopupNormal(lastResult, showPop);
                } else {
                    showPopupLarge(lastResult, showPop);
                }
                if (!showPop) {
                    requestBalanceInfo();
                    requestHttpConfig();
                    loadThreeTradeNewStock();
                }
            }
        } else if (request == balanceRequest) {
            if (AppConfig.getChannelId() != 8621) {
                if (AppConfig.getChannelId() == 8635) {
                    if (!Functions.toSafeString(TradeManager.lastDate).equals(TradeConstants.custId)) {
                        TradeManager.lastDate = TradeConstants.custId;
                        requestNewStockList(true);
                    }
                } else {
                    if (TradeManager.getStatusFlag("" + TradeManager.accountType, TradeConstants.custId) == 1) {
                        requestNewStockList(true);
                    }
                }
            }
            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                if (!result.isSuccess()) {
                    hasNewStock = false;
                    return;
                }
                int count = result.getRowCount();
                if (AppConfig.getChannelId() == 8621) {
                    if (count == 0) {
                        if (TradeManager.getStatusFlag("" + TradeManager.accountType, TradeConstants.custId) == 1) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                requestNewStockInfo();
                            } else {
                                requestNewStockList(false);
                            }
                        }
                        return;
                    }
                    if (TradeManager.getStatus("" + TradeManager.accountType, TradeConstants.custId, "0") == 1) {
                        String[][] columns = ColumnConfig.getColumns("");
                        String[] labels = columns[0];
                        String[] codes = columns[1];
                        String[] mTitles = new String[]{""};
                        String[] mValues;
                        List<String> stringList = new ArrayList<>();
                        StringBuffer buffer;
                        for (int i = 0; i < count; i++) {
                            int nCol = 3;
                            if (codes.length < 3) {
                                nCol = codes.length;
                            }
                            mTitles = new String[nCol];
                            mValues = new String[nCol];
                            buffer = new StringBuffer();
                            for (int j = 0; j < nCol; j++) {
                                mTitles[j] = labels[j];
                                mValues[j] = result.getString(i, codes[j]);
                                if (mValues[j] == null) {
                                    mValues[j] = "";
                                }
                                if (codes[j].equals("1026")) {
                                    mValues[j] = TradeManager.formatValue(codes[j], mValues[j]);
                                } else if (codes[j].equals("1028")) {
                                    mValues[j] = TradeManager.formatValue(codes[j], mValues[j]);
                                } else if (codes[j].equals("1214")) {
                                    mValues[j] = TradeManager.formatValue(codes[j], mValues[j]);
                                } else if (codes[j].equals("1193")) {
                                    mValues[j] = TradeManager.formatValue(codes[j], mValues[j]);
                                } else if (codes[j].equals("1021")) {
                                    mValues[j] = TradeManager.formatValue(codes[j], mValues[j]);
                                }
                                String mValues2 = mValues[j] + "    ";
                                buffer.append(mValues2);
                            }
                            stringList.add(buffer.toString());
                        }
                        buffer = new StringBuffer();
                        for (int j = 0; j < mTitles.length; j++) {
                            buffer.append(mTitles[j] + "  ");
                        }
                        buffer.append("\n");
                        for (String item : stringList) {
                            buffer.append(item + "\n");
                        }
                        buffer.append("");
                        dialog = new BaseDialog();
                        dialog.setTitle("今日新股信息提醒");
                        dialog.setContentText(buffer.toString());
                        dialog.setRightButton("", new DialogListener() {
                            @Override
                            public void onListener() {
                                if (TradeManager.getStatusFlag("" + TradeManager.accountType, TradeConstants.custId) == 1) {
                                    if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        requestNewStockInfo();
                                    } else {
                                        requestNewStockList(false);
                                    }
                                }
                                NewStockLauncher.launch(getActivity(), null);
                                TradeManager.updateFlag("" + TradeManager.accountType, TradeConstants.custId, "0", "0");
                            }
                        }
                        );
                        dialog.setLeftButton("", new DialogListener() {
                            @Override
                            public void onListener() {
                                if (TradeManager.getStatusFlag("" + TradeManager.accountType, TradeConstants.custId) == 1) {
                                    if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                        requestNewStockInfo();
                                    } else {
                                        requestNewStockList(false);
                                    }
                                }
                                TradeManager.updateFlag("" + TradeManager.accountType, TradeConstants.custId, "0", "0");
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.showInActivity(getActivity());
                    } else {
                        if (TradeManager.getStatusFlag("" + TradeManager.accountType, TradeConstants.custId) == 1) {
                            if (getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                                requestNewStockInfo();
                            } else {
                                requestNewStockList(false);
                            }
                        }
                    }
                }
                if (count > 0) {
                    hasNewStock = true;
                    notifyMenuAdapters();
                } else {
                    hasNewStock = false;
                }
            }
        } else if (request == bondRequest) {

            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                if (!result.isSuccess()) {
                    return;
                }
                int count = result.getRowCount();
                StringBuilder builder;
                if (count > 0) {
                    // 中签信息提示
                    builder = new StringBuilder();
                    String title = "恭喜您中签啦！";
                    for (int i = 0; i < count; i++) {

                        String mStockCode = Functions.toSafeString(result.getString(i, "1036"));
                        String mStockName = Functions.toSafeString(result.getString(i, "1037"));
                        title += mStockName + " (" + mStockCode + " )";
                        String mLotAmout = Functions.toSafeString(result.getString(i, "1219"));
                        if (TextUtils.isEmpty(mLotAmout)) {
                            mLotAmout = Functions.toSafeString(result.getString(i, "1047"));
                        }
                        title += mLotAmout + "";

                        builder.append(mStockName + " (" + mStockCode + "" + mLotAmout + "");
                    }
                    title += "";
                    if (AppConfig.getChannelId() == 8635) {
                        BaseDialog winDialog = new BaseDialog();
                        winDialog.setTitle("");
                        winDialog.setContentText(builder.toString());
                        winDialog.setRightButton("恩，我知道了", null);
                        winDialog.setCancelable(false);
                        winDialog.showInActivity(getActivity());
                    } else if (TradeManager.getStatusFlag("" + TradeManager.accountType, TradeConstants.custId) == 1) {
                        if ((Boolean) bondRequest.getExtraData()) {
                            BaseDialog winDialog = new BaseDialog();
                            winDialog.setTitle("");
                            winDialog.setContentText(builder.toString());
                            winDialog.setRightButton("恩，我知道了", null);
                            winDialog.setCancelable(false);
                            winDialog.showInActivity(getActivity());
                            TradeManager.saveFlag("" + TradeManager.accountType, TradeConstants.custId, "0");
                        } else {
                            showRemindMessage(title);
                        }
                    }
                }
            }
        } else if (request == newStockRequest) {
            TradeResult result = TradeResult.parse(((PacketResponse2) response).getPacket().getPayload());
            if (result.isSuccess()) {
                int count = result.getRowCount();
                if (count <= 0) {
                    return;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder("恭喜！您本次新股申购已中签,中签情况如下：\n");
                String text = "";
                int searchFrom = 0;
                boolean hasWinning = false;
                for (int i = 0; i < count; i++) {
                    String stockCode = Functions.toSafeString(result.getString(i, "1036"));
                    String stockName = Functions.toSafeString(result.getString(i, "1037"));
                    String amount = "" + NumberUtils.toLongValue(Functions.toSafeString(result.getString(i, "1060")));
                    String money = Functions.toSafeString(result.getString(i, "6134"));
                    if (Functions.parseFloat(amount) > 0.0F) {
                        String line = stockName + "\t" + stockCode + "" + amount + "" + money + "";
                        text = text + line;
                        builder.append(line);
                        // 将金额标红
                        int indexOf = text.indexOf("" + money, searchFrom);
                        searchFrom = indexOf + 1;
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                        int start = indexOf + 2;
                        builder.setSpan(span, start, money.length() + start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        hasWinning = true;
                    }
                }
                builder.append("请于今日16点前确保您的可用资金。\n");
                if (hasWinning) {
                    if (AppConfig.getChannelId() == 8621) {
                        builder.append("");
                        showWinningValueDialog(builder);
                    } else {
                        showWinningDialog(builder);
                    }
                    TradeManager.saveFlag("" + TradeManager.accountType, TradeConstants.custId, "0");
                }
            }
        } else if (request == dailyEarningRequest) {
            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String mResult = Functions.toSafeString(result.getString(0, "1011"));
                if (mResult.equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DailyEarningsCanYu.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromGP", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (mResult.equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DailyEarning.class);
                    startActivity(intent);
                }
            }
        } else if (request == otcRequest) {
            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                if (!result.isSuccess()) {
                    showShortToast(result.getMessage());
                    return;
                }
                OtcState.status = result.getString(0, "1863");
                if (OtcState.status == null) {
                    OtcState.status = "0";
                }
                openOtcMenu();
            }
        } else if (request == xwrRequest) {
            TradeResult result = TradeResult.parse(((PacketResponse2) response).getPacket().getPayload());
            if (!result.isSuccess()) {
                promptTrade(result.getMessage());
                return;
            }
            String s = result.getString(0, "1739");
            if (s == null) {
                return;
            }
            XwrSignRouter.applyStatusFlags(getActivity(), s.toCharArray());
        } else if (request == riskRequest) {
            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                AppropriatenessMenu.riskLevelNo = result.getString(0, "1393");
                AppropriatenessMenu.riskLevelDesc = result.getString(0, "1336");
                AppropriatenessMenu.riskLevel = result.getString(0, "1322");
                AppropriatenessMenu.riskTestTime = result.getString(0, "1351");
                AppropriatenessMenu.riskExpireDate = result.getString(0, "1337");
                if (TextUtils.isEmpty(AppropriatenessMenu.riskLevelDesc) || TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
                    promptTrade("未查询到您的风险等级");
                    return;
                }
                StringBuilder info = new StringBuilder();
                info.append("当前用户风险等级：" + AppropriatenessMenu.riskLevel + "," + AppropriatenessMenu.riskLevelDesc + "");
                if (AppropriatenessMenu.riskExpireDate != null) {
                    info.append("\n风险测评到期日为："
                            + AppropriatenessMenu.riskExpireDate + ",");
                }
                if (AppropriatenessMenu.riskExpireDate != null
                        && NumberUtils.toLongValue(AppropriatenessMenu.riskExpireDate) < NumberUtils
                        .toLongValue(TradeManager.getDate(0))) {
                    info.append("您的风险测评已过期，请再次参加测评。");
                } else if (AppropriatenessMenu.riskExpireDate != null) {
                    info.append("请于此日期前再次参加测评。");
                }
                promptTrade(info.toString());
            }
        } else if (request == openCheckRequest) {
            TradePacket tradePacket = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tradePacket, getActivity())) {
                TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
                if (tradeResult.isSuccess()) {
                    int resultCount = tradeResult.getRowCount();
                    if (resultCount <= 0) {
                        loginVerified = true;
                        return;
                    }

                    int resultCol = 2;
                    TradeLoginInfoScreen.loginInfo = new String[resultCount][resultCol];
                    LoginFlow.extraFlags = new String[resultCount];
                    for (int i = 0; i < resultCount; i++) {
                        TradeLoginInfoScreen.loginInfo[i][0] = tradeResult.getString(i, "1292", "");
                        TradeLoginInfoScreen.loginInfo[i][1] = tradeResult.getString(i, "1799", "");
                        LoginFlow.extraFlags[i] = tradeResult.getString(i, "6249", "0");
                    }

                    loginVerified = true;
                    checkLoginFlow();
                } else {
                    loginVerified = true;
                }
            }
        }
        if (newStockPresenter != null) {
            newStockPresenter.handleResponse(request, response);
        }
    }

    private void showWinningDialog(SpannableStringBuilder builder) {
        dialog = new BaseDialog();
        dialog.setTitle("");
        dialog.setContentSpannable(builder);
        dialog.setRightButton("", new DialogListener() {
            @Override
            public void onListener() {
                startActivity(TransferMenuNew.class);
            }
        });
        dialog.setLeftButton("", null);
        dialog.setCancelable(false);
        if (isAdded())
            dialog.setContentColor(getResources().getColor(R.color.gray));
        dialog.showInActivity(getActivity());
    }

    private void showWinningValueDialog(SpannableStringBuilder builder) {
        dialog = new BaseDialog();
        dialog.setTitle("");
        dialog.setContentSpannable(builder);
        dialog.setRightButton("", new DialogListener() {
            @Override
            public void onListener() {
                queryMarketValue();
            }
        });
        dialog.setLeftButton("", null);
        dialog.setCancelable(false);
        if (isAdded())
            dialog.setContentColor(getResources().getColor(R.color.gray));
        dialog.showInActivity(getActivity());
    }

    private void showNewStockTip(List<ThreeTradeNewStock> list) {
        LinearLayout mLinearLayout = new LinearLayout(getActivity());
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // 添加标题
        TextView mTitle = new TextView(getActivity());
        mTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTitle.setText("今日股转新股公开发行申购");
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setTextColor(getResources().getColor(R.color.black_color));
        mTitle.setPadding((int) getResources().getDimension(R.dimen.dip15), (int) getResources().getDimension(R.dimen.dip10), (int) getResources().getDimension(R.dimen.dip15), (int) getResources().getDimension(R.dimen.dip10));
        mLinearLayout.addView(mTitle);
        for (int i = 0; i < list.size(); i++) {
            LinearLayout newStockTipItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newstock_sgtip_item, null);
            TextView mName = (TextView) newStockTipItem.findViewById(R.id.tv_name);
            mName.setText(list.get(i).name);
            TextView mCode = (TextView) newStockTipItem.findViewById(R.id.tv_code);
            mCode.setText(list.get(i).code);
            mLinearLayout.addView(newStockTipItem);
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("");
        dialog.setCustomContentView(mLinearLayout);
        dialog.setRightButton("", new DialogListener() {

            @Override
            public void onListener() {
                startActivity(ThreeTradeSharePurchase.class);
            }
        });
        dialog.setLeftButton("", null);
        dialog.setCancelable(false);
        dialog.showInActivity(getActivity());
    }

    @Override
    public void onFundInfo(Bean11104_12132 bean, boolean showPop) {
        if (bean != null && bean.getCapitalList() != null) {
            int size = bean.getCapitalList().size();
            if (size > 0) {
                int index = 0;
                for (int i = 0; i < size; i++) {
                    String str1415 = ((Bean11104_12132.Capital) bean.getCapitalList().get(i)).getStr1415();
                    if (str1415 != null && str1415.equals("1")) {
                        index = i;
                        break;
                    }
                }
                balance = ((Bean11104_12132.Capital) bean.getCapitalList().get(index)).getStr1078();
                if (mDzhTypeFace == FontSizeMode.NORMAL) {
                    capitalView.setData(bean.getDataHolder(), index);
                } else {
                    capitalViewLarge.setData(bean.getDataHolder(), index);
                }
                // 供账户详情查询
                lastResult = bean.getDataHolder();
                lastIndex = index;
            }
            if (mDzhTypeFace == FontSizeMode.NORMAL) {
                showPopupNormal(lastResult, showPop);
            } else {
                showPopupLarge(lastResult, showPop);
            }
            if (!showPop) {
                requestBalanceInfo();
                requestHttpConfig();
                loadThreeTradeNewStock();
            }
        } else if (showPop) {
            if (popwinNormal == null) {
                if (mDzhTypeFace == FontSizeMode.NORMAL) {
                    showPopupNormal(lastResult, true);
                } else {
                    showPopupLarge(lastResult, true);
                }
            } else {
                popwinNormal.showAtView(rootView);
            }
        }
    }

    @Override
    public void onMarketValue(Bean12764 bean) {
        if (!TextUtils.isEmpty(bean.getStr1739())) {
            XwrSignRouter.applyStatusFlags(getActivity(), bean.getStr1739().toCharArray());
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (request == fundRequest) {
            fundRequestDone = true;
            if ((Boolean) request.getExtraData()) {
                if (mDzhTypeFace == FontSizeMode.NORMAL) {
                    if (popwinNormal == null) {
                        showPopupNormal(lastResult, true);
                    } else {
                        popwinNormal.showAtView(rootView);
                    }
                } else if (popwinLarge == null) {
                    showPopupLarge(lastResult, true);
                } else {
                    popwinLarge.showAtView(rootView);
                }
            }
        } else if (request == openCheckRequest) {
            loginVerified = true;
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        if (request == fundRequest) {
            fundRequestDone = true;
            if ((Boolean) request.getExtraData()) {
                if (mDzhTypeFace == FontSizeMode.NORMAL) {
                    if (popwinNormal == null) {
                        showPopupNormal(lastResult, true);
                    } else {
                        popwinNormal.showAtView(rootView);
                    }
                } else if (popwinLarge == null) {
                    showPopupLarge(lastResult, true);
                } else {
                    popwinLarge.showAtView(rootView);
                }
            }
        } else if (request == openCheckRequest) {
            loginVerified = true;
        }
    }

    class ViewHolder {
        TextView nameView;
        TextView valueView;
        TextView descView;
        TextView largeView;
    }

    class MenuAdapter extends BaseAdapter {

        public String[] items;

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv1);
                holder.descView = (TextView) convertView.findViewById(R.id.tvExplain);
                holder.largeView = (TextView) convertView.findViewById(R.id.tv_large);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mDzhTypeFace == FontSizeMode.LARGE) {
                holder.nameView.setVisibility(View.GONE);
                holder.descView.setVisibility(View.GONE);
                holder.largeView.setVisibility(View.VISIBLE);
                holder.largeView.setText(items[position]);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.descView.setVisibility(View.VISIBLE);
                holder.largeView.setVisibility(View.GONE);
                holder.nameView.setText(items[position]);
                String description = TradeManager.getDescription(getActivity(), items[position]);
                if (TextUtils.isEmpty(description)) {
                    holder.descView.setVisibility(View.GONE);
                } else {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(description);
                }
            }
            if (items[position].equals(getResources().getString(R.string.NewStockMenu_XGSG))) {
                if (hasNewStock && hasConvertibleBond && TradeManager.shouldShowHint(getActivity(), 0)) {
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.valueView.setText("今日有新股新债");
                } else if (hasNewStock) {
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.valueView.setText("");
                } else if (hasConvertibleBond && TradeManager.shouldShowHint(getActivity(), 0)) {
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.valueView.setText("");
                } else {
                    holder.valueView.setVisibility(View.GONE);
                }
            } else if (items[position].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))
                    || items[position].equals(getResources().getString(R.string.TradeMenu_ConvertibleBond))) {
                if (hasConvertibleBond) {
                    holder.valueView.setVisibility(View.VISIBLE);
                    holder.valueView.setText("今日有可转债");
                } else {
                    holder.valueView.setVisibility(View.GONE);
                }
            } else if (items[position].equals(getResources().getString(R.string.TradeMenu_ThreeTrade))) {
                if (AppConfig.supportsThreeTradeNewStock()) {
                    if (hasThreeTrade) {
                        holder.valueView.setVisibility(View.VISIBLE);
                        holder.valueView.setText("");
                    } else {
                        holder.valueView.setVisibility(View.GONE);
                    }
                } else {
                    holder.valueView.setVisibility(View.GONE);
                }
            } else {
                holder.valueView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            if (!TradeManager.isLoggedIn() || TradeManager.accountType != 0) {
                TradeManager.openLogin(getActivity());
                return;
            }
            TextView _view = null;
            if (mDzhTypeFace == FontSizeMode.NORMAL) {
                _view = (TextView) view.findViewById(R.id.tv);
            } else {
                _view = (TextView) view.findViewById(R.id.tv_large);
            }
            String name = _view.getText().toString();
            Bundle bundle = new Bundle();
            if (name.equals(getString(R.string.NewStockMenu_XGSG))) {
                if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    NewStockLauncher.launch(getActivity(), bundle);
                } else {
                    bundle.putString("name_Mark", getString(R.string.TradeHeaderMenu_NewStock));
                    bundle.putInt("mark_type", 4660);
                    ((BaseActivity) getActivity()).startActivity(NewStockFragmentActivity.class, bundle);
                }
            } else if (name.equals(getResources().getString(R.string.Strategy_Trade))) {
                requestStrategyTrace();
            } else if (name.equals(getString(R.string.ConvertibleBondMenu_KZZSG))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 4661);
                ((BaseActivity) getActivity()).startActivity(NewStockFragmentActivity.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_ConvertibleBond))) {
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", 4661);
                ((BaseActivity) getActivity()).startActivity(NewStockFragmentActivity.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_TenderOffer))) {
                ((BaseActivity) getActivity()).startActivity(TenderOfferMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_CDR))) {//CDR交易
                ((BaseActivity) getActivity()).startActivity(CDRMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_OpenFund))) {// 开放式基金
                if (AppConfig.getChannelId() == 8631) {
                    bundle.putString("nexturl", BytesEncoder.getUrl());
                    bundle.putString("names", "");
                    startActivity(BrowserActivity.class, bundle);
                } else if (AppConfig.useNewFundActivity()) {
                    ((BaseActivity) getContext()).startActivity(FundMenu.class);
                } else {
                    ((BaseActivity) getContext()).startActivity(FundMenu.class);
                }
            } else if (name.equals(getString(R.string.TradeMenu_IFund))) {
                if (AppConfig.getChannelId() == 8606) {
                    bundle.putInt("id_Mark", 12902);
                    bundle.putString("name_Mark",
                            getResources().getString(R.string.TradeMenu_IFund));
                    bundle.putInt("mark_type", 7);
                    ((BaseActivity) getContext()).startActivity(StructuredFundMenu.class, bundle);
                } else {
                    ((BaseActivity) getContext()).startActivity(IFundMenu.class);
                }
            } else if (name.equals(getString(R.string.TradeMenu_IFundBranch))) {
                bundle.putString("title", getString(R.string.TradeMenu_IFundBranch));
                bundle.putBoolean("isbranch", true);
                ((BaseActivity) getContext()).startActivity(IFundMenu.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_LOFFund))) {
                ((BaseActivity) getContext()).startActivity(LOFFundMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_More))) {
                bundle.putInt("type", 0);
                ((BaseActivity) getActivity()).startActivity(TradeChecklistMenu.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_NewRobot))) {// 机器人
                if (newStockPresenter == null) {
                    newStockPresenter = new NewRobotChecker(TradeMenuGpNew.this, TradeMenuGpNew.this);
                }
                newStockPresenter.start();
            } else if (name.equals(getString(R.string.TradeMenu_CashBao))) {// 现金宝
                if (AppConfig.getChannelId() == 8626) {
                    ((BaseActivity) getActivity()).startActivity(CashBaoMenu.class);
                } else {
                    ((BaseActivity) getActivity()).startActivity(CashBaoMenu.class);
                }
            } else if (name.equals(getString(R.string.TradeMenu_MoneyFund))) {
                ((BaseActivity) getContext()).startActivity(TianfuFundMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_FinancialMall))) {
                Bundle mBundle = new Bundle();
                mBundle.putString("nexturl", "https://mall.broker.example/m/mall/index.html#!/main.html");
                mBundle.putString("names", name);
                startActivity(BrowserActivity.class, mBundle);
            } else if (name.equals(getString(R.string.TradeMenu_ThreeTrade))) {
                bundle.putBoolean("has_new_stock", hasThreeTrade);
                ((BaseActivity) getContext()).startActivity(ThreeTradeMenu.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_GgtTrade))) {
                bundle.putInt("", 0);
                bundle.putString("title", name);
                if (AppConfig.useNewGgtTrade()) {
                    ((BaseActivity) getContext()).startActivity(GgtTradeMenu.class, bundle);
                } else {
                    ((BaseActivity) getContext()).startActivity(GgtTradeMenu.class, bundle);
                }
            } else if (name.equals(getString(R.string.TradeMenu_SgtTrade))) {
                bundle.putInt("", 1);
                bundle.putString("title", name);
                if (AppConfig.useNewGgtTrade()) {
                    ((BaseActivity) getContext()).startActivity(GgtTradeMenu.class, bundle);
                } else {
                    ((BaseActivity) getContext()).startActivity(GgtTradeMenu.class, bundle);
                }
            } else if (name.equals(getString(R.string.TradeMenu_TechnologyOpen))) {// 开通科创板
                startActivity(TechnologyAuthorityActivity.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_ChuangBoard))) {// 创业板
                ((BaseActivity) getContext()).startActivity(ChuangPanhouCommonStock.class);
            } else if (name.equals(getString(R.string.TradeMenu_TechnologyBoard))) {// 科创板
                ((BaseActivity) getContext()).startActivity(TechnologyTradeMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_DelistingBoardOpen))) {// 开通退市板
                bundle.putInt("Protocol", 0);
                startActivity(SignProtocol.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_RiskAlertBoardOpen))) {// 开通风险警示板
                bundle.putInt("Protocol", 1);
                startActivity(SignProtocol.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_Warrant))) {//权证交易
                startActivity(Warrant.class);
            } else if (name.equals(getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) { // 修改交易密码
                bundle.putInt("type", 0);
                startActivity(AccountPass.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_ETFFund))) {
                ((BaseActivity) getContext()).startActivity(ETFFundMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_TechnologyTrade))) {// 科创板交易
                ((BaseActivity) getActivity()).startActivity(TechnologyCommonStock.class);
            } else if (name.equals(getString(R.string.TradeMenu_Other))) {
                bundle.putInt("type", 1);
                ((BaseActivity) getContext()).startActivity(TradeChecklistMenu.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_ElectronContract))) {
                startActivity(ElectronContractMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_Otc))) {// 场外市场
                openOtcMenu();
            } else if (name.equals(getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) { // 修改资金密码
                bundle.putInt("type", 1);
                startActivity(AccountPass.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_Appropriateness))) {
                if (AppConfig.getChannelId() == 8650) {
                    startActivity(RiskAbilityQuery.class);
                } else {
                    startActivity(AppropriatenessMenu.class);
                }
            } else if (name.equals(getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                if (AppConfig.isRiskAbilityQueryEnabled()) {
                    startActivity(RiskAbilityQuery.class);
                } else {
                    requestXwr();
                }
            } else if (name.equals(getString(R.string.TradeRightSet))) {//签署协议
                startActivity(TradeSignProtocolScreen.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_OfferRepurchase))) {// 要约回购
                if (AppConfig.useNewOfferRepurchase()) {
                    bundle.putString("name_Mark", name);
                    startActivity(OfferRepurchaseMain.class, bundle);
                } else {
                    ((BaseActivity) getContext()).startActivity(OfferRepurchaseMain.class);
                }
            } else if (name.equals(getString(R.string.TradeMenu_AgreedRepurchase))) {// 协议回购
                ((BaseActivity) getContext()).startActivity(AgreedRepurchaseMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_Financial))) {// 理财产品
                startActivity(FinancialMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_LOFFund))) {
                ((BaseActivity) getContext()).startActivity(LOFFundMenu.class);
            } else if (name.equals(getString(R.string.Trade_Margin))) { // 两融
                ((DelegateMainFragment) getParentFragment()).switchEntrustMode(1);
            } else if (name.equals(getString(R.string.TradeMenu_StructuredFund))) { // 结构化基金
                if (AppConfig.getChannelId() != 8659
                        && AppConfig.getChannelId() != 8606) {
                    if (AppConfig.getChannelId() == 8657) {
                        ((BaseActivity) getContext()).startActivity(StructuredFundMenu.class);
                    } else {
                        ((BaseActivity) getContext()).startActivity(
                                StructuredFundEntrustTabMain.class);
                    }
                } else {
                    bundle.putInt("id_Mark", 12902);
                    bundle.putString("name_Mark",
                            getResources().getString(R.string.TradeMenu_StructuredFund));
                    bundle.putInt("mark_type", 7);
                    ((BaseActivity) getContext()).startActivity(StructuredFundMenu.class, bundle);
                }
            } else if (name.equals(getString(R.string.TradeMenu_XWR))) {
                queryMarketValue();
            } else if (name.equals(getString(R.string.TradeMenu_NationalDebtReverseRepurchase))) {
                bundle.putString("money", TextUtils.isEmpty(balance) ? "0.00" : balance);
                ((BaseActivity) getContext()).startActivity(NationalDebtMain.class, bundle);
            } else if (name.equals(getString(R.string.TradeMenu_AccountStatement))) {
                Bundle mBundle = new Bundle();
                mBundle.putString("nexturl", getString(R.string.AccountStatementUrl));
                mBundle.putString("names", name);
                startActivity(BrowserActivity.class, mBundle);
            } else if (name.equals(getString(R.string.TradeMenu_VoteShareholderMeeting))) {//股东大会网络投票
                if (AppConfig.isVoteMenuEnabled()) {
                    startActivity(VoteMenu.class);
                } else {
                    startActivity(VoteListMenu.class);
                }
            } else if (name.equals(getString(R.string.TradeMenu_SetPlan))) {
                ((BaseActivity) getActivity()).startActivity(SetPlanMenu.class);
            } else if (name.equals(getString(R.string.TradeMenu_BondBusiness))) {
                ((BaseActivity) getActivity()).startActivity(BondBusinessTabActivity.class);
            }
        }
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!TradeManager.isLoggedIn() || TradeManager.accountType != 0) {
                TradeManager.openLogin(getActivity());
                return;
            }
            if (AppConfig.needsOpenCheck()) {
                if (!loginVerified) {
                    return;
                }
            }
            Bundle bundle = new Bundle();
            int id = view.getId();
            Resources resources = getResources();
            if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {// 银证转账
                ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
            } else if (id == R.id.btn_tty) {
                requestBalance(true);
            } else if (id == R.id.img_refresh) {
                queryCapital(false);
            } else if (id == R.id.ll_more) {
                bundle.putInt("type", 0);
                ((BaseActivity) getActivity()).startActivity(
                        TradeChecklistMenu.class, bundle);
            } else if (id == R.id.xgsgMsg) {
                NewStockFragmentMain.setDefaultPage(0);
                TradeManager.openMenu(getContext(), 1102);
            } else if (id == R.id.xgsgPay) {
                bundle.putInt("id_Mark", 12024);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_ZQCX));
                startActivity(NewStockFragmentActivity.class, bundle);
            } else if (id == R.id.close) {
                remindLayout.setVisibility(View.GONE);
                TradeManager.saveFlag("" + TradeManager.accountType, TradeConstants.custId, "0");
            }
        }
    }

    private void setChangeColor(String str, TextView view) {
        if (!TextUtils.isEmpty(str) && Double.parseDouble(str) > 0) {
            view.setTextColor(Color.RED);
        } else if (!TextUtils.isEmpty(str) && Double.parseDouble(str) < 0) {
            view.setTextColor(getResources().getColor(R.color.bule_color));
        } else {
            view.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void changeLookFace(ThemeMode paramThemeMode) {

    }

    private static class MenuHandler extends Handler {
        private final WeakReference<TradeMenuGpNew> fragmentRef;

        public MenuHandler(TradeMenuGpNew fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TradeMenuGpNew container = fragmentRef.get();
            if (container != null) {
                switch (msg.what) {
                    case 0:
                        container.parseStrategyTrace((String) msg.obj);
                        break;
                    case 1:
                        container.parseStrategyDefs((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void requestStrategyTrace() {
        Map<String, String> requestParams = StrategyUtils.createBaseParams();
        String userAcct = com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount().getAccount();
        requestParams.put("userAcct", userAcct);
        requestParams.put("agreementId", "1");
        List<Map.Entry<String, String>> list = StrategyUtils.sortEntries(requestParams);
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", StrategyUtils.signParams(list));
        String url = "https://203.0.113.10:9443/v1/agreement-def/getTrace?";
        HttpClient2.request(url, requestParams,
                headers, "GET", new HttpResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d(TAG, "result=" + result);
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = result;
                        menuHandler.sendMessage(msg);
                    }
                });
    }

    private void parseStrategyTrace(String result) {
        if (TextUtils.isEmpty(result))
            return;
        try {
            JSONObject rootObj = new JSONObject(result);
            String code = rootObj.optString("code", "");
            if (code.equals("0")) {
                JSONObject itemObj = rootObj.optJSONObject("result");
                if (itemObj != null) {
                    boolean isSign = itemObj.optBoolean("sign");
                    // 未签署协议时先打开协议页面
                    if (!isSign) {
                        String link = itemObj.optString("link", "");
                        int id_name = itemObj.optInt("", 0);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", link);
                        bundle.putInt("id_Mark", id_name);
                        startActivity(StrategyProtocolScreen.class, bundle);
                    } else {
                        requestStrategyDefs();
                    }
                }

            } else
                showMsg(StrategyUtils.getErrorMessage(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStrategyDefs() {
        Map<String, String> requestParams = StrategyUtils.createBaseParams();
        List<Map.Entry<String, String>> list = StrategyUtils.sortEntries(requestParams);
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", StrategyUtils.signParams(list));
        HttpClient2.request("https://203.0.113.10:9443/v1/strategy-def/defs?", requestParams, headers, "GET",
                new HttpResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d(TAG, "result=" + result);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = result;
                        menuHandler.sendMessage(msg);
                    }
                }
        );
    }

    private void parseStrategyDefs(String result) {
        if (TextUtils.isEmpty(result))
            return;
        try {
            JSONObject rootObj = new JSONObject(result);
            String code = rootObj.optString("code", "");
            if (code.equals("0")) {
                JSONArray array = rootObj.optJSONArray("result");
                if (array != null) {
                    if (array.length() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name_Mark", array.getJSONObject(0).optString("name"));
                        startActivity(NewRobotMain.class, bundle);
                    } else {
                        ArrayList<StrategyItem> list = new ArrayList<StrategyItem>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            StrategyItem item = new StrategyItem();
                            item.setTitle(obj.optString("name", ""));
                            item.setDesc(obj.optString("depict", ""));
                            item.setIcon(obj.optString("icon", ""));
                            list.add(item);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("name_Mark", getResources().getString(R.string.Strategy_Trade));
                        bundle.putSerializable("list", list);
                        startActivity(StrategyMenu.class, bundle);
                    }
                }
            } else
                showMsg(StrategyUtils.getErrorMessage(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openOtcMenu() {
        if (OtcState.status == null) {
            requestOtcState();
        } else {
            if (OtcState.status.equals("1")) {
                ((BaseActivity) getActivity()).startActivity(OtcMenu.class);
            } else {
                promptTrade("",
                        "",
                        "", getString(R.string.cancel),
                        new DialogListener() {
                            @Override
                            public void onListener() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id_Mark", 12376);
                                bundle.putString("name_Mark", "");
                                bundle.putString("id_type", "1");
                                startActivity(CashBaoQuirys.class, bundle);
                                OtcState.status = null; // the agreement signed there opens the account: read it again
                            }
                        }, null, null
                );

            }
        }
    }

    @Override
    public void onRobotEvent(NewRobotChecker.RobotEvent event) {
        if (event.signed) {
            ((BaseActivity) getActivity()).startActivity(NewRobotTabActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("content", event.content);
            ((BaseActivity) getActivity()).startActivity(NewRobotRiskAgreementActivity.class, bundle);
        }
    }

    /**
     * 刷新菜单字体大小
     */
    @Override
    public void changeDzhTypeFace(FontSizeMode mDzhTypeFace) {
        super.changeDzhTypeFace(mDzhTypeFace);
        if (menuAdapter != null && AppConfig.getChannelId() != 8606) {
            menuAdapter.notifyDataSetChanged();
        }
        if (sectionAdapters != null) {
            for (final MenuAdapter sectionAdapter : sectionAdapters) {
                sectionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popwinNormal == null) {
            return;
        }
        if (popwinNormal.isShowing()) {
            popwinNormal.dismiss();
            popwinNormal = null;
            showPopupNormal(lastResult, true);
        } else {
            popwinNormal = null;
        }
    }
}
