/*
 * Drives a trade screen for subscribing to a structured fund, switching wording and entrust type
 * on the "tag" argument ("shengou" or "rengou"). Typing a 6-digit code sends a fund query, and its
 * reply triggers a suitability query and a balance query that fill in the fund name, asset account
 * and available balance. The submit button validates input and shows a confirmation dialog.
 * Confirming may request a risk level first, then goes through startAppropriatenessCheck, which
 * either runs the appropriateness check (only for "shengou" with the feature enabled) or sends the
 * entrust at once. Every reply comes back through handleResponse, which tells requests apart by
 * comparing them with the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.query.RiskCheckHelper;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 分级基金申购、认购
 */
public class StructuredFundShengouOrRengou extends TradeTabViewBaseFragment implements AppropriatenessManager.AppropriatenessCallback {
	private DropDownEditTextView accountDropDown;// 資金賬號
	private TextView fundNameView, availableBalanceView, amountLabelView; // 基金名稱 // 可用余额 // 申购金额
	private EditText fundCodeInput, amountInput; // 基金代码 // 申购金额
	private Button submitButton; // 申购按鈕

	private String operationType; // 操作类型 tag
	private String initialFundCode; // 代码分级列表传的基金代码 scode

	/**
	 * Index into TradeManager.accounts, set by the dropdown listener and starting at 0; it picks
	 * the market code and account sent in the risk, appropriateness and entrust requests.
	 */
	private int selectedAccountIndex; // 資金賬號序號
	private String fundCode; // 基金代码
	// 认结类型：1=认购；2=申购
	private int entrustType;
	/**
	 * Sent as field 1396 and reset to "1" each time startAppropriatenessCheck runs; each accepted
	 * warning in the entrust reply adds one before resending, so "1" becomes "2" on the first
	 * resend.
	 */
	private String confirmFlag = "1";
	private String responseFundName; // 基金名稱
	/**
	 * Filled from the suitability reply column that matches the typed code and sent as field 1041;
	 * it stays empty until such a reply matches.
	 */
	private String assetAccountNo = ""; // 基金账户代码
	private RiskCheckHelper riskDialog;

    protected int mode = 0;

