// Replaces the outside library gclibrary: SDUtils, rounding and the app's cache folder.
package com.gclibrary.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class SDUtils {

    // 四舍五入保留 scale 位小数
    public static double doubleTo(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    // 缓存大小，如 "1.25MB"
    public static String getCacheSize(Context context) {
        double size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        if (size < 1024 * 1024) return String.format(Locale.CHINA, "%.2fKB", size / 1024);
        return String.format(Locale.CHINA, "%.2fMB", size / 1024 / 1024);
    }

    // 清空缓存
    public static void delCacheFile(Context context) {
        delete(context.getCacheDir(), false);
        delete(context.getExternalCacheDir(), false);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) size += sizeOf(f);
        return size;
    }

    private static void delete(File file, boolean self) {
        if (file == null || !file.exists()) return;
        File[] files = file.listFiles();
        if (files != null) for (File f : files) delete(f, true);
        if (self) file.delete();
    }
}
