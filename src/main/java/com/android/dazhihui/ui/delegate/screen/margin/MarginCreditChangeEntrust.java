/*
 * Fragment for a credit line change request. One layout serves type 0 (融资), type 1 (融券) and type 3
 * (总), chosen by the type argument, and labels, visible rows and checks also vary by channel id.
 * On lazy load it sends either a 12326 config query or a 12352 limit query, and handleResponse
 * fills the display fields and keeps the bounds from the reply. The submit button validates the
 * new amount, asks for confirmation and sends a 12420 request, and its reply triggers a fresh
 * query.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 授信变更
 */
public class MarginCreditChangeEntrust extends TradeTabViewBaseFragment {

	/**
	 * 申请额度上限
	 */
	private String quotaLimit;
	/**
	 * 额度调整上限
	 */
	private String adjustUpperLimit;
	/**
	 * 额度调整下限
	 */
	private String adjustLowerLimit;
	/**
	 * Label and input of a row that is shown only when a type 3 limit reply carries a non-empty
	 * 6237 field.
	 */
	private TextView ptzhzcLabel;
	private EditText ptzhzcInput;
	/**
	 * 信用账户总资产
	 */
	private TextView xyzhzcLabel;
	/**
	 * 信用账户总资产
	 */
	private EditText xyzhzcInput;
	/**
	 * 当前额度
	 */
	private TextView dqedLabel;
	/**
	 * 当前额度
	 */
	private EditText dqedInput;
	/**
	 * 已用额度
	 */
	private TextView yyedLabel;
	/**
	 * 已用额度
	 */
	private EditText yyedInput;
	/**
	 * 申请额度上限
	 */
	private TextView ksqedsxLabel;
	/**
	 * 申请额度上限
	 */
	private EditText ksqedsxInput;
	/**
	 * 额度变更
	 */
	private TextView edbgLabel;
	/**
	 * 额度变更
	 */
	private EditText edbgInput;
	/**
	 * 提交
	 */
	private Button submitButton;
	/**
	 * Made visible only by a type 3 limit reply with a non-empty 6237 value.
	 */
	private TableRow ptzhzcRow;
	/**
	 * 信用账户总资产
	 */
	private TableRow xyzhzcRow;
	/**
	 * 当前额度
	 */
	private TableRow dqedRow;
	/**
	 * 已用额度
	 */
	private TableRow yyedRow;
	/**
	 * Shown only for type 3 on channel 8660, where its input receives field 2440 from the limit
	 * reply.
	 */
	private TableRow sxckxsRow;
	/**
	 * 申请额度上限
	 */
	private TableRow ksqedsxRow;
	private TextView sxckxsLabel;
	private EditText sxckxsInput;
	/**
	 * 查询请求
	 */
	private TradeRequest2 configRequest = null;
	/**
	 * 查询额度上限请求
	 */
	private TradeRequest2 limitRequest = null;
	/**
	 * 提交请求
	 */
	private TradeRequest2 submitRequest = null;
	
	/**
	 * Word inserted into the labels and the confirm dialog. It is empty for type 0 on channel 8650
	 * and is not set by setupView for types other than 0, 1 and 3.
	 */
	String creditType;
	/**
	 * 页面类型
	 */
	private int entrustType;
	
