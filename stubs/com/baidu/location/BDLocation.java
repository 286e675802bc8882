// Stand-in for com.baidu.location.BDLocation (Baidu location SDK, a device): one fix, bd09ll coordinates.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    // 61：GPS 定位结果
    public static final int TypeGpsLocation = 61;

    private final double latitude;
    private final double longitude;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        // This stub always reports 61, a GPS fix; the Baidu SDK also reports other types, such as
        // network fixes and failures.
        return TypeGpsLocation;
    }

    // 设备不给地址，下面几项为空
    public String getAddrStr() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public String getFloor() {
        return null;
    }

    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }
}
