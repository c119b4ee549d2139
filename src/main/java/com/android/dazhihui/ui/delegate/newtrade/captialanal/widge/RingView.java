/*
 * Draws a ring of fixed diameter centred in the view, with the number shown inside it. The share
 * given to setData fills clockwise from twelve o'clock in ringColor, and the rest of the ring is
 * drawn in the background colour. setData stores the value and invalidates. onDraw treats it as a
 * fraction of one, scales it to degrees, and formats it as a whole-number percentage. The ring
 * size is taken from resources, not from the view's bounds.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TextMeasure;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 综合资产的银证调拨比例圆环
 * 
 */
public class RingView extends View {
	// 画笔
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// 数据100%百分比
	private float percent = 0.0f;

	// 背景色
	private int backgroundColor;
	/**
	 * One colour for the filled arc and the centre text.
	 */
	private int ringColor;
	// 圆环的总直径
	private int ringDiameter;
	// 圆环的笔画的宽度
	private int ringStrokeWidth;

	// 是否显示百分比
	private boolean showPercent = true;

	public RingView(Context context) {
		super(context);
		init(context, null);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		backgroundColor = getResources().getColor(
				R.color.captial_stock_ring_default);
		ringColor = getResources().getColor(R.color.captial_stock_blue);
		// 从资源读取圆环的直径以及描边的大小
		ringDiameter = getResources().getDimensionPixelOffset(R.dimen.dip60);
		ringStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip8);
	}

	/**
	 * 提供给外部使用的方法，传入数据之后重新绘图
	 * 
	 * @param freeholdShare
	 *            百分比
	 */
	public void setData(float freeholdShare) {
		// Expects a fraction: 0.25 becomes a 90 degree arc and the text 25%.
		this.percent = freeholdShare;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until layout has given the view a width.
		if (getWidth() == 0) {
			return;
		}
		// 设置抗锯齿
		paint.setAntiAlias(true);
		// 设置画笔为描边
		paint.setStyle(Paint.Style.STROKE);
		// 设置画笔宽度
		paint.setStrokeWidth(ringStrokeWidth);
		// 设置画笔颜色
		paint.setColor(ringColor);

		float startAngle;
		float sweepAngle;
		// At zero the filled arc sweeps 0 degrees, so the whole 360 degree ring is drawn in the
		// background colour.
		if (percent == 0) {
			startAngle = 0;
			sweepAngle = 360.0f;
		} else {
			// startAngle is the filled sweep in degrees; e.g. 0.25 * 360 = 90, leaving 270 for the
			// remainder.
			startAngle = Functions.multiply(percent + "", "360")
					.floatValue();
			sweepAngle = 360.0f - startAngle;
		}

		// 圆环的范围(矩形)以及位置
		RectF oval = new RectF((getWidth() - ringDiameter) / 2,// left
				(getHeight() - ringDiameter) / 2,// top
				(getWidth() - ringDiameter) / 2 + ringDiameter,// right
				(getHeight() - ringDiameter) / 2 + ringDiameter); // bottom

		// 从12点方向开始画
		canvas.rotate(-90, getWidth() / 2, getHeight() / 2);

		// 画占比部分
		canvas.drawArc(oval, 0, startAngle, false, paint);

		// At 1.0 or more the filled arc already covers the ring, so the remainder is skipped.
		if (startAngle < 360) {
			paint.setColor(backgroundColor);
			// 画剩余部分
			canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
		}
		// The rotation is undone before the text is drawn, so the text stays upright.
		canvas.rotate(90, getWidth() / 2, getHeight() / 2);

		canvas.save();
		canvas.restore();

		// 设置画笔样式为 fill
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.font_medium));
		paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ringColor);
		paint.setTextAlign(Paint.Align.CENTER);
		// NumberFormat multiplies by 100 and formats for the default locale, so 0.256 prints as
		// 26%.
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(0); // 小数点不显示

		String value;
		if (showPercent) {
			value = nf.format(percent); // 百分比
		} else {
			value = new BigDecimal(percent).setScale(0, BigDecimal.ROUND_HALF_UP)
					.toString() + "天";
		}
		int h = TextMeasure.getTextHeight(value, getResources()
				.getDimensionPixelSize(R.dimen.font_medium)); // 计算文字高度
		// Adding half the measured text height to the baseline centres the text vertically in the
		// ring.
		canvas.drawText(value, getWidth() / 2, getHeight() / 2 + h / 2, paint);
	}

}
