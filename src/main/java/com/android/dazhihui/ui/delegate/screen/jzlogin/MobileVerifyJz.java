/*
 * Activity screen where the user types the SMS code sent to a phone number during mobile login for
 * trading. It reads the phone and routing extras from the intent, then sends a send-code trade
 * request (function 13028). Sends are throttled by a per-phone counter kept in PreferenceStore,
 * and a Handler-driven 60-second countdown locks the resend link. When the code view reports a
 * full code, a verify request (13016) goes out. On success, the phone and code are saved into
 * TradeSettings.mobileAccount, stock sync runs, and the screen either routes into the trade login
 * flow or returns result 1. Both requests first need FundCache's fund list, which ensureUserInfo
 * loads on demand and then resumes the pending action.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.fund.FundCache;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.SmsCodeDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.StockNavigator;
import com.jyn.vcview.VerificationCodeView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机验证码
 */
public class MobileVerifyJz extends BaseActivity implements View.OnClickListener, VerificationCodeView.OnCodeFinishListener {
    private ImageView imgClose;
    private ImageView imgBack;
    private TextView resendText;
    private TextView smsTipText,wrongTipText;
    /**
     * Phone number from the intent; it is sent in field 2002 and is also the PreferenceStore key
     * for the send counter.
     */
    private String phone;
    /**
     * Last full code from the view; kept in a field because a deferred requestVerifyCode (after
     * fund loading) reads it later.
     */
    private String smsCode;
    private String gotoFlag;
    private boolean xcLoginProcedure;
    /**
     * 登录的市场类型
     */
    private int shShzType;
    /**
     * Optional payload; when non-empty after a successful verify, it is forwarded through
     * DelegateRequest 5027 with type 9.
     */
    private String data;
    private VerificationCodeView verificationCodeView;
    /**
     * Entrust mode from the intent; 3 makes a successful verify return result 1 instead of routing
     * the login bundle.
     */
    private int type = 0;

