/*
 * Builds a full-screen overlay that dims the screen, centres the subclass's hint text, and adds a
 * button that passes the overlay to an OnSureListener. showTips lays it over an activity's
 * content, and dismiss removes it from whatever parent holds it.
 */
package com.android.dazhihui.ui.widget.tipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A hint laid over the whole screen: its text and a 知道了 button, which tells the OnSureListener.
 */
public abstract class BaseTipsView extends FrameLayout {
    public interface OnSureListener {
        void onSure(BaseTipsView tipsView);
    }

    private OnSureListener onSureListener;

    public BaseTipsView(Context context) {
        super(context);
        // Alpha 0xB3 (179 of 255) gives black at about 70% opacity, so the screen beneath stays
        // faintly visible.
        setBackgroundColor(0xB3000000);
        // Being clickable, the overlay takes the touches itself, so they never reach the views
        // beneath it.
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        // This runs inside the base constructor, before any subclass field is set, so getTipText
        // must not depend on the subclass's own fields.
        text.setText(getTipText());
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        Button sure = new Button(context);
        sure.setText("知道了");
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing and the overlay stays shown.
                if (onSureListener != null) {
                    onSureListener.onSure(BaseTipsView.this);
                }
            }
        });
        box.addView(sure);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The hint's text. */
    protected abstract String getTipText();

    public void setOnSureListener(OnSureListener listener) {
        onSureListener = listener;
    }

    /** Lays the hint over the activity's content. */
    public void showTips(Activity activity) {
        // A view that already has a parent cannot be added again, so a second call while shown
        // does nothing.
        if (activity == null || getParent() != null) {
            return;
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss(Activity activity) {
        // Nothing happens when the overlay is not shown.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
