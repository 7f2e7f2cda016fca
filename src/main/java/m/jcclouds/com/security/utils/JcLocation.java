package m.jcclouds.com.security.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

public class JcLocation {
    private static LocationClient client;
    private static BDLocation bdLocation;
    private static boolean locationed;
    private static ArrayList<LocationListener> listeners = new ArrayList<>();

    public static void init(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                for (LocationListener listener : listeners) {
                    listener.onLocation(bdLocation);
                }
                locationed = true;
                if (bdLocation != null)
                    JcLocation.bdLocation = bdLocation;
            }
        });
        client.start();
    }

    public static void addLocationListener(LocationListener listener) {
        listeners.add(listener);
        if (locationed) {
            listener.onLocation(bdLocation);
        }
    }

    public static void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }


    public interface LocationListener {
        void onLocation(BDLocation bdLocation);
    }
}
