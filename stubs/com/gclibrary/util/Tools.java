// Replaces the outside library gclibrary: Tools, small view, dialog and phone helpers.
package com.gclibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

public class Tools {

    // 圆角（dp）纯色背景
    public static void setBgCircle(View view, float radius, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(view.getContext(), radius));
        drawable.setColor(ContextCompat.getColor(view.getContext(), colorRes));
        view.setBackground(drawable);
    }

    // 圆角（dp）带边框（dp）的背景
    public static void setBgCircleBox(View view, float radius, float strokeWidth, int strokeColorRes, int colorRes) {
        Context context = view.getContext();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(context, radius));
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        drawable.setStroke(Math.max(1, (int) dp(context, strokeWidth)), ContextCompat.getColor(context, strokeColorRes));
        view.setBackground(drawable);
    }

    private static float dp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static View inflate(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    public static void dimssDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    // 打开拨号盘
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showShort(context, "复制成功");
    }

    // text 中每处 keyword 用颜色 colorRes
    public static SpannableStringUtils setKeyWordColor(Context context, int colorRes, String keyword, String text) {
        return setKeyWordColor(context, colorRes, new String[]{keyword}, text);
    }

    public static SpannableStringUtils setKeyWordColor(Context context, int colorRes, String[] keywords, String text) {
        SpannableStringUtils utils = new SpannableStringUtils(context, text);
        for (String keyword : keywords) {
            if (keyword == null || keyword.isEmpty()) continue;
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                utils.setColor(colorRes, i, i + keyword.length());
            }
        }
        return utils;
    }
}
