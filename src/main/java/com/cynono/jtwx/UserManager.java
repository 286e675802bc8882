/*
 * Keeps the logged-in user and the current area in memory and mirrors each change into a private
 * SharedPreferences file as fastjson text, so both survive restarts. The same file also holds a
 * search-word list. The single instance is built lazily and reads the saved copies once; after
 * that, the getters return the in-memory fields. Saving a different area posts RxBusEntity type 2
 * on RxBus. loginOut clears the user, the area and the token before starting LoginActivity.
 */
package com.cynono.jtwx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.cynono.jtwx.entity.HouseEntity;
import com.cynono.jtwx.entity.RxBusEntity;
import com.cynono.jtwx.entity.UserEntity;
import com.cynono.jtwx.ui.activity.LoginActivity;
import com.gclibrary.SpUtils;
import com.gclibrary.base.BaseActivity;
import com.gclibrary.manager.XActivityManager;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户、当前小区和搜索历史，保存在本地
 */
public class UserManager {

    private static final String SP_NAME = "user_manager";
    private static final String KEY_USER = "user";
    private static final String KEY_HOUSE = "house";
    private static final String KEY_HISTORY = "history";

    private static UserManager userManager;

    private UserEntity userEntity;
    private HouseEntity houseEntity;

    private UserManager() {
        // 启动时读回上次保存的数据
        userEntity = JSON.parseObject(sp().getString(KEY_USER, null), UserEntity.class);
        houseEntity = JSON.parseObject(sp().getString(KEY_HOUSE, null), HouseEntity.class);
    }

    /**
     * synchronized, so two threads cannot each build an instance. The first call must come after
     * XApplication.onCreate, because sp() uses its instance.
     */
    public static synchronized UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    private SharedPreferences sp() {
        return XApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void put(String key, Object value) {
        // A null value stores a null string, which SharedPreferences treats as removing the key.
        sp().edit().putString(key, value == null ? null : JSON.toJSONString(value)).apply();
    }

    /**
     * 返回缓存的对象本身，可能为 null
     */
    public UserEntity getUserEntity() {
        return userEntity;
    }

    public void saveUserEntity(UserEntity userEntity) {
        // Memory is updated before the asynchronous apply write, so getUserEntity sees the new
        // user at once.
        this.userEntity = userEntity;
        put(KEY_USER, userEntity);
    }

    /**
     * 2 是施工人员
     */
    public int getRole() {
        return userEntity == null ? 0 : userEntity.role;
    }

    public HouseEntity getHouseEntity() {
        return houseEntity;
    }

    /**
     * 保存当前小区（可为 null），小区变了才通知 RxBusEntity 2
     */
    public void saveHouseEntity(HouseEntity houseEntity) {
        // 首页每次定位都重存一次：没变就不通知，免得报修页清掉刚标出的师傅
        boolean changed = (this.houseEntity == null ? 0 : this.houseEntity.id) != (houseEntity == null ? 0 : houseEntity.id);
        this.houseEntity = houseEntity;
        put(KEY_HOUSE, houseEntity);
        // A null area counts as id 0 in the comparison. Going from id 5 to id 5 posts nothing,
        // while going from 5 to 7 or from 5 to null posts an event.
        if (changed) RxBus.get().post(new RxBusEntity(2, null));
    }

    /**
     * 记录搜索词，最新的在前，不重复
     */
    public void addHistoryWord(String word) {
        // The list is read from storage on every call. For example, ["b","a"] plus "a" gives
        // ["a","b"]: the old copy is removed and the word is put back at the front.
        List<String> words = JSON.parseArray(sp().getString(KEY_HISTORY, null), String.class);
        if (words == null) words = new ArrayList<>();
        words.remove(word);
        words.add(0, word);
        put(KEY_HISTORY, words);
    }

    /**
     * 退出登录：清除登录信息，回到登录页并关闭其他页面
     */
    public void loginOut(BaseActivity activity) {
        // Search history stays in storage; only the user and area keys are removed. LoginActivity
        // is started before XActivityManager.exit() is called.
        SpUtils.getInstance().setToken("");
        userEntity = null;
        houseEntity = null;
        sp().edit().remove(KEY_USER).remove(KEY_HOUSE).apply();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        XActivityManager.getInstance().exit();
    }
}
