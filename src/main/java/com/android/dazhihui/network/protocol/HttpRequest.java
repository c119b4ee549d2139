package com.android.dazhihui.network.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP GET of one URL; the reply body comes back as a BinaryResponse.
 */
public class HttpRequest extends Request {
	private String url;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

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

	/** Sets a request header, in place of one of the same name. */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
