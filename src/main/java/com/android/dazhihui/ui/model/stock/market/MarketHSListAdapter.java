package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.MarketForeignExchangeFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * The rows of a 沪深-style market section: name and code, latest price and the change in percent,
 * coloured by the change. Column set 10 (the forex panels) puts the pair's icon before the name;
 * sets 2 and 4 (the capital-flow page) show the change and the net inflow or the DDX instead.
 * sortType is the field the section is ranked by; the last argument is 0 at every caller.
 */
public class MarketHSListAdapter extends MarketListAdapter {
	public static final int COLUMNS_FOREX = 10;
	/** The capital-flow rows (change, net inflow) and the DDX rows (change, DDX). */
	public static final int COLUMNS_FLOW = 2;
	public static final int COLUMNS_DDX = 4;

	private final int columns;
	private final int sortType;

	public MarketHSListAdapter(List<MarketStockVo> data, int columns, Context context, int sortType, int unused) {
		super(data, context);
		this.columns = columns;
		this.sortType = sortType;
	}

	public int getSortType() {
		return sortType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.market_list_item, parent, false);
		}
		MarketStockVo vo = getItem(position);
		int sign = vo.getChangeSign();
		int color = context.getResources().getColor(sign > 0 ? R.color.market_up : sign < 0 ? R.color.market_down : R.color.market_flat);
		boolean white = AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE;
		TextView name = (TextView) row.findViewById(R.id.market_item_name);
		name.setText(vo.getStockName());
		name.setTextColor(context.getResources().getColor(white ? R.color.market_text_white : R.color.market_text_black));
		Integer icon = columns == COLUMNS_FOREX ? MarketForeignExchangeFragment.iconResByCode.get(vo.getStockCode()) : null;
		name.setCompoundDrawablesWithIntrinsicBounds(icon != null ? icon : 0, 0, 0, 0);
		((TextView) row.findViewById(R.id.market_item_code)).setText(Functions.getDisplayCode(vo.getStockCode()));
		TextView price = (TextView) row.findViewById(R.id.market_item_price);
		TextView change = (TextView) row.findViewById(R.id.market_item_change);
		if (columns == COLUMNS_FLOW || columns == COLUMNS_DDX) {
			price.setText(vo.getFiveZf());
			price.setTextColor(vo.getFiveColor());
			change.setText(columns == COLUMNS_FLOW ? vo.getJe() : vo.getDDX());
			change.setTextColor(columns == COLUMNS_FLOW ? vo.getJeColor() : vo.getFiveColor());
			return row;
		}
		price.setText(vo.getZx());
		price.setTextColor(color);
		change.setText(vo.getZf());
		change.setTextColor(color);
		return row;
	}
}
