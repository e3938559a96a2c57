/*
 * Shows either server-provided HTML or a web address in an X5WebView that is added to the layout
 * at runtime. initView reads the extras (type defaults to 1, contentType to 0, plus title and url)
 * and creates the web view. initData relies on those fields: for type 1 it maps contentType to a
 * content id and fetches that content, and for type 2 it sets the passed title and loads the url.
 * Fetched HTML is loaded without a base URL, and the title changes only when the response has a
 * non-empty one.
 */
package com.bellebex.gamebox.ui;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.bean.ProtocolBean;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.SetNavigationBar;
import com.bellebex.gamebox.view.X5WebView;
import com.tencent.smtt.sdk.CookieSyncManager;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class TBSWebViewActivity extends BaseActivity {


    private int type;//1-html数据，2-网页链接
    /**
     * Only 4352 and 8448 are handled; with type 1 any other value, including the default 0, loads
     * nothing.
     */
    private int contentType;
    private String title;
    private ConstraintLayout clRoot;
    private ImageView ivBack;
    private TextView tvTitle;
    private X5WebView x5WebView;
    private String url;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_tbs_webview;
    }

    @Override
    protected void initView() {
        clRoot = findViewById(R.id.cl_root);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        type = getIntent().getIntExtra("type", 1);
        contentType = getIntent().getIntExtra("contentType", 0);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initAddWebView();

        ivBack.setOnClickListener(v -> finish());
    }

    private void initAddWebView() {
        //添加WebView
        x5WebView = new X5WebView(this);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.topToBottom = R.id.tb_title;
        layoutParams.bottomToBottom = R.id.cl_root;
        // These margins are raw pixels, not dp, so their visual size depends on screen density.
        layoutParams.leftMargin = 12;
        layoutParams.rightMargin = 12;
        // Reserves bottom padding equal to the navigation bar height, except on devices that the
        // helper's check matches.
        if (!SetNavigationBar.isXiaoMiorHuaWei(this)) {
            x5WebView.setPadding(0, 0, 0, SetNavigationBar.getNavigateHeight(this));
        }
        clRoot.addView(x5WebView, layoutParams);
        // createInstance must be called before getInstance, which is then used to sync cookies for
        // the new web view.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void initData() {
        isHideActionBar(true);
        // A type other than 1 or 2 leaves the page empty.
        if (type == 1) {//默认加载数据
            switch (contentType) {
                case 4352:
                    obtainWebContent(71);
                    break;
                case 8448:
                    obtainWebContent(72);
                    break;
            }
        } else if (type == 2) {//加载H5页面
            tvTitle.setText(title);
            x5WebView.loadUrl(url);
        }
    }

    private void obtainWebContent(int contentId) {
        // The base params are cloned before the content id is added, in the same way as the login
        // requests.
        HashMap<String, Object> params = (HashMap<String, Object>) new Constant(this).getNormalParamsMap().clone();
        params.put("id", contentId);
        HashMap<String, Object> datas = FieldMapUtils.getRequestBody(new Constant(this).getAgentCode(), Constant.OBTAIN_PROTOCOL, params, "");
        RetrofitManager.getInstance().ObtainProtocol(new CustomObserver<ProtocolBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(TBSWebViewActivity.this.toString(), d);
            }

            @Override
            public void SpecificHandle(ProtocolBean bean) {
                int ret = bean.getRet();
                if (ret == 0) {
                    // An empty title leaves the title view unchanged.
                    if (!TextUtils.isEmpty(bean.getData().getContent().getTitle())) {
                        tvTitle.setText(bean.getData().getContent().getTitle());
                    }
                    String content = bean.getData().getContent().getContent();
                    if (!TextUtils.isEmpty(content)) {
                        // Loaded with a null base URL, so the HTML is shown from the string alone.
                        x5WebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }
                } else {
                    // A non-zero ret shows the server message as a toast and leaves the page
                    // empty.
                    Toast.makeText(TBSWebViewActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, datas);
    }


    @Override
    protected void onDestroy() {
        // The web view is detached from the layout before destroy is called on it.
        clRoot.removeView(x5WebView);
        if (x5WebView != null) {
            x5WebView.destroy();
        }
        removeDisposables(this.toString());
        super.onDestroy();
    }
}
