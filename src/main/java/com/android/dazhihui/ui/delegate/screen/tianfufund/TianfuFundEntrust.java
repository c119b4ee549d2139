/*
 * Lets the user enter a fund order in one of three modes, chosen by the "mark_id" argument: 0 is
 * purchase (申购), 1 is redemption (赎回) and 2 is subscription (认购). Typing a six-character code
 * sends a name query. Its reply selects the matching account, shows the fund name and then asks
 * for the quota. The confirm button opens a dialog, which either starts an AppropriatenessManager
 * check or submits the order directly; the check's callbacks later submit or abort. Every reply
 * arrives in handleResponse, which tells them apart by comparing the request with the stored
 * request fields.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * 基金认购/申购/赎回委托
 */
public class TianfuFundEntrust extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessCallback {
	/**
	 * 根目录view
	 */
	private View rootView;
	/** 股票账号,输入基金代码后,尝试去匹配,默认选择匹配的 */
	private DropDownEditTextView accountSpinner;
	/** 基金代码 */
	private EditText codeEdit;
	/** 基金名称 */
	private TextView nameText;
	/** 可申购上限行，默认隐藏，仅特定券商显示 */
	private android.widget.TableRow availRow;
	/** 申购上限/认购上限 */
	private EditText availEdit;
	/** 申购上限/认购上限标题 */
	private android.widget.TextView availLabel;
	/** 申购金额/赎回份额/认购金额 */
	private EditText countEdit;
	/** 申购金额/赎回份额/认购金额标题 */
	private android.widget.TextView countLabel;
	/** 可赎回份额/可用资金 */
	private android.widget.TextView canText;
	/** 可赎回份额/可用资金标题 */
	private android.widget.TextView canNameText;
	/** 申购/赎回/认购 按钮 */
	private Button confirmButton;
	/** 全赎按钮 */
	private Button allBackButton;

	// 交易请求
	private TradeRequest2 queryRequest;// 查询基金名称
	/**
	 * handleResponse matches replies by reference against these fields, and each new send replaces
	 * the field. A reply to an older request of the same kind therefore matches no branch and is
	 * ignored.
	 */
	private TradeRequest2 availableRequest;// 查询可申购/赎回数量
	private TradeRequest2 maxRequest;// 查询可用资金
	private TradeRequest2 limitRequest;// 查询申购上限
	private TradeRequest2 orderRequest;// 提交委托

