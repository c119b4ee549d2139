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
	/** Set when a page fragment asks: the answer then comes to its onRequestPermissionsResult. */
	private Fragment fragment;
	private final String[] permissions;
	private final Callback callback;

	public PermissionRequester(Activity activity, String[] permissions, Callback callback) {
		this.activity = activity;
		this.permissions = permissions;
		this.callback = callback;
	}

	/** Asks on behalf of a page fragment (attached to its screen). */
	public PermissionRequester(Fragment fragment, String[] permissions, Callback callback) {
		this(fragment.getActivity(), permissions, callback);
		this.fragment = fragment;
	}

	/** True when the app holds every one of the permissions. */
	public static boolean check(android.content.Context context, String[] permissions) {
		for (String p : permissions) {
			if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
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
		if (results.length == 0) {
			for (String p : permissions) {
				if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					denied.add(p);
				}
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
	 * Tells the user which permissions were refused and why the feature stops; with toSettings
	 * the dialog offers to open the app's settings page, where they can be granted.
	 */
	public void showRationale(List<String> denied, boolean toSettings) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("权限申请")
				.setMessage("此功能需要以下权限：\n" + TextUtils.join("\n", denied))
				.setNegativeButton("取消", null);
		if (toSettings) {
			builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", activity.getPackageName(), null));
					activity.startActivity(intent);
				}
			});
		}
		builder.show();
	}
}
