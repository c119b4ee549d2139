/*
 * Turns a source value into a ResponseBase subtype; parsing may throw any exception.
 */
package com.android.dazhihui.response;

public interface ResponseParser<T, R extends ResponseBase> {
   R parse(T source) throws Exception;
}
