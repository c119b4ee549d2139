/*
 * Shows emoji faces in a grid-style adapter by inflating one face_item layout per cell. Each
 * cell's ImageView is reused through a view holder. Each FaceItem falls into one of three cases:
 * the delete key, a blank slot with no name, or a real face. Only a real face leaves its FaceItem
 * on the icon's tag.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.dazhihui.R;

import java.util.List;

/**
 * 
 * 类描述：装载表情适配器
 * 
 * 
 */
public class FaceAdapter extends BaseAdapter {

	private List<FaceItem> items;
	/**
	 * Fixed to the list size at construction, so getCount does not follow later changes to the
	 * list until a new adapter is built.
	 */
	private int count = 0;
	private LayoutInflater inflater;

	public FaceAdapter(Context context, List<FaceItem> listItems) {
		inflater = LayoutInflater.from(context);
		items = listItems;
		count = listItems.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaceItem item = items.get(position);
		FaceViewHolder holder = null;
		if (convertView == null) {
			holder = new FaceViewHolder();
			convertView = inflater.inflate(R.layout.face_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.face_iv);
			convertView.setTag(holder);
		} else {
			holder = (FaceViewHolder) convertView.getTag();
		}
		// Recycled cells keep their old tag, so it is cleared first; otherwise a blank slot could
		// still report the face it showed before.
		holder.icon.setTag(null);
		// The delete key gets its image but no tag and no background.
		if (item.getResId() == R.drawable.face_delete_select) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageResource(item.getResId());
		} else if (TextUtils.isEmpty(item.getName())) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(null);
		} else {
			// Only a real face carries its FaceItem as the icon tag; anything reading the tag gets
			// null for the delete key and blank cells.
			holder.icon.setTag(item);
			holder.icon.setImageResource(item.getResId());
		}
		return convertView;
	}

	class FaceViewHolder {
		public ImageView icon;
	}
}
