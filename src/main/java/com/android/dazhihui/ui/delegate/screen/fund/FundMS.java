/*
 * A fragment for an in-exchange fund merge or split order, chosen by the "mark" argument. Picking
 * or typing a fund code calls queryFundInfo. Its reply picks a shareholder account for the fund's
 * market, fills in the fund name, then chains into queryCanBuyBack, which shows the available
 * share count. The confirm button checks the inputs, shows a confirmation dialog, and only the
 * dialog's confirm button calls submit. The fields hold the current code, branch, market and
 * account between these calls, and pendingRequest holds the id of the request in flight.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.request.ErrorListener;
import com.android.dazhihui.request.FinishListener;
import com.android.dazhihui.request.ParsedListener;
import com.android.dazhihui.request.ResponseListener;
import com.android.dazhihui.request.impl.DataRequest;
import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.FuzzyQueryItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class FundMS extends DelegateBaseFragment implements TradeStockFuzzyQueryView.QueryListener {

	private DropDownEditTextView accountSpinner;
	private TradeStockFuzzyQueryView stockQueryView;
	private EditText amountEdit;
	private TextView canBuyBackView;
	private View rootView;
	private TextView nameLabel;
	private Button confirmButton;
	private boolean queried = false;
	private String stockCode;
	private String branchCode;
	private String marketCode;
	private String shareholderAccount;
	private int mode;
	private String markName;
	/**
	 * Holds the id of the request in flight (11102, 11110 or 11116), set just before each collect
	 * call and reset to -1 by each request's finish listener.
	 */
	private int pendingRequest = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		rootView = inflater.inflate(R.layout.trade_fundms, null, false);
		// initViews must run first because applyMode writes the button, label and edit text that
		// it looks up.
		initViews();
		applyMode();
		initAccountSpinner();
		return rootView;
	}

	/**
	 * Reads "mark" into mode and "name_Mark" into markName; mode 0x47 gives the merge wording, and
	 * any other value, including the default 0 when there are no arguments, gives the split
	 * wording.
	 */
	private void applyMode() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			mode = arguments.getInt("mark");
			markName = arguments.getString("name_Mark");
		}
		if (mode == 0x47) {
			confirmButton.setText("合并");
			nameLabel.setText("合并份额");
			amountEdit.setHint("请输入合并份额");
		} else {
			confirmButton.setText("拆分");
			nameLabel.setText("拆分份额");
			amountEdit.setHint("请输入拆分份额");
		}
	}

	private void initViews() {
		accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
		stockQueryView = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.if_tx2);
		stockQueryView.getmEtCode().setBackground(null);
		stockQueryView.setTradeStockFuzzyQueryListener(this);
		amountEdit = (EditText) rootView.findViewById(R.id.if_tx3);
		canBuyBackView = (TextView) rootView.findViewById(R.id.tv_canBuyBack);
		nameLabel = (TextView) rootView.findViewById(R.id.if_name3);
		confirmButton = (Button) rootView.findViewById(R.id.if_btn);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String codeText = stockQueryView.getmEtCode().getText().toString();
				String amountText = amountEdit.getText().toString();
				// The checks run in order and each stops at its own toast: both fields filled,
				// then a code of exactly 6 characters, then at least one shareholder account.
				if (codeText.length() == 0 || amountText.length() == 0) {
					showShortToast("　　基金代码和" + (mode == 0x47 ? "合并" : "拆分") + "份额都必须填写。");
					return;
				}
				if (codeText.length() != 6) {
					showShortToast("　　基金代码必须为完整的6位。");
					return;
				}
				if (TradeManager.accounts == null || TradeManager.accounts.length == 0) {
					showShortToast("　　没有匹配的股东账号，无法交易。");
					return;
				}
				String defaultTitle = (mode == 0x47) ? "场内合并" : "场内拆分";
				// A non-empty "name_Mark" argument replaces the default merge or split title.
				String dialogTitle = TextUtils.isEmpty(markName) ? defaultTitle : markName;
				DialogModel model = DialogModel.create();
				model.add("基金名称:", stockQueryView.getStockName());
				model.add("基金代码:", codeText);
				model.add("可用份额:", canBuyBackView.getText().toString());
				// The dialog shows the share count exactly as typed; it is not parsed or compared
				// against the available count here.
				model.add((mode == 0x47) ? "合并份额：" : "拆分份额：", amountEdit.getText().toString());
				BaseDialog dialog = new BaseDialog();
				dialog.setTitle(dialogTitle);
				dialog.setTableData(model.getTableList());
				dialog.setContentText("是否确定交易？");
				dialog.setRightButton("确定", new BaseDialog.DialogListener() {
					@Override
					public void onListener() {
						submit();
					}
				});
				dialog.setLeftButton("取消", null);
				dialog.showInActivity(FundMS.this.getActivity());
			}
		});
	}

	/**
	 * Builds one entry per TradeManager.accounts row as market name, a space, then the account, in
	 * array order, and selects index 0.
	 */
	private void initAccountSpinner() {
		ArrayList<String> accountList = new ArrayList();
		if (TradeManager.accounts != null) {
			for (int i = 0; i < TradeManager.accounts.length; i++) {
				accountList.add(TradeManager.getMarketName(TradeManager.accounts[i][0]) + " "
						+ TradeManager.accounts[i][1]);
			}
		}
		accountSpinner.setEditable(false);
		accountSpinner.setData(accountList, 0, true);

		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener() {
			@Override
			public void onItemChange(String accountText, int position) {
				if (accountText == null) {
					return;
				}
				// position indexes TradeManager.accounts directly, which works only because the
				// list was built from that array in the same order.
				marketCode = TradeManager.accounts[position][0];
				shareholderAccount = TradeManager.accounts[position][1];
			}
		});
	}

	/**
	 * Sends the order with the current mode, market, account, code and share count, and uses
	 * branch "0" when no branch is known.
	 */
	public void submit() {
		if (TradeManager.accounts == null || TradeManager.accounts.length == 0) {
			return;
		}
		pendingRequest = 11116;
		String codeText = stockQueryView.getmEtCode().getText().toString();
		String amountText = amountEdit.getText().toString();
		collect(new DataRequest.Builder<EntrustBean>().setModel(this)
				.setResponseClass(EntrustBean.class)
				.setLoading(true)
				.setShowDialog(true)
				.setRequestId(11116)
				.putIntParam("1026", mode)
				.putParam("1021", marketCode)
				.putParam("1019", shareholderAccount)
				.putParam("1003", branchCode == null ? "0" : branchCode)
				.putParam("1036", codeText)
				.putParam("1041", "")
				.putParam("1029", "1")
				.putParam("1040", amountText)
				.configure(new ParsedListener<EntrustBean>() {
					@Override
					public void onParsed(EntrustBean response) {
						promptTrade("委托请求提交成功。合同号为：" + response.getStr1042());
					}
				}, null, new ErrorListener() {
					@Override
					public void onError(ResponseResult response) {
						if (response.getCode() == 2) {
							// Code 2 gets its own message because the order may still have gone
							// through; every other error falls back to promptError(9).
							showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交  ");
						} else {
							promptError(9);
						}
					}
				}, new FinishListener() {
					@Override
					public void onFinish() {
						pendingRequest = -1;
					}
				}).build());
		// Runs right after the request is queued, not after its reply; the code and share count
		// were already read into the request above.
		clearInputs();
	}

	/**
	 * Looks up the fund for stockCode; on success it updates the account, name and branch, then
	 * calls queryCanBuyBack, so the two requests always run in that order.
	 */
	public void queryFundInfo() {
		pendingRequest = 11102;
		collect(new DataRequest.Builder<Bean11102>().setModel(this)
				.setResponseClass(Bean11102.class)
				.setLoading(true)
				.setRequestId(11102)
				.putParam("1003", branchCode == null ? "0" : branchCode)
				.putParam("1036", stockCode)
				.configure(new ParsedListener<Bean11102>() {
					@Override
					public void onParsed(Bean11102 response) {
						String marketCode = response.getStr1021();
						if (TradeManager.accounts != null && TradeManager.accounts.length > 0) {
							// Walk the accounts from the end; a match flagged "1" wins, otherwise the first match is kept.
							int i = TradeManager.accounts.length - 1;
							while (i >= 0) {
								if (TradeManager.accounts[i][0].equals(marketCode)) {
									String flag = TradeManager.accounts[i][2];
									if (flag != null && flag.equals("1")) {
										shareholderAccount = TradeManager.accounts[i][1];
										break;
									}
									shareholderAccount = TradeManager.accounts[i][1];
								}
								i--;
							}
							if (shareholderAccount != null) {
								ArrayList<String> list = accountSpinner.getDataList();
								int i2 = 0;
								while (i2 < list.size()) {
									// Selects the first spinner entry whose text contains the
									// chosen account, matching the "market account" format built
									// in initAccountSpinner.
									if (list.get(i2).contains(shareholderAccount)) {
										accountSpinner.setData(accountSpinner.getDataList(), i2, true);
										break;
									}
									i2++;
								}
							}
						}
						stockQueryView.setStockName(response.getStr1037());
						branchCode = response.getStr1021();
						queried = true;
						queryCanBuyBack();
					}
				}, null, new ErrorListener() {
					@Override
					public void onError(ResponseResult response) {
						// Code 2 errors are dropped silently here, unlike in submit.
						if (response.getCode() != 2) {
							promptError(9);
						}
					}
				}, new FinishListener() {
					@Override
					public void onFinish() {
						pendingRequest = -1;
					}
				}).build());
	}

	public void queryCanBuyBack() {
		// With no accounts nothing is sent, so the available share view keeps its old text.
		if (TradeManager.accounts == null || TradeManager.accounts.length == 0) {
			return;
		}
		pendingRequest = 11110;
		collect(new DataRequest.Builder<Bean11110>().setModel(this)
				.setResponseClass(Bean11110.class)
				.setLoading(true)
				.setRequestId(11110)
				.putParam("1021", marketCode)
				.putParam("1019", shareholderAccount)
				.putParam("1003", branchCode == null ? "0" : branchCode)
				.putParam("1036", stockQueryView.getmEtCode().getText().toString())
				.putParam("1041", "1")
				.putParam("1078", "0")
				.putParam("1247", "0")
				.putIntParam("1026", mode)
				.putIntParam("1750", 2)
				.putIntParam("1552", 0)
				.configure(new ParsedListener<Bean11110>() {
					@Override
					public void onParsed(Bean11110 response) {
						canBuyBackView.setText(response.getStr1061());
					}
				}, new ResponseListener() {
					@Override
					public void onResponse(ResponseResult response) {
						// Code 4 shows the count as "0" and code 3 shows the server message; other
						// codes leave the view as it was.
						if (response.getCode() == 4) {
							canBuyBackView.setText("0");
						} else if (response.getCode() == 3) {
							showMessageOnUi(response.getMessage());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(ResponseResult response) {
						if (response.getCode() != 2) {
							promptError(9);
						}
					}
				}, new FinishListener() {
					@Override
					public void onFinish() {
						pendingRequest = -1;
					}
				}).build());
	}

	/**
	 * Resets the fund code, branch, available count and share count; the selected account and
	 * market are kept for the next order.
	 */
	private void clearInputs() {
		stockQueryView.getmEtCode().setText("");
		branchCode = null;
		canBuyBackView.setText("");
		amountEdit.setText("");
	}

	/**
	 * Posts promptTrade onto the activity's UI thread; getActivity() must still be non-null, so
	 * the fragment must be attached when this is called.
	 */
	private void showMessageOnUi(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FundMS.this.promptTrade(message);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStockSelected(FuzzyQueryItem item, boolean z) {
		// The display form of the code is stored for queries, while the branch comes from the raw
		// code. Example: a raw code "AB123456" gives branch "AB"; a code of 2 characters or fewer
		// leaves the branch unchanged.
		stockCode = Functions.getDisplayCode(item.getCode());
		if (item.getCode().length() > 2) {
			branchCode = item.getCode().substring(0, 2);
		}
		queryFundInfo();
	}

	@Override
	public void onStockCodeSet(String stockCode) {
		this.stockCode = stockCode;
		queryFundInfo();
	}

	@Override
	public void onStockCleared() {
		branchCode = null;
		canBuyBackView.setText("");
		amountEdit.setText("");
	}

	@Override
	public void onCodeTextChanged(CharSequence charSequence) {
	}
}
