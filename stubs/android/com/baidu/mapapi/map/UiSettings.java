// 替身：代替百度地图 SDK 的 UiSettings（该 SDK 无法获取）：地图控件开关
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean bCompassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        bCompassEnabled = enabled;
    }
}
