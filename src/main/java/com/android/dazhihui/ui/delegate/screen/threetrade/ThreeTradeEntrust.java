/*
 * A third-board order form built in code. readArguments sets screenId and the optional account
 * before onCreateView uses screenId to decide which extra fields exist. The button runs confirm,
 * which finds the trading account, validates the input, asks for confirmation and sends 11116. The
 * reply returns in handleResponse, matched to the stored request.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * The third-board (三板) limit order form: code ("scode"), price and quantity ("sPrice", "snum" from a
 * quote), sent as a buy ("screenId" 0) or sell (1) limit order (11116) from the customer's third-board account
 * ("saccount", else the first account of market 9 or 10); "screenId" 2-7 the transfer orders (定价, 成交确认,
 * 互报成交确认; even ones buy) with the counterparty's seat (1059, from 4) and the agreement no. (1348, from 6).
 */
public class ThreeTradeEntrust extends DelegateBaseFragment {
    /**
     * screenId drives the form. Even values buy and odd values sell; 4 and up adds the seat field,
     * and 6 and up the agreement field. It is also sent as 1026. Without arguments it stays 0, a
     * buy limit order.
     */
    private int screenId;
    /**
     * When null, the first account of market 9 or 10 is used, whatever its number.
     */
    private String account;
    private EditText codeEdit;
    private EditText priceEdit;
    private EditText countEdit;
    private EditText seatEdit;
    private EditText agreementEdit;
    private TradeRequest2 orderRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            screenId = args.getInt("screenId");
            account = args.getString("saccount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(16, 16, 16, 16);
        codeEdit = field(form, "证券代码", InputType.TYPE_CLASS_NUMBER);
        priceEdit = field(form, "价格", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        countEdit = field(form, "数量", InputType.TYPE_CLASS_NUMBER);
        // Fields exist only on the screens that use them and are null elsewhere, which confirm and
        // the order build test for. For example, screenId 5 shows a seat field but has no
        // agreement field.
        seatEdit = screenId >= 4 ? field(form, "对方席位", InputType.TYPE_CLASS_TEXT) : null;
        agreementEdit = screenId >= 6 ? field(form, "约定号", InputType.TYPE_CLASS_TEXT) : null;
        // Prefilling needs a code. A missing price or quantity leaves its field empty, since
        // setText(null) shows an empty field.
        if (getArguments() != null && getArguments().getString("scode") != null) {
            codeEdit.setText(getArguments().getString("scode"));
            priceEdit.setText(getArguments().getString("sPrice"));
            countEdit.setText(getArguments().getString("snum"));
        }
        Button submit = new Button(getActivity());
        // The label follows the same even/odd split that decides buy or sell.
        submit.setText(screenId % 2 == 0 ? "买入" : "卖出");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        form.addView(submit);
        return form;
    }

    /** A field of the form: an EditText with the hint, added at the form's end. */
    public static EditText field(LinearLayout form, String hint, int inputType) {
        EditText edit = new EditText(form.getContext());
        edit.setHint(hint);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }

    /**
     * Returns the first account entry whose market (a[0]) is "9" or "10" and whose number (a[1])
     * equals saccount when one was given. It returns null when nothing matches or no accounts are
     * loaded.
     */
    private String[] tradeAccount() {
        if (TradeManager.accounts != null) {
            for (String[] a : TradeManager.accounts) {
                if ((account == null || account.equals(a[1])) && ("9".equals(a[0]) || "10".equals(a[0]))) {
                    return a;
                }
            }
        }
        return null;
    }

    private void confirm() {
        // The account is resolved at tap time and captured by the dialog, so the order goes to
        // this account.
        final String[] tradeAccount = tradeAccount();
        if (tradeAccount == null) {
            promptTrade("您尚未开通三板股东账户！");
            return;
        }
        if (codeEdit.length() == 0 || priceEdit.length() == 0 || countEdit.length() == 0) {
            promptTrade("请输入证券代码、价格和数量");
            return;
        }
        // && binds tighter than ||, so this reads (seat shown and empty) or (agreement shown and
        // empty). Where the agreement field exists, the message asks for both.
        if (seatEdit != null && seatEdit.length() == 0 || agreementEdit != null && agreementEdit.length() == 0) {
            promptTrade(agreementEdit == null ? "请输入对方席位" : "请输入对方席位和约定号");
            return;
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(screenId % 2 == 0 ? "您确认买入吗？" : "您确认卖出吗？");
        dialog.setContentText("代码 " + codeEdit.getText() + "\n价格 " + priceEdit.getText() + "\n数量 " + countEdit.getText());
        dialog.setRightButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeResult order = TradeManager.createRequest("11116").put("1026", String.valueOf(screenId))
                        .put("1021", tradeAccount[0]).put("1019", tradeAccount[1]).put("1036", codeEdit.getText().toString())
                        .put("1040", countEdit.getText().toString()).put("1041", priceEdit.getText().toString());
                if (seatEdit != null) {
                    // Screens 4 and 5 send 1348 as an empty string, having no agreement field.
                    // Screens 0 to 3 send neither 1059 nor 1348.
                    order.put("1059", seatEdit.getText().toString()).put("1348", agreementEdit == null ? "" : agreementEdit.getText().toString());
                }
                orderRequest = new TradeRequest2(new TradePacket[]{new TradePacket(order.toBytes())});
                // The request is registered before sending so its reply comes back to this
                // fragment.
                registRequestListener(orderRequest);
                sendRequest(orderRequest, true);
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.showInActivity(getActivity());
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles the response first. This fragment then reacts only to its own
        // order, and only when the packet is present and checkResponse accepts it.
        super.handleResponse(request, response);
        if (request != orderRequest) {
            return;
        }
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (packet == null || !TradePacket.checkResponse(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        // A success shows the contract number (1042); a failure shows the server's message.
        promptTrade(result.isSuccess() ? "委托已提交，合同号：" + result.getString(0, "1042") : result.getMessage());
    }
}
