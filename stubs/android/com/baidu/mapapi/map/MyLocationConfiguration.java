// 替身：代替百度地图 SDK 的 MyLocationConfiguration（该 SDK 无法获取）：定位图层的显示方式
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        /**
         * Only NORMAL exists here; Baidu's enum also has FOLLOWING and COMPASS.
         */
        NORMAL
    }
}
