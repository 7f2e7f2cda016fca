/*
 * Robolectric tests of the home screen's order form, with MainGeocoder standing in for Geocoder
 * and four places registered in a static block. open optionally sets a GPS last-known fix on
 * Shenzhen, signs in and gives the first window focus; ready also waits for the product tabs.
 * choose, column and ok drive list screens and picker dialogs by hand, and published presses
 * publish and returns the order map the detail screen loads. After each test the static last
 * location in JcLocation is cleared so a fix does not carry into the next test.
 */
package m.jcclouds.com.security.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.MainActivity;
import m.jcclouds.com.security.activity.OrderDetailActivity;
import m.jcclouds.com.security.activity.SearchActivity;
import m.jcclouds.com.security.activity.ServerActivity;
import m.jcclouds.com.security.utils.JcLocation;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

// 主页下单：开始、城市、服务详情、地址、服务公司、预约时间、下单
@Config(shadows = MainGeocoder.class)
public class MainScreenTest extends AppTestBase {
    static {
        // Beijing and Guangzhou both contain 科技园, yet the address search test expects one row:
        // only the one in the current city.
        MainGeocoder.place("深圳市", "深圳市福田区深南大道1号", 22.54, 114.05);
        MainGeocoder.place("上海市", "上海市黄浦区人民广场", 31.23, 121.47);
        MainGeocoder.place("北京市", "北京市海淀区中关村科技园", 39.98, 116.31);
        MainGeocoder.place("广州市", "广州市天河区科技园", 23.13, 113.32);
    }

    @After
    public void forget() {
        ReflectionHelpers.setStaticField(JcLocation.class, "bdLocation", null);// 上次定位（静态）
    }

    // 新用户到主页（有定位时设备在深南大道）；Robolectric 不派发窗口焦点，像窗口管理器一样给第一次焦点
    private MainActivity open(boolean bFix) throws Exception {
        // The fix is built either way but only installed when bFix is true.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        if (bFix)
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = signIn();
        main.onWindowFocusChanged(true);
        return main;
    }

    private MainActivity ready(boolean fix) throws Exception {
        MainActivity main = open(fix);
        tabs(main);
        return main;
    }

