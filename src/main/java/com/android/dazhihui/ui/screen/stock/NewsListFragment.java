/*
 * Loads and lists news for one page in one of two modes, chosen by the SELF_NEWS_ALL argument. One
 * mode is an HTTP request to the url that returns JSON. The other is a packet request for the self
 * stocks' news, where the url argument holds the numeric request type. Both paths fill items, an
 * array of {title, url, time} rows that the adapter draws. The self-stock path also keeps the
 * parsed news objects in selfNews at the same indexes for the click handler. handleResponse tells
 * the paths apart by comparing the request with the one this fragment last sent.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.delegate.view.SelfStockNewsView;
import com.android.dazhihui.ui.model.stock.JsonNewsItem;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A news list page of the news tabs: fetches its list address ({"data": [{"title", "url", "otime"}]})
 * and shows the titles with their times; a tapped item opens its article in the browser screen.
 * The page counts its views under its page flag. With SELF_NEWS_ALL it lists the self stocks' news
 * instead: the quote server's 3005 reply, the url being the request type; an item opens as on the home
 * tab.
 */
public class NewsListFragment extends BaseFragment {
	private static final String ARG_TYPE = "type";
	private static final String ARG_URL = "url";
	private static final String ARG_NAME = "name";
	private static final String ARG_TAB_PAGE = "tab_page";
	private static final String ARG_RELOAD_ON_SHOW = "reload_on_show";
	public static final String SELF_NEWS_ALL = "self_news_all";

	protected ListView listView;
	private TextView emptyView;
	/**
	 * Index 0 is drawn as the title and 2 as the time; 1 is the address opened on a tap.
	 */
	private final List<String[]> items = new ArrayList<>();
	private final NewsAdapter adapter = new NewsAdapter();
	private HttpRequest listRequest;
	/**
	 * This is non-null once self-stock mode has sent its request; the click handler uses it to
	 * pick how an item opens.
	 */
	private RequestTask selfNewsRequest;
	/**
	 * In self-stock mode this runs parallel to items, so a row index finds its news object.
	 */
	private final List<JsonNewsItem> selfNews = new ArrayList<>();
	private int position;
	private int pageFlag;

	/**
	 * A list of the given navigation type from address url, named name; tabPage says it is a page
	 * of the news tabs, reloadOnShow that it loads again each time it comes to the front.
	 */
	public static NewsListFragment newInstance(int type, String url, String name, boolean tabPage, boolean reloadOnShow) {
		NewsListFragment fragment = new NewsListFragment();
		fragment.setArguments(arguments(type, url, name, tabPage, reloadOnShow));
		return fragment;
	}

	/**
	 * Protected so subclasses can build the same argument set with their own url.
	 */
	protected static Bundle arguments(int type, String url, String name, boolean tabPage, boolean reloadOnShow) {
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		args.putString(ARG_URL, url);
		args.putString(ARG_NAME, name);
		args.putBoolean(ARG_TAB_PAGE, tabPage);
		args.putBoolean(ARG_RELOAD_ON_SHOW, reloadOnShow);
		return args;
	}

	/** The page's place among the news tabs. */
	public void setPosition(int position) {
		this.position = position;
	}

