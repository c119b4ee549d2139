package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

/**
 * The server-side menus of the main pages. The news menu (the news tabs) is fetched from
 * AppConfig.getNewsJsonUrl(); once it has arrived getNewsJson gives it, and the load listener (set
 * by a page waiting for it) is run on the main thread.
 */
public class MenuManager implements ResponseListener {
	private static MenuManager instance;

	private NewsListJson newsJson;
	private HttpRequest newsRequest;
	private Runnable menuLoadListener;

	public static synchronized MenuManager getInstance() {
		if (instance == null) {
			instance = new MenuManager();
		}
		return instance;
	}

	/** The news menu, or null before it has been loaded. */
	public NewsListJson getNewsJson() {
		return newsJson;
	}

	/** Runs once the next menu load has finished. */
	public void setMenuLoadListener(Runnable listener) {
		this.menuLoadListener = listener;
	}

	/** Fetches the news menu (a screen sends the request, so it goes while that screen lives). */
	public void loadNewsMenuConfig(BaseActivity activity) {
		newsRequest = new HttpRequest();
		newsRequest.setUrl(AppConfig.getNewsJsonUrl());
		newsRequest.setResponseListener(this);
		if (activity != null) {
			activity.sendRequest(newsRequest);
		} else {
			NetworkManager.getInstance().sendRequest(newsRequest);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (request != newsRequest || !(response instanceof BinaryResponse)) {
			return;
		}
		try {
			NewsListJson json = new Gson().fromJson(new String(((BinaryResponse) response).getData(), "UTF-8"), NewsListJson.class);
			if (json != null && json.config != null) {
				newsJson = json;
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
		Runnable listener = menuLoadListener;
		menuLoadListener = null;
		if (listener != null && newsJson != null) {
			listener.run();
		}
	}

	@Override
	public void netException(Request request, Exception ex) {
	}

	@Override
	public void handleTimeout(Request request) {
	}
}
