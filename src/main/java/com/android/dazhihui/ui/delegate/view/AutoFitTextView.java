/*
 * Shrinks the text size before each draw until the text fits the view's width minus its horizontal
 * padding.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextView extends TextView {
	private Paint paint;
	private float fittedSize;

	public AutoFitTextView(Context context) {
		super(context);
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void fitTextToWidth(String text, int textWidth) {
		if (null != text && textWidth > 0) {
			paint = new Paint();
			paint.set(this.getPaint());
			int targetWidth = this.getWidth() - this.getPaddingLeft()
					- this.getPaddingRight();
			float width = paint.measureText(text);
			fittedSize = this.getTextSize();
			// 逐步缩小字号，直到文本能放进可用宽度
			while (targetWidth > 0 && width > targetWidth) {
				fittedSize = fittedSize - 1;
				paint.setTextSize(fittedSize);
				width = paint.measureText(text);
			}
			// The fitted size is applied in pixels to match getTextSize, which returns pixels.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		fitTextToWidth(this.getText().toString(), this.getWidth());
		super.onDraw(canvas);
	}
}
