/*
 * Runs an SMS verification dialog. showVerifyDialog builds the dialog, starts a 60-second
 * countdown that disables the send button, and sends step "1" so the server texts a code.
 * Confirming sends step "2" with the typed code. Replies arrive through the listener methods: a
 * step-1 reply stores the returned code and serial; a step-2 success passes them to
 * VerifyCallback.onVerified; a failure dismisses the dialog and calls onFailed. The cancel button
 * calls the callback directly, so setCallback is needed before the user can cancel.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.SessionManager;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.SmsVerifyDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class MobileVerifier implements ResponseListener {
  private final int timeoutMillis = 60000;
  /**
   * Drops by intervalMillis per countdown tick and is reset to timeoutMillis whenever the
   * countdown restarts or finishes.
   */
  private int remainingMillis = timeoutMillis;
  private int intervalMillis = 1000;
  private Handler handler;
  private Runnable countdownTask;
  private String account;
  private String tradeAccount;
  private String reservedMobile;
  private String sentCode;
  private String sentSerial;
  private VerifyCallback callback;
  private TradeRequest2 request = null;
  SmsVerifyDialog dialog;

  public interface VerifyCallback {
    public void onVerified(String code, String serial);

    public void onFailed(String error);
  }

  public MobileVerifier() {
  }

  public MobileVerifier(String account, String tradeAccount) {
    this.account = account;
    this.tradeAccount = tradeAccount;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public void setTradeAccount(String tradeAccount) {
    this.tradeAccount = tradeAccount;
  }

  /**
   * @param reservedMobile
   *          the reservedMobile to set
   */
  public void setReservedMobile(String reservedMobile) {
    this.reservedMobile = reservedMobile;
  }

  /**
   * Creates the handler on the calling thread's looper, builds the tick task once, removes any
   * pending tick and restores the full 60000 ms.
   */
  private void resetCountdown() {
    if (handler == null)
      handler = new Handler();
    if (countdownTask == null) {
      countdownTask = new Runnable() {
        @Override
        public void run() {
          // The label is drawn before subtracting: 60000 shows "请稍候60'", and 1000 shows "1'" and
          // drops to 0. The next tick then ends the countdown, about 60 seconds after it began.
          if (remainingMillis > 0) {
            dialog.setSendButtonState(R.drawable.btn_gray_gray, 0xffa9a9a9, false, "请稍候" + remainingMillis / 1000 + "'");
            handler.postDelayed(this, intervalMillis);
            remainingMillis -= intervalMillis;
          } else {
            onCountdownFinished();
          }
        }
      };
    }
    handler.removeCallbacks(countdownTask);
    remainingMillis = timeoutMillis;
  }

  public void showVerifyDialog() {
    resetCountdown();
    dialog = new SmsVerifyDialog();
    dialog.setDialogTitle("手机号验证");
    // Under app code 8635 the reserved mobile is shown if non-empty, else a general notice. Other
    // builds show the bound number masked when a phone is registered.
    if(AppConfig.getAppCode() == 8635)
    {
      if(reservedMobile!=null&&reservedMobile.length()!=0)
      {
        dialog.setContent(reservedMobile);
      }
      else
      {
        dialog.setContent("短信验证码将发送至您开户时预留的手机号，请及时查收。");
      }
    }
    else
    {
      if(!TradeManager.isPhoneRegistered())
      {
        dialog.setContent("您当前绑定的手机号码");
      }
      else
      {        
        dialog.setContent("您当前绑定的手机号码为："+Functions.maskPhoneNumber(TradeSettings.mobileAccount[0]));
      }
    }
    dialog.setOnSendListener(new SmsVerifyDialog.OnButtonClickListener() {
      @Override
      public void onClick() {
          // A resend happens only when user info is loaded; otherwise a toast appears and neither
          // the countdown nor a request starts.
          if(!isUserInfoLoaded())
          {
            Toast.makeText(ActivityTracker.getInstance().getCurrentActivity(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
            return;
          }
          startCountdown();
          sendVerifyRequest("1");// 请求服务端发验证码给手机
      }
    });
    dialog.setPositiveButton("确认", new SmsVerifyDialog.OnButtonClickListener() {
      @Override
      public void onClick() {
        // Under app code 8657 the input is checked locally against the code from the step-1 reply.
        // A mismatch clears the input and keeps the dialog open.
        if (AppConfig.getAppCode() == 8657) {
          if (dialog.getInputText() != null && dialog.getInputText().equals(sentCode)) {
            sendVerifyRequest("2");// 向请求验证码给服务器去验证
            dialog.dismiss();
          } else {
            dialog.clearInput();
            ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).showShortToast("请输入正确的短信验证码。");
          }
        } else {
            sendVerifyRequest("2");// 向请求验证码给服务器去验证
            dialog.dismiss();
        }
      }
    });
    dialog.setNegativeButton("取消", new SmsVerifyDialog.OnButtonClickListener() {
      @Override
      public void onClick() {
        callback.onFailed(null);
        dialog.dismiss();
      }
    });
    // Not cancelable, so only the buttons close the dialog.
    dialog.setCancelable(false);
    dialog.showDialog(ActivityTracker.getInstance().getCurrentActivity());
    // Countdown and the first code request start as soon as the dialog shows, without a tap.
    startCountdown();
    sendVerifyRequest("1");// 请求服务端发验证码给手机
  }

  private boolean isUserInfoLoaded()
  {
    return (SessionManager.getInstance().getUserInfo()!=null);
  }
  
  public void startCountdown() {
    // Delay 0 runs the first tick on the next loop pass. It relies on resetCountdown having
    // created the handler and task.
    handler.postDelayed(countdownTask, 0);
  }

  /**
   * Stops ticking, restores the full time and re-enables the send button as "重新发送".
   */
  public void onCountdownFinished() {
    handler.removeCallbacks(countdownTask);
    remainingMillis = timeoutMillis;
    dialog.setSendButtonState(R.drawable.btn_white_white, 0xff404a7d, true, "重新发送");
  }

  private void sendVerifyRequest(String step) {
    // A new send clears the previous code and serial, so values from an earlier send are never
    // reported for it.
    if ("1".equals(step)) {
      sentCode = null;
      sentSerial = null;
    }
    boolean hasCode = false;
    TradeResult builder = TradeManager.createRequest("22014") .put("1026", step) .put("2315", "0") .put("9006", "");
    builder.put("1800", Functions.toSafeString(tradeAccount));
    // Only step 2 carries the typed code. hasCode is stored as extra data so handleResponse can
    // tell confirm replies from send replies.
    if (step.equals("2")) {
      hasCode = true;
      builder.put("6225", dialog.getInputText());
    }
    TradePacket[] packet = new TradePacket[] { new TradePacket(builder.toBytes()) };
    // Replacing the stored request means any reply to an earlier send is ignored once this one is
    // out.
    request = new TradeRequest2(packet);
    request.setExtraData(hasCode);
    request.setResponseListener(this);
    NetworkManager.getInstance().sendRequest(request);
    ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).getLoadingDialog().show();
  }

  public void setCallback(VerifyCallback callback) {
    this.callback = callback;
  }

  @Override
  public void handleResponse(Request arg0, Response arg1) {
    // The loading dialog is hidden for every reply, before any check, so it never stays up after a
    // response.
    if (((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).getLoadingDialog().isShowing()) {
      ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).getLoadingDialog().dismiss();
    }
    TradePacket packets = ((PacketResponse2) arg1).getPacket();
    if(TradePacket.checkResponse(packets,ActivityTracker.getInstance().getCurrentActivity()))
    {
      TradeResult tradeResult = TradeResult.parse(packets.getPayload());
      if (arg0 == request) {
        // 判断是验证码还是确认验证
        boolean isConfirm = (Boolean) arg0.getExtraData();
        if (tradeResult.isSuccess()) {
          if (isConfirm) {
            if (callback != null) {
              callback.onVerified(sentCode, sentSerial);
            }
          } else {
            // A non-empty server message in field 1208 is shown; otherwise a default notice is
            // shown.
            if (!TextUtils.isEmpty(Functions.toSafeString(tradeResult.getString(0, "1208")))) {
              ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).showShortToast(Functions.toSafeString(tradeResult.getString(0, "1208")));
            } else {
              ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).showShortToast("验证码已发指定手机");
            }
            sentCode = tradeResult.getString(0, "6225");
            sentSerial = tradeResult.getString(0, "1273");
          }
        } else {
          // Failure is handled only when a callback is set; then the dialog is dismissed before
          // onFailed receives the server message.
          if (callback != null) {
            if(dialog!=null)
            {
              dialog.dismiss();
            }
            callback.onFailed(tradeResult.getMessage());
          }
        }
      }
    }
  }

  @Override
  public void netException(Request arg0, Exception arg1) {
    // Network errors and timeouts only hide the loading dialog. The callback is not told and the
    // SMS dialog stays open.
    if (((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).getLoadingDialog().isShowing()) {
      ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).getLoadingDialog().dismiss();
    }
  }

  @Override
  public void handleTimeout(Request arg0) {
    if (((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).getLoadingDialog().isShowing()) {
      ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).getLoadingDialog().dismiss();
    }
  }
}