    private Handler handler;
    private Runnable runnable;
    /**
     * Countdown time left, in milliseconds; the runnable lowers it by countDownInterval on each
     * tick, and stopCountdown resets it to 60000.
     */
    private int millisUntilFinished = 60000;
    private int countDownInterval = 1000;
    /**
     * Set by showCodeError so that the next edit in onTextChange clears the red styling only once.
     */
    private boolean codeError = false;
    private TextView questionText;
    /**
     * The identity of the latest request, compared with == in handleResponse so that each response
     * is routed to its own branch.
     */
    private TradeRequest2 sendReq = null;
    private TradeRequest2 request2 = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mobile_verify_jz);
        initViewAndListener();
        initContent();
        initData();
    }

    private void initViewAndListener() {
        verificationCodeView = findViewById(R.id.verify_code);
        imgBack = findViewById(R.id.img_back);
        imgClose = findViewById(R.id.img_close);
        smsTipText = findViewById(R.id.tv_sms_tip);
        wrongTipText = findViewById(R.id.tv_wrong_tip);
        resendText = findViewById(R.id.tv_resend);
        questionText = findViewById(R.id.tv_getQuestion);

        imgBack.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        resendText.setOnClickListener(this);
        questionText.setOnClickListener(this);
    }

    private void initContent() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            phone = bundle.getString("phone");
            type = bundle.getInt("type",0);
            gotoFlag = bundle.getString("gotoFlag");
            xcLoginProcedure = bundle.getBoolean("xcLoginProcedure");
            shShzType = bundle.getInt("sh_sz_type", 0);
            data = bundle.getString("data");
        }
    }

    /**
     * Sets the tip text, builds the countdown runnable, then sends the first code if the throttle
     * allows it; otherwise it only resets the resend link.
     */
    private void initData() {
        if (!TextUtils.isEmpty(phone)) {
            smsTipText.setText("短信验证码已发送至   " + phone);
        }

        handler = new Handler();
        // Each tick shows the remaining seconds, then re-posts itself one interval later. Starting
        // from 60000 it shows 60, 59 … 1 over sixty ticks; at 0 it calls stopCountdown.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (millisUntilFinished > 0) {
                    resendText.setText(millisUntilFinished / 1000 + "秒后重新发送");
                    resendText.setTextColor(0xFF999999);
                    resendText.setEnabled(false);
                    // The re-post is queued before the decrement, so the label always shows the
                    // value from before this tick's subtraction.
                    handler.postDelayed(this, countDownInterval);
                    millisUntilFinished -= countDownInterval;
                } else {
                    stopCountdown();
                }

            }
        };

        verificationCodeView.setOnCodeFinishListener(this);
        // Focuses the first digit box so the keyboard targets the code entry right away.
        verificationCodeView.getChildAt(0).requestFocus();
        if(checkSendLimit()){
            resendSms();
        } else {
            stopCountdown();
        }
    }

    public void startCountdown() {
        handler.postDelayed(runnable, 0);
    }

    /**
     * Cancels any pending tick and restores the enabled blue "重新发送" link, so a later
     * startCountdown begins again from 60 seconds.
     */
    public void stopCountdown() {
        handler.removeCallbacks(runnable);
        millisUntilFinished = 60000;
        resendText.setTextColor(0xFF487FE6);
        resendText.setText("重新发送");
        resendText.setEnabled(true);
    }

    @Override
    public void onTextChange(View view, String s) {
        // Runs only on the first edit after a failed verify, putting the normal box backgrounds
        // back and hiding the wrong-code tip.
        if(codeError) {
            for(int i = 0; i < verificationCodeView.getChildCount(); i++) {
                View viewChild = verificationCodeView.getChildAt(i);
                viewChild.setBackgroundResource(R.drawable.et_login_code);
            }
            wrongTipText.setVisibility(View.GONE);
            codeError = false;
        }
    }

    @Override
    public void onComplete(View view, String s) {
        smsCode = s;
        // ensureUserInfo returns true while funds are still loading; its callback then calls
        // requestVerifyCode itself, so it is not called here too.
        if(!ensureUserInfo(1)){
            requestVerifyCode();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        }else if (id == R.id.img_close){
            // Closing passes result 1 to the caller, unlike the back arrow, which finishes with no
            // result set.
            setResult(1);
            finish();
        } else if (id == R.id.tv_resend) {
            if(checkSendLimit()){
                resendSms();
            }
        } else if(id == R.id.tv_getQuestion){
            StockNavigator.openUrl(" https://sms-help.example/sysstatic/sms-info",this,null,null);
        }
    }

    /**
     * 短时间内发送次数达到 3 次提示，达到 5 次禁止发送
     */
    private boolean checkSendLimit() {
        // The stored value has the form "phone,count,yyyyMMddHHmmss". The count seen here is the
        // stored count plus one, but only while Functions.getTimeDiff from the stored time is
        // under 2000; otherwise it is treated as a first send.
        boolean result = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = dateFormat.format(new Date(System.currentTimeMillis()));
        int times = 1;
        String cacShql = PreferenceStore.getInstance(this).getString(phone);
        if(!TextUtils.isEmpty(cacShql)){
            String[] shql = cacShql.split(",");
            // shql[2] assumes three comma-separated parts, as written by recordSendTime.
            Long betw = Functions.getTimeDiff(time,shql[2]);
            // Examples: stored count 1 gives times 2, and the send is allowed; stored count 2
            // gives times 3, the SmsCodeDialog is shown and false is returned; stored count 4
            // gives times 5, the frequent-operation dialog is shown and false is returned.
            if(betw < 2000){
                times = Functions.parseInt(shql[1]) + 1;
                if(times == 5) {
                    result = false;
                    showFrequentDialog();
                }
            }
        }
        // Third and fourth attempts are blocked with the SmsCodeDialog, which is not cancelable
        // and carries the phone number.
        if(times >= 3 && times < 5){
            result = false;
            SmsCodeDialog smsCodeDialog = new SmsCodeDialog();
            smsCodeDialog.setCancelable(false);
            smsCodeDialog.setPhoneNumber(phone);
            smsCodeDialog.showSafely(this);
        }
        return result;
    }

    private void showFrequentDialog() {
        BaseDialog dialog = new BaseDialog();
        dialog.setContentText("您的操作太频繁，如需帮助，请拨打客服电话： 400-000-0000 .");
        dialog.setCancelable(false);
        dialog.setRightButton("确定", null);
        dialog.showInActivity(this);
    }

    /**
     * Turns every digit box red and raises codeError, so the next keystroke restores them through
     * onTextChange.
     */
    private void showCodeError() {
        for(int i = 0; i < verificationCodeView.getChildCount(); i++) {
            View viewChild = verificationCodeView.getChildAt(i);
            viewChild.setBackgroundResource(R.drawable.shape_error_jz);
        }
        wrongTipText.setVisibility(View.VISIBLE);
        codeError = true;
    }

    public void resendSms() {
        // The countdown starts only when funds are already cached; otherwise the ensureUserInfo
        // callback starts it together with the send.
        if(!ensureUserInfo(0)) {
            startCountdown();
            requestSendSms();
        }
    }

    /**
     * 缓存数据缺失时先加载，加载成功后再执行对应操作；返回 true 表示正在加载
     */
    private boolean ensureUserInfo(final int action) {
        // With no cached fund list, a loading dialog is shown and checkFundLogin is started. On
        // success, action 0 starts the countdown and sends the SMS, and action 1 sends the verify
        // request. A failure only hides the dialog.
        if (FundCache.getFundList() == null) {
            getLoadingDialog().show();
            TradeManager.getInstance().checkFundLogin(new TradeManager.TradeCallback() {
                @Override
                public void onSuccess() {
                    if(action == 0) {
                        startCountdown();
                        requestSendSms();
                    } else if(action == 1){
                        requestVerifyCode();
                    }
                    getLoadingDialog().dismiss();
                }

                @Override
                public void onFailure() {
                    getLoadingDialog().dismiss();
                }
            },false);
        }
        // The cache is checked again after the load starts, so the caller skips its own action
        // whenever the list is still missing at this point.
        return FundCache.getFundList() == null;
    }

    private void requestSendSms() {
        // The send is counted before the request goes out, so a send that fails still adds to the
        // throttle counter.
        recordSendTime();
        // The send-code packet carries the phone (2002), fixed value 13 in field 1205 and the
        // session id (1750), wrapped in a TradePacket of type 172.
        TradeResult tradeResult = new TradeResult("13028").put("2002", phone).put("1205", "13").put("1750", com.android.dazhihui.ui.delegate.model.TradeManager.getSessionId());
        TradePacket[] packets = {new TradePacket(172, tradeResult.toBytes())};
        sendReq = new TradeRequest2(packets);
        registRequestListener(sendReq);
        sendRequest(sendReq);
    }

    private void recordSendTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = dateFormat.format(new Date(System.currentTimeMillis()));
        int times = 1;
        String cacShql = PreferenceStore.getInstance(this).getString(phone);
        if(!TextUtils.isEmpty(cacShql)) {
            String[] shql = cacShql.split(",");
            Long betw = Functions.getTimeDiff(time, shql[2]);
            // Unlike checkSendLimit, this also checks that the stored phone matches; outside the
            // window, or for another phone, the count starts again at 1.
            if (betw < 2000 && phone.equals(shql[0])) {
                times = times + Functions.parseInt(shql[1]);
            }
        }
        // Example: stored "p,2,t" inside the window becomes "p,3,now"; a stale entry becomes
        // "p,1,now".
        String storeShql = phone + "," + times + "," + time;
        PreferenceStore.getInstance(this).setString(phone, storeShql);
    }

    private void requestVerifyCode() {
        TradeResult tradeResult = new TradeResult("13016").put("2002", phone).put("2007", smsCode).put("1750",com.android.dazhihui.ui.delegate.model.TradeManager.getSessionId())
                .put("3904", com.android.dazhihui.ui.delegate.model.TradeManager.getDeviceId());
        TradePacket[] packets = {new TradePacket(172, tradeResult.toBytes())};
        request2 = new TradeRequest2(packets);
        // The tag keeps the exact code that was sent, and the success path saves it as the
        // password, so a later change to smsCode cannot swap in another value.
        request2.setTag(smsCode);
        registRequestListener(request2);
        sendRequest(request2);
        getLoadingDialog().show();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // A failed send clears TradeManager's result and returns. A successful one saves the phone
        // with an empty code into mobileAccount, grown to two slots if needed, and shows a toast.
        if (request == sendReq){
            TradePacket tradePacket = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tradePacket, this)) {
                TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
                if (!tradeResult.isSuccess()) {
                    com.android.dazhihui.ui.delegate.model.TradeManager.setResult(null);
                    return;
                } else {
                    TradeSettings tradeSettings = TradeSettings.getInstance();
                    if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2) {
                        TradeSettings.mobileAccount = new String[2];
                    }
                    TradeSettings.mobileAccount[0] = phone;
                    TradeSettings.mobileAccount[1] = "";
                    // Slot 43 is saved after the mobileAccount update so the phone survives a
                    // restart.
                    tradeSettings.save(43);
                    Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
                }
            }
        } else if(request == request2){
            // The loading dialog from requestVerifyCode is dismissed before checkResponse, so it
            // closes even if the packet is rejected.
            getLoadingDialog().dismiss();
            TradePacket tradePacket = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tradePacket, this)) {
                TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
                if (!tradeResult.isSuccess()) {
                    com.android.dazhihui.ui.delegate.model.TradeManager.setResult(null);
                    showCodeError();
                } else {
                    showShortToast(Functions.formatText(tradeResult.get("1208").trim()));
                    // The code from the request tag is saved next to the phone as the mobile
                    // account pair.
                    String pwd = (String) request.getTag();
                    String account = phone;
                    TradeSettings tradeSettings = TradeSettings.getInstance();
                    if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2) {
                        TradeSettings.mobileAccount = new String[2];
                    }
                    TradeSettings.mobileAccount[0] = account;
                    TradeSettings.mobileAccount[1] = pwd;
                    tradeSettings.save(43);
                    if (UserManager.getInstance().isLogin() && AppConfig.isAutoRefreshLogin()) {
                        UserManager.getInstance().setLoggedIn(true);
                        UserManager.getInstance().setLoggedIn(true);
                    }
                    if (UserManager.getInstance().isLogin() && AppConfig.isBindSync()) {
                        UserManager.getInstance().bindAccount();
                        SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                    }
                    // Exactly one self-stock path runs here: cloud sync, group loading, or
                    // protocol sync as the default.
                    if (AppConfig.isCloudSyncEnabled()) {
                        SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                    } else if (AppConfig.isSelfGroupEnabled()) {
                        SelfGroupManager.getInstance().loadGroups(null);
                    } else {
                        SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                    }
                    // Modes other than 3 merge the routing extras into the shared BusinessRouter
                    // bundle, creating it when absent. They clear mobileLoginRequired, mark trade
                    // login done, notify DelegateManager, drop the saved accounts and save slot
                    // 39.
                    if (type != 3) {
                        Bundle bundle = null;
                        if (BusinessRouter.getInstance().getBundle() != null) {
                            bundle = BusinessRouter.getInstance().getBundle();
                        } else {
                            bundle = new Bundle();
                        }
                        bundle.putBoolean("accobool", false);
                        if (gotoFlag != null) {
                            bundle.putString("gotoFlag", gotoFlag);
                        }
                        bundle.putBoolean("xcLoginProcedure", xcLoginProcedure);
                        bundle.putInt("sh_sz_type", shShzType);
                        bundle.putInt("entrust_mode",type);
                        TradeLoginJz.mobileLoginRequired = false;
                        BusinessRouter.getInstance().setBundle(bundle);
                        TradeSession.setEntrustMode((Context) this,type);
                        com.android.dazhihui.ui.delegate.model.TradeManager.setLoggedIn(true);
                        DelegateManager.getInstance().onLoggedIn();
                        DelegateManager.getInstance().onLoggedIn();
                        TradeSettings.savedAccounts = null;
                        TradeSettings.getInstance().save(39);
                    } else {
                        setResult(1);
                    }

                    // The forwarded launch happens after the login state above is set, so the
                    // target screen sees the logged-in session.
                    if(!TextUtils.isEmpty(data)) {
                        Bundle data1 = new Bundle();
                        data1.putInt("type", 9);
                        data1.putString("data", data);
                        ActivityLauncher.launch(new DelegateRequest(this, null, data1, 0,5027));
                    }

                    // After a successful verify, the pending mobile-login flag is cleared and the
                    // throttle entry for this phone is removed, so the next login starts a fresh
                    // count.
                    MobileLoginJz.isLoginPending = false;
                    PreferenceStore.getInstance(this).remove(phone);
                    finish();
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        // Only a verify timeout has a loading dialog to dismiss; a send timeout leaves the
        // countdown running.
        if(request == request2){
            getLoadingDialog().dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the runnable does not touch views of a destroyed activity.
        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }
}
