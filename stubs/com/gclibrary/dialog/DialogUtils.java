// Replaces the outside library gclibrary: DialogUtils, bottom and centre dialogs around a view.
package com.gclibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtils {

    // 底部弹出，宽度铺满；返回时还未显示
    public static Dialog dialogBottom(Context context, View view, boolean cancelable) {
        Dialog dialog = create(context, view, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    // 居中，宽度为屏幕的 85%；返回时还未显示
    public static Dialog dialogCenter(Context context, View view, boolean cancelable, boolean cancelOnTouchOutside) {
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        Dialog dialog = create(context, view, Gravity.CENTER, width);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    private static Dialog create(Context context, View view, int gravity, int width) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(gravity);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
