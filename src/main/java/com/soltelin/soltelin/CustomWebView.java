/*
 * A WebView that initWithContext sets up for stream pages: a black background, a default
 * WebChromeClient, JavaScript and DOM storage on, and media allowed to start without a tap.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The full-screen WebView that plays a live stream page.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWithContext(Context context) {
        setBackgroundColor(Color.BLACK);
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Lets a page's video start on load instead of waiting for a user gesture.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
}
