/*
 * Stand-in for the old WeChat SDK's reply base (com.tencent.mm.sdk.modelbase.BaseResp), part of the
 * plain WeChat SDK stand-in in stubs/wxsdk: the error code WeChat hands back after a share.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
