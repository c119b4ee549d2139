/*
 * Lets a logged-in trade user bind a new mobile number in two steps: request an SMS code for the
 * typed number, then confirm it. Under the new protocol the confirm step sends a verify request
 * whose success reply is accepted as is. Under the old protocol it sends a binary packet, and the
 * reply is checked on the device by hashing and decrypting with a random key created when the
 * packet was sent. Either success stores the number and code in TradeSettings, clears trade login
 * state and closes the screen. A Handler-driven countdown disables the get-code button between
 * sends.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.model.CipherUtil;
import com.android.dazhihui.ui.delegate.model.CipherUtil2;
import com.android.dazhihui.ui.delegate.model.PacketBuilder;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.fund.FundCache;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

public class MobileModifyScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView clearImage;
    private Button getCodeButton;
    private Button submitButton;
    /**
     * Random 16-byte key made in sendModifyPacket and read again when its response arrives, so
     * that response is only handled correctly after this instance sent the packet.
     */
    private byte[] key;
    /**
     * Last SMS request sent; handleResponse tells replies apart by reference equality against
     * these three fields, so each send replaces what the matching branch accepts.
     */
    private TradeRequest2 modifyRequest;
    private TradeRequest2 changeRequest = null;
    private TradeRequest2 verifyRequest = null;
    private Handler handler;
    private Runnable countdownRunnable;
    /**
     * Milliseconds left before the get-code button is enabled again; lowered by countdownStep on
     * each tick and reset to totalCountdown by stopCountdown.
     */
    private int remainingCountdown;
    private final int totalCountdown;
    private int countdownStep = 1000;
    /**
     * Values passed to loadFundDataIfNeeded so its callback knows whether to resume the SMS step
     * or the confirm step.
     */
    final int modeSms = 0;
    final int modeConfirm = 1;

    public MobileModifyScreen() {
        // The countdown lasts 60000 ms when the app code is 8618 and 30000 ms otherwise.
        this.totalCountdown = AppConfig.getAppCode() == 8618 ? 60000 : 30000;
        this.remainingCountdown = this.totalCountdown;
    }

    /**
     * Views must be found before listeners are bound and before the timer code uses getCodeButton,
     * hence this order.
     */
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mobile_modify_layout);
        initViews();
        bindListeners();
        initHeaderAndTimer();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.phoneEdit = (EditText) findViewById(R.id.et_mobile);
        this.codeEdit = (EditText) findViewById(R.id.et_yzm);
        this.clearImage = (ImageView) findViewById(R.id.img_clear);
        this.getCodeButton = (Button) findViewById(R.id.btn_get_yzm);
        this.submitButton = (Button) findViewById(R.id.btn);
    }

    private void bindListeners() {
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            // The clear icon is shown only while the code field has text, so there is nothing to
            // clear on an empty field.
            public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
                if (paramCharSequence.toString().length() > 0) {
                    MobileModifyScreen.this.clearImage.setVisibility(View.VISIBLE);
                } else {
                    MobileModifyScreen.this.clearImage.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            }

            public void afterTextChanged(Editable paramEditable) {
            }
        });
        this.clearImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MobileModifyScreen.this.codeEdit.setText("");
            }
        });
        this.getCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the length is checked, so any text of 11 or more characters passes to the
                // next test.
                if (MobileModifyScreen.this.phoneEdit.getText().toString().length() < 11) {
                    MobileModifyScreen.this.showShortToast("　　请输入11位手机号！");
                } else if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2 || TradeSettings.mobileAccount[0].length() != 11 || TradeSettings.mobileAccount[1].length() <= 0 || !TradeSettings.mobileAccount[0].equals(MobileModifyScreen.this.phoneEdit.getText().toString())) {
                    // Under the new protocol fund data may need loading first; if
                    // loadFundDataIfNeeded returns true, its callback starts the countdown and
                    // sends the SMS later.
                    if (Functions.isNewProtocol()) {
                        if (!MobileModifyScreen.this.loadFundDataIfNeeded(MobileModifyScreen.this.modeSms)) {
                            MobileModifyScreen.this.startCountdown();
                            MobileModifyScreen.this.sendSmsRequest();
                        }
                    } else {
                        MobileModifyScreen.this.startCountdown();
                        MobileModifyScreen.this.sendSmsRequest();
                    }
                } else {
                    MobileModifyScreen.this.showShortToast("　　请输入新手机号！");
                }
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String paramSting1 = MobileModifyScreen.this.phoneEdit.getText().toString();
                String paramSting2 = MobileModifyScreen.this.codeEdit.getText().toString();
                // Checks run in order: both fields filled, then exactly 11 characters, then the
                // number must differ from the stored account, using the same test as the get-code
                // button.
                if (paramSting1.length() == 0 || paramSting2.length() == 0) {
                    MobileModifyScreen.this.showShortToast("　　手机号码、通信密码都必须填写。");
                } else if (paramSting1.length() != 11) {
                    MobileModifyScreen.this.showShortToast("　　请输入11位手机号！");
                } else if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2 || TradeSettings.mobileAccount[0].length() != 11 || TradeSettings.mobileAccount[1].length() <= 0 || !TradeSettings.mobileAccount[0].equals(MobileModifyScreen.this.phoneEdit.getText().toString())) {
                    MobileModifyScreen.this.showConfirmDialog();
                } else {
                    MobileModifyScreen.this.showShortToast("　　请输入新手机号！");
                }
            }
        });
    }

    private void initHeaderAndTimer() {
        this.header.setup(this, this);
        this.handler = new Handler();
        this.countdownRunnable = new Runnable() {
            public void run() {
                // With 30000 ms and a 1000 ms step, the first tick shows 30, then 29 and so on
                // down to 1; the next tick finds 0 and calls stopCountdown, about 30 seconds in
                // all.
                if (MobileModifyScreen.this.remainingCountdown > 0) {
                    MobileModifyScreen.this.getCodeButton.setBackgroundResource(R.drawable.btn_gray_gray);
                    MobileModifyScreen.this.getCodeButton.setTextColor(-5658199);
                    MobileModifyScreen.this.getCodeButton.setText((MobileModifyScreen.this.remainingCountdown / 1000) + "秒后重发");
                    MobileModifyScreen.this.getCodeButton.setEnabled(false);
                    // The next tick is scheduled before the decrement, so the label always shows
                    // the value before this tick's subtraction.
                    MobileModifyScreen.this.handler.postDelayed(this, (long) MobileModifyScreen.this.countdownStep);
                    MobileModifyScreen mobileModifyScreen = MobileModifyScreen.this;
                    mobileModifyScreen.remainingCountdown = mobileModifyScreen.remainingCountdown - MobileModifyScreen.this.countdownStep;
                    return;
                }
                MobileModifyScreen.this.stopCountdown();
            }
        };
    }

    /**
     * Posting with zero delay runs the first tick at once on the Handler's thread, disabling the
     * button straight away.
     */
    public void startCountdown() {
        this.handler.postDelayed(this.countdownRunnable, 0);
    }

    public void stopCountdown() {
        this.handler.removeCallbacks(this.countdownRunnable);
        // Resetting here means the next startCountdown begins again from the full duration.
        this.remainingCountdown = this.totalCountdown;
        this.getCodeButton.setBackgroundResource(R.drawable.yzm_frame);
        this.getCodeButton.setTextColor(-12563843);
        this.getCodeButton.setText("获取验证码");
        this.getCodeButton.setEnabled(true);
    }

    private void showConfirmDialog() {
        BaseDialog paramStringBuffer = new BaseDialog();
        paramStringBuffer.setTitle("温馨提示");
        paramStringBuffer.setContentText("确认修改手机号吗？");
        paramStringBuffer.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
            public void onListener() {
                // The new protocol goes through fund-data loading and the verify request; the old
                // one sends the binary modify packet straight away.
                if (Functions.isNewProtocol()) {
                    if (!MobileModifyScreen.this.loadFundDataIfNeeded(MobileModifyScreen.this.modeConfirm)) {
                        MobileModifyScreen.this.sendVerifyRequest();
                    }
                } else {
                    MobileModifyScreen.this.sendModifyPacket();
                }
            }
        });
        paramStringBuffer.setLeftButton(getResources().getString(R.string.cancel), null);
        paramStringBuffer.setCancelable(false);
        paramStringBuffer.showInActivity(this);
    }

    /**
     * Pressing confirm is the only way out, since the dialog cannot be cancelled.
     */
    private void showSuccessDialog() {
        BaseDialog paramStringBuffer = new BaseDialog();
        paramStringBuffer.setTitle("温馨提示");
        paramStringBuffer.setContentText("修改手机号成功");
        paramStringBuffer.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
            public void onListener() {
                // After the change the trade session and accounts are cleared, the login flag is
                // reset to 0, and the settings are saved before the screen finishes.
                TradeManager.clear();
                DelegateManager.getInstance().clearAccounts();
                DelegateManager.getInstance().clearData();
                TradeSettings.loginFlag = 0;
                TradeSettings.getInstance().save(48);
                // Cloud sync and the final fallback make the same self-stock sync call; only the
                // self-group setting loads groups instead.
                if (AppConfig.isCloudSyncEnabled()) {
                    com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                } else if (AppConfig.isSelfGroupEnabled()) {
                	SelfGroupManager.getInstance().loadGroups(null);
                } else {
                	com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                }
                MobileModifyScreen.this.finish();
            }
        });
        paramStringBuffer.setCancelable(false);
        paramStringBuffer.showInActivity(this);
    }

    private void sendSmsRequest() {
        // The packet type depends on the protocol, while the field set is the same for both.
        int type = Functions.isNewProtocol() ? 172 : 15;
        String mobile = this.phoneEdit.getText().toString();
        // Sends the typed number, a fixed "13" under key "1205" and the current session id.
        TradeResult tradeResult = new TradeResult("13028").put("2002", mobile).put("1205", "13").put("1750", TradeManager.getSessionId());
        TradePacket[] packets = new TradePacket[1];
        packets[0] = new TradePacket(type, tradeResult.toBytes());
        this.modifyRequest = new TradeRequest2(packets);
        registRequestListener(this.modifyRequest);
        sendRequest(this.modifyRequest);
        // The loading dialog stays up until handleResponse, handleTimeout or netException
        // dismisses it.
        getLoadingDialog().show();
    }

    private void sendVerifyRequest() {
        String mobile = this.phoneEdit.getText().toString();
        String msg = this.codeEdit.getText().toString();
        TradeResult tradeResult = new TradeResult("13016").put("2002", mobile).put("2007", msg).put("1750", TradeManager.getSessionId());
        TradePacket[] packets = new TradePacket[1];
        packets[0] = new TradePacket(172, tradeResult.toBytes());
        this.verifyRequest = new TradeRequest2(packets);
        // The code is stored on the request so the saved code is the one actually sent, even if
        // the field is edited before the reply; the number is still read from the field then.
        this.verifyRequest.setTag(msg);
        registRequestListener(this.verifyRequest);
        sendRequest(this.verifyRequest);
        getLoadingDialog().show();
    }

    private void sendModifyPacket() {
        // Clears trade state before building the packet, so the session id and key are replaced by
        // what the reply brings.
        TradeManager.clear();
        this.key = TradePacket.createRandomBytes(16);
        PacketBuilder paramPacketHelper = new PacketBuilder();
        // Packet layout: user name in 20 bytes, an int 0, the new number in 20 bytes, the 16-byte
        // key, then a 4-byte seed.
        paramPacketHelper.writeBytes(TradePacket.toFixedBytes(com.android.dazhihui.UserManager.getInstance().getUserName(), 20));
        paramPacketHelper.writeInt(0);
        paramPacketHelper.writeBytes(TradePacket.toFixedBytes(this.phoneEdit.getText().toString(), 20));
        paramPacketHelper.writeBytes(this.key);
        // This local int is only the source for the seed and is not the byte-array key field.
        int key = TradePacket.getRandomInt();
        // Fallback seed written if the conversion below throws.
        int seed = 2139062143;
        try {
            // zero bytes are replaced so the seed contains none
            byte[] b = intToBytes(key);
            for (int i = 0; i < b.length; i++) {
                if (b[i] == (byte) 0) {
                    b[i] = (byte) 1;
                }
            }
            // For example 0x00AB0012 splits into bytes 12 00 AB 00, becomes 12 01 AB 01, and is
            // rebuilt as 0x01AB0112.
            seed = bytesToInt(b);
        } catch (Exception e) {
        }
        paramPacketHelper.writeInt(seed);
        TradePacket[] packets = new TradePacket[1];
        packets[0] = new TradePacket(13, paramPacketHelper.toByteArray());
        this.changeRequest = new TradeRequest2(packets);
        registRequestListener(this.changeRequest);
        sendRequest(this.changeRequest);
        getLoadingDialog().show();
    }

    /**
     * Splits the int into little-endian bytes, lowest byte first; for example 0x11223344 gives 44
     * 33 22 11.
     */
    public byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value & 255);
        src[1] = (byte) ((value & 65280) >> 8);
        src[2] = (byte) ((16711680 & value) >> 16);
        src[3] = (byte) ((value & -16777216) >> 24);
        return src;
    }

    /**
     * Inverse of intToBytes; masking each byte with 255 keeps negative bytes from sign-extending
     * into the higher bits.
     */
    public static int bytesToInt(byte[] src) {
        return ((((src[0] & 255) | ((src[1] & 255) << 8)) | ((src[2] & 255) << 16)) | ((src[3] & 255) << 24));
    }

    /**
     * Returns true when the caller must not send now: fund data is still missing after the login
     * check starts, and the callback then sends the request for the given mode.
     */
    private boolean loadFundDataIfNeeded(final int mode) {
        java.util.List<String[]> fund = FundCache.getFundList();
        // A non-null list, even an empty one, skips the login check.
        if (fund == null) {
            getLoadingDialog().show();
            com.android.dazhihui.ui.delegate.TradeManager.getInstance().checkFundLogin(new com.android.dazhihui.ui.delegate.TradeManager.TradeCallback() {
                public void onSuccess() {
                    if (mode == MobileModifyScreen.this.modeSms) {
                        MobileModifyScreen.this.startCountdown();
                        MobileModifyScreen.this.sendSmsRequest();
                    } else if (mode == MobileModifyScreen.this.modeConfirm) {
                        MobileModifyScreen.this.sendVerifyRequest();
                    }
                    MobileModifyScreen.this.getLoadingDialog().dismiss();
                }

                public void onFailure() {
                    MobileModifyScreen.this.getLoadingDialog().dismiss();
                }
            }, false);
        }
        // Checked again after the call rather than returning true at once, so a list filled during
        // checkFundLogin lets the caller go on itself.
        if (FundCache.getFundList() == null) {
            return true;
        }
        return false;
    }

    /**
     * Only the loading dialog is closed on a timeout; the countdown keeps running.
     */
    public void handleTimeout(Request request) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    public void handleResponse(Request aRequest, Response aResponse) {
        // The dialog is dismissed before the request type is checked, so even an unmatched
        // response closes it.
        getLoadingDialog().dismiss();
        TradePacket packet;
        PacketBuilder parser;
        int errorNo;
        if (aRequest == this.modifyRequest) {
            packet = ((PacketResponse2) aResponse).getPacket();
            if (TradePacket.checkResponse(packet, this)) {
                TradeResult paramTradeRet = TradeResult.parse(packet.getPayload());
                if (paramTradeRet.isSuccess()) {
                    showShortToast("短信已发送,请查收密钥。");
                } else {
                    TradeManager.setResult(null);
                    Toast.makeText(this, paramTradeRet.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (aRequest == this.changeRequest) {
            // SMS reply: success only reports that the message was sent, while failure clears the
            // stored trade result and shows the server message.
            packet = ((PacketResponse2) aResponse).getPacket();
            if (TradePacket.checkResponse(packet, this)) {
                parser = new PacketBuilder(packet.getPayload());
                TradeResult paramTradeRet = TradeResult.parse(packet.getPayload());
                // The payload is read in a fixed order: success flag, two 16-byte blocks, then an
                // int passed on as the session-key number.
                boolean isSucc = parser.readBoolean();
                byte[] b1 = parser.readBytes(16);
                byte[] b2 = parser.readBytes(16);
                errorNo = parser.readInt();
                String input1 = "";
                if (isSucc) {
                    String code = this.codeEdit.getText().toString();
                    byte[] b = code.getBytes();
                    // Builds block one + code bytes + key, hashes it, and uses the hash to decrypt
                    // block two; the typed code is correct only if this gives back block one.
                    byte[] b3 = new byte[((b1.length + b.length) + this.key.length)];
                    System.arraycopy(b1, 0, b3, 0, b1.length);
                    System.arraycopy(b, 0, b3, b1.length, b.length);
                    System.arraycopy(this.key, 0, b3, b1.length + b.length, this.key.length);
                    b = CipherUtil2.hash(b3);
                    boolean isOk = TradePacket.bytesEqual(b1, CipherUtil.decrypt(b2, b));
                    if (!isOk) {
                        showShortToast("　　验证码错误。");
                        return;
                    }
                    TradeSettings.getInstance().clear();
                    // The hash that checked the code becomes the session key, so a changed code or
                    // key gives a different session.
                    TradePacket.setSessionKey(b, errorNo);
                    String mobile = this.phoneEdit.getText().toString();
                    code = this.codeEdit.getText().toString();
                    TradeSettings settings = TradeSettings.getInstance();
                    // A missing or short account array is replaced by a new two-slot array before
                    // number and code are stored.
                    if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2) {
                        TradeSettings.mobileAccount = new String[2];
                    }
                    TradeSettings.mobileAccount[0] = mobile;
                    TradeSettings.mobileAccount[1] = code;
                    settings.save(43);
                    showSuccessDialog();
                } else {
                    // A server message is preferred; otherwise a generic failure text is shown.
                    if (paramTradeRet != null && !TextUtils.isEmpty(paramTradeRet.getMessage())) {
                        input1 = paramTradeRet.getMessage();
                    } else {
                        input1 = "　　修改失败。";
                    }
                    showShortToast(input1);
                }
            }
        } else if (aRequest == this.verifyRequest) {
            packet = ((PacketResponse2) aResponse).getPacket();
            if (TradePacket.checkResponse(packet, this)) {
                // Verify reply: success stores the number and the tagged code and shows the
                // success dialog, while failure clears the trade result and shows a toast.
                TradeResult curRet = TradeResult.parse(packet.getPayload());
                if (curRet.isSuccess()) {
                    TradeSettings.getInstance().clear();
                    String code = (String) aRequest.getTag();
                    String mobile = this.phoneEdit.getText().toString();
                    TradeSettings settings = TradeSettings.getInstance();
                    if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2) {
                        TradeSettings.mobileAccount = new String[2];
                    }
                    TradeSettings.mobileAccount[0] = mobile;
                    TradeSettings.mobileAccount[1] = code;
                    settings.save(43);
                    showSuccessDialog();
                    return;
                }
                TradeManager.setResult(null);
                showShortToast("验证失败！");
            }
        }
    }

    /**
     * Only the header child tagged 0 closes the screen; returning false is the same for every tag.
     */
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Style 40 and this listener decide how the header draws and where its clicks go.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.title = "修改手机号";
        titleConfig.style = 40;
        titleConfig.listener = this;
    }

    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    protected void changeLookFace(ThemeMode themeModel) {
        super.changeLookFace(themeModel);
        this.header.changeLookFace();
    }

    /**
     * Removing pending ticks stops the countdown from touching the button after the activity is
     * gone; the null check covers a Handler that was never created.
     */
    @Override
    protected void onDestroy() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.countdownRunnable);
        }
        super.onDestroy();
    }
}
