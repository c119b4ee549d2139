/*
 * Receives a ResponseResult describing how a request ended.
 */
package com.android.dazhihui.request;

import com.android.dazhihui.response.ResponseResult;

public interface ResponseListener {
   void onResponse(ResponseResult result);
}
