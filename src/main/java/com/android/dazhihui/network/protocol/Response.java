package com.android.dazhihui.network.protocol;

/**
 * The answer to a Request.
 */
public interface Response {
}
