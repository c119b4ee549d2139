package com.android.dazhihui.ui.model.stock;

/**
 * The "data" object of a 3005 JSON request (written by Gson): the first item wanted, the
 * version and time the client already holds, the request type and the stock codes ("A,B").
 */
public class BodyField {
    private final int begin;
    private final String vs;
    private final String time;
    private final int type;
    private final String codes;

    public BodyField(int begin, String vs, String time, int type, String codes) {
        this.begin = begin;
        this.vs = vs;
        this.time = time;
        this.type = type;
        this.codes = codes;
    }
}
