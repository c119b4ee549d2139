package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one section of a market list page (MarketBaseFragment.createAdapter makes one per
 * section): a list of MarketStockVo, replaced whole as each reply arrives.
 */
public abstract class MarketListAdapter extends BaseAdapter {
	protected final Context context;
	protected List<MarketStockVo> data;

	public MarketListAdapter(List<MarketStockVo> data, Context context) {
		this.context = context;
		this.data = data != null ? data : new ArrayList<MarketStockVo>();
	}

	/** Shows these rows instead (none for null). */
	public void setData(List<MarketStockVo> list) {
		data = list != null ? list : new ArrayList<MarketStockVo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MarketStockVo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
