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
 * 微信支付结果页：WeChat returns here after a payment; the result goes to PayDialog as a PayInfo on
 * RxBus, whose empty appid means not paid.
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
        PayInfo info = new PayInfo();
        // errCode 0 为支付成功，-2 为用户取消
        if (resp.errCode == 0 && resp instanceof PayResp) {
            info.appid = ((PayResp) resp).appId;
            info.prepayid = ((PayResp) resp).prepayId;
        }
        RxBus.get().post(info);
    }
}
