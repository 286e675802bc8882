// Stand-in for com.baidu.mapapi.map.MapView (Baidu map SDK, a renderer): a plain view holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Does nothing here; the SDK shows or hides zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    // 渲染随页面暂停、恢复和销毁；这里没有渲染
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
