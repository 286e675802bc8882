/*
 * Invisible activity that WeChat opens after a payment. It hands its intent and itself to
 * WXManager, then finishes at once. In onResp it posts a PayInfo on RxBus whose appid is set only
 * for a successful PayResp.
 */
package com.cynono.jtwx.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.pay.wxapi.PayInfo;
import com.cynono.jtwx.pay.wxapi.WXManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果页：支付后微信回到这里，结果以 PayInfo 经 RxBus 交给 PayDialog，appid 为空表示未支付。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXManager.instance().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failure or cancel still posts a PayInfo, just without an appid.
        PayInfo info = new PayInfo();
        // errCode 0 为支付成功，-2 为用户取消
        if (resp.errCode == 0 && resp instanceof PayResp) {
            info.appid = ((PayResp) resp).appId;
        }
        RxBus.get().post(info);
    }
}
