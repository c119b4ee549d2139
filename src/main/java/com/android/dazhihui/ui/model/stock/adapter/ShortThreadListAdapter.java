package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of short-thread events: time, stock name, kind (red for the rising kinds, green for the
 * falling ones) and the minute's volume.
 */
public class ShortThreadListAdapter extends BaseAdapter {
    private final Context context;
    private List<ShortThreadVo> datas = new ArrayList<ShortThreadVo>();

    public ShortThreadListAdapter(Context context) {
        this.context = context;
    }

    /** The list shown; the adapter reads it as the caller changes it. */
    public void setListDatas(List<ShortThreadVo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /** The list changed: the rows follow. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ShortThreadVo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.short_thread_list_item, parent, false);
        }
        ShortThreadVo item = datas.get(position);
        ((TextView) view.findViewById(R.id.short_thread_time)).setText(item.time);
        ((TextView) view.findViewById(R.id.short_thread_name)).setText(item.name);
        TextView type = (TextView) view.findViewById(R.id.short_thread_type);
        type.setText(item.getTypeName() == 0 ? "" : context.getString(item.getTypeName()));
        // odd kinds rise (买入, 买盘, 火箭发射 ...), even ones fall
        type.setTextColor(item.type % 2 == 1 ? ColorUtil.COLOR_RISE : ColorUtil.COLOR_FALL);
        ((TextView) view.findViewById(R.id.short_thread_vol)).setText(String.valueOf(item.vol));
        return view;
    }
}
