// 替身：代替百度地图 SDK 的 BaiduMap（该 SDK 无法获取）：保存地图类型、状态、定位数据与覆盖物，不绘制
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final ArrayList<OverlayOptions> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    // 百度地图的初始状态：北京，12 级
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12, null);
    private MyLocationConfiguration locationConfiguration;
    private boolean bMyLocationEnabled;
    private MyLocationData locationData;

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        bMyLocationEnabled = enabled;
    }

    // 更新中未设置的项保持原值
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.mapStatus;
        mapStatus = new MapStatus(s.target != null ? s.target : mapStatus.target,
                s.zoom > 0 ? s.zoom : mapStatus.zoom,
                s.targetScreen != null ? s.targetScreen : mapStatus.targetScreen);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void clear() {
        overlays.clear();
    }

    /**
     * In this stub addOverlay returns nothing, unlike the Baidu Map SDK, where it returns the
     * Overlay it added.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }
}
