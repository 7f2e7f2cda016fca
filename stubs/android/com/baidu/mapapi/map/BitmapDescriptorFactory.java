// 替身：代替百度地图 SDK 的 BitmapDescriptorFactory（该 SDK 无法获取）
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
