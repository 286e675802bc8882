package com.cynono.jtwx;

import android.app.Application;

import com.gclibrary.SpUtils;

/**
 * 应用入口；第三方 SDK 的初始化要等用户同意隐私政策后才做
 */
public class XApplication extends Application {

    private static XApplication instance;

    public static XApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 已经同意过隐私政策，直接初始化
        if (!SpUtils.getInstance().getFristSeePrivate()) {
            init();
        }
    }

    /**
     * 同意隐私政策后的初始化。百度定位/地图、微信、支付宝在这里都是替身，无需 SDK 初始化；
     * 微信在第一次支付时才注册（WXManager）。
     */
    public void init() {
    }
}
