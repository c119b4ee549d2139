/*
 * Measures, lays out and draws the gauge on a 600 by 600 bitmap canvas by hand, then reads back
 * the texts drawn, which Robolectric's canvas shadow records one event per text. The expected
 * labels are the rounded position, the top of the scale and the caption.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The position gauge of the account diagnosis draws its scale and the position as a whole percentage. */
@RunWith(RobolectricTestRunner.class)
public class PositionViewTest {

    @Test
    public void gaugeShowsThePositionAsAPercentage() {
        PositionView gauge = new PositionView(RuntimeEnvironment.getApplication());
        // Measure and layout come before draw so the view is 600 by 600; without them its width
        // and height stay 0.
        gauge.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        gauge.layout(0, 0, 600, 600);
        // 0.456 is 45.6%, expected as 46% once rounded to a whole percent.
        gauge.setMyPostion(0.456f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        gauge.draw(canvas);
        org.robolectric.shadows.ShadowLegacyCanvas shadow = (org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        // The texts are joined with spaces and checked with contains, so their order and position
        // don't matter.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.append(shadow.getDrawnTextEvent(i).text).append(' ');
        }
        String drawn = texts.toString();
        assertTrue(drawn, drawn.contains("46%"));
        assertTrue(drawn, drawn.contains("100%"));
        assertTrue(drawn, drawn.contains("我的仓位"));
    }
}
