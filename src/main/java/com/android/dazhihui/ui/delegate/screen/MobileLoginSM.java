/*
 * A trading login screen that signs the user in with an 11-digit phone number and a secret
 * delivered by SMS. Both the send-code button and the login button go through checkAndRequest,
 * which first makes sure a fund list is cached, running a fund login if needed, before a trade
 * packet is sent. Requesting a code also starts a 30-second countdown on the send button, driven
 * by a Handler. handleResponse tells the service-phone HTTP query, the code request and the login
 * request apart by comparing the request against the fields that hold them. A successful login
 * stores the number and password in TradeSettings' static mobileAccount, updates AppState, and
 * routes on to trading unless loginType is 3.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppState;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.model.fund.FundCache;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ChannelConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginSM extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView sendPasswordView;
    /**
     * Starts false and is changed only by the checkbox click listener; onLoginClick refuses to
     * send a login while it is false.
     */
    private boolean protocolChecked = false;
    private DzhHeader header;
    private TextView callTextView;
    private ImageView callImage;
    private LinearLayout phoneNumberLayout;
    /**
     * Taken from the "type" extra and 0 when absent; a value of 3 makes a successful login close
     * the screen without routing to trading.
     */
    private int loginType = 0;
    private String gotoFlag;
    private boolean xcLoginProcedure;
    private int shShzType;
    private String tag;
    private String ypType;
    private Handler handler;
    /**
     * Remaining countdown time in milliseconds. Each tick lowers it by countdownInterval, and
     * resetCountdown puts it back to 30000.
     */
    private int countdownMillis = 30000; // 倒计时时长，30秒
    private int countdownInterval = 1000; // 间隔时间
    private String sendButtonText;
    private String timeoutMessage = "如超过三分钟仍未收到验证码，请拨打客服热线";
    private String servicePhone = "";
    /**
     * Kept as a field so handleResponse can recognise this query's reply by reference.
     */
    HttpRequest phoneQueryRequest;
    private TextView protocolText;
    private LinearLayout protocolLayout;
    private ImageView protocolCheck;

    /**
     * findViews must run first, because setListeners and initData dereference the views it looks
     * up. Outside one channel id, the service phone is fetched here with isCallRequest false, so
     * the reply only fills in the hotline text and does not dial.
     */
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.mobilelogin_layout);
        findViews();
        setListeners();
        initData();

        if (AppConfig.getChannelId() != 8706) {
            requestServicePhone(AppConfig.getServicePhone(), false);
        }
    }

    private void findViews() {
        header = (DzhHeader) findViewById(R.id.addTitle);
        callTextView = findViewById(R.id.tv_call);
        callImage = findViewById(R.id.img_call);
        passwordEdit = findViewById(R.id.ml_password);
        phoneEdit = findViewById(R.id.ml_phone);
        loginButton = findViewById(R.id.ml_btn);
        sendPasswordView = findViewById(R.id.ml_sendpassword);
        phoneNumberLayout = findViewById(R.id.phoneNumberL);
        protocolText = findViewById(R.id.protocol_tv);
        protocolLayout = findViewById(R.id.ll_protocol);
        protocolCheck = findViewById(R.id.img_protocol_check);

    }

    private void initData() {
        header.setup(this, this);
        // Caps input at 11 characters, which matches the exact-length checks in onLoginClick and
        // onSendCodeClick.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        TradeSettings.getInstance().close();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loginType = bundle.getInt("type", 0);
            gotoFlag = bundle.getString("gotoFlag");
            xcLoginProcedure = bundle.getBoolean("xcLoginProcedure");
            shShzType = bundle.getInt("sh_sz_type", 0);
            tag = bundle.getString("tag");
            // The int extra is turned into a string, so a missing key becomes "0". Later it is
            // compared with "3".
            ypType = bundle.getInt("yptype") + "";
        }

        // Captured before any countdown text replaces the label, so resetCountdown can restore the
        // original wording.
        sendButtonText = sendPasswordView.getText().toString();

        handler = new Handler();


        // Each tick shows the whole seconds left and then subtracts the interval. From 30000 the
        // label reads 30, 29, … 1; after the 1000 tick the value is 0, and the next tick, one
        // second later, calls resetCountdown instead of posting again.
        countdownRunnable = new Runnable() {
            public void run() {
                if (countdownMillis > 0) {
                    sendPasswordView.setTextColor(0xFFA9A9A9);
                    sendPasswordView.setText("请稍候" + countdownMillis / 1000 + "秒");
                    sendPasswordView.setEnabled(false); // 禁用按钮
                    handler.postDelayed(this, countdownInterval);
                    countdownMillis -= countdownInterval;
                } else {
                    resetCountdown(); // 倒计时结束，重置按钮
                }
            }
        };

        // Prefills only when the saved number is exactly 11 characters. The password is filled
        // only when non-empty, and it is empty after a code request because the verify path stores
        // "" there.
        if (TradeSettings.mobileAccount != null && TradeSettings.mobileAccount.length > 0
                && TradeSettings.mobileAccount[0].length() == 11) {
            phoneEdit.setText(TradeSettings.mobileAccount[0]);
            phoneEdit.setFocusable(true);
            if (TradeSettings.mobileAccount[1].length() > 0) {
                passwordEdit.setText(TradeSettings.mobileAccount[1]);
            }
        }
        // Hidden by default; one channel shows it at once with a fixed text, and otherwise
        // showServicePhoneText reveals it once the phone query succeeds.
        phoneNumberLayout.setVisibility(View.GONE);
        if (AppConfig.getChannelId() == 8664) {
            callTextView.setText("如超过三分钟仍未收到验证码，请拨打客服热线400-555-0100");
            phoneNumberLayout.setVisibility(View.VISIBLE);
        }

        if (AppConfig.isProtocolEnabled()) {
            showProtocolText();
        }
    }


    private void setListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the phone field decides whether login is enabled; an empty password is
                // caught later in onLoginClick.
                if (s.length() == 0) {
                    loginButton.setBackgroundResource(R.drawable.btn_gray_1);
                    loginButton.setTextColor(Color.BLACK);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
                    loginButton.setTextColor(Color.WHITE);
                    loginButton.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before validation toasts or the loading dialog appear.
                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                if (!isNetworkAvailable()) {
                    Toast.makeText(MobileLoginSM.this.getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                }
                onLoginClick();
            }
        });

        sendPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(MobileLoginSM.this.getApplicationContext(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                }
                onSendCodeClick();
            }
        });

        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callServicePhone();
            }
        });

        protocolCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and swaps the checkbox image to match, so the image always shows
                // the current value of protocolChecked.
                if (protocolChecked) {
                    protocolChecked = false;
                    protocolCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_uncheck));
                } else {
                    protocolChecked = true;
                    protocolCheck.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_check));
                }
            }
        });
    }

    /**
     * Checks in order: both fields non-empty, phone exactly 11 characters, protocol ticked.
     * checkAndRequest(1) returns false when a fund list is already cached, so the login is sent
     * here; when it returns true, the fund-login callback sends it on success instead.
     */
    public void onLoginClick() {
        String phoneNum = phoneEdit.getText().toString();
        String passwordStr = passwordEdit.getText().toString();
        if (phoneNum.length() != 0 && passwordStr.length() != 0) {
            if (phoneNum.length() != 11) {
                Toast toast = Toast.makeText(this, "　　手机号码须为 11 位。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                if (!protocolChecked) {
                    showShortToast("请先阅读并勾选以下协议内容");
                    return;
                }
                Toast toast = Toast.makeText(this, "　　正在验证，请稍候……", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (!checkAndRequest(1)) {
                    requestLogin();
                }
            }
        } else {
            Toast toast = Toast.makeText(this, "　　手机号码、通信密码都必须填写。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Builds a joined title string from the account list. With titles A, B and C it gives
     * "《A》、《B》和《C》", with two "《A》和《B》", and with one just "《A》". Each title's range, brackets
     * included, is recorded relative to that string.
     */
    private void showProtocolText() {
        List<String[]> list = TradeManager.getAccountList(this);
        if (list != null && list.size() > 0) {

            List<Integer[]> linkList = new ArrayList<Integer[]>();
            //prefix:需要连接的协议的拼接字符串
            String prefix = "";
            for (int i = 0; i < list.size(); i++) {
                //拼接字符串
                int startIndex = prefix.length();
                prefix = prefix + "《" + list.get(i)[0] + "》";
                linkList.add(new Integer[]{startIndex, prefix.length()});
                // The second-to-last entry is followed by "和", every earlier one by "、", and the
                // last by nothing.
                if (i == list.size() - 2) {
                    prefix = prefix + "和";
                } else if (i < list.size() - 1) {
                    prefix = prefix + "、";
                }
            }

            // The joined titles are placed into the verify_hint resource text, so the recorded
            // ranges still need shifting to their position inside it.
            SpannableString ss = new SpannableString(
                    getString(R.string.verify_hint, prefix));
            //index:需要连接的协议在textView中的起始位置
            int index = ss.toString().indexOf(list.get(0)[0]) - 1;
            //通过循环给达标记设为超链接
            for (int i = 0; i < linkList.size(); i++) {
                // Captured as final so each clickable span opens its own account entry.
                final String[] account = list.get(i);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        TradeManager.openAccount(account, MobileLoginSM.this);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws links in the theme blue with no underline.
                        ds.setColor(getResources().getColor(R.color.approriateness_blue));
                        ds.setUnderlineText(false);
                    }
                }, linkList.get(i)[0] + index, linkList.get(i)[1] + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            protocolLayout.setVisibility(View.VISIBLE);
            protocolText.setVisibility(View.VISIBLE);
            protocolText.setText(ss);
            // LinkMovementMethod is what makes the ClickableSpans respond to taps.
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private Runnable countdownRunnable;


    private TradeRequest2 verifyRequest = null;

    /**
     * Builds a TradeResult for function "13028" holding the phone number, a fixed "1205" value and
     * the session id, and wraps it in one packet of type 172. The request is kept in verifyRequest
     * and registered so handleResponse can match its reply.
     */
    private void requestVerifyCode() {
        String phoneNum = phoneEdit.getText().toString();
        TradeResult tradeResult = new TradeResult("13028");
        tradeResult.put("2002", phoneNum);
        tradeResult.put("1205", "13");
        tradeResult.put("1750", TradeManager.getSessionId());
        TradePacket[] reqPacket = new TradePacket[1];
        reqPacket[0] = new TradePacket(172, tradeResult.toBytes());
        verifyRequest = new TradeRequest2(reqPacket);
        registRequestListener(verifyRequest);
        sendRequest(verifyRequest);
        getLoadingDialog().show();
    }

    private TradeRequest2 loginRequest = null;

    /**
     * Same packet shape as the code request, but function "13016" with the typed password. The
     * password is also set as the request tag, so handleResponse saves exactly the value that was
     * sent, even if the field changes while waiting.
     */
    private void requestLogin() {
        String phoneNum = phoneEdit.getText().toString();
        String pw = passwordEdit.getText().toString();
        TradeResult tradeResult = new TradeResult("13016");
        tradeResult.put("2002", phoneNum);
        tradeResult.put("2007", pw);
        tradeResult.put("1750", TradeManager.getSessionId());
        TradePacket[] ps = new TradePacket[1];
        ps[0] = new TradePacket(172, tradeResult.toBytes());
        loginRequest = new TradeRequest2(ps);
        loginRequest.setTag(pw);
        registRequestListener(loginRequest);
        sendRequest(loginRequest);
        getLoadingDialog().show();
    }

    /**
     * With no number known yet, it queries with isCallRequest true, and handleResponse then both
     * shows the text and dials. For two channel ids a confirmation dialog places the call directly
     * with ACTION_CALL. Other channels use ACTION_DIAL, which opens the dialer with the number
     * without calling.
     */
    private void callServicePhone() {
        if (TextUtils.isEmpty(servicePhone)) {
            requestServicePhone(AppConfig.getServicePhone(), true);
        } else {
            if (AppConfig.getChannelId() == 8647 || AppConfig.getChannelId() == 8627) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                dialog.setContentText("欢迎拨打" + ChannelConfig.getCompanyName() + "客服热线 电话:" +
                        servicePhone);
                dialog.setRightButton("拨打电话", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone));
                        MobileLoginSM.this.startActivity(callIntent);
                    }
                });
                dialog.setLeftButton("取消", null);
                dialog.showInActivity(this);
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                startActivity(intent);
            }
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkManager.getInstance().isNetworkAvailable();
    }

    /**
     * A zero delay runs the first tick on the next pass of the main loop, so the label changes
     * immediately.
     */
    public void startCountdown() {
        handler.postDelayed(countdownRunnable, 0);
    }

    /**
     * Removing pending callbacks first stops a queued tick from overwriting the restored label.
     * The grey countdown colour is replaced by the normal button colour.
     */
    public void resetCountdown() {
        handler.removeCallbacks(countdownRunnable);
        countdownMillis = 30000; // 重置为30秒
        sendPasswordView.setTextColor(0xFF404A7D);
        sendPasswordView.setText(sendButtonText);
        sendPasswordView.setEnabled(true); // 重新启用按钮
    }

    /**
     * Same validation order as login, minus the password. The countdown starts before the code
     * request is sent, both here and in the deferred path inside checkAndRequest.
     */
    public void onSendCodeClick() {

        String phoneNum = phoneEdit.getText().toString();
        if (phoneNum.length() == 0) {
            Toast.makeText(this, "　　手机号码必须填写。", Toast.LENGTH_LONG).show();
        } else {
            if (phoneNum.length() != 11) {
                Toast.makeText(this, "　　手机号码须为 11 位。", Toast.LENGTH_LONG).show();
            } else {
                if (!checkAndRequest(0)) {
                    startCountdown();
                    requestVerifyCode();
                }
            }
        }
    }

    /**
     * Returns true only when FundCache still has no list after the check, telling the caller not
     * to act; the checkFundLogin callback then starts the countdown and code request (type 0) or
     * the login (type 1) on success. When a list is already cached, no dialog is shown and false
     * is returned.
     */
    private boolean checkAndRequest(final int type) { //type 是0时，发手机验证码，是1时，登录
        // Always false here; it is passed straight through to checkFundLogin.
        boolean isUnload = false;
        //检查是否请求过
        List<String[]> fundCache = FundCache.getFundList();
        if (fundCache == null) {
            // Shown while the fund login runs and dismissed by the callback on both success and
            // failure.
            getLoadingDialog().show();
            com.android.dazhihui.ui.delegate.TradeManager.getInstance().checkFundLogin(new com.android.dazhihui.ui.delegate.TradeManager.TradeCallback() {
                @Override
                public void onSuccess() {
                    if (type == 0) {
                        startCountdown();
                        requestVerifyCode();
                    } else if (type == 1) {
                        requestLogin();
                    }
                    getLoadingDialog().dismiss();
                }

                @Override
                public void onFailure() {
                    getLoadingDialog().dismiss();
                }
            }, isUnload);
        }

        // Read again after checkFundLogin, and this second read alone decides the return value.
        fundCache = FundCache.getFundList();
        if (fundCache == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The URL comes from the config, and the Boolean tag tells handleResponse whether to dial
     * after storing the number.
     */
    private void requestServicePhone(String serviceName, boolean isCallRequest) {
        phoneQueryRequest = new HttpRequest();
        phoneQueryRequest.setUrl(serviceName);
        phoneQueryRequest.setTag(Boolean.valueOf(isCallRequest));
        registRequestListener(phoneQueryRequest);
        sendRequest(phoneQueryRequest);
    }

    /**
     * Appends the number to the timeout message, with an extra suffix for one channel id. The blue
     * clickable span covers just the number, from its indexOf position for servicePhone.length()
     * characters. Tapping it calls callServicePhone, which now has a number and dials.
     */
    private void showServicePhoneText() {
        phoneNumberLayout.setVisibility(View.VISIBLE);
        String phoneStr = timeoutMessage + servicePhone;
        if (AppConfig.getChannelId() == 8624) {
            phoneStr += "，按5号键自助查询";
        }
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(phoneStr);
        int startIndex = phoneStr.indexOf(servicePhone);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex,
                servicePhone.length() + startIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new android.text.style.ClickableSpan() {
            @Override
            public void onClick(View view) {
                callServicePhone();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去掉下划线
                ds.setUnderlineText(false);
            }

        }, startIndex, servicePhone.length() + startIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        callTextView.setText(spannableStringBuilder);
        callTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Back closes the screen. False is returned for every key, including back after finish.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    /**
     * The pending marker is cleared and the loading dialog dismissed before dispatching, whichever
     * of the three requests replied.
     */
    public void handleResponse(Request request, Response response) {
        NetworkManager.getInstance().clearPending();
        getLoadingDialog().dismiss();
        if (request == phoneQueryRequest) {
            BinaryResponse binaryResspnse = (BinaryResponse) response;
            if (binaryResspnse == null) return;
            try {
                byte[] result = binaryResspnse.getData();
                // The Boolean set as the tag in requestServicePhone.
                boolean isCallRequest = (Boolean) request.getTag();
                // The body is expected to be a JSON array whose first object has a "phone" array;
                // its first entry becomes the hotline number.
                String phoneData = new String(result, "UTF-8");
                JSONArray array = new JSONArray(phoneData);
                JSONObject object = array.getJSONObject(0);
                JSONArray phoneArray = object.getJSONArray("phone");
                servicePhone = phoneArray.getString(0);
                showServicePhoneText();
                // A background fetch from init stops here after updating the text; only a
                // tap-triggered query goes on to dial.
                if (!isCallRequest) {
                    return;
                }
                if (AppConfig.getChannelId() == 8647 || AppConfig.getChannelId() == 8627) {
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                    dialog.setContentText("欢迎拨打" + ChannelConfig.getCompanyName() + "客服热线 电话:" +
                            servicePhone);
                    dialog.setRightButton("拨打电话", new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone));
                            MobileLoginSM.this.startActivity(callIntent);
                        }
                    });
                    dialog.setLeftButton("取消", null);
                    dialog.showInActivity(this);
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                    startActivity(intent);
                }
            } catch (UnsupportedEncodingException e) {
                Functions.printException(e);
            } catch (JSONException e) {
                Functions.printException(e);
            }

        } else if (request == verifyRequest) {//验证手机的请求
            PacketResponse2 pResponse = (PacketResponse2) response;
            TradePacket packet = pResponse.getPacket();
            // When checkResponse rejects the packet, nothing further happens in this branch.
            if (TradePacket.checkResponse(packet, this)) {
                TradeResult tradeResult = TradeResult.parse(packet.getPayload());
                if (tradeResult.isSuccess()) {
                    TradeSettings tradeSettings = TradeSettings.getInstance();
                    String phoneNum = phoneEdit.getText().toString();
                    // Guarantees at least two slots before indices 0 and 1 are written.
                    if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2) {
                        TradeSettings.mobileAccount = new String[2];
                    }
                    TradeSettings.mobileAccount[0] = phoneNum;
                    TradeSettings.mobileAccount[1] = "";  //密码留空，不保存密码
                    // Persists the number through TradeSettings with the same argument as the
                    // login path, so the next visit prefills it.
                    tradeSettings.save(43);
                    Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
                } else {
                    // Clears the shared trade result before showing the server message.
                    TradeManager.setResult((TradeResult) null);
                    Toast.makeText(this, tradeResult.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (request == loginRequest) { //登录的请求
            PacketResponse2 pResponse = (PacketResponse2) response;
            TradePacket packet = pResponse.getPacket();
            if (TradePacket.checkResponse(packet, this)) {
                TradeResult tradeResult = TradeResult.parse(packet.getPayload());
                if (tradeResult.isSuccess()) {
                    // The server's success text in field "1208" is trimmed and shown as a toast.
                    String success = tradeResult.get("1208");
                    showShortToast(success.trim());
                    String pw = (String) request.getTag();
                    String phoneNum = phoneEdit.getText().toString();
                    TradeSettings tradeSettings = TradeSettings.getInstance();
                    if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2) {
                        TradeSettings.mobileAccount = new String[2];
                    }
                    TradeSettings.mobileAccount[0] = phoneNum;
                    TradeSettings.mobileAccount[1] = pw;
                    tradeSettings.save(43);
                    // Stock and futures login flags are set only on direct-trade builds, each
                    // behind its own config switch.
                    if (AppConfig.isDirectTrade() && AppConfig.isStockTradeEnabled()) {
                        AppState.getInstance().setTradeLogin(true);
                        AppState.getInstance().setTradeType(1);
                    }
                    if (AppConfig.isDirectTrade() && AppConfig.isFuturesTradeEnabled()) {
                        AppState.getInstance().setMarginLogin(true);
                        AppState.getInstance().setMarginType(1);
                    }
                    // After login, either the trade configuration is loaded, or self-selected
                    // stocks are synced through groups or through the older protocol call.
                    if (AppConfig.needsTradeConfig()) {
                        AppState.getInstance().loadTradeConfig();
                    } else {
                        if (AppConfig.isSelfGroupEnabled()) {
                            SelfGroupManager.getInstance().loadGroups((GroupCallback) null);
                        } else {
                            SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                        }
                    }
                    // Type 3 callers get no routing; the screen still clears
                    // MobileLoginJz.isLoginPending and finishes below.
                    if (loginType != 3) {
                        Bundle bundle;
                        // Reuses any bundle the router already holds, so extras set by earlier
                        // screens survive, then adds the values this screen received.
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
                        // For one channel id, a DelegateRequest with code 5018 is launched,
                        // carrying the tag or "" in its own bundle. When ypType is "3" the screen
                        // finishes right away, skipping startTrade, the sync at the end and the
                        // reset of MobileLoginJz.isLoginPending.
                        if (AppConfig.getChannelId() == 8662) {
                            Intent intent = new Intent();
                            Bundle bundle1 = new Bundle();
                            if (tag != null) {
                                bundle.putString("tag", tag);
                                bundle1.putString("tag", tag);
                            } else {
                                bundle1.putString("tag", "");
                            }
                            intent.putExtras(bundle1);
                            if ("3".equals(ypType)) {
                                ActivityLauncher.launch(
                                        new DelegateRequest(this, intent, 5018));
                                finish();
                                return;
                            }
                            ActivityLauncher.launch(
                                    new DelegateRequest(this, intent, 5018));
                        }
                        // Cleared before startTrade so the trade login screen does not ask for
                        // mobile login again.
                        TradeLoginJz.mobileLoginRequired = false;
                        BusinessRouter.getInstance().setBundle(bundle);
                        TradeManager.startTrade(this, 0, null, null, 0);
                    }
                    // Runs on every success path that reaches this point, whatever branch the sync
                    // choice above took.
                    SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                    MobileLoginJz.isLoginPending = false;
                    MobileLoginSM.this.finish();
                } else {
                    TradeManager.setResult((TradeResult) null);
                    showShortToast("验证失败！");
                }
            }

        }
    }

    /**
     * 显示错误信息.
     *
     * @param errorMode 错误类型 0 从服务器上取不到数据，1 网络连接超时,2,网络连接异常
     */
    public void showErrorToast(int errorMode) {
        // Modes 0, 1 and 2 each show a centred short toast; any other value shows nothing.
        Toast toast;
        switch (errorMode) {
            case 0:
                toast = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case 1:
                toast = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case 2:
                toast = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
        }
    }

    /**
     * Only reports when the loading dialog is up. The service-phone query never shows it, so
     * failures of that background fetch stay silent.
     */
    public void netException(Request request, Exception e) {
        if (getLoadingDialog().isShowing()) {
            showErrorToast(2);
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Same rule as netException, with the timeout message.
     */
    public void handleTimeout(Request request) {
        if (getLoadingDialog().isShowing()) {
            showErrorToast(1);
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Header children carry their position as an Integer tag; position 0 closes the screen, and
     * false is returned for all positions.
     */
    public boolean OnChildClick(View view) {
        int postion = (Integer) view.getTag();
        switch (postion) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    /**
     * One channel id titles the header with the app_name resource; others use
     * TradeManager.getAppName. The screen also registers itself as the header's click listener.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig tConfig) {
        tConfig.style = 40;
        if (AppConfig.getChannelId() == 8606) {
            tConfig.title = getResources().getString(R.string.app_name);
        } else {
            tConfig.title = TradeManager.getAppName(this);
        }
        tConfig.listener = this;
    }

    /**
     * Replaces the header field with the instance the header passes in, which changeLookFace later
     * uses.
     */
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    protected void onFinish() {

    }

    /**
     * Passes theme changes on to the header, which is not covered by the base class call.
     */
    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
    }
}
