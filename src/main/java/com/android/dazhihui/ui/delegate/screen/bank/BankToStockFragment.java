/*
 * Moves money from a bank into the trading account. The user picks a bank from a dropdown, types
 * an amount and whichever passwords that bank needs, and confirms in a dialog. A trade request
 * with function code "11122" is then sent. The flow is onClick for validation, then
 * showConfirmDialog, then submitTransfer, then handleResponse. Bank data (queryResult,
 * displayNames, currencyTypes, bankCodes, accountKeys) lives on the host activity, which every use
 * casts to TransferMenuNew, so the fragment only works inside that activity. Choosing a bank
 * reconfigures the two password fields, and delayHandler re-applies the dropdown data after resume
 * or hide.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;

public class BankToStockFragment extends DelegateBaseFragment implements View.OnClickListener {
    private View fragementView;
    private Button nextButton;
    private TextView inquiryBalanceView;
    public DropDownEditTextView bankSelector;
    private EditText moneyEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private LinearLayout accountLayout;
    private EditText accountNameEdit;
    private TradeRequest2 bankListRequest;
    /**
     * Kept so handleResponse can tell, by reference equality, that a response belongs to the last
     * transfer this fragment sent.
     */
    private TradeRequest2 transferRequest;
    /**
     * Parsed payload of the most recent transfer response, overwritten on every matching reply.
     */
    private TradeResult resultData;
    /**
     * On any message it re-sets the dropdown with its own current list and selected position,
     * passing false as the third argument. onResume (1000 ms) and onFragmentChanged (500 ms, when
     * hidden) post the delayed messages.
     */
    final Handler delayHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (BankToStockFragment.this.bankSelector != null) {
                BankToStockFragment.this.bankSelector.setData(BankToStockFragment.this.bankSelector.getDataList(), BankToStockFragment.this.bankSelector.getSelectedItemPosition(), false);
            }
        }
    };

    public View onCreateView(LayoutInflater localLayoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.fragementView = localLayoutInflater.inflate(R.layout.transfer_layout_one, viewGroup, false);
        this.accountLayout = (LinearLayout) this.fragementView.findViewById(R.id.page_one_ll_accout);
        this.bankSelector = (DropDownEditTextView) this.fragementView.findViewById(R.id.page_one_bankname);
        this.moneyEdit = (EditText) this.fragementView.findViewById(R.id.page_one_money);
        this.passwordEdit = (EditText) this.fragementView.findViewById(R.id.page_one_pw);
        this.confirmPasswordEdit = (EditText) this.fragementView.findViewById(R.id.page_one_pw2);
        this.inquiryBalanceView = (TextView) this.fragementView.findViewById(R.id.tv_inquiryBalance);
        this.nextButton = (Button) this.fragementView.findViewById(R.id.tf_btn_one);
        // bindListeners and initAccountView both use the views found above, so the lookups must
        // come first.
        bindListeners();
        initAccountView();
        return this.fragementView;
    }

    public void onResume() {
        super.onResume();
        this.delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * The dropdown is made non-editable, so a bank can only be chosen from the list.
     * accountNameEdit is looked up only on channel 8647 and stays null otherwise. Every later use
     * of it therefore sits behind the same channel check.
     */
    private void initAccountView() {
        this.bankSelector.setEditable(false);
        this.bankSelector.setupDropDown();
        switch (AppConfig.getChannelId()) {
            case 8647:
                this.accountLayout.setVisibility(View.VISIBLE);
                this.accountNameEdit = (EditText) this.fragementView.findViewById(R.id.page_one_accoutname);
                this.accountNameEdit.setText("");
                // Disabled so the account name only changes through bank selection in
                // AccountSelectListener.
                this.accountNameEdit.setEnabled(false);
                return;
            default:
                this.accountLayout.setVisibility(View.GONE);
                return;
        }
    }

    private void bindListeners() {
        this.inquiryBalanceView.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        AccountSelectListener localAccountSelectListener = new AccountSelectListener();
        this.bankSelector.setOnItemChangeListener(localAccountSelectListener);
        switch (AppConfig.getChannelId()) {
            // Only channel 8678 gets the decimal-limiting watcher. On other channels the amount
            // field accepts any text the layout allows.
            case 8678:
                // Limits the amount to two decimal places
                this.moneyEdit.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable sequence) {
                    }

                    public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
                    }

                    // For "12.345", the dot is at index 2 and (6 - 1) - 2 = 3 > 2, so the text
                    // becomes subSequence(0, 5) = "12.34" and the cursor moves to the end. For
                    // "12.34", 4 - 2 = 2, so it is kept. setText fires this watcher again, but the
                    // shortened text passes both checks, so the second pass changes nothing.
                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                        String str = sequence.toString().trim().substring(0);
                        // Because of the trim, a field holding only a dot, possibly with spaces,
                        // is emptied rather than left as an unparsable amount.
                        if (str.equals(".")) {
                            BankToStockFragment.this.moneyEdit.setText("");
                        } else if (sequence.toString().contains(".") && (sequence.length() - 1) - sequence.toString().indexOf(".") > 2) {
                            CharSequence charSequence = sequence.toString().subSequence(0, sequence.toString().indexOf(".") + 3);
                            BankToStockFragment.this.moneyEdit.setText(charSequence);
                            BankToStockFragment.this.moneyEdit.setSelection(charSequence.length());
                        }
                    }
                });
                return;
            default:
                return;
        }
    }

    public void onFragmentChanged(boolean show) {
        super.onFragmentChanged(show);
        // Only hiding schedules a refresh. Showing the fragment again relies on onResume's
        // refresh.
        if (!show) {
            this.delayHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * On a selection change it stores the position, rebuilds the password fields for that row and,
     * on channel 8647, fills the account name from accountKeys. This assumes queryResult rows and
     * accountKeys share the dropdown's indexes.
     */
    class AccountSelectListener implements DropDownEditTextView.ItemChangeListener {
        AccountSelectListener() {
        }

        @Override
        public void onItemChange(String str, int pos) {
            BankToStockFragment.this.bankSelector.setCurrentPositon(pos);
            BankToStockFragment.this.updatePasswordFields(pos);
            switch (AppConfig.getChannelId()) {
                case 8647:
                    BankToStockFragment.this.accountNameEdit.setText(((TransferMenuNew) BankToStockFragment.this.getActivity()).accountKeys.get(pos));
                    return;
                default:
                    return;
            }
        }
    }

    // Field "1303" decides which of the two password fields the selected bank requires
    private void updatePasswordFields(int pos) {
        // With no query result, or one with no rows, the fields keep their current state.
        if (((TransferMenuNew) getActivity()).queryResult == null || ((TransferMenuNew) getActivity()).queryResult.getRowCount() == 0) {
            return;
        }
        String str1 = ((TransferMenuNew) getActivity()).queryResult.getString(pos, "1303");
        String str2 = ((TransferMenuNew) getActivity()).queryResult.getString(pos, "1339");
        String str3 = ((TransferMenuNew) getActivity()).queryResult.getString(pos, "1340");
        // A missing or empty value falls back to "1", meaning only the first password field is
        // required.
        if (str1 == null || str1.equals("")) {
            str1 = "1";
        }
        if (str2 == null || str2.equals("")) {
            str2 = "";
        }
        if (str3 == null || str3.equals("")) {
            str3 = "";
        }
        // Mapping: "0" enables neither field, "1" only passwordEdit, "2" only confirmPasswordEdit,
        // "3" both. Any other value leaves both fields as they were. Each branch empties both
        // fields, so switching banks never carries a typed password over. Disabled fields get a
        // plain transformation and no hint, while enabled ones are masked.
        if (str1.equals("0")) {
            this.passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            this.passwordEdit.setText("");
            this.passwordEdit.setHint("");
            this.passwordEdit.setEnabled(false);
            this.confirmPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            this.confirmPasswordEdit.setText("");
            this.confirmPasswordEdit.setHint("");
            this.confirmPasswordEdit.setEnabled(false);
        } else if (str1.equals("1")) {
            this.passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            this.passwordEdit.setText("");
            this.passwordEdit.setHint("输入银行密码");
            this.passwordEdit.setEnabled(true);
            this.confirmPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            this.confirmPasswordEdit.setText("");
            this.confirmPasswordEdit.setHint("");
            this.confirmPasswordEdit.setEnabled(false);
        } else if (str1.equals("2")) {
            this.passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
            this.passwordEdit.setText("");
            this.passwordEdit.setHint("");
            this.passwordEdit.setEnabled(false);
            this.confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
            this.confirmPasswordEdit.setText("");
            this.confirmPasswordEdit.setHint("");
            this.confirmPasswordEdit.setEnabled(true);
        } else if (str1.equals("3")) {
            this.passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            this.passwordEdit.setText("");
            this.passwordEdit.setHint("输入银行密码");
            this.passwordEdit.setEnabled(true);
            this.confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
            this.confirmPasswordEdit.setText("");
            this.confirmPasswordEdit.setHint("");
            this.confirmPasswordEdit.setEnabled(true);
        }
    }

    /**
     * Sends the transfer built from the current inputs. It prompts and stops when queryResult is
     * null, and does nothing when not logged in. If currencyTypes or bankCodes are missing, it
     * asks the host to reload the bank list and returns without sending, so the user has to
     * confirm again.
     */
    public void submitTransfer() {
        if (((TransferMenuNew) getActivity()).queryResult == null) {
            promptTrade("此功能已经关闭.");
        } else if (!TradeManager.isLoggedIn()) {
        } else {
            String ybmm = this.passwordEdit.getText().toString();
            String mmhz = this.confirmPasswordEdit.getText().toString();
            String zyje = this.moneyEdit.getText().toString();
            if (((TransferMenuNew) getActivity()).currencyTypes == null || ((TransferMenuNew) getActivity()).bankCodes == null) {
                ((TransferMenuNew) getActivity()).queryBankList();
                return;
            }
            // Both arrays are indexed by the dropdown position, so they must stay aligned with its
            // rows.
            int currencyType = ((TransferMenuNew) getActivity()).currencyTypes[this.bankSelector.getSelectedItemPosition()];
            String account = ((TransferMenuNew) getActivity()).bankCodes[this.bankSelector.getSelectedItemPosition()];
            // 1193 is always 0. 1186 and 1028 come from the selected bank. 1189, 1031 and 1192
            // carry the raw text of passwordEdit, confirmPasswordEdit and moneyEdit. Disabled
            // password fields were emptied by updatePasswordFields, so they send empty strings.
            TradeResult tr = TradeManager.createRequest("11122").put("1193", 0).put("1186", account).put("1189", ybmm).put("1031", mmhz).put("1192", zyje).put("1028", currencyType);
            switch (AppConfig.getChannelId()) {
                case 8647:
                    tr.put("1017", this.accountNameEdit.getText().toString());
                    break;
            }
            TradePacket[] packetArray = new TradePacket[]{new TradePacket(tr.toBytes())};
            this.transferRequest = new TradeRequest2(packetArray);
            // Registering before sending lets handleResponse and handleTimeout receive this
            // request's outcome.
            registRequestListener(this.transferRequest);
            sendRequest(this.transferRequest, true);
        }
    }

    /**
     * Second validation step before sending. An empty amount shows a toast. An empty field that is
     * enabled shows prompt dialog 10. Only fields that updatePasswordFields disabled may stay
     * blank. The dialog is built up front but shown only when both checks pass.
     */
    public void showConfirmDialog() {
        final Dialog localDialog = new Dialog(getActivity());
        View localView = LayoutInflater.from(getActivity()).inflate(R.layout.transfer_dialog, null);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.getWindow().setContentView(localView);
        localDialog.setTitle("");
        TextView bankNameView = (TextView) localView.findViewById(R.id.transfer_banker_name);
        TextView numTextView = (TextView) localView.findViewById(R.id.transfer_banker_number);
        TextView tipsTextView = (TextView) localView.findViewById(R.id.transfer_banker_tips);
        String accountPassword = this.passwordEdit.getText().toString();
        String confirmPassword = this.confirmPasswordEdit.getText().toString();
        String money = "" + this.moneyEdit.getText().toString();
        // The bank name comes from the dropdown's current item, not from the host's displayNames.
        String bank = this.bankSelector.getCurrentItem().toString();
        if (this.moneyEdit.getText().toString().length() == 0) {
            showShortToast("");
        } else if ((this.passwordEdit.isEnabled() && accountPassword.equals("")) || (this.confirmPasswordEdit.isEnabled() && confirmPassword.equals(""))) {
            showPromptDialog(10);
        } else {
            numTextView.setText(money);
            bankNameView.setText("" + bank);
            Button negativeButton = (Button) localView.findViewById(R.id.transfer_negativeButton);
            Button positiveButton = (Button) localView.findViewById(R.id.transfer_positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    localDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Submit runs before dismiss, so any prompt from submitTransfer appears while
                    // the dialog is still closing.
                    BankToStockFragment.this.submitTransfer();
                    localDialog.dismiss();
                }
            });
            localDialog.show();
        }
    }

    /**
     * Leaves the bank selection and password-field configuration unchanged, so the user can start
     * another transfer to the same bank.
     */
    private void clearInputs() {
        this.moneyEdit.setText("");
        this.passwordEdit.setText("");
        this.confirmPasswordEdit.setText("");
    }

    public void onClick(View view) {
        Toast toast;
        switch (view.getId()) {
            case R.id.tf_btn_one:
                // Only displayNames is checked here. currencyTypes and bankCodes are checked later
                // in submitTransfer.
                if (!hasBankList()) {
                    toast = Toast.makeText(getActivity(), "　　没能获取可用的银行列表信息，请重试。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else if ((AppConfig.getChannelId() == 8678 && this.moneyEdit.getText().length() == 0) || this.moneyEdit.getText().toString().equals(".") || NumberUtils.parseDouble(this.moneyEdit.getText().toString()) == 0.0d) {
                    toast = Toast.makeText(getActivity(), "　　您输入的金额错误，必须大于0", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else {
                    showConfirmDialog();
                    return;
                }
            case R.id.tv_inquiryBalance:
                startActivity(BalanceInquire.class);
                return;
            default:
                return;
        }
    }

    /**
     * True once the host has loaded bank display names, whether or not the list is empty.
     */
    private boolean hasBankList() {
        return ((TransferMenuNew) getActivity()).displayNames != null;
    }

    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
    }

    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Assumes every response reaching this fragment is a PacketResponse2, because the cast is
        // unchecked.
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (packet == null) {
            if (request == this.bankListRequest) {
                promptTrade("");
            } else if (request == this.transferRequest) {
                promptTrade("");
            }
        }
        // Only replies to transferRequest are handled past this point. Other requests registered
        // by this fragment are ignored.
        if (TradePacket.checkResponse(packet, getActivity()) && request == this.transferRequest) {
            this.resultData = TradeResult.parse(packet.getPayload());
            if (this.resultData.isSuccess()) {
                // On success the message is field 1208 of row 0, and the inputs are cleared after
                // the prompt is shown.
                StringBuilder stringBuilder = new StringBuilder().append(this.resultData.getString(0, "1208"));
                String str = "";
                switch (AppConfig.getChannelId()) {
                    case 8704:
                        str = "";
                        break;
                }
                promptTrade(stringBuilder.append(str).toString());
                clearInputs();
                return;
            }
            // On failure, channels 8678 and 8661 also clear the inputs. Other channels keep them
            // so the user can retry.
            switch (AppConfig.getChannelId()) {
                case 8678:
                case 8661:
                    clearInputs();
                    break;
            }
            showShortToast(this.resultData.getMessage());
        }
    }
}
