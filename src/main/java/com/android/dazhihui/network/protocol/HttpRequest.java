package com.android.dazhihui.network.protocol;

/**
 * An HTTP GET of one URL; the reply body comes back as a BinaryResponse.
 */
public class HttpRequest extends Request {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** Where the config server keeps its items: one JSON file per key. */
	private static final String CONFIG_ITEM_URL = "http://config.example/config/";

	/** Asks the config server for the item stored under key. */
	public void setRequestKey(String key) {
		setUrl(CONFIG_ITEM_URL + key + ".json");
	}
}
