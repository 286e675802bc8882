// Replaces the outside library gclibrary: XActivityManager, the list of open activities.
package com.gclibrary.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class XActivityManager {

    private static final XActivityManager INSTANCE = new XActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static XActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    // 关闭所有页面，退出应用
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }
}
