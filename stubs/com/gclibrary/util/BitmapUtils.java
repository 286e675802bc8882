// Replaces the outside library gclibrary: BitmapUtils.
package com.gclibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    // 图片资源按给定高度（px）等比缩放
    public static Bitmap getBitmapOrHeight(Context context, int resId, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
