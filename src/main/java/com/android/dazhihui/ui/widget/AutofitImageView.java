package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that fits its picture to its width and takes the picture's proportions.
 */
public class AutofitImageView extends ImageView {

	public AutofitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
