/*
 * Shows a transfer form that moves money from the trading account to a chosen bank entry, with an
 * amount, fund and bank password fields, a balance line and an optional service-phone link. Bank
 * entries come from the host TransferMenuNew activity (displayNames, accountKeys, currencyTypes,
 * bankCodes, queryResult). queryBankInfo sends a balance query, and handleResponse caches its rows
 * in bankList or bankDetailList, depending on the channel id. It then selects a dropdown item,
 * whose listener fills the balance and password fields. The confirm button runs validation, then
 * showConfirmDialog, then submitTransfer, and the transfer reply clears the inputs and queries the
 * balances again.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Most behaviour branches on AppConfig.getChannelId(), and the dropdown position is used as an
 * index into the host activity's parallel lists, so those lists must stay in the same order as
 * displayNames.
 */
public class StockToBankFragment extends DelegateBaseFragment implements OnClickListener{

	private View rootView;
	private String[] currencyNames= {"人民币","美元", "港币"} ;
	private LinearLayout accountLayout;
	private EditText accountNameEdit;
	/**
	 * Its selected position is the index used for every host-activity list read in this class.
	 */
	public DropDownEditTextView bankNameView;
	/**
	 * Rows of {field "1017", field "1079"}, filled only for channels 8647, 8624, 8661, 8662, 8678
	 * and 8650.
	 */
	private String[][] bankList;
	private EditText moneyEdit;
	private EditText fundPasswordEdit;
	private EditText bankPasswordEdit;
	private TextView totalSumView;
	private TextView transferAllView;
	private Button confirmButton;
	/**
	 * Result of the last transfer reply; the balance branch of handleResponse uses a local of the
	 * same name and leaves this field unchanged.
	 */
	private TradeResult queryResult;
	/**
	 * Replaced on every query, and handleResponse compares by identity, so a reply to an older
	 * query matches no branch and is ignored.
	 */
	private TradeRequest2 bankListRequest;
	private TradeRequest2 bankListRetryRequest;
	private TradeRequest2 transferRequest;
	private View divider;
	/**
	 * Row count of the last successful balance reply.
	 */
	private int bankCount;
	/**
	 * Rows of {"1017", "1028", "1415", "1079"}, filled only for channels 8682, 8704, 8617, 8621,
	 * 8677, 8663, 8671 and 8657.
	 */
	private String[][] bankDetailList;
	private TextView phoneView;
	private LinearLayout tipLayout;
	private TextView tipView;
	private TextView tipTitleView;
	/**
	 * HTTP request for the hotline; its reply is decoded as JSON in handleResponse.
	 */
	HttpRequest bankInfoRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		rootView =	inflater.inflate(R.layout.transfer_layout_two, container, false);
		accountLayout = (LinearLayout) rootView.findViewById(R.id.page_two_ll_accout);
		bankNameView = (DropDownEditTextView) rootView.findViewById(R.id.page_two_bankname);
		divider = rootView.findViewById(R.id.divide_line1);
		moneyEdit = (EditText) rootView.findViewById(R.id.page_two_money);
		fundPasswordEdit = (EditText) rootView.findViewById(R.id.page_two_pw);
		bankPasswordEdit = (EditText) rootView.findViewById(R.id.page_two_pw2);
		totalSumView = (TextView) rootView.findViewById(R.id.total_sum_id);
		transferAllView = (TextView) rootView.findViewById(R.id.tv_transferAll);
		confirmButton = (Button) rootView.findViewById(R.id.tf_btn_two);
		tipView = (TextView) rootView.findViewById(R.id.tv_tip);
		tipTitleView = (TextView) rootView.findViewById(R.id.tv_tip_title);
		tipLayout = (LinearLayout) rootView.findViewById(R.id.linear_tip);
		phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
		// Channel 8650 reveals the tip views; on other channels they keep the layout's own
		// visibility.
		if (AppConfig.getChannelId() == 8650) {
			tipView.setVisibility(View.VISIBLE);
			tipTitleView.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.VISIBLE);
		}
		initListeners();
		initAccountView();
		return rootView;		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(bankNameView != null){
			// A 500 ms delayed message makes refreshHandler re-apply the dropdown data with the
			// current selection.
			refreshHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	@Override
	public void onFragmentChanged(boolean isVisibleToUser) {
		super.onFragmentChanged(isVisibleToUser);
		// Runs only when the fragment becomes hidden, and the tag -1 makes handleResponse use its
		// default-selection rules instead of a fixed position.
		if(isVisibleToUser == false) {
			refreshHandler.sendEmptyMessageDelayed(0, 500);
			queryBankInfo(-1);
		}
	}
	//初始化资金账号或营业部及帐号
	private void initAccountView(){
		bankNameView.setEditable(false);
		bankNameView.setupDropDown();	
		if(AppConfig.getChannelId() == 8647){
			accountLayout.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			accountNameEdit = (EditText) rootView.findViewById(R.id.page_two_accoutname);
			accountNameEdit.setText("资金账号");
			accountNameEdit.setEnabled(false);
		}else{
			accountLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}
	
	
	private void initListeners(){
		transferAllView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		BankItemChangeListener l = new BankItemChangeListener();
		bankNameView.setOnItemChangeListener(l);
		// The amount watcher is attached only on channel 8678.
		if(AppConfig.getChannelId() == 8678){
			moneyEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A lone "." is cleared, so the field never starts with a bare decimal point.
					if(s.toString().trim().substring(0).equals(".")) {
						moneyEdit.setText("");
						return;
					}
					// 最多保留两位小数
			        if (s.toString().contains(".")) {
			            // Keeps at most two decimals, e.g. "12.345": 6 - 1 - 2 = 3 > 2, so the
			            // text becomes subSequence(0, 5) = "12.34" and the cursor moves to the
			            // end; the nested callback then sees two decimals and changes nothing.
			            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
			            	CharSequence c = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
			            	moneyEdit.setText(c);
			            	moneyEdit.setSelection(c.length());
			            }
			        }
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tf_btn_two:
			// Submission needs the host activity's displayNames to be non-null.
			if(!hasBankList()) {
				Toast toast = Toast.makeText(getActivity(), "　　没能获取可用的银行列表信息，请重试。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}if ((AppConfig.getChannelId() == 8678&&moneyEdit.getText().length() == 0)||moneyEdit.getText().toString().equals(".")||NumberUtils.parseDouble(moneyEdit.getText().toString()) == 0) {
				Toast toast = Toast.makeText(getActivity(), "　　您输入的金额错误，必须大于0", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			showConfirmDialog();
			break;
		case R.id.tv_transferAll:
			// Copies the shown balance text into the amount field as-is.
			String total = totalSumView.getText().toString();
			moneyEdit.setText(total);
			// The cursor is placed at the end only when there is text to place it after.
			if (!TextUtils.isEmpty(total))
			{
				moneyEdit.setSelection(total.length());
			}
			break;
		case R.id.tv_phone:
			// Offers to dial the number currently shown in phoneView.
			BaseDialog baseDialog = new BaseDialog();
			baseDialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
			baseDialog.setContentText("欢迎拨打"+getString(R.string.app_name)+"客服热线 电话:"+phoneView.getText().toString());
			baseDialog.setRightButton("拨打电话", new BaseDialog.DialogListener() {

				@Override
				public void onListener() {
					callPhone(phoneView.getText().toString());

				}
			});
			baseDialog.setLeftButton("取消", null);
			baseDialog.showInActivity(getActivity());
		}
	}

	/**
	 * Builds a new PermissionRequester on each call; only once CALL_PHONE is granted does it start
	 * ACTION_CALL with a tel: URI, and a denial shows the rationale instead.
	 */
	private void callPhone(String phone) {
		final String finalPhone = phone;
		permissionUtil = new PermissionRequester(this, new String[] {
				Manifest.permission.CALL_PHONE }, new PermissionRequester.Callback() {
			@Override
			public void onGranted(boolean toast, int code) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + finalPhone));
				startActivity(phoneIntent);
			}

			@Override
			public void onDenied(List<String> permissions) {
				permissionUtil.showRationale(permissions, true);
			}
		});
		permissionUtil.request();
	}

	/**
	 * Checks the amount and the enabled password fields before showing anything, so an invalid
	 * form gets a toast or prompt and no dialog.
	 */
	public void showConfirmDialog(){
		final Dialog dialog = new Dialog(getActivity());
	     
		//获取布局
	    LayoutInflater inflater = LayoutInflater.from(getActivity());
	    View view = inflater.inflate(R.layout.transfer_dialog, null);
	    //自定义对话框
	    
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setContentView(view);
		dialog.setTitle("提示信息");
		// This local TextView hides the bankNameView field, so the dropdown is reached through
		// StockToBankFragment.this below.
		TextView bankNameView = (TextView)view.findViewById(R.id.transfer_banker_name);
		TextView bankNumberView = (TextView)view.findViewById(R.id.transfer_banker_number);
		TextView bankTypeView = (TextView)view.findViewById(R.id.transfer_banker_tips);
		//定义转账需要的资金密码、转账金额、银行密码等
		String bankPassword =  bankPasswordEdit.getText().toString();
		String fundPassword =  fundPasswordEdit.getText().toString();
		
		String money = "转账金额：" + moneyEdit.getText().toString();
		String bankName = StockToBankFragment.this.bankNameView.getCurrentItem().toString();
	
		
		if(moneyEdit.getText().toString().length() == 0){
			showShortToast("   请输入转账金额");
			return;
		}
		// A password is required only while its field is enabled, which updatePasswordFields
		// decides per bank entry.
		if((fundPasswordEdit.isEnabled()&&fundPassword.equals("")) || (bankPasswordEdit.isEnabled()&&bankPassword.equals(""))){
			showPromptDialog(10);
			return;
		}
		//对话框数据
		bankNumberView.setText(money);
		bankNameView.setText("银行名称：" + bankName);
		
		Button negativeButton = (Button) view.findViewById(R.id.transfer_negativeButton);
		final Button positiveButton = (Button) view.findViewById(R.id.transfer_positiveButton);
		//设置按钮监听
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog is dismissed right after submitTransfer returns, whether or not a request was
		// sent.
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitTransfer();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Until the host activity has loaded displayNames, confirm is refused.
	 */
	private boolean hasBankList() {
		return ((TransferMenuNew)getActivity()).displayNames != null;
	}
	/**
	 * The bank password field is left as it is.
	 */
	private void clearInputs() {
		fundPasswordEdit.setText("");
		moneyEdit.setText("");
	}
	
	/**
	 * Only the "1339" value of the host queryResult row at the selected position drives the
	 * fields: "0" neither password, "1" bank only, "2" fund only, "3" both; any other value leaves
	 * both fields unchanged. Every handled branch clears the text.
	 */
	private void updatePasswordFields(int postison) {
		// With no host result rows, the fields keep their current state.
		if(((TransferMenuNew)getActivity()).queryResult == null || ((TransferMenuNew)getActivity()).queryResult.getRowCount() == 0) {
			return;
		}
		String queryFundPasswordFlag = ((TransferMenuNew)getActivity()).queryResult.getString(postison, "1303");
		String queryBankPasswordFlag = ((TransferMenuNew)getActivity()).queryResult.getString(postison, "1339");
		String queryAccoutPasswordFlag = ((TransferMenuNew)getActivity()).queryResult.getString(postison, "1340");
		if(queryFundPasswordFlag != null && queryFundPasswordFlag.equals("")){

		}
		// A null or empty flag is treated as "2", so only the fund password is asked for.
		if((queryBankPasswordFlag == null) || (queryBankPasswordFlag.equals(""))){
			queryBankPasswordFlag = "2";
		}
		if(queryAccoutPasswordFlag != null && queryAccoutPasswordFlag.equals("")){

		}
		if(queryBankPasswordFlag.equals("0")){
			// Disabled fields show plain text so the "no input needed" hint reads normally.
			bankPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			bankPasswordEdit.setText("");
			bankPasswordEdit.setHint("无需填写");
			bankPasswordEdit.setEnabled(false);
			
			fundPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("无需填写");
			fundPasswordEdit.setEnabled(false);

		}else if(queryBankPasswordFlag.equals("1")){
			bankPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
			bankPasswordEdit.setText("");
			bankPasswordEdit.setHint("输入银行密码");
			bankPasswordEdit.setEnabled(true);
			
			fundPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("无需填写");
			fundPasswordEdit.setEnabled(false);

		}else if(queryBankPasswordFlag.equals("2")){
			bankPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
			bankPasswordEdit.setText("");
			bankPasswordEdit.setHint("无需填写");
			bankPasswordEdit.setEnabled(false);
			
			fundPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("输入资金密码");
			fundPasswordEdit.setEnabled(true);

		}else if(queryBankPasswordFlag.equals("3")){
			bankPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
			bankPasswordEdit.setText("");
			bankPasswordEdit.setHint("输入银行密码");
			bankPasswordEdit.setEnabled(true);
			
			fundPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
			fundPasswordEdit.setText("");
			fundPasswordEdit.setHint("输入资金密码");
			fundPasswordEdit.setEnabled(true);
		}

	}
	/**
	 * The listener is registered before sending so that the reply reaches handleResponse.
	 */
	private void requestServicePhone() {
		bankInfoRequest = new HttpRequest();
		bankInfoRequest.setUrl(AppConfig.getServicePhone());
		this.registRequestListener(bankInfoRequest);
		sendRequest(bankInfoRequest);
	}
	//获取可用余额
	public void queryBankInfo(int selection){
		if(!TradeManager.isLoggedIn()) {
			return;
		}
		// authMode 1 selects request type "12132", any other mode "11104".
		String type = TradeManager.authMode== 1?"12132":"11104";
		// Defaults are "1028"="0" and "1026"="0"; channels in the first list set "1026" to "1",
		// those in the second blank "1028", and 8647, 8677 and 8663 appear in both and get both
		// changes.
		TradeResult result = TradeManager.createRequest(type).put("1028","0").put("1026", "0").put("1234","1");
		if(AppConfig.getChannelId() == 8647||AppConfig.getChannelId() == 8624 || AppConfig.getChannelId() == 8661 || AppConfig.getChannelId() == 8662|| AppConfig.getChannelId() == 8677
				||AppConfig.getChannelId() == 8663||AppConfig.getChannelId() == 8650){
			result.put("1026","1");
		}
		if(AppConfig.getChannelId() == 8682 || AppConfig.getChannelId() == 8704||AppConfig.getChannelId() == 8617||AppConfig.getChannelId() == 8621
				||AppConfig.getChannelId() == 8647||AppConfig.getChannelId() == 8677 || AppConfig.getChannelId() == 8663||AppConfig.getChannelId() == 8671|| AppConfig.getChannelId() == 8657){
			result.put("1028","");
		}
		TradePacket[] packets = new TradePacket[] { new TradePacket(result.toBytes()) };
		bankListRequest = new TradeRequest2(packets);
		bankListRequest.setTag(selection);
		this.registRequestListener(bankListRequest);
		this.sendRequest(bankListRequest, true);
	}
	
	/**
	 * Re-queries with the current position as the tag, so channels that honour the tag keep the
	 * same item selected.
	 */
	public void refreshCurrentBank() {
		int index = bankNameView.getSelectedItemPosition();
		queryBankInfo(index);
	}

	/**
	 * A null host queryResult shows a closed-function prompt, and being logged out returns
	 * silently. If the host lists are missing, it asks the activity to reload them and sends
	 * nothing, so the user must confirm again.
	 */
	public void submitTransfer(){
		if(((TransferMenuNew)getActivity()).queryResult == null) {
			this.promptTrade("此功能已经关闭.");
			return;
		}
		if(!TradeManager.isLoggedIn()) {
			return;
		}
		// Despite their names, these hold the typed bank password, fund password and amount, sent
		// as "1189", "1031" and "1192".
		String queryBankPasswordFlag = bankPasswordEdit.getText().toString();
		String queryAccoutPasswordFlag = fundPasswordEdit.getText().toString();
		String queryMoney = moneyEdit.getText().toString();
		if(((TransferMenuNew)getActivity()).currencyTypes == null || ((TransferMenuNew)getActivity()).bankCodes == null){
			((TransferMenuNew)getActivity()).queryBankList();
		}else{
			// currencyTypes and bankCodes are indexed by the dropdown position, so they must
			// stay parallel to displayNames.
			int currencyType = ((TransferMenuNew)getActivity()).currencyTypes[bankNameView.getSelectedItemPosition()];
			String bankAccount = ((TransferMenuNew)getActivity()).bankCodes[bankNameView.getSelectedItemPosition()];
			String type = "11122";
			TradeResult result = TradeManager.createRequest(type)
					.put("1193", 1)
					.put("1186", bankAccount)
					.put("1189", queryBankPasswordFlag)
					.put("1031", queryAccoutPasswordFlag)
					.put("1192", queryMoney)
					.put("1028", currencyType);
			// Channel 8647 also sends the account edit text, which the item listener sets to the
			// selected account key.
			if (AppConfig.getChannelId() == 8647) {
				result.put("1017",accountNameEdit.getText().toString());
			}
			TradePacket[] packets = new TradePacket[] { new TradePacket(result.toBytes()) };
			transferRequest = new TradeRequest2(packets);
			this.registRequestListener(transferRequest);
			this.sendRequest(transferRequest, true);
		}
		
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Replies are routed by identity: the HTTP phone request first, and every other reply is
		// treated as a trade packet.
		if( request == bankInfoRequest){
			BinaryResponse res = (BinaryResponse) response;
			if (res == null) {
				return;
			}
			try {
				byte[] buffer = res.getData();
				// The reply must be a JSON array whose first object has a "phone" array; its first
				// entry is shown. Decoding or JSON errors are only logged, and the phone view
				// stays as it was.
				String string = new String(buffer,"UTF-8");
				JSONArray array = new JSONArray(string);
				String phone = array.getJSONObject(0).getJSONArray("phone").getString(0);
				if (!TextUtils.isEmpty(phone))
				{
					phoneView.setVisibility(View.VISIBLE);
					phoneView.setText(phone);
				}

			} catch (UnsupportedEncodingException e) {
				Functions.printException(e);
			} catch (JSONException e) {
				Functions.printException(e);
			}
		}else {
		// A missing packet gets a prompt for the transfer request; TradePacket.checkResponse then
		// decides whether any further handling happens.
		final TradePacket pack = ((PacketResponse2) response).getPacket();
		if(pack == null){
			if (request == bankListRetryRequest) {
				this.promptTrade("获取可转账银行列表失败，请返回重试。");
			} else if (request == transferRequest) {
				this.promptTrade("　　网络连接异常，未收到转账请求的返回信息。");
			}
		}
		if(TradePacket.checkResponse(pack, getActivity())) {
			if(request == transferRequest) {
				queryResult = TradeResult.parse(pack.getPayload());
				// On success it shows field "1208" of row 0 (plus a hint on 8704), clears inputs
				// and re-queries balances at the current position.
				if(queryResult.isSuccess() == true) {
					String tips = "";
				
					if(AppConfig.getChannelId() == 8704){
						tips = "\n请在转账流水查询菜单查询结果。";
					}
					this.promptTrade(queryResult.getString( 0 , "1208")+ tips);
					clearInputs();
					queryBankInfo(bankNameView.getSelectedItemPosition());
				} else {
					// On failure only channels 8678 and 8661 clear the inputs and re-query; the
					// others just show the message.
					if (AppConfig.getChannelId() == 8678 || AppConfig.getChannelId() == 8661) {
						clearInputs();
					}
					this.showShortToast(queryResult.getMessage());
					if (AppConfig.getChannelId() == 8678 || AppConfig.getChannelId() == 8661) {
						queryBankInfo(bankNameView.getSelectedItemPosition());
					}
				}
			}
			if(request == bankListRequest){ //银行余额
				// On 8650, each balance reply also triggers a hotline fetch.
				if (AppConfig.getChannelId() == 8650) {
					requestServicePhone();
				}
				TradeResult queryResult = TradeResult.parse(pack.getPayload());

				if(queryResult.isSuccess() == false) {
					Toast toast = Toast.makeText(this.getActivity(), queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// A failed balance query shows "--".
					this.totalSumView.setText("--");

				} else {
					this.bankCount = queryResult.getRowCount();
					int index = 0;
					// Stores rows and picks a default index; since the loop does not break, the
					// last row with "1415" = "1" wins, e.g. flags "0","1","1" give index 2, while
					// 8678 keeps index 0. The balance text is set later by the item listener, not
					// here.
					if(AppConfig.getChannelId() == 8647||AppConfig.getChannelId() == 8624||AppConfig.getChannelId() == 8661
							||AppConfig.getChannelId() == 8662||AppConfig.getChannelId() == 8678||AppConfig.getChannelId() == 8650){
						bankList = new String[bankCount][2];
						for(int i = 0; i < bankCount ; i++){
							bankList[i] = new String[]{queryResult.getString(i, "1017"),queryResult.getString(i, "1079")};
							if(AppConfig.getChannelId() != 8678){
								String state = queryResult.getString(i, "1415");//默认查询银行
								if((state != null) && (state.equals("1"))){
									index = i;
								}
							}
						}
						// A valid non -1 tag restores that position directly.
						if(request.getTag() != null && request.getTag() instanceof Integer && (Integer)request.getTag() != -1) {
							int selected = (Integer)request.getTag();
							bankNameView.setData(((TransferMenuNew)getActivity()).displayNames, selected, true);
						} else if (bankCount > 0) {
							//默认选中操作
							for(int i = 0; i < ((TransferMenuNew)getActivity()).accountKeys.size(); i++) {
								String key = ((TransferMenuNew)getActivity()).accountKeys.get(i);
								if(key != null && key.equals(bankList[index][0])) {
									bankNameView.setData(((TransferMenuNew)getActivity()).displayNames, i, true);
									break;
								}
							}
						}
						return;
					}
					if(AppConfig.getChannelId() == 8682 || AppConfig.getChannelId() == 8704||AppConfig.getChannelId() == 8617||
							AppConfig.getChannelId() == 8621||AppConfig.getChannelId() == 8677||AppConfig.getChannelId() == 8663||AppConfig.getChannelId() == 8671
							|| AppConfig.getChannelId() == 8657){
						// Here the first row with "1415" = "1" is chosen, falling back to row 0.
						bankDetailList = new String[bankCount][4];
						index = -1;
						for(int i = 0; i < bankCount ; i++){
							bankDetailList[i] = new String[]{queryResult.getString(i, "1017"),queryResult.getString(i, "1028"),queryResult.getString(i, "1415"),queryResult.getString(i, "1079")};
							if(index == -1){
								String state = queryResult.getString(i, "1415");//默认查询银行
								if((state != null) && (state.equals("1"))){
									index = i;
								}
							}
						}
						if(index == -1){
							index = 0;
						}
						
						// Only 8704 honours the tag; the other channels in this group always
						// re-select by currency.
						if(AppConfig.getChannelId() == 8704 && request.getTag() != null && request.getTag() instanceof Integer && (Integer)request.getTag() != -1) {
							int selected = (Integer)request.getTag();
							bankNameView.setData(((TransferMenuNew)getActivity()).displayNames, selected, true);
						}else if (bankCount > 0) {
							// Picks the first position whose currencyTypes value, as a string,
							// equals the default row's "1028", e.g. {0, 1} with "1" gives position
							// 1.
							for(int i = 0; i < ((TransferMenuNew)getActivity()).currencyTypes.length; i++){
								if((""+((TransferMenuNew)getActivity()).currencyTypes[i]).equals(bankDetailList[index][1])){
									bankNameView.setData(((TransferMenuNew)getActivity()).displayNames, i, true);
									break;
								}
							}
							
						}
						
						return;
					}
					// Remaining channels skip the dropdown and show the "1079" balance of the
					// first row flagged "1" in "1415", else row 0; no rows give "--".
					if(bankCount > 0){
						index = 0;
						for(int i = 0; i < bankCount ; i++){
							String state = queryResult.getString(i, "1415");//默认查询银行
							if((state != null) && (state.equals("1"))){
								index = i;
								break;
							}
						}
						String bankBalance = queryResult.getString(index, "1079");
						this.totalSumView.setText(bankBalance);
					}else{
						this.totalSumView.setText("--");
					}

				}
			}
		}
		}
	}

	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		Toast.makeText(getActivity(), "请求超时......", Toast.LENGTH_SHORT).show();
	}
	/**
	 * On each selection it records the position and updates the password fields, then copies a
	 * cached balance whose row matches the host lists at that position. If the cache for the
	 * channel is null or no row matches, the balance text stays as it was.
	 */
	class BankItemChangeListener implements DropDownEditTextView.ItemChangeListener{

		@Override
		public void onItemChange(String currenTtem, int postion) {
			bankNameView.setCurrentPositon(postion);
			updatePasswordFields(postion);
			if(AppConfig.getChannelId() == 8647){//资金账户的特殊处理
				accountNameEdit.setText(((TransferMenuNew)getActivity()).accountKeys.get(postion));
				if(bankList != null){
					for(int i = 0; i < bankList.length ; i++){
		                if(((TransferMenuNew)getActivity()).accountKeys.get(postion).equals(bankList[i][0])){
		                	totalSumView.setText(bankList[i][1]);
		                	break;
		                }
		            }
				}
			}else if(AppConfig.getChannelId() == 8624||AppConfig.getChannelId() == 8661  ||AppConfig.getChannelId() == 8662||AppConfig.getChannelId() == 8678||AppConfig.getChannelId() == 8650){
				if(bankList != null){
		            for(int i = 0; i < bankList.length ; i++){
		            	if(((TransferMenuNew)getActivity()).accountKeys.get(postion) != null && ((TransferMenuNew)getActivity()).accountKeys.get(postion).equals(bankList[i][0])){
		                	totalSumView.setText(bankList[i][1]);
		                	break;
		                }
		            }
				}
			}else if(AppConfig.getChannelId() == 8682 ||AppConfig.getChannelId() == 8704 || AppConfig.getChannelId() == 8617||
					AppConfig.getChannelId() == 8621|| AppConfig.getChannelId() == 8657){
				if(bankDetailList != null){
		            for(int i = 0; i < bankDetailList.length ; i++){
		            	// All three must match: account key against "1017", sub key against the
		            	// "1415" column, and currency against "1028".
		            	if(((TransferMenuNew)getActivity()).accountKeys.get(postion).equals(bankDetailList[i][0]) 
		            			&& (((TransferMenuNew)getActivity()).accountSubKeys.get(postion).equals(bankDetailList[i][2]))
		            			&& (""+((TransferMenuNew)getActivity()).currencyTypes[postion]).equals((bankDetailList[i][1]))){
		                	totalSumView.setText(bankDetailList[i][3]);
		                	break;
		                }
		            }
				}
				
			}else if(AppConfig.getChannelId() == 8677||AppConfig.getChannelId() == 8663||AppConfig.getChannelId() == 8671){
				if(bankDetailList != null){
		            for(int i = 0; i < bankDetailList.length ; i++){
		            	// These channels match on currency alone, so the first row with that
		            	// currency wins.
		            	if((""+((TransferMenuNew)getActivity()).currencyTypes[postion]).equals(bankDetailList[i][1])){
		                	totalSumView.setText(bankDetailList[i][3]);
		                	break;
		                }
		            }
				}
			}
		}
	}
	
	/**
	 * The no-argument Handler uses the Looper of the thread that builds the fragment. Each
	 * message, whatever its what value, re-applies the current list and selection, passing false
	 * where handleResponse passes true.
	 */
	final Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(bankNameView != null){
				bankNameView.setData(bankNameView.getDataList(), bankNameView.getSelectedItemPosition(), false);
			}
		}
		
	};
	

}
