package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The title bar of a screen. The screen fills a TitleConfig in createTitleObj; refresh shows it.
 */
public class DzhHeader extends FrameLayout {
	private final TextView titleView;
	private final TitleConfig config = new TitleConfig();

	public DzhHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setup(Context context, TitleProvider provider) {
		provider.createTitleObj(context, config);
		provider.getTitle(this);
	}

	public void refresh() {
		titleView.setText(config.title);
	}

	/** What a screen's header shows; style is a set of bit flags for the buttons it has. */
	public static class TitleConfig {
		public int style;
		public String title;
		public ChildClickListener listener;
	}

	public interface TitleProvider {
		void createTitleObj(Context context, TitleConfig config);

		void getTitle(DzhHeader header);
	}

	public interface ChildClickListener {
		boolean OnChildClick(View view);
	}
}
