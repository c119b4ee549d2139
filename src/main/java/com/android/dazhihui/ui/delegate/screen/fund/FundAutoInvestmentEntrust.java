/*
 * Builds the plan form in code and takes it through three stages. Typing a 6-digit code sends a
 * fund lookup whose reply fills infoText. 确定 checks the fields, shows a summary and, once the user
 * accepts, starts the appropriateness check. A passed check sends the plan. fundRequest and
 * planRequest hold the latest request of each kind, so handleResponse can tell their replies apart
 * and drop any other reply.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeEntrust;

/**
 * A new regular-investment plan (基金定投): the fund's code (its name, NAV and risk filled in from 11916),
 * the amount of each period and the day, monthly (1-28) or weekly (1-5, Monday to Friday). After the
 * confirmation and the appropriateness check of an open-end fund purchase it goes as NEW_PLAN, again
 * with 1515=1 once the user accepts the server's warning of the fund's risk.
 */
public class FundAutoInvestmentEntrust extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessCallback {
    private EditText codeEdit;
    private EditText amountEdit;
    private EditText dayEdit;
    private TextView infoText;
    private RadioButton weekly;
    /**
     * Each new 6-digit code replaces this request, so a late reply to an earlier lookup no longer
     * matches and is ignored.
     */
    private TradeRequest2 fundRequest;
    /**
     * Replaced on every send, including the resend that carries the risk confirmation.
     */
    private TradeRequest2 planRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(16, 16, 16, 16);
        codeEdit = ThreeTradeEntrust.field(form, "基金代码", InputType.TYPE_CLASS_NUMBER);
        infoText = new TextView(getActivity());
        form.addView(infoText);
        amountEdit = ThreeTradeEntrust.field(form, "每期金额（元）", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        RadioGroup period = new RadioGroup(getActivity());
        period.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton monthly = new RadioButton(getActivity());
        monthly.setText("每月");
        weekly = new RadioButton(getActivity());
        weekly.setText("每周");
        period.addView(monthly);
        period.addView(weekly);
        // Monthly is checked by default, so weekly.isChecked() being false means monthly.
        // RadioGroup gives a child without an id one when the child is added, which is why this
        // call comes after the addView calls.
        period.check(monthly.getId());
        form.addView(period);
        dayEdit = ThreeTradeEntrust.field(form, "扣款日（每月1-28，每周1-5）", InputType.TYPE_CLASS_NUMBER);
        Button submit = new Button(getActivity());
        submit.setText("确定");
        submit.setOnClickListener(v -> confirm());
        form.addView(submit);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the previous fund's text on any edit, so an old name never stands next to
                // a new code.
                infoText.setText("");
                // The lookup runs only when the length is exactly 6. Typing "110022" sends it on
                // the sixth digit, and deleting a digit just leaves infoText empty.
                if (s.length() == 6) {
                    fundRequest = send(TradeManager.createRequest("11916").put("1090", s.toString()));
                }
            }
        });
        return form;
    }

    /**
     * Wraps the request bytes in a single packet and registers this fragment so the reply reaches
     * handleResponse. The request is returned so replies can be matched by identity.
     */
    private TradeRequest2 send(TradeResult data) {
        TradeRequest2 request = new TradeRequest2(new TradePacket[]{new TradePacket(data.toBytes())});
        registRequestListener(request);
        sendRequest(request, true);
        return request;
    }

    private String dayText() {
        // For example, weekly with day "3" gives "每周 3（周一至周五为1-5）", and monthly with "15" gives
        // "每月 15日".
        return (weekly.isChecked() ? "每周 " : "每月 ") + dayEdit.getText() + (weekly.isChecked() ? "（周一至周五为1-5）" : "日");
    }

    private void confirm() {
        // Only emptiness is checked here; the amount and the day are sent as typed.
        if (codeEdit.length() == 0 || amountEdit.length() == 0 || dayEdit.length() == 0) {
            promptTrade("基金代码、每期金额和扣款日都必须填写。");
            return;
        }
        String text = "基金代码：" + codeEdit.getText() + "\n基金：" + infoText.getText() + "\n每期金额：" + amountEdit.getText()
                + "元\n扣款日：" + dayText();
        // The appropriateness check starts only after the user accepts the summary. Its outcome
        // comes back through onCheckPassed, onCheckFailed or onCheckError.
        promptTrade("定投确认", text, "确定", "取消", () -> AppropriatenessManager.getInstance().startCheck(getActivity(),
                this, codeEdit.getText().toString(), null, null, "2", "3", "0"), null, null);
    }

    /** The plan, with 1515=1 once the fund's risk was confirmed. */
    private void sendPlan(boolean riskConfirmed) {
        // 1341 is "1" for weekly and "0" for monthly. For example, weekly on day 2 for 500 yuan
        // sends 1093=500, 1341=1, 1342=2.
        planRequest = send(TradeManager.createRequest(String.valueOf(FundAutoInvestmentMain.NEW_PLAN))
                .put("1090", codeEdit.getText().toString()).put("1093", amountEdit.getText().toString())
                .put("1341", weekly.isChecked() ? "1" : "0").put("1342", dayEdit.getText().toString())
                .put("1515", riskConfirmed ? "1" : "0"));
    }

    @Override
    public void onCheckPassed(String value) {
        // The first attempt never carries the risk confirmation; 1515=1 is sent only from the
        // warning dialog in handleResponse.
        sendPlan(false);
    }

    @Override
    public void onCheckFailed(String message) {
        // A null message ends the flow without showing anything.
        if (message != null) {
            promptTrade(message);
        }
    }

    @Override
    public void onCheckError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // Because && binds tighter than ||, this returns for any request other than the two
        // tracked ones, and also for a tracked reply whose packet fails checkResponse.
        if (request != fundRequest && request != planRequest || !TradePacket.checkResponse(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (request == fundRequest) {
            // A failed lookup or one with no rows shows "基金代码不存在". Otherwise the text is built
            // from row 0: name (1091), NAV (1094) and field 1336.
            infoText.setText(!result.isSuccess() || result.getRowCount() == 0 ? "基金代码不存在"
                    : result.getString(0, "1091") + "  净值 " + result.getString(0, "1094") + "  " + result.getString(0, "1336"));
        } else if (!result.isSuccess()) {
            promptTrade(result.getMessage());
        } else if (TextUtils.isEmpty(result.getString(0, "1800"))) {
            promptTrade("提示", result.getString(0, "1208"), "确定", "取消", () -> sendPlan(true), null, null);
        } else {
            promptTrade("定投计划已提交，计划编号：" + result.getString(0, "1800") + "。");
            // Clearing the code fires afterTextChanged, which empties infoText; with length 0 no
            // new lookup is sent.
            codeEdit.setText("");
            amountEdit.setText("");
            dayEdit.setText("");
        }
    }
}
