/*
 * Hosts two MyWebView instances and shows one of them for the current theme mode. Both share one
 * load listener: a load error replaces the page with an empty HTML document and an SSL error
 * cancels the load. loadUrl picks show_wv for BLACK and show_wv2 for WHITE, hides the other view,
 * loads the URL and reloads it. Other theme modes load nothing.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class ShortThreadWebview extends RelativeLayout {

    /**
     * Used for the BLACK theme; show_wv2 below is used for WHITE.
     */
    private MyWebView show_wv;
    private MyWebView show_wv2;

    private Context context;

    public ShortThreadWebview(Context context) {
        super(context);
        initView(context);
    }

    public ShortThreadWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShortThreadWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this view and bindViews
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.short_thread_web_view, this, true);
        bindViews();
    }

    private void bindViews() {
        show_wv = (MyWebView) findViewById(R.id.show_wv);
        show_wv2 = (MyWebView) findViewById(R.id.show_wv2);
        // One listener instance is shared by both web views.
        MyWebView.WebViewLoadListener loadListener = new MyWebView.WebViewLoadListener() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Loads an empty HTML page into the view that failed, replacing whatever it was
                // showing.
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The base handling runs first, then the load is cancelled on every SSL error.
                handler.cancel();
            }
        };
        show_wv.setWebViewLoadListener(loadListener);
        show_wv2.setWebViewLoadListener(loadListener);
    }

    public MyWebView getShow_wv() {
        return show_wv;
    }

    public MyWebView getShow_wv2() {
        return show_wv2;
    }

    /**
     * Theme style injection is turned off before loading, and reload runs right after loadUrl on
     * the same view.
     */
    public void loadUrl(String url) {
        switch (AppConfig.getInstance().getThemeMode()) {
            case BLACK:
                show_wv.setVisibility(View.VISIBLE);
                show_wv2.setVisibility(View.GONE);
                show_wv.setAddThemeStyleVs(false);
                show_wv.loadUrl(url);
                show_wv.reload();

                break;
            case WHITE:
                show_wv.setVisibility(View.GONE);
                show_wv2.setVisibility(View.VISIBLE);
                show_wv2.setAddThemeStyleVs(false);
                show_wv2.loadUrl(url);
                show_wv2.reload();
                break;
            default:
                break;
        }
    }
}
