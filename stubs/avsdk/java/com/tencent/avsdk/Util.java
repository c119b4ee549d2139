/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: the SDK's
 * network-type helper. Only the members the app calls.
 */
package com.tencent.avsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    public static final int NETTYPE_NONE = 0;
    public static final int NETTYPE_WIFI = 2;
    public static final int NETTYPE_3G = 3;

    /** NETTYPE_WIFI on Wi-Fi, NETTYPE_3G on any other connected network, else NETTYPE_NONE. */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_3G;
    }
}
