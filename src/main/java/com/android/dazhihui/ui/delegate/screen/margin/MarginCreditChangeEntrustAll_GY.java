/*
 * Lets a margin client on the elastic-limit scheme ask to raise the financing and
 * securities-lending limits together. lazyLoad sends a query whose reply sets creditFlag, edxs and
 * the current limits. Typing a deposit fills in the total adjustment and an even split between the
 * two limits. The button checks the split and, after a confirmation dialog, submits it. Both
 * requests name this fragment as listener, and handleResponse tells the replies apart by comparing
 * the request object with req_select or req_jkqz.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

/*
 *融资融券改需申请
 */
public class MarginCreditChangeEntrustAll_GY extends TradeTabViewBaseFragment {

	private EditText et_drcrzj;// 当日存入资金
	private EditText et_tzzed;// 额度调整总额度
	private EditText et_edxs;// 担保标的信用额度:
	private EditText et_xrzed;// 新融资额度
	private EditText et_xrqed;// 新融券额度
	private EditText et_xzrzed;// 本次申请融资额度
	private EditText et_xzrqed;// 本次申请融券额度

	private Button btn;

	/**
	 * Ratio string taken from the query reply; while it is empty, typing a deposit fills in
	 * nothing.
	 */
	private String edxs;
	private String xrzed;
	private String xrqed;
	/**
	 * Set only by a successful query reply. checkAndConfirm does nothing unless it equals "1", so
	 * the button has no effect before the query returns or for other clients.
	 */
	private String creditFlag;
	/**
	 * Optional extra from the hosting activity's intent, added to the submit only when present.
	 */
	private String sdxjym;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.margin_credit_change_entrust_guoyuan, null);
		initViews(fragmentView);
		// Despite its name, this reads the intent extra and attaches the deposit watcher and the
		// button listener; it must run after initViews because it uses the views found there.
		onVisibilityLost();
		super.markReady();
		return fragmentView;
	}
	
	@Override
	public void lazyLoad() {
		loadIfReady();
	}

	private void initViews(View view) {
		et_drcrzj = (EditText) view.findViewById(R.id.et_drcrzj);
		et_tzzed = (EditText) view.findViewById(R.id.et_tzzed);
		et_edxs = (EditText) view.findViewById(R.id.et_edxs);
		et_xrzed = (EditText) view.findViewById(R.id.et_xrzed);
		et_xrqed = (EditText) view.findViewById(R.id.et_xrqed);
		et_xzrzed = (EditText) view.findViewById(R.id.et_xzrzed);
		et_xzrqed = (EditText) view.findViewById(R.id.et_xzrqed);

		btn = (Button) view.findViewById(R.id.btn);
	}



	private boolean onVisibilityLost() {
		Bundle bundle = this.getActivity().getIntent().getExtras();
		if (bundle != null) {
			sdxjym = bundle.getString("sdxjym");
		}
		et_drcrzj.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A lone "." is skipped because it cannot be parsed as a number; an empty field
				// also leaves the derived fields as they were.
				String drcrzj = et_drcrzj.getText().toString();
				if (drcrzj.length() == 0 || drcrzj.equals(".")) {
					return;
				}
				if (Functions.toSafeString(edxs).length() == 0) {
					return;
				}
				// 调整总额度 = 当日存入资金 × 额度系数，融资、融券各占一半
				BigDecimal deposit = new BigDecimal(drcrzj);
				// Example: a deposit of 1000 with edxs 0.5 gives a total of 500.0, and each of the
				// two request fields gets 250.0; the user may then change the split by hand.
				BigDecimal ratio = new BigDecimal(edxs);
				BigDecimal tzzed = deposit.multiply(ratio);
				et_tzzed.setText(tzzed.toString());
				et_xzrzed.setText(tzzed.divide(new BigDecimal(2)).toString());
				et_xzrqed.setText(tzzed.divide(new BigDecimal(2)).toString());
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAndConfirm();
			}
		});
		return true;
	}

	private void checkAndConfirm() {
		if (!Functions.toSafeString(creditFlag).equals("1")) {
			return;
		}
		// All four fields must be non-empty and must not be just "."; otherwise a centred toast is
		// shown and nothing is sent.
		if (et_drcrzj.getText().length() == 0 || et_drcrzj.getText().toString().equals(".") || et_tzzed.getText().length() == 0
				|| et_tzzed.getText().toString().equals(".") || et_xzrzed.getText().length() == 0
				|| et_xzrzed.getText().toString().equals(".") || et_xzrqed.getText().length() == 0 || et_xzrqed.getText().toString().equals(".")) {
			Toast toast = Toast.makeText(getActivity(),
					"　　当日存入资金、新增融资额度、新增融券额度都必须填写。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			return;
		}

		// Both totals are rounded half-up to 2 decimals before the comparison. If the user
		// edits the split, it must still add up to the total to the cent.
		BigDecimal scale = new BigDecimal(et_tzzed.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal costPriceBigDecimal = Functions.add(et_xzrzed.getText().toString(), et_xzrqed.getText().toString());
		BigDecimal asLongAsPrice = costPriceBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

		// Example: a total of 15000.005 becomes 15000.01, while a split of 7500 and 7500.004 sums
		// to 15000.004 and becomes 15000.00, so the mismatch dialog is shown.
		if (asLongAsPrice.compareTo(scale) != 0) {
			BaseDialog baseDialog = new BaseDialog();
			baseDialog.setTitle(getResources().getString(R.string.warn));
			baseDialog.setContentText("  您申请的融资额度+融券额度≠融资融券调整总额度，请重新调整！");
			baseDialog.setRightButton(getResources().getString(R.string.confirm), null);
			baseDialog.showInActivity(getActivity());
			return;
		} else {
			BaseDialog baseDialog = new BaseDialog();
			baseDialog.setTitle("额度调整申请确认");
			baseDialog.setContentText("\n　　当日存入资金: " + et_drcrzj.getText().toString() + "\n　　　调整总额度: " + et_tzzed.getText().toString() + "\n本次申请融资额度: "
					+ et_xzrzed.getText().toString() + "\n本次申请融券额度: " + et_xzrqed.getText().toString() + "\n");
			baseDialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {

				@Override
				public void onListener() {
					// The request goes out only when the user presses confirm; cancel just closes
					// the dialog.
					submitChange(sdxjym);
				}
			});
			baseDialog.setLeftButton(getResources().getString(R.string.cancel), null);
			baseDialog.showInActivity(getActivity());
		}
	}

	/**
	 * Empties every field, including the ratio and current-limit displays; the cached edxs string
	 * is kept, so the watcher still works for the next deposit.
	 */
	private void clearInputs() {
		et_drcrzj.setText("");
		et_tzzed.setText("");
		et_edxs.setText("");
		et_xrzed.setText("");
		et_xrqed.setText("");
		et_xzrzed.setText("");
		et_xzrqed.setText("");
	}

	private TradeRequest2 req_select = null;
	private TradeRequest2 req_jkqz = null;

	/**
	 * Builds a single-packet query and keeps the request object so handleResponse can recognise
	 * its reply; it runs again after each submit reply.
	 */
	public void loadIfReady() {
			TradeResult result = TradeManager.createRequest("12352");
			TradePacket[] packet = new TradePacket[1];
			packet[0] = new TradePacket(result.toBytes());
			req_select = new TradeRequest2(packet);
			req_select.setResponseListener(this);
			sendRequest(req_select, true);
	}

	public void submitChange(String sdxjym) {
		String dblimit = et_xzrzed.getText().toString();
		String shortlimit = et_xzrqed.getText().toString();
		String dbLimit = et_tzzed.getText().toString();
		// The new financing limit, new lending limit and total are sent as typed in the edit
		// fields, and field 1026 is sent empty.
		TradeResult result = TradeManager.createRequest("12420").put("1026", "").put("1475", dblimit).put("1485", shortlimit).put("1876", dbLimit);
		if(sdxjym!=null){
			result.put("6225", sdxjym);
		}
		TradePacket[] packet = new TradePacket[1];
		packet[0] = new TradePacket(result.toBytes());
		req_jkqz = new TradeRequest2(packet);
		req_jkqz.setResponseListener(this);
		sendRequest(req_jkqz, true);
		// The form is cleared right after sending, before any reply arrives, so the values are
		// gone even if the submit fails.
		clearInputs();
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Replies are expected to be PacketResponse2; a reply without a packet is ignored.
		TradePacket data = ((PacketResponse2) response).getPacket();
		if (data == null) {
			return;
		}
		byte[] bytes = data.getPayload();
		TradeResult r = TradeResult.parse(bytes);

		if (request == req_select) {
			boolean success = r.isSuccess();
			if (!success) {
				promptTrade(r.getMessage());
			} else {
				// Values come from the first row of the reply and default to empty strings when a
				// field is absent.
				creditFlag = r.getString(0, "1026", "");

				if (creditFlag.equals("1")) {// 弹性额度
					edxs = r.getString(0, "2440", "");
					xrzed = r.getString(0, "1475", "");
					xrqed = r.getString(0, "1485", "");

					et_edxs.setText(edxs);
					et_xrzed.setText(xrzed);
					et_xrqed.setText(xrqed);
				} else {
					// For any other flag, the server text in field 1208 is shown, with the fixed
					// message as fallback.
					String content = r.getString(0, "1208", "您是固定额度客户，不能使用该功能，如需调增额度，请联系营业部。");
					showMessage(content, true);
				}
			}
		} else if (request == req_jkqz) {
			if (!r.isSuccess()) {
				promptTrade(r.getMessage());
			} else {
				String message = r.getString(0, "1042");
				if (!TextUtils.isEmpty(message)) {
					showMessage(message, true);
				}
			}
			// The query runs again after both success and failure, so the limits shown are
			// refreshed.
			loadIfReady();
		}
	}
}
