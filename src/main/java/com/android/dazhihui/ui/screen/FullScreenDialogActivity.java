/*
 * Shows a full-screen dialog whose body is either plain text or a web page, chosen by the
 * launching intent's extras, with confirm and cancel buttons. onCreate binds the views, then reads
 * the extras and configures the header, body and button, then attaches the click handlers. In
 * dtqxxy mode the confirm button stores a preference flag and requests two permissions. Whether
 * they are granted or denied, the callbacks initialise the application and relaunch the home flow.
 * Back is ignored in that mode.
 */
package com.android.dazhihui.ui.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.PreferenceStore;

import java.util.List;

public class FullScreenDialogActivity extends Activity
		implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener, PermissionRequester.Callback {

	private TextView contentTextview;// 内容

	private ScrollView contentSV;

	private Button confirmBtn;// 确定按钮

	private Button cancelBtn;// 取消按钮

	private MyWebView webview;

	private String encode_type;

	private String title;

	private String type;

	private String next_url;

	private String content;

	private DzhHeader header;

	/**
	 * When true, confirm runs the permission and relaunch path instead of just closing, and back
	 * does nothing.
	 */
	private boolean dtqxxy = false;

	/**
	 * Set only by the confirm tap in dtqxxy mode; it stays null until then.
	 */
	private PermissionRequester requester;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_dialog_layout);
		// initView must run first because initData and initLinstener use the view fields it fills.
		initView();
		initData();
		initLinstener();

	}

	private void initView() {
		header = (DzhHeader) findViewById(R.id.addTitle);
		webview = (MyWebView) findViewById(R.id.webview);
		contentSV = (ScrollView) findViewById(R.id.content_sv);
		contentTextview = (TextView) findViewById(R.id.content);
		confirmBtn = (Button) findViewById(R.id.confirm);
		cancelBtn = (Button) findViewById(R.id.cancel);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The defaults apply only when a key is absent. A type other than "0" or "1" leaves
			// both body views as the layout declares them.
			type = bundle.getString("type", "0");// 页面类型 0文本模式 1网页
			title = bundle.getString("title", "");// 标题
			next_url = bundle.getString("nexturl", "");// 网页类型页面的地址
			dtqxxy = bundle.getBoolean("dtqxxy", false);
			content = bundle.getString("content", "");// 内容
			encode_type = bundle.getString("encode_type");// 网页编码方式
		}
		if (!TextUtils.isEmpty(title)) {
			// setup registers this activity, so createTitleObj supplies the title text to the
			// header.
			header.setup(this, this);
			header.setVisibility(View.VISIBLE);
			header.refresh();
		} else {
			header.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(encode_type)) {
			// Set before the web branch below calls loadUrl, so the page is decoded with this
			// encoding.
			webview.getSettings().setDefaultTextEncodingName(encode_type);
		}

		if (!TextUtils.isEmpty(type)) {
			if (type.equals("0")) {
				webview.setVisibility(View.GONE);
				contentSV.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(content)) {
					contentTextview.setText(content);
				}
			} else if (type.equals("1")) {
				contentSV.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(next_url)) {
					webview.loadUrl(next_url);
				}
			}
		}

		if (dtqxxy) {
			confirmBtn.setBackgroundColor(0xfff16623);
			confirmBtn.setText("好的，我知道了");
			confirmBtn.setTextColor(getResources().getColor(R.color.white_color));
		}
	}

	private void initLinstener() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is stored before the request is made. The return keeps the activity
				// open until a permission callback finishes it through launchHome.
				if (dtqxxy) {
					PreferenceStore.getInstance(FullScreenDialogActivity.this).setFunctionBoolean(
							"KEY_SHAREDPREFERENCES_DTQXSM", true);
					String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE };
					requester = new PermissionRequester(FullScreenDialogActivity.this, permissions,
							FullScreenDialogActivity.this);
					requester.request();
					return;
				}
				finish();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requester is created only by the dtqxxy confirm tap, which is the one place this class
		// starts a permission request. After the activity is recreated it is null, and since every
		// answer leads to onGranted, that path is taken directly.
		if (requester == null) {
			onGranted(true, requestCode);
			return;
		}
		requester.onResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onGranted(boolean isSuccess, int requestCodes) {
		DzhApplication.getInstance().initApp();
		launchHome();
	}

	@Override
	public void onDenied(List<String> denieds) {
		// A denial is routed to the same path as a grant.
		onGranted(true, requester.requestCode);
	}

	private void launchHome() {
		// Reuses the launching intent, extras included, and turns it into a MAIN/LAUNCHER intent
		// for the launcher request.
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		DelegateRequest request = new DelegateRequest(this, intent, 1);
		startActivity(ActivityLauncher.launch(request));
		// Closes the dialog so it does not remain on the back stack under the launched screen.
		finish();
	}

	@Override
	public boolean OnChildClick(View v) {
		// Returning false leaves header child clicks unhandled here.
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig tc) {
		tc.style = 32;
		tc.title = title;
		tc.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Replaces the header reference with the one the header passes back.
		this.header = header;
	}

	@Override
	public void onBackPressed() {
		// In dtqxxy mode back is swallowed, so the confirm button is the only way out.
		if (!dtqxxy) {
			super.onBackPressed();
		}
	}
}
