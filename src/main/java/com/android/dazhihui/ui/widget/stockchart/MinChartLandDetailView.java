package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The info line above a landscape or five-day chart: the texts of the cursor's minute (or of the
 * last minute), each in its own colour, spread evenly over the width.
 */
public class MinChartLandDetailView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] texts = new String[0];
    private int[] colors = new int[0];

    public MinChartLandDetailView(Context context) {
        super(context);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    public void setDetailTexts(String[] texts, int[] colors) {
        this.texts = texts;
        this.colors = colors;
        invalidate();
    }

    public String[] getDetailTexts() {
        return texts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texts.length == 0) {
            return;
        }
        int cell = getWidth() / texts.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.ascent - fm.descent) / 2;
        for (int i = 0; i < texts.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawText(texts[i], i * cell + 4, y, paint);
        }
    }
}
