// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, a device): reports the fix given by System properties location.lat / location.lng, none without them.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean pending;
    private int scanSpan;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) return;
            // 间隔不小于 1 s 时定时再定位，直到 stop
            handler.removeCallbacks(tick);
            if (scanSpan >= 1000) handler.postDelayed(tick, scanSpan);
            String lat = System.getProperty("location.lat");
            String lng = System.getProperty("location.lng");
            // Without both properties no listener is called at all, whereas the Baidu SDK still
            // calls back, with a failure location type.
            if (lat == null || lng == null) return;
            BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            requestLocation();
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    // 已有一次定位在路上就不再重复
    public void requestLocation() {
        if (started && !pending) {
            pending = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacks(report);
        handler.removeCallbacks(tick);
    }
}
