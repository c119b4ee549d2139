/*
 * Runs the bank-balance query screen for a logged-in trading user. On start it wires the views and
 * listeners, shows or hides a fund-account row depending on the channel id, and then requests the
 * bank list with function "11130". When that reply arrives, handleResponse fills arrays indexed by
 * dropdown position: bank codes, currency codes, labels and, on channel 8647, account ids. The
 * selected position then decides which password fields are enabled and which values go into the
 * "11126" balance request. That request is sent from the confirm dialog, and its reply shows the
 * balance.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class BalanceInquire extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private EditText accountNameEdit; // 资金账号editText
    private LinearLayout accountLayout; // 资金账号
    private DropDownEditTextView bankNameSpinner; // 银行选择
    private EditText password2Edit; // 资金密码
    private Button submitButton; // 确认查询
    private EditText passwordEdit; // 银行密码
    private TextView balanceText; // 余额显示
    private DzhHeader header;
    /**
     * Both requests are kept so that handleResponse can tell the replies apart by object identity.
     */
    private TradeRequest2 bankListRequest, balanceRequest;

    /**
     * bankNames, bankCodes and currencyTypes run in parallel: entry i comes from row i of the bank
     * list reply and matches dropdown position i.
     */
    private ArrayList<String> bankNames;
    private String[] bankCodes;
    // 币种
    private int[] currencyTypes = null;
    /**
     * result holds whichever reply was parsed last, while bankListResult keeps only a successful
     * bank list reply; applyPasswordMode and queryBalance both depend on it.
     */
    private TradeResult result, bankListResult;
    private int bankCount;
    /**
     * Indexed by the currency code from field 1028; parsing resets any code outside 0 to 2 to 0,
     * so lookups stay in range.
     */
    private String[] currencyNames = {"人民币", "美元", "港币"};
    // 资金账号
    private ArrayList<String> accountList;
    private View dividerLine;
    /**
     * Filled per selected row by applyPasswordMode, with a default substituted for each empty
     * value.
     */
    private String bankPasswordRequired = null, fundPasswordRequired = null, passwordMode = null;


    @Override
    protected void init(Bundle savedInstanceState) {
        // The order matters: the views must be found before listeners and the account row use
        // them, and the bank list is requested last so its reply finds every view ready.
        super.init(savedInstanceState);
        setContentView(R.layout.banlance_inquire_activity);
        initViews();
        initListeners();
        initAccountLayout();
        queryBankList();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.addTitle);
        accountNameEdit = (EditText) findViewById(R.id.page_one_accoutname);
        accountLayout = (LinearLayout) findViewById(R.id.page_one_ll_accout);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        bankNameSpinner = (DropDownEditTextView) findViewById(R.id.page_one_bankname);
        bankNameSpinner.setEditable(false);
        bankNameSpinner.setupDropDown();

        passwordEdit = (EditText) findViewById(R.id.page_one_password_cx);
        password2Edit = (EditText) findViewById(R.id.page_one_password_cx2);
        dividerLine = findViewById(R.id.divide_line1);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    private void initListeners() {
        BankSelectListener bankSelectListener = new BankSelectListener();
        bankNameSpinner.setOnItemChangeListener(bankSelectListener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferDialog();
            }
        });
    }

    private void initAccountLayout() {
        header.setup(BalanceInquire.this, BalanceInquire.this);
        // Only channel 8647 creates accountList; on other channels it stays null, and every later
        // use of it sits behind the same channel check.
        if (AppConfig.getChannelId() == 8647) {
            if (accountList == null) {
                accountList = new ArrayList<String>();
            }
            accountLayout.setVisibility(View.VISIBLE);
            accountNameEdit.setText("资金账号");
            // The edit is read-only; it shows the account of the selected bank row, which
            // queryBalance sends as field 1017.
            accountNameEdit.setEnabled(false);
            dividerLine.setVisibility(View.VISIBLE);

        } else {
            accountLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a confirm dialog for the current selection; the query itself is sent only from the
     * dialog's positive button.
     */
    public void showTransferDialog() {
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.transfer_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(view);
        dialog.setTitle("提示信息");

        TextView banker_name = (TextView) view.findViewById(R.id.transfer_banker_name);
        TextView banker_number = (TextView) view.findViewById(R.id.transfer_banker_number);
        TextView banker_tips = (TextView) view.findViewById(R.id.transfer_banker_tips);

        String bankName = bankNameSpinner.getCurrentItem().toString();
        String bankPassword = passwordEdit.getText().toString();
        String fundPassword = password2Edit.getText().toString();
        String moneyType = "";
        // currencyTypes is null until a non-empty bank list has been parsed, so the label falls
        // back to "--" instead of indexing.
        if (currencyTypes != null) {
            moneyType = "币种类型：" + currencyNames[currencyTypes[bankNameSpinner.getSelectedItemPosition()]];
        } else {
            moneyType = "币种类型：--";
        }

        banker_tips.setText("是否确认查询？");
        // Only enabled fields are checked. In mode "0" both fields are disabled, so empty input
        // passes, while an enabled empty field shows prompt 10 and no dialog.
        if ((passwordEdit.isEnabled() && bankPassword.equals("")) || (password2Edit.isEnabled() && fundPassword.equals(""))) {
            showPromptDialog(10);
            return;
        }

        banker_number.setText(moneyType);
        banker_name.setText("银行名称：" + bankName);

        Button negativeButton = (Button) view.findViewById(R.id.transfer_negativeButton);
        Button positiveButton = (Button) view.findViewById(R.id.transfer_positiveButton);

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent before dismissing; its reply comes back later through
                // handleResponse.
                queryBalance();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // 查询银行列表
    public void queryBankList() {
        // Without a login nothing is sent and the arrays stay null, so a later queryBalance
        // reports the feature as closed. The request is registered before sending so that its
        // reply reaches handleResponse.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = TradeManager.createRequest("11130");
        TradePacket tp = new TradePacket(tradeResult.toBytes());
        TradePacket[] paks = {tp};

        bankListRequest = new TradeRequest2(paks);
        registRequestListener(bankListRequest);
        sendRequest(bankListRequest, true);

    }

    // 查询银证余额
    public void queryBalance() {
        // Also trips when the list came back with zero rows, because currencyTypes is then never
        // created.
        if (bankListResult == null || currencyTypes == null) {
            promptTrade("此功能已经关闭.");
            return;
        }
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // The selected position indexes the arrays built from the bank list reply; for example,
        // position 1 sends bankCodes[1] and currencyTypes[1].
        String bankCode = bankCodes[bankNameSpinner.getSelectedItemPosition()];
        int currencyIndex = currencyTypes[bankNameSpinner.getSelectedItemPosition()];
        TradeResult tradeResult = TradeManager.createRequest("11126");
        tradeResult.put("1186", bankCode);//银行编号
        // Both password values are sent as typed; a field disabled by applyPasswordMode was
        // cleared there and so sends an empty string.
        tradeResult.put("1189", passwordEdit.getText().toString());//密码
        tradeResult.put("1031", password2Edit.getText().toString());//密码
        tradeResult.put("1028", currencyIndex);//币种
        if (AppConfig.getChannelId() == 8647) {
            tradeResult.put("1017", accountNameEdit.getText().toString());//资金账户
        }
        TradePacket tp = new TradePacket(tradeResult.toBytes());
        TradePacket[] paks = {tp};

        balanceRequest = new TradeRequest2(paks);
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    public void handleResponse(Request request, Response response) {
        // The base class handles the response first; a missing packet is reported only for the
        // bank list, since without it nothing else on the screen works.
        super.handleResponse(request, response);
        PacketResponse2 response2 = (PacketResponse2) response;
        TradePacket tp = response2.getPacket();
        if (tp == null) {
            if (request == bankListRequest) {
                promptTrade("获取可转账银行列表失败，请返回重试。");
            }
            return;
        }

        // When checkResponse returns false, this handler stops and builds nothing.
        if (!TradePacket.checkResponse(tp, this)) {
            return;
        }
        if (request == bankListRequest) {
            result = TradeResult.parse(tp.getPayload());
            if (result.isSuccess()) {
                this.bankListResult = result;
                // With zero rows no arrays are created, and the dropdown text is only cleared.
                bankCount = result.getRowCount();
                if (bankCount > 0) {
                    bankNames = new ArrayList<String>();
                    currencyTypes = new int[bankCount];
                    bankCodes = new String[bankCount];
                    String accountId, name;
                    if (accountList != null) {
                        // The list is emptied before refilling so that account i lines up with
                        // dropdown row i of the new reply.
                        accountList.removeAll(accountList);
                    }
                    for (int i = 0; i < bankCount; i++) {
                        accountId = result.getString(i, "1017");
                        name = Functions.toSafeString(result.getString(i, "1187"));
                        name = name.trim();
                        // The result of this call is not stored.
                        Functions.toSafeString(result.getString(i, "1415"));
                        bankCodes[i] = result.getString(i, "1186");
                        currencyTypes[i] = result.getInt(i, "1028");

                        // A code of 5, for example, becomes 0 and is labelled as the first
                        // currency.
                        if (currencyTypes[i] < 0 || currencyTypes[i] >= currencyNames.length) {
                            currencyTypes[i] = 0;
                            Functions.logDebug("Exception ", "Transfer.java: type index out of boundary");
                        }

                        if (AppConfig.getChannelId() == 8647) {
                            // The label shows the last two characters of the account, or all of a
                            // shorter one. For example, account "1234567" with currency 0 gives
                            // "name (67人民币)".
                            accountId = Functions.toSafeString(accountId);
                            if (accountId.length() >= 2) {
                                accountId = accountId.substring(accountId.length() - 2, accountId.length());
                            }
                            bankNames.add(name + " (" + accountId + currencyNames[currencyTypes[i]] + ")");
                            accountList.add(result.getString(i, "1017"));
                            // This runs on every row, so after the loop the edit shows row 0's
                            // account, which matches dropdown position 0 set below.
                            accountNameEdit.setText(accountList.get(0));

                        } else {
                            bankNames.add(name + " (" + currencyNames[currencyTypes[i]] + ")");
                        }

                    }
                    bankNameSpinner.setData(bankNames, 0, true);
                } else {
                    bankNameSpinner.setText("");
                }
            } else {
                promptTrade(result.getMessage());
            }
        } else if (request == balanceRequest) {
            result = TradeResult.parse(tp.getPayload());
            if (result.isSuccess()) {
                // The balance is read from row 0, field 1194, and is shown only when it is
                // non-empty. On success the bank password field is cleared but the fund password
                // field keeps its text.
                String balance = result.getString(0, "1194");
                if (balance != null && !balance.equals("")) {
                    balanceText.setVisibility(View.VISIBLE);
                    balanceText.setText("当前余额为： " + balance + "元");
                }
                passwordEdit.setText("");
            } else {
                promptTrade(result.getMessage());
            }
        }
    }

    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        // Shown for a timeout on either request, after the base class has handled it.
        Toast.makeText(this, "请求超时......", Toast.LENGTH_SHORT).show();
    }

    public boolean OnChildClick(View paramView) {
        // Only the header child tagged 0 closes the screen; the method returns false in every
        // case.
        if (((Integer) paramView.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    public void createTitleObj(Context paramContext, DzhHeader.TitleConfig paramTitleConfig) {
        String str = paramContext.getResources().getString(R.string.balanceinquiry);
        // Style 40 and this activity as listener configure the header created in
        // initAccountLayout.
        paramTitleConfig.style = 40;
        paramTitleConfig.title = str;
        paramTitleConfig.listener = this;
    }

    public void getTitle(DzhHeader paramDzhHeader) {
        // Replaces the header field with the instance passed in by the header itself.
        this.header = paramDzhHeader;
    }

    protected void changeLookFace(ThemeMode paramThemeMode) {
        super.changeLookFace(paramThemeMode);
        // The header is restyled after the base class applies the new theme.
        this.header.changeLookFace();
    }

    /**
     * 银行列表监听
     *
     */
    class BankSelectListener implements DropDownEditTextView.ItemChangeListener {
        @Override
        public void onItemChange(String text, int index) {
            // Each selection records the position, resets the password fields for that bank row,
            // hides the previous balance and, on channel 8647, shows that row's account.
            bankNameSpinner.setCurrentPositon(index);
            // 密码输入框显示判断
            applyPasswordMode(index);
            balanceText.setVisibility(View.GONE);
            if (AppConfig.getChannelId() == 8647) {
                // accountList is filled in the same order as bankNames, so the dropdown index
                // selects the matching account.
                accountNameEdit.setText(accountList.get(index));
            }
        }
    }


    /**
     * 密码输入框显示判断
     */
    private void applyPasswordMode(int index) {
        // Without bank rows there is nothing to read, and the fields keep their current state.
        if (bankListResult == null || bankListResult.getRowCount() == 0) {
            return;
        }
        // The three values come from the selected row of the stored bank list reply; only
        // passwordMode decides the field states below.
        bankPasswordRequired = bankListResult.getString(index, "1303");
        fundPasswordRequired = bankListResult.getString(index, "1339");
        passwordMode = bankListResult.getString(index, "1340");
        if (bankPasswordRequired == null || bankPasswordRequired.equals("")) {// 银行密码
            bankPasswordRequired = "1";
        }
        if (fundPasswordRequired == null || fundPasswordRequired.equals("")) {// 资金密码
            fundPasswordRequired = "2";
        }
        // An empty mode falls back to "1", which enables only the bank password.
        if (passwordMode == null || passwordMode.equals("")) {// 验证方式
            passwordMode = "1";
        }
        // 0-无需任何密码,1-验证银行密码,2-验证资金密码,3-验证银行和资金密码
        if (passwordMode.equals("0")) {
            // Every branch clears both fields. A disabled field shows unmasked with a "no need"
            // hint, and an enabled one is masked and asks for input. A mode other than "0" to "3"
            // leaves both fields unchanged.
            passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            passwordEdit.setText("");
            passwordEdit.setHint("无需填写");
            passwordEdit.setEnabled(false);
            password2Edit.setTransformationMethod(new HideReturnsTransformationMethod());
            password2Edit.setText("");
            password2Edit.setHint("无需填写");
            password2Edit.setEnabled(false);
        } else if (passwordMode.equals("1")) {
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            passwordEdit.setText("");
            passwordEdit.setHint("请输入银行密码");
            passwordEdit.setEnabled(true);
            password2Edit.setTransformationMethod(new HideReturnsTransformationMethod());
            password2Edit.setText("");
            password2Edit.setHint("无需填写");
            password2Edit.setEnabled(false);
        } else if (passwordMode.equals("2")) {
            passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            passwordEdit.setText("");
            passwordEdit.setHint("无需填写");
            passwordEdit.setEnabled(false);
            password2Edit.setTransformationMethod(new PasswordTransformationMethod());
            password2Edit.setText("");
            password2Edit.setHint("请输入资金密码");
            password2Edit.setEnabled(true);
        } else if (passwordMode.equals("3")) {
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            passwordEdit.setText("");
            passwordEdit.setHint("请输入银行密码");
            passwordEdit.setEnabled(true);
            password2Edit.setTransformationMethod(new PasswordTransformationMethod());
            password2Edit.setText("");
            password2Edit.setHint("请输入资金密码");
            password2Edit.setEnabled(true);
        }
    }

}
