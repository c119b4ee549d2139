/*
 * Renders the account page for trading users and reacts to its taps. onCreateView runs initViews,
 * bindClickListeners and initData in that order, because the later two dereference the views found
 * by the first, and initData also creates the presenter. Each show() or onResume re-reads login
 * state from TradeManager and UserManager to pick which layouts are visible, then asks the
 * presenter for funds. The presenter answers through onFundInfo, which stores formatted amounts
 * that updateAssetDisplay draws. The fields balanceHidden, assetsHidden and phoneHidden are shared
 * between onClick, which flips them, and the render methods, which read them.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.query.AccountInfo;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.trade.contract.FundContract;
import com.android.dazhihui.ui.delegate.screen.trade.presenter.FundPresenter;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CircleImageView;
import com.android.dazhihui.ui.widget.LineGridView;
import com.android.dazhihui.ui.widget.PopupMenu;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.ShareHelper;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the click listener for every button bound in bindClickListeners and the FundView
 * that the FundPresenter calls back with fund data.
 */
public class MyFragment extends DelegateBaseFragment<FundContract.AbstractFundPresenter> implements View.OnClickListener, FundContract.FundView {

    private View rootView;

    private PopupMenu popupMenu;// 分享项

    // 未登录时显示界面
    private RelativeLayout notLoginLayout;
    // 用户已登录、交易未登录时显示界面
    private RelativeLayout notLoginLayout2;
    private ImageView newsIcon; // 信息中心入口图标
    private ImageView eyeIcon2;// 点击登录中闭眼图标
    private TextView clickLoginText;// 点击登录
    private RelativeLayout loginLayout;// 登录layout
    private CircleImageView loginHeadImage;//登录头像

    private TextView nameText;// 昵称
    private TextView phoneText;// 电话
    private TextView accountText;// 账号
    private LinearLayout capitalInfoLayout;// 总资产整体布局
    private TextView allCapitalText;// 总资产金额
    private LinearLayout eyeLayout;// 隐藏金额整体布局
    private ImageView eyeIcon;// 隐藏金额闭眼图标
    private ImageView phoneEyeIcon; //隐藏手机号闭眼
    private LinearLayout detailLayout;// 持仓详情布局
    private TextView stockText;//股票市值
    private TextView fundText;// 基金市值
    private LinearLayout transferLayout;// 转账
    private View dividerView1;
    private Button exitButton;// 退出

    private View cancelView;
    private View shareWeixinView;
    private View shareWeiboView;
    private View sharePengyouView;
    private View shareFriendView;

    private ImageView amAfterLoginImage;//登录图标
    private ImageView amBeforeLoginImage;//登录图标
    private ImageView loginImage;//登录图标
    private TextView phoneNumberText;//手机号
    /**
     * 分组布局
     */
    private LineGridView group1Grid;
    private LineGridView group2Grid;

    private String capitalValue;// 总资产
    private String stockValue;// 股票市值
    private String fundValue;// 基金市值

    /**
     * When true, updateLoginHint shows the full phone number with an open-eye icon; when false, it
     * masks the middle digits. Tapping my_eye_iv2 flips it.
     */
    private boolean balanceHidden = true; // 登录提示中的手机号是否完整显示
    /**
     * When true, updateAssetDisplay shows the stored amounts as they are; when false, each amount
     * is replaced by asterisks of the same length. Tapping myeye_ll flips it.
     */
    private boolean assetsHidden = true; // 总资产, 股票市值, 基金市值是否显示
    /**
     * Passed to updatePhoneDisplay as its flag: true shows name, phone and account in full, false
     * masks them. Tapping my_eye_iv1 flips it.
     */
    private boolean phoneHidden = true;  //姓名、手机号及账号是否完整显示

    /**
     * Holds the result table from the latest onFundInfo; amounts are read from it by row index and
     * field code.
     */
    private TradeResult dataHolder;  //资产结构体

