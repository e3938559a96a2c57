/*
 * Shows HTML in an AlertDialog by loading it into the web_view inside a view the caller supplies
 * and using that view as the dialog body.
 */
package com.bellebex.gamebox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.bellebex.gamebox.R;

public class DialogUtils {

    //用弹窗展示一段html，content 为 activity_webview 布局
    public static void showHtmlDialog(Activity activity, View content, String html) {
        WebView webView = content.findViewById(R.id.web_view);
        // With a null base URL, relative links and image paths in the HTML have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        new AlertDialog.Builder(activity)
                .setView(content)
                .show();
    }
}
