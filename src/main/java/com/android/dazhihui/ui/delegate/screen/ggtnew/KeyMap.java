package com.android.dazhihui.ui.delegate.screen.ggtnew;

import java.io.Serializable;
import java.util.Hashtable;

/** One reply row (field id -> value) handed to another screen in a Bundle. */
public class KeyMap implements Serializable {
    private static final long serialVersionUID = 1L;
    private Hashtable<String, String> map;

    public void setMap(Hashtable<String, String> map) {
        this.map = map;
    }

    public Hashtable<String, String> getMap() {
        return map;
    }
}
