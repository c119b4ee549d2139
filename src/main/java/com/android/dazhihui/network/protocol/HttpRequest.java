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
}
