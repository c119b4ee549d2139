/*
 * Runs a screen that splits or merges a fund: the "mark" argument picks mode 71 (merge) or any
 * other value (split labels; 70 for split requests). Typing a six-character code starts a chain of
 * three requests, each response handler sending the next: fund info, then available shares, then
 * the A/B ratio. Together they fill the form. The confirm button shows a summary dialog and, once
 * confirmed, submitOrder sends a "12908" packet. handleResponse tells replies apart by comparing
 * the request against the stored request fields, and pendingFunction records the last request kind
 * so handleTimeout can choose its message.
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * 基金拆分+合并（新版本）
 */
public class FundMSNew extends DelegateBaseFragment {

	private View rootView;
	private EditText fundCodeInput;
	private TextView fundNameText;
	private TextView availableAmountText;
	private TextView amountLabel;
	private EditText amountInput;
	private Button confirmButton;
	private TextView aFundCodeText;
	private TextView aFundNameText;
	private TextView aNumText;
	private TextView bFundCodeText;
	private TextView bFundNameText;
	private TextView bNumText;
	private TextView scaleText;
	
	private DropDownEditTextView spAccount;
	
	private String fundCode;
	
	// 70 为拆分，71 为合并
	private int mode;
	
	// 市场代码、股东帐户
	private String marketCode, shareholderAccount, selectedFundCode;
	private boolean fundInfoLoaded = false;
	/**
	 * -1 means nothing is pending. It is set before each send and reset to -1 by handleResponse
	 * and handleTimeout.
	 */
	private int pendingFunction = -1;
	/**
	 * Each request is kept so handleResponse can recognise its reply by reference equality.
	 */
	private TradeRequest2 fundInfoRequest, canBuyRequest, submitRequest, scaleRequest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_fundms_new, null , false);
		// Must run before applyModeText, which writes to confirmButton, amountLabel and
		// amountInput.
		bindViews();
		applyModeText();
		
		initAccountSpinner();
		return rootView;
	}

	private void applyModeText(){
		Bundle t = this.getArguments();
		if(t!=null){
			// getInt returns 0 when the "mark" key is absent.
			mode = t.getInt("mark");
		}
		if(mode == 71){
			confirmButton.setText("合并");
			amountLabel.setText("合并份额");
			amountInput.setHint("请输入合并份额");
		}else{
			confirmButton.setText("拆分");
			amountLabel.setText("拆分份额");
			amountInput.setHint("请输入拆分份额");
		}
	}
	
	private void bindViews() {
		spAccount = (DropDownEditTextView)rootView.findViewById(R.id.sp_account);
		fundCodeInput = (EditText) rootView.findViewById(R.id.if_tx2);
		amountInput = (EditText)rootView.findViewById(R.id.if_tx3);
		fundNameText = (TextView) rootView.findViewById(R.id.tv_fundName);
		availableAmountText = (TextView) rootView.findViewById(R.id.tv_canBuyBack);
		amountLabel = (TextView) rootView.findViewById(R.id.if_name3);
		fundCode = fundCodeInput.getText().toString();
		confirmButton = (Button) rootView.findViewById(R.id.if_btn);
		fundCode = fundCodeInput.getText().toString();
		fundCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a text of exactly six characters starts the query chain. Any other length
				// clears the name, the available amount and the amount input, so values for an
				// older code are not left on screen.
				if (s.length() == 6) {
					fundCode = s.toString();
					queryFundName();
				} else {
					selectedFundCode = null;
					availableAmountText.setText("");
					amountInput.setText("");
					FundMSNew.this.fundNameText.setText("\t\t\t\t");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows what is on screen at the moment of the click, and fundCode
				// holds the last six-character text that was typed.
				DialogModel dialogModel = DialogModel.create();
				dialogModel.add("基金名称:",
						FundMSNew.this.fundNameText.getText().toString());
				dialogModel.add("基金代码:", fundCode);
				dialogModel.add("可用份额:", availableAmountText.getText().toString());
				dialogModel.add("操作份额:", amountInput.getText().toString());
				BaseDialog dialog = new BaseDialog();
				dialog.setTitle("确认信息");
				dialog.setTableData(dialogModel.getTableList());
				dialog.setContentText("是否交易？");
				dialog.setRightButton(getString(R.string.confirm),
						new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								// Null makes submitOrder build a fresh request rather than
								// resubmit an earlier one.
								submitOrder(null);
							}
						});
				dialog.setLeftButton(getString(R.string.back),
						new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
							}
						});
				dialog.showInActivity(getActivity());
			}
		});
		
		aFundCodeText = (TextView)rootView.findViewById(R.id.aFundCode);
		aFundNameText = (TextView)rootView.findViewById(R.id.aFundName);
		aNumText = (TextView)rootView.findViewById(R.id.aNumText);
		bFundCodeText = (TextView)rootView.findViewById(R.id.bFundCode);
		bFundNameText = (TextView)rootView.findViewById(R.id.bFundName);
		bNumText = (TextView)rootView.findViewById(R.id.bNumText);
		scaleText = (TextView)rootView.findViewById(R.id.scaleText);
	}
	
	/**初始化账户*/
	private void initAccountSpinner() {
		// Each entry reads "market name + space + account", which lets handleResponse later find
		// the row by a substring match on the account.
		ArrayList<String> list = new ArrayList<String>();
		if (TradeManager.accounts != null) {
			for (int i = 0; i < TradeManager.accounts.length; i++) {
				list.add(TradeManager.getMarketName(TradeManager.accounts[i][0]) + " "
						+ TradeManager.accounts[i][1]);
			}
		}
		spAccount.setEditable(false);
		spAccount.setData(list, 0, true);
		spAccount
				.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener() {
					@Override
					public void onItemChange(String text, int position) {
						if (text == null)
							return;
						// Position indexes TradeManager.accounts directly, because the list was
						// built in the same order.
						marketCode = TradeManager.accounts[position][0];
						shareholderAccount = TradeManager.accounts[position][1];
						
					}
				});
	}

	/**
	 * Builds and sends the split or merge order. A null argument builds a new "12908" request from
	 * the form, with "1026" set to 2 for merge and 1 for split. A non-null argument is a
	 * resubmission from the warning dialog, in which only "1396" changes. Under channel 8647 it
	 * starts at "1" and goes up by one on each resubmission, so "1" becomes "2"; under any other
	 * channel it is empty.
	 */
	public void submitOrder(TradeResult fundResult) {
		pendingFunction = 11116;
		String upfont = amountInput.getText().toString();
		
		switch (mode) {
		case 71:
			if (fundResult == null) {
				fundResult = TradeManager
					.createRequest("12908")
					.put("1026", 2)
					.put("1021",
						marketCode)
					.put("1019",
						shareholderAccount)
					.put("1090", fundCodeInput.getText().toString())
					.put("2315", "")
					.put("1036",
						fundCodeInput.getText().toString())
					.put("1040", upfont);
    			if(AppConfig.getChannelId() == 8647){
    				fundResult.put("1396","1");
    			}else{
    				fundResult.put("1396","");
    			}
			}else{
				// 重复提交时递增 1396 字段
				if(AppConfig.getChannelId() == 8647){
					// parseInt reads the value stored by the previous submission, so the
					// resubmitted packet carries the next number.
					fundResult.put("1396",""+(Integer.parseInt(fundResult.get("1396"))+1));
				}else{
					fundResult.put("1396","");
				}
			}
			break;
		case 70:
			if (fundResult == null) {
				fundResult = TradeManager
						.createRequest("12908")
						.put("1026", 1)
						.put("1021",
							marketCode)
						.put("1019",
							shareholderAccount)
						.put("1090", fundCodeInput.getText().toString())
						.put("2315", "")
						.put("1036",
							fundCodeInput.getText().toString())
						.put("1040", upfont);
				if(AppConfig.getChannelId() == 8647){
	    			fundResult.put("1396","1");
	    		}else{
	    			fundResult.put("1396","");
	    		}
			}else{
				if(AppConfig.getChannelId() == 8647){
					fundResult.put("1396",""+(Integer.parseInt(fundResult.get("1396"))+1));
				}else{
					fundResult.put("1396","");
				}
			}
			break;
		default:
			fundResult = null;
			break;
		}
		// An unknown mode sends nothing and clears the pending marker so no timeout message
		// follows.
		if (fundResult == null) {
			pendingFunction = -1;
			return;
		}
		
		TradePacket[] packets = new TradePacket[] {
		new TradePacket(fundResult.toBytes()) };
		submitRequest = new TradeRequest2(packets);
		registRequestListener(submitRequest);
		// Storing the result on the request lets the response handler hand the same object back to
		// submitOrder for resubmission.
		submitRequest.setExtraData(fundResult);
		sendRequest(submitRequest, true);
		// The form is cleared as soon as the order is sent. Clearing the code field also fires the
		// text watcher with length 0.
		resetForm();
	}
	
	/**
	 * First step of the lookup chain. Its reply sets the fund name and account, then calls
	 * queryCanBuy.
	 */
	public void queryFundName() {
		pendingFunction = 11102;
		String fundCode = fundCodeInput.getText().toString();
		TradeResult tr = TradeManager.createRequest("11102")
				.put("1003", "0").put("1036", fundCode);
		TradePacket[] packets = new TradePacket[] {
		new TradePacket(tr.toBytes()) };
		fundInfoRequest = new TradeRequest2(packets);
		registRequestListener(fundInfoRequest);
		sendRequest(fundInfoRequest, true);
	} 
	
	/**
	 * Third step of the chain, sent once the available amount has been shown, so the split
	 * calculation can read it.
	 */
	public void queryScale() {
		pendingFunction = 18010;
		String fundCode = fundCodeInput.getText().toString();
		TradeResult tr = TradeManager.createRequest("18010")
				.put("1090", fundCode).put("1972", "")
				.put("1206","0").put("1277","20");
		TradePacket[] packets = new TradePacket[] {
		new TradePacket(tr.toBytes()) };
		scaleRequest = new TradeRequest2(packets);
		registRequestListener(scaleRequest);
		sendRequest(scaleRequest, true);
	}
	
	/**
	 * Second step of the chain. "1026" uses the same 2/1 values as submitOrder, and any other mode
	 * leaves it out.
	 */
	public void queryCanBuy() {
		pendingFunction = 11102;
		TradeResult tr = TradeManager.createRequest("12922")
				.put("1021", marketCode).put("1019", shareholderAccount)
				.put("1041", "").put("6125", "").put("2315", "")
				.put("1090", fundCodeInput.getText().toString());
		if (mode == 71) {
			tr.put("1026", 2);
		} else if (mode == 70) {
			tr.put("1026", 1);
		}
		TradePacket[] packets = new TradePacket[] {
		new TradePacket(tr.toBytes()) };
		canBuyRequest = new TradeRequest2(packets);
		registRequestListener(canBuyRequest);
		sendRequest(canBuyRequest, true);
	}
	
	/**
	 * Puts every field back to its empty or "--" state. It is called both after sending and when
	 * the submit reply arrives.
	 */
	private void resetForm() {
		selectedFundCode = null;
		fundCodeInput.setText("");
		availableAmountText.setText("");
		amountInput.setText("");
		fundNameText.setText("\t\t\t\t");
		aFundCodeText.setText("--");
		aFundNameText.setText("--");
		aNumText.setText("--");
		bFundCodeText.setText("--");
		bFundNameText.setText("--");
		bNumText.setText("--");
		scaleText.setText("--");
	}
	
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Any reply clears the marker, whatever request it belongs to.
		pendingFunction = -1;
		TradePacket wrapper = ((PacketResponse2) response).getPacket();
		if (wrapper == null) {
			return;
		}
		if (request == fundInfoRequest) {
			byte[] data = wrapper.getPayload();
			TradeResult tr = TradeResult.parse(data);
			tr.isSuccess();
			if (tr.getRowCount() == 0) {
				return;
			}
			String marketCode = tr.getString(0, "1021");
			if (TradeManager.accounts.length > 0) {
				// Scans accounts from last to first. It stops at the first matching market flagged
				// "1"; if none is flagged, the lowest-index match wins. For example, with matches
				// at 0 and 2 and neither flagged, index 2 is visited and then 0, so 0's account
				// remains.
				for (int i = TradeManager.accounts.length - 1; i >= 0; i--) {
					if (TradeManager.accounts[i][0].equals(marketCode)) {
						String sign = TradeManager.accounts[i][2];
						// 如果市场股东代码首选标志为"1"
						if (sign != null && sign.equals("1")) {
							this.shareholderAccount = TradeManager.accounts[i][1];
							break;
						} else {
							this.shareholderAccount = TradeManager.accounts[i][1];
						}
					}
				}
				// Moves the spinner to the first entry whose text contains the chosen account.
				ArrayList<String> list = spAccount.getDataList();
				for (int i = 0; i < list.size(); i++) {
					String text = list.get(i);
					if (text.contains(this.shareholderAccount)) {
						spAccount.setData(spAccount.getDataList(), i, true);
						break;
					}
				}
			}
			fundNameText.setText(tr.getString(0, "1037"));
			selectedFundCode = tr.getString(0, "1021");
			fundInfoLoaded = true;
			queryCanBuy();
		} else if (request == canBuyRequest) {
			TradeResult tr = TradeResult.parse(wrapper.getPayload());
			if (tr.getRowCount() == 0) {
				// An empty result is shown as zero available shares.
				availableAmountText.setText("0");
			} else {
				availableAmountText.setText(tr.getString(0, "1462"));	//可用份额
			}
			queryScale();
		} else if (request == submitRequest) {
			resetForm();
			byte[] data = wrapper.getPayload();
			TradeResult tr = TradeResult.parse(data);
			if (AppConfig.getChannelId() == 8647) {
				if(tr.isSuccess()){
					try{
						String nullWarning = tr.getString(0,"1208");
						String acceptNo = tr.getString(0,"1042");
						// For channel 8647, a non-empty "1208" shows a prompt whose confirm button
						// resubmits the stored request with "1396" incremented. The return then
						// skips the success message.
						if (!TextUtils.isEmpty(nullWarning)) {
							BaseDialog dialog = new BaseDialog();
							dialog.setTitle("提示信息");
							dialog.setContentText(nullWarning);
							dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									submitOrder((TradeResult) request.getExtraData());
								}
							});
							dialog.setLeftButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
								}
							});
							dialog.setDismissListener(new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
								}
							});
							dialog.showInActivity(getActivity());
							return;
						}
	 					// A success message with the contract number from "1042" is shown when
	 					// that number is present, and a plain success message otherwise.
	 					if(!TextUtils.isEmpty(acceptNo)){
							showMessage("委托请求提交成功。合同号为："+ acceptNo, true);
						}else{
							showMessage("　　委托请求提交成功。", true);
						}
					}catch(Exception e){
					}
				}else{
					resetForm();
					promptTrade(tr.getMessage());
				}
			}else{
				if (tr.isSuccess()) {
					String acceptNo = tr.getString(0, "1042");
					promptTrade("委托请求提交成功。合同号为："+ acceptNo);
				} else {
					promptTrade(tr.getMessage());
				}
			}
		}else if (request == scaleRequest) {
			TradeResult tr = TradeResult.parse(wrapper.getPayload());
			// A failed or empty ratio reply resets every A/B field to "--".
			if (!tr.isSuccess() || tr.getRowCount() == 0) {
				aFundCodeText.setText("--");
				aFundNameText.setText("--");
				aNumText.setText("--");
				bFundCodeText.setText("--");
				bFundNameText.setText("--");
				bNumText.setText("--");
				scaleText.setText("--");
				return;
			}
			String ratio1 = tr.getString(0, "6114");
			String ratio2 = tr.getString(0, "6115");
			String fundCodeA = tr.getString(0, "6112");
			String fundNameA = tr.getString(0, "6122");
			String fundCodeB = tr.getString(0, "6113");
			String fundNameB = tr.getString(0, "6123");
			String numA = tr.getString(0, "6172");
			String numB = tr.getString(0, "6173");
			int valRatio1 = 0;
			int valRatio2 = 0;
			// The ratio is shown only when both parts are present. Integer.valueOf throws on text
			// that is not an integer.
			if (TextUtils.isEmpty(ratio1) || TextUtils.isEmpty(ratio2) ){
				scaleText.setText("--");
			}else{
				valRatio1 = Integer.valueOf(tr.getString(0, "6114"));
				valRatio2 = Integer.valueOf(tr.getString(0, "6115"));
				scaleText.setText(valRatio1 + ":" + valRatio2);
			}
			if (TextUtils.isEmpty(fundCodeA)){
				aFundCodeText.setText("--");
			}else{
				aFundCodeText.setText(fundCodeA);
			}
			if (TextUtils.isEmpty(fundNameA)){
				aFundNameText.setText("--");
			}else{
				aFundNameText.setText(fundNameA);
			}
			if (TextUtils.isEmpty(fundCodeB)){
				bFundCodeText.setText("--");
			}else{
				bFundCodeText.setText(fundCodeB);
			}
			if (TextUtils.isEmpty(fundNameB)){
				bFundNameText.setText("--");
			}else{
				bFundNameText.setText(fundNameB);
			}

			// Reads the available amount back from the screen and truncates any decimals, so
			// "1001.50" gives 1001. Unparseable text, such as an empty field, leaves 0.
			int fenNum = 0;
			try {
				fenNum = (int) Double.parseDouble(availableAmountText.getText().toString());
			} catch (NumberFormatException e) {
			}
			// In merge mode the server's own A and B quantities are shown. In split mode they are
			// worked out from the ratio.
			if (mode==71){
				if (TextUtils.isEmpty(numA)){
					aNumText.setText("--");
				}else{
					aNumText.setText(numA + "份");
				}
				if (TextUtils.isEmpty(numB)){
					bNumText.setText("--");
				}else{
					bNumText.setText(numB + "份");
				}
			}else if (mode==70){
				// A zero or missing ratio part would make the division below meaningless, so both
				// quantities show "--".
				if(valRatio1 == 0 || valRatio2 == 0){
					aNumText.setText("--");
					bNumText.setText("--");
				}else{
					// Integer division puts the rounding on A and the remainder on B. With a ratio
					// of 1:1 and 1001 shares, A gets 1*1001/2 = 500 and B gets 501.
					int numAL =  valRatio1 * fenNum / (valRatio1 + valRatio2);	//拆分A的份额
					int numBL =  fenNum - numAL;								//拆分B的份额
					String aNums = String.valueOf(numAL);
					String bNums = String.valueOf(numBL);
					aNumText.setText(aNums + "份");
					bNumText.setText(bNums + "份");
				}
			}
		}
	}
	
	
	@Override
	public void handleTimeout(Request r) {
		// 11102 covers both the fund-info and available-share queries, while 11116 means an order
		// was sent. Its message tells the user to check the order query, because the order may
		// have been accepted anyway.
		if (pendingFunction == 11102 || pendingFunction == 11110) {
			showMessageOnUi("网络中断，请设置网络连接");
		} else if (pendingFunction == 11116) {
			showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交  ");
		}
		pendingFunction = -1;
	}

	/**
	 * Posts the prompt through runOnUiThread, so handleTimeout can call it without being on the UI
	 * thread.
	 */
	private void showMessageOnUi(final String str) {
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				promptTrade(str);
			}
		});
	}
	
}
