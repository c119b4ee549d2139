/*
 * Keeps the home banner data. load first decodes the JSON that the last good answer left in the
 * preferences, so banners can show at once, then sends an HTTP request for the home config.
 * handleResponse accepts only the answer to the latest request, decodes it, stores the raw text
 * only when it decoded, and passes the new value to every registered callback. Callbacks stay
 * until release clears them. Network errors and timeouts change nothing, so the stored copy stays
 * in use.
 */
package com.android.dazhihui;

import android.content.Context;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NextHandle;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import org.json.JSONArray;

/**
 * The home banner adverts ("jpnews" module of the home config, AppConfig.getHomeJsonUrl()).
 * load shows the copy stored by the last answer at once and asks the server for a new one.
 */
public class JpNewsCache implements ResponseListener {
	private static final String KEY = "JP_NEWS_JSON";
	private static JpNewsCache instance;
	private JpNewsVo jpNews;
	private Context context;
	private HttpRequest request;
	private final java.util.List<NextHandle> callbacks = new java.util.ArrayList<>();

	public static synchronized JpNewsCache getInstance() {
		if (instance == null) {
			instance = new JpNewsCache();
		}
		return instance;
	}

	/** handle runs each time a new answer has been taken, until release. */
	public void addCallback(NextHandle handle) {
		callbacks.add(handle);
	}

	public void release() {
		callbacks.clear();
	}

	public JpNewsVo getJpNews() {
		return jpNews;
	}

	public void load(Context context) {
		this.context = context.getApplicationContext();
		// If nothing readable is stored yet, decode fails quietly and jpNews keeps its current
		// value, which is null on a first start.
		decode(PreferenceStore.getInstance(this.context).getString(KEY));
		request = new HttpRequest();
		request.setUrl(AppConfig.getHomeJsonUrl());
		request.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	private boolean decode(String json) {
		try {
			JpNewsVo vo = new JpNewsVo();
			// The answer is a JSON array whose first object's "data" holds the "jpnews" module. A
			// missing level or unparsable text throws, decode returns false, and the previous
			// jpNews is kept.
			vo.decodeHome(new JSONArray(json).getJSONObject(0).getJSONObject("data").getJSONObject("jpnews"), "jpnews");
			jpNews = vo;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void handleResponse(Request req, Response response) {
		// An answer to an older request is ignored, because a later load has replaced request. So
		// is any answer that is not binary.
		if (req != request || !(response instanceof BinaryResponse)) {
			return;
		}
		try {
			String json = new String(((BinaryResponse) response).getData(), "UTF-8");
			if (decode(json)) {
				PreferenceStore.getInstance(context).setString(KEY, json);
				// The loop walks a copy, so a callback may add callbacks or call release without
				// breaking the iteration.
				for (NextHandle handle : new java.util.ArrayList<>(callbacks)) {
					handle.invokeNextHandle(jpNews);
				}
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
	}

	@Override
	public void netException(Request req, Exception ex) {
	}

	@Override
	public void handleTimeout(Request req) {
	}
}
