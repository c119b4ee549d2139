/*
 * The screen binds a phone number to the trade login by SMS code. init builds the form in code and
 * fills the phone from TradeSettings.mobileAccount. Each button first runs checkPhone, then passes
 * its call to send, which wraps it in packet 172, registers the screen and sends it. The returned
 * request is kept in smsRequest or verifyRequest. handleResponse tells the replies apart by
 * identity: a successful SMS request only shows a toast, and a successful verification saves the
 * phone and code and closes with RESULT_OK. Network errors and timeouts only show a toast, so the
 * customer can try again.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * Phone binding of the login flow (new protocol, packet 172): 13028 sends an SMS code to the
 * phone, 13016 checks the code; the bound phone is kept in TradeSettings. A refused request shows
 * the server's message.
 */
public class MobileLoginJz extends BaseActivity {
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Both requests are compared by identity in handleResponse, and each tap replaces the stored
     * one.
     */
    private TradeRequest2 smsRequest;
    private TradeRequest2 verifyRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        phoneEdit = new EditText(this);
        phoneEdit.setHint("请输入手机号码");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = new EditText(this);
        codeEdit.setHint("请输入短信验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button sendButton = new Button(this);
        sendButton.setText("获取验证码");
        Button verifyButton = new Button(this);
        verifyButton.setText("验证");
        layout.addView(phoneEdit);
        layout.addView(sendButton);
        layout.addView(codeEdit);
        layout.addView(verifyButton);
        setContentView(layout);

        TradeSettings.getInstance();
        String[] bound = TradeSettings.mobileAccount;
        // The saved pair is {phone, code}, and only the phone is put back into the form.
        if (bound != null && bound.length > 0) {
            phoneEdit.setText(bound[0]);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhone()) {
                    // 13028 carries the phone in 2002, the constant "13" in 1205 and the session
                    // id in 1750.
                    smsRequest = send(new TradeResult("13028").put("2002", phone()).put("1205", "13")
                            .put("1750", TradeManager.getSessionId()));
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhone()) {
                    // Adds the typed code (2007) and the device id (3904). The code is not checked
                    // here and may go out empty.
                    verifyRequest = send(new TradeResult("13016").put("2002", phone())
                            .put("2007", codeEdit.getText().toString().trim())
                            .put("1750", TradeManager.getSessionId()).put("3904", TradeManager.getDeviceId()));
                }
            }
        });
    }

    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    private boolean checkPhone() {
        // Only the length is tested, after trimming. A 10-digit entry shows the toast and sends
        // nothing, and an 11-character entry passes even with inner spaces.
        if (phone().length() != 11) {
            showShortToast("　　手机号码须为 11 位。");
            return false;
        }
        return true;
    }

    private TradeRequest2 send(TradeResult call) {
        // Every call from this screen travels as packet type 172.
        TradeRequest2 request = new TradeRequest2(new TradePacket[]{new TradePacket(172, call.toBytes())});
        // Registration comes before sending so the reply reaches handleResponse.
        registRequestListener(request);
        sendRequest(request);
        return request;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // When checkResponse rejects the packet, this screen adds nothing.
        if (!TradePacket.checkResponse(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
            // A refused request shows the server's message, saves nothing and keeps the form open.
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        if (request == verifyRequest) {
            // The saved code is read from the box when the reply arrives, not taken from the
            // request sent.
            String code = codeEdit.getText().toString().trim();
            TradeSettings settings = TradeSettings.getInstance();
            TradeSettings.mobileAccount = new String[]{phone(), code};
            // Writes the new pair under the MOBILE_ACCOUNT setting, so the next visit fills in
            // this phone.
            settings.save(TradeSettings.MOBILE_ACCOUNT);
        }
        if (request == smsRequest) {
            Toast.makeText(this, "短信已发送,请查收验证码。", Toast.LENGTH_LONG).show();
        } else {
            // Any success that is not the SMS request ends the screen with RESULT_OK for its
            // caller.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void netException(Request request, Exception ex) {
        // Only a toast is shown, and the stored requests stay as they are until the next tap
        // replaces them.
        showShortToast("网络连接异常，请重试。");
    }

    @Override
    public void handleTimeout(Request request) {
        // As with a network error, the customer retries by tapping again.
        showShortToast("网络连接超时，请重试。");
    }

    /** Set while a phone login (binding, verification or one-key registration) runs; cleared once it succeeded. */
    public static boolean isLoginPending;
}
