package com.android.dazhihui.network.protocol;

/**
 * A request that NetworkManager sends; its listener is answered on the main thread.
 */
public abstract class Request {
	private ResponseListener responseListener;
	private Object tag;
	private long timeout = 15000L;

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
}
