package com.android.dazhihui.ui.delegate.model;

import android.util.Base64;

/** The advisor server's replies come as Base64 text: their bytes. */
public class DataDecoder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
