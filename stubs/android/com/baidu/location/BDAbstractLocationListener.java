// 替身：代替百度定位 SDK 的 BDAbstractLocationListener（该 SDK 无法获取）
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    // 没有定位结果时 bdLocation 为 null
    public abstract void onReceiveLocation(BDLocation bdLocation);
}
