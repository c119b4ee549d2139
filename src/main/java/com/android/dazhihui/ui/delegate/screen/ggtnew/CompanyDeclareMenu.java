/*
 * A menu screen for corporate actions. It reads the market type from the extras, picks the two
 * entry images to match it, and shows the cancel entry for a listed set of app codes. Each tap
 * builds a bundle carrying the market type. The declare entry opens BehaviorInfo with the first
 * account, and the result and cancel entries open GgtQuiryActivity with their own query id and
 * name.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.BehaviorInfo;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 公司行为申报
 * 
 */
public class CompanyDeclareMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	private ImageView declareImage;
	private ImageView declareInfoImage;
	private ImageView cancelImage;
	private DzhHeader header;
	/**
	 * Stays 0 when there are no extras, which selects the first image set.
	 */
	private int shSzType;

	/** 界面参数初始化。 */
	public void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.trade_behaviour_declare_layout);
		initViews();
		// Needs the views that initViews has just found.
		applyImages();
		bindClickListeners();
		
	}

	private void applyImages() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shSzType = bundle.getInt("sh_sz_type");
		}
		if (shSzType == 0) {
			declareImage.setImageResource(R.drawable.behivour_declare);
			declareInfoImage.setImageResource(R.drawable.behivour_declare_info);
		} else {
			declareImage.setImageResource(R.drawable.behivour_declare_sgt);
			declareInfoImage.setImageResource(R.drawable.behivour_declare_sgt_info);
		}
		// Only these app codes force the cancel entry visible; for others it keeps whatever the
		// layout set.
		if (AppConfig.getAppCode() == 8661 || AppConfig.getAppCode() == 8650 || AppConfig.getAppCode() == 8662 || AppConfig.getAppCode() == 8606 || AppConfig.getAppCode() == 8626 || AppConfig.getAppCode() == 8653) {
			cancelImage.setVisibility(View.VISIBLE);
		} 
	}

	private void bindClickListeners() {
		declareImage.setOnClickListener(this);
		declareInfoImage.setOnClickListener(this);
		cancelImage.setOnClickListener(this);
	}

	private void initViews() {

		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		declareImage = (ImageView) findViewById(R.id.iv_behaviour_declare);
		declareInfoImage = (ImageView) findViewById(R.id.iv_behaviour_declare_info);
		cancelImage = (ImageView) findViewById(R.id.iv_behaviour_declare_cancel);
	}

	public void onClick(View v) {
		int viewId = v.getId();
		Bundle bundle = new Bundle();
		if (viewId == R.id.iv_behaviour_declare) {
			// 公司行为申报
			String[][] accounts = getAccounts(shSzType);// 获得股东账号数据
			if (accounts == null) {
				GgtTradeMenu.loadAccounts();
				accounts = getAccounts(shSzType);// 获得股东账号数据
			}
			if (accounts != null && accounts.length > 0) {
				bundle.putString("AccountType", accounts[0][0]);
				bundle.putString("AccountCode", accounts[0][1]);
			}
			bundle.putInt("sh_sz_type", shSzType);
			startActivity(BehaviorInfo.class,bundle);

		} else if (viewId == R.id.iv_behaviour_declare_info) {
			// 公司行为申报结果查询
			bundle.putInt("id_Mark", 12776);
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);
			bundle.putString("name_Mark", "公司行为申报结果");
			startActivity(GgtQuiryActivity.class,bundle);
			
		} else if (viewId == R.id.iv_behaviour_declare_cancel) {
			// The cancel entry reuses the query screen with id 6 and a title taken from a string
			// resource.
			bundle.putInt("id_Mark", 6);
			bundle.putInt("mark_type", 1);
			bundle.putInt("sh_sz_type", shSzType);

			bundle.putString("name_Mark", getResources().getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL));
			startActivity(GgtQuiryActivity.class,bundle);
		
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 from the header closes the menu.
		int type = (Integer) v.getTag();
		if (type == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
		String title = "公司行为";
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		header.changeLookFace();
	}
}
