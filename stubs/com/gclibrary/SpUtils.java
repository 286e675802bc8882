// Replaces the outside library gclibrary: SpUtils, the values the app saves (SharedPreferences).
package com.gclibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static final SpUtils INSTANCE = new SpUtils();

    public static SpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 取当前进程的 Application 的 SharedPreferences；每次现取，App 重建后也不会读到旧的
     */
    private SharedPreferences sp() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("gclibrary_sp", Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getToken() {
        return sp().getString("token", "");
    }

    public void setToken(String token) {
        sp().edit().putString("token", token).apply();
    }

    public void setUserID(int userId) {
        sp().edit().putInt("userId", userId).apply();
    }

    public String getAccountId() {
        return sp().getString("accountId", "");
    }

    public void setAccountId(String accountId) {
        sp().edit().putString("accountId", accountId).apply();
    }

    // 首次打开时为 true，同意隐私政策后置为 false
    public boolean getFristSeePrivate() {
        return sp().getBoolean("fristSeePrivate", true);
    }

    public void setFristSeePrivate(boolean frist) {
        sp().edit().putBoolean("fristSeePrivate", frist).apply();
    }

    // 纬度
    public double getLat() {
        return Double.longBitsToDouble(sp().getLong("lat", 0));
    }

    public void setLat(double lat) {
        sp().edit().putLong("lat", Double.doubleToLongBits(lat)).apply();
    }

    // 经度
    public double getLog() {
        return Double.longBitsToDouble(sp().getLong("log", 0));
    }

    public void setLog(double log) {
        sp().edit().putLong("log", Double.doubleToLongBits(log)).apply();
    }
}
