/*
 * Picks a four-character code uniformly from a 32-character set and paints it over light grey with
 * four random lines. A tap calls refresh, which picks a new code, asks for a redraw, then tells
 * the listener, so getRandomCode already returns the new code there.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.security.SecureRandom;

/**
 * A picture code (captcha): four random letters and digits drawn with some noise lines. Tapping
 * the view draws a new code; the listener hears of each new code.
 */
public class RandomCodeView extends View {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int LENGTH = 4;

    private final SecureRandom random = new SecureRandom();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String randomCode;
    private OnRandomCodeChangedListener listener;

    public interface OnRandomCodeChangedListener {
        void onRandomCodeChanged();
    }

    public RandomCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before any draw, since onDraw reads randomCode without a null check; the listener is
        // not told of this first code.
        randomCode = newCode();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    public String getRandomCode() {
        return randomCode;
    }

    /** Draws a new code. */
    public void refresh() {
        randomCode = newCode();
        invalidate();
        if (listener != null) {
            listener.onRandomCodeChanged();
        }
    }

    public void setRandomCodeChanged(OnRandomCodeChangedListener listener) {
        this.listener = listener;
    }

    private String newCode() {
        StringBuilder code = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return code.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.rgb(235, 235, 235));
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            // The w + 1 and h + 1 bounds keep nextInt away from a zero bound, which throws, when
            // the width or height is 0; every redraw moves these lines.
            canvas.drawLine(random.nextInt(w + 1), random.nextInt(h + 1), random.nextInt(w + 1), random.nextInt(h + 1), paint);
        }
        paint.setTextSize(h * 0.6f);
        // At w = 100, step is 20 and the four characters start at x = 10, 30, 50, 70.
        float step = w / (float) (LENGTH + 1);
        for (int i = 0; i < randomCode.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            canvas.drawText(String.valueOf(randomCode.charAt(i)), step * (i + 0.5f), h * 0.7f, paint);
        }
    }
}
