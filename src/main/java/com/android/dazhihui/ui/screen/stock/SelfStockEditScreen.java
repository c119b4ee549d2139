/*
 * Works on the list returned by getRealSelfStockVecByShallowCopy, drawn in its order. Each row's
 * delete button removes the stock through the manager by code, then removes it from this local
 * list, and the adapter redraws.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.Functions;

import java.util.Vector;

/**
 * Edits the self stocks (opened by the 编辑 button of the self-stock list header): one row per
 * self stock in the user's order, whose 删除 button takes the stock off the list.
 */
public class SelfStockEditScreen extends BaseActivity {
	/**
	 * These are the rows shown; they are kept in step with the manager by removing from both on
	 * each delete.
	 */
	private Vector<SelfStock> stocks;
	private BaseAdapter adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.self_stock_edit_screen);
		stocks = SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
		adapter = new BaseAdapter() {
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
				View row = convertView != null ? convertView
						: LayoutInflater.from(parent.getContext()).inflate(R.layout.self_stock_edit_item, parent, false);
				// Final so the delete listener removes this row's stock; the listener is set again
				// on every bind, so a recycled row never keeps an old stock.
				final SelfStock stock = stocks.get(position);
				((TextView) row.findViewById(R.id.self_edit_name)).setText(stock.getName());
				((TextView) row.findViewById(R.id.self_edit_code)).setText(Functions.getDisplayCode(stock.getCode()));
				row.findViewById(R.id.self_edit_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The manager goes first, then the local list, then the redraw; without
						// the local remove the row would stay on screen until the screen reopens.
						SelfSelectedStockManager.getInstance().removeSelfStock(stock.getCode());
						stocks.remove(stock);
						adapter.notifyDataSetChanged();
					}
				});
				return row;
			}
		};
		((ListView) findViewById(R.id.self_edit_list)).setAdapter(adapter);
	}
}