    // 等服务项目标签；定位每 3 s 一次
    private static TabLayout tabs(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // Each poll moves the main looper 3000 ms, so a location tick falls due every time.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(3000, MILLISECONDS);
            return tabs.getTabCount() > 0;
        });
        return tabs;
    }

    private static BaiduMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.bmapView)).getMap();
    }

    private static String at(MainActivity main) {
        // Uses Double's text form, so the Shenzhen centre reads "22.54,114.05".
        LatLng target = map(main).getMapStatus().target;
        return target.latitude + "," + target.longitude;
    }

    private static boolean publishable(MainActivity main) {
        return main.findViewById(R.id.jcbtn_publish).isEnabled();
    }

    // 选列表第一行，结果交回主页
    private static String choose(MainActivity main, Activity screen) throws Exception {
        // Asserts there is exactly one row before clicking it. Robolectric does not hand results
        // back on its own, so the screen's result is delivered to main with receiveResult. The row
        // view is itself the TextView whose text is returned.
        RecyclerView rcy = screen.findViewById(R.id.rcy);
        waitFor(() -> rcy.getChildCount() > 0);
        assertEquals(1, rcy.getChildCount());
        rcy.getChildAt(0).performClick();
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return ((TextView) rcy.getChildAt(0)).getText().toString();
    }

    // 选择器的第 i 列；像滚动一样选值（setValue 不通知）
    private static NumberPicker column(int i, int value) {
        // The picker is child i of the dialog's custom view; a negative value only reads the
        // column. setValueInternal with notify true fires the change listener, so dependent
        // columns update.
        NumberPicker p = (NumberPicker) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(i);
        if (value >= 0) ReflectionHelpers.callInstanceMethod(p, "setValueInternal", from(int.class, value), from(boolean.class, true));
        return p;
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posts before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }

    // 下单成功，打开新订单的详情；返回服务器存下的订单
    private HashMap published(MainActivity main) throws Exception {
        click(main, R.id.jcbtn_publish);
        // The toast text is the publish string followed by the success string.
        waitToast(main.getString(R.string.publish) + main.getString(R.string.success));
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        // The detail screen fills its order field once it loads the order from the server, so this
        // waits for it.
        waitFor(() -> ReflectionHelpers.getField(detail, "order") != null);
        return ReflectionHelpers.getField(detail, "order");
    }

    @Test
    public void startCentresOnTheFixAndLoadsItsCity() throws Exception {
        MainActivity main = open(true);
        // The address comes from reverse geocoding the fix. Tabs stay hidden and publish disabled
        // until the products for the city arrive.
        assertEquals(main.getString(R.string.locationSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("22.54,114.05", at(main));
        assertEquals("深圳市福田区深南大道1号", text(main, R.id.et_poi));
        assertEquals(View.GONE, main.findViewById(R.id.tablayout).getVisibility());
        assertFalse(publishable(main));
        TabLayout tabs = tabs(main);
        assertEquals("深圳市", text(main, R.id.title_center));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("活动安保", tabs.getTabAt(1).getText());
        assertTrue(publishable(main));
    }

    @Test
    public void withoutFixTheFirstCity() throws Exception {
        MainActivity main = open(false);
        waitFor(() -> "北京市".equals(text(main, R.id.title_center)));  // 地区一到就选，不等下次定位
        tabs(main);
        // Without a fix the city falls back to the first region, the address stays empty and
        // publish stays disabled.
        assertEquals(main.getString(R.string.locationFail), ShadowToast.getTextOfLatestToast());
        assertEquals("北京市", text(main, R.id.title_center));
        assertEquals("", text(main, R.id.et_poi));
        assertFalse(publishable(main));
    }

    @Test
    public void cityPickerReloadsProductsAndMovesTheMap() throws Exception {
        MainActivity main = ready(true);
        click(main, R.id.title_center);
        // Column 0 holds regions; selecting index 2 (广东省) fills column 1 with its cities.
        assertArrayEquals(new String[]{"北京市", "上海市", "广东省"}, column(0, 2).getDisplayedValues());
        assertArrayEquals(new String[]{"广州市", "深圳市"}, column(1, -1).getDisplayedValues());
        // Index 1 is 上海市; confirming reloads its products and centres the map on its coordinates.
        column(0, 1);
        ok();
        assertEquals("上海市", text(main, R.id.title_center));
        assertEquals("押运护送", tabs(main).getTabAt(1).getText());
        assertEquals("31.23,121.47", at(main));
    }

    @Test
    public void productDetailShowsTheSelectedTab() throws Exception {
        MainActivity main = open(true);
        tabs(main).getTabAt(1).select();
        click(main, R.id.iv_businessInstruction);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        assertEquals("活动安保", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("会议、展览、演出等活动的现场秩序维护与安全检查。", ((TextView) v.findViewById(R.id.et_content)).getText().toString());
        assertEquals("110元/小时", ((TextView) v.findViewById(R.id.tv_price)).getText().toString());
        ImageView icon = v.findViewById(R.id.iv_icon);
        // The icon loads asynchronously, unlike the text fields.
        waitFor(() -> icon.getDrawable() != null);
        v.findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void addressSearchInTheCitySetsMarkerMapAndAddress() throws Exception {
        MainActivity main = ready(false);
        click(main, R.id.et_poi);
        SearchActivity search = next(main, SearchActivity.class);
        type(search, R.id.et_search, "科技园");
        assertEquals("北京市海淀区中关村科技园", choose(main, search));
        assertEquals("北京市海淀区中关村科技园", text(main, R.id.et_poi));
        assertEquals("39.98,116.31", at(main));
        // The map's first overlay is the marker for the chosen address.
        List<MarkerOptions> markers = ReflectionHelpers.getField(map(main), "overlays");
        assertEquals(116.31, markers.get(0).getPosition().longitude, 0);
        assertTrue(publishable(main));
    }

    @Test
    public void serviceCompanyGoesWithTheOrderPublishedNow() throws Exception {
        MainActivity main = ready(true);
        click(main, R.id.et_company);
        ServerActivity server = next(main, ServerActivity.class);
        assertEquals("鹏城保安服务有限公司", choose(main, server));
        assertEquals("鹏城保安服务有限公司", text(main, R.id.et_company));
        SimpleDateFormat full = new SimpleDateFormat("yyyyMMddHHmmss");
        String before = full.format(new Date());
        HashMap order = published(main);
        String time = (String) order.get("service_require_time");
        assertTrue(time, before.compareTo(time) <= 0 && time.compareTo(full.format(new Date())) <= 0);
        assertEquals("9", order.get("servicer_id"));
        assertEquals("鹏城保安服务有限公司", order.get("servicer_name"));
        assertEquals("深圳市福田区深南大道1号", order.get("service_addr"));
    }

    @Test
    public void appointmentTimeGoesWithTheOrder() throws Exception {
        MainActivity main = ready(true);
        View appointment = main.findViewById(R.id.ll_appointment);
        assertEquals(View.GONE, appointment.getVisibility());
        click(main, R.id.cb_appointment);
        assertEquals(View.VISIBLE, appointment.getVisibility());
        click(main, R.id.cb_now);
        assertEquals(View.GONE, appointment.getVisibility());
        click(main, R.id.cb_appointment);
        click(main, R.id.tv_date);
        // Column 0 of the date picker holds the year itself, so its value plus one is next year.
        int year = column(0, -1).getValue() + 1;
        column(0, year);
        ok();
        click(main, R.id.tv_time);
        column(0, 23);
        column(1, 59);
        ok();
        String date = text(main, R.id.tv_date);
        assertTrue(date.startsWith(year + "-"));
        assertEquals("23:59", text(main, R.id.tv_time));
        HashMap order = published(main);
        // The service time is the chosen date without dashes followed by 2359 and seconds 00.
        assertEquals(date.replace("-", "") + "235900", order.get("service_require_time"));
        assertEquals("", order.get("servicer_id"));// 没选服务公司
        assertEquals("", order.get("servicer_name"));
    }
}
