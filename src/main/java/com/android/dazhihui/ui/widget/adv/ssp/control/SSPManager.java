/*
 * Fetches, caches and tracks SSP native ads per slot id and turns them into AdvertData for the
 * app's advert display. RefreshHandler sends an SSPPostRequest for a slot. handleResponse builds
 * AdvertData from a response and caches it with an expiry in uptime seconds; for auto-refresh
 * slots it also schedules a new request at that expiry. onAdClick either opens a URL or runs a
 * download flow: it prompts the user, starts SSPDownloadService, persists the material and listens
 * for the package install. All tracking goes out as SSPEventRequest calls.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.service.SSPDownloadService;
import com.android.dazhihui.ui.advert.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvItem;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvertData;
import com.android.dazhihui.ui.model.stock.AdvertVo.DisplayType;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.ui.widget.adv.ssp.bean.DownloadJson;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;
import com.android.dazhihui.ui.widget.adv.ssp.bean.ResponseJSON;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.Md5Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SSPManager {

	private static SSPManager instance;
	/**
	 * Holds the cached advert per slot id. Entries are kept after expiry, and getAdvert hides the
	 * expired ones.
	 */
	private SparseArray<AdvertData> adverts = new SparseArray<AdvertData>();
	/**
	 * Holds the expiry per slot in seconds of SystemClock.uptimeMillis. A value of 0 means no
	 * cache time, so getAdvert never treats that entry as expired.
	 */
	private SparseIntArray cacheExpiry = new SparseIntArray();
	/**
	 * Marks slots whose cached ad should be re-requested when it expires. handleResponse and
	 * RefreshHandler's what-0 message read it.
	 */
	private SparseBooleanArray autoRefresh = new SparseBooleanArray();
	private RefreshHandler handler;
	/**
	 * Holds the impression URLs of all items in the slot's latest response. It is set to null
	 * after the first impression is reported, so each response reports its impression once.
	 */
	private SparseArray<List<String>> impressionUrls = new SparseArray<List<String>>();
	/**
	 * Default callback for refreshes scheduled at expiry; it ignores the data and asks
	 * AdvertManager to refresh.
	 */
	private SSPPostRequest.AdCallback adListener = new SSPPostRequest.AdCallback() {
		@Override
		public void onAdvert(AdvertData data) {
			AdvertManager.getInstance().refresh();
		}
	};
	private AppInstallReceiver installReceiver;

	/**
	 * Holds the most recent view registered per slot by trackImpressionWhenShown, which lets stale
	 * delayed impression checks drop out.
	 */
	private SparseArray<View> views = new SparseArray<View>();

	private SSPManager() {
		// The handler binds to the Looper of the thread that first calls getInstance.
		handler = new RefreshHandler();
	}

	/**
	 * Reads the persisted list of materials whose APK downloads were started. It returns an empty
	 * list, never null, when nothing is stored or the JSON does not parse.
	 */
	static List<Native_Material> loadMaterials() {
		ArrayList<Native_Material> dataList = new ArrayList<Native_Material>();
		String json = DatabaseManager.getInstance()
				.getString("json_material_list");
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			List<Native_Material> list = null;
			try {
				list = gson.fromJson(json,
						new TypeToken<ArrayList<Native_Material>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					dataList.addAll(list);
				}
			} catch (JsonSyntaxException ex) {
			}
		}
		return dataList;
	}

	/**
	 * Stores the list as JSON under the same key. A null or empty list is stored as an empty
	 * string, which loadMaterials reads back as an empty list.
	 */
	static void saveMaterials(List<Native_Material> dataList) {
		String json = "";
		if (dataList != null && dataList.size() > 0) {
			Gson gson = new Gson();
			json = gson.toJson(dataList);
		}
		DatabaseManager.getInstance().putString("json_material_list",
				json);
	}

	public static SSPManager getInstance() {
		if (instance == null) {
			synchronized (SSPManager.class) {
				if (instance == null) {
					instance = new SSPManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 有未过期的缓存时直接回调，否则延迟一秒请求广告
	 */
	public void requestAd(final int pcode, SSPPostRequest.AdCallback listener) {

		// A cached, unexpired advert skips the request and goes to the listener synchronously.
		AdvertData data = getAdvert(pcode);
		if (data != null) {
			if (listener != null) {
				listener.onAdvert(data);
			}
			return;
		}
		// Removing any pending message for this slot collapses calls made within one second: if
		// requestAd is called twice, only the second listener's request is sent.
		handler.removeMessages(pcode);
		final Message msg = handler.obtainMessage(pcode);
		// AUTO makes RefreshHandler use msg.obj as the request's callback.
		msg.arg1 = RefreshHandler.REQUEST_TYPE_AUTO;
		msg.obj = listener;
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Fires one event request per URL under the given event name; null or empty URLs are skipped.
	 */
	public static void sendMonitorUrls(List<String> urls, String event) {
		if (urls == null || urls.size() == 0) {
			return;
		}
		for (int i = 0; i < urls.size(); i++) {
			sendMonitorUrl(urls.get(i), event);
		}
	}

	/**
	 * Works like sendMonitorUrls, except that each request also carries the slot id.
	 */
	private static void sendSlotMonitorUrls(int slotId, List<String> urls,
			String event) {
		if (urls == null || urls.size() == 0) {
			return;
		}
		for (int i = 0; i < urls.size(); i++) {
			sendSlotMonitorUrl(slotId, urls.get(i), event);
		}
	}

	public static void sendMonitorUrl(String url, String event) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		SSPEventRequest request = new SSPEventRequest(url, null);
		request.setEventName(event);
		NetworkManager.getInstance().sendRequest(request);
	}

	private static void sendSlotMonitorUrl(int slotId, String url, String event) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		SSPEventRequest request = new SSPEventRequest(slotId, url, null);
		request.setEventName(event);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * Builds and caches an advert from a successful response. It returns null when the response
	 * failed or holds no usable image-text item, and in that case the previous cache stays
	 * untouched.
	 */
	AdvertData handleResponse(int slotId, ResponseJSON response) {
		AdvertData data = null;
		if (response != null && response.success) {
			data = buildAdvertData(slotId, response);
			if (data != null) {
				cacheImpressionUrls(slotId, data);
				adverts.put(slotId, data);
				// Cancels any pending request for this slot, since fresh data has just arrived.
				handler.removeMessages(slotId);
				if (response.ad_cache_time > 0) {
					// Expiry is in uptime seconds: with ad_cache_time 300 and an uptime of 50,000
					// ms, expiry is 50 + 300 = 350.
					int expiry = (int) (response.ad_cache_time + SystemClock
							.uptimeMillis() / 1000);
					cacheExpiry.put(slotId, expiry);
					if (autoRefresh.get(slotId)) {
						Message msg = handler.obtainMessage(slotId);
						msg.arg1 = RefreshHandler.REQUEST_TYPE_MANUAL;
						// sendMessageAtTime uses the uptimeMillis clock, so an expiry of 350 fires
						// at an uptime of 350,000 ms.
						handler.sendMessageAtTime(msg, expiry * 1000L);
					}
				} else {
					// 0 marks no cache time, which getAdvert reads as never expiring.
					cacheExpiry.put(slotId, 0);
				}
			}
		}
		return data;
	}

	/**
	 * Rebuilds the slot's impression list from every item that has material and impression URLs,
	 * reusing the existing list object when there is one.
	 */
	private void cacheImpressionUrls(int slotId, AdvertData data) {
		List<String> urls = impressionUrls.get(slotId);
		if (urls == null) {
			urls = new ArrayList<String>();
		} else {
			urls.clear();
		}
		if (data.advList != null && data.advList.size() > 0) {
			for (int i = 0; i < data.advList.size(); i++) {
				AdvItem item = data.advList.get(i);
				if (item == null || item.sspAdvertData == null
						|| item.sspAdvertData.native_material == null
						|| item.sspAdvertData.native_material.impression_monitor_url == null) {
					continue;
				}
				urls.addAll(item.sspAdvertData.native_material.impression_monitor_url);
			}
		}
		impressionUrls.put(slotId, urls);
	}

	/**
	 * Message 0 arrives one second later and makes RefreshHandler reschedule expiry refreshes for
	 * every auto slot and cancel pending ones for slots turned off.
	 */
	public void setAutoRefresh(boolean auto, int... slotId) {
		if (slotId != null && slotId.length > 0) {
			for (int i = 0; i < slotId.length; i++) {
				autoRefresh.put(slotId[i], auto);
			}
		}
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * The first bean that yields an AdvertData becomes its head item. Later beans are appended as
	 * items, and beans that are not image-text natives are skipped. Example: beans [text,
	 * image-text A, image-text B] give one AdvertData with items A and B.
	 */
	private AdvertData buildAdvertData(int slotId, ResponseJSON response) {
		AdvertData data = null;
		if (response.ad_data != null && response.ad_data.size() > 0) {
			for (int i = 0; i < response.ad_data.size(); i++) {
				Ads bean = response.ad_data.get(i);
				if (data == null) {
					data = createAdvertData(slotId, bean);
				} else {
					if (data.advList == null) {
						data.advList = new ArrayList<AdvItem>();
					}
					AdvItem item = createAdvItem(slotId, bean);
					if (item != null) {
						data.advList.add(item);
					}
				}
			}
		}
		return data;
	}

	/**
	 * Only Ads with material_type 2 and a native material produce data. Close type, play style,
	 * intervals and view type are fixed values from the helpers below.
	 */
	private AdvertData createAdvertData(int slotId, Ads bean) {
		AdvertData data = null;
		if (bean == null || bean.material_type != 2
				|| bean.native_material == null) {
			return data;
		}
		data = new AdvertData();
		data.ssp = true;
		data.pcode = String.valueOf(slotId);
		data.closetype = getCloseType(slotId);
		data.countid = getCountId(slotId);
		data.displayType = DisplayType.SSP;
		data.playstyle = getPlaystyle(bean);
		data.intervals = getIntervals(bean);
		data.viewtype = "1";
		AdvItem item = createAdvItem(slotId, bean);
		if (item != null) {
			data.advList = new ArrayList<AdvertVo.AdvItem>();
			data.advList.add(item);
		}
		buildVs(data);
		return data;
	}

	/**
	 * Concatenates "&image_url=…&logo_url=…" for each item that has material. A result longer than
	 * 128 characters is replaced by its MD5.
	 */
	private void buildVs(AdvertData data) {
		data.vs = "";
		if (data.advList == null || data.advList.size() <= 0) {
			return;
		}
		final StringBuffer sb = new StringBuffer();
		for (int j = 0; j < data.advList.size(); j++) {
			AdvItem item = data.advList.get(j);
			if (item == null || item.sspAdvertData == null
					|| item.sspAdvertData.native_material == null) {
				continue;
			}
			Native_Material material = item.sspAdvertData.native_material;
			sb.append("&");
			sb.append("image_url=").append(material.image_url);
			sb.append("&");
			sb.append("logo_url=").append(material.logo_url);
		}
		data.vs = sb.length() > 128 ? Md5Util.md5(sb.toString()) : sb
				.toString();
	}

	/**
	 * Applies the same filter as createAdvertData, so an item exists only for image-text natives.
	 */
	private AdvItem createAdvItem(int slotId, Ads bean) {
		if (bean == null || bean.material_type != 2
				|| bean.native_material == null) {
			return null;
		}
		AdvItem item = new AdvItem();
		item.ssp = true;
		item.sspAdvertData = bean;
		item.countid = getCountId(slotId);
		return item;
	}

	/**
	 * Returns null once uptime seconds reach the stored expiry, without removing the entry; an
	 * expiry of 0 never expires.
	 */
	public AdvertData getAdvert(int slotId) {
		AdvertData data = adverts.get(slotId);
		int time = cacheExpiry.get(slotId);
		if (time != 0
				&& (time) <= SystemClock.uptimeMillis() / 1000) {
			return null;
		}
		return data;
	}

	/**
	 * 仅当关联的广告位都没有广告时才拉取该 SSP 广告位
	 */
	public boolean isSlotReady(int slotId) {
		// Only slots 176 to 180 can be ready, each only when its own listed regular slots are all
		// empty; any other id returns false.
		boolean flag = slotId == 176 || slotId == 177 || slotId == 178
				|| slotId == 179 || slotId == 180;
		boolean ready = false;
		switch (slotId) {
		case 176:
			ready = isSlotEmpty(159) && isSlotEmpty(160) && isSlotEmpty(161);
			break;
		case 177:
			ready = isSlotEmpty(162) && isSlotEmpty(163) && isSlotEmpty(164);
			break;
		case 178:
			ready = isSlotEmpty(172) && isSlotEmpty(173) && isSlotEmpty(174);
			break;
		case 179:
			ready = isSlotEmpty(138);
			break;
		case 180:
			ready = isSlotEmpty(175);
			break;
		}
		return flag && ready;
	}

	/**
	 * A slot counts as empty when no AdvertVo is loaded, when the slot has no data, or when its
	 * item list is empty.
	 */
	private boolean isSlotEmpty(int sid) {
		boolean flag = true;
		AdvertManager manager = AdvertManager.getInstance();
		AdvertVo vo = manager.getAdvertVo();
		if (vo != null) {
			AdvertData ad = vo.getAdvert(sid);
			if (ad != null && ad.advList != null && ad.advList.size() != 0) {
				flag = false;
			}
		}
		return flag;
	}

	private String getCloseType(int slotId) {
		return "1";
	}

	private String getCountId(int slotId) {
		return null;
	}

	private String getPlaystyle(Ads bean) {
		return String.valueOf(1);
	}

	private String getIntervals(Ads bean) {
		return String.valueOf(3);
	}

	/**
	 * Fills the click URL placeholders: DOWN_Y and DOWN_X become -1, and SLOT_Y and SLOT_X take
	 * the given coordinates, or -1 when null. The result is written back into the material, so
	 * later steps use the filled URL.
	 */
	public void onAdClick(final Ads ads, String title, final Context context,
			String slotY, String slotX) {
		String url = ads.native_material.click_url;
		if (url != null) {
			url = url.replace("DOWN_Y", "-1").replace("DOWN_X", "-1");
			url = url.replace("SLOT_Y", slotY == null ? "-1" : slotY).replace(
					"SLOT_X", slotX == null ? "-1" : slotX);
			ads.native_material.click_url = url;
		}
		// Surf ads open the URL and report the click at once. Download ads report the click only
		// when the user confirms in promptDownload.
		if (ads.material_type == 2 && ads.native_material != null) {
			if (ads.native_material.interaction_type == Native_Material.INTERACTION_TYPE_SURFING) {
				StockNavigator.openUrl(url, context, title, null);
				sendMonitorUrls(ads.native_material.click_monitor_url,
						"click_ad");
			} else if (ads.native_material.interaction_type == Native_Material.INTERACTION_TYPE_DOWNLOAD) {
				// For any ad_src other than 2, the click URL is itself the APK address. For ad_src
				// 2, it is an endpoint whose JSON reply holds dstlink, and the CLICK_ID
				// placeholder in dstlink is replaced by clickid.
				if (ads.ad_src != 2) {
					ads.native_material.download_dest_url = ads.native_material.click_url;
					promptDownload(ads, context);
				} else {
					// A download URL resolved by an earlier click is reused without another
					// request.
					if (!TextUtils.isEmpty(ads.native_material.download_dest_url)) {
						promptDownload(ads, context);
					} else {
						requestDownloadUrl(ads, new SSPEventRequest.EventCallback() {
							@Override
							public void onResult(String result) {
								Gson gson = new Gson();
								DownloadJson bean = null;
								try {
									bean = gson.fromJson(result, DownloadJson.class);
								} catch (Exception e) {
									Functions.printException(e);
								}
								if (bean == null || bean.data == null
										|| bean.data.dstlink == null) {
									// Unparseable or incomplete replies are dropped silently, so
									// no prompt appears.
									return;
								}
								if (bean.data.clickid != null) {
									bean.data.dstlink = bean.data.dstlink
											.replace("CLICK_ID",
													bean.data.clickid);
								}
								ads.native_material.download_dest_url = bean.data.dstlink;
								promptDownload(ads, context);
							}
						});
					}
				}

			}

		}
	}

	/**
	 * Sends the click URL as an event request, and the callback receives the result string.
	 */
	private void requestDownloadUrl(Ads ads, SSPEventRequest.EventCallback callback) {
		SSPEventRequest request = new SSPEventRequest(
				ads.native_material.click_url, callback);
		request.setEventName("get_download_url");
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * If SSPDownloadService reports a download already running, this shows only an information
	 * dialog and starts nothing. Otherwise it asks for confirmation, with a mobile-data warning
	 * when not on Wi-Fi.
	 */
	private void promptDownload(final Ads ads, final Context context) {
		if (SSPDownloadService.isDownloading()) {

			final BaseDialog dialog = new BaseDialog();
			dialog.setTitle("提示");
			String curDownloadUrl = SettingsStore.getInstance()
					.getString("sspad", "curent_download_url");
			// Looks up the running download's app name from the persisted materials; it is empty
			// when not found.
			String appName = getAppName(curDownloadUrl);
			if (curDownloadUrl != null
					&& curDownloadUrl.equals(ads.native_material.download_dest_url)) {
				dialog.setContentText("已经在下载" + appName + "安装包了,请稍候");
			} else {
				dialog.setContentText("正在下载" + appName + "安装包,请稍后再试");
			}
			dialog.setRightButton("确定", new BaseDialog.DialogListener() {

				@Override
				public void onListener() {
					dialog.dismiss();
				}
			});
			// The dialog needs an activity; with no current activity nothing is shown and the
			// click has no visible effect.
			android.app.Activity activity = ActivityTracker.getInstance().getCurrentActivity();
			if (activity != null) {
				dialog.showInActivity(activity);
			}
			return;
		}
		if (ads.native_material.interaction_type != Native_Material.INTERACTION_TYPE_DOWNLOAD) {
			return;
		}
		String msg = "即将下载%s安装包,是否下载?";
		String app_name = ads.native_material.app_name;
		msg = String.format(msg, app_name == null ? "" : app_name);
		NetworkManager.NetworkState state = NetworkManager.getInstance().getNetworkType();
		final boolean is_wifi = state == NetworkManager.NetworkState.NETWORK_WIFI;
		if (!is_wifi) {
			String mobileMsg = "当前不在WIFI网络下,下载会耗费一些流量,是否下载?";
			msg = mobileMsg;
		}
		final BaseDialog dialog = new BaseDialog();
		dialog.setTitle("下载提示");
		dialog.setContentText(msg);
		dialog.setRightButton(is_wifi ? "下载" : "继续下载", new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				dialog.dismiss();
				sendMonitorUrls(ads.native_material.click_monitor_url,
						"click_ad");
				// The last argument is true off Wi-Fi, telling the service whether the mobile-data
				// prompt was shown.
				startDownload(ads, context, !is_wifi);
			}
		});
		dialog.setLeftButton("取消", new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				dialog.dismiss();
			}
		});
		android.app.Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		if (activity != null) {
			dialog.showInActivity(activity);
		}
	}

	/**
	 * Reports the download start and appends the material to the persisted list that getAppName
	 * and AppInstallReceiver read. It then records the URL as the current download and starts the
	 * service.
	 */
	private void startDownload(Ads ads, Context context,
			boolean has_download_prompt) {
		sendMonitorUrls(ads.native_material.dstart_monitor_url,
				"start_download_app");
		List<Native_Material> dataList = loadMaterials();
		dataList.add(ads.native_material);
		saveMaterials(dataList);
		String downloadUrl = ads.native_material.download_dest_url;
		SettingsStore.getInstance().putString("sspad", "curent_download_url",
				downloadUrl);
		SSPDownloadService.startDownload(context, ads, false,
				has_download_prompt);
		// The install receiver is registered once, on the first download, on the application
		// context.
		if (installReceiver == null) {
			installReceiver = new AppInstallReceiver();
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addDataScheme("package");
			DzhApplication.getInstance().registerReceiver(installReceiver, filter);
		}
	}

	/**
	 * Sends this ad's impression URLs only while the slot's cached impression list is non-empty,
	 * then clears that list, so a second call for the same response returns false.
	 */
	public boolean reportImpression(Ads ads, int slotId) {
		if (ads == null || ads.native_material == null || ads.adslot == null) {
			return false;
		}
		if (ads.native_material.impression_monitor_url == null) {
			return false;
		}
		List<String> urls = impressionUrls.get(slotId);
		if (urls != null && urls.size() > 0) {
			sendSlotMonitorUrls(slotId,
					ads.native_material.impression_monitor_url,
					"show_ad");
			impressionUrls.put(slotId, null);
			return true;
		}
		return false;
	}

	public void trackImpressionWhenShown(final Ads ads, final int slotId,
			final View view) {
		// Registering a newer view for the slot makes the pending check for an older view return
		// without reporting.
		views.put(slotId, view);
		// After one second the impression counts only if the same view is still registered and the
		// slot's list has not already been reported.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (views.get(slotId) != view) {
					return;
				}
				if (ads == null || ads.native_material == null
						|| ads.adslot == null
						|| ads.native_material.impression_monitor_url == null) {
					Functions.logDebug("SSP_AD", "数据有问题,不能发送曝光");
					return;
				}
				List<String> urls = impressionUrls.get(slotId);
				if (urls != null && urls.size() > 0) {
					sendSlotMonitorUrls(slotId,
							ads.native_material.impression_monitor_url,
							"show_ad");
					impressionUrls.put(slotId, null);
				}
			}
		}, 1000);
	}

	/**
	 * Message what 0 reschedules auto-refresh for all slots; any other what is a slot id to
	 * request.
	 */
	private class RefreshHandler extends Handler {
		/** 缓存到期后的刷新请求，结果交给默认监听 */
		private static final int REQUEST_TYPE_MANUAL = 0x1;
		/** 使用消息中携带的监听的请求 */
		private static final int REQUEST_TYPE_AUTO = 0x2;

		@Override
		public void handleMessage(final Message msg) {
			final int what = msg.what;
			if (what == 0) {
				removeMessages(0);
				for (int i = 0, length = autoRefresh.size(); i < length; i++) {
					int slot = autoRefresh.keyAt(i);
					boolean auto = autoRefresh.valueAt(i);
					if (!auto) {
						removeMessages(slot);
						continue;
					}
					int time = cacheExpiry.get(slot);
					// Slots with no cache time, or with an expiry already passed, get no scheduled
					// refresh here.
					if (time <= 0 || time <= SystemClock.uptimeMillis() / 1000) {
						continue;
					}
					removeMessages(slot);
					Message m = obtainMessage(slot);
					m.arg1 = REQUEST_TYPE_MANUAL;
					sendMessageAtTime(m, time * 1000L);
				}
			} else {
				final int slotId = what;
				removeMessages(slotId);
				SSPPostRequest.AdCallback listener = null;
				// At expiry the cached data goes to adListener first; getAdvert usually returns
				// null here because the expiry has passed. A new request is then sent with
				// adListener as its callback.
				if (msg.arg1 == REQUEST_TYPE_MANUAL) {
					AdvertData data = getAdvert(slotId);
					listener = adListener;
					if (listener != null) {
						listener.onAdvert(data);
					}
				} else if (msg.arg1 == REQUEST_TYPE_AUTO) {
					listener = (SSPPostRequest.AdCallback) msg.obj;
				}
				final SSPPostRequest request = new SSPPostRequest(slotId,
						listener);
				NetworkManager.getInstance().sendRequest(request);
			}
		}
	}

	/**
	 * Returns the app name of the first persisted material whose download URL matches and whose
	 * name is non-empty. Otherwise it returns the last match's name, or an empty string when
	 * nothing matches.
	 */
	public String getAppName(String url) {
		String appName = "";
		List<Native_Material> dataList = loadMaterials();
		if (url != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				Native_Material bean = dataList.get(i);
				if (bean == null) {
					continue;
				}
				if (url.equals(bean.download_dest_url)) {
					appName = bean.app_name;
					if (!TextUtils.isEmpty(appName)) {
						break;
					}
				}
			}
		}
		return appName;
	}

	/**
	 * Reports install completion for a downloaded ad. The installed package name is matched
	 * case-insensitively against the persisted materials. The match's install-end URLs are fired,
	 * and the match is removed from the list so it is reported once.
	 */
	public class AppInstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			List<Native_Material> dataList = loadMaterials();
			if (dataList == null || dataList.size() == 0) {
				return;
			}
			final String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)
					|| Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				String pakName = intent.getData().getSchemeSpecificPart();
				Native_Material material = null;
				if (pakName != null) {
					for (int i = 0; i < dataList.size(); i++) {
						Native_Material bean = dataList.get(i);
						if (bean == null) {
							continue;
						}
						if (pakName.equalsIgnoreCase(bean.app_pkg)) {// 找到下载对应的APP
							material = bean;
							break;
						}
					}
					if (material != null) {
						sendMonitorUrls(material.iend_monitor_url,
								"finished_install_app");
						dataList.remove(material);
						saveMaterials(dataList);
					}
				}
			}
		}
	}

	/**
	 * Clears the cached advert of each slot stored without a cache time. It pairs cacheExpiry and
	 * adverts by position, which needs both to hold the same keys; handleResponse and removeSlots
	 * always add or delete them together.
	 */
	public void clearExpired() {
		for (int i = 0; i < cacheExpiry.size(); i++) {
			int expiry = cacheExpiry.valueAt(i);
			if (expiry == 0) {
				adverts.setValueAt(i, null);
			}
		}
	}

	/**
	 * Forgets cached adverts and expiries for the given slots; pending handler messages and
	 * impression lists stay as they are.
	 */
	public void removeSlots(int... slotIds) {
		if (slotIds != null && slotIds.length > 0) {
			for (int i = 0; i < slotIds.length; i++) {
				int id = slotIds[i];
				adverts.delete(id);
				cacheExpiry.delete(id);
			}
		}
	}
}
