// Stand-in for com.baidu.location.Poi (Baidu location SDK, a device): a place near the fix; the stand-in reports none.
package com.baidu.location;

public class Poi {
}
