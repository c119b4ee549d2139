/*
 * Keeps the most recent native ad material, both in memory and as JSON in SettingsStore, and sends
 * its download-finished and install-started monitor URLs. reportDownloadFinished works on the
 * in-memory material: it sends the finish monitors, reads the package name from the downloaded APK
 * when the material has none, and copies that name into matching entries of the list SSPManager
 * stores. reportInstallStarted instead searches that stored list by download URL. getAppName
 * reloads the material from storage when memory holds none.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

import java.util.List;

/**
 * 信息流广告素材的统计类, 本地保存一个Native_Material素材对像,
 * 在下载结束及开始安装时用它发送统计, 返回的数据无包名时读下载的文件获得包名
 */
public class NativeMaterialTracker {
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private  static final NativeMaterialTracker instance = new NativeMaterialTracker();
    private NativeMaterialTracker(){

    }
    public static NativeMaterialTracker getInstance(){
        return instance;
    }


    private Native_Material material;
    /**
     * A null material clears the in-memory copy but leaves the previously stored JSON in place.
     */
    public void saveMaterial(Native_Material material) {
        this.material = material;
        Gson gson = new Gson();
        if (material != null) {
            String json = gson.toJson(material);
            SettingsStore.getInstance().putString("sspad", "json_material", json);
        }
    }

    /**
     * Returns an empty string when no material can be loaded or it has no app name; unparsable
     * stored JSON is logged and treated as absent.
     */
    public String getAppName(){
    	String reString = "";
    	
        if (material==null) {
            String jsonMaterial = SettingsStore.getInstance().getString("sspad", "json_material");
            if (!TextUtils.isEmpty(jsonMaterial)) {
                Gson gson = new Gson();
                try {
                    material = gson.fromJson(jsonMaterial, Native_Material.class);
                }catch (Exception ex){
                    Functions.printException(ex);
                }
            }
        }

        
        reString = material==null||TextUtils.isEmpty(material.app_name)==true?reString:material.app_name;
        return reString;
    }

    /**
     * Uses only the in-memory material and does not reload it from storage; the stored current
     * download url is cleared at the end even when no material is held.
     */
    public void reportDownloadFinished(String filePath){
        Functions.logDebug("SSP_AD","\u53d1\u9001\u4e0b\u8f7d\u7ed3\u675f\u7edf\u8ba1");

        if (material != null) {
            Functions.logDebug("SSP_AD","download_dest_url:\t"+material.download_dest_url);
        }

        if (material!=null) {
            Functions.logDebug("SSP_AD","\u627e\u5230\u4e86\u5e7f\u544a\u6570\u636e,\u5f00\u59cb\u53d1\u9001\u4e0b\u8f7d\u7ed3\u675f\u7edf\u8ba1");
        	NetworkManager networkManager = NetworkManager.getInstance();
        	// NetworkManager is initialised on demand so the monitor URLs can be sent even if
        	// nothing else has started it.
        	if (!networkManager.isInitialized()) {
        	    networkManager.init(DzhApplication.getInstance());
        	}
        	SSPManager.sendMonitorUrls(material.dend_monitor_url,"finished_download_app");
            // The package name is resolved from the file only when the ad response lacked one, and
            // synced only when the file yields a name.
            if (TextUtils.isEmpty(material.app_pkg)){
               material.app_pkg = resolvePackageName(filePath);
               if (TextUtils.isEmpty(material.app_pkg)==false){
                   Functions.logDebug("SSP_AD","\u8fd4\u56de\u7684\u6570\u636e\u65e0\u5305\u540d,\u8bfb\u6587\u4ef6\u83b7\u5f97\u5305\u540d:"+material.app_pkg);
                   syncPackageName();
               }
            }
        }

        //下载结束, 清空本地保存的下载url
        SettingsStore.getInstance().putString("sspad", "curent_download_url", "");

    }

    /**
     * Copies the resolved package name into every stored material whose download_dest_url equals
     * this one exactly (case-sensitive) and whose package is empty; the list is written back only
     * if at least one entry changed.
     */
    private void syncPackageName() {
        List<Native_Material> aList = SSPManager.loadMaterials();
        boolean needSave = false;
        if (material.download_dest_url!=null && aList.size()>0) {
            for (int i = 0; i < aList.size(); i++) {
                Native_Material aMaterial = aList.get(i);
                if (aMaterial!=null) {
                    Functions.logDebug("SSP_AD", "download_dest_url:\t" + aMaterial.download_dest_url);
                }
                if (aMaterial!=null && material.download_dest_url.equals(aMaterial.download_dest_url)){
                    Functions.logDebug("SSP_AD","download_dest_url \u5339\u914d");
                    if (TextUtils.isEmpty(aMaterial.app_pkg)){
                        aMaterial.app_pkg = material.app_pkg;
                        needSave = true;
                        Functions.logDebug("SSP_AD","\u66f4\u65b0\u4e86\u5305\u540d:"+material.app_pkg);
                    }
                }
            }
        }
        if (needSave) {
            SSPManager.saveMaterials(aList);
        }
    }

    /**
     * Returns null when the path is null or the file cannot be read as an APK archive.
     */
    private String resolvePackageName(String filePath){
        if (filePath==null){
            return null;
        }

        PackageManager pm = DzhApplication.getInstance().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.applicationInfo.packageName;
        }
        return null;
    }

    /**
     * Matching ignores case, and every stored material with that download url sends its
     * install-start monitors, so duplicates report more than once.
     */
    public void reportInstallStarted(String updateUrl){

        Functions.logDebug("SSP_AD","\u53d1\u9001\u5b89\u88c5\u7edf\u8ba1");

        Functions.logDebug("SSP_AD","updateUrl:\t"+updateUrl);

        List<Native_Material> aList = SSPManager.loadMaterials();

        if (updateUrl!=null && aList.size()>0){
            NetworkManager networkManager = NetworkManager.getInstance();
            if (!networkManager.isInitialized()) {
                networkManager.init(DzhApplication.getInstance());
            }
            for(int i = 0;i<aList.size();i++){
                Native_Material aMaterial = aList.get(i);
                if (aMaterial!=null && updateUrl.equalsIgnoreCase(aMaterial.download_dest_url)){
                    SSPManager.sendMonitorUrls(aMaterial.istart_monitor_url, "start_install_app");
                }
            }
        }


    }
}
