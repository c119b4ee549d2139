/*
 * Draws a fixed money-flow diagram of six rounded boxes in three rows: two on top, three in the
 * middle and one at the bottom. Hollow U-shaped connectors and downward arrows join the rows, and
 * each box shows a label over a value. The constructors compute all geometry once, from dimension
 * resources and the screen width rather than the view's laid-out size. setValues stores the
 * strings and invalidates. onDraw then strokes the boxes, connectors and stems, fills the arrows,
 * and calls drawValueLabel per box. All of these share and keep changing the one Paint.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.AppInfo;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TextMeasure;

/**
 * 我的资产--账户变化 自定义view
 * 
 */
public class MyCaptialZctjView extends View {
	private Paint paint;
	/**
	 * Raw display strings; a null value leaves that box with only its label, and also sends the
	 * three sign-coloured values to blue.
	 */
	private String inValue, outValue, beginAssets, netInflow, profitLoss, endAssets;
	private int viewHeight, viewWidth;
	private int boxWidth, boxHeight, strokeWidth;// 矩形的宽 高 边框宽度
	private int dividerColor;// 线条的颜色
	private int gapX, gapY;// 左右间距 上下间距
	private int textSize, textColor, redColor, blueColor;

	private int cornerX, cornerY;// 圆角矩形的圆角x,y半径
	private Path boxTopPath, boxBottomPath;// 上下两条空心管道
	private int arrowWidth;// 箭头的宽度
	private Path arrowTopPath, arrowBottomPath;// 上下两个箭头
	private int arrowOffset;// 箭头的高度

	public MyCaptialZctjView(Context context) {
		super(context);
		paint = new Paint();
		boxTopPath = new Path();
		boxBottomPath = new Path();
		arrowTopPath = new Path();
		arrowBottomPath = new Path();

		viewHeight = getResources().getDimensionPixelOffset(R.dimen.dip180);
		// Drawing coordinates assume this width whatever size the view is actually given in
		// layout.
		viewWidth = AppInfo.getInstance().getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.dip30);
		gapX = getResources().getDimensionPixelOffset(R.dimen.dip10);
		gapY = getResources().getDimensionPixelOffset(R.dimen.dip20);
		// Three boxes and four gaps fill the width; e.g. viewWidth 330 px, gapX 10 px gives (330 -
		// 40) / 3 = 96 px.
		boxWidth = (viewWidth - gapX * 4) / 3;
		// Same split vertically, with integer division; e.g. 180 px and gapY 20 px gives (180 -
		// 80) / 3 = 33 px.
		boxHeight = (viewHeight - gapY * 4) / 3;

		strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);

		cornerX = getResources().getDimensionPixelOffset(R.dimen.dip5);// 圆角的半径
		cornerY = getResources().getDimensionPixelOffset(R.dimen.dip5);// 圆角的半径
		arrowWidth = getResources().getDimensionPixelOffset(R.dimen.dip5);// 箭头的宽度
		arrowOffset = getResources().getDimensionPixelOffset(R.dimen.dip6);// 箭头的高度

		dividerColor = getResources().getColor(R.color.captial_analysis_divider);
		textSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
		textColor = getResources().getColor(R.color.captial_stock_my_captial_textcolor);
		redColor = getResources().getColor(R.color.captial_stock_red);
		blueColor = getResources().getColor(R.color.captial_stock_blue);
	}

	/**
	 * Repeats the first constructor's setup line for line, so a change to one must be made in the
	 * other.
	 */
	public MyCaptialZctjView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		boxTopPath = new Path();
		boxBottomPath = new Path();
		arrowTopPath = new Path();
		arrowBottomPath = new Path();

		viewHeight = getResources().getDimensionPixelOffset(R.dimen.dip180);
		viewWidth = AppInfo.getInstance().getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.dip30);
		gapX = getResources().getDimensionPixelOffset(R.dimen.dip10);
		gapY = getResources().getDimensionPixelOffset(R.dimen.dip20);
		boxWidth = (viewWidth - gapX * 4) / 3;
		boxHeight = (viewHeight - gapY * 4) / 3;
		strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);

		cornerX = getResources().getDimensionPixelOffset(R.dimen.dip5);// 圆角的半径
		cornerY = getResources().getDimensionPixelOffset(R.dimen.dip5);// 圆角的半径
		arrowWidth = getResources().getDimensionPixelOffset(R.dimen.dip5);// 箭头的宽度
		arrowOffset = getResources().getDimensionPixelOffset(R.dimen.dip6);// 箭头的高度

		dividerColor = getResources().getColor(R.color.captial_analysis_divider);
		textSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
		textColor = getResources().getColor(R.color.captial_stock_my_captial_textcolor);
		redColor = getResources().getColor(R.color.captial_stock_red);
		blueColor = getResources().getColor(R.color.captial_stock_blue);
	}

	/**
	 * 设置值的方法，然后重绘
	 */
	public void setValues(String inValue, String outValue, String beginAssets, String netInflow, String profitLoss,
			String endAssets) {
		this.inValue = inValue;
		this.outValue = outValue;
		this.beginAssets = beginAssets;
		this.netInflow = netInflow;
		this.profitLoss = profitLoss;
		this.endAssets = endAssets;
		// Only requests a redraw; the strings are read in the next onDraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 画外面的小框框
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		// The Paint is shared with drawValueLabel, which leaves text size, alignment and colour
		// changed, so every pass resets stroke settings here first.
		paint.setColor(dividerColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		// The two top boxes sit either side of the centre line, each half a gap away from it.
		canvas.drawRoundRect(new RectF(viewWidth / 2 - gapX / 2 - boxWidth, gapY,// top left
						viewWidth / 2 - gapX / 2, boxHeight + gapY),
				cornerX, cornerY, paint);

		canvas.drawRoundRect(new RectF(viewWidth / 2 + gapX / 2, gapY, // top right
						viewWidth / 2 + gapX / 2 + boxWidth, boxHeight + gapY),
				cornerX, cornerY, paint);

		// The middle row centres on viewWidth / 2; boxWidth / 2 * 3 is integer maths, so 96 gives
		// 144 but an odd width such as 97 gives 144, not 145.5.
		canvas.drawRoundRect(new RectF(viewWidth / 2 - gapX - boxWidth / 2 * 3, gapY * 2 + boxHeight, // left
						viewWidth / 2 - gapX - boxWidth / 2, gapY * 2 + boxHeight * 2),
				cornerX, cornerY, paint);

		canvas.drawRoundRect(new RectF(viewWidth / 2 - boxWidth / 2, gapY * 2 + boxHeight, // center
						viewWidth / 2 + boxWidth / 2, gapY * 2 + boxHeight * 2),
				cornerX, cornerY, paint);

		canvas.drawRoundRect(new RectF(viewWidth / 2 + gapX + boxWidth / 2, gapY * 2 + boxHeight, // right
						viewWidth / 2 + gapX + boxWidth / 2 * 3,gapY * 2 + boxHeight * 2),
				cornerX, cornerY, paint);

		// The bottom box lines up under the centre box.
		canvas.drawRoundRect(new RectF(viewWidth / 2 - boxWidth / 2, gapY * 3 + boxHeight * 2, // bottom center
						viewWidth / 2 + boxWidth / 2,gapY * 3 + boxHeight * 3),
				cornerX, cornerY, paint);

		// 画上下空心管道
		paint.setPathEffect(new CornerPathEffect(25));// 设置圆角半径
		// The U runs from the bottom centre of the top-left box, down half a gap, across, and up
		// into the top-right box; the CornerPathEffect set above rounds the two bends.
		boxTopPath.reset();// 重置
		boxTopPath.moveTo(viewWidth / 2 - gapX / 2 - boxWidth / 2, boxHeight + gapY);
		boxTopPath.lineTo(viewWidth / 2 - gapX / 2 - boxWidth / 2, boxHeight + gapY / 2 * 3);
		boxTopPath.lineTo(viewWidth / 2 + gapX / 2 + boxWidth / 2, boxHeight + gapY / 2 * 3);
		boxTopPath.lineTo(viewWidth / 2 + gapX / 2 + boxWidth / 2, boxHeight + gapY);
		canvas.drawPath(boxTopPath, paint);

		boxBottomPath.reset();// 重置
		// This U joins the centres of the middle-left and middle-right boxes, whose centres lie
		// gapX + boxWidth either side of the middle.
		boxBottomPath.moveTo(viewWidth / 2 - gapX - boxWidth, boxHeight * 2 + gapY * 2);
		boxBottomPath.lineTo(viewWidth / 2 - gapX - boxWidth, boxHeight * 2 + gapY / 2 * 5);
		boxBottomPath.lineTo(viewWidth / 2 + gapX + boxWidth, boxHeight * 2 + gapY / 2 * 5);
		boxBottomPath.lineTo(viewWidth / 2 + gapX + boxWidth, boxHeight * 2 + gapY * 2);
		canvas.drawPath(boxBottomPath, paint);

		paint.setStyle(Paint.Style.FILL);
		// The path effect must be cleared, or the arrow triangles below would have rounded tips;
		// FILL makes them solid.
		paint.setPathEffect(null);// 恢复
		// This stem runs from the middle of the top U to the top edge of the centre box.
		canvas.drawLine(viewWidth / 2, boxHeight + gapY / 2 * 3, viewWidth / 2,boxHeight + gapY * 2, paint);
		canvas.drawLine(viewWidth / 2, boxHeight * 2 + gapY / 2 * 5, viewWidth / 2,boxHeight * 2 + gapY * 3, paint);

		// 画上下箭头
		arrowTopPath.reset();
		// The triangle's tip touches the top edge of the centre box, and its base is arrowOffset
		// above it.
		arrowTopPath.moveTo(viewWidth / 2 - arrowWidth / 2, boxHeight + gapY * 2 - arrowOffset);
		arrowTopPath.lineTo(viewWidth / 2 + arrowWidth / 2, boxHeight + gapY * 2 - arrowOffset);
		arrowTopPath.lineTo(viewWidth / 2, boxHeight + gapY * 2);
		canvas.drawPath(arrowTopPath, paint);

		arrowBottomPath.reset();
		arrowBottomPath.moveTo(viewWidth / 2 - arrowWidth / 2, boxHeight * 2 + gapY * 3 - arrowOffset);
		arrowBottomPath.lineTo(viewWidth / 2 + arrowWidth / 2, boxHeight * 2 + gapY * 3 - arrowOffset);
		arrowBottomPath.lineTo(viewWidth / 2, boxHeight * 2 + gapY * 3);
		canvas.drawPath(arrowBottomPath, paint);

		// Each call passes the box's centre; for the top row that is gapY + boxHeight / 2.
		drawValueLabel("银证转入", inValue, textColor, redColor,viewWidth / 2 - gapX / 2 - boxWidth / 2, boxHeight / 2 + gapY, canvas);
		drawValueLabel("银证转出", outValue, textColor, blueColor,viewWidth / 2 + gapX / 2 + boxWidth / 2, boxHeight / 2 + gapY, canvas);
		drawValueLabel("期初资产", beginAssets, textColor, redColor,viewWidth / 2 - gapX - boxWidth, boxHeight / 2 * 3 + gapY * 2, canvas);
		// Red when the parsed value is zero or more, blue otherwise.
		drawValueLabel("净流入", netInflow, textColor, netInflow != null && Functions.parseFloat(netInflow) >= 0 ? redColor: blueColor, viewWidth / 2, boxHeight / 2 * 3 + gapY * 2, canvas);
		drawValueLabel("账户盈亏", profitLoss, textColor,profitLoss != null && Functions.parseFloat(profitLoss) >= 0 ? redColor: blueColor, viewWidth / 2 + gapX + boxWidth,boxHeight / 2 * 3 + gapY * 2, canvas);
		// Red when end assets compare equal to or above begin assets; blue if either is null.
		drawValueLabel("期末资产", endAssets, textColor,endAssets != null && beginAssets != null && Functions.compare(endAssets, beginAssets).intValue() >= 0 ? redColor: blueColor, viewWidth / 2, boxHeight / 2 * 5 + gapY * 3,canvas);
	}

	/**
	 * 绘制一块区域值 label：标签值 value:值 labelColor/valueColor:颜色 x:区域中心x坐标 y:区域中心y坐标
	 */
	private void drawValueLabel(String label, String value, int labelColor, int valueColor, int x, int y, Canvas canvas) {
		// The label baseline sits a quarter box height above the centre and the value a quarter
		// below; adding half the text height to each baseline centres the text on that point.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		paint.setColor(labelColor);
		int labelHeight = TextMeasure.getTextHeight(label, textSize);
		canvas.drawText(label, x, y - boxHeight / 4 + labelHeight / 2, paint);// 绘制标签
		if (value != null) {
			paint.setColor(valueColor);
			int size = textSize;
			// 缩小字号直到值能放进框内
			while (TextMeasure.getTextWidth(value, size) >= boxWidth && size > 1) {
				size--;
			}
			// The reduced size applies only to the value; the label keeps textSize, which is reset
			// on the next call.
			paint.setTextSize(size);
			int valueHeight = TextMeasure.getTextHeight(value, size);
			canvas.drawText(value, x, y + boxHeight / 4 + valueHeight / 2, paint);// 绘制值
		}
	}
}
