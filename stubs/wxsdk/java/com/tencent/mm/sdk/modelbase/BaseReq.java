/*
 * Stand-in for the old WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq), which no
 * registry serves under these names. Plain WeChat SDK stand-in in stubs/wxsdk: only what the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
