package com.android.dazhihui.network.protocol;

/**
 * Receives the outcome of a Request on the main thread.
 */
public interface ResponseListener {
	void handleResponse(Request request, Response response);

	void netException(Request request, Exception ex);

	void handleTimeout(Request request);
}
