/*
 * Shows a fixed string array in a list, one row per element. Recycled row views are reused, and
 * each row's text view is cached in a holder stored as the view's tag.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;

public class StringListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] items;

	public StringListAdapter(Context context, String[] items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must be non-null. getItem throws for any position outside 0 to length minus 1.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled convertView already carries its holder in its tag, so only a newly inflated
		// row looks up the text view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_expandable_child4, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.child_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(items[position]);
		return convertView;
	}

	private class ViewHolder {
		TextView text;
	}
}
