package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip that shows one row at a time and scrolls the next one up from below every few seconds.
 * Rows are built with a chain: setItems(items, row layout), setViewBinder, setOnItemClickListener,
 * then build(); startMarquee/stopMarquee run and halt the scrolling.
 */
public class VerticalMarqueeLayout<T> extends ViewFlipper {
	private static final int INTERVAL = 3000;

	private List<T> items = new ArrayList<T>();
	private int itemLayout;
	private ViewBinder viewBinder;
	private OnItemClickListener itemClickListener;
	private boolean firstShow = true;

	public VerticalMarqueeLayout(Context context) {
		this(context, null);
	}

	public VerticalMarqueeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(INTERVAL);
		TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		in.setDuration(500);
		TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
		out.setDuration(500);
		setInAnimation(in);
		setOutAnimation(out);
	}

	/** Binds one row view to its item. */
	public abstract class ViewBinder {
		public abstract void bindView(View view, T data);
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public VerticalMarqueeLayout<T> setItems(List<T> items, int itemLayout) {
		this.items = items;
		this.itemLayout = itemLayout;
		return this;
	}

	public VerticalMarqueeLayout<T> setViewBinder(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
		return this;
	}

	public VerticalMarqueeLayout<T> setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
		return this;
	}

	/** Makes one row per item, showing the first row, or with setFirstShow(false) the row shown before. */
	public void build() {
		int shown = firstShow ? 0 : getDisplayedChild();
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			View row = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
			if (viewBinder != null) {
				viewBinder.bindView(row, items.get(i));
			}
			final int position = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
			addView(row);
		}
		if (getChildCount() > 0) {
			setDisplayedChild(Math.min(shown, getChildCount() - 1));
		}
	}

	/** Scrolls while there is more than one row. */
	public void startMarquee() {
		if (getChildCount() > 1) {
			startFlipping();
		}
	}

	public void stopMarquee() {
		stopFlipping();
	}

	/** Whether a rebuild shows the first row again (true) or keeps the row in view. */
	public void setFirstShow(boolean firstShow) {
		this.firstShow = firstShow;
	}
}
