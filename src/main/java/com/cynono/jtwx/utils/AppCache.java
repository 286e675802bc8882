/*
 * Static holder for the bound PlayService. It stays null until setPlayService is called.
 */
package com.cynono.jtwx.utils;

/**
 * 全局缓存：MainActivity 绑定的语音播放服务
 */
public class AppCache {

    private static PlayService playService;

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }
}