    /**
     * Read once when the class loads. It serves both as the link attached to shares and as the
     * page opened by the scan grid item.
     */
    private static final String shareUrl = AppConfig.getShareUrl();
    /**
     * Set in initData. When true, the three-state updateLoginState drives the layouts; otherwise
     * the two-state updateLoggedInView does, in show, onResume and after logout.
     */
    private boolean specialDept; // 渠道号8646
    private String shareText;
    /**
     * Decoded again from the app icon on every share tap, just before it is handed to ShareHelper.
     */
    private Bitmap shareBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_view_fragment,container,false);
        initViews();
        bindClickListeners();
        initData();
        return rootView;
    }

    /**
     * Only looks up views and stores them in fields. The popup is told not to close on outside
     * taps, so it closes only through cancelView or after a share action.
     */
    private void initViews(){
        // 未登录时显示界面
        newsIcon = (ImageView) rootView.findViewById(R.id.mynews_iv); // 消息中心入口
        notLoginLayout = (RelativeLayout) rootView.findViewById(R.id.not_login_ll);
        eyeIcon2 = (ImageView) rootView.findViewById(R.id.my_eye_iv2);
        clickLoginText = (TextView) rootView.findViewById(R.id.click_login_tv); // 点击登录

        loginLayout = (RelativeLayout) rootView.findViewById(R.id.login_rl);//登录成功之后显示的layout
        loginHeadImage = (CircleImageView) rootView.findViewById(R.id.login_head_iv); // 登录头像
        nameText = (TextView) rootView.findViewById(R.id.name_tv); // 昵称
        phoneText = (TextView) rootView.findViewById(R.id.phone_tv); // 手机号
        accountText = (TextView) rootView.findViewById(R.id.account_tv); // 账户

        capitalInfoLayout = (LinearLayout) rootView.findViewById(R.id.capital_info_ll); // 持仓布局
        allCapitalText = (TextView) rootView.findViewById(R.id.all_capital_tv); // 总资产
        eyeLayout = (LinearLayout) rootView.findViewById(R.id.myeye_ll); // 眼睛布局
        eyeIcon= (ImageView) rootView.findViewById(R.id.my_eye_iv);// 闭眼图标
        phoneEyeIcon = (ImageView) rootView.findViewById(R.id.my_eye_iv1);// 伸缩手机号

        detailLayout = (LinearLayout) rootView.findViewById(R.id.detail_ll);// 查询布局
        stockText = (TextView) rootView.findViewById(R.id.stock_tv);// 股票市值
        fundText = (TextView) rootView.findViewById(R.id.fund_tv); // 基金市值
        transferLayout = (LinearLayout) rootView.findViewById(R.id.transfer_ll); // 银行转账布局
        dividerView1 = rootView.findViewById(R.id.divide_line_v1); // 分割线
        exitButton = (Button) rootView.findViewById(R.id.exitBtn);// 退出登录
        popupMenu = (PopupMenu) rootView.findViewById(R.id.popupMenu);
        popupMenu.setClickOutClose(false);
        cancelView = rootView.findViewById(R.id.cancelView);
        shareWeixinView = rootView.findViewById(R.id.shareWeixing);
        shareWeiboView = rootView.findViewById(R.id.shareWeiBo);
        sharePengyouView = rootView.findViewById(R.id.sharePengyou);
        shareFriendView = rootView.findViewById(R.id.share_friend);
        group1Grid = (LineGridView) rootView.findViewById(R.id.group1);//分组1
        group2Grid = (LineGridView) rootView.findViewById(R.id.group2);//分组2
        notLoginLayout2 = (RelativeLayout) rootView.findViewById(R.id.not_login_ll2);
        amAfterLoginImage = (ImageView) rootView.findViewById(R.id.am_after_trade_login);
        amBeforeLoginImage = (ImageView) rootView.findViewById(R.id.am_before_trade_login);
        loginImage = (ImageView) rootView.findViewById(R.id.img_login);
        phoneNumberText = (TextView) rootView.findViewById(R.id.tv_phonenum);
    }

    /**
     * Routes every tappable view to onClick, which tells them apart by id. The two grids get their
     * item listener in initData instead.
     */
    private void bindClickListeners(){
        newsIcon.setOnClickListener(this);
        notLoginLayout.setOnClickListener(this);
        eyeIcon2.setOnClickListener(this);
        eyeLayout.setOnClickListener(this);//总金额收起
        phoneEyeIcon.setOnClickListener(this);//手机号收起
        detailLayout.setOnClickListener(this);//查询
        transferLayout.setOnClickListener(this);//转账
        exitButton.setOnClickListener(this);//退出登录
        cancelView.setOnClickListener(this);
        shareWeixinView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        sharePengyouView.setOnClickListener(this);
        shareFriendView.setOnClickListener(this);
        amAfterLoginImage.setOnClickListener(this);
        amBeforeLoginImage.setOnClickListener(this);
        loginImage.setOnClickListener(this);
    }

    private void initData(){
        // Compares the configured channel id with 8646 once; the result is kept for the fragment's
        // lifetime.
        specialDept = (AppConfig.getChannelId() == 8646);

        // Both flags start true, so the first render shows the full phone number and plain
        // amounts.
        balanceHidden = true;
        assetsHidden = true;

        // setModel(this) registers this fragment as the view, so queryFunds results come back
        // through onFundInfo.
        presenter = new FundPresenter();
        presenter.setModel(this);

        shareText = "我正在使用" + DzhApplication.getInstance().getResources().getString(R.string.app_name)
                + "，功能福利多多，赶紧来加入吧！";

        // These keys must match the map keys written by getViewData, and the ids must exist in
        // gridview_item_layout, or SimpleAdapter leaves the item views blank.
        String[] from = new String[]{ "image", "text" };
        int [] to = new int[] {R.id.image, R.id.text};
        TypedArray myGroup1Image = getResources().obtainTypedArray(R.array.group1_image);
        String[] myGroup1Title = getResources().getStringArray(R.array.group1_title);
        TypedArray myGroup2Image = getResources().obtainTypedArray(R.array.group2_image);
        String[] myGroup2Title = getResources().getStringArray(R.array.group2_title);

        List<Map<String, Object>> data1 = getViewData(myGroup1Image,myGroup1Title);
        List<Map<String, Object>> data2 = getViewData(myGroup2Image,myGroup2Title);

        SimpleAdapter myGroup1Adapter = new SimpleAdapter(getActivity(), data1, R.layout.gridview_item_layout, from, to);
        SimpleAdapter myGroup2Adapter = new SimpleAdapter(getActivity(), data2, R.layout.gridview_item_layout, from, to);

        // Recycled only after getViewData has copied the resource ids out. The adapters keep plain
        // ints, so they do not need the TypedArray afterwards.
        myGroup1Image.recycle();
        myGroup2Image.recycle();
        //GridView组件项的点击事件
        GridItemClickListener gridItemClickListener = new GridItemClickListener();

        group1Grid.setAdapter(myGroup1Adapter);//分组1适配器
        group1Grid.setOnItemClickListener(gridItemClickListener);//分组1的监听
        // For channel 8662, group 1 is built and wired but set to GONE.
        if (AppConfig.getChannelId()==8662){//此渠道隐藏分组1
            group1Grid.setVisibility(View.GONE);
        }

        group2Grid.setAdapter(myGroup2Adapter);//分组2的适配器
        group2Grid.setOnItemClickListener(gridItemClickListener);//分组2的监听

    }

    /**
     * Dispatches on the tapped view's id. The three eye toggles only flip a flag and redraw. The
     * login entries differ by channel: specialDept and the am_* images use request 5005, while the
     * other paths call TradeManager.openLogin.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.mynews_iv) {
            //消息中心入口不做处理
        } else if (i == R.id.not_login_ll) {
            if(specialDept){
                ActivityLauncher.launch(new DelegateRequest(getActivity(), 5005));
            }else {
                TradeManager.openLogin(getActivity());
            }
        } else if (i == R.id.my_eye_iv2) {
            balanceHidden = !balanceHidden;
            updateLoginHint();
        } else {
            if (i == R.id.myeye_ll) {
                assetsHidden = !assetsHidden;
                updateAssetDisplay();
            } else if (i == R.id.my_eye_iv1) {
                phoneHidden = !phoneHidden;
                updatePhoneDisplay(phoneHidden);
            } else if (i == R.id.detail_ll) {
                // isAdded guards getActivity, so the detail screen opens only while the fragment
                // is attached and trading is logged in. TAB_ID travels in the extras of the intent
                // that ActivityLauncher wraps.
                if (isAdded() && TradeManager.isLoggedIn()){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("TAB_ID", 805306368);
                    intent.putExtras(bundle);

                    Intent intentActivity = ActivityLauncher.launch(new DelegateRequest(getActivity(), intent, 2));
                    ((BaseActivity) getActivity()).startActivity(intentActivity);
                }
            } else if (i == R.id.transfer_ll) {
                // 银行转账
                ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
            }  else if (i == R.id.exitBtn) {
                // The exit button only opens a confirmation dialog; the logout itself happens in
                // that dialog's confirm callback.
                if(TradeManager.isLoggedIn()){
                    showLogoutDialog();
                }
            } else if (i == R.id.cancelView) {
                popupMenu.dismiss();
            } else if (i == R.id.shareWeixing) {
                // This share and the next differ only in the last boolean passed to ShareHelper.
                // Both send the same text, icon and shareUrl, then close the popup.
                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                ShareHelper.getInstance(getActivity()).share(shareText, shareBitmap, "", shareUrl, false);
                popupMenu.dismiss();

            } else if (i == R.id.sharePengyou) {
                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                ShareHelper.getInstance(getActivity()).share(shareText, shareBitmap, "", shareUrl, true);
                popupMenu.dismiss();

            }
            else if (i == R.id.am_after_trade_login || i == R.id.am_before_trade_login) {//登录

                ActivityLauncher.launch(new DelegateRequest(getActivity(), 5005));
            }else if (i==R.id.img_login){
                TradeManager.openLogin(getActivity());//交易登录
            }
        }
    }

    /**
     * 更新电话和名字（保护隐私）
     * @param flag 是否完整显示
     */
    private void updatePhoneDisplay(boolean flag){
        // Builds the name, phone and account lines, masked or in full depending on flag. It calls
        // getAccount() on the current account in both branches, so callers reach it only from
        // logged-in states.
        AccountInfo accountInfo = com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount();
        String name = TradeConstants.userName;
        StringBuffer displayName = new StringBuffer();
        // When masking, the name keeps its first character and every later character becomes '*'.
        // For example, a three-character name becomes its first character plus "**". A name
        // shorter than two characters is shown as it is.
        if (name.length() >= 2 && !flag) {
            displayName.append(name.substring(0, 1));
            for (int i = 1; i < name.length(); i ++) {
                displayName.append("*");
            }
        } else {
            displayName.append(name);
        }
        nameText.setText(displayName.toString());

        String userPhone = "";
        // A phone is used only if the first stored entry has at least 11 characters and the second
        // entry is non-empty; otherwise userPhone stays "".
        if(TradeSettings.mobileAccount != null && TradeSettings.mobileAccount.length >= 2){
            if(TradeSettings.mobileAccount[0].length() >= 11 && !TradeSettings.mobileAccount[1].equals("")){
                userPhone = TradeSettings.mobileAccount[0];
            }
        }
        if(flag){
            phoneText.setText("手机 " + userPhone);
            accountText.setText("账号 " + accountInfo.getAccount());
            phoneEyeIcon.setImageResource(R.drawable.myeye_open);
        } else {
            phoneEyeIcon.setImageResource(R.drawable.myeye_close);
            // Masking keeps characters 0-2 and 7-10, so "13812345678" becomes "138****5678". If no
            // usable phone was found, the phone line is not touched and keeps its previous text.
            if(userPhone.length() >= 11){
                phoneText.setText("手机 " + userPhone.substring(0, 3) + "****" + userPhone.substring(7, 11));
            }
            // The account number is masked by NumberUtils.maskAccount, whatever its length.
            accountText.setText("账号 " + NumberUtils.maskAccount(accountInfo.getAccount()));
        }
    }

    /**
     * 更新总资产，股票市值，基金市值
     */
    private void updateAssetDisplay(){
        int len = 0;
        // Only the display changes; the stored amounts stay unformatted by this method. For
        // example, "12,345.67" (9 characters) is shown as nine asterisks. A null or empty amount
        // always shows a fixed "****".
        if (assetsHidden) {
            eyeIcon.setImageResource(R.drawable.myeye_open);
            allCapitalText.setText(capitalValue);
            stockText.setText(stockValue);
            fundText.setText(fundValue);
        } else {
            eyeIcon.setImageResource(R.drawable.myeye_close);
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(capitalValue)) {
                len = capitalValue.length();
                for (int i = 0; i < len; i++) {
                    sb.append("*");
                }
                allCapitalText.setText(sb.toString());
            } else {
                allCapitalText.setText("****");
            }

            sb = new StringBuilder();
            if (!TextUtils.isEmpty(stockValue)) {
                len = stockValue.length();
                for (int i = 0; i < len; i++) {
                    sb.append("*");
                }
                stockText.setText(sb.toString());
            } else {
                stockText.setText("****");
            }

            sb = new StringBuilder();
            if (!TextUtils.isEmpty(fundValue)) {
                len = fundValue.length();
                for (int i = 0; i < len; i++) {
                    sb.append("*");
                }
                fundText.setText(sb.toString());
            } else {
                fundText.setText("****");
            }
        }
    }

    /**
     * 退出登录对话框
     */
    public void showLogoutDialog(){
        BaseDialog baseDialog = new BaseDialog();
        baseDialog.setTitle("提示");
        // Channel 8686 gets its own wording; every other channel gets the shorter prompt.
        if (AppConfig.getChannelId()==8686){
            baseDialog.setContentText("您确定要退出账户吗？");
        }else{
            baseDialog.setContentText("你确定退出？");
        }
        baseDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // On confirm, the trade session is ended and the delegate data is cleared before
                // the views are redrawn, so no redraw reads stale account data. For specialDept,
                // the user is kept as logged in and only the trade login is dropped, which shows
                // notLoginLayout2.
                TradeManager.logout();
                DelegateManager.getInstance().clearData();
                hasLoginOut();
                if(specialDept){
                    updateLoginState(true, false);
                }else{
                    updateLoggedInView(false);
                }
            }
        });
        // The cancel button has no listener, so it only closes the dialog.
        baseDialog.setLeftButton(getString(R.string.cancel), null);
        baseDialog.showInActivity(getActivity());
    }

    /**
     * 更新是否登录界面
     * @param isLoggedIn 交易是否已登录
     */
    private void updateLoggedInView(boolean isLoggedIn) {
        // This is the two-state layout switch used when specialDept is false. It never changes
        // notLoginLayout2, which keeps whatever visibility it already has.
        if (isLoggedIn) {
            notLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            capitalInfoLayout.setVisibility(View.VISIBLE);
            dividerView1.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            updatePhoneDisplay(phoneHidden);
        } else {
            notLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            capitalInfoLayout.setVisibility(View.GONE);
            dividerView1.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
        }
    }

    private void updateLoginState(boolean userLoggedIn, boolean tradeLoggedIn) {
        // Chooses among three layouts. The final else branch covers any state where trading is
        // logged in, including tradeLoggedIn true with userLoggedIn false, and shows the full
        // account layout.
        if (!userLoggedIn && !tradeLoggedIn) {
            //用户未登录
            notLoginLayout.setVisibility(View.VISIBLE);
            notLoginLayout2.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            capitalInfoLayout.setVisibility(View.GONE);
            dividerView1.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
        } else if (userLoggedIn && !tradeLoggedIn) {
            //用户登录、交易未登录
            notLoginLayout2.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            capitalInfoLayout.setVisibility(View.VISIBLE);
            dividerView1.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
            //需求  如果登录过则直接显示登录过的手机号码
            String needTel=DatabaseManager.getInstance().getString("PHONE_NUMBER");
            // The phone number saved under PHONE_NUMBER is masked the same way as elsewhere
            // ("13812345678" becomes "138****5678"). When it is missing or shorter than 11
            // characters, phoneNumberText keeps its current text.
            if (TextUtils.isEmpty(needTel)){
                needTel="";
            }
            if (needTel.length() >= 11) {
                phoneNumberText.setText(needTel.substring(0, 3) + "****" + needTel.substring(7, 11));
            }
        } else {
            notLoginLayout.setVisibility(View.GONE);
            notLoginLayout2.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            amAfterLoginImage.setVisibility(View.VISIBLE);
            capitalInfoLayout.setVisibility(View.VISIBLE);
            dividerView1.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
            updatePhoneDisplay(phoneHidden);
        }
    }

    @Override
    public void show() {
        super.show();
        // Uses the same refresh sequence as onResume. The rootView check matters because show()
        // can arrive before onCreateView has inflated the layout. Funds are queried only while
        // trading is logged in.
        if(specialDept){
            updateLoginState(UserManager.getInstance().isLogin(), TradeManager.isLoggedIn());
        } else {
            updateLoggedInView(TradeManager.isLoggedIn());
        }
        updateLoginHint();
        if (rootView != null && TradeManager.isLoggedIn()) {
            presenter.queryFunds(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("MyFragment","当前登录状态："+TradeManager.isLoggedIn());
        // Logs the trade login state, then redraws the layouts and the login hint and re-queries
        // funds, so returning from the login screen updates the page.
        if (specialDept) {
            updateLoginState(UserManager.getInstance().isLogin(), TradeManager.isLoggedIn());
        } else {
            updateLoggedInView(TradeManager.isLoggedIn());
        }
        updateLoginHint();
        if (rootView != null && TradeManager.isLoggedIn()) {
            presenter.queryFunds(false);
        }
    }

    private void updateLoginHint() {
        // The hint uses the first stored mobile entry only when it has at least 11 characters. The
        // eye icon is made visible only for channel 8661; in other channels this branch leaves its
        // visibility unchanged.
        if (TradeSettings.mobileAccount != null && TradeSettings.mobileAccount.length > 0 && TradeSettings.mobileAccount[0].length() >= 11) {
            if (AppConfig.getChannelId() == 8661) {
                eyeIcon2.setVisibility(View.VISIBLE);
            }
            String phoneNumber = TradeSettings.mobileAccount[0];
            // When balanceHidden is true the full number is shown. Otherwise characters 0-2 and
            // 7-10 are kept, so "13812345678" becomes "138****5678", with "点击登录" on a second line.
            if (balanceHidden) {
                eyeIcon2.setImageResource(R.drawable.myeye_open);
                clickLoginText.setText("手机 " + phoneNumber + "\n点击登录");
            } else {
                eyeIcon2.setImageResource(R.drawable.myeye_close);
                clickLoginText.setText("手机 " + phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11) + "\n点击登录");
            }
        } else {
            eyeIcon2.setVisibility(View.GONE);
            clickLoginText.setText("点击登录");
        }
    }

    @Override
    public void onMarketValue(Bean12764 bean) {
    }

    @Override
    public void onFundInfo(Bean11104_12132 bean, boolean isSearchBtn) {
        //总资产
        if (bean != null) {
            // Picks the capital row whose Str1415 equals "1", falling back to row 0 when none
            // matches. A null bean or an empty capital list leaves the stored amounts and the
            // display unchanged.
            int positison = 0;
            int size = bean.getCapitalList().size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Bean11104_12132.Capital capital = bean.getCapitalList().get(i);
                    String item = capital.getStr1415();
                    if (item != null && item.equals("1")) {
                        positison = i;
                        break;
                    }
                }
                dataHolder = bean.getDataHolder();
                // Reads fields 1087, 1065 and 1266 of the chosen row into the total, stock and
                // fund amounts. Each passes through toSafeString and then formatAmount, and
                // updateAssetDisplay then applies the current mask.
                capitalValue = Functions.toSafeString(dataHolder.getString(positison, "1087"));
                capitalValue = Functions.formatAmount(capitalValue);
                stockValue = Functions.toSafeString(dataHolder.getString(positison, "1065"));
                stockValue = Functions.formatAmount(stockValue);
                fundValue = Functions.toSafeString(dataHolder.getString(positison, "1266"));
                fundValue = Functions.formatAmount(fundValue);
                updateAssetDisplay();
            }
        }
    }
    /**
     * 获取图标及标题
     */
    private List<Map<String, Object>> getViewData(TypedArray typedArray, String[] title ){
        // The number of grid items comes from the title array. Each icon is taken from the same
        // index of the typed array and falls back to gupiaokaihu when no resource id is found
        // there.
        List<Map<String, Object>> listItems = new ArrayList<>();
        List<Object> image = new ArrayList<>();

        for (int i = 0; i < title.length; i ++) {
            int iconId = typedArray.getResourceId(i, R.drawable.gupiaokaihu);
            image.add(iconId);
        }

        // Each item map has exactly the "image" and "text" keys that initData's SimpleAdapter
        // binds.
        for (int i = 0; i < title.length; i ++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", image.toArray()[i]);
            listItem.put("text",title[i]);

            listItems.add(listItem);
        }
        return  listItems;
    }
    /**
     * GridView组件的点击监听器
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener{
        /**
         * Chooses the action by matching the tapped item's displayed title against string
         * resources, not by position. Reordering the resource arrays therefore keeps each action
         * attached to its title, and a title with no match does nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast assumes the root of gridview_item_layout is a LinearLayout that contains
            // the R.id.text view.
            LinearLayout linearLayout = (LinearLayout)view;
            TextView categoryName = (TextView)linearLayout.findViewById(R.id.text);
            String categoryNameStr = categoryName.getText().toString();
            if (categoryNameStr.equals(getString(R.string.item_gupiaokaihu))) {
                // 股票开户
                ActivityLauncher.launch(new DelegateRequest(getActivity(), 5000));
            } else if (categoryNameStr.equals(getString(R.string.item_zhangting))) {
                // 涨停通知
                if(AppConfig.getChannelId() == 8610) {
                    // The limit-up item depends on the channel. Channels 8610 and 8660 start trade
                    // screen 33, channel 8661 launches request 5025 with an empty bundle, and
                    // every other channel launches request 5003.
                    TradeManager.startTrade(getActivity(), 1, null, null, 33);
                }else if (AppConfig.getChannelId() == 8661) {

                    Bundle args = new Bundle();
                    ActivityLauncher.launch(new DelegateRequest(getActivity(),null, args, 0, 5025));

                } else if(AppConfig.getChannelId() == 8660) {
                    TradeManager.startTrade(getActivity(), 1, null, null, 33);
                } else {
                    ActivityLauncher.launch(new DelegateRequest(getActivity(), 5003));
                }
            } else if (categoryNameStr.equals(getString(R.string.item_recommend))) {
                // 推荐好友
                popupMenu.show();
            } else if (categoryNameStr.equals(getString(R.string.item_saoyisao))) {
                // 扫一扫
                StockNavigator.openUrl(shareUrl, getActivity(), "", null);
            } else if (categoryNameStr.equals(getString(R.string.item_sales))){
                // 智能网点(营业网点)
                if (AppConfig.getChannelId() == 8661 || AppConfig.getChannelId() == 8635) {
                    // Channels 8661 and 8635 open the outlets URL from resources. Every other
                    // channel asks for both location permissions first and launches request 5002
                    // only after they are granted.
                    String url = getResources().getString(R.string.BusinessOutletsUrl);
                    StockNavigator.openUrl(url, getActivity(), categoryNameStr, null);
                } else {

                    // The requester is stored in permissionUtil so that the denial callback can
                    // reach it and show the rationale.
                    permissionUtil = new PermissionRequester(MyFragment.this,
                            new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},
                            new PermissionRequester.Callback()
                            {
                                @Override
                                public void onGranted(boolean immediate, int permissionCode)
                                {
                                    ActivityLauncher.launch(new DelegateRequest(getActivity(), 5002));
                                }
                                @Override
                                public void onDenied(List<String> permissions) {
                                    permissionUtil.showRationale(permissions, true);
                                }
                            });
                    permissionUtil.request();
                }
            } else if (categoryNameStr.equals(getString(R.string.item_myfeedback))){
                //建议与吐槽
                String proposalUrl = DispatchManager.getInstance().getFeedbackUrl();
                // Channel 8646 replaces the dispatched feedback URL with a fixed page. An empty
                // URL shows a toast instead of opening anything.
                if (AppConfig.getChannelId() == 8646) {
                    //此渠道的意见与反馈跳转到独立的意见与反馈界面
                    proposalUrl = "http://203.0.113.10/wechat/wap/broker/MSGCenter/UserAddResInfoPage?SPECIAL=272&NEWWEBWINDOW=1";

                }
                if (!TextUtils.isEmpty(proposalUrl)) {
                    StockNavigator.openUrl(proposalUrl, getActivity(), "", null);
                } else {
                    showShortToast("功能暂未配置");
                }
            } else if (categoryNameStr.equals(getString(R.string.item_systemset))) {
                //系统设置
                Functions.statisticsCount("",1172);
                // Records statistics event 1172 just before opening the system settings screen.
                Intent intent = new Intent(getActivity(), SystemSetingScreen.class);
                startActivity(intent);
            }
            else if (categoryNameStr.equals(getString(R.string.item_customerservice))){
                //在线客服
                StockNavigator.openUrl(getString(R.string.OnlineServiceUrl), getActivity(), categoryNameStr, null);
            }
            else if (categoryNameStr.equals(getString(R.string.item_calculator))){
                //在线计算
                StockNavigator.openUrl(getString(R.string.OnlineCalculatorUrl), getActivity(), categoryNameStr, null);
            }
            else if (categoryNameStr.equals(getString(R.string.item_commonproblem))){
                //常见问题
                StockNavigator.openUrl(getString(R.string.CommonProblemUrl), getActivity(),categoryNameStr, null);
            } else if(categoryNameStr.equals(getString(R.string.item_financial_mall))) {
                //理财商城, 仅渠道8661使用
               if(AppConfig.getChannelId() == 8661){
                   // This item acts only for channel 8661. When trading is logged in, the mall URL
                   // opens through request 5001. When it is not, pendingUrl and a router bundle
                   // carrying gotoFlag are set before the login screen opens.
                   if (TradeManager.isLoggedIn()) {
                       Bundle bundle = new Bundle();
                       bundle.putString("url", TradeManager.financialMallUrl);
                       Intent intent = ActivityLauncher.launch(new DelegateRequest(getActivity(), null, bundle, 0, 5001));
                       getActivity().startActivity(intent);
                   } else {
                       TradeManager.pendingUrl = TradeManager.financialMallUrl;
                       Bundle b = new Bundle();
                       b.putString("gotoFlag", "bussiness_mall_for_guoyuan");
                       BusinessRouter.getInstance().setBundle(b);
                       TradeManager.openLogin(getActivity());
                    }
               }
            }
        }
    }
}
