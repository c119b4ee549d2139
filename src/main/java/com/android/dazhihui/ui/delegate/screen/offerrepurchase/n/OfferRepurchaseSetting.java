/*
 * Settings screen with a header and three tappable rows, each opening its own activity: protocol
 * signing, automatic balance setting and authority logoff. initViews looks the rows up in the
 * layout, so it has to follow setContentView in init.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 报价回购设置
 */
public class OfferRepurchaseSetting extends DelegateBaseActivity
		implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private DzhHeader header;

	private RelativeLayout agreementSignLayout;// 协议签订
	private RelativeLayout autoBalanceLayout;
	private RelativeLayout agreementCancelLayout; // 授权注销
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_setting_layout);

		initViews();
	}

    private void initViews() {
    	header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        
        agreementSignLayout = (RelativeLayout) findViewById(R.id.rlAgreementSign);
        autoBalanceLayout = (RelativeLayout) findViewById(R.id.rlAutoBalance);
        agreementCancelLayout = (RelativeLayout) findViewById(R.id.rlAgreementCancel);

        // All three rows share this activity's onClick, which tells them apart by view id.
        agreementSignLayout.setOnClickListener(this);
        autoBalanceLayout.setOnClickListener(this);
        agreementCancelLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlAgreementSign) {
			startActivity(OfferRepurchaseProtocolActivity.class);
		} else if (v.getId() == R.id.rlAutoBalance) {
			startActivity(OfferRepurchaseAutoBalanceSetting.class);
		} else if (v.getId() == R.id.rlAgreementCancel) {
			startActivity(OfferRepurchaseAuthorityLogoff.class);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 finishes the activity; any other tag is ignored, and false is always returned.
		int flag = (Integer) v.getTag();
		switch (flag) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void createTitleObj(Context c, DzhHeader.TitleConfig t) {
		t.title = "设置";
		t.style = 40;
		t.listener = this;
	}
	
	@Override
	public void getTitle(DzhHeader h) {
		// The header passed here replaces the one found in initViews, and it is the one
		// changeLookFace restyles.
		header = h;
	}
	
	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		header.changeLookFace();
	}
	
}
