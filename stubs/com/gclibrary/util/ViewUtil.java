// Replaces the outside library gclibrary: ViewUtil.
package com.gclibrary.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    // 设置控件宽高（px）
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
