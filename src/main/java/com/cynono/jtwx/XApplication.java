/*
 * Keeps a static reference to the running Application from onCreate, so code without a Context,
 * such as UserManager, can reach it.
 */
package com.cynono.jtwx;

import android.app.Application;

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
    }

    /**
     * 初始化，在用户同意隐私政策后调用
     */
    public void init() {
    }
}
