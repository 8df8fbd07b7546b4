// Stand-in for WebViewEx (com.bricolsoftconsulting.webview): a plain WebView.
package com.bricolsoftconsulting.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {
    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
