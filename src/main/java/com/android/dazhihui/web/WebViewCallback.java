/*
 * Receives web page events; every method is a no-op, so a subclass overrides just the events it
 * handles.
 */
package com.android.dazhihui.web;

import android.app.Activity;
import android.webkit.WebView;

public class WebViewCallback {
   public void onPageOpen(Activity activity, String url, WebView webView) {
   }

   public void onError(int code) {
   }

   public void onProgressUpdate(int progress, int max) {
   }

   public void onStatus(int status) {
   }
}
