// 替身：代替百度地图 SDK 的 MapStatusUpdateFactory（该 SDK 无法获取）
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
