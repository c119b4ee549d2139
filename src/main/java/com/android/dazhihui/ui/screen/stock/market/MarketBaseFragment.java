package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * A market page of the market tab: one ranking of a market from the quote server (2955 with a
 * market id instead of a code list: market, field mask, sort field, order, first row, row count),
 * shown as name / code / latest / change rows. A tap opens the stock detail with the whole list.
 * Each page class names its market and sort field.
 *
 * A page that sets titles is a page of sections instead: one section per title whose
 * tabVisibility is not false, each a header (its title; tapped, openMarketList(section)) over the
 * rows of createAdapter(section). The page asks for its data itself (refresh) and hands each
 * section's rows to handler (what = section, obj = the list).
 */
public class MarketBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/** Market ids of the 2955 ranking. */
	public static final int MARKET_HS = 0;
	public static final int MARKET_INDEX = 1;
	public static final int MARKET_PLATE = 2;
	public static final int MARKET_HK = 3;
	public static final int MARKET_US = 4;
	public static final int MARKET_GLOBAL = 5;
	public static final int MARKET_KC = 6;
	public static final int MARKET_CYB = 7;
	public static final int MARKET_SANBAN = 8;
	public static final int MARKET_ALL = 9;
	/** The A shares that also trade as H shares (the AH list). */
	public static final int MARKET_AH = 10;
	/** HK and US shares together (港美). */
	public static final int MARKET_USHK = 11;
	/** Graded funds (分级基金). */
	public static final int MARKET_FUND = 12;
	/** The RMB rates (人民币系列), the RMB central parity rates (人民币外汇 / 中间价), global forex and precious metals. */
	public static final int MARKET_RMB = 2316;
	public static final int MARKET_RMB_MID = 13;
	public static final int MARKET_FOREX = 14;
	public static final int MARKET_METAL = 15;
	/** Sort fields of the 2955 ranking (descending). */
	public static final int SORT_CHANGE = 0;
	public static final int SORT_VOLUME = 1;
	public static final int SORT_AMOUNT = 2;
	/** The DDX and the day's net capital inflow (pages with a field flag). */
	public static final int SORT_DDX = 10;
	public static final int SORT_NET_INFLOW = 17;
	/** Field flags: the capital-flow fields (change, DDX, inflow, outflow, turnover) and the DDX fields (Stock2955Vo). */
	public static final int FIELDS_FLOW = 40080;
	public static final int FIELDS_DDX = 34944;
	/** Rows asked for at a time. */
	public static final int PAGE_SIZE = 30;

	protected int marketId = MARKET_HS;
	protected int sortId = SORT_CHANGE;
	private int countId;
	private final Vector<StockVo> stocks = new Vector<StockVo>();
	private final Vector<Integer> changes = new Vector<Integer>();
	/** The last column of each row on a page with a field flag: net inflow or DDX. */
	private final Vector<String> flowTexts = new Vector<String>();
	/** The 2955 field flag of the page: 0 prices only, FIELDS_FLOW or FIELDS_DDX. */
	protected int fieldFlag;
	/** The 2990 plate group the page ranks instead (105 all, 113 行业, 114 概念; sortId 1 change, 17 net main inflow, 25 5-minute rise), 0 for a 2955 market. */
	protected int plateGroup;
	private RequestTask request;
	protected ListView listView;
	/** A page with its own view (the plate heat map): its root, its pull-to-refresh list, its rows by part, its market type. */
	protected View rootView;
	protected com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView refreshListView;
	protected java.util.HashMap<Integer, ArrayList<MarketStockVo>> marketDataMap = new java.util.HashMap<Integer, ArrayList<MarketStockVo>>();
	protected int marketType;
	/** The edit buttons of a self-stock header, none on a market page. */
	protected View rlEditRefresh;
	protected View rlEditBack;
	private TextView emptyView;
	private RowAdapter adapter;

	/** Rows asked for per section. */
	protected int pageSize;
	/** The section titles; null for a ranking page. */
	protected String[] titles;
	/** Titles of extra columns (none when null). */
	protected String[] extraTitles;
	/** Which sections show (all when null). */
	protected boolean[] tabVisibility;
	/** The field the sections are ranked by. */
	protected int sortType;
	/** The rows of each section. */
	protected ArrayList<ArrayList<MarketStockVo>> stockLists = new ArrayList<ArrayList<MarketStockVo>>();
	private MarketListAdapter[] sectionAdapters;
	/** Takes a section's rows: what is the section, obj its list (null: none). */
	@SuppressWarnings("unchecked")
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what < 0 || msg.what >= stockLists.size()) {
				return;
			}
			ArrayList<MarketStockVo> rows = msg.obj != null ? (ArrayList<MarketStockVo>) msg.obj : new ArrayList<MarketStockVo>();
			stockLists.set(msg.what, rows);
			if (sectionAdapters != null) {
				sectionAdapters[msg.what].setData(rows);
			}
		}
	};

	public MarketBaseFragment() {
	}

	protected MarketBaseFragment(int marketId, int sortId) {
		this.marketId = marketId;
		this.sortId = sortId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.market_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.market_list);
		emptyView = (TextView) view.findViewById(R.id.market_empty);
		listView.setEmptyView(emptyView);
		if (titles != null) {
			listView.setAdapter(createSections(inflater));
		} else {
			adapter = new RowAdapter();
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);
		changeLookFace(mLookFace);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshData(true);
	}

	/** The statistics id of the menu tab this page stands for. */
	public void setCountId(int countId) {
		this.countId = countId;
	}

	public int getCountId() {
		return countId;
	}

	/**
	 * Asks the quote server for the page's ranking again; with showLoading the list says so until
	 * the reply comes.
	 */
	public void refreshData(boolean showLoading) {
		if (showLoading && emptyView != null) {
			emptyView.setText(R.string.market_loading);
		}
		if (titles != null || adapter == null) {
			refresh();
			return;
		}
		request = new RequestTask(createPacket());
		registRequestListener(request);
		sendRequest(request);
	}

	/** The page's request: its market's 2955 ranking, or its plate group's 2990 one. */
	protected RequestPacket createPacket() {
		RequestPacket packet = new RequestPacket(plateGroup != 0 ? 2990 : 2955);
		if (plateGroup != 0) {
			packet.writeShort(plateGroup);
			packet.writeInt(1085945); // the plate heat map's field mask
		} else {
			packet.writeShort(marketId);
			packet.writeShort(fieldFlag);
		}
		packet.writeByte(sortId);
		packet.writeByte(0);
		packet.writeShort(0);
		packet.writeShort(PAGE_SIZE);
		return packet;
	}

	@Override
	public void show() {
		super.show();
		if (titles == null && adapter != null) {
			refreshData(false);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		if (titles == null && adapter != null) {
			refreshData(false);
		}
	}

	@Override
	public void handleResponse(Request req, Response response) {
		if (req != request || !(response instanceof PacketResponse) || getActivity() == null) {
			return;
		}
		PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
		if (data == null || (data.type != 2955 && data.type != 2990) || data.data == null) {
			return;
		}
		stocks.clear();
		changes.clear();
		flowTexts.clear();
		try {
			PacketReader reader = new PacketReader(data.data);
			if (data.type == 2990) {
				readPlates(reader);
				showRows();
				return;
			}
			int market = reader.readShort();
			int fields = reader.readShort();
			reader.readShort(); // rows in the market
			int count = reader.readShort();
			java.util.List<Stock2955Vo> records = new java.util.ArrayList<Stock2955Vo>();
			for (int i = 0; i < count; i++) {
				Stock2955Vo record = new Stock2955Vo();
				record.decode(reader, market, fields);
				records.add(record);
			}
			orderRecords(records);
			for (Stock2955Vo vo : records) {
				int change = vo.zx - vo.zshou;
				stocks.add(new StockVo(vo.name, vo.code, vo.type, vo.isLoanable, format(vo.zx, vo.decLen),
						percent(change, vo.zshou), format(change, vo.decLen)));
				changes.add(change);
				flowTexts.add((fields & 0x1000) != 0 ? Functions.formatAmount(vo.drzjlr - vo.drzjlc) : format(vo.ddx, 3));
			}
		} catch (RuntimeException e) {
			Functions.printException(e);
		}
		showRows();
	}

	/** The plates of a 2990 reply; the last column shows the value the page is sorted by. */
	private void readPlates(PacketReader reader) {
		reader.readShort(); // the group
		int decimals = reader.readByte();
		reader.readShort(); // plates in the group
		int count = reader.readShort();
		Stock2990Vo vo = new Stock2990Vo();
		for (int i = 0; i < count && vo.decode(reader, plateGroup, decimals); i++) {
			int change = vo.zx - vo.zshou;
			int shown = sortId == 17 ? vo.drzjlr - vo.drzjlc : sortId == 25 ? vo.zsu : change;
			stocks.add(new StockVo(vo.name, vo.code, 0, false, format(vo.zx, decimals), percent(change, vo.zshou), format(change, decimals)));
			changes.add(shown);
			flowTexts.add(sortId == 17 ? Functions.formatAmount(shown) : sortId == 25 ? format(shown, 2) + "%" : percent(change, vo.zshou));
		}
	}

	/** Puts the page's rows in the order shown; the server's order unless a page sorts them. */
	protected void orderRecords(java.util.List<Stock2955Vo> records) {
	}

	@Override
	public void netException(Request req, Exception ex) {
		if (req == request) {
			showFailure();
		}
	}

	@Override
	public void handleTimeout(Request req) {
		if (req == request) {
			showFailure();
		}
	}

	private void showFailure() {
		if (emptyView != null) {
			emptyView.setText(R.string.market_failed);
		}
	}

	private void showRows() {
		if (emptyView != null) {
			emptyView.setText(R.string.market_empty);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** The rows shown, in their order. */
	public Vector<StockVo> getStocks() {
		return stocks;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (titles != null) {
			MergeAdapter sections = (MergeAdapter) parent.getAdapter();
			int[] at = sections.locate(position);
			for (int i = 0; at != null && sectionAdapters != null && i < sectionAdapters.length; i++) {
				if (sections.getPiece(at[0]) == sectionAdapters[i]) {
					onStockItemClick(pageSize, i, at[1]);
				}
			}
			return;
		}
		if (position >= 0 && position < stocks.size()) {
			StockNavigator.openStock(getActivity(), stocks, position, null);
		}
	}

	@Override
	public void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		if (listView != null) {
			listView.setBackgroundColor(getResources().getColor(
					mode == ThemeMode.WHITE ? R.color.theme_white_market_bg : R.color.theme_black_market_bg));
			if (listView.getAdapter() instanceof BaseAdapter) {
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	static String format(int value, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", value / Math.pow(10, decimals));
	}

	static String percent(int change, int base) {
		if (base == 0) {
			return "--";
		}
		return String.format(Locale.US, "%.2f%%", change * 100.0 / base);
	}

	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stocks.size();
		}

		@Override
		public Object getItem(int position) {
			return stocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_list_item, parent, false);
			}
			StockVo stock = stocks.get(position);
			int change = changes.get(position);
			int color = getResources().getColor(change > 0 ? R.color.market_up
					: change < 0 ? R.color.market_down : R.color.market_flat);
			int text = getResources().getColor(mLookFace == ThemeMode.WHITE ? R.color.market_text_white : R.color.market_text_black);
			TextView name = (TextView) row.findViewById(R.id.market_item_name);
			name.setText(stock.getName());
			name.setTextColor(text);
			((TextView) row.findViewById(R.id.market_item_code)).setText(Functions.getDisplayCode(stock.getCode()));
			TextView price = (TextView) row.findViewById(R.id.market_item_price);
			price.setText(stock.getCurrentValue());
			price.setTextColor(color);
			TextView zf = (TextView) row.findViewById(R.id.market_item_change);
			zf.setText(fieldFlag != 0 || plateGroup != 0 ? flowTexts.get(position) : stock.getZf());
			zf.setTextColor(color);
			return row;
		}
	}

	/** The header of the screen holding the page (MarketListScreenMoreFragment's), kept for the page. */
	public void getTitle(com.android.dazhihui.ui.widget.DzhHeader header) {
		this.header = header;
	}

	private com.android.dazhihui.ui.widget.DzhHeader header;

	/** Shows child market position of the page's market menu (MarketManager.getChildList). */
	public void switchChild(int position) {
		MarketVo market = getArguments() != null ? (MarketVo) getArguments().getParcelable("market_vo") : null;
		java.util.List<MarketVo> children = market != null ? com.android.dazhihui.ui.model.stock.MarketManager.get().getChildList(market.getName()) : null;
		if (children == null || position < 0 || position >= children.size()) {
			return;
		}
		marketId = children.get(position).getId();
		refreshData(true);
	}

	/** The sections' list: a header and the rows of createAdapter(i) for each shown title. */
	private MergeAdapter createSections(LayoutInflater inflater) {
		MergeAdapter sections = new MergeAdapter();
		sectionAdapters = new MarketListAdapter[titles.length];
		for (int i = 0; i < titles.length; i++) {
			if (stockLists.size() <= i) {
				stockLists.add(new ArrayList<MarketStockVo>());
			}
			sectionAdapters[i] = createAdapter(i);
			sectionAdapters[i].setData(stockLists.get(i));
			if (tabVisibility != null && i < tabVisibility.length && !tabVisibility[i]) {
				continue;
			}
			final int section = i;
			View header = inflater.inflate(R.layout.market_section_header, listView, false);
			((TextView) header.findViewById(R.id.market_section_title)).setText(titles[i]);
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMarketList(section);
				}
			});
			sections.addView(header);
			sections.addAdapter(sectionAdapters[i]);
		}
		return sections;
	}

	/** The rows of section position; each page of sections makes its own. */
	protected MarketListAdapter createAdapter(int position) {
		return new com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter(null, position, getActivity(), sortType, 0);
	}

	/** A row of a section was tapped: opens the stock detail with the section's rows. */
	public void onStockItemClick(int pageSize, int tabIndex, int position) {
		if (tabIndex < 0 || tabIndex >= stockLists.size() || position >= stockLists.get(tabIndex).size()) {
			return;
		}
		Vector<StockVo> list = new Vector<StockVo>();
		for (MarketStockVo vo : stockLists.get(tabIndex)) {
			list.add(new StockVo(vo.getStockName(), vo.getStockCode(), vo.getType(), vo.isLoanable(), vo.getZx(), vo.getZf(), vo.getZd()));
		}
		StockNavigator.openStock(getActivity(), list, position, null);
	}

	/** The header of section position was tapped: the whole market of the section, where it has one. */
	public void openMarketList(int position) {
	}

	/** Whether the tab holding the page shows it: each page above it is visible to the user. */
	protected boolean isPageVisible() {
		for (android.support.v4.app.Fragment p = getParentFragment(); p != null; p = p.getParentFragment()) {
			if (!p.getUserVisibleHint() || p.isHidden()) {
				return false;
			}
		}
		return true;
	}

	/** The page became visible to the user (isVisible) or stopped being. */
	public void onVisibleChanged(boolean isVisible) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		boolean changed = isVisibleToUser != getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		if (changed && titles != null && getView() != null) {
			onVisibleChanged(isVisibleToUser);
		}
	}

	/** Builds a page's own views (a page with its own view). */
	protected void initViews() {
	}

	/** The page's requests went out. */
	protected void afterRefresh() {
	}

	/** A reply was shown: the list no longer says it is loading. */
	protected void afterResponse() {
		if (emptyView != null) {
			emptyView.setText(R.string.market_empty);
		}
	}
}
