// Stand-in for the LoopMe SDK's in-ad browser view: a plain WebView.
package com.loopme;

import android.content.Context;
import android.webkit.WebView;

public class BrowserWebView extends WebView {
    public BrowserWebView(Context context) {
        super(context);
    }
}
