/*
 * Draws a pill-shaped chip with a stock name centered in the left two thirds and its percent
 * change in the right third, and opens that stock's page when tapped. The outline and change text
 * are colored by the sign of the change. setNewsStock binds a code and name and registers this
 * view with the shared NewsStockManger, and setStock supplies market data and schedules a redraw.
 * Every onDraw recomputes sizes, positions and colors from the current size and data, then draws
 * the border and the text.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.NewsStockManger;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.util.StockNavigator;

public class NewsStockView extends View implements View.OnClickListener {

	private static final int grayColor = Color.parseColor("#666666");
	public static final int redColor = Color.parseColor("#dc4434");
	public static final int greenColor = Color.parseColor("#3cc02a");
	private int backgroundColor;
	private int changeColor;

	private int defaultTextSize;
	/**
	 * The "--" placeholders are shown until data arrives, and layoutText falls back to them
	 * whenever a value is empty.
	 */
	private String stockName = "--", changePercent = "--";
	private float nameTextSize, changeTextSize;
	private float nameX, changeX, nameY, changeY;

	private RectF arcRect;

	private Paint strokePaint, fillPaint, textPaint;
	private Rect rect;

	private int radius, paddingBottom, paddingTop;

	private MarketStockVo stock;

	private String stockCode;
	/**
	 * X coordinate dividing the name area from the change area, at two thirds of the width.
	 */
	private float splitX;

	public NewsStockView(Context context) {
		super(context);
		init();
	}

	public NewsStockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsStockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NewsStockView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	public void setStock(MarketStockVo stock) {
		this.stock = stock;
		postInvalidate();
	}

	public String getStockCode(){
		return stockCode;
	}

	private void bindStock(String stockCode, String stockName){
		// Clearing the market data first stops values for the previous code being drawn under the
		// new name.
		setStock(null);
		// The manager receives the old code before the field is overwritten, which is why the
		// assignment comes after this call.
		NewsStockManger.getInstance().addStock(stockCode, stockName, this, this.stockCode);
		this.stockCode = stockCode;
		this.stockName = stockName;
		this.changePercent = "--";
	}

	public void setNewsStock(KxNewsVo.NewsStock stock) {
		if(stock != null){
			setVisibility(View.VISIBLE);
			bindStock(stock.code, stock.name);
			setOnClickListener(this);
		}else{
			// Null binds an empty code and name; INVISIBLE keeps the view's space in the layout,
			// and onClick ignores taps while it is not visible.
			bindStock(null, null);
			setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		backgroundColor = Color.WHITE;
		changeColor = Color.GRAY;

		defaultTextSize = getResources().getDimensionPixelSize(R.dimen.font13);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);

		arcRect = new RectF();
		rect = new Rect();

		setClickable(true);
		setFocusable(true);
		setOnClickListener(this);
		// From API 24 on, clickability, focus and the click listener are re-applied each time the
		// view is attached to a window.
		if (Build.VERSION.SDK_INT >= 24){
			addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					setClickable(true);
					setFocusable(true);
					requestFocus();
					setOnClickListener(NewsStockView.this);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {

				}
			});
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		layoutText();
		drawBorder(canvas);
		drawText(canvas);
	}

	private void drawText(Canvas canvas){
		textPaint.setColor(grayColor);
		textPaint.setTextSize(nameTextSize);
		// nameY is the top of the text box; ascent is negative, so subtracting 90% of it moves
		// down to a baseline near the top.
		canvas.drawText(stockName, nameX, nameY - textPaint.ascent() * .9f, textPaint);

		textPaint.setTextSize(changeTextSize);
		textPaint.setColor(changeColor);
		canvas.drawText(changePercent, changeX, changeY - textPaint.ascent() * .9f, textPaint);
	}

	private void layoutText(){
		paddingBottom = getPaddingBottom();
		paddingTop = getPaddingTop();
		// The radius is half the padded height, so each end cap is a semicircle spanning the inner
		// height: height 40 with 4 px top and bottom padding gives 16. splitX uses integer
		// division, so a width of 301 gives 200.
		radius = (getHeight() - paddingBottom - paddingTop) / 2;
		splitX = (getWidth() * 2) / 3;

		// Market data replaces the bound name and change only when its values are non-empty.
		if(stock != null){
			if(!TextUtils.isEmpty(stock.getStockName())){
				stockName = stock.getStockName();
			}
			if(!TextUtils.isEmpty(stock.getZf())){
				changePercent = stock.getZf();
			}
		}

		if(TextUtils.isEmpty(stockName)){
			stockName = NewsStockManger.getInstance().getStockName(stockCode);
		}

		if(TextUtils.isEmpty(stockName)){
			stockName = "--";
		}
		if(TextUtils.isEmpty(changePercent)){
			changePercent = "--";
		}

		backgroundColor = Color.WHITE;
		// A leading "+" is red, a "0.0" prefix or "--" is gray, and a leading "-" is green. Any
		// other text keeps the color from the previous draw.
		if(changePercent.startsWith("+")){
			changeColor = redColor;
		}else if(changePercent.startsWith("0.0") || changePercent.equals("--")){
			changeColor = Color.GRAY;
		}else if(changePercent.startsWith("-")){
			changeColor = greenColor;
		}

		// The size shrinks one pixel at a time, never below 1. First it shrinks until the name's
		// width plus 20% fits in splitX: a 180 px name in a 200 px area gives 216, so it keeps
		// shrinking until the name measures at most about 166. Then it shrinks until 110% of the
		// size fits the padded height.
		nameTextSize = defaultTextSize;
		textPaint.setTextSize(nameTextSize);
		while(textPaint.measureText(stockName) * 1.2 > splitX && nameTextSize > 1){
			nameTextSize --;
			textPaint.setTextSize(nameTextSize);
		}
		while(nameTextSize * 1.1 > getHeight() - paddingBottom - paddingTop && nameTextSize > 1){
			nameTextSize --;
			textPaint.setTextSize(nameTextSize);
		}
		// The name is centered within [0, splitX]. nameY is the top of a box one text size tall,
		// centered vertically in the padded height.
		nameX = (splitX - textPaint.measureText(stockName)) / 2;
		nameY = ((getHeight() - paddingTop - paddingBottom - nameTextSize) / 2) + paddingTop;

		changeTextSize = defaultTextSize;
		textPaint.setTextSize(changeTextSize);
		// The same two shrink passes are applied to the change text, limited to the right third.
		while(textPaint.measureText(changePercent) * 1.2 > getWidth() - splitX && changeTextSize > 1){
			changeTextSize --;
			textPaint.setTextSize(changeTextSize);
		}
		while(changeTextSize * 1.1 > getHeight() - paddingBottom - paddingTop && changeTextSize > 1){
			changeTextSize --;
			textPaint.setTextSize(changeTextSize);
		}
		changeX = splitX + ((getWidth() - splitX - textPaint.measureText(changePercent)) / 2);
		changeY = ((getHeight() - paddingTop - paddingBottom - changeTextSize) / 2) + paddingTop;
	}

	private void drawBorder(Canvas canvas){
		canvas.drawColor(Color.TRANSPARENT);
		fillPaint.setColor(backgroundColor);
		strokePaint.setColor(changeColor);

		// The left semicircle runs from 90° through 180 degrees to 270°, and two horizontal lines
		// join the arc centers. Everything is inset 1 px inside the padding so the stroke stays
		// within the padded area.
		arcRect.set(0, paddingTop + 1, radius * 2, getHeight() - paddingBottom - 1);
		canvas.drawArc(arcRect, 90, 180, false, strokePaint);
		canvas.drawLine(radius, paddingTop + 1, getWidth() - radius, paddingTop + 1, strokePaint);
		canvas.drawLine(radius, getHeight() - paddingBottom - 1, getWidth() - radius, getHeight() - paddingBottom - 1,
				strokePaint);
		arcRect.set(getWidth() - radius * 2, paddingTop + 1, getWidth(), getHeight() - paddingBottom - 1);
		canvas.drawArc(arcRect, 270, 180, false, strokePaint);
	}

	@Override
	public void onClick(View v) {
		if(getVisibility() != View.VISIBLE){
			return;
		}
		// Market data is preferred. Without it, the bound code is used with an empty name, type 1
		// and not loanable. With neither, the tap does nothing.
		StockVo stock = null;
		if(this.stock != null){
			stock = new StockVo(this.stock.getStockName(), this.stock.getStockCode(), this.stock.getType(), this.stock.isLoanable());
		}else if(!TextUtils.isEmpty(stockCode)){
			stock = new StockVo("", stockCode, 1, false);
		}
		if(stock != null){
			Bundle bundle = new Bundle();
			bundle.putParcelable("stock_vo", stock);
			// The stock is passed both as a one-item list opened at index 0 and in the bundle
			// under "stock_vo".
			StockNavigator.openStock(getContext(), new java.util.Vector<StockVo>(java.util.Collections.singletonList(stock)), 0, bundle);
		}
	}
}
