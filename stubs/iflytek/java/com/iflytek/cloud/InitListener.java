package com.iflytek.cloud;

/** Stand-in for the iFlytek MSC speech SDK: told once the recognizer is ready (ErrorCode.SUCCESS). */
public interface InitListener {
    void onInit(int code);
}
