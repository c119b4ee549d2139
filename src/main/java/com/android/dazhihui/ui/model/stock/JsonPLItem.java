package com.android.dazhihui.ui.model.stock;

/**
 * One comment floor of a stock's comments (JSON, read by Gson): the author's name (ip), page and
 * avatar, a cap title, the text, the time ("yyyy-MM-dd HH:mm") and the author's badges.
 */
public class JsonPLItem {
    private String ip;
    private String authorlink;
    private String avatar;
    private String cap;
    private String content;
    private String otime;
    public Attr attr;

    /** V "1": a verified author; lvl: the level (L3); BZ "1" or "2": one of two badges. */
    public static class Attr {
        public String V;
        public String lvl;
        public String BZ;
    }

    public String getIp() {
        return ip;
    }

    public String getAuthorlink() {
        return authorlink;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCap() {
        return cap;
    }

    public String getContent() {
        return content;
    }

    public String getOtime() {
        return otime;
    }
}
