/*
 * Holds a dialog's title, message and positive and negative click listeners, set either through
 * the public fields or the two-argument constructor.
 */
package com.android.dazhihui.ui.screen.dialog;

import android.view.View;

public class DialogConfig {
    // dialog title
    public String title;

    // dialog message
    public String message;

    // positive callback
    public View.OnClickListener positiveListener;

    // negative callback
    public View.OnClickListener negativeListener;

    public DialogConfig() {

    }

    public DialogConfig(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
