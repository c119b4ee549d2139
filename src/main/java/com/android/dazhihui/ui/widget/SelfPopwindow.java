/*
 * Wraps a focusable PopupWindow around a vertical white box whose first child is the title;
 * content views go below it, and the popup opens centred on the window of the given view.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A popup over the screen with a title over its content; a tap outside closes it. */
public class SelfPopwindow {
    private final PopupWindow popup;
    private final LinearLayout box;
    private final TextView title;

    public SelfPopwindow(Context context) {
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setPadding(16, 16, 16, 16);
        box.addView(title);
        popup = new PopupWindow(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public void setContent(View content) {
        // Appends each call's view below the title and any earlier content; nothing is removed.
        box.addView(content);
    }

    public void setTitle(String text) {
        title.setText(text);
        // A null or empty title is hidden, so the content starts at the top.
        title.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void showAtView(View parent) {
        // Only the parent's window is used; the popup is centred in it with no offset.
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    /** The title's text size (sp). */
    public void setTextSize(int size) {
        title.setTextSize(size);
    }

}
