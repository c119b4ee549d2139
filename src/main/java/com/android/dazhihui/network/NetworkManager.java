package com.android.dazhihui.network;

import com.android.dazhihui.DzhApplication;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.Functions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests off the main thread and answers each listener on the main thread.
 * HTTP goes through the platform's HttpURLConnection, so the system proxy setting applies.
 */
public class NetworkManager {
	private static NetworkManager instance;

	private final ExecutorService httpExecutor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	public void sendRequest(Request request) {
		if (request instanceof HttpRequest) {
			final HttpRequest httpRequest = (HttpRequest) request;
			httpExecutor.execute(new Runnable() {
				@Override
				public void run() {
					fetch(httpRequest);
				}
			});
		}
	}

	private void fetch(final HttpRequest request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout((int) request.getTimeout());
			conn.setReadTimeout((int) request.getTimeout());
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + request.getUrl());
			}
			final byte[] body = readAll(conn.getInputStream());
			answer(request, new Runnable() {
				@Override
				public void run() {
					request.getResponseListener().handleResponse(request, new BinaryResponse(body));
				}
			});
		} catch (final SocketTimeoutException e) {
			answer(request, new Runnable() {
				@Override
				public void run() {
					request.getResponseListener().handleTimeout(request);
				}
			});
		} catch (final Exception e) {
			Functions.printException(e);
			answer(request, new Runnable() {
				@Override
				public void run() {
					request.getResponseListener().netException(request, e);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void answer(Request request, Runnable call) {
		ResponseListener listener = request.getResponseListener();
		if (listener != null) {
			mainHandler.post(call);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** True when the device has a connected network. */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) DzhApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
