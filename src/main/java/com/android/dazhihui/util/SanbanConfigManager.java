/*
 * Fetches board configuration over HTTP and caches the raw JSON in PreferenceStore: a SanbanCfg
 * list, a CybAndSanBan list and a risk-tip TipJson. refresh() uses AppConfig flags and the app
 * code to decide which requests to send. The tip and SanbanCfg requests first load their cached or
 * bundled copy, so getters have data before the network answers. handleResponse matches each reply
 * by comparing the request object with the one stored for its kind, so replies to an older request
 * of the same kind are ignored. The menu and index getters re-read the cached JSON on every call,
 * rebuild their lists and overwrite the in-memory config objects.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.delegate.domain.CybAndSanBan;
import com.android.dazhihui.ui.delegate.domain.SanbanCfg;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.TopMenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//首页市场与三板/科创板/创业板市场
public class SanbanConfigManager implements ResponseListener {
	private static SanbanConfigManager instance;
	/**
	 * Filled from the preference cache, an accepted network reply, or the kcb getters.
	 * getSanbanCodes, getSanbanType and isSanbanEnabled treat null as no config loaded.
	 */
	private SanbanCfg sanbanCfg;
	private CybAndSanBan cybAndSanBan;
	/**
	 * Kept so handleResponse can recognise its reply by identity; each new request replaces it.
	 */
	private HttpRequest sanbanCfgRequest;
	private HttpRequest cybRequest;
	private TipJson tipJson;
	private HttpRequest tipRequest;
	/**
	 * Static and set only when the singleton is first created; the tip cache code reads and writes
	 * preferences through it.
	 */
	private static Context appContext;

	private SanbanConfigManager() {
	}

	public static SanbanConfigManager getInstance() {
		if (instance == null) {
			instance = new SanbanConfigManager();
			appContext = DzhApplication.getInstance();
		}
		return instance;
	}

	//刷新科创板、新三板、创业板配置信息
	public void refresh() {
		// Either flag triggers the same single SanbanCfg request.
		if (AppConfig.isSanbanCfgEnabled() || AppConfig.isKcbCfgEnabled()) {
			requestSanbanCfg();
		}
		// The tip request depends on these three app codes, not on a config flag.
		if (AppConfig.getAppCode() == 8659
				|| AppConfig.getAppCode() == 8664
				|| AppConfig.getAppCode() == 8662) {
			requestTip();
		}

		if (AppConfig.isCybCfgEnabled() || AppConfig.isXsbCfgEnabled() || AppConfig.isCybXsbCfgEnabled()) {
			requestCybCfg();
		}
	}

	//根据配置文件拉取风险提示
	private void requestTip() {
		// Loads the cached or bundled tip first, so getTipJson has a value while the download is
		// pending.
		loadTipCache();
		tipRequest = new HttpRequest();
		String server = "http://config.example:8411/api/downloadJsonByName/";
		// The file requested is the numeric app code followed by ".json".
		String url = server + AppConfig.getAppCode() + ".json";
		tipRequest.setUrl(url);
		tipRequest.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(tipRequest);
	}

	public TipJson getTipJson() {
		return tipJson;
	}

	//科创板首页配置获取
	private void requestSanbanCfg() {
		loadSanbanCfgCache();
		sanbanCfgRequest = new HttpRequest();
		sanbanCfgRequest.setUrl(AppConfig.getSanbanCfgUrl());
		sanbanCfgRequest.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(sanbanCfgRequest);
	}

	//本地缓存的科创板、新三板配置信息
	private void loadSanbanCfgCache() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(DzhApplication.getInstance());
		// handleResponse writes this key only after checking the list is non-empty, and element 0
		// is the one used.
		String content = preferenceStore.getString("SANBAN_CFG");
		if (!TextUtils.isEmpty(content)) {
			List<SanbanCfg> list = new Gson()
					.fromJson(content, new TypeToken<List<SanbanCfg>>() {
					}.getType());
			sanbanCfg = list.get(0);
		}
	}

	private void loadTipCache() {
		String content = PreferenceStore.getInstance(appContext).getString("DOWNLOAD_JSON_TIP");
		if (!TextUtils.isEmpty(content)) {
			List<TipJson> list = new Gson().fromJson(content, new TypeToken<List<TipJson>>() {
			}.getType());
			tipJson = list.get(0);
		} else {
			// Without a cached tip, a bundled asset supplies the default; app codes 8659 and 8664
			// read a different asset from the rest. On IOException the error is printed and
			// tipJson keeps its previous value.
			try {
				String name;
				if (AppConfig.getAppCode() == 8659 || AppConfig.getAppCode() == 8664){
					name = "Ggt_Qxkt.txt";
				} else {
					name = "downloadJsonByName.txt";
				}
				String txt = Functions.readStream(appContext.getAssets().open(name));
				List<TipJson> list = new Gson().fromJson(txt, new TypeToken<List<TipJson>>() {
				}.getType());
				tipJson = list.get(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefixes each configured flag_id with "SO", the reverse of the strip in getSanbanType.
	 * Returns an empty list when no config is loaded.
	 */
	public List<String> getSanbanCodes() {
		List<String> codes = new ArrayList<String>();
		if (sanbanCfg != null) {
			List<SanbanCfg.DetailData> detailDatas = sanbanCfg.getData().getSbcfg();
			for (int index = 0; index < detailDatas.size(); index++) {
				codes.add("SO" + detailDatas.get(index).getFlag_id());
			}
		}
		return codes;
	}

	//获取所属版块的type
	public int getSanbanType(String code) {
		// With config enabled, the code is looked up without "SO" among the sbcfg entries, and the
		// matching entry's info is parsed as the type. No match or no loaded config gives -1. With
		// config disabled, fixed types apply: SO899001 gives 139 and every other code gives 138.
		if (AppConfig.isSanbanCfgEnabled()) {
			code = code.replace("SO", "");
			if (sanbanCfg != null) {
				List<SanbanCfg.DetailData> detailDatas = sanbanCfg.getData().getSbcfg();
				for (int index = 0; index < detailDatas.size(); index++) {
					if (code.equals(detailDatas.get(index).getFlag_id())) {
						return Functions.parseInt(detailDatas.get(index).getInfo());
					}
				}
			}
		} else {
			if ("SO899001".equals(code)) {
				return 139;
			} else {
				return 138;
			}
		}
		return -1;
	}

	//返回类型是否开通
	public boolean isSanbanEnabled(int type) {
		// With config enabled, the result is true only if some sbcfg entry's info parses to type,
		// and false when no config is loaded. Otherwise only 138 and 139 are enabled, matching
		// getSanbanType's fixed values.
		if (AppConfig.isSanbanCfgEnabled()) {
			boolean isEnabled = false;
			List<Integer> sanbanTypes = new ArrayList<Integer>();
			if (sanbanCfg != null) {
				List<SanbanCfg.DetailData> detailDatas = sanbanCfg.getData().getSbcfg();
				for (int index = 0; index < detailDatas.size(); index++) {
					sanbanTypes
							.add(Functions.parseInt(detailDatas.get(index).getInfo()));
				}
				isEnabled = sanbanTypes.contains(type);
			}
			return isEnabled;
		} else {
			return type == 139 || type == 138;
		}
	}

	//创业板配置获取
	private void requestCybCfg() {
		// No cache is loaded here; the saved SANBAN_CYB JSON is read later by the cyb and xsb
		// getters.
		cybRequest = new HttpRequest();
		cybRequest.setUrl(AppConfig.getCybCfgUrl());
		cybRequest.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(cybRequest);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// Requests are compared by identity with the latest stored request of each kind; a reply
		// to an earlier request matches none of the branches.
		if (request == sanbanCfgRequest) {
			BinaryResponse binResponse = (BinaryResponse) response;
			if (binResponse == null) {
				return;
			}
			try {
				byte[] buffer = binResponse.getData();
				// The body is decoded as UTF-8 JSON holding an array, and only its first element
				// is used.
				String json = new String(buffer, "UTF-8");
				List<SanbanCfg> sanbanCfgs = new Gson().fromJson(json,
						new TypeToken<List<SanbanCfg>>() {
						}.getType());
				if (sanbanCfgs == null || sanbanCfgs.size() == 0) {
					return;
				}
				// The in-memory config is replaced after the checks below. Only a config with a
				// non-empty sbcfg list is used and saved to preferences.
				SanbanCfg cfg = sanbanCfgs.get(0);

				if (cfg == null || cfg.getData() == null
						|| cfg.getData().getSbcfg() == null
						|| cfg.getData().getSbcfg().size() == 0) {
					return;
				}
				sanbanCfg = cfg;
				PreferenceStore preferenceStore = PreferenceStore
						.getInstance(DzhApplication.getInstance());
				// The raw array text is cached, not the chosen element, so later readers again
				// take element 0.
				preferenceStore.setString("SANBAN_CFG", json);
			} catch (Exception e) {
				Functions.printException(e);
			}
		} else if (request == tipRequest) {
			BinaryResponse binResponse = (BinaryResponse) response;
			if (binResponse == null) {
				return;
			}
			try {
				byte[] buffer = binResponse.getData();
				String json = new String(buffer, "UTF-8");
				List<TipJson> list = new Gson().fromJson(json, new TypeToken<List<TipJson>>() {
				}.getType());
				if (list == null || list.size() == 0) {
					return;
				}
				// The raw JSON is cached first, then its first element becomes the current tip.
				PreferenceStore.getInstance(appContext).setString("DOWNLOAD_JSON_TIP", json);
				tipJson = list.get(0);
			} catch (Exception e) {
				Functions.printException(e);
			}
		} else if (request == cybRequest) {
			BinaryResponse binResponse = (BinaryResponse) response;
			if (binResponse == null) {
				return;
			}
			try {
				byte[] buffer = binResponse.getData();
				String json = new String(buffer, "UTF-8");
				List<CybAndSanBan> canbans = new Gson().fromJson(json,
						new TypeToken<List<CybAndSanBan>>() {
						}.getType());
				if (canbans == null || canbans.size() == 0) {
					return;
				}
				// cybAndSanBan is assigned before the data check, so a reply with null data still
				// replaces it but is not written to the cache.
				cybAndSanBan = canbans.get(0);
				if (cybAndSanBan == null || cybAndSanBan.getData() == null) {
					return;
				}
				PreferenceStore preferenceStore = PreferenceStore
						.getInstance(DzhApplication.getInstance());
				preferenceStore.setString("SANBAN_CYB", json);
			} catch (Exception e) {
				Functions.printException(e);
			}
		}

	}

	/**
	 * Timeouts are ignored; whatever was loaded from cache stays in use.
	 */
	@Override
	public void handleTimeout(Request request) {
	}

	/**
	 * Network errors are ignored in the same way, leaving earlier data in place.
	 */
	@Override
	public void netException(Request request, Exception e) {
	}

	/**
	 * Rebuilt on each getter call that finds cached JSON. When the cache is empty the getter
	 * returns the list from an earlier call, or null if none was built.
	 */
	private List<TopMenuItem> kcbMenus;

	//科创板文档下功能菜单
	public List<TopMenuItem> getKcbMenus() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(DzhApplication.getInstance());
		String content = preferenceStore.getString("SANBAN_CFG");
		if (!TextUtils.isEmpty(content)) {
			List<SanbanCfg> list = new Gson()
					.fromJson(content, new TypeToken<List<SanbanCfg>>() {
					}.getType());
			sanbanCfg = list.get(0);
			kcbMenus = new ArrayList<TopMenuItem>();
			if (sanbanCfg.getData().getKcblm() != null) {
				for (SanbanCfg.DetailData result : sanbanCfg.getData().getKcblm()) {

					String info = result.getInfo();
					int position = info.indexOf("&");
					TopMenuItem item = new TopMenuItem();
					item.setMenuname(info.substring(0, position));
					item.setCallurl(info.substring(position + 1));
					item.setFlag_id(result.getFlag_id());
					kcbMenus.add(item);
				}
			}
		}
		return kcbMenus;
	}

	private List<IndexItem> kcbIndexes;

	//科创板指数
	public List<IndexItem> getKcbIndexes() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(DzhApplication.getInstance());
		String content = preferenceStore.getString("SANBAN_CFG");
		if (!TextUtils.isEmpty(content)) {
			List<SanbanCfg> list = new Gson()
					.fromJson(content, new TypeToken<List<SanbanCfg>>() {
					}.getType());
			sanbanCfg = list.get(0);
			kcbIndexes = new ArrayList<IndexItem>();
			if (list.get(0).getData().getKcbzs() != null) {
				for (SanbanCfg.DetailData result : list.get(0).getData().getKcbzs()) {
					IndexItem item = new IndexItem();
					item.setIndexCode(result.getInfo());
					kcbIndexes.add(item);
				}
			}
		}
		return kcbIndexes;
	}

	private List<TopMenuItem> xsbMenus;

	//新三板文档下功能菜单
	public List<TopMenuItem> getXsbMenus() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(DzhApplication.getInstance());
		String cybAndSanBanJson = preferenceStore.getString("SANBAN_CYB");
		if (!TextUtils.isEmpty(cybAndSanBanJson)) {
			List<CybAndSanBan> cybAndSanBans = new Gson().fromJson(
					cybAndSanBanJson, new TypeToken<List<CybAndSanBan>>() {
					}.getType());
			cybAndSanBan = cybAndSanBans.get(0);
			xsbMenus = new ArrayList<TopMenuItem>();
			if (cybAndSanBan.getData().getXsblm() != null) {
				for (CybAndSanBan.DetailData result : cybAndSanBan.getData()
						.getXsblm()) {
					String info = result.getInfo();
					int position = info.indexOf("&");
					TopMenuItem item = new TopMenuItem();
					item.setMenuname(info.substring(0, position));
					item.setCallurl(info.substring(position + 1));
					item.setFlag_id(result.getFlag_id());
					xsbMenus.add(item);
				}
			}
		}
		return xsbMenus;
	}

	private List<IndexItem> xsbIndexes;

	//新三板指数
	public List<IndexItem> getXsbIndexes() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(DzhApplication.getInstance());
		String content = preferenceStore.getString("SANBAN_CYB");
		if (!TextUtils.isEmpty(content)) {
			List<CybAndSanBan> list = new Gson()
					.fromJson(content, new TypeToken<List<CybAndSanBan>>() {
					}.getType());
			cybAndSanBan = list.get(0);
			xsbIndexes = new ArrayList<IndexItem>();
			if (list.get(0).getData().getXsbzs() != null) {
				for (CybAndSanBan.DetailData result : list.get(0).getData()
						.getXsbzs()) {
					IndexItem item = new IndexItem();
					item.setIndexCode(result.getInfo());
					xsbIndexes.add(item);
				}
			}
		}
		return xsbIndexes;
	}

	private List<TopMenuItem> cybMenus;

	//创业板文档下功能菜单
	public List<TopMenuItem> getCybMenus() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(DzhApplication.getInstance());
		String content = preferenceStore.getString("SANBAN_CYB");
		if (!TextUtils.isEmpty(content)) {
			List<CybAndSanBan> list = new Gson()
					.fromJson(content, new TypeToken<List<CybAndSanBan>>() {
					}.getType());
			cybAndSanBan = list.get(0);
			cybMenus = new ArrayList<TopMenuItem>();
			if (list.get(0).getData().getCyblm() != null) {
				for (CybAndSanBan.DetailData result : list.get(0).getData()
						.getCyblm()) {
					String info = result.getInfo();
					int position = info.indexOf("&");
					TopMenuItem item = new TopMenuItem();
					item.setMenuname(info.substring(0, position));
					item.setCallurl(info.substring(position + 1));
					item.setFlag_id(result.getFlag_id());
					cybMenus.add(item);
				}
			}
		}
		return cybMenus;
	}

	private List<IndexItem> cybIndexes;

	//创业板指数
	public List<IndexItem> getCybIndexes() {
		PreferenceStore preferenceStore = PreferenceStore
				.getInstance(DzhApplication.getInstance());
		String content = preferenceStore.getString("SANBAN_CYB");
		if (!TextUtils.isEmpty(content)) {
			List<CybAndSanBan> canbans = new Gson().fromJson(content,
					new TypeToken<List<CybAndSanBan>>() {
					}.getType());
			cybAndSanBan = canbans.get(0);
			cybIndexes = new ArrayList<IndexItem>();
			if (canbans.get(0).getData().getCybzs() != null) {
				for (CybAndSanBan.DetailData result : canbans.get(0).getData()
						.getCybzs()) {
					IndexItem item = new IndexItem();
					item.setIndexCode(result.getInfo());
					cybIndexes.add(item);
				}
			}
		}
		return cybIndexes;
	}
}
