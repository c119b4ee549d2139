package com.android.dazhihui.network.protocol;

/**
 * A request that NetworkManager sends; its listener is answered on the main thread.
 */
public abstract class Request {
	private ResponseListener responseListener;
	private Object tag;
	private long timeout = 15000L;
	private String address;

	public void setResponseListener(ResponseListener listener) {
		this.responseListener = listener;
	}

	public ResponseListener getResponseListener() {
		return responseListener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/** Milliseconds before the request counts as timed out. */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	/** The server the request went to, as "host:port" ("ipv6/port" for an IPv6 host). */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	private Object extraData;
	private String requestName;

	/** A value the sender keeps with the request (the code it was made for ...), read back in the answer. */
	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}

	public Object getExtraData() {
		return extraData;
	}

	/** A name for the request in logs. */
	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public String getRequestName() {
		return requestName;
	}
}
