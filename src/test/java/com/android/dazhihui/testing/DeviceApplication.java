package com.android.dazhihui.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.dazhihui.DzhApplication;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (named by robolectric.properties): the app's application, with Robolectric told to
 * start only the activities a device has: those the manifest declares (an undeclared one throws
 * ActivityNotFoundException in every test, as on a device) and the system's browser, dialer,
 * package installer and permission screen for the implicit intents the app sends them, and the
 * device's ANDROID_ID. At a test's end it waits out the answers still being posted for it.
 */
public class DeviceApplication extends DzhApplication implements TestLifecycleApplication {
	@Override
	public void beforeTest(Method method) {
		shadowOf(this).checkActivities(true);
		// a device has its ANDROID_ID (TradeManager.getDeviceId)
		android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f2a9c41d07b5e68");
		ShadowPackageManager packages = shadowOf(getPackageManager());
		ComponentName system = new ComponentName("android", "android.DeviceApps");
		packages.addActivityIfNotPresent(system);
		packages.addIntentFilterForActivity(system, filter(Intent.ACTION_VIEW, "http", "https"));
		packages.addIntentFilterForActivity(system, filter(Intent.ACTION_DIAL, "tel"));
		packages.addIntentFilterForActivity(system, filter(Intent.ACTION_CALL, "tel"));
		// the permission request goes to the permission controller's package only
		ComponentName permissions = new ComponentName(getPackageManager().getPermissionControllerPackageName(),
				"android.GrantPermissions");
		packages.addActivityIfNotPresent(permissions);
		packages.addIntentFilterForActivity(permissions, filter("android.content.pm.action.REQUEST_PERMISSIONS"));
		IntentFilter installer = IntentFilter.create(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
		installer.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(system, installer);
	}

	private static IntentFilter filter(String action, String... schemes) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			filter.addDataScheme(scheme);
		}
		return filter;
	}

	@Override
	public void prepareTest(Object test) {
	}

	/**
	 * Waits until worker threads (HTTP, sockets) stop posting answers for this test to the main
	 * looper; the next test's set-up drops what they posted. An answer posted later could land
	 * where that set-up runs the main looper before it makes its application, and fail that test.
	 */
	@Override
	public void afterTest(Method method) {
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		long end = System.currentTimeMillis() + 2000;
		int size = -1;
		while (size != queue.internalGetSize() && System.currentTimeMillis() < end) {
			size = queue.internalGetSize();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
