// 替身：代替百度定位 SDK 的 LocationClient（该 SDK 无法获取）。
// 定位取自 Android LocationManager 的最近位置（先 GPS 后网络），地址取自 Geocoder；坐标不做转换。
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = read();
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            // 与百度 SDK 相同：间隔小于 1000ms 只定位一次
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        handler.post(locate);
    }

    // 没有定位结果时返回 null
    private BDLocation read() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            // Only reads cached last-known fixes, while Baidu's client actively requests a
            // position.
            if (option.openGps) fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // 未授予定位权限，等同于没有定位结果
        }
        // Listeners get null here; Baidu's SDK delivers a BDLocation whose locType carries the
        // error.
        if (fix == null) return null;
        String city = null, addrStr = null;
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    city = addresses.get(0).getLocality();
                    addrStr = addresses.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Coordinates stay as Android's WGS84, not converted to the coordType Baidu would return.
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), city, addrStr);
    }
}
