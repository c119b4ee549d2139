package com.android.dazhihui;

import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.android.dazhihui.util.Functions;

/**
 * Facts about the installed app and the device screen.
 */
public class AppInfo {
    private static AppInfo instance;

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    /** The installed version name, such as "1.0" (compared as a number by the upgrade check). */
    public String getVersion() {
        DzhApplication app = DzhApplication.getInstance();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            if (name != null) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Functions.printException(e);
        }
        return "1.0";
    }

    public int getScreenWidth() {
        DisplayMetrics dm = DzhApplication.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = DzhApplication.getInstance().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Upgrade data a build carries in itself (util.AppConfig.useLocalUpgradeData); this build carries none. */
    public String getLocalDataVersion() {
        return "";
    }

    public String getLocalDataContent() {
        return "";
    }
}
