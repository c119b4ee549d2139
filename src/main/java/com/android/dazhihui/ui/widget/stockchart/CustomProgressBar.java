/*
 * Draws a horizontal percentage bar: a stroked border over the whole view, a filled rectangle
 * whose width follows the progress value, and the value with a percent sign centred on top.
 * onSizeChanged caches the size that onDraw uses, setProgress stores the value and asks for a
 * redraw, and init sets default colours that applyTheme then replaces for the current theme mode.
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
 * 自定义进度条
 */
public class CustomProgressBar extends View {

	private Context context;

	/**
	 * One Paint is shared by all three drawing steps, so each step sets its own style and colour
	 * before drawing.
	 */
	private Paint paint = new Paint();
	/**
	 * Filled only by onSizeChanged, so both stay 0 and every shape is drawn with zero size until
	 * the first layout pass.
	 */
	private int height, width;
	private int progress;

	private int borderColor;
	private int textColor;
	private int fillColor;

	public CustomProgressBar(Context context) {
		super(context);
		init(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		borderColor = 0xFFF9C201;
		fillColor = 0xFFF6B900;
		textColor = context.getResources().getColor(R.color.white);

		applyTheme(AppConfig.getInstance().getThemeMode());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, width, height, paint);

		// Scales progress from 0–100 to the view width, e.g. progress 40 on a 250 px view fills
		// 100 px; no clamping is applied here.
		int fillWidth = (int) (1.0f * progress / 100 * width);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawRect(0, 0, fillWidth, height, paint);

		paint.setColor(textColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size is the view height minus 4 px, so the glyphs fit inside the border rectangle.
		paint.setTextSize(height - 4);
		float textHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
		// Centres the font box (bottom minus top) vertically, then lifts the baseline by the
		// descent; e.g. height 40 and a 36 px box give a baseline of 38 minus the font's bottom.
		float textBaseY = height - (height - textHeight) / 2 - paint.getFontMetrics().bottom;
		canvas.drawText(String.valueOf(progress) + '%', width / 2, textBaseY, paint);
	}

	/**
	 * Set Progress, in percent.
	 * 
	 * @param progress
	 *            Progress 0 - 100.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate allows this setter to be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}

	/**
	 * Only stores colours; they show after the next redraw.
	 */
	public void applyTheme(ThemeMode theme) {
		if (theme == ThemeMode.BLACK) {
			borderColor = 0xFFF9C201;
			fillColor = 0xFFF9C201;
			textColor = context.getResources().getColor(R.color.white);
		} else {
			borderColor = 0xFFF6B900;
			fillColor = 0xFFF6B900;
			textColor = context.getResources().getColor(R.color.black);
		}
	}

}