	/**
	 * Runs on every edit: exactly 6 characters sends a fund query and an empty field clears the
	 * dependent views, while lengths 1 to 5 or above 6 leave the display as it is.
	 */
	TextWatcher codeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 6) {
				// 查询基金名称
				queryFund();
			} else if (s.length() == 0) {
				clearInputs();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	// 查询基金
	private TradeRequest2 fundQueryRequest;
	// 查询账户额
	private TradeRequest2 balanceRequest;
	// 查询可用额
	private TradeRequest2 canBuyRequest;
	// 适当性请求
	private TradeRequest2 suitabilityRequest;
	// 基金认购申购
	private TradeRequest2 submitRequest;

	// 风险等级
	private TradeRequest2 riskLevelRequest = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews calls operationType.equals, so the arguments must be read before the views are
        // set up.
        parseArguments(getArguments());

        View view = inflater.inflate(R.layout.trade_ifundentrust, null);
		findViews(view);
		initViews();
		super.markReady();
		return view;
	}

	private void findViews(View view) {
		// 資金賬號
		accountDropDown = (DropDownEditTextView) view.findViewById(R.id.sp_account);
		// 基金名稱
		fundNameView = (TextView) view.findViewById(R.id.tv_fundName);
		// 可用余额
		availableBalanceView = (TextView) view.findViewById(R.id.tv_canBuyBack);
		// 申购金额、认购金额
		amountLabelView = (TextView) view.findViewById(R.id.if_name3);
		// 基金代码
		fundCodeInput = (EditText) view.findViewById(R.id.if_tx2);
		// 申购金额、认购金额
		amountInput = (EditText) view.findViewById(R.id.if_tx3);
		// 申购、认购
		submitButton = (Button) view.findViewById(R.id.if_btn);
	}

	/**
	 * Sets the labels for the tag, fills the account dropdown and wires the listeners; it always
	 * returns true.
	 */
	private boolean initViews() {

		if (operationType.equals("shengou")) {
			amountLabelView.setText("申购金额");
			submitButton.setText("申购");
			amountInput.setHint("请输入申购金额");
		} else if (operationType.equals("rengou")) {
			amountLabelView.setText("认购金额");
			submitButton.setText("认购");
			amountInput.setHint("请输入认购金额");
		}

		// 资金账号
		ArrayList<String> list = new ArrayList<String>();
		// Entries are added in the same order as TradeManager.accounts, so a dropdown position is
		// also an index into that array; with no accounts the list stays empty.
		if (TradeManager.accounts != null) {
			for (int i = 0; i < TradeManager.accounts.length; i++) {
				list.add(TradeManager.getMarketName(TradeManager.accounts[i][0]) + " " + TradeManager.accounts[i][1]);
			}
		}
		accountDropDown.setEditable(false);
		accountDropDown.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener() {
			@Override
			public void onItemChange(String s, int position) {
				// A null item is ignored, keeping the previously selected index.
				if (s == null) {
					return;
				}
				selectedAccountIndex = position;
			}
		});
		accountDropDown.setData(list, 0, true);

		// The watcher is attached before the preset code is written, so a 6-digit code passed in
		// by the caller starts the fund query straight away.
		fundCodeInput.addTextChangedListener(codeWatcher);

		// 代码分级列表传递基金代码
		if (initialFundCode != null && initialFundCode.length() == 6) {
			fundCodeInput.setText(initialFundCode);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkAndConfirm();
			}
		});
		return true;
	}

	private void parseArguments(Bundle bundle) {
		if (bundle != null) {
			operationType = bundle.getString("tag");
			initialFundCode = bundle.getString("scode");
		}
	}
	
    @Override
    public void onResume() {
        // Resumes an appropriateness check that is still pending, but only when this fragment is
        // the manager's current callback.
        super.onResume();
        if(AppConfig.isAppropriatenessEnabled()){
	        if (AppropriatenessManager.getInstance().isCurrentCallback(this)&&AppropriatenessManager.getInstance().hasPendingCheck()) {
	        	AppropriatenessManager.getInstance().resumeCheck();
	        }
        }
    }

	/**
	 * 检查输入并弹出确认框
	 */
	private void checkAndConfirm() {
		String fundCode = fundCodeInput.getText().toString();
		String amount = amountInput.getText().toString();
		if (fundCode.length() == 0 || amount.length() == 0) {
			// Any tag other than "shengou" gets the subscription-period wording here.
			showShortToast("　　基金代码和" + (operationType.equals("shengou") ? "申购金额" : "认购金额") + "都必须填写。");
			return;
		}
		if (fundCode.length() != 6) {
			showShortToast("　　基金代码必须为完整的6位。");
			return;
		}
		if (TradeManager.accounts == null || TradeManager.accounts.length == 0) {
			showShortToast("　　没有匹配的股东账号，无法交易。");
			return;
		}
		String title = "";
		String confirmInfo = "";
		DialogModel model = DialogModel.create();
		model.add("基金代码:", fundCode);
		model.add("基金名称:", fundNameView.getText().toString());
		if (operationType.equals("shengou")) {
			title = "分级基金申购";
			model.add("申购金额:", amount);
			model.add("可用金额:", availableBalanceView.getText().toString());
			confirmInfo = "是否确定申购？";
		} else if (operationType.equals("rengou")) {
			title = "分级基金认购";
			model.add("认购金额:", amount);
			model.add("可用金额:", availableBalanceView.getText().toString());
			confirmInfo = "是否确定认购？";
		}
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle(title);
		dialog.setTableData(model.getTableList());
		dialog.setContentText(confirmInfo);
		dialog.setRightButton("确定",new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // With risk warning enabled the flow continues from the risk-level reply (or its
                // error or timeout); otherwise it goes straight to the check.
                if(AppConfig.isRiskWarningEnabled()){
                    requestRiskLevel();
                }else{
                    startAppropriatenessCheck(null);
                }
            }
        });
		dialog.setLeftButton("取消",null);
		dialog.showInActivity(getActivity());
	}

	/**
	 * Only "shengou" with appropriateness enabled goes through the manager, which calls back into
	 * onCheckPassed, onCheckFailed or onCheckError. smsNo is stored as the manager's biz code.
	 * Otherwise the entrust is sent at once without field 6225.
	 */
	private void startAppropriatenessCheck(String smsNo) {
		confirmFlag = "1";
		if(operationType.equals("shengou")&&AppConfig.isAppropriatenessEnabled()){

			AppropriatenessManager.getInstance().reset();
			AppropriatenessManager.getInstance().startCheck(getActivity(), this,
					fundCodeInput.getText().toString(),
					Functions.toSafeString(TradeManager.accounts[selectedAccountIndex][0]),
					TradeManager.accounts[selectedAccountIndex][1], "10", "3","0");
			AppropriatenessManager.getInstance().setBizCode(smsNo);
		}else{
			sendEntrust(null);
		}
	}
	/**
	 * 分级基金申购风险等级
	 */
	public void requestRiskLevel() {
		if (TradeManager.accounts == null || TradeManager.accounts.length == 0) {
			return;
		}
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		TradeResult builder = TradeManager.createRequest("22028")
				.put("1021", Functions.toSafeString(TradeManager.accounts[selectedAccountIndex][0])) // 市场代码
				.put("1036", fundCodeInput.getText().toString()) // 证券代码
				.put("1026", "1") // 买卖类别
				.put("2315", ""); // 交易类型
		TradePacket[] packets = { new TradePacket(builder.toBytes()) };
		riskLevelRequest = new TradeRequest2(packets);
		registRequestListener(riskLevelRequest);
		sendRequest(riskLevelRequest, false);
	}

    /**
     * 查询分级基金
     */
    public void queryFund() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // 查询基金
        TradeResult builder = TradeManager.createRequest("11102")
                .put("1003", "0")
                .put("1036", fundCodeInput.getText().toString());// 基金代码
        TradePacket[] packets = { new TradePacket(builder.toBytes()) };
        fundQueryRequest = new TradeRequest2(packets);
        registRequestListener(fundQueryRequest);
        sendRequest(fundQueryRequest, true);
    }

	/**
	 * 查询账户可用余额
	 */
	public void queryAvailableBalance() {
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		TradeResult builder = TradeManager.createRequest("11104")
				.put("1028", "0")
				.put("1234", "1");
		TradePacket[] packets = { new TradePacket(builder.toBytes()) };
		balanceRequest = new TradeRequest2(packets);
		registRequestListener(balanceRequest);
		sendRequest(balanceRequest, false);
	}

	/**
	 * 适当性请求
	 */
	private void requestSuitability(boolean show) {
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		TradeResult builder = TradeManager.createRequest("18010")
				.put("1090", fundCodeInput.getText().toString())  // 基金代码
				.put("1972", "")
				.put("1206", "")
				.put("1277", "0")
				;
		TradePacket[] packets = { new TradePacket(builder.toBytes()) };
		suitabilityRequest = new TradeRequest2(packets);
		registRequestListener(suitabilityRequest);
		sendRequest(suitabilityRequest, show);
	}

	/**
	 * 基金认购申购请求
	 */
	private void sendEntrust(String smsNo) {
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		fundCode = fundCodeInput.getText().toString();
		if (operationType.equals("shengou")) {
			entrustType = 2;
		} else if (operationType.equals("rengou")) {
			entrustType = 1;
		} 
	
		TradeResult builder = TradeManager.createRequest("12906")
				.put("1026", String.valueOf(entrustType)) // 买卖类型
				.put("1021",Functions.toSafeString(TradeManager.accounts[selectedAccountIndex][0])) // 市场代码
				.put("1019", TradeManager.accounts[selectedAccountIndex][1]) // 交易账号
				.put("1090", fundCode) // 基金代码
				.put("1041", (assetAccountNo == null) ? "" : assetAccountNo) // 基金账户代码
				.put("1040", amountInput.getText().toString()) // 委托金额
				.put("1396", confirmFlag) // 预警确认标志
				.put("2315", "0"); // 交易类型
		// Field 6225 is added only when a code comes from the appropriateness check.
		if(smsNo!=null){
			builder.put("6225", smsNo);
		}
		TradePacket[] packets = { new TradePacket(builder.toBytes()) };
		submitRequest = new TradeRequest2(packets);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	/**
	 * 清空基金代码
	 */
	public void clearFundCode() {
		fundCodeInput.setText("");
	}

	/**
	 * 清空申购金额、可用金额和基金名称
	 */
	public void clearInputs() {
		amountInput.setText("");
		availableBalanceView.setText("");
		fundNameView.setText("");
	}

	/**
	 * Each reply is matched by reference against the last request of each kind, since every send
	 * replaces its field. The response is cast to PacketResponse2, and a reply without a packet is
	 * dropped.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		TradePacket packet = ((PacketResponse2) response).getPacket();
		if (packet == null) {
			return;
		}
		// A suitability reply is read only when checkResponse accepts the packet; a failed result
		// shows a centered toast and stops.
		if (request == suitabilityRequest && TradePacket.checkResponse(packet, getActivity())) {

            TradeResult result = TradeResult.parse(packet.getPayload());
            if (!result.isSuccess()) {
                Toast toast= Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            if (result.getRowCount() > 0) {
                String zq = result.getString(0, "6111") == null ? "" : result.getString(0, "6111");
                String th = result.getString(0, "6112") == null ? "" : result.getString(0, "6112");
                String xy = result.getString(0, "6113") == null ? "" : result.getString(0, "6113");
                String fundCode = fundCodeInput.getText().toString();
                // The typed code is compared with the three reply codes in order, and the first
                // match picks the columns. For example, a code equal to column 6112 takes its
                // account from 6120 and its name from 6122. With no match the previous values
                // stay, and the name view is still set from responseFundName.
                if (zq.equals(fundCode)) {
                    assetAccountNo = result.getString(0, "6119") == null ? "" : result.getString(0, "6119");
                    responseFundName = result.getString(0, "1091") == null ? "" : result.getString(0, "1091");
                } else if (th.equals(fundCode)) {
                    assetAccountNo = result.getString(0, "6120") == null ? "" : result.getString(0, "6120");
                    responseFundName = result.getString(0, "6122") == null ? "" : result.getString(0, "6122");
                } else if (xy.equals(fundCode)) {
                    assetAccountNo = result.getString(0, "6121") == null ? "" : result.getString(0, "6121");
                    responseFundName = result.getString(0, "6123") == null ? "" : result.getString(0, "6123");
                }
                fundNameView.setText(responseFundName);

            }
        }
		// The suitability query is sent before this reply is parsed, whether or not it succeeded,
		// and the balance query follows after it.
		if (request == fundQueryRequest) {
		    requestSuitability(true);
			TradeResult result = TradeResult.parse(packet.getPayload());
			if (result.isSuccess() && result.getRowCount() > 0) {
				String market = result.getString(0, "1021");
				// Scans accounts from last to first for rows whose market equals the reply's 1021.
				// A row whose third column is "1" is selected and ends the scan; otherwise each
				// match is selected in turn, so the lowest-index match wins. For example,
				// unflagged matches at 3 and 0 leave 0 selected.
				for (int i = TradeManager.accounts.length - 1; i >= 0; i--) {
					if (TradeManager.accounts[i][0].equals(market)) {
						String markets = TradeManager.accounts[i][2];
						if (markets != null && markets.equals("1")) {
							accountDropDown.setData(accountDropDown.getDataList(), i, true);
							break;
						} else {
							accountDropDown.setData(accountDropDown.getDataList(), i, true);
						}
					}
				}
				fundNameView.setText(Functions.toSafeString(result.getString(0, "1037")));
			}
			queryAvailableBalance();
		} else if (request == balanceRequest) {
			TradeResult result = TradeResult.parse(packet.getPayload());
			if (!result.isSuccess()) {
				promptTrade(result.getMessage());
				return;
			}
			if (result.isSuccess() && result.getRowCount() > 0) {
				availableBalanceView.setText(result.getString(0, "1078"));
			}
		} else if (request == canBuyRequest) {
			TradeResult result = TradeResult.parse(packet.getPayload());
			if (!result.isSuccess()) {
				promptTrade(result.getMessage());
				return;
			}
			if (result.isSuccess()) {
				if (result.getRowCount() > 0) {
					availableBalanceView.setText(result.getString(0, "1061"));
				} else {
					availableBalanceView.setText("0");
				}
			}
		}
		// The entrust reply is handled only after checkResponse accepts the packet; a failed
		// result shows its message and clears the code.
		if (request == submitRequest) {
			if (TradePacket.checkResponse(packet, getActivity())) {
				TradeResult result = TradeResult.parse(packet.getPayload());
				if (result.isSuccess()) {
					// 预警提示
					String warningInfo = result.getString(0, "1208");
					// A non-null 1208 is a warning. Confirming it raises confirmFlag and resends
					// the same entrust, and cancelling drops it.
					if (warningInfo != null) {
						BaseDialog dialog = new BaseDialog();
						dialog.setTitle("提示信息");
						dialog.setContentText(warningInfo);
						dialog.setCancelable(false);
						dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

							@Override
							public void onListener() {
								int flag = Integer.parseInt(confirmFlag) + 1;
								confirmFlag = String.valueOf(flag);
								sendEntrust(null);
							}
						});
						dialog.setLeftButton(getString(R.string.cancel), null);
						dialog.showInActivity(getActivity());
					} else {
						// Without a warning, the contract number from 1042 is shown, and
						// confirming clears the code along with the dependent views.
						String contractCode = result.getString(0, "1042");

						BaseDialog dialogs = new BaseDialog();
						dialogs.setContentText("委托请求提交成功。合同号为：" + contractCode);
						dialogs.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

							@Override
							public void onListener() {
								clearFundCode();
							}
						});
						dialogs.setCancelable(false);
						dialogs.showInActivity(getActivity());
					}
				} else {
					promptTrade(result.getMessage());
					clearFundCode();
				}
			}
		} else if (request == riskLevelRequest) {
			TradeResult result = TradeResult.parse(packet.getPayload());
			if (result.isSuccess()) {
				String risk = Functions.toSafeString(result.getString(0, "6001"));
				// Only a risk value of "2" shows the risk dialog. Accepting it records the product
				// details with the manager and passes "1" as the biz code. Any other value, or a
				// failed reply, continues with null.
				if ("2".equals(risk)) {
					if (riskDialog == null) {
						riskDialog = new RiskCheckHelper(getActivity());
					}
					riskDialog.showRiskDialog(fundNameView.getText().toString(),fundCodeInput.getText().toString(),new BaseDialog.DialogListener() {

								@Override
								public void onListener() {
									AppropriatenessManager.getInstance().setProductInfo(fundCodeInput.getText().toString(),
													fundNameView.getText().toString(),
													"10",
													"shengou".equals(operationType) ? "3" : "4",
													Functions.toSafeString(TradeManager.accounts[selectedAccountIndex][0]),
													TradeConstants.fundId,
													TradeConstants.branchNo);
									startAppropriatenessCheck("1");
									
								}
							});
				} else {
                    startAppropriatenessCheck(null);
				}
			} else {
                startAppropriatenessCheck(null);
			}
		}
	}

    @Override
    public void onCheckFailed(String msg) {
        // The message is shown only when given. The amount, balance and name are cleared, while
        // the fund code stays.
        if(msg!=null) {
            promptTrade(msg);
        }
        clearInputs();
    }

    @Override
    public void onCheckError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onCheckPassed(String smsNo) {
        sendEntrust(smsNo);
    }
	@Override
	public void netException(Request request, Exception why) {
		// Only a failed risk-level request continues the flow, so the trade still reaches the
		// appropriateness step without a risk level.
		super.netException(request, why);
		if (request == riskLevelRequest) {
            startAppropriatenessCheck(null);
		}
	}

	@Override
	public void handleTimeout(Request request) {
		// A timed-out risk-level request also moves on to the appropriateness step with no biz
		// code.
		super.handleTimeout(request);
		if (request == riskLevelRequest) {
		    startAppropriatenessCheck(null);
		}
	}
}
