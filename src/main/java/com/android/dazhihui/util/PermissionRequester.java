package com.android.dazhihui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions and tells the callback which were granted or denied.
 */
public class PermissionRequester {
	private static final int REQUEST_CODE = 0x5e;

	public final int requestCode = REQUEST_CODE;
	private final Activity activity;
	/** The page that asks, when a fragment asks: the answer then goes to its onRequestPermissionsResult. */
	private final Fragment fragment;
	private final String[] permissions;
	private final Callback callback;

	public PermissionRequester(Activity activity, String[] permissions, Callback callback) {
		this.activity = activity;
		this.fragment = null;
		this.permissions = permissions;
		this.callback = callback;
	}

	public PermissionRequester(Fragment fragment, String[] permissions, Callback callback) {
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.permissions = permissions;
		this.callback = callback;
	}

	public void request() {
		List<String> missing = new ArrayList<>();
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (missing.isEmpty()) {
			callback.onGranted(true, requestCode);
		} else {
			if (fragment != null) {
				fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
			} else {
				activity.requestPermissions(missing.toArray(new String[0]), requestCode);
			}
		}
	}

	/** Forwards Activity.onRequestPermissionsResult. */
	public void onResult(int code, String[] asked, int[] results) {
		if (code != requestCode) {
			return;
		}
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < asked.length && i < results.length; i++) {
			if (results[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(asked[i]);
			}
		}
		if (denied.isEmpty()) {
			callback.onGranted(true, requestCode);
		} else {
			callback.onDenied(denied);
		}
	}

	public interface Callback {
		void onGranted(boolean isSuccess, int requestCode);

		void onDenied(List<String> denied);
	}

	/**
	 * Tells the user which permissions were refused; with toSettings the notice offers the app's
	 * settings page, where they can still be granted.
	 */
	public void showDeniedTip(List<String> denied, boolean toSettings) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage("缺少权限：" + TextUtils.join("、", denied))
				.setNegativeButton("取消", null);
		if (toSettings) {
			builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", activity.getPackageName(), null)));
				}
			});
		}
		builder.show();
	}
}
