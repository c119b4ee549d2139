/*
 * Base for chart views: it creates an anti-aliased paint on a software layer, picks the grid
 * colour from the theme on each resize, and in onDraw calls the subclass's drawContent while
 * backgroundCached is false or a refresh has been requested.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;

/**
 * 走势图基本View
 * 
 */
public abstract class StockChartBaseView extends View {
	/** 画笔 */
	protected Paint paint;
	/** 背景线颜色 */
	protected int bgColor;
	/** 背景图缓存 */
	private boolean backgroundCached = false;
	/** 背景缓存是否需要刷新 */
	private boolean needRefreshBackground = false;

	/**
	 * Every constructor calls initPaint, so a subclass override runs before that subclass's own
	 * field initialisers.
	 */
	public StockChartBaseView(Context context) {
		super(context);
		this.initPaint();
	}

	public StockChartBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}

	public StockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initPaint();
	}

	/** 初始化画笔 */
	protected void initPaint() {
		/* 创建画笔 */
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 使用软件层绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** 让背景缓存失效 */
	protected void updateBackgroundColor(int viewWidth, int viewHeight) {
		// Rereads the grid colour from the theme and marks the cache stale, so the next onDraw
		// calls drawContent.
		if (AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE) {
			bgColor = this.getResources().getColor(R.color.minute_bg_line_color_white);
		} else {
			bgColor = this.getResources().getColor(R.color.minute_bg_line_color);
		}
		backgroundCached = false;
	}

	/** 需要刷新? */
	public void setNeedRefreshBackground(boolean refresh) {
		needRefreshBackground = refresh;
	}

	/** 绘制内容, 将由子类实现 */
	protected abstract void drawContent(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
        // The refresh flag is cleared before drawContent runs, so a request made during drawing
        // survives until the next draw.
        if (!backgroundCached || needRefreshBackground) {
			needRefreshBackground = false;
			drawContent(canvas);
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change rereads the theme colour and invalidates the cache.
		updateBackgroundColor(w, h);
	}
}
