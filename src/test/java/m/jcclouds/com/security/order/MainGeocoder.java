/*
 * Robolectric shadow for Geocoder: both lookups search one static list of addresses filled by
 * place(), so every Geocoder instance sees the same places. Each address is matched as the text
 * "line@latitude,longitude". A coordinate lookup therefore matches by that suffix, and a name
 * lookup needs every space-separated word to occur.
 */
package m.jcclouds.com.security.order;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 设备的地理编码服务，所有 Geocoder 共用一张地点表。Robolectric 的 ShadowGeocoder 按实例给结果，
// 且不接阻塞的 getFromLocationName(name, max)：那会走到空的定位服务，15 s 后抛 IOException
@Implements(Geocoder.class)
public class MainGeocoder {
    /**
     * Static and only ever appended to, so places added by one test class stay for the rest of the
     * run.
     */
    static final ArrayList<Address> places = new ArrayList<>();

    static void place(String city, String line, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        places.add(a);
    }

    // 坐标相同，或地址含名称的每个词
    private static List<Address> find(String key, int max) {
        ArrayList<Address> res = new ArrayList<>();
        for (Address a : places) {
            boolean bMatch = res.size() < max;
            for (String word : key.split(" "))
                bMatch &= (a.getAddressLine(0) + "@" + a.getLatitude() + "," + a.getLongitude()).contains(word);
            if (bMatch) res.add(a);
        }
        return res;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        return find("@" + latitude + "," + longitude, max);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return find(name, max);
    }
}
