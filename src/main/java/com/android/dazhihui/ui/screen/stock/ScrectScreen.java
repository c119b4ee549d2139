/*
 * Builds a diagnostics screen that shows the app's server endpoints, account state and build info,
 * and lets the user override the dispatch and trade addresses. All the work happens in init. It
 * fills views from AppConfig, GlobalData, UserManager and DispatchManager. It then wires buttons
 * whose handlers validate a typed host:port or IPv6/port address, write it (or an empty string) to
 * DatabaseManager under a fixed key, close the database and toast success. Two other buttons throw
 * exceptions that crash the app, and one opens a typed URL through StockNavigator.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.GlobalData;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StockNavigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrectScreen extends BaseActivity {
	/**
	 * Static, so shared by every instance; init shows it in the current-dispatch row only when it
	 * is non-null, otherwise the layout's text stays.
	 */
	public static String currentAddress;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.secret3);
		// For one app code outside test builds, the row label changes and the current-dispatch row
		// is hidden. A trade row is shown listing the address field of each object in the asset
		// JSON array, one per line; a parse error is only logged, leaving that text unset.
		if (AppConfig.getAppCode() == 8671 && !AppConfig.isTestBuild()) {
			((TextView) findViewById(R.id.tv_diaodu_name)).setText("行情地址：");
			findViewById(R.id.tr_current_diaodu).setVisibility(View.GONE);
			findViewById(R.id.tr_weituo).setVisibility(View.VISIBLE);
			String str = NumberUtils.readAssetText("tradeserver_list.txt");
			StringBuilder stringBuilder = new StringBuilder();
			try {
				JSONArray array = new JSONArray(str);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonobject = array.getJSONObject(i);
					String address = jsonobject.getString("address");
					stringBuilder.append(address).append("\n");
				}
				((TextView) findViewById(R.id.tv_weituo)).setText(stringBuilder.toString());
			} catch (JSONException e) {
				Functions.printException(e);
			}
		}
		TextView lv = (TextView) findViewById(R.id.tv_diaodu);
		// Each dispatch address is trimmed and put on its own line; a null array leaves the view
		// as laid out.
		String[] ip = DispatchManager.getInstance().getDispatchAddrs();
		if (ip != null) {
			StringBuffer sf = new StringBuffer();
			for (int i = 0; i < ip.length; i++) {
				sf.append(ip[i].trim() + "\n");
			}
			lv.setText(sf.toString());
		}
		if (AppConfig.isJsonConfigHidden()) {
			findViewById(R.id.tr_public_json).setVisibility(View.GONE);
			findViewById(R.id.tr_home_json).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.tv_public_json)).setText(getResources().getString(R.string.DISPATCH_URL));
			((TextView) findViewById(R.id.tv_home_json)).setText(AppConfig.getHomeJsonUrl());
		}
		if (AppConfig.isDispatchHidden()) {
			findViewById(R.id.tr_diaodu).setVisibility(View.GONE);
		}
		TextView currentDiaodu = (TextView) findViewById(R.id.tv_current_diaodu);
		if (currentAddress != null) {
			currentDiaodu.setText(currentAddress);
		}
		((TextView) findViewById(R.id.hq_json)).setText(AppConfig.getMarketJsonUrl());
		((TextView) findViewById(R.id.zx_json)).setText(AppConfig.getNewsJsonUrl());
		final EditText text = (EditText) findViewById(R.id.sce_et);
		text.setText(GlobalData.getInstance().getDispatchAddress() != null ? (GlobalData.getInstance().getDispatchAddress()+(GlobalData.getInstance().getDispatchAddress().contains(":") ? "/" : ":")+GlobalData.getInstance().getDispatchPort()) : "");
		text.setFocusable(true);

		final EditText tradeEt = (EditText) findViewById(R.id.sce_et_trade);
		String tradeHq = GlobalData.getInstance().getTradeAddress() == null ? "" : (GlobalData.getInstance().getTradeAddress() + (GlobalData.getInstance().getTradeAddress().contains(":") ? "/" : ":") + GlobalData.getInstance().getTradePort());
		tradeEt.setText(!TextUtils.isEmpty(GlobalData.getInstance().getTradeExtraPort()) ? (tradeHq + (GlobalData.getInstance().getTradeAddress().contains(":") ? "/" : ":") +GlobalData.getInstance().getTradeExtraPort()) : tradeHq);
		tradeEt.setFocusable(true);
		
		
		((TextView) findViewById(R.id.sce_tx1)).setText(AppConfig.getAppCode() + "");
		((TextView) findViewById(R.id.tv_device_id)).setText(TradeManager.getDeviceId());
		((TextView) findViewById(R.id.tv_cloud_id)).setText(UserManager.getInstance().getLimitRight() + "");
		((TextView) findViewById(R.id.sce_tx2)).setText(UserManager.getInstance().getLimitRight() + "");

		((TextView) findViewById(R.id.sce_tx3)).setText(String.valueOf(GlobalData.getInstance().getUserLevel()));
		((TextView) findViewById(R.id.sce_tx4)).setText(UserManager.getInstance().isLogin() ? "是" : "否");
		String userName = UserManager.getInstance().getUserName();
		((TextView) findViewById(R.id.sce_tx5)).setText(userName == null ? "null" : userName);
		((TextView) findViewById(R.id.sce_tx6)).setText(GlobalData.getInstance().getAccountType() + "");
		// The version code comes from the installed package info; if the lookup fails the view
		// keeps its layout text.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			int version = pi.versionCode;
			((TextView) findViewById(R.id.version_code)).setText(String.valueOf(version));
		} catch (PackageManager.NameNotFoundException e) {
		}
		// For one app code the package-time row is revealed and filled with a fixed timestamp
		// string.
		if (AppConfig.getAppCode() == 8662){
			TextView packageTime=(TextView) findViewById(R.id.package_time);
			findViewById(R.id.tr_package_time).setVisibility(View.VISIBLE);
			packageTime.setText("2021-04-01 04:30:51");// 在这里给时间赋值，时间格式："yyyy-MM-dd HH:mm:ss"
		}
		Button btn_kill = (Button) findViewById(R.id.btn_kill);
		btn_kill.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unchecked exception thrown here on the UI thread is not caught by this
				// screen, so the app crashes.
				throw new RuntimeException("KillAppTest");
			}
		});

		Button btn_wt = (Button) findViewById(R.id.sce_btn_wt);
		btn_wt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String addr = tradeEt.getText().toString().trim();
				// Accepts host:port with an IPv4 host, or IPv6/port. For fe80::1/8000, splitting
				// on colons gives an empty first part that is not IPv4, so it falls through to the
				// slash split, where fe80::1 is checked as IPv6. Anything else, including an empty
				// field (one part from each split), shows an invalid-address toast and saves
				// nothing.
				String[] split = addr.split(":");
				if (split.length > 1) {
					if (TradeManager.isValidIpv4(split[0])) {
						// ok
					} else {
						String[] split2 = addr.split("/");
						if (split2.length > 1 && TradeManager.isValidIpv6(split2[0])) {
						} else {
							showShortToast("非法地址!");
							return;
						}
					}
				} else {
					String[] split2 = addr.split("/");
					if (split2.length > 1 && TradeManager.isValidIpv6(split2[0])) {
					} else {
						showShortToast("非法地址!");
						return;
					}
				}
				// 存储
				DatabaseManager db = DatabaseManager.getInstance();
				db.putString("max911_wt_address", addr);
				// The database is closed right after its single write in every handler on this
				// screen.
				db.closeDatabase();
				String succeedText = getResources().getString(R.string.set_success);
				Toast.makeText(ScrectScreen.this, succeedText, Toast.LENGTH_LONG).show();
			}
		});
		Button btn_hq = (Button) findViewById(R.id.sce_btn_hq);
		btn_hq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String addr = text.getText().toString().trim();
				// Same validation as the trade button, applied to the dispatch field; a valid
				// value goes under the dispatch key instead.
				String[] split = addr.split(":");
				if (split.length > 1) {
					if (TradeManager.isValidIpv4(split[0])) {
						// ok
					} else {
						String[] split2 = addr.split("/");
						if (split2.length > 1 && TradeManager.isValidIpv6(split2[0])) {
						} else {
							showShortToast("非法地址!");
							return;
						}
					}
				} else {
					String[] split2 = addr.split("/");
					if (split2.length > 1 && TradeManager.isValidIpv6(split2[0])) {
					} else {
						showShortToast("非法地址!");
						return;
					}
				}
				String adderss = addr;
				// 存储
				DatabaseManager db = DatabaseManager.getInstance();
				db.putString("dispatch_address", adderss);
				db.closeDatabase();
				String succeedText = getResources().getString(R.string.set_success);
				Toast.makeText(ScrectScreen.this, succeedText, Toast.LENGTH_LONG).show();
			}
		});
		Button clearBtn = (Button) findViewById(R.id.clear_btn_wt);
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除存储
				DatabaseManager db = DatabaseManager.getInstance();
				// Clearing writes an empty string under the same key rather than removing the
				// entry.
				db.putString("max911_wt_address", "");
				db.closeDatabase();
				String succeedText = getResources().getString(R.string.set_success);
				Toast.makeText(ScrectScreen.this, succeedText, Toast.LENGTH_LONG).show();
			}
		});
		Button clearBtn_hq = (Button) findViewById(R.id.clear_btn_hq);
		clearBtn_hq.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 清除存储
				DatabaseManager db = DatabaseManager.getInstance();
				db.putString("dispatch_address", "");
				db.closeDatabase();
				String succeedText = getResources().getString(R.string.set_success);
				Toast.makeText(ScrectScreen.this, succeedText, Toast.LENGTH_LONG).show();
			}
		});

		// Only in test builds is the crash button shown; its handler divides by zero, throwing
		// ArithmeticException.
		if (AppConfig.isTestBuild()) {
			Button clearBtn_crash_log = (Button) findViewById(R.id.clear_btn_crash);
			clearBtn_crash_log.setVisibility(View.VISIBLE);
			clearBtn_crash_log.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int i = 10 / 0;
				}
			});
		}

		final EditText webUrlEt = (EditText) findViewById(R.id.webview_url);
		webUrlEt.setHint("输入网址:http://");
		Button webview_Btn = (Button) findViewById(R.id.webview_btn);
		webview_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockNavigator.openUrl(webUrlEt.getText().toString(), ScrectScreen.this, null, null);
			}
		});

	}
}
