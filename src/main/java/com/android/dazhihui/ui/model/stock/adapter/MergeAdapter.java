package com.android.dazhihui.ui.model.stock.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of pieces in order: single views (section headers, not tappable as rows) and
 * adapters (their rows). Changes of an adapter piece show at once.
 */
public class MergeAdapter extends BaseAdapter {
	private final List<Object> pieces = new ArrayList<Object>();

	public void addView(View view) {
		pieces.add(view);
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
		notifyDataSetChanged();
	}

	/** {piece index, position within the piece} of a list position; null past the end. */
	public int[] locate(int position) {
		for (int i = 0; i < pieces.size(); i++) {
			int size = size(pieces.get(i));
			if (position < size) {
				return new int[]{i, position};
			}
			position -= size;
		}
		return null;
	}

	public Object getPiece(int index) {
		return pieces.get(index);
	}

	private static int size(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces) {
			count += size(piece);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(at[1]) : piece;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Each adapter piece keeps its own row views; each single view is a type of its own. */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Object piece : pieces) {
			count += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
		}
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		int base = 0;
		for (int i = 0; i < at[0]; i++) {
			Object piece = pieces.get(i);
			base += piece instanceof ListAdapter ? ((ListAdapter) piece).getViewTypeCount() : 1;
		}
		Object piece = pieces.get(at[0]);
		return piece instanceof ListAdapter ? base + ((ListAdapter) piece).getItemViewType(at[1]) : base;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return pieces.get(locate(position)[0]) instanceof ListAdapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(at[1], convertView, parent) : (View) piece;
	}
}
