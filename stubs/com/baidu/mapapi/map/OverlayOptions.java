// Stand-in for com.baidu.mapapi.map.OverlayOptions (Baidu map SDK): what can be added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
