/*
 * Wraps one Baidu LocationClient in a process-wide singleton. The constructor builds a single
 * LocationClientOption: high accuracy, bd09ll coordinates, address and POI data, GPS on, and a
 * 60-second scan interval. Either startLocation overload first checks location permission and does
 * nothing if it is missing. Otherwise it creates the client on first use, registers the shared
 * MyLocationListener, applies the option, then starts the client and asks for a fix. stopLocation
 * stops and discards the client. Callers pass their result callback to setReciver, which forwards
 * it to the MyLocationListener singleton that the client reports to.
 */
package com.cynono.jtwx.location;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gclibrary.util.PermisssionUtils;

public class LocationUtils {

    private LocationClientOption clientOption;
    /**
     * Eager singleton: created when the class loads, so initLocation runs exactly once and every
     * start reuses the same option object.
     */
    private static LocationUtils locationUtils = new LocationUtils();
    private LocationClient mLocationClient;

    private LocationUtils() {
        initLocation();
    }

    public static LocationUtils getInstance() {
        return locationUtils;
    }


    /**
     * 初始化定位参数
     */
    private void initLocation() {

        clientOption = new LocationClientOption();

        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回地址坐标的格式,gcj02代表国测局加密经纬度的坐标格式，bd09ll代表百度加密经纬度坐标格式，bd09代表百度加密后的墨卡托坐标格式
        clientOption.setCoorType("bd09ll");
        //是否需要地址信息，默认不需要
        clientOption.setIsNeedAddress(true);
        //设置扫描间隔，单位是毫秒 当<1000(1s)时，定时定位无效
        int span = 60000;
        // With 60000 ms the client keeps producing a fix about once a minute after start, until
        // stopLocation is called.
        clientOption.setScanSpan(span);
        //设置是否使用gps,默认false
        clientOption.setOpenGps(true);
        //设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        clientOption.setIsNeedLocationDescribe(true);
        //设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        clientOption.setIsNeedLocationPoiList(true);
        clientOption.setIgnoreKillProcess(false);
        //设置是否收集CRASH信息，默认收集
        clientOption.SetIgnoreCacheException(false);
        //设置是否使用模拟位置，默认为false
        clientOption.setEnableSimulateGps(false);

    }


    /**
     * 启动定位
     */
    public void startLocation(Context context) {
        //获取自定位权限
        if (PermisssionUtils.checkLocationPermission((Activity) context)) {
            // The client is built only once and reused across repeated starts until stopLocation
            // clears it. The application context is passed so the client does not keep the
            // Activity itself.
            if (mLocationClient == null) {  //构造LocationClient 并配置相关参数
                mLocationClient = new LocationClient(context.getApplicationContext());
                //注册监听函数
                mLocationClient.registerLocationListener(MyLocationListener.getInstance());
                //配置
                mLocationClient.setLocOption(clientOption);
            }
            // start brings up the client and requestLocation asks for a fix right away. Later
            // fixes follow the scan interval.
            mLocationClient.start();
            mLocationClient.requestLocation();
        }

    }


    /**
     * 启动定位
     */
    public void startLocation(Fragment mFragment) {
        // 获取定位权限
        if (PermisssionUtils.checkLocationPermission(mFragment)) {
            if (mLocationClient == null) {  //构造LocationClient 并配置相关参数
                // The fragment must be attached here, since getActivity() is dereferenced to reach
                // the application context.
                mLocationClient = new LocationClient(mFragment.getActivity().getApplicationContext());
                //注册监听函数
                mLocationClient.registerLocationListener(MyLocationListener.getInstance());
                //配置
                mLocationClient.setLocOption(clientOption);
            }
            mLocationClient.start();
            mLocationClient.requestLocation();
        }

    }

    /**
     * 停止定位
     */
    public void stopLocation() {

        if (mLocationClient != null) {
            mLocationClient.stop();
            // Clearing the field makes the next startLocation build a new client and register the
            // listener again.
            mLocationClient = null;
        }

    }

    /**
     * 设置定位结果回调
     */
    public void setReciver(MyLocationListener.ILocation ilocation) {
        // Only the shared listener is changed, so the receiver can be set before or after the
        // client exists.
        MyLocationListener.getInstance().setILocation(ilocation);
    }

}
