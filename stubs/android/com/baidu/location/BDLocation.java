// 替身：代替百度定位 SDK 的 BDLocation（该 SDK 无法获取）：一次定位的结果
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String city, addrStr;

    /**
     * Package-private here, unlike the Baidu location SDK's public constructor.
     */
    BDLocation(double latitude, double longitude, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
