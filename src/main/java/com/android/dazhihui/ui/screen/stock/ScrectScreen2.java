/*
 * Toggles a web check flag and shows its state; the flag can only be on in test builds. It is
 * stored as "1" or "0" in SharedPreferences and cached in a static field that isCheckEnabled fills
 * lazily, so other code can query it without this screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;

public class ScrectScreen2 extends BaseActivity {
	private Button btn;
	private TextView statusTextView;
	/**
	 * Null until first read or saved; saveFlag sets it directly, so later checks skip the
	 * preferences read.
	 */
	private static String checkFlag = null;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret2);
		statusTextView = (TextView) findViewById(R.id.tv);
		btn = (Button) findViewById(R.id.btn);
		updateState();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the current state, then refreshes label and button text from the new
				// value.
				if (!isCheckEnabled()) {
					saveFlag("1");
				} else {
					saveFlag("0");
				}
				updateState();
			}
		});
	}

	private void updateState() {
		if (!isCheckEnabled()) {
			statusTextView.setText("web校验功能未开启！");
			btn.setText("开启");
		} else {
			statusTextView.setText("web校验功能已开启！");
			btn.setText("关闭");

		}
	}

	private void saveFlag(String flag) {
		checkFlag = flag;
		SharedPreferences p = getSharedPreferences("CHECK_C_BY_WEB_FLAG", 0);
		// commit writes synchronously, so the stored value matches the cache before updateState
		// runs.
		p.edit().putString("CHECK_C_BY_WEB_FLAG", flag).commit();
	}

	/**
	 * 是否开启了web校验功能
	 */
	public static boolean isCheckEnabled() {
		if (!AppConfig.isTestBuild()) {
			return false;
		}
		try {
			if (checkFlag == null) {
				SharedPreferences p = ActivityTracker.getInstance().getContext().getSharedPreferences("CHECK_C_BY_WEB_FLAG", 0);
				// Missing key defaults to "0", meaning disabled.
				checkFlag = p.getString("CHECK_C_BY_WEB_FLAG", "0");
			}
			return checkFlag.equals("1");
		} catch (Exception e) {
			return false;
		}
	}
}
