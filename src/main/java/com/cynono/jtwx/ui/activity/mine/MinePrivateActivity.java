/*
 * Shows the user agreement or the privacy policy in the WebActivity page. The "type" extra picks
 * the title and is sent to getBasicConfig, whose returned content is rendered as HTML.
 */
package com.cynono.jtwx.ui.activity.mine;

import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.ui.activity.WebActivity;
import com.cynono.jtwx.entity.AboutEntity;
import com.cynono.jtwx.http.HttpHelperUser;

/**
 * 隐私协议
 */
public class MinePrivateActivity extends WebActivity {

    private String[] strTitles = {"用户协议", "隐私协议"};
    private int type;

    @Override
    protected void initData() {
        type = getIntent().getExtras().getInt("type");
        // Type is 1-based: 1 selects 用户协议 and 2 selects 隐私协议.
        baseTitle.setTvTitle(strTitles[type - 1]);
        requestgetBasicConfig();
    }

    private void requestgetBasicConfig() {
        HttpHelperUser.getInstance().getBasicConfig(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<AboutEntity>>() {

            @Override
            public void onNext(Result<AboutEntity> result) {
                // When no data comes back the page is left as it was.
                if (result.data != null) {
                    webUilts.setHtml(result.data.content);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        }), type);
    }
}
