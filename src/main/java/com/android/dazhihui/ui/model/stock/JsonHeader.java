package com.android.dazhihui.ui.model.stock;

/**
 * The "header" object of a 3005 JSON reply (read by Gson): error "1" when the data failed, the
 * service the reply answers and its type.
 */
public class JsonHeader {
    private String error;
    private String service;
    private String type;

    public String getError() {
        return error;
    }

    public String getService() {
        return service;
    }

    public String getType() {
        return type;
    }
}