	/** The statistics id the page's views are counted under (0: not counted). */
	public void setPageFlag(int pageFlag) {
		this.pageFlag = pageFlag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.news_list);
		emptyView = (TextView) view.findViewById(R.id.tv_empty);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				String[] item = items.get(index);
				// A self-stock page opens the stored news object at the same index rather than the
				// raw url.
				if (selfNewsRequest != null) {
					SelfStockNewsView.openNews(getActivity(), selfNews.get(index));
					return;
				}
				// The browser title is the page's name, not the item's own title.
				StockNavigator.openUrl(item[1], getActivity(), getArguments().getString(ARG_NAME), null);
			}
		});
		// The first load starts once the view exists, since refresh may write to emptyView.
		refresh();
		return view;
	}

	/** Loads the list again. */
	@Override
	public void refresh() {
		// A page without arguments or with an empty url sends nothing and keeps its empty notice.
		String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
		if (url == null || url.length() == 0) {
			return;
		}
		if (getArguments().getBoolean(SELF_NEWS_ALL)) {
			// With no self stocks there is nothing to ask for, so the empty notice is shown at
			// once.
			if (SelfSelectedStockManager.getInstance().getSelfStockVec().isEmpty()) {
				emptyView.setText(R.string.market_empty);
				return;
			}
			// In this mode the url argument is parsed as an integer request type; a non-numeric
			// url throws NumberFormatException here.
			selfNewsRequest = new RequestTask(SelfStockNewsView.newsPacket(SelfSelectedStockManager.getInstance().getSelfStockVec(), Integer.parseInt(url)));
			registRequestListener(selfNewsRequest);
			sendRequest(selfNewsRequest);
			return;
		}
		listRequest = new HttpRequest();
		listRequest.setUrl(url);
		registRequestListener(listRequest);
		sendRequest(listRequest);
	}

	@Override
	public void show() {
		super.show();
		// A flag of 0 means the page's views are not counted.
		if (pageFlag != 0) {
			DzhApplication.getInstance().trackPageState(pageFlag, 1);
		}
		// getView() is checked so a show before onCreateView (which itself calls refresh) does not
		// load early.
		if (getArguments() != null && getArguments().getBoolean(ARG_RELOAD_ON_SHOW) && getView() != null) {
			refresh();
		}
	}

	public void scrollToTop(boolean smooth) {
		if (listView == null) {
			return;
		}
		if (smooth) {
			listView.smoothScrollToPosition(0);
		} else {
			listView.setSelection(0);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (request == selfNewsRequest && response instanceof PacketResponse) {
			showSelfNews(((PacketResponse) response).getResponseData().data);
			return;
		}
		// Each refresh replaces listRequest, so this identity check drops replies to earlier
		// requests.
		if (request != listRequest || !(response instanceof BinaryResponse)) {
			return;
		}
		try {
			// A reply that is not JSON or lacks "data" leaves the previous rows as they were,
			// since clearing comes after the array is read.
			JSONArray data = new JSONObject(new String(((BinaryResponse) response).getData(), "UTF-8")).getJSONArray("data");
			items.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				items.add(new String[]{o.optString("title"), o.optString("url"), o.optString("otime")});
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Functions.printException(e);
		}
	}

	/** The 3005 reply: one leading byte, then [{"header", "data": [news items]}]. */
	private void showSelfNews(byte[] data) {
		try {
			// The first byte is skipped and the rest is parsed as a JSON array whose first element
			// holds the news; for example, a 10-byte reply parses bytes 1 to 9.
			JSONObject reply = new JSONArray(new String(data, 1, data.length - 1, "UTF-8")).getJSONObject(0);
			List<JsonNewsItem> news = new Gson().fromJson(reply.getJSONArray("data").toString(), new TypeToken<List<JsonNewsItem>>() {
			}.getType());
			selfNews.clear();
			selfNews.addAll(news);
			items.clear();
			for (JsonNewsItem item : news) {
				items.add(new String[]{item.getTitle(), item.getUrl(), item.getOtime()});
			}
			adapter.notifyDataSetChanged();
			// Set after the data arrives, so an empty reply now shows the empty-list notice.
			emptyView.setText(R.string.market_empty);
		} catch (Exception e) {
			Functions.printException(e);
		}
	}

	@Override
	public void netException(Request request, Exception ex) {
		if (emptyView != null) {
			// Failure and timeout both show the same failed-load notice; any rows already shown
			// stay.
			emptyView.setText(R.string.news_list_failed);
		}
	}

	@Override
	public void handleTimeout(Request request) {
		netException(request, null);
	}

	/**
	 * Recycled rows are reused, so both text fields are set on every call.
	 */
	private class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
			((TextView) view.findViewById(R.id.tv_title)).setText(items.get(index)[0]);
			((TextView) view.findViewById(R.id.tv_time)).setText(items.get(index)[2]);
			return view;
		}
	}
}
