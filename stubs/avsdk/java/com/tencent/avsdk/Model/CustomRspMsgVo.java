/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: the reply to
 * the message-group login. Only the members the app calls.
 */
package com.tencent.avsdk.Model;

public class CustomRspMsgVo {

    public static class LoginRsp {
        /** "0" free login, "1" paid, "2" room full, "3" refused. */
        public String Result;
    }
}
