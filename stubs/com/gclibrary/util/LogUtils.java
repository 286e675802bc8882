// Replaces the outside library gclibrary: LogUtils.
package com.gclibrary.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "gclibrary";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
