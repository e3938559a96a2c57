/*
 * Shows a fixed-title welfare page in a WebView. It reads the "url" extra and, when it is present,
 * enables JavaScript and loads it; without the extra the WebView stays blank. The back icon closes
 * the screen.
 */
package com.bellebex.gamebox.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseActivity;

public class ShowGiftWebActivity extends BaseActivity {
    private ImageView back_home;
    private TextView detail_title;
    private WebView gift_web;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_web_gift;
    }

    @Override
    protected void initView() {
        back_home = findViewById(R.id.back_home);
        detail_title = findViewById(R.id.detail_title);
        gift_web = findViewById(R.id.gift_web);
    }

    @Override
    protected void initData() {
        detail_title.setText("福利活动");
        loadWeb();
        back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadWeb() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            gift_web.getSettings().setJavaScriptEnabled(true);
            gift_web.loadUrl(url);
            WebViewClient webViewClient = new WebViewClient();
            webViewClient.shouldOverrideUrlLoading(gift_web, url);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // links to another app.
            gift_web.setWebViewClient(webViewClient);
        }
    }
}
