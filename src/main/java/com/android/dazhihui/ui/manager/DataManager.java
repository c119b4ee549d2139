package com.android.dazhihui.ui.manager;

/** The state the quote server hands back in its 3001 replies: the server flag of the last one. */
public class DataManager {
    private static final DataManager instance = new DataManager();
    private int serverFlag;

    public static DataManager getInstance() {
        return instance;
    }

    public void setServerFlag(int serverFlag) {
        this.serverFlag = serverFlag;
    }
}
