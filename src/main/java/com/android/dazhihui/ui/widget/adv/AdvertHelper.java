/*
 * loadRtbAdvert builds an HttpRequest for the slot code's JSON file and sends it through
 * NetworkManager. Each of the listener's three paths calls the callback once: a reply gives the
 * parsed RTBAdvertResultVo, while a network error or timeout gives null.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

/**
 * Asks the real-time-bidding server (ServerUrls.RTB_ADVERT_URL + slot + ".json") which item of a
 * slot of display type HY_DSY to show; the callback gets its answer, or null when there is none.
 */
public class AdvertHelper {

	public interface RtbCallback {
		void onResult(RTBAdvertResultVo rtbAdvert);
	}

	/**
	 * callback must not be null, since every path calls it without a check.
	 */
	public static void loadRtbAdvert(Context context, int pcode, final RtbCallback callback) {
		HttpRequest request = new HttpRequest();
		request.setUrl(ServerUrls.RTB_ADVERT_URL + pcode + ".json");
		request.setResponseListener(new ResponseListener() {
			@Override
			public void handleResponse(Request request, Response response) {
				// Stays null if the reply is not a BinaryResponse or fails to decode or parse, so
				// the caller gets the same null as when there is no advert.
				RTBAdvertResultVo result = null;
				try {
					if (response instanceof BinaryResponse) {
						// The body bytes are decoded as UTF-8 before Gson maps the JSON onto
						// RTBAdvertResultVo.
						result = new Gson().fromJson(new String(((BinaryResponse) response).getData(), "UTF-8"), RTBAdvertResultVo.class);
					}
				} catch (Exception e) {
					Functions.printException(e);
				}
				callback.onResult(result);
			}

			@Override
			public void netException(Request request, Exception ex) {
				callback.onResult(null);
			}

			@Override
			public void handleTimeout(Request request) {
				callback.onResult(null);
			}
		});
		NetworkManager.getInstance().sendRequest(request);
	}
}
