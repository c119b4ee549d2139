package com.android.dazhihui.request;

import com.android.dazhihui.response.ResponseResult;

/** Told when a request fails (code 1 network error, 2 timeout). */
public interface ErrorListener {
    void onError(ResponseResult result);
}
