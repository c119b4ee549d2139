/*
 * Assembles a bid request for one ad slot code and turns it into a JSON string with Gson. The
 * request combines the BidParam snapshot, app and user info, and location. buildRequest is the
 * entry point; it returns null for any code other than 105, 138 and 112, before app and user data
 * are gathered. Each call uses a new random request ID. logEvent is a small file-logging helper
 * shared by both response listeners.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import android.text.format.DateFormat;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.util.FileLogger;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.widget.adv.tssp.bean.App;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Banner;
import com.android.dazhihui.ui.widget.adv.tssp.bean.BidRequest;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Device;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Geo;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Imp;
import com.android.dazhihui.ui.widget.adv.tssp.bean.ImpExt;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Location;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Native;
import com.android.dazhihui.ui.widget.adv.tssp.bean.NativeExt;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Publisher;
import com.android.dazhihui.ui.widget.adv.tssp.bean.User;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

import java.util.UUID;

public class BidRequestBuilder {
    /**
     * This is bound once when the class loads. Because it is the singleton, values set by later
     * init calls are still seen here.
     */
    private static BidParam params = BidParam.getInstance();

    /**
     * Returns the JSON body, or null when pcode has no impression builder. The device is built
     * before that check, so it is built even for an unsupported code.
     */
    public static String buildRequest(int pcode) {
        BidRequest bidRequest = new BidRequest();
        bidRequest.id = UUID.randomUUID().toString();
        bidRequest.device = buildDevice();
        bidRequest.imp = buildImps(pcode);
        if (bidRequest.imp == null) {
            return null;
        }
        bidRequest.app = buildApp();
        bidRequest.user = new User();
        bidRequest.user.id = UserManager.getInstance().getUserName();
        bidRequest.test = params.test;

        Gson gson = new Gson();
        String s = gson.toJson(bidRequest);
        // the field is named "Native" because "native" is a Java keyword
        String content = s.replace("Native", "native");


        return content;
    }

    /**
     * Always returns a one-element array. For example, pcode 138 yields a native impression with
     * id "138", while 999 is logged and yields null.
     */
    private static Imp[] buildImps(int pcode) {
        Imp[] impArray = new Imp[1];
        switch (pcode) {
            case 105:
                impArray[0] = buildNewsImp();
                break;
            case 138:
                impArray[0] = buildNativeImp();
                break;
            case 112:
                impArray[0] = buildBannerImp();
                break;
            default:
                Functions.logDebug("BidRequest", "pcode is " + pcode + ", not support");
                return null;
        }
        return impArray;
    }

    /**
     * The impression ID equals the slot code, so TsspResponseHandler can read the slot back from
     * the bid's impid. The 640x96 size matches the fallback in fillBannerSize for "112".
     */
    private static Imp buildBannerImp() {
        Imp bannerImp = new Imp();
        bannerImp.id = "112";
        Banner banner = new Banner();
        banner.h = 96;
        banner.w = 640;
        banner.id = UUID.randomUUID().toString();
        bannerImp.banner = banner;
        bannerImp.ext = new ImpExt();
        Location location = new Location();
        location.loc = "YOUR_BANNER_LOCATION_ID";
        location.loid = "2";
        bannerImp.ext.location = location;
        return bannerImp;
    }

    /**
     * Builds the native impression for slot 138 at 640x246, the same fallback size that
     * fillBannerSize uses for 105 and 138.
     */
    private static Imp buildNativeImp() {
        Imp impNative = new Imp();
        impNative.id = "138";
        impNative.ext = new ImpExt();
        Location location = new Location();
        location.loc = "YOUR_NATIVE_LOCATION_ID";
        location.loid = "201";
        impNative.ext.location = location;
        impNative.Native = new Native();
        impNative.Native.request = "android股吧信息流";
        NativeExt nativeExt = new NativeExt();
        nativeExt.h = 246;
        nativeExt.w = 640;
        impNative.Native.ext = nativeExt;
        return impNative;
    }

    /**
     * Reuses the native layout and overrides only the ID, location and request text.
     * buildNativeImp creates new objects on every call, so these changes touch no shared state.
     */
    private static Imp buildNewsImp() {
        Imp impNews = buildNativeImp();
        impNews.id = "105";
        impNews.ext.location.loc = "YOUR_NEWS_LOCATION_ID";
        impNews.Native.request = "android资讯底信息流";
        return impNews;
    }

    private static App buildApp() {
        App app = new App();
        app.name = TradeManager.getAppName(DzhApplication.getInstance());
        app.ver = params.version;
        app.publisher = new Publisher();
        return app;
    }

    /**
     * Copies the BidParam fields one to one. Any value that init never filled is sent as its
     * default, null or 0.
     */
    private static Device buildDevice() {
        Device device = new Device();
        device.geo = buildGeo();
        device.ip = params.ip;
        device.ipv6 = params.ipv6;
        device.make = params.make;
        device.model = params.model;
        device.os = params.os;
        device.osv = params.osv;
        device.hwv = params.hwv;
        device.h = params.height;
        device.w = params.width;
        device.ppi = params.ppi;
        device.pxratio = params.pxRatio;
        device.carrier = params.carrier;
        device.connectiontype = params.connectionType;
        device.didmd5 = params.didMd5;
        device.dpidmd5 = params.dpidMd5;
        device.macmd5 = params.macMd5;
        return device;
    }

    /**
     * Latitude and longitude come from the app config and are cast to float.
     */
    private static Geo buildGeo() {
        Geo geo = new Geo();
        geo.lat = (float) AppConfig.getInstance().getLatitude();
        geo.lon = (float) AppConfig.getInstance().getLongitude();
        return geo;
    }

    /**
     * Prefixes each log line with the current date in yyyy-MM-dd form and an SSP tag. For example,
     * a timeout writes "<date> SSP handleTimeout".
     */
    public static void logEvent(String event) {
        final String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        FileLogger.writeLog(today + " SSP " + event);
    }
}
