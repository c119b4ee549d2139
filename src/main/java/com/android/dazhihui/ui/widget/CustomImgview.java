package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.dazhihui.R;

/**
 * A check box drawn as an image: checked and unchecked show their own picture.
 */
public class CustomImgview extends ImageView {
    private boolean checked;

    public CustomImgview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? R.drawable.warn_checked : R.drawable.warn_unchecked);
    }
}
