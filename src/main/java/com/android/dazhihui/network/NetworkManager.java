package com.android.dazhihui.network;

import android.os.Handler;
import android.os.Looper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.PostRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.util.Functions;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests off the main thread and answers each listener on the main thread.
 * HTTP goes through the platform's HttpURLConnection, so the system proxy setting applies.
 * Binary quote requests (RequestTask) are queued by RequestDispatcher and written to one TCP
 * connection to the current quote server (AppConfig.getMarketAddress()); every packet is framed as
 * its type (short), body length (int) and body, and each reply frame of the same form goes to the
 * oldest sent task still waiting for a reply of that type.
 */
public class NetworkManager extends RequestDispatcher {
	/** Milliseconds allowed for opening the quote connection. */
	private static final int CONNECT_TIMEOUT = 5000;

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
		if (request instanceof RequestTask) {
			addRequest((RequestTask) request);
		} else if (request instanceof HttpRequest) {
			final HttpRequest httpRequest = (HttpRequest) request;
			httpExecutor.execute(new Runnable() {
				@Override
				public void run() {
					fetch(httpRequest);
				}
			});
		} else if (request instanceof TradeRequest2) {
			TradeConnection.getInstance().send((TradeRequest2) request);
		}
	}

	private void fetch(final HttpRequest request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout((int) request.getTimeout());
			conn.setReadTimeout((int) request.getTimeout());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request instanceof PostRequest) {
				byte[] body = ((PostRequest) request).getBody();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " for " + request.getUrl());
			}
			final byte[] body = Functions.readBytes(conn.getInputStream());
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

	// ---- binary quote connection ----

	/** Sent tasks that still wait for replies, each with the packet types not yet answered. */
	private final Map<RequestTask, List<Integer>> awaiting = new LinkedHashMap<RequestTask, List<Integer>>();
	private Socket quoteSocket;
	private OutputStream quoteOut;
	private String quoteAddress;

	@Override
	protected void handleRequest(RequestTask task) {
		final long start = System.currentTimeMillis();
		task.setStartTime(start);
		boolean registered = false;
		task.setAddress(AppConfig.getInstance().getMarketAddress());
		try {
			OutputStream out = openQuoteConnection();
			if (task.needsResponse()) {
				List<Integer> types = new ArrayList<Integer>();
				for (RequestPacket packet : task.getPackets()) {
					types.add(packet.getType());
				}
				synchronized (awaiting) {
					awaiting.put(task, types);
				}
				registered = true;
				watchTimeout(task, start);
			}
			out.write(task.toBytes());
			out.flush();
		} catch (IOException e) {
			Functions.printException(e);
			// Answers every registered task, this one included.
			closeQuoteConnection(e);
			if (!registered) {
				fail(task, e);
			}
		}
	}

	@Override
	protected boolean isPending(RequestTask task) {
		synchronized (awaiting) {
			return awaiting.containsKey(task);
		}
	}

	/**
	 * The dispatch list changed: the quote connection is closed, so the next request connects to the
	 * current address.
	 */
	public void setDispatchChanged(boolean changed) {
		if (changed) {
			closeQuoteConnection(null);
			final List<MarketDispatchListener> listeners;
			synchronized (marketListeners) {
				listeners = new ArrayList<MarketDispatchListener>(marketListeners);
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (MarketDispatchListener listener : listeners) {
						listener.finishMarketDispatch();
					}
				}
			});
		}
	}

	/** Told (on the main thread) when the dispatch has given a new quote server list. */
	public interface MarketDispatchListener {
		void finishMarketDispatch();
	}

	private final List<MarketDispatchListener> marketListeners = new ArrayList<MarketDispatchListener>();

	public void addMarketDispatchListener(MarketDispatchListener listener) {
		synchronized (marketListeners) {
			if (listener != null && !marketListeners.contains(listener)) {
				marketListeners.add(listener);
			}
		}
	}

	public void removeMarketDispatchListener(MarketDispatchListener listener) {
		synchronized (marketListeners) {
			marketListeners.remove(listener);
		}
	}

	/** The kind of connection in use. */
	public enum NetworkState {
		NETWORK_NONE,
		NETWORK_WIFI,
		NETWORK_2G,
		NETWORK_3G,
		NETWORK_4G
	}

	/** The active connection; null without one. */
	public NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) DzhApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Wi-Fi, or the mobile generation of the active connection. */
	public NetworkState getNetworkType() {
		NetworkInfo info = getNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkState.NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkState.NETWORK_WIFI;
		}
		switch (info.getSubtype()) {
			case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
			case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
			case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
			case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
			case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
				return NetworkState.NETWORK_2G;
			case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
				return NetworkState.NETWORK_4G;
			default:
				return NetworkState.NETWORK_3G;
		}
	}

	/** The manager sets itself up on first use (getInstance), so it is always ready. */
	public boolean isInitialized() {
		return true;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) DzhApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private synchronized OutputStream openQuoteConnection() throws IOException {
		String address = AppConfig.getInstance().getMarketAddress();
		if (quoteSocket != null && address != null && address.equals(quoteAddress)) {
			return quoteOut;
		}
		closeQuoteConnection(null);
		if (address == null) {
			throw new IOException("no quote server address");
		}
		String[] hostPort = Functions.splitAddress(new AppConfig.HostEntry(address));
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(hostPort[0].trim(), Integer.parseInt(hostPort[1].trim())), CONNECT_TIMEOUT);
		quoteSocket = socket;
		quoteOut = socket.getOutputStream();
		quoteAddress = address;
		startReader(socket);
		return quoteOut;
	}

	private void startReader(final Socket socket) {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					while (true) {
						int type = in.readUnsignedShort();
						byte[] body = new byte[in.readInt()];
						in.readFully(body);
						deliver(type, body);
					}
				} catch (IOException e) {
					synchronized (NetworkManager.this) {
						if (socket != quoteSocket) {
							return; // closed on purpose; its tasks were answered then
						}
					}
					closeQuoteConnection(e);
				}
			}
		}, "QuoteReader");
		reader.setDaemon(true);
		reader.start();
	}

	/** Hands one reply frame to the oldest sent task waiting for that type. */
	private void deliver(int type, byte[] body) {
		RequestTask target = null;
		boolean complete = false;
		boolean first = false;
		synchronized (awaiting) {
			for (Map.Entry<RequestTask, List<Integer>> entry : awaiting.entrySet()) {
				if (entry.getValue().remove(Integer.valueOf(type))) {
					target = entry.getKey();
					first = entry.getValue().size() == target.getPackets().length - 1;
					complete = entry.getValue().isEmpty();
					if (complete) {
						awaiting.remove(target);
					}
					break;
				}
			}
		}
		if (target == null) {
			return; // a late reply to a task that timed out
		}
		if (complete) {
			removePending(target);
		}
		final RequestTask task = target;
		final boolean last = complete;
		final PacketResponse response = new PacketResponse(type, body);
		response.setFirstPacket(first);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseListener listener = task.getResponseListener();
				if (listener != null) {
					listener.handleResponse(task, response);
				}
				if (last) {
					task.sendBoundMessage();
				}
			}
		});
	}

	private void watchTimeout(final RequestTask task, final long start) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (task.getStartTime() != start) {
					return; // sent again since; that send has its own watch
				}
				synchronized (awaiting) {
					if (awaiting.remove(task) == null) {
						return;
					}
				}
				removeRequest(task);
				ResponseListener listener = task.getResponseListener();
				if (listener != null) {
					listener.handleTimeout(task);
				}
			}
		}, task.getTimeout());
	}

	/**
	 * Closes the quote connection. With a cause (the connection failed or was lost), every task still
	 * waiting for replies is answered with netException.
	 */
	private void closeQuoteConnection(Exception cause) {
		synchronized (this) {
			if (quoteSocket != null) {
				try {
					quoteSocket.close();
				} catch (IOException ignored) {
				}
			}
			quoteSocket = null;
			quoteOut = null;
			quoteAddress = null;
		}
		List<RequestTask> lost;
		synchronized (awaiting) {
			lost = new ArrayList<RequestTask>(awaiting.keySet());
			awaiting.clear();
		}
		for (RequestTask task : lost) {
			fail(task, cause != null ? cause : new IOException("quote connection closed"));
		}
	}

	private void fail(final RequestTask task, final Exception e) {
		removeRequest(task);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ResponseListener listener = task.getResponseListener();
				if (listener != null) {
					listener.netException(task, e);
				}
			}
		});
	}

	/** Lets the quote connection go; tasks still waiting are answered with netException. The next request connects again. */
	public void release() {
		closeQuoteConnection(null);
	}

	/** Told on the main thread when the device's network comes or goes. */
	public interface NetworkListener {
		void onNetworkChanged(boolean isConnected);
	}

	private final Map<NetworkListener, ConnectivityReceiver> networkListeners = new LinkedHashMap<NetworkListener, ConnectivityReceiver>();

	/** Hands the device's connectivity broadcasts to one listener; kept with the context it is registered on. */
	private class ConnectivityReceiver extends BroadcastReceiver {
		private final NetworkListener listener;
		private final Context context = DzhApplication.getInstance();

		ConnectivityReceiver(NetworkListener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			listener.onNetworkChanged(isNetworkAvailable());
		}
	}

	/**
	 * Adds a listener (once). It watches the device's connectivity broadcasts; the sticky one tells
	 * it the current state as soon as it is added.
	 */
	public void addNetworkListener(NetworkListener listener) {
		if (listener == null || networkListeners.containsKey(listener)) {
			return;
		}
		ConnectivityReceiver receiver = new ConnectivityReceiver(listener);
		networkListeners.put(listener, receiver);
		receiver.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void removeNetworkListener(NetworkListener listener) {
		ConnectivityReceiver receiver = networkListeners.remove(listener);
		if (receiver != null) {
			try {
				receiver.context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// the context no longer holds it (it was let go with its context)
				Functions.printException(e);
			}
		}
	}

	/** Nothing to set up: see isInitialized. */
	public void init(Context context) {
	}
}
