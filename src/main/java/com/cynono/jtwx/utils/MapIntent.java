/*
 * Opens third-party map apps for driving directions to one point, each through a view Intent tied
 * to that app's package. Amap takes the coordinates unchanged, while Baidu gets them converted to
 * its own system first. If the app is missing, a toast shows the given message.
 */
package com.cynono.jtwx.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gclibrary.util.ToastUtils;

/**
 * 调起高德、百度地图 app 导航到指定坐标
 */
public class MapIntent {

    private static final String PKG_GAODE = "com.autonavi.minimap";
    private static final String PKG_BAIDU = "com.baidu.BaiduMap";

    private Context context;

    public MapIntent(Context context) {
        this.context = context;
    }

    /**
     * 高德地图导航（gcj02 坐标）
     */
    public void openGaodeMap(double lng, double lat) {
        // The parameters come as lng then lat, but the URI puts dlat first. The destination name
        // is fixed.
        String uri = "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dname=目的地&dev=0&t=0";
        startMap(uri, PKG_GAODE, "请先安装高德地图");
    }

    /**
     * 高德坐标（gcj02）转百度坐标（bd09ll）后调起百度地图导航
     */
    public void toBaiduFromGaode(double lng, double lat) {
        // This is the GCJ-02 to BD-09 shift: the polar radius z and angle theta get small sine and
        // cosine adjustments, then fixed offsets are added. For lng 0, lat 0: z = 0 and theta =
        // 0.000003, so bdLng = 0.0065 and bdLat = 0.006.
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        String uri = "baidumap://map/direction?destination=" + bdLat + "," + bdLng + "&coord_type=bd09ll&mode=driving";
        startMap(uri, PKG_BAIDU, "请先安装百度地图");
    }

    private void startMap(String uri, String pkg, String notInstalled) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage keeps other apps from handling the URI, so a missing app shows up as
        // ActivityNotFoundException.
        intent.setPackage(pkg);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(context, notInstalled);
        }
    }
}
