// 替身：代替百度地图 SDK 的 OverlayOptions（该 SDK 无法获取）：覆盖物选项的父类
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
