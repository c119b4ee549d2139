package com.android.dazhihui.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Test helper: the texts a view draws at a given size, as "|text|text|". */
public final class DrawnTexts {
    private DrawnTexts() {
    }

    public static String of(View view, int width, int height) {
        ShadowLegacyCanvas shadow = drawn(view, width, height);
        StringBuilder texts = new StringBuilder("|");
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.append(shadow.getDrawnTextEvent(i).text).append('|');
        }
        return texts.toString();
    }

    /** The canvas the view draws on at a given size, as recorded: its texts and where they stand. */
    public static ShadowLegacyCanvas drawn(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }
}
