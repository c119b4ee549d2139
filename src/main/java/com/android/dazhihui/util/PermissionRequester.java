package com.android.dazhihui.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions and tells the callback which were granted or denied.
 */
public class PermissionRequester {
	private static final int REQUEST_CODE = 0x5e;

	public final int requestCode = REQUEST_CODE;
	private final Activity activity;
	private final String[] permissions;
	private final Callback callback;

	public PermissionRequester(Activity activity, String[] permissions, Callback callback) {
		this.activity = activity;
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
			activity.requestPermissions(missing.toArray(new String[0]), requestCode);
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
}
