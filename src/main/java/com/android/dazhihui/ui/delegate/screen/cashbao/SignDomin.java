package com.android.dazhihui.ui.delegate.screen.cashbao;

import java.io.Serializable;

/** One agreement to sign: its name, type ("0" signed by a request, "1" a page at url) and code. */
public class SignDomin implements Serializable {
    public final String name;
    public final String type;
    public final String url;
    public final String code;

    public SignDomin(String name, String type, String url, String code) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.code = code;
    }
}
