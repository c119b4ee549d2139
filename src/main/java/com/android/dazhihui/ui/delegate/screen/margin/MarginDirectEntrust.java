/*
 * A fragment that carries out a direct repayment or share return of credit-account debt. Each time
 * its view is created or shown again, it asks for the account figures (12132) and prints the
 * available cash next to the debt. The contract picker's result fills in the contract, code and
 * amount fields. confirm checks the input and shows a table dialog whose confirm button calls
 * submit. handleResponse tells the figure reply from the submit reply by comparing the stored
 * request objects, and after a successful submit it clears the form and asks for the figures
 * again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;
import java.util.List;

/**
 * Direct repayment (argument "mode" 2, 现金还款: an amount from the credit cash, 12364) or return (3,
 * 现券还券: shares of a stock from the collateral, 12366) of the credit account's debts, above them its
 * cash and debts (12132). 选择合约 picks the contract to repay in the contract query (12368 financing,
 * 12370 lending; MarginQueryFragment, hk_type 0), whose row comes back in the result (also_assi_back_index
 * 1 and its *_repayment values); without a contract the oldest are repaid first. A multi-select contract
 * query hands its checked rows over in selectedRows (their serial numbers) and selectedDataList (their
 * rows) before it closes.
 */
public class MarginDirectEntrust extends DelegateBaseFragment<Object> {
    public static List<Hashtable<String, String>> selectedDataList;
    public static List<String> selectedRows;

    private boolean repay;
    /** The picker lists the special (专项) contracts alone (argument special_flag). */
    private boolean special;
    private TextView figure;
    private TextView contractView;
    private EditText codeInput;
    private EditText amountInput;
    /** The contract picked; blank for none. */
    private String contract = "";
    private TradeRequest2 figureRequest;
    private TradeRequest2 submitRequest;

    @Override
    public void readArguments() {
        // With no arguments, or no "mode", the fragment repays cash; any other mode, such as 3,
        // means a share return, so the code field shows, the picker lists 12370 and the request is
        // 12366.
        repay = getArguments() == null || getArguments().getInt("mode", 2) == 2;
        special = getArguments() != null && getArguments().getBoolean("special_flag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.margin_direct_entrust, container, false);
        figure = (TextView) view.findViewById(R.id.tv_figure);
        contractView = (TextView) view.findViewById(R.id.tv_contract);
        codeInput = (EditText) view.findViewById(R.id.et_code);
        amountInput = (EditText) view.findViewById(R.id.et_amount);
        // A return names the stock whose shares go back, while a repayment is only an amount, so
        // its code field is hidden and stays blank.
        codeInput.setVisibility(repay ? View.GONE : View.VISIBLE);
        amountInput.setHint(repay ? "还款金额" : "还券数量");
        Button submit = (Button) view.findViewById(R.id.btn_submit);
        submit.setText(repay ? "还款" : "还券");
        view.findViewById(R.id.btn_contract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Request code 1 is not checked in onActivityResult; only the returned
                // also_assi_back_index decides whether the row is taken.
                b.putInt("id_Mark", repay ? 12368 : 12370);
                b.putInt("mark_type", 1);
                b.putString("name_Mark", "选择合约");
                b.putInt("hk_type", 0);
                b.putBoolean("special_flag", special);
                startActivityForResult(new Intent(getActivity(), MarginQueryActivity.class).putExtras(b), 1);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // show() repeats this only once figure is set, that is after the view exists, because the
        // reply writes into figure.
        requestFigure();
        return view;
    }

    @Override
    public void show() {
        super.show();
        if (figure != null) {
            requestFigure();
        }
    }

    /** The credit cash and the debt to repay or return (12132). */
    private void requestFigure() {
        // When no one is logged in, no request is sent and the figure line keeps its previous
        // text.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        figureRequest = new TradeRequest2(new TradePacket[]{new TradePacket(TradeManager.createRequest("12132").put("1028", "0").toBytes())});
        // Registering the request routes its reply to handleResponse below, which is the only
        // place figure and the submit result are handled.
        registRequestListener(figureRequest);
        sendRequest(figureRequest, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result returns no data, and the form is left unchanged.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle result = data.getExtras();
        // Any other index, including a missing one (-1), leaves the fields as they are.
        if (result.getInt("also_assi_back_index", -1) != 1) {
            return;
        }
        // contract goes through Functions.toSafeString before it is stored, because confirm calls
        // isEmpty on it and submit sends it.
        contract = Functions.toSafeString(result.getString("alsocontractnum_repayment"));
        codeInput.setText(result.getString("code_repayment"));
        amountInput.setText(result.getString("aslsosssineed_repayment"));
        contractView.setText("合约：" + contract);
    }

    private void confirm() {
        String amount = amountInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Checks run in order: the amount first, then the code for a return only. Each failure
        // shows a prompt and returns before any dialog opens.
        if (amount.isEmpty()) {
            promptTrade(repay ? "请输入还款金额" : "请输入还券数量");
            return;
        }
        if (!repay && code.isEmpty()) {
            promptTrade("请输入证券代码");
            return;
        }
        DialogModel model = DialogModel.create();
        // The contract row appears only when one was picked; with none, submit still sends 1800 as
        // blank.
        if (!contract.isEmpty()) {
            model.add("合约编号:", contract);
        }
        if (!repay) {
            model.add("证券代码:", code);
        }
        model.add(repay ? "还款金额:" : "还券数量:", amount);
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(repay ? "您确认现金还款吗？" : "您确认现券还券吗？");
        dialog.setTableData(model.getTableList());
        dialog.setTableVisible(true);
        // Only this button submits; the cancel button has no listener, so nothing is sent.
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                submit();
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(getActivity());
    }

    private void submit() {
        // The amount and code are read again from the inputs at send time, trimmed the same way
        // confirm trimmed them.
        TradeResult request = TradeManager.createRequest(repay ? "12364" : "12366")
                .put("1040", amountInput.getText().toString().trim()).put("1800", contract);
        if (!repay) {
            request.put("1036", codeInput.getText().toString().trim());
        }
        submitRequest = new TradeRequest2(new TradePacket[]{new TradePacket(request.toBytes())});
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // Since && binds tighter than ||, this skips a null packet and any reply that is neither
        // of this fragment's two requests.
        if (packet == null || request != figureRequest && request != submitRequest) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        // A refused request of either kind only shows the server's message; figure and the form
        // keep their values.
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
        } else if (request == figureRequest) {
            // For a repayment the line reads as 可用资金 from 1078 then 融资负债 from 1836; for a return
            // the second part is 融券负债 from 1835.
            figure.setText("可用资金 " + Functions.toSafeString(result.getString(0, "1078")) + "  "
                    + (repay ? "融资负债 " + Functions.toSafeString(result.getString(0, "1836")) : "融券负债 " + Functions.toSafeString(result.getString(0, "1835"))));
        } else {
            promptTrade(result.getString(0, "1208"));
            // The form is cleared so the next order starts with no contract, and the figures are
            // asked for again because the cash and debt have changed.
            contract = "";
            contractView.setText("");
            amountInput.setText("");
            codeInput.setText("");
            requestFigure();
        }
    }
}
