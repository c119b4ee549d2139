/*
 * Stand-in for the Tencent IM SDK callback (com.tencent.TIMCallBack), which no registry serves.
 * Part of the plain Tencent AV SDK stand-in in stubs/avsdk: only the members the app calls.
 */
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
