/*
 * Static helpers shared by the UI: three Glide image loaders that differ only in scaling or
 * circular cropping, and two string helpers for display. Each loader checks for an empty url first
 * and sends that case to showPlaceholder, so no request is started for a blank address. For other
 * urls, Glide shows the placeholder while loading and again on error.
 */
package com.cynono.jtwx;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * 公共方法：加载图片、空值显示
 */
public class Const {

    /**
     * 加载图片（居中裁剪），地址为空时显示占位图
     */
    public static void loadImage(String url, ImageView iv, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            showPlaceholder(iv, placeholder);
            return;
        }
        // centerCrop fills the view and trims the overflow, whereas fitCenter in loadImageNormal
        // keeps the whole image visible.
        Glide.with(iv.getContext()).load(url).placeholder(placeholder).error(placeholder).centerCrop().into(iv);
    }

    /**
     * 加载图片（不裁剪，用于图标、logo），地址为空时显示占位图
     */
    public static void loadImageNormal(String url, ImageView iv, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            showPlaceholder(iv, placeholder);
            return;
        }
        Glide.with(iv.getContext()).load(url).placeholder(placeholder).error(placeholder).fitCenter().into(iv);
    }

    /**
     * 加载圆形头像
     */
    public static void loadImageCircle(String url, final ImageView iv) {
        if (TextUtils.isEmpty(url)) {
            showPlaceholder(iv, R.mipmap.photo_default);
            return;
        }
        // asBitmap makes Glide hand a Bitmap to setResource, which it needs to build the
        // RoundedBitmapDrawable.
        Glide.with(iv.getContext()).load(url).asBitmap().placeholder(R.mipmap.photo_default).error(R.mipmap.photo_default)
                .centerCrop().into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(iv.getResources(), resource);
                drawable.setCircular(true);
                iv.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Without clearing, a request started for an earlier url on a recycled view could finish later
     * and replace the placeholder.
     */
    private static void showPlaceholder(ImageView iv, int placeholder) {
        // 取消复用视图上未完成的加载
        Glide.clear(iv);
        iv.setImageResource(placeholder);
    }

    /**
     * 为空时显示"-"
     */
    public static String isEmpty(String str) {
        // Both null and "" become "-". A string of spaces is returned unchanged.
        return TextUtils.isEmpty(str) ? "-" : str;
    }

    /**
     * 去掉末尾的逗号："a,b," 变成 "a,b"
     */
    public static String getNoneDh(String str) {
        // Only one trailing comma is removed, so "a,," becomes "a,". Null and strings with no
        // trailing comma come back as given.
        if (str != null && str.endsWith(",")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }
}
