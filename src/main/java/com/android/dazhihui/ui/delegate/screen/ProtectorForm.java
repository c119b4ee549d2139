package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * The investor-protection form (投资者保护): the customer's complaint or request to the broker's
 * investor-protection desk. 提交 sends it (12596, chosen: 1208 the text); the reply's 1208 (its
 * serial no.) is shown and the form cleared.
 */
public class ProtectorForm extends TradeFormActivity {
	private EditText contentEdit;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		showForm(R.layout.protector_form);
		contentEdit = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void submit() {
		send(TradeManager.createRequest("12596").put("1208", contentEdit.getText().toString().trim()));
	}

	@Override
	protected void onReply(Request req, TradeResult result) {
		contentEdit.setText("");
		promptTrade(result.getString(0, "1208"));
	}

	@Override
	protected String title() {
		return getString(R.string.TradeStockMoreMenu_ProtectorForm);
	}
}
