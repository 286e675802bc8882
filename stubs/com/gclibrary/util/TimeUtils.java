// Replaces the outside library gclibrary: TimeUtils.
package com.gclibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    // 当前时间 yyyy-MM-dd HH:mm
    public static String nowTimeNoSecond() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    // yyyy-MM-dd HH:mm:ss 转毫秒，格式不对时为 0
    public static long stringToLongAll(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
