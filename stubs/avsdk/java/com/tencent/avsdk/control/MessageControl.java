/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: the room's
 * message group. Joining succeeds at once and the group login answers "0" (free login); pings
 * go nowhere. Only the members the app calls.
 */
package com.tencent.avsdk.control;

import android.os.Handler;

import com.tencent.TIMCallBack;
import com.tencent.avsdk.Model.CustomRspMsgVo;

public class MessageControl {
    private static MessageControl instance;
    private Handler handler;
    private String groupId;

    public interface OnLoginLinstener {
        void login(CustomRspMsgVo.LoginRsp rsp, boolean isError, String errString);
    }

    public static synchronized MessageControl getInstance() {
        if (instance == null) {
            instance = new MessageControl();
        }
        return instance;
    }

    public void init(Handler handler, String groupId) {
        this.handler = handler;
        this.groupId = groupId;
    }

    public void initJoinGroup(TIMCallBack callback) {
        callback.onSuccess();
    }

    public void sendLogin(OnLoginLinstener listener) {
        CustomRspMsgVo.LoginRsp rsp = new CustomRspMsgVo.LoginRsp();
        rsp.Result = "0";
        listener.login(rsp, false, null);
    }

    public void sendPing() {
    }

    /** Leaves the group; the next getInstance gives a fresh control. */
    public void destroy() {
        synchronized (MessageControl.class) {
            if (instance == this) {
                instance = null;
            }
        }
        handler = null;
    }
}
