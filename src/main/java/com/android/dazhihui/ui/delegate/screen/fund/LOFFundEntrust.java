/*
 * Runs one LOF fund order form whose mode (0, 1 or 2) comes from the id_Mark argument and sets the
 * labels, hint, button colour and the codes sent to the server. Typing a six-character fund code
 * starts a chain: the first query's reply picks the account and shows the fund name, then a second
 * query fills the limit and available amount. Submitting validates the inputs, shows a confirm
 * table, then for modes 0 and 2 may run a risk dialog and an appropriateness check through
 * AppropriatenessManager callbacks before the order is sent. The request fields let handleResponse
 * tell replies apart, and lastAccount carries a value from the first reply into the risk step.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.RiskCheckHelper;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class LOFFundEntrust extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessCallback {
	private int mode;//id_Mark 0-申购，1-赎回，2-认购
	private View mView;
	private String nameMark;
	private String presetCodes;
	private DropDownEditTextView fundAccountSpinner;
	private EditText fundCodeInput;
	private EditText amountInput;
	private Button submitButton;
	private TextView limitValueText;
	private TextView fundNameText;
	private TextView canText;
	private TextView limitLabel;
	private TextView amountLabel;
	private Button allBackButton;
	private RiskCheckHelper tradePublicDialogHelperWT;
	private TradeRequest2 queryRequest;
	private TradeRequest2 refreshRequest;
	private TradeRequest2 limitRequest;
	private TradeRequest2 entrustRequest;
	private String lastAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View creation runs in a fixed order: views are bound, arguments are read, and only then
		// are listeners set, because setupListeners switches on mode.
		mView = inflater.inflate(R.layout.trade_loffund_entrust, null, false);
		initViews();
		readArguments();
		setupUi();
		return mView;
	}

	private void initViews(){
		fundAccountSpinner=(DropDownEditTextView) mView.findViewById(R.id.sp_account);
		fundNameText=(TextView) mView.findViewById(R.id.tv_fundName);
		allBackButton=(Button) mView.findViewById(R.id.btn_allBack);
		allBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the shown limit into the amount box. The button is visible only in mode
				// 1, so this fills in a full redemption.
				amountInput.setText(limitValueText.getText().toString());
			}
		});
		fundCodeInput=(EditText) mView.findViewById(R.id.if_tx2);
		canText=(TextView) mView.findViewById(R.id.tv_can);
		limitValueText=(TextView) mView.findViewById(R.id.tv_limit);
		limitLabel=(TextView) mView.findViewById(R.id.limitText);
		amountInput=(EditText) mView.findViewById(R.id.if_tx3);
		amountLabel=(TextView) mView.findViewById(R.id.if_name3);
		submitButton=(Button) mView.findViewById(R.id.if_btn);
	}
	
	public void readArguments(){
		Bundle arguments=getArguments();
		if(arguments!=null){
			// With no id_Mark, or no arguments at all, mode stays 0, so the form opens as a
			// purchase.
			mode=arguments.getInt("id_Mark");
			nameMark=arguments.getString("name_Mark");
			presetCodes=arguments.getString("codes");
		}
	}

	private void setupUi(){
		setupListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A pending check is resumed only when this fragment is the manager's current callback, so
		// returning to the screen does not resume a check started by another screen.
		if (AppConfig.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isCurrentCallback(this)) {
			if (AppropriatenessManager.getInstance().hasPendingCheck()) {
				AppropriatenessManager.getInstance().resumeCheck();
			}
		}
	}
	
	private void setupListeners(){
		switch (mode) {
		case 0:setupBuyMode();break;
		case 1:setupRedeemMode();break;
		case 2:setupSubscribeMode();break;
		default:break;
		}
		ArrayList<String> list=new ArrayList<String>();
		if (TradeManager.accounts != null) {
			// Spinner entries follow the order of TradeManager.accounts, so a spinner position is
			// also a row index into that array, which getSelectedAccount and handleResponse rely
			// on.
			for (int i = 0; i < TradeManager.accounts.length; ++i) {
				list.add(TradeManager.getMarketName(TradeManager.accounts[i][0]) + " " + TradeManager.accounts[i][1]);
			}
		}
		fundAccountSpinner.setEditable(false);
		fundAccountSpinner.setData(list, 0, true);
		fundCodeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a length of exactly six starts the lookup. Any other length clears the
				// name, limit, available amount and typed amount, so stale values never sit beside
				// a partial code.
				if(s.length()==6){
					queryFundLimit();
				}else{
					clearInputs();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fundCodeInput.getText().toString().length() < 6) {
					promptTrade("请输入完整代码");
				} else if (amountInput.getText().toString().equals("")) {
					// The default label falls through to case 0, so a mode other than 0, 1 or 2
					// also asks for an amount.
					switch (mode) {
					default:
					case 0:promptTrade("请输入金额");break;
					case 1:promptTrade("请输入份额");break;
					case 2:promptTrade("请输入金额");break;
					}
				} else {
					showConfirmDialog();
				}
			}
		});
		// The watcher is registered above, so a six-character preset code starts the lookup at
		// once, just as typing it would.
		if (!TextUtils.isEmpty(presetCodes)) {
			fundCodeInput.setText(presetCodes);
		}
	}
	
	private void setupBuyMode(){
		limitLabel.setText("申购上限");
		amountLabel.setText("申购金额");
		submitButton.setText("申购");
		amountInput.setHint("请输入申购金额");
		submitButton.setBackgroundResource(R.drawable.btn_new_red_selector);
		allBackButton.setVisibility(View.GONE);
	}
	
	private void setupRedeemMode(){
		limitLabel.setText("赎回上限");
		amountLabel.setText("赎回份额");
		submitButton.setText("赎回");
		amountInput.setHint("请输入赎回份额");
		submitButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
		allBackButton.setVisibility(View.VISIBLE);
	}
	
	private void setupSubscribeMode(){
		limitLabel.setText("认购上限");
		amountLabel.setText("认购金额");
		submitButton.setText("认购");
		amountInput.setHint("请输入认购金额");
		submitButton.setBackgroundResource(R.drawable.btn_new_red_selector);
		allBackButton.setVisibility(View.GONE);
	}
	
	private void clearInputs() {
		limitValueText.setText("");
		fundNameText.setText("");
		amountInput.setText("");
		canText.setText("");
	}

	private void showConfirmDialog() {
		ArrayList<String[]> tableList = buildConfirmItems();
		BaseDialog baseDialog = new BaseDialog();
		baseDialog.setTitle(nameMark);
		baseDialog.setTableData(tableList);
		baseDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				// The risk dialog is shown only when risk warnings are on and the mode is 0 or 2.
				// Mode 1 and the disabled case go straight to checkAndSubmit with no extra value.
				if (AppConfig.isRiskWarningEnabled() && (mode == 0 || mode == 2)) {
					if (tradePublicDialogHelperWT == null) {
						tradePublicDialogHelperWT = new RiskCheckHelper(getActivity());
					}
					tradePublicDialogHelperWT.showRiskDialog(fundNameText.getText().toString(), 
							fundCodeInput.getText().toString(), new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									String type = "27";
									// The product type defaults to 27. Only on channel 8650 with
									// lastAccount equal to 2 does it become 29.
									if (AppConfig.getChannelId() == 8650) {
										if ("2".equals(lastAccount)) {
											type = "29";
										} else if ("3".equals(lastAccount)) {
											type = "27";
										}
									}
									AppropriatenessManager.getInstance().setProductInfo(fundCodeInput.getText().toString(),
											fundNameText.getText().toString(), type, mode == 2 ? "4" : "3",
											getSelectedAccount()[0], RiskAbilityQuery.riskLevel, TradeConstants.investTerm);
									// The value 1 passed here is stored as the biz code of the
									// check and comes back through onCheckPassed into the order's
									// extra field.
									checkAndSubmit("1");
								}
							});
				} else {
					checkAndSubmit(null);
				}
			}
		});
		baseDialog.setLeftButton(getString(R.string.cancel), null);
		baseDialog.showInActivity(getActivity());
	}
	
	private void checkAndSubmit(String val) {
		// Mode 0 starts the check with 3 and mode 2 with 4. The reset clears any earlier check
		// first. The order is then sent only from onCheckPassed, and a failure or error only
		// prompts.
		if (AppConfig.isAppropriatenessEnabled() && (mode == 0 || mode == 2)) {
			AppropriatenessManager.getInstance().reset();
			AppropriatenessManager.getInstance().startCheck(getActivity(), this, 
					fundCodeInput.getText().toString(),
					getSelectedAccount()[0], getSelectedAccount()[1], "27",
					mode == 0 ? "3" : "4", "0");
			AppropriatenessManager.getInstance().setBizCode(val);
		} else {
			// With the check off or in mode 1, the order goes out at once without the extra field.
			submitOrder(null);
		}
	}
	
	private ArrayList<String[]> buildConfirmItems() {
		if (mode == 0) {
			return buildBuyItems();
		} else if (mode == 1) {
			return buildRedeemItems();
		} else if (mode == 2) {
			return buildSubscribeItems();
		}
		// Any mode other than 0, 1 or 2 gives a null table to the dialog.
		return null;
	}
	
	private ArrayList<String[]> buildBuyItems() {
		String accountStr = fundAccountSpinner.getCurrentItem();
		String codeStr = fundCodeInput.getText().toString();
		String amountStr = amountInput.getText().toString();
		DialogModel model = DialogModel.create();
		model.add("股东账号:", accountStr);
		model.add("基金代码:", codeStr);
		model.add("申购金额:", amountStr);
		return model.getTableList();
	}
	
	private ArrayList<String[]> buildRedeemItems() {
		String accountStr = fundAccountSpinner.getCurrentItem();
		String codeStr = fundCodeInput.getText().toString();
		String amountStr = amountInput.getText().toString();
		DialogModel model = DialogModel.create();
		model.add("股东账号:", accountStr);
		model.add("基金代码:", codeStr);
		model.add("赎回份额:", amountStr);
		return model.getTableList();
	}
	
	private ArrayList<String[]> buildSubscribeItems() {
		String accountStr = fundAccountSpinner.getCurrentItem();
		String codeStr = fundCodeInput.getText().toString();
		String amountStr = amountInput.getText().toString();
		DialogModel model = DialogModel.create();
		model.add("股东账号:", accountStr);
		model.add("基金代码:", codeStr);
		model.add("认购金额:", amountStr);
		return model.getTableList();
	}

	private void queryFundLimit() {
		// The returned account is not used here. This query sends only a fixed flag and the fund
		// code, and the reply decides the account.
		getSelectedAccount();
		String first6Str = fundCodeInput.getText().toString();
		TradeResult request = TradeManager.createRequest(String.valueOf(11102))
				.put("1003", "0")
				.put("1036", first6Str);
		TradePacket packet = new TradePacket(request.toBytes());
		TradePacket[] packets = new TradePacket[1];
		packets[0] = packet;
		queryRequest = new TradeRequest2(packets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	private void queryLimitDetail() {
		String[] account = getSelectedAccount();
		String codeStr = fundCodeInput.getText().toString();
		// The default label falls through to case 0, so an unknown mode uses 74 like a purchase.
		// Mode 1 uses 75 and mode 2 uses 73.
		String entrustType = "74";
		switch (mode) {
		default:
		case 0:entrustType = "74";break;
		case 1:entrustType = "75";break;
		case 2:entrustType = "73";break;
		}
		TradeResult tradeResult = TradeManager.createRequest(String.valueOf(12124))
				.put("1026",entrustType)
				.put("1021", account[0])
				.put("1019", account[1])
				.put("1036", codeStr)
				.put("1041","")
				.put("1221", "")
				.put("1028", "");
		TradePacket packet = new TradePacket(tradeResult.toBytes());
		TradePacket[] packets = new TradePacket[1];
		packets[0] = packet;
		limitRequest = new TradeRequest2(packets);
		registRequestListener(limitRequest);
		sendRequest(limitRequest, true);
	}

	private void submitOrder(String val) {
		String[] account = getSelectedAccount();
		String codeStr = fundCodeInput.getText().toString();
		// Modes 0, 1 and 2 map to 2, 3 and 1. Any other mode keeps 0.
		String entrustType = "0";
		switch (mode) {
		case 0:entrustType = "2";break;
		case 1:entrustType = "3";break;
		case 2:entrustType = "1";break;
		default:break;
		}
		String amountStr = amountInput.getText().toString();
		TradeResult tradeResult = TradeManager.createRequest("12896")
				.put("1026", entrustType)
				.put("1021", account[0])
				.put("1019", account[1])
				.put("1036", codeStr)
				.put("1040", amountStr)
				.put("1041", "")
				.put("2315","");
		// The extra field is added only when the appropriateness check returned a non-null value.
		if(val!=null){
			tradeResult.put("6225", val);
		}
		TradePacket packet = new TradePacket(tradeResult.toBytes());
		TradePacket[] packets = new TradePacket[1];
		packets[0] = packet;
		entrustRequest=new TradeRequest2(packets);
		registRequestListener(entrustRequest);
		sendRequest(entrustRequest, true);
	}

	private String[] getSelectedAccount() {
		int position = fundAccountSpinner.getSelectedItemPosition();
		// With no accounts loaded, three empty strings are returned, so callers that read indices
		// 0 and 1 still get values.
		if(TradeManager.accounts == null || TradeManager.accounts.length == 0) {
			return new String[]{"", "", ""};
		}
		// The row array from TradeManager.accounts is returned as it is, in the same position
		// order as the spinner.
		String[] result = TradeManager.accounts[position];
		return result;

	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		TradePacket packet=((PacketResponse2)response).getPacket();
		// Replies without a packet are ignored. The request object's identity, not its content,
		// decides which branch handles the reply.
		if(packet==null){return;}
		if (request == queryRequest) {
			TradeResult tradeResult = TradeResult.parse(packet.getPayload());
			if (tradeResult.isSuccess()) {
				// A reply with no rows changes nothing, so the fields stay as clearInputs left
				// them and no limit query follows.
				if (tradeResult.getRowCount() > 0) {
					lastAccount = tradeResult.getString(0, "1021");
					int length = TradeManager.accounts == null ? 0 : TradeManager.accounts.length;
					// Example: if rows 1 and 3 match and only row 3's flag is 1, row 1 is selected
					// first and then row 3, where the loop stops. If no matching row has flag 1,
					// the last match stays selected.
					for (int i = 0; i < length; i++) {
						if (TradeManager.accounts[i][0].equals(lastAccount)) {
							String temp = TradeManager.accounts[i][2];
							if (temp != null && temp.equals("1")) {
								fundAccountSpinner.setData(fundAccountSpinner.getDataList(), i, true);
								break;
							} else {
								fundAccountSpinner.setData(fundAccountSpinner.getDataList(), i, true);
							}
						}
					}
					fundNameText.setText(tradeResult.getString(0, "1037"));
					// The limit query is chained here so that it reads the account just selected
					// in the spinner.
					queryLimitDetail();
				}
			}
		} else if (request == refreshRequest) {
			TradeResult tradeResult = TradeResult.parse(packet.getPayload());
			if (tradeResult.isSuccess()) {
				if (tradeResult.getRowCount() > 0) {
					canText.setText(tradeResult.getString(0, "1078"));
				}
			}
		} else if (request == limitRequest) {
			TradeResult tradeResult = TradeResult.parse(packet.getPayload());
			if (tradeResult.isSuccess()) {
				if (tradeResult.getRowCount() > 0) {
					// Both the limit and the available amount come from the first result row.
					// allBackButton copies the limit into the amount box.
					limitValueText.setText(tradeResult.getString(0, "1462"));
					canText.setText(tradeResult.getString(0, "1078"));
				}
			}
		} else if (request == entrustRequest) {
			TradeResult tradeResult = TradeResult.parse(packet.getPayload());
			if (tradeResult.isSuccess()) {
				// On success the first row's contract number is shown. On failure the server's
				// message is prompted.
				showMessage("委托请求提交成功。合同号为："+tradeResult.getString(0, "1042"), true);
			} else {
				promptTrade(tradeResult.getMessage());
			}
		}
	}

	@Override
	public void onCheckFailed(String val) {
		// A null failure value ends the check without any prompt.
		if (val != null) {
			promptTrade(val);
		}
	}

	@Override
	public void onCheckError() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onCheckPassed(String val) {
		// Passes the check's value to submitOrder, where it is sent as the extra field.
		submitOrder(val);
	}
}
