/*
 * Holds one shared snapshot of device, screen, network and identity values, which
 * BidRequestBuilder copies into each bid request. Every field keeps its default until init is
 * called with a Context. init reads every value once, so later changes to the network or screen
 * are not seen until init runs again. Device identifiers are kept only as MD5 hashes, and each
 * hash stays null when its raw value is empty or cannot be read. init also sets the static
 * endpoint that BidHttpRequest uses.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.Md5Util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class BidParam {

    /**
     * This is static so BidHttpRequest can read it without the instance. It is null until init
     * runs.
     */
    static String adUrl;

    String version;             //应用的版本
    String carrier;             //运营商编码 取前5位
    String make;                //安卓制造商

    String model;               //安卓手机型号
    String os;                  //操作系统
    String osv;                 //安卓版本
    String hwv;                 //安卓硬件版本
    int height;                 //手机屏幕参数
    int width;                  //手机屏幕参数
    int ppi;                    //ppi of screen
    float pxRatio;              //分辨率比例
    String ip;
    String ipv6;
    int connectionType;         //网络类型
    float scale = 100;

    String didMd5;              //deviceid 表示imei
    String dpidMd5;             //表示androidid
    String macMd5;              //表示mac地址


    /**
     * This is copied into the request's test flag. init resets it to false on every call.
     */
    boolean test;


    private Context context;

    private static BidParam instance;

    private BidParam(){

    }



    /**
     * Creates the single instance lazily. The returned object holds only defaults until init has
     * been called.
     */
    public static BidParam getInstance() {
        if (instance == null) {
            instance = new BidParam();
        }
        return instance;
    }

    public void init(Context context) {
        // The Context is stored first because getCarrierCode, getImei and getAndroidId, which are
        // called below, all read it.
        this.context = context;
        test = false;
        adUrl = "http://u.l.qq.com/bpdazhihui";
        version = com.android.dazhihui.AppInfo.getInstance().getVersion();
        carrier = getCarrierCode();
        make = Build.MANUFACTURER;
        model = Build.MODEL;
        os = "Android";
        osv = Build.VERSION.RELEASE;
        hwv = Build.HARDWARE;
        // Height and width are pixel counts from the current display metrics. ppi is the density
        // DPI, and pxRatio is the density scale factor.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        height = dm.heightPixels;
        width = dm.widthPixels;
        ppi = dm.densityDpi;
        pxRatio = dm.density;
        connectionType = getNetworkType();

        // A null or empty IMEI leaves didMd5 unchanged, which means null on the first init. The
        // same rule holds for the Android ID and MAC hashes below.
        String imei = getImei();
        if (!TextUtils.isEmpty(imei)) {
            didMd5 = Md5Util.md5(imei);
        }

        String androidid = getAndroidId();
        if (!TextUtils.isEmpty(androidid)) {
            dpidMd5 = Md5Util.md5(androidid);
        }

        String macStr = TradeManager.getMacAddress();
        if (!TextUtils.isEmpty(macStr)) {
            macMd5 = Md5Util.md5(macStr);
        }


        resolveLocalIp();
    }

    /**
     * Walks every network interface and every address, keeping the last non-loopback link-local
     * address in ipv6. If no address matches, ipv6 keeps its earlier value. Any exception ends the
     * walk and is only logged.
     */
    private void resolveLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isLinkLocalAddress()) {
                       ipv6 = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Functions.logDebug("BidParam", ex.toString());
        }
        catch (NullPointerException ex){
            Functions.logDebug("BidParam", ex.toString());
        }
        catch (Exception e) {
            Functions.logDebug("BidParam", e.toString());
        }
    }

    /**
     * Maps the network state to the request's integer code: Wi-Fi gives 2, 2G gives 4, 3G gives 5
     * and 4G gives 6. Any other state gives 0.
     */
    private int getNetworkType() {
        int type = 0;
        NetworkManager.NetworkState networkState = NetworkManager.getInstance().getNetworkType();
        switch (networkState) {
            case NETWORK_WIFI:
                type = 2;
                break;
            case NETWORK_2G:
                type =4;
                break;
            case NETWORK_3G:
                type = 5;
                break;
            case NETWORK_4G:
                type = 6;
                break;
        }
        return type;
    }

    /**
     * Returns null when the telephony service is missing or the lookup throws. Such a failure is
     * only logged.
     */
    private String getImei() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Functions.logDebug("BidParam", e.toString());
        }

        return imei;
    }

    /**
     * Returns null when the lookup throws. The exception is only logged.
     */
    private String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.System.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Functions.logDebug("BidParam", e.toString());
        }
        return androidId;
    }

    /**
     * Keeps the first five characters of the subscriber ID, so a 15-digit ID yields its first 5
     * digits. An ID of five or fewer characters is returned whole, and a null ID is returned as
     * null. Any exception returns the initial empty string.
     */
    private String getCarrierCode() {
        String imsi = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi = mTelephonyManager.getSubscriberId();
            if (imsi != null && imsi.length() > 5) {
                imsi = imsi.substring(0, 5);
            }

        } catch (Exception e) {

        }
        return imsi;
    }
}
