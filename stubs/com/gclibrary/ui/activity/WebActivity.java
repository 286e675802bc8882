// Replaces the outside library gclibrary: WebActivity, a web page for the "WEB_URL" extra or an HTML text.
package com.gclibrary.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gclibrary.base.BaseActivity;

public class WebActivity extends BaseActivity {

    protected WebUilts webUilts;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 子类没设标题时用网页标题
                if (TextUtils.isEmpty(baseTitle.getTvTitle().getText())) baseTitle.setTvTitle(title);
            }
        });
        webUilts = new WebUilts(webView);
        return webView;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("");
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("WEB_URL");
        if (!TextUtils.isEmpty(url)) webUilts.loadUrl(url);
    }

    public static class WebUilts {
        public final WebView webView;

        public WebUilts(WebView webView) {
            this.webView = webView;
        }

        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        // 显示 HTML 文本
        public void setHtml(String html) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}
