/*
 * WebView that sets a plain WebViewClient in both constructors. With a client set, links clicked
 * in the page load inside this view instead of being handed to another app.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 描述：网页视图，点开的链接仍在本视图里打开
 */
public class ZltxWebView extends WebView {

    public ZltxWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient());
    }

    public ZltxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }
}
