package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.widget.Toast;

/** Short notices at the bottom of the screen. */
public class ToastMaker {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
