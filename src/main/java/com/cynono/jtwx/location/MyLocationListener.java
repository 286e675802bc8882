/*
 * Single shared Baidu location callback. Each fix has its latitude and longitude written to
 * SpUtils first, where HouseEntity and FixOrderEntity read them for distances. It is then unpacked
 * into plain values for the last ILocation receiver set, if there is one.
 */
package com.cynono.jtwx.location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.gclibrary.SpUtils;

import java.util.List;

/**
 * 百度定位回调：每次定位先把经纬度存进 SpUtils，再通知当前的接收者
 */
public class MyLocationListener extends BDAbstractLocationListener {

    /**
     * Created eagerly, so every getInstance caller shares the same single iLocation slot.
     */
    private static MyLocationListener instance = new MyLocationListener();
    private ILocation iLocation;

    public static MyLocationListener getInstance() {
        return instance;
    }

    /**
     * 只保留最后设置的接收者
     */
    public void setILocation(ILocation iLocation) {
        // Passing null stops forwarding, while fixes are still saved to SpUtils.
        this.iLocation = iLocation;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) return;
        // 先保存，接收者马上发的请求要读这里的位置
        SpUtils.getInstance().setLat(location.getLatitude());
        SpUtils.getInstance().setLog(location.getLongitude());
        if (iLocation != null) {
            float floor = 0;
            try {
                // If getFloor returns null or non-numeric text, Float.parseFloat throws and floor
                // stays 0.
                floor = Float.parseFloat(location.getFloor());
            } catch (Exception e) {
                // 没有楼层信息
            }
            iLocation.sendLocation(location.getLatitude(), location.getLongitude(), location.getAddrStr(),
                    location.getProvince(), location.getCity(), location.getDistrict(), location.getPoiList(),
                    location.getLocationDescribe(), floor, location.getLocType());
        }
    }

    public interface ILocation {
        void sendLocation(double lat, double lon, String addr, String province, String city, String district,
                          List<Poi> poiList, String describe, float floor, int typeCode);
    }
}
