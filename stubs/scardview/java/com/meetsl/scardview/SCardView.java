package com.meetsl.scardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the SCardView library's card (com.meetsl.scardview), outside code that no registry
 * serves: a frame whose background is the card colour; no shadow is drawn.
 */
public class SCardView extends FrameLayout {
    public SCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
