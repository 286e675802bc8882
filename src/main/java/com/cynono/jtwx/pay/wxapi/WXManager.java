/*
 * Singleton that owns at most one IWXAPI handle. The handle is created lazily by payOrder through
 * regToWx, or injected with setApi. While it is null, handleIntent, isWXAppInstalled,
 * isWXAppSupportAPI and sendReq all return false instead of calling WeChat. payOrder registers on
 * first use, then compares the installed app's supported API level with a fixed minimum. It either
 * shows a toast or sends the PayReq.
 */
package com.cynono.jtwx.pay.wxapi;

import android.content.Context;
import android.content.Intent;

import com.gclibrary.util.ToastUtils;
import com.cynono.jtwx.XApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信管理类
 */
public class WXManager {
    private static final String URL_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    private static final String URL_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
    private static final int THUMB_SIZE = 150;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Eager singleton, so every caller shares one api field.
     */
    private static WXManager mWXManager = new WXManager();

    public static WXManager instance() {
        return mWXManager;
    }


    /**
     * Null until regToWx or setApi runs. All public wrappers below check it.
     */
    private IWXAPI api;

    /**
     * 注册到微信平台
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(XApplication.getInstance(), WX_APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(WX_APP_ID);
    }


    public void setApi(IWXAPI api) {
        this.api = api;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * 生成每次请求的唯一标识
     */
    private String buildTransaction(final String type) {
        // Appends the current millisecond time, e.g. type "pay" at time 123 gives "pay123" and
        // null gives "123". Two calls in the same millisecond with the same type give the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public boolean handleIntent(Intent data, IWXAPIEventHandler handler) {
        if (api == null) {
            return false;
        } else {
            return api.handleIntent(data, handler);
        }
    }

    public boolean isWXAppInstalled() {
        return api == null ? false : api.isWXAppInstalled();
    }

    public boolean isWXAppSupportAPI() {
        return api == null ? false : api.isWXAppSupportAPI();
    }

    public boolean sendReq(BaseReq req){
        return api == null ? false : api.sendReq(req);
    }

    public void payOrder(Context mContext,PayReq req) {
        // The first payment registers the app with WeChat, so nothing has to be initialised
        // beforehand.
        if (api == null) {
            regToWx();
        }
        // 微信支付所需的最低SDK版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // If the installed WeChat reports a lower API level, the user gets a toast and no request
        // is sent.
        if (!isPaySupported) {
            ToastUtils.showShort(mContext,"当前微信版本不支持支付");
        } else {
            api.sendReq(req);
        }
    }

}
