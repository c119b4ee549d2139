/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: the SDK
 * context switch. startContext records the user and reports the started context to the app's
 * handler as message 321 (enter-room step), as the SDK does. Only the members the app calls.
 */
package com.tencent.avsdk.control;

import android.os.Handler;

public class QavsdkControl {
    /** The step the SDK posts once a context has started: enter the room. */
    private static final int MSG_CONTEXT_STARTED = 321;
    private static QavsdkControl instance;
    private Handler handler;
    private String user;
    private String userSig;

    public static synchronized QavsdkControl getInstance() {
        if (instance == null) {
            instance = new QavsdkControl();
        }
        return instance;
    }

    public QavsdkControl init(Handler handler) {
        this.handler = handler;
        return this;
    }

    public boolean hasAVContext() {
        return user != null;
    }

    /** 0 when the context starts; the result arrives on the handler. */
    public int startContext(String user, String userSig) {
        this.user = user;
        this.userSig = userSig;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CONTEXT_STARTED);
        }
        return 0;
    }

    public void stopContext() {
        user = null;
        userSig = null;
    }

    public String getAVContextUser() {
        return user;
    }

    public String getAVContextUserSig() {
        return userSig;
    }
}
