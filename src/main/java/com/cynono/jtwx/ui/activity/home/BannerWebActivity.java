/*
 * Shows a details page by passing the "url" extra string to the inherited web helper's setHtml,
 * under a fixed details title.
 */
package com.cynono.jtwx.ui.activity.home;

import com.gclibrary.ui.activity.WebActivity;

public class BannerWebActivity extends WebActivity {

    private String url;

    @Override
    protected void initData() {
        url = getIntent().getExtras().getString("url");
        baseTitle.setTvTitle("详情");

        webUilts.setHtml(url);
    }
}
