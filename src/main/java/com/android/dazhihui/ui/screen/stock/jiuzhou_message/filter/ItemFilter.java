/*
 * Declares one test that decides whether a list row at a given position qualifies.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.filter;

import android.support.v7.widget.RecyclerView;

/**
 * 判断列表项是否符合条件
 */
public interface ItemFilter {  
    boolean accept(RecyclerView.ViewHolder holder, int position);  
}
