package com.android.dazhihui.ui.model.stock;

/** The "header" object of a 3005 JSON request (written by Gson): the service asked for. */
public class HeaderField {
    private final int service;

    public HeaderField(int service) {
        this.service = service;
    }
}
