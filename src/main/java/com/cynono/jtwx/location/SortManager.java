/*
 * Gives the distance between points A and B, which are passed as latitude then longitude in
 * degrees, in three forms. The constructor stores each point twice: as radians for the
 * hand-written spherical law-of-cosines formula, and as Baidu LatLng for DistanceUtil. getDistance
 * returns kilometres from the formula, rounded to one decimal. getDistance2 formats the
 * DistanceUtil result in metres or kilometres. getDistance3 returns the raw DistanceUtil metres.
 */
package com.cynono.jtwx.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;

public class SortManager {
    private double logA = 0.0;   //A点经度
    private double latA = 0.0;  //A点纬度
    private double logB = 0.0;  //B点经度
    private double latB = 0.0;  //B点纬度
    /**
     * Radius in kilometres, which is why getDistance reports km.
     */
    private double R = 6371.004;  //地球平均半径

    private LatLng latLngA;
    private LatLng latLngB;

    public SortManager(double latA, double logA, double latB, double logB) {
        setLocationA(latA, logA);
        setLocationB(latB, logB);
        latLngA = new LatLng(latA, logA);
        latLngB = new LatLng(latB, logB);
    }

    public String getDistance() {
        String unit = "km";
        // Law of cosines: d = R * acos(sin φA sin φB + cos φA cos φB cos Δλ). Rounding can push
        // the argument just past 1 for identical points, so it is capped at 1 (distance 0).
        double c = R * Math.acos(Math.min(1, getRealRadian()));
        BigDecimal bigDecimal = new BigDecimal(c);
        // Half-up to one decimal, e.g. 12.35 km becomes "12.4km" and 12.34 km becomes "12.3km".
        c = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return c + unit;
    }

    public String getDistance2() {
        String unit = "m";
        double distance = DistanceUtil.getDistance(latLngA, latLngB);
        // The unit switches only above 999 m: 999 m gives "999.0m" and 1500 m gives "1.5km".
        // Rounding comes after this test, so 998.96 m prints as "999.0m".
        if (distance > 999) {
            distance = distance / 1000;
            unit = "km";
        }
        BigDecimal bigDecimal = new BigDecimal(distance);
        distance = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return distance + unit;
    }

    public double getDistance3() {
        return DistanceUtil.getDistance(latLngA, latLngB);
    }

    private double getRealRadian() {

        // Cosine of the central angle between A and B. Every field here is already in radians,
        // converted by setLocationA/B.
        double result = Math.sin(latA) * Math.sin(latB) + Math.cos(latA) * Math.cos(latB) * Math.cos(logA - logB);

        return result;
    }

    private void setLocationA(double laa, double loa) {
        this.logA = angle2radian(loa);
        this.latA = angle2radian(laa);
    }

    private void setLocationB(double lab, double lob) {
        this.latB = angle2radian(lab);
        this.logB = angle2radian(lob);
    }

    /**
     * Degrees to radians, e.g. 90 gives π/2 and 180 gives π.
     */
    private double angle2radian(double data) {
        return (Math.PI * data) / 180;
    }
}
