// Replaces the outside library gclibrary: SpannableStringUtils, a builder of styled text.
package com.gclibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

public class SpannableStringUtils {

    public interface SpannableStringUtilsOnClick {
        void onClick(String clickId);
    }

    private final Context context;
    private final SpannableStringBuilder builder;

    public SpannableStringUtils(Context context, String text) {
        this.context = context;
        this.builder = new SpannableStringBuilder(text);
    }

    // 用图片替换 start..end 的文字
    public SpannableStringUtils setImage(Bitmap bitmap, int start, int end) {
        builder.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    // 追加文字
    public SpannableStringUtils addString(String text) {
        builder.append(text);
        return this;
    }

    /**
     * 追加可点击的文字：colorRes 为文字颜色，pressColorRes 为点击时的高亮色；点击时回调 clickId
     */
    public SpannableStringUtils setOnClick(String text, int colorRes, int pressColorRes, final String clickId,
                                           final SpannableStringUtilsOnClick listener) {
        final int color = ContextCompat.getColor(context, colorRes);
        final int pressColor = ContextCompat.getColor(context, pressColorRes);
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (widget instanceof TextView) ((TextView) widget).setHighlightColor(pressColor);
                if (listener != null) listener.onClick(clickId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    // 字号（px）
    public SpannableStringUtils setTextSize(int px, int start, int end) {
        builder.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    // 字体样式，如 Typeface.BOLD
    public SpannableStringUtils setStyle(int style, int start, int end) {
        builder.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    // 文字颜色（颜色资源）
    public SpannableStringUtils setColor(int colorRes, int start, int end) {
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString getSpannableString() {
        return new SpannableString(builder);
    }

    public SpannableStringBuilder getSpannableStringBuilder() {
        return builder;
    }
}
