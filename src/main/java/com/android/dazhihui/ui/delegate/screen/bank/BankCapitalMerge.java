/*
 * Loads the user's fund accounts and submits a fund merge ("资金归集") into one main account. init
 * sends request "12092". handleResponse keeps only rows whose currency "1028" is "0" as
 * TransferConfig.BankInfo items. It picks the main account from them and shows the summed
 * transferable funds of the other kept accounts. confirmMerge checks the password and shows a
 * confirm table, and its confirm button calls submitMerge, which sends "12100". pendingRequestCode
 * is set before each send and reset by any response, and onKeyDown reads it to hold back the back
 * key during a merge.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 资金归集--主界面
 */
public class BankCapitalMerge extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    EditText accountEdit;//资金账号
    EditText amountEdit;//可转资金
    Button confirmButton;//确认归集
    Button detailButton;//归集明细
    DropDownEditTextView moneyTypeSpinner;//币种选择
    EditText passEdit;// 资金密码

    private DzhHeader header;
    /**
     * Set to true when any kept row passes isAvailable, and never set back to false.
     */
    private boolean mainAccountFound = false;//是否找到主账户
    private String accountId;//资金账号
    private String accountName;//银行名称
    private String moneyTypeName;
    /**
     * Copied from the chosen row's "1028" value; since only rows with "0" are kept, it is "0"
     * whenever it is set.
     */
    private String moneyTypeCode;
    /**
     * Running sum of the other accounts' funds, rounded to two decimals after each addition and
     * shown in amountEdit.
     */
    private double totalAmount;
    private ArrayList<String> moneyTypeNames;
    private ArrayList<TransferConfig.BankInfo> accountItems;
    private TradeRequest2 queryRequest;
    private TradeRequest2 mergeRequest;
    /**
     * This holds the code of the request awaiting an answer: 12092 for the account query, 12100
     * for the merge, and -1 for none. Any response resets it.
     */
    private int pendingRequestCode = -1;

    /**
     * Views and listeners are set up first, and the lists are created before queryAccounts runs,
     * so the response handler always has something to fill.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_capital_merge);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        accountEdit = (EditText) findViewById(R.id.et_account);
        amountEdit = (EditText) findViewById(R.id.et_valid_amount);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        detailButton = (Button) findViewById(R.id.btn_detail);
        moneyTypeSpinner = (DropDownEditTextView) findViewById(R.id.spinner_money_type);
        moneyTypeSpinner.setEditable(false);
        moneyTypeSpinner.setupDropDown();
        passEdit = (EditText) findViewById(R.id.et_valid_pass);
        // One handler serves both buttons and tells them apart by view id.
        ClickHandler clickHandler = new ClickHandler();
        confirmButton.setOnClickListener(clickHandler);
        detailButton.setOnClickListener(clickHandler);

        // With transfer passwords off, the field is locked and confirmMerge accepts it empty; the
        // empty text is still sent.
        if (!TransferConfig.enabled) {
            passEdit.setHint("无需填写");
            passEdit.setFocusable(false);
        }

        moneyTypeNames = new ArrayList<String>();
        accountItems = new ArrayList<TransferConfig.BankInfo>();

        queryAccounts();
    }

    /**
     * This fetches all fund accounts; handleResponse picks the merge target and sums the rest.
     */
    private void queryAccounts() {
        // Set before sending; only the value 12100 changes back-key handling, so a pending account
        // query does not block leaving.
        pendingRequestCode = 12092;
        TradeResult tradeResult = TradeManager.createRequest("12092");
        TradePacket tp = new TradePacket(tradeResult.toBytes());
        TradePacket[] paks = {tp};

        queryRequest = new TradeRequest2(paks);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * Builds "12100" from the main account ("1406"), its currency ("1028") and the password field
     * ("1031").
     */
    private void submitMerge() {
        // accountId is set only by the account query response, so nothing is sent before accounts
        // are loaded.
        if (accountId == null) {
            return;
        }
        pendingRequestCode = 12100;
        TradeResult tradeResult = TradeManager.createRequest("12100");
        // 主账户资金账户
        tradeResult.put("1406", accountId);
        // 币种
        tradeResult.put("1028", moneyTypeCode);

        // The text is sent as typed, so with transfer passwords off an empty string goes out.
        tradeResult.put("1031", passEdit.getText().toString());
        TradePacket tp = new TradePacket(tradeResult.toBytes());
        TradePacket[] paks = {tp};

        mergeRequest = new TradeRequest2(paks);
        registRequestListener(mergeRequest);
        sendRequest(mergeRequest, true);
    }

    private void clearPassword() {
        passEdit.setText("");
    }

    /**
     * Only when TransferConfig.enabled is an empty password refused here. The confirm table reads
     * the account field, moneyTypeName and the amount field, so it shows whatever the last account
     * response put there.
     */
    private void confirmMerge() {
        String pass = passEdit.getText().toString();
        if (TransferConfig.enabled && pass.length() == 0) {
            promptTrade("　　请输入资金密码。");
            return;
        }
        DialogModel dialogModel = DialogModel.create();
        dialogModel.add("归集账号:", accountEdit.getText().toString());
        dialogModel.add("币种:", moneyTypeName);
        dialogModel.add("可转资金:", amountEdit.getText().toString());
        BaseDialog baseDialog = new BaseDialog();
        baseDialog.setTitle("资金归集");
        baseDialog.setTableData(dialogModel.getTableList());
        baseDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // submitMerge reads passEdit, so the field may be cleared only after the request
                // is built.
                submitMerge();
                clearPassword();
            }
        });
        baseDialog.setLeftButton(getResources().getString(R.string.cancel), null);
        baseDialog.showInActivity(this);
    }

    /**
     * The branch is chosen by comparing the request object with the two stored requests.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // It is reset before any check, so a null packet or a failed response also releases the
        // back key.
        pendingRequestCode = -1;
        PacketResponse2 response2 = (PacketResponse2) response;
        TradePacket tp = response2.getPacket();
        if (tp == null) {
            return;
        }
        if (request == queryRequest) {
            // A failed query shows the server message and leaves accountId null, so confirming
            // later sends nothing.
            TradeResult queryResult = TradeResult.parse(tp.getPayload());
            if (!queryResult.isSuccess()) {
                promptTrade(queryResult.getMessage());
                return;
            }
            // 账户数量
            int accountNum = queryResult.getRowCount();
            String code;
            // With zero rows, only the dialog appears; accountId stays null, so a later confirm
            // sends nothing.
            if (accountNum == 0) {
                showMessage("未取到资金账号", true);
                return;
            } else {
                TransferConfig.BankInfo info = null;
                // Each row's fields are copied into a new BankInfo. If several rows pass
                // isAvailable, each overwrites the previous choice, so the last available row
                // becomes the main account.
                for (int i = 0; i < accountNum; i++) {
                    code = queryResult.getString(i, "1028");
                    // 人民币
                    if (code.equals("0")) {
                        info = new TransferConfig.BankInfo();

                        info.fundAccount = queryResult.getString(i, "1017");
                        info.fundBalance = queryResult.getString(i, "1077");
                        info.bankCode = queryResult.getString(i, "1186");
                        info.bankName = queryResult.getString(i, "1187");
                        if (!TextUtils.isEmpty(info.bankName)) {
                            info.bankName = info.bankName.trim();
                        }

                        info.bankToStockPwdRequired = queryResult.getString(i, "1303");
                        info.withdrawableFunds = queryResult.getString(i, "1079");
                        info.availableFunds = queryResult.getString(i, "1078");
                        info.currency = queryResult.getString(i, "1028");
                        info.level = queryResult.getString(i, "1413");
                        info.state = queryResult.getString(i, "1415");
                        info.queryPwdRequired = queryResult.getString(i, "1340");
                        info.stockToBankPwdRequired = queryResult.getString(i, "1339");


                        accountItems.add(info);
                        //存在主账户取主账户
                        if (info.isAvailable()) {
                            mainAccountFound = true;
                            accountId = info.fundAccount;
                            accountName = info.bankName;
                            moneyTypeCode = info.currency;
                            moneyTypeName = TradeManager.getCurrencyName(info.currency);
                        }
                    }
                }
                //如果没有主账户，从子账户中取第一个作为主账户
                if (mainAccountFound) {
                    // Once the main account is found, it is shown as "id(bank)" and only its
                    // currency is offered, so the spinner is locked.
                    accountEdit.setText(accountId + "(" + accountName + ")");
                    moneyTypeNames.add(moneyTypeName);
                    moneyTypeSpinner.setData(moneyTypeNames, 0, true);
                    moneyTypeSpinner.setClickable(false);

                    //计算各子账户总的可转资金
                    DecimalFormat df = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
                    // The main account itself is skipped by the isAvailable test rather than by
                    // index. For example, with defaultCurrency 0 and two other rows whose "1079"
                    // values are "100.10" and "50.25", the total becomes 150.35.
                    for (int i = 0, num = accountItems.size(); i < num; i++) {
                        info = accountItems.get(i);
                        // Only non-main accounts in the main account's currency add to the total.
                        if (!info.isAvailable() && info.currency.equals(moneyTypeCode)) {
                            // defaultCurrency 0 sums withdrawable funds ("1079") and 1 sums
                            // available funds ("1078"); any other value leaves the total at 0.
                            if (TransferConfig.defaultCurrency.intValue() == 0) {
                                double temp = Double.parseDouble(info.withdrawableFunds);
                                totalAmount = totalAmount + temp;
                                // The total is rounded to two places after each addition so float
                                // error does not pile up. For example, 0.1 + 0.2 =
                                // 0.30000000000000004 becomes 0.3.
                                totalAmount = Double.parseDouble(df.format(totalAmount));
                            } else if (TransferConfig.defaultCurrency.intValue() == 1) {
                                double temp = Double.parseDouble(info.availableFunds);
                                totalAmount = totalAmount + temp;
                                totalAmount = Double.parseDouble(df.format(totalAmount));
                            }
                        }
                    }
                    // The US symbols and the "###0.00" pattern give a dot decimal separator, no
                    // grouping and two places, e.g. 1234.5 becomes "1234.50".
                    String string = df.format(totalAmount);
                    amountEdit.setText(string.toString());
                } else {
                    // With no main account, the first kept row stands in for it and the total
                    // starts from 0.
                    totalAmount = 0d;
                    if (accountItems.isEmpty()) {
                        showMessage("未取到资金账号", true);
                        return;
                    }
                    // The first kept row, in response order, becomes the merge target.
                    TransferConfig.BankInfo bankInfo = accountItems.get(0);
                    accountId = bankInfo.fundAccount;
                    accountName = bankInfo.bankName;
                    accountEdit.setText(accountId + "(" + accountName + ")");

                    moneyTypeCode = bankInfo.currency;
                    moneyTypeName = TradeManager.getCurrencyName(bankInfo.currency);
                    moneyTypeNames.add(moneyTypeName);
                    moneyTypeSpinner.setData(moneyTypeNames, 0, true);
                    moneyTypeSpinner.setClickable(false);

                    //计算各子账户总的可转资金
                    DecimalFormat df = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
                    for (int i = 1, num = accountItems.size(); i < num; i++) {
                        info = accountItems.get(i);
                        if (!info.isAvailable() && info.currency.equals(moneyTypeCode)) {
                            if (TransferConfig.defaultCurrency.intValue() == 0) {
                                double temp = Double.parseDouble(info.withdrawableFunds);
                                totalAmount = totalAmount + temp;
                                totalAmount = Double.parseDouble(df.format(totalAmount));
                            } else if (TransferConfig.defaultCurrency.intValue() == 1) {
                                double temp = Double.parseDouble(info.availableFunds);
                                totalAmount = totalAmount + temp;
                                totalAmount = Double.parseDouble(df.format(totalAmount));
                            }
                        }
                    }
                    String string = df.format(totalAmount);
                    amountEdit.setText(string.toString());
                }
            }

        }
        // This is a separate if, not an else-if, but the query branch cannot also match here
        // because the two requests are different objects.
        if (request == mergeRequest) {
            TradeResult mergeResult = TradeResult.parse(tp.getPayload());
            if (!mergeResult.isSuccess()) {
                promptTrade(mergeResult.getMessage());
                return;
            }
            // On success, the text from field "1208" is shown as the result.
            String msg = mergeResult.getString(0, "1208");
            showMessage(msg, true);
        }
    }

    /**
     * The outstanding merge warning skips super, so the screen stays open. Once any response
     * resets pendingRequestCode, back works normally again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back while a merge is outstanding warns that it was sent and does not pass the
        // key on.
        if (keyCode == KeyEvent.KEYCODE_BACK && pendingRequestCode == 12100) {
            showMessage("委托请求已发送，请查看转账查询，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Header child views carry Integer tags, and only tag 0 acts.
     */
    public boolean OnChildClick(View paramView) {
        // Tag 0 closes the screen.
        if (((Integer) paramView.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Style 40 with this activity as listener routes header clicks to OnChildClick.
     */
    public void createTitleObj(Context paramContext, DzhHeader.TitleConfig paramTitleConfig) {
        paramTitleConfig.style = 40;
        paramTitleConfig.title = "资金归集";
        paramTitleConfig.listener = this;
    }

    /**
     * Replaces the header reference taken in init with the one the header passes back.
     */
    public void getTitle(DzhHeader paramDzhHeader) {
        this.header = paramDzhHeader;
    }

    /**
     * The base class applies the theme first, then the header is refreshed with it.
     */
    protected void changeLookFace(ThemeMode paramThemeMode) {
        super.changeLookFace(paramThemeMode);
        this.header.changeLookFace();
    }

    /**
     * Confirm goes through confirmMerge's password check and dialog; detail opens
     * CapitalAccountDetail without checking any loaded state.
     */
    class ClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    confirmMerge();
                    break;
                case R.id.btn_detail:
                    startActivity(CapitalAccountDetail.class);
                    break;
            }
        }
    }

    /**
     * Results from started activities are ignored; the detail screen's result does not change this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Option menu selections have no effect on this screen.
     */
    @Override
    public void onOptionMenuSelect(int idx) {
    }
}
