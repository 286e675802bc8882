// Replaces the outside library gclibrary: ScrUtils, dp to px.
package com.gclibrary.util;

import android.content.Context;

public class ScrUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int Dp2Px(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
