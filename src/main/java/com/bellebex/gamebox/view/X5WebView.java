/*
 * Configures the X5 SDK's WebView in its only constructor: JavaScript is turned on and a default
 * WebViewClient is installed.
 */
package com.bellebex.gamebox.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

//腾讯X5内核的WebView，网页内的链接在本控件中打开
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
