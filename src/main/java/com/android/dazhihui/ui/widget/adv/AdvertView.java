package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The advert strip of a screen, for one advert position (its code, e.g. 104 on the search
 * screen). The screen registers it with its AdvertBaseActivity; it stays hidden while no advert
 * is known for its code (there is no advert source in this build).
 */
public class AdvertView extends FrameLayout {
    private int advCode;
    private int textColorRes;
    private int backgroundColorRes;
    private int borderColorRes;

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** The colours of the strip's text, background and border (0 for none). */
    public void setColorResources(int textColorRes, int backgroundColorRes, int borderColorRes) {
        this.textColorRes = textColorRes;
        this.backgroundColorRes = backgroundColorRes;
        this.borderColorRes = borderColorRes;
    }

    public void setAdvCode(int advCode) {
        this.advCode = advCode;
    }
}
