/*
 * Keeps the pills of each stock code and fills them with quotes. addStock moves a pill onto its
 * code, sends a one-off quote request for all known codes, and starts or updates the periodic
 * request. Each reply is decoded by showQuotes and handed to every pill of the matching code. The
 * two maps are the shared state: the codes in views make up every request packet.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.widget.NewsStockView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps the quotes of the stocks that news items show as pills (NewsStockView): the pills of each
 * code, asked of the quote server (2955 with list type 107 and the codes) when a code is added and
 * again every refresh period, each reply handed to the code's pills.
 */
public class NewsStockManger {
	private static NewsStockManger instance;

	/**
	 * Insertion order means codes are sent in the order they were first added. A code stays a key
	 * even after its last pill leaves.
	 */
	private final Map<String, List<NewsStockView>> views = new LinkedHashMap<String, List<NewsStockView>>();
	private final Map<String, String> names = new HashMap<String, String>();
	private RequestTask autoRequest;
	private final RequestAdapter requests = new RequestAdapter() {
		@Override
		public void handleResponseEx(Request request, Response response) {
			showQuotes(response);
		}

		@Override
		public void netExceptionEx(Request request, Exception exception) {
		}

		@Override
		public void handleTimeoutEx(Request request) {
		}
	};

	public static synchronized NewsStockManger getInstance() {
		if (instance == null) {
			instance = new NewsStockManger();
		}
		return instance;
	}

	/** Shows the quote of code on view (no longer that of oldCode) and asks for it. */
	public void addStock(String code, String name, NewsStockView view, String oldCode) {
		// Detaching from oldCode first stops a pill that changed codes from still getting the old
		// code's quotes.
		if (oldCode != null && views.containsKey(oldCode)) {
			views.get(oldCode).remove(view);
		}
		// With a null code the call only detaches the view.
		if (code == null) {
			return;
		}
		names.put(code, name);
		if (!views.containsKey(code)) {
			views.put(code, new ArrayList<NewsStockView>());
		}
		// The contains check keeps a pill from being listed twice, which would set its stock twice
		// per reply.
		if (!views.get(code).contains(view)) {
			views.get(code).add(view);
		}
		// The immediate request lets a new pill show its quote without waiting a full period.
		request(new RequestTask(packet()));
		// The first add builds the periodic task. Later adds only swap its packet so the refresh
		// covers the new code set. The period is in milliseconds, e.g. a refresh time of 5 gives
		// 5000.
		if (autoRequest == null) {
			autoRequest = new RequestTask(packet());
			requests.registRequestListener(autoRequest);
			requests.setAutoRequest(autoRequest);
			requests.setAutoRequestPeriod(AppConfig.getInstance().getRefreshTime() * 1000L);
			requests.startAutoRequestPeriod();
		} else {
			autoRequest.setRequestPackets(java.util.Collections.singletonList(packet()));
		}
	}

	/** The name a code was added with. */
	public String getStockName(String code) {
		return code != null ? names.get(code) : null;
	}

	private RequestPacket packet() {
		RequestPacket packet = new RequestPacket(2955);
		packet.writeShort(107);
		packet.writeShort(0);
		// Every key is sent, including codes whose pill lists are now empty.
		packet.writeStringVector(new Vector<String>(views.keySet()));
		return packet;
	}

	private void request(RequestTask task) {
		requests.registRequestListener(task);
		requests.sendRequest(task);
	}

	private void showQuotes(Response response) {
		PacketResponse.ResponseData data = response instanceof PacketResponse ? ((PacketResponse) response).getResponseData() : null;
		if (data == null || data.type != 2955 || data.data == null) {
			return;
		}
		// On a short or malformed reply decoding stops at the failing record; pills of earlier
		// records keep their new quotes.
		try {
			PacketReader reader = new PacketReader(data.data);
			// The list type and field flags from the header go to decode, so each record is read
			// with the same field layout.
			int list = reader.readShort();
			int fields = reader.readShort();
			reader.readShort();
			int count = reader.readShort();
			for (int i = 0; i < count; i++) {
				Stock2955Vo record = new Stock2955Vo();
				record.decode(reader, list, fields);
				MarketStockVo stock = new MarketStockVo();
				stock.setStockCode(record.code);
				stock.setStockName(record.name);
				stock.setDecl(record.decLen);
				stock.setType(record.type);
				stock.setZs(record.zshou);
				stock.setZxData(record.zx);
				// A code with no entry gives null and is skipped.
				List<NewsStockView> pills = views.get(record.code);
				for (int j = 0; pills != null && j < pills.size(); j++) {
					pills.get(j).setStock(stock);
				}
			}
		} catch (RuntimeException e) {
			Functions.printException(e);
		}
	}
}
