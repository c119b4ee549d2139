/*
 * Builds the JSON body of an SSP ad request from application, device, network, location and
 * ad-slot data. A single lazily created instance builds the media and device parts once in its
 * constructor and reuses them, along with an empty client object, for every request. Network,
 * location and ad-slot parts are rebuilt on each buildRequestJson call, so they follow the current
 * connection, stored coordinates and requested slot. It also reads and caches the WebView user
 * agent that both SSP request classes send as their User-Agent header.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import com.android.dazhihui.util.Functions;
import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.ui.widget.adv.ssp.config.AdSlotConstants;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Adslot;
import com.android.dazhihui.ui.widget.adv.ssp.bean.App;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Client;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Device;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Device_Id;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Location;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Media;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Network;
import com.android.dazhihui.ui.widget.adv.ssp.bean.RequestJSON;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Size;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 构建SSP广告请求的json, 包含媒体、设备、网络、位置及广告位信息.
 */
public class AdRequestBuilder {
    /**
     * Shared by all calls of buildLocation to parse the stored location time string.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Gson gson;

    /**
     * Application context, used for system services, resources and the content resolver.
     */
    private Context context = DzhApplication.getInstance();

    private static AdRequestBuilder instance = null;
    /**
     * Media, device and client are created once and then placed by reference into every request,
     * so later changes to the device or version are not picked up.
     */
    private Media media;
    private Device device;
    private Client client;


    /**
     * Runs initDefaults once, so media and device are ready before the first request is built.
     */
    private AdRequestBuilder(){
        initDefaults();
    }

    private void initDefaults() {
        gson = new GsonBuilder().create();
        if (media ==null) {
            media = buildMedia();
        }
        if (device ==null) {
            device = buildDevice();
        }
        if (client==null){
            client = new Client();
        }
    }

