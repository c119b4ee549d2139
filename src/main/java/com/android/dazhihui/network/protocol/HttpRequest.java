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

	/** Sets a request header, in place of one of the same name. */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
