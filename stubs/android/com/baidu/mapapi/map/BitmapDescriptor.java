// 替身：代替百度地图 SDK 的 BitmapDescriptor（该 SDK 无法获取）：记下图标的资源 id（替身不绘制）
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
