// 替身：代替百度地图 SDK 的 MapStatusUpdate（该 SDK 无法获取）：一次地图状态变更
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