	// 当前用户选择的信息
	private String marketCode;
	/**
	 * Set by the spinner listener and overwritten by a successful name query; buildConfirmRows
	 * reads it together with marketCode.
	 */
	private String stockName;
	private String markName;
	/**
	 * Read from "mark_id"; it stays 0 (purchase) when the fragment has no arguments.
	 */
	private int mode;
	private String codes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_tianfufund_entrust, null, false);
		// initViews must run first because the other two steps use its fields. initListeners runs
		// before initData, so setting a preset code in initData fires the watcher, and a
		// six-character code starts the name query straight away.
		initViews();
		initListeners();
		initData();
		// Available funds do not depend on the fund code, so purchase and subscription fetch them
		// once here, and clearInputs keeps them.
		if (mode == 0 || mode == 2) {
			queryMaxAmount();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.isAppropriatenessEnabled()) {// 适当性
			// A pending check is resumed only when this fragment is the manager's current
			// callback, so a check started from another screen is left alone.
			if (AppropriatenessManager.getInstance().isCurrentCallback(this)) {
				if (AppropriatenessManager.getInstance().hasPendingCheck()) {
					AppropriatenessManager.getInstance().resumeCheck();
				}
			}
		}
	}

	/** 初始化界面组件 */
	private void initViews() {
		accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
		codeEdit = (EditText) rootView.findViewById(R.id.et_code);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		availRow = (TableRow) rootView.findViewById(R.id.tr_ava_count);
		availEdit = (EditText) rootView.findViewById(R.id.et_ava_count);
		availLabel = (TextView) rootView.findViewById(R.id.tv_ava_count);
		countEdit = (EditText) rootView.findViewById(R.id.et_count);
		countLabel = (TextView) rootView.findViewById(R.id.tv_count);
		canText = (TextView) rootView.findViewById(R.id.tv_can);
		canNameText = (TextView) rootView.findViewById(R.id.tv_canName);
		allBackButton = (Button) rootView.findViewById(R.id.btn_allBack);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
	}

	/** 初始化上级页面传入的数据 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mode = bundle.getInt("mark_id");
			markName = bundle.getString("mark_name");
			codes = bundle.getString("codes");
		}
		// Entry i is the market name, a space and accounts[i][1], so spinner positions line up
		// with TradeManager.accounts rows; the listener and getSelectedAccount rely on this.
		ArrayList<String> dataList = new ArrayList<>();
		if (TradeManager.accounts != null) {
			for (int i = 0; i < TradeManager.accounts.length; i++) {
				dataList.add(TradeManager.getMarketName(TradeManager.accounts[i][0]) + " " + TradeManager.accounts[i][1]);
			}
		}
		accountSpinner.setEditable(false);
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener() {
			@Override
			public void onItemChange(String content, int position) {
				if (content == null) {
					return;
				}
				marketCode = TradeManager.accounts[position][0];
				stockName = TradeManager.accounts[position][1];
			}
		});
		accountSpinner.setData(dataList, 0, true);
		if(!TextUtils.isEmpty(codes)){
			codeEdit.setText(codes);
		}
		// Any other mode value keeps the layout's default labels and visibility.
		if (mode == 0) {
			setupSubscribeMode();// 申购
		} else if (mode == 1) {
			setupRedeemMode();// 赎回
		} else if (mode == 2) {
			setupConfirmMode();// 认购
		}

	}

	/** 初始化点击事件 */
	private void initListeners() {
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a length of exactly six queries. Every other length clears the screen,
				// which also cancels any appropriateness check in progress.
				if (s.length() == 6) {
					queryFundName();// 查询基金名称等信息
				} else {
					clearInputs();// 清空所有显示数据
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});
		allBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Full redemption copies the displayed redeemable shares into the amount field as
				// text.
				countEdit.setText(canText.getText().toString());// 可赎回份额作为申赎金额
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the code length and an empty amount are checked; with a mode outside 0–2,
				// an empty amount shows no prompt.
				if (codeEdit.getText().toString().length() < 6) {
					promptTrade("请输入完整代码");
				} else if (countEdit.getText().toString().equals("")) {
					if (mode == 0) {
						promptTrade("请输入申购金额");
					} else if (mode == 1) {
						promptTrade("请输入赎回份额");
					} else if (mode == 2) {
						promptTrade("请输入认购金额");
					}
				} else {
					showConfirmDialog();// 委托确认对话框
				}
			}
		});
	}

	/** 设置申购界面单独上的属性和显示 */
	private void setupSubscribeMode() {
		// The limit row appears only for channel id 8659, the same condition under which
		// queryAvailableIfNeeded fetches the quota in this mode.
		if (AppConfig.getChannelId() == 8659) {// 仅特定券商显示上限
			availRow.setVisibility(View.VISIBLE);
		} else {
			availRow.setVisibility(View.GONE);
		}
		countLabel.setText("申购金额");
		availLabel.setText("申购上限");
		confirmButton.setText("申购");
		countEdit.setHint("请输入申购金额");
		canNameText.setText("可用资金");
		confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
		allBackButton.setVisibility(View.GONE);
	}

	/** 设置赎回界面单独上的属性和显示 */
	private void setupRedeemMode() {
		availRow.setVisibility(View.GONE);
		countLabel.setText("赎回份额");
		confirmButton.setText("赎回");
		canNameText.setText("可赎份额");
		countEdit.setHint("请输入赎回份额");
		confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
		allBackButton.setVisibility(View.VISIBLE);
	}

	/** 设置认购界面单独上的属性和显示 */
	private void setupConfirmMode() {
		if (AppConfig.getChannelId() == 8659) {// 仅特定券商显示上限
			availRow.setVisibility(View.VISIBLE);
		} else {
			availRow.setVisibility(View.GONE);
		}
		countLabel.setText("认购金额");
		availLabel.setText("认购上限");
		confirmButton.setText("认购");
		countEdit.setHint("请输入认购金额");
		canNameText.setText("可用资金");
		confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
		allBackButton.setVisibility(View.GONE);
	}

	/** 清空所有数据 */
	private void clearInputs() {
		AppropriatenessManager.getInstance().reset(); // 取消适当性验证
		nameText.setText("\t\t\t\t");
		availEdit.setText("");
		countEdit.setText("");
		// Purchase and subscription keep canText because it holds available funds from
		// queryMaxAmount, which does not change with the code. Redemption clears it because it
		// shows shares for the old code.
		if (mode == 0 || mode == 2) {
			// 认购或者申购,都需要查询最大可申购金额,输入代码过后,不用再查询了
		} else {
			canText.setText("");
		}
	}

	/** 清空代码输入框 */
	private void clearCodeInput() {
		codeEdit.setText("");
	}

	/** 显示确认对话框 */
	private void showConfirmDialog() {
		ArrayList<String[]> list = buildConfirmRows();
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle(markName);
		dialog.setTableData(list);
		dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				// Redemption never runs the appropriateness check. Purchase passes "3" and
				// subscription passes "4" as the sixth argument.
				if (AppConfig.isAppropriatenessEnabled() && mode != 1) { // 检测适当性
					AppropriatenessManager
							.getInstance()
							.startCheck(getActivity(), TianfuFundEntrust.this, codeEdit.getText().toString(), getSelectedAccount()[0],
									getSelectedAccount()[1], "20", mode == 0 ? "3" : "4", "0");
				} else {
					// submitOrder must come first. Clearing the code fires the watcher, which runs
					// clearInputs and empties countEdit, so submitting afterwards would send an
					// empty amount.
					submitOrder(null);
					clearCodeInput();
				}
			}
		});
		dialog.setLeftButton(getString(R.string.cancel), null);
		dialog.showInActivity(getActivity());
	}

	/** 构造成数据,用作可配置式显示 */
	private ArrayList<String[]> buildConfirmRows() {
		// Uses the marketCode and stockName fields rather than getSelectedAccount, so the dialog
		// shows whatever the listener or the name query last stored.
		String accountInfo = TradeManager.getMarketName(marketCode) + " " + stockName;
		String code = codeEdit.getText().toString();
		DialogModel dm = DialogModel.create();
		dm.add("股东账号:", accountInfo);
		dm.add("基金代码:", code);
		if (mode == 0) {
			dm.add("申购金额:", countEdit.getText().toString());
		} else if (mode == 1) {
			dm.add("赎回份额:", countEdit.getText().toString());
		} else if (mode == 2) {
			dm.add("认购金额:", countEdit.getText().toString());
		}
		return dm.getTableList();
	}

	/** 查询基金名称和股东账户 */
	private void queryFundName() {
		String code = codeEdit.getText().toString();
		TradeResult tr = TradeManager.createRequest("11102").put("1003", "0") // 市场代码
				.put("1036", code); // 代码
		// 发送终端网络包
		TradePacket[] packets = { new TradePacket(tr.toBytes()) };
		queryRequest = new TradeRequest2(packets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	/** 查询可申购/赎回数量 */
	private void queryAvailableIfNeeded() {
		// Runs only after a successful name reply. Redemption always queries, while the other two
		// modes query only on channel 8659.
		if (mode == 1) {
			queryQuota();
		} else if (mode == 0 || mode == 2) {
			if (AppConfig.getChannelId() == 8659) {
				queryQuota();
			}
		}
	}

	/** 查询可用额度 */
	private void queryQuota() {
		String[] temp = getSelectedAccount();
		String code = codeEdit.getText().toString();
		// The action code follows the mode: 0 gives "34", 1 gives "35" and 2 gives "41". Any other
		// mode sends an empty string.
		String buyAction = "";
		if (mode == 0) { // 申购
			buyAction = "34";
		} else if (mode == 1) { // 赎回
			buyAction = "35";
		} else if (mode == 2) { // 认购
			buyAction = "41";
		}
		// Sends the selected account's first two columns together with the typed code.
		TradeResult temp2 = TradeManager.createRequest("12124").put("1026", buyAction).put("1021", temp[0]).put("1019", temp[1])
				.put("1036", code).put("1041", "").put("1221", "").put("1028", "0").put("1906", "");

		TradePacket[] packet = { new TradePacket(temp2.toBytes()) };
		availableRequest = new TradeRequest2(packet);
		registRequestListener(availableRequest);
		sendRequest(availableRequest, true);
	}

	/** 查询可用资金 */
	private void queryMaxAmount() {
		TradeResult tr = TradeManager.createRequest("11104").put("1028", "0").put("1234", "0");
		TradePacket[] packets = { new TradePacket(tr.toBytes()) };
		maxRequest = new TradeRequest2(packets);
		registRequestListener(maxRequest);
		sendRequest(maxRequest, true);
	}

	/**
	 * 提交申购/认购/赎回请求
	 * 
	 * @param yzm
	 *            验证码,可以为null
	 */
	private void submitOrder(String yzm) {
		String[] account = getSelectedAccount();
		String code = codeEdit.getText().toString();
		// The mode number itself, formatted as text, goes into field "1026".
		String action = Functions.formatText(String.valueOf(mode));
		String num = countEdit.getText().toString();
		// Field "1945" is "0" only for purchase and "1" for redemption and subscription.
		String buy = "1";
		if (mode == 0) {
			buy = "0";
		} else if (mode == 2) {
			buy = "1";
		} else if (mode == 1) {
			buy = "1";
		}
		TradeResult tr = TradeManager.createRequest("12342").put("1906", "1").put("1026", action).put("1021", account[0])
				.put("1019", account[1]).put("1036", code).put("1040", num).put("1945", buy);
		// yzm is null when the check was skipped, and field "6225" is then left out.
		if (yzm != null) {
			tr.put("6225", yzm);
		}
		TradePacket[] packets = { new TradePacket(tr.toBytes()) };
		orderRequest = new TradeRequest2(packets);
		registRequestListener(orderRequest);
		sendRequest(orderRequest, true);
	}

	/** 获取当前选中的账户信息 */
	private String[] getSelectedAccount() {
		int currentPosition = accountSpinner.getSelectedItemPosition();
		// With no accounts it returns three empty strings so callers can still index [0] and [1];
		// otherwise it returns the shared TradeManager row itself.
		if (TradeManager.accounts.length == 0) {
			return new String[] { "", "", "" };
		}
		return TradeManager.accounts[currentPosition];
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Assumes every response is a PacketResponse2; a reply without a packet is ignored.
		TradePacket packet = ((PacketResponse2) response).getPacket();
		if (packet == null) {
			return;
		}
		TradeResult tr = TradeResult.parse(packet.getPayload());
		if (request == queryRequest) {
			if (tr.isSuccess()) {
				if (tr.getRowCount() > 0) {
					// The loop scans accounts from last to first. It stops at the first row whose
					// id matches and whose [2] is "1"; otherwise each match overwrites stockName,
					// so the lowest matching index wins. For example, with unflagged matches at 1
					// and 3 it visits 3 then 1 and keeps accounts[1][1].
					String accountId = tr.getString(0, "1021");
					for (int i = TradeManager.accounts.length - 1; i >= 0; i--) {
						if (TradeManager.accounts[i][0].equals(accountId)) {
							String myMarketType = TradeManager.accounts[i][2];
							if (myMarketType != null && myMarketType.equals("1")) {
								stockName = TradeManager.accounts[i][1];
								break;
							}
							stockName = TradeManager.accounts[i][1];
						}
					}
					DropDownEditTextView moredrop = accountSpinner;
					ArrayList<String> dropList = moredrop.getDataList();
					// Selects the first spinner entry that contains stockName as a substring.
					for (int i = 0; i < dropList.size(); i++) {
						if (dropList.get(i).contains(stockName)) {
							accountSpinner.setData(accountSpinner.getDataList(), i, true);
							break;
						}
					}
					nameText.setText(tr.getString(0, "1037"));
				} else {
					// A failed or empty name reply returns here, so no quota query follows.
					return;
				}
			} else {
				return;
			}
			queryAvailableIfNeeded();// 都查询可用额度
		} else if (request == availableRequest) {
			if (tr.isSuccess()) {
				if (tr.getRowCount() > 0) {
					// Field "1462" always fills the limit box. canText shows "1462" for redemption
					// and "1078" for the other modes.
					availEdit.setText(Functions.formatText(tr.getString(0, "1462")));
					if (mode == 1) {
						canText.setText(Functions.formatText(tr.getString(0, "1462")));
					} else {
						canText.setText(Functions.formatText(tr.getString(0, "1078")));
					}
				}
			}
		} else if (request == orderRequest) {
			if (tr.isSuccess()) {
				showMessage("委托请求提交成功。合同号为：" + tr.getString(0, "1042"), true);
			} else {
				promptTrade(tr.getMessage());
			}
		} else if (request == maxRequest) {
			// Uses the first row whose "1415" is "1", else row 0. For example, values "0", "1",
			// "1" give index 1.
			int index = 0;
			if (tr.getRowCount() > 0) {
				for (int i = 0; i < tr.getRowCount(); i++) {
					String curMark = tr.getString(i, "1415");
					if (curMark != null && curMark.equals("1")) {
						index = i;
						break;
					}
				}
			}
			if (tr.isSuccess()) {
				if (tr.getRowCount() > 0) {
					canText.setText(tr.getString(index, "1078"));
				}
			}
		} else if (request == limitRequest) {
			if (tr.isSuccess()) {
				if (tr.getRowCount() > 0) {
					availEdit.setText(tr.getString(0, "1061"));
				}
			}
		}
	}

	/**
	 * 交易错误回调
	 * 
	 * @param errorInfo
	 *            错误提示信息
	 */
	@Override
	public void onCheckFailed(String errorInfo) {
		// The message is shown only when non-null, but the code is always cleared, which through
		// the watcher also empties the other inputs.
		if (errorInfo != null) {
			promptTrade(errorInfo);
		}
		clearCodeInput();
	}

	/** 网络或接口异常,适当性检查中断 */
	@Override
	public void onCheckError() {
		// Unlike a failed check, an error leaves the code and amount in place.
		promptTrade("网络或接口异常，适当性检查中断");
	}

	/**
	 * 适当性匹配验证码回调
	 * 
	 * @param yzm
	 *            验证码
	 */
	@Override
	public void onCheckPassed(String yzm) {
		// Same order as the direct path: submit while the inputs still hold values, then clear.
		submitOrder(yzm);
		clearCodeInput();
	}

}