    /**
     * Creates the builder on the first call inside a lock on the class; later calls return the
     * same object.
     */
    public static AdRequestBuilder getInstance(){
        if(instance == null){
            synchronized (AdRequestBuilder.class) {
                if(instance == null){
                    instance = new AdRequestBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Gson from a default GsonBuilder leaves out null fields, so an unknown slot id (null) or an
     * unread device id is simply absent from the JSON.
     */
    public String buildRequestJson(final int slotId){
        RequestJSON requestJSON = new RequestJSON();

        requestJSON.media = media;

        requestJSON.device = device;

        requestJSON.network= buildNetwork();

        requestJSON.client = client;

        requestJSON.location = buildLocation();

        requestJSON.adslot = buildAdslot(slotId);

        return gson.toJson(requestJSON);
    }

    private Adslot buildAdslot(int slotId) {
        Adslot xadslot = new Adslot();
        xadslot.id = getAdslotId(slotId);
        xadslot.adslot_size = getAdslotSize(slotId);
        return xadslot;
    }

    /**
     * Maps the numeric slots 176 to 180 onto five configured ids, e.g. 178 gives SLOT_ID_3; any
     * other value gives null.
     */
    private String getAdslotId(int slotId) {
        switch (slotId){
            case 176:
                return AdSlotConstants.SLOT_ID_1;
            case 177:
                return AdSlotConstants.SLOT_ID_2;
            case 178:
                return AdSlotConstants.SLOT_ID_3;
            case 179:
                return AdSlotConstants.SLOT_ID_4;
            case 180:
                return AdSlotConstants.SLOT_ID_5;
            default:
                return null;
        }

    }

    /**
     * Every slot gets the same configured size; slotId does not change the result.
     */
    private Size getAdslotSize(int slotId){
        return AdSlotConstants.SLOT_SIZE;
    }



    private Media buildMedia(){
        Media media = new Media();
        media.type = 1;//1代表是Android
        media.app = buildApp();
        return media;
    }


    /**
     * build current application info
     */
    private App buildApp() {
        App app = new App();
        app.app_version = buildAppVersion();
        app.channel_id = String.valueOf(AppConfig.getChannelId());
        return app;
    }

    /**
     * Cached app version; it is rebuilt whenever major is still 0, so a version whose first part
     * failed to parse is tried again on the next call.
     */
    private Version appVersion;
    private Version buildAppVersion(){
        if (appVersion==null|| appVersion.major==0) {
            appVersion = new Version();
            String strVersion = com.android.dazhihui.AppInfo.getInstance().getVersion();
            if (!TextUtils.isEmpty(strVersion)) {
                // For "7.12" this gives major 7 and minor 12, and micro comes from AppConfig
                // because there is no third part; for "7.12.3" micro is 3. A non-numeric part
                // stops the parse, keeping the fields already set.
                String[] parts = strVersion.split("\\.");
                if (parts!=null) {
                    try {
                        if (parts.length > 0) {
                            appVersion.major = Integer.parseInt(parts[0]);
                        }
                        if (parts.length > 1) {
                            appVersion.minor = Integer.parseInt(parts[1]);
                        }
                        if (parts.length > 2) {
                            appVersion.micro = Integer.parseInt(parts[2]);
                        }else{
                            appVersion.micro=AppConfig.getInstance().getVersionMicro();
                        }
                    } catch (NumberFormatException e) {
                        Functions.printException(e);
                    }
                }
            }
        }

        return  appVersion;
    }

    private Device buildDevice(){
        Device aDevice = new Device();
        aDevice.type = 1;

        aDevice.os_version = getOsVersion();

        aDevice.brand = Build.BRAND;

        aDevice.model = Build.MODEL;

        aDevice.screen_size = getScreenSize();

        aDevice.screen_density = getScreenDensity();


        aDevice.ids =buildDeviceIds();

        return aDevice;
    }

    private double getScreenDensity() {
    	// Logical density from DisplayMetrics, e.g. 3.0 on a 480 dpi screen.
    	double reMetrics = context.getResources().getDisplayMetrics().density;
		return reMetrics;
	}

	private List<Device_Id> buildDeviceIds() {
        // Always holds three entries in the order type 1, 2 and 4; an entry stays in the list with
        // a null id when its lookup fails.
        List<Device_Id> aList = new ArrayList<Device_Id>();
        aList.add(buildImeiId());
        aList.add(buildAppDeviceId());
        aList.add(buildAndroidId());

        return aList;
    }

    private Device_Id buildImeiId() {
        Device_Id imeiId = new Device_Id();
        imeiId.type = 1;
        // getDeviceId can throw when the phone permission is missing; the exception is logged and
        // the id stays unset.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                imeiId.id = telephonyManager.getDeviceId();

            }

        }catch (Exception ex){
            Functions.printException(ex);
        }
        return imeiId;
    }
    private Device_Id buildAppDeviceId(){
        Device_Id xdeviceId = new Device_Id();
        xdeviceId.type = 2;
        xdeviceId.id = TradeManager.getDeviceId();
        return xdeviceId;
    }
    private Device_Id buildAndroidId(){
        Device_Id aDevice = new Device_Id();
        aDevice.type = 4;
        // Any exception while reading ANDROID_ID is logged and leaves the id unset.
        try {
            aDevice.id = android.provider.Settings.System
                    .getString(context.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
        }catch (Exception ex){
            Functions.printException(ex);
        }
        return aDevice;
    }

    /**
     * Screen size is measured once, in whatever orientation the display has at the first call.
     */
    private Size screenSize;
    private Size getScreenSize(){
        if (screenSize==null) {
            screenSize = new Size();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenSize.height = metrics.heightPixels;
            screenSize.width = metrics.widthPixels;

        }
        return screenSize;
    }

    private Version osVersion;
    /**
     * Each part of Build.VERSION.RELEASE is parsed on its own: "8.1.0" gives 8, 1, 0, while "10"
     * sets only major, and a bad part loses only its own field.
     */
    private Version getOsVersion(){
        if (osVersion==null) {
            osVersion = new Version();
            String strVersion = Build.VERSION.RELEASE;
            String[] parts = strVersion.split("\\.");
            if (parts.length > 0) {
                if (parts.length > 0) {
                    try {
                        osVersion.major = Integer.parseInt(parts[0]);
                    } catch (NumberFormatException e) {
                        Functions.printException(e);
                    }
                }
                if (parts.length > 1) {
                    try {
                        osVersion.minor = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException e) {
                        Functions.printException(e);
                    }
                }
                if (parts.length > 2) {
                    try {
                        osVersion.micro = Integer.parseInt(parts[2]);
                    } catch (NumberFormatException e) {
                        Functions.printException(e);
                    }
                }
            }
        }

        return osVersion;
    }




    /**
     * Built fresh for every request, so the connection type, IMSI and cell id reflect the current
     * state.
     */
    private Network buildNetwork(){
        Network xnetwork = new Network();
        xnetwork.type = NetworkManager.getInstance().getNetworkInfo().getType();//网络连接类型

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String subscriberId = null;
        // Only SecurityException is caught here; without permission the IMSI stays null and no
        // operator code is set.
        try {
            subscriberId = telephonyManager.getSubscriberId();
        }catch (SecurityException ex){
            Functions.printException(ex);
        }
        xnetwork.imsi = subscriberId;
        // The first five IMSI digits are the country and network codes, e.g. "46001..." gives
        // 46001; an IMSI of five or fewer characters is skipped.
        if (subscriberId!=null && subscriberId.length()>5){
            String strOperator = subscriberId.substring(0,5);
            try {
                xnetwork.cellular_operator = Integer.parseInt(strOperator);
            }catch (NumberFormatException ex){
                Functions.printException(ex);
            }
        }
        //小区ID
        CellLocation cellLocation = null;
        // Any exception from the cell lookup is logged and leaves cellLocation null.
        try {
            cellLocation = telephonyManager.getCellLocation();

        }catch (Exception ex){
        	Functions.printException(ex);
        }
        if (cellLocation!=null) {
            // GSM cells report the cell id, CDMA cells the base station id; any other location
            // type leaves cellular_id unset.
            if (cellLocation instanceof GsmCellLocation) {
                xnetwork.cellular_id = String.valueOf(((GsmCellLocation) cellLocation).getCid());
            } else if (cellLocation instanceof CdmaCellLocation) {
                //CdmaCellLocation「基站」
                xnetwork.cellular_id = String.valueOf(((CdmaCellLocation) cellLocation).getBaseStationId());
            }
        }
        return xnetwork;
    }

    /**
     * Coordinates come from AppConfig as stored; they are not refreshed here.
     */
    private Location buildLocation(){
        Location xlocation = new Location();
        xlocation.longitude = AppConfig.getInstance().getLongitude();
        xlocation.latitude = AppConfig.getInstance().getLatitude();
        try {
            // The stored time is parsed with timestampFormat and divided from milliseconds down to
            // whole seconds; a missing or unparsable value leaves timestamp unset.
            String strTimestamp = AppConfig.getInstance().getLocationTime();
            if (strTimestamp!=null) {
                Date date = timestampFormat.parse(strTimestamp);
                //保留10位
                xlocation.timestamp = (int) (date.getTime() / 1000);
            }
        }catch (Exception ex){
            Functions.printException(ex);
        }
        return xlocation;
    }

    private String userAgent;
    /**
     * A throwaway WebView is created only to read its default user agent and then destroyed; the
     * value is cached once non-empty, while a failure returns null and is retried on the next
     * call.
     */
    public String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            try {
                MyWebView webView = new MyWebView(DzhApplication.getInstance());
                userAgent = webView.getSettings().getUserAgentString();
                webView.destroy();
            }catch (Exception ex){
            	Functions.printException(ex);
            }
        }
        return userAgent;
    }

}
