// 替身：代替百度地图 SDK 的 MapView（该 SDK 无法获取）：只保存交给地图的状态，不绘制地图
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private boolean bZoomControls = true;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only stores the flag; Baidu's MapView shows or hides zoom controls.
     */
    public void showZoomControls(boolean show) {
        bZoomControls = show;
    }

    // 暂停/恢复渲染
    public void onResume() {
        setWillNotDraw(false);
    }

    public void onPause() {
        setWillNotDraw(true);
    }

    // 释放地图：清除覆盖物
    public void onDestroy() {
        map.clear();
    }
}