	/**
	 * Read from the activity intent's sdxjym extra. When it is non-null it is sent as field 6225
	 * on submit.
	 */
	private String sdxjymValue;
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		 // Arguments are parsed first because setupView reads entrustType, and markReady is called
		 // only after the views are bound and set up.
		 parseArguments(getArguments());
		 View mView = paramLayoutInflater.inflate(R.layout.margin_credit_change_entrust, null);
		 bindViews(mView);
		 setupView();
		 super.markReady();
		return mView;
	}
	
	@Override
	public void lazyLoad() {
		requestQuery();
	}
	
	/**
	 * 接收参数
	 * 
	 * @param paramBundle
	 */
	private void parseArguments(Bundle paramBundle) {
		// Without arguments or a type key, entrustType stays 0, the 融资 variant.
		if (paramBundle != null) {
			this.entrustType = paramBundle.getInt("type", 0);
		}
	}
	
	/**
	 * 初始化组件
	 */
	private void bindViews(View view){
		this.ptzhzcLabel = (TextView) view.findViewById(R.id.tv_ptzhzc);
		this.ptzhzcInput = (EditText) view.findViewById(R.id.et_ptzhzc);
		this.ptzhzcRow = (TableRow) view.findViewById(R.id.tr_ptzhzc);
		this.xyzhzcLabel = (TextView) view.findViewById(R.id.tv_xyzhzc);
		this.xyzhzcInput = (EditText) view.findViewById(R.id.et_xyzhzc);
		this.xyzhzcRow = (TableRow) view.findViewById(R.id.tr_xyzhzc);
		this.dqedLabel = (TextView) view.findViewById(R.id.tv_dqed);
		this.dqedInput = (EditText) view.findViewById(R.id.et_dqed);
		this.dqedRow = (TableRow) view.findViewById(R.id.tr_dqed);
		this.yyedInput = (EditText) view.findViewById(R.id.et_yyed);
		this.yyedLabel = (TextView) view.findViewById(R.id.tv_yyed);
		this.yyedRow = (TableRow) view.findViewById(R.id.tr_yyed);
		this.sxckxsRow = (TableRow) view.findViewById(R.id.tr_sxckxs);
		this.sxckxsInput = (EditText) view.findViewById(R.id.et_sxckxs);
		this.sxckxsLabel = (TextView) view.findViewById(R.id.tv_sxckxs);
		this.ksqedsxRow = (TableRow) view.findViewById(R.id.tr_ksqedsx);
		this.ksqedsxInput = (EditText) view.findViewById(R.id.et_ksqedsx);
		this.ksqedsxLabel = (TextView) view.findViewById(R.id.tv_ksqedsx);
		this.edbgInput = (EditText) view.findViewById(R.id.et_edbg);
		this.edbgLabel = (TextView) view.findViewById(R.id.tv_edbg);
		this.submitButton = (Button) view.findViewById(R.id.btn);
	}
	
	/**
	 * 组件初始化
	 */
	private void setupView() {
		Bundle bundleExtra = getActivity().getIntent().getExtras();
		if (bundleExtra != null) {
			sdxjymValue = bundleExtra.getString("sdxjym");
		}
		// For example, type 1 gives creditType 融券, so the labels read 当前融券额度, 已用融券额度 and 融券额度变更.
		switch(entrustType){
		case 0:
			creditType="融资";
			if(AppConfig.getChannelId() == 8650){
				creditType="";
			}
			break;
		case 1:
			creditType="融券";
			break;
		case 3:
			creditType="总";
			break;
		}
		this.dqedLabel.setText("当前" + creditType + "额度");
		this.yyedLabel.setText("已用" + creditType + "额度");
		this.edbgLabel.setText(creditType + "额度变更");
		
		// On channel 8650 this replaces the change label set just above.
		if(AppConfig.getChannelId() == 8650){
			this.edbgLabel.setText("申请额度调整");
			edbgInput.setHint("请输入新额度");
		}
		
		// 授信调整
		if(entrustType == 3){
			// 显示信用账户总资产
			xyzhzcRow.setVisibility(View.VISIBLE);
			// The type 3 label wording differs only for channel 8626.
			if(AppConfig.getChannelId() == 8626){
				ksqedsxLabel.setText("申请额度上限");
			}else {
				ksqedsxLabel.setText("申请总额度上限");
			}
			// 隐藏已用额度
			yyedRow.setVisibility(View.GONE);
			if(AppConfig.getChannelId() == 8660){
				sxckxsRow.setVisibility(View.VISIBLE);
			}
		}else {
			// 以下版本显示申请额度上限
			if(AppConfig.getChannelId() == 8661
					||  AppConfig.getChannelId() == 8621
					|| AppConfig.getChannelId() == 8662
					|| AppConfig.getChannelId() == 8651){
				ksqedsxRow.setVisibility(View.VISIBLE);
			}
			else if(AppConfig.getChannelId() == 8626 && entrustType == 0){
				// 显示信用账户总资产
				xyzhzcRow.setVisibility(View.VISIBLE);
				ksqedsxLabel.setText("申请额度上限");
				ksqedsxRow.setVisibility(View.VISIBLE);
				// 隐藏已用额度
				yyedRow.setVisibility(View.GONE);
			}
			else {
				// Any other channel hides the limit row for types 0 and 1, and channel 8626 with
				// type 1 also ends up here.
				ksqedsxRow.setVisibility(View.GONE);
			}
		}
		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// An empty amount stops submission before any limit check.
				if (edbgInput.getText().toString().length() == 0) {
					promptTrade("请输入变更后新额度！");
					return;
				}
				// 授信调整
				if (3 == entrustType) {
					// For type 3 the upper bound is quotaLimit (1476) on channel 8660 and
					// adjustUpperLimit (6235) elsewhere. Each bound is checked only when both it
					// and the input parse above zero. Example: with an upper bound of 500000, an
					// input of 600000 gives 100000 > 0 and is rejected. An input of 505000 passes
					// both bounds, but 505000 % 10000 = 5000 fails the multiple-of-10000 check.
					String str = edbgInput.getText().toString();
					String addition;
					if (AppConfig.getChannelId() == 8660) {
						addition = quotaLimit;
					} else {
						addition = adjustUpperLimit;
					}
					if (addition != null && Functions.parseFloat(addition) > 0 && Functions.parseFloat(str) > 0
							&& Functions.subtract(str, addition).floatValue() > 0) {
						promptTrade("申请额度超过额度调整上限！");
						return;
					} else if (adjustLowerLimit != null && Functions.parseFloat(adjustLowerLimit) > 0
							&& Functions.parseFloat(str) > 0 && Functions.subtract(adjustLowerLimit, str).floatValue() > 0) {
						promptTrade("申请额度低于额度调整下限！");
						return;
					} else if (com.android.dazhihui.util.NumberUtils.parseDouble(str) % 10000 > 0) {
						promptTrade("申请额度必须为万的整数倍！");
						return;
					}
				} else if (AppConfig.getChannelId() == 8651) {
					// Channel 8651 compares the amount with the value shown in the limit input and
					// skips the check when that input is blank.
					if (ksqedsxInput.getText().toString().trim().length() >0 && com.android.dazhihui.util.NumberUtils.parseDouble(edbgInput.getText().toString())
							> com.android.dazhihui.util.NumberUtils.parseDouble(ksqedsxInput.getText().toString().trim())) {
						promptTrade("申请额度超过额度调整上限！");
						return;
					}
				}else if(AppConfig.getChannelId() == 8626){
					// Channel 8626 repeats the type 3 checks for type 0 only, with quotaLimit as
					// the upper bound; type 1 on this channel goes straight to the dialog.
					if (entrustType == 0) {
						String str = edbgInput.getText().toString();
						String addition= quotaLimit;
						if (addition != null && Functions.parseFloat(addition) > 0 && Functions.parseFloat(str) > 0
								&& Functions.subtract(str, addition).floatValue() > 0) {
							promptTrade("申请额度超过额度调整上限！");
							return;
						} else if (adjustLowerLimit != null && Functions.parseFloat(adjustLowerLimit) > 0
								&& Functions.parseFloat(str) > 0 && Functions.subtract(adjustLowerLimit, str).floatValue() > 0) {
							promptTrade("申请额度低于额度调整下限！");
							return;
						} else if (com.android.dazhihui.util.NumberUtils.parseDouble(str) % 10000 > 0) {
							promptTrade("申请额度必须为万的整数倍！");
							return;
						}
					}
				}
				// Reached only when every check that applies has passed.
				showConfirmDialog();
			}
		});
	}
	/**
	 * 清除输入框
	 */
	private void clearInputs() {
		this.ptzhzcInput.setText("");
		this.xyzhzcInput.setText("");
		this.dqedInput.setText("");
		this.yyedInput.setText("");
		this.ksqedsxInput.setText("");
		this.edbgInput.setText("");
	}

	/**
	 * 提交前的确认对话框
	 */
	private void showConfirmDialog() {
		// Only the current and new amounts are shown. 申请 submits with the sdxjym value read in
		// setupView, and cancel sends nothing.
		DialogModel model = DialogModel.create();
		model.add("当前" + creditType + "额度:", this.dqedInput.getText().toString());
		model.add("变更后新额度:", this.edbgInput.getText().toString());
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("授信变更");
		dialog.setTableData(model.getTableList());
		dialog.setRightButton("申请", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				submitEntrust(sdxjymValue);
			}
		});
		dialog.setLeftButton(getString(R.string.cancel), null);
		dialog.showInActivity(getActivity());
	}
	
	/**
	 * 初始化页面数据
	 */
	private void requestQuery() {
		// Channels 8661, 8621 and 8662 use the 12326 query, whose reply fills fields only for
		// types 0 and 1; every other channel uses the 12352 limit query.
		if (AppConfig.getChannelId() == 8661
				||  AppConfig.getChannelId() == 8621
				|| AppConfig.getChannelId() == 8662) {
			loadIfReady();
		} else {
			onVisibilityLost();
		}
	}
	
	public void loadIfReady() {
		// Sends 12326 with field 1028 set to 0. The stored configRequest is what handleResponse
		// compares against to route the reply.
		TradeResult tradeResult = TradeManager.createRequest("12326").put("1028", 0);
		TradePacket request = new TradePacket(tradeResult.toBytes());
		TradePacket [] packets = {request};
		configRequest = new TradeRequest2(packets);
		configRequest.setResponseListener(this);
		sendRequest(configRequest, true);
	}
	
	public void onVisibilityLost() {
		// 额度调整上限、下限查询
		TradeResult tradeResult = TradeManager.createRequest("12352");
		TradePacket request = new TradePacket(tradeResult.toBytes());
		TradePacket [] packets = {request};
		limitRequest = new TradeRequest2(packets);
		limitRequest.setResponseListener(this);
		sendRequest(limitRequest, true);
	}
	
	/**
	 * 提交
	 */
	public void submitEntrust(String sdxjymValue) {
		// Type 0 sends the amount in 1475 with 1026 = 1, copied to 1876 on channel 8662 and to
		// 1485 and 1876 on channel 8650. Type 1 sends it in 1485 with 1026 = 2, and type 3 sends
		// it in 1876 with 1026 = 3. Any other type sends 1026 = 1, and unused fields go out as
		// empty strings.
		int type = 3;
		String sqxyze="";	// 1475
		String sqxyzxzak="";// 1485
		String sqrqak="";	// 1876
		switch(entrustType){
		case 0:
			sqxyze = edbgInput.getText().toString();
			if(AppConfig.getChannelId() == 8662){
				sqrqak = sqxyze;
			}else if(AppConfig.getChannelId() == 8650){
				sqxyzxzak = sqxyze;
				sqrqak = sqxyzxzak;
			}
			type = 1;
			break;
		case 1:
			type = 2;
			sqxyzxzak = edbgInput.getText().toString();
			break;
		case 3:
			sqrqak = edbgInput.getText().toString();
			break;
		default:
			type = 1;
			break;
		}
		TradeResult tradeResult = TradeManager.createRequest("12420")
				.put("1026", type)
				.put("1475", sqxyze)
				.put("1485", sqxyzxzak)
				.put("1876", sqrqak);
		if (sdxjymValue != null) {
			tradeResult.put("6225", sdxjymValue);
		}
		TradePacket request = new TradePacket(tradeResult.toBytes());
		TradePacket [] packets = {request};
		submitRequest = new TradeRequest2(packets);
		submitRequest.setResponseListener(this);
		sendRequest(submitRequest, true);
		// Inputs are cleared right after sending, before the reply arrives. The query that follows
		// the reply fills the display fields again.
		clearInputs();
	}
	
	@Override
	public void handleResponse(Request paramRequest, Response paramResponse) {
		super.handleResponse(paramRequest, paramResponse);
		PacketResponse2 hsResponse = (PacketResponse2) paramResponse;
		TradePacket tradePacket = hsResponse.getPacket();
		// A reply without a packet is dropped without any prompt.
		if (tradePacket == null) {
			return;
		}
		TradeResult tradeResult = TradeResult.parse(tradePacket.getPayload());
		// Replies are matched by identity with the stored request objects, and a reply to any
		// other request is ignored here.
		if (paramRequest == configRequest) {
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getMessage());
				return;
			}
			// Type 3 has no case, so a config reply leaves its fields as they are.
			switch (entrustType) {
			case 0:
				this.dqedInput.setText(tradeResult.getString(0, "1475", ""));
				this.yyedInput.setText(tradeResult.getString(0, "1542", ""));
				this.ksqedsxInput.setText(tradeResult.getString(0, "1713", ""));
				break;
			case 1:
				this.dqedInput.setText(tradeResult.getString(0, "1485", ""));
				this.yyedInput.setText(tradeResult.getString(0, "1543", ""));
				this.ksqedsxInput.setText(tradeResult.getString(0, "1714", ""));
				break;
			} 
		} else if (paramRequest == limitRequest) {
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getMessage());
				return;
			}
			switch(entrustType){
			case 0:
				// For type 0 the 1476 limit is kept raw for validation, while the displayed copy
				// is formatted with formatAmount.
				this.xyzhzcInput.setText(Functions.formatAmount(tradeResult.getString(0, "1238", "")));
				this.adjustLowerLimit = tradeResult.getString(0, "6236", "");
				this.dqedInput.setText(tradeResult.getString(0, "1475", ""));
				this.yyedInput.setText(tradeResult.getString(0, "1836", ""));
				this.quotaLimit=tradeResult.getString(0, "1476", "");
				this.ksqedsxInput.setText(Functions.formatAmount(this.quotaLimit));
				break;
			case 1:
				this.dqedInput.setText(tradeResult.getString(0, "1485", ""));
				this.yyedInput.setText(tradeResult.getString(0, "1835", ""));
				this.ksqedsxInput.setText(tradeResult.getString(0, "1486", ""));
				break;
			case 3:
				// For type 3, a non-empty 6237 reveals the extra row, and 1476, 6235 and 6236 are
				// kept as the bounds that submit validation uses. The limit input shows 1476 on
				// channel 8660 and 6235 elsewhere.
				String qssOutputCCCollatera = tradeResult.getString(0, "6237", "");
				if (qssOutputCCCollatera.length() > 0) {
					this.ptzhzcRow.setVisibility(View.VISIBLE);
					this.ptzhzcInput.setText(qssOutputCCCollatera);
				}
				this.quotaLimit=tradeResult.getString(0, "1476", "");
				this.adjustUpperLimit=tradeResult.getString(0, "6235", "");
				this.adjustLowerLimit=tradeResult.getString(0, "6236", "");
				this.xyzhzcInput.setText(tradeResult.getString(0, "1238", ""));
				this.dqedInput.setText(tradeResult.getString(0, "1705", ""));
				if (AppConfig.getChannelId() == 8660) {
					this.ksqedsxInput.setText(quotaLimit);
					this.sxckxsInput.setText(tradeResult.getString(0, "2440", ""));
				} else {
					this.ksqedsxInput.setText(adjustUpperLimit);
				}
			}
		} else if (paramRequest == submitRequest) {
			// Failure shows the server message, and success shows the entrust number from field
			// 1042 when it is present. In both cases the page is queried again.
			if (!tradeResult.isSuccess()) {
				promptTrade(tradeResult.getMessage());
			} else {
				String entrustCode = tradeResult.getString(0, "1042");
				if (!TextUtils.isEmpty(entrustCode)) {
					showMessage("　　委托请求提交成功。\n" + "委托编号为：" + entrustCode, true);
				} else {
					showMessage("　　委托请求提交成功。", true);
				}
			}
			// 重新请求数据
			requestQuery();
		}
	}
}
