/*
 * Shows the contract extension rule text before the extension screen. The text is the info of the
 * first hyzq entry in the first element of a JSON list stored under the TIP_JSON preference. Its
 * button opens MarginContractExtensionMain with this activity's extras and finishes this screen.
 * The header's tag 0 child only finishes it.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 合约展期规则
 */
public class MarginContractExtensionRuleScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener,DzhHeader.HeaderListener{

	/**
	 * 标题栏
	 */
	private DzhHeader mHeader;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.margin_contractextension_rule_layout);
		initViews();
		initData();
		initListener();
	}

	/** 界面初始化 */
	private void initViews() {
		mHeader=(DzhHeader) findViewById(R.id.mainmenu_upbar);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		btn = (Button) findViewById(R.id.btn);
	}

	/** 初始化数据 */
	private void initData() {
		mHeader.setup(this,this);

		String content = "";
		// A missing preference, a parse failure, an empty list or a null link in the chain is
		// caught or skipped, which leaves content empty and shows a blank tip.
		String str = PreferenceStore.getInstance(this).getString("TIP_JSON");
		List<TipJson> tipList = null;
		try {
			Gson gson = new Gson();
			tipList = gson.fromJson(str, new TypeToken<List<TipJson>>() {
			}.getType());
			if(tipList != null){
				if(tipList.size() > 0){
					TipJson.Content content2 = tipList.get(0).getData().getHyzq().get(0);
					content = content2.getInfo();
				}
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
		tv_tip.setText(content);
	}

	/** 组件监听 */
	private void initListener() {
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The extras are forwarded so the main screen gets the same arguments, and finish
				// removes the rule screen from the back stack.
				startActivity(MarginContractExtensionMain.class, getIntent().getExtras());
				finish();
			}
		});
	}

	@Override
	public boolean OnChildClick(View v) {
		int index = (Integer) v.getTag();
		if (index == 0) {
			finish();
		}
		// Returns true for every tag, including the tags it ignores.
		return true;
	}
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		titleConfig.listener = this;
		titleConfig.title = "合约展期规则";
	}

	@Override
	public void getTitle(DzhHeader header) {
		// The header passed in here replaces the one found in initViews.
		mHeader = header;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		mHeader.changeLookFace();
	}

	/** 提示内容 */
	private TextView tv_tip;
	/** 确定按钮 */
	private Button btn;
}
