/*
 * Wraps one DragGridView in a RelativeLayout and passes every data, drag and touch call straight
 * through to it. The layout also serves as the grid's container for removal animations, so the
 * floating snapshot of a deleted item is added to and taken from this layout.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import java.util.ArrayList;

public class DragGridLayout extends RelativeLayout {
	private Context context;
	private DragGridView gridView;
	/**
	 * The grid fills the width and wraps its height. It registers this layout through
	 * setDeletAnimView before any removal can run, because animateRemove adds its snapshot to that
	 * container.
	 */
	public DragGridLayout(Context context, CustomGroup dragEvent){
		super(context);
		this.context = context;
		gridView = new DragGridView(context, dragEvent);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		LayoutParams rlParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(gridView, rlParams);
		gridView.setDeletAnimView(this);
	}
	/**
	 * 初始化菜单数据
	 * @param list
	 */
	public void initData(ArrayList<FunctionItemInfo> list){
		gridView.initData(list);
	}

	public void updateData(ArrayList<FunctionItemInfo> list){
		gridView.updateData(list);
	}

	/**
	 * 开始拖动
	 * @param position
	 * @param event
	 */
	public void startDrag(int position, MotionEvent event){
		gridView.startDrag(position, event);
	}
	/**
	 * 返回当前菜单数据
	 * @return
	 */
	public ArrayList<FunctionItemInfo> getEditList(){
		return gridView.getEditList();
	}
	
	/**
	 * 转发触摸事件到内部gridView
	 * @param ev
	 */
	public void forwardTouchEvent(MotionEvent ev){
		gridView.dispatchTouchEvent(ev);
	}

	public void resetDrag() {
		gridView.resetDrag();
	}

	public void removeDragImage(){
		gridView.cleanupDrag();
	}


}
