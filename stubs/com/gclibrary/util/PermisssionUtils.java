// Replaces the outside library gclibrary: PermisssionUtils, runtime permission checks and requests.
package com.gclibrary.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 已授权时返回 true；否则发起申请并返回 false，结果回到页面的 onRequestPermissionsResult
 */
public class PermisssionUtils {

    public static final int REQUEST_CODE = 101;

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    // checkSelfPermission 的 type：0 定位，1 相机，2 录音
    private static final String[] TYPES = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean checkLocationPermission(Activity activity) {
        if (granted(activity, LOCATION)) return true;
        ActivityCompat.requestPermissions(activity, LOCATION, REQUEST_CODE);
        return false;
    }

    // 通过 fragment 申请，结果回到 fragment
    public static boolean checkLocationPermission(Fragment fragment) {
        if (granted(fragment.getActivity(), LOCATION)) return true;
        fragment.requestPermissions(LOCATION, REQUEST_CODE);
        return false;
    }

    public static boolean checkSelfPermission(Context context, int type) {
        String[] permissions = {TYPES[type]};
        if (granted(context, permissions)) return true;
        if (context instanceof Activity) ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
        return false;
    }

    // 是否是本类发起的申请且全部同意
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private static boolean granted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
