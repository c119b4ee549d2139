package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image button of a screen header (the back arrow of the offline holding screen). */
public class WriteableImageView extends ImageView {

    public WriteableImageView(Context context) {
        super(context);
    }

    public WriteableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
