/*
 * Drives the main ordering screen: a map centred on the device location, a region picker, product
 * tabs loaded for the chosen region, and a form that sends a create-order request. onCreate wires
 * views and listeners, and the first window focus requests the region list and version check,
 * collapses the bottom panel and starts location updates. Server replies come back through
 * dataCallBack, which rebuilds the region tree, fills the product tabs or opens the new order,
 * while location callbacks move the map and may switch region. updatePublish is rerun after each
 * change to the address, tabs or time mode, and the flags bHiden, bTargeted and bReLocate carry
 * state between the click, location and animation callbacks.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiDetailInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.ImageTip;
import m.jcclouds.com.mg_utillibrary.util.JcPickerView;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.push.NotifyHelp;
import m.jcclouds.com.security.push.PushHelp;
import m.jcclouds.com.security.utils.BusinessHelp;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcLocation;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;
import m.jcclouds.com.security.utils.UserInfo;
import m.jcclouds.com.security.utils.VersionUpdate;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click, location and animation listener, so every callback below runs on
 * this one instance and shares its fields.
 */
@StatusPadding(dark = false, value = R.id.ll_title)
public class MainActivity extends RestActivity implements View.OnClickListener, JcLocation.LocationListener, Animation.AnimationListener {

    private LinearLayout ll_bottom, ll_appointment;
    private TextView tv_date, tv_time;
    private TextView jcbtn_publish;
    private TextView jcbtn_willpublish;
    private ImageTip title_right;
    private ImageView title_left;
    private TextView title_center;
    private View leftdraw;
    private DrawerLayout drawer_layout;
    /**
     * Last location fix that carried a non-null address string; it stays null until then, and
     * startTarget fills the address only when it is set.
     */
    private BDLocation bdLocation;

    private EditText et_poi, et_special, et_company;
    private CheckBox cb_now, cb_appointment;

    private MapView bmapView;
    private BaiduMap aMap;
    private UiSettings mUiSettings;
    private TabLayout tablayout;
    /**
     * bLocationed turns true after the first location callback; bReLocate is set by the position
     * button and cleared by the next callback; bTargeted turns true once startTarget has centred
     * the map, after which fixes stop recentring unless bReLocate is set.
     */
    private boolean bLocationed, bReLocate, bTargeted;
    private ScaleAnimation scale_in, scale_out;
    private TranslateAnimation translate_top, translate_bottom;
    /**
     * Address and coordinates the order is published with, set either from a search result or from
     * the current location.
     */
    private PoiDetailInfo detailInfo;
    /**
     * Servicer chosen in ServerActivity; while it is null the order is sent with an empty
     * servicer_id.
     */
    private HashMap currentServer;

    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always shows it.
     */
    private long firstTime = 0;
    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private final int REQ_CODE_POI = 0;
    private final int REQ_CODE_SERVER = 1;
    /**
     * Makes the focus-time setup in onWindowFocusChanged run only once.
     */
    private boolean bFirst = true;
    /**
     * Splitting this pattern on its single space gives the date part for tv_date and the time part
     * for tv_time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Compact 14-digit timestamp form the order request uses for its required time.
     */
    private SimpleDateFormat formatFull = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Flat region list from the server; each entry is read for region_type, region_id and
     * region_name.
     */
    private ArrayList<HashMap> regionList = new ArrayList<>();
    private ArrayList<HashMap> productList = new ArrayList<>();

    /**
     * regionFirst holds the type "1" entries; regionSecond is index-aligned with it, so entry i
     * lists the type "2" regions under regionFirst entry i, and the picker's option1 and option2
     * index straight into it.
     */
    private ArrayList<HashMap> regionFirst = new ArrayList<>();
    private ArrayList<ArrayList<HashMap>> regionSecond = new ArrayList<>();
    /**
     * Selected city; it sets the title, the product request and the city passed to the address
     * search.
     */
    private HashMap currentRegion;
    private Geocoder geocoder;
    /**
     * True while the bottom form is collapsed and only the willpublish button shows.
     */
    private boolean bHiden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with PushHelp.unregister in onDestroy.
        PushHelp.register();
        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageTip) findViewById(R.id.title_right);
        title_center.setText(getString(R.string.citychoose));
        title_left.setOnClickListener(this);
        title_center.setOnClickListener(this);
        title_right.setOnClickListener(this);

        scale_in = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.scale_in_1);
        scale_in.setAnimationListener(this);
        scale_out = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.scale_out_1);
        translate_top = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.translate_top_1);
        translate_bottom = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.translate_bottom_1);

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftdraw = findViewById(R.id.leftdraw);
        leftdraw.setOnClickListener(this);
        ((TextView) (leftdraw.findViewById(R.id.tv_username))).setText(getString(R.string.user) + UserInfo.username);
        // Logout and every direct child of ll_mine share listener_mine, which closes the drawer
        // before acting.
        leftdraw.findViewById(R.id.tv_logout).setOnClickListener(listener_mine);
        ViewGroup vg = (ViewGroup) leftdraw.findViewById(R.id.ll_mine);
        for (int i = 0; i < vg.getChildCount(); i++) {
            vg.getChildAt(i).setOnClickListener(listener_mine);
        }
        ll_appointment = (LinearLayout) findViewById(R.id.ll_appointment);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_date.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        // Date and time fields start at the current moment.
        String[] s = format.format(new Date()).split(" ");
        tv_date.setText(s[0]);
        tv_time.setText(s[1]);
        jcbtn_publish = (TextView) findViewById(R.id.jcbtn_publish);
        jcbtn_publish.setOnClickListener(this);
        jcbtn_willpublish = (TextView) findViewById(R.id.jcbtn_willpublish);
        jcbtn_willpublish.setOnClickListener(this);
        findViewById(R.id.iv_businessInstruction).setOnClickListener(this);

        et_poi = (EditText) findViewById(R.id.et_poi);
        et_special = (EditText) findViewById(R.id.et_special);
        et_company = (EditText) findViewById(R.id.et_company);
        et_poi.setOnClickListener(this);
        et_company.setOnClickListener(this);
        cb_now = (CheckBox) findViewById(R.id.cb_now);
        cb_appointment = (CheckBox) findViewById(R.id.cb_appointment);
        cb_now.setOnClickListener(this);
        cb_appointment.setOnClickListener(this);
        findViewById(R.id.iv_position).setOnClickListener(this);
        findViewById(R.id.iv_hiden).setOnClickListener(this);

        tablayout = (TabLayout) findViewById(R.id.tablayout);
        bmapView = (MapView) findViewById(R.id.bmapView);
        aMap = bmapView.getMap();
        aMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mUiSettings = aMap.getUiSettings();
        geocoder = new Geocoder(this);

        // With no tabs and no address yet this leaves publish disabled and forces the time mode to
        // "now" unless exactly one box is already checked.
        updatePublish();
    }

    /**
     * On an order-read notification, picks the plain or badged right icon depending on whether any
     * unread orders remain; ignored while valid is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        if (valid && evt.cmType == CommonNotify.CN_ORDER_READ_CHECK) {
            ArrayList<String> noreads = NotifyHelp.getNoReadOrders();
            title_right.setImageResource(noreads.size() == 0 ? R.mipmap.mainright : R.mipmap.mainright_has);
        }
    }

    /**
     * Setup runs on first focus, once the views have been laid out, so the heights read by
     * startTarget and the panel animation are real.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (bFirst) {
            bFirst = false;
            tablayout.setVisibility(View.GONE);
            addFlag(RestApi.region_get());
            addFlag(RestApi.checkVersion(),0);
            // Starts collapsed: switchHiden runs the exit animations, and onAnimationEnd swaps in
            // the willpublish button.
            bHiden = true;
            switchHiden();
            mapInit();
        }
    }

    /**
     * Hides zoom and compass, shows the location dot without heading, sets zoom 18, and only then
     * registers for fixes so the first one lands on a configured map.
     */
    private void mapInit() {
        bmapView.showZoomControls(false);
        mUiSettings.setCompassEnabled(false);
        aMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
        aMap.setMyLocationEnabled(true);
        aMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
        JcLocation.addLocationListener(this);
    }

    /**
     * Returns the first type "2" region whose name is contained in the located city string, so a
     * city "Foo City" matches region_name "Foo". Any exception, including a missing fix or city,
     * gives null.
     */
    private HashMap getLocationRegion() {
        try {
            for (HashMap map : regionList) {
                if (map.get("region_type").equals("2") && bdLocation.getCity().contains(map.get("region_name").toString())) {
                    return map;
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Region fallback order: keep the current one, else match the location, else take the first
     * city of the first country. When one is found the title changes, products are requested, and
     * the tabs are cleared and hidden until the product reply arrives, which leaves publish
     * disabled in between.
     */
    private void updateCurrentRegion() {
        if (currentRegion == null) currentRegion = getLocationRegion();
        if (currentRegion == null && regionSecond.size() > 0) {
            ArrayList<HashMap> citys = regionSecond.get(0);
            if (citys.size() > 0) currentRegion = citys.get(0);
        }
        if (currentRegion != null) {
            title_center.setText((String) currentRegion.get("region_name"));
            addFlag(RestApi.productList_get((String) currentRegion.get("region_id")));
            tablayout.removeAllTabs();
            tablayout.setVisibility(View.GONE);
            updatePublish();
        }
    }

    /**
     * Builds the two-level tree by id prefix, so a country with id "10" collects cities "1001" and
     * "1002". A city is added under every country whose id prefixes its own.
     */
    private void regionListHandle() {
        regionFirst.clear();
        regionSecond.clear();
        for (HashMap region : regionList) {
            if (region.get("region_type").equals("1")) {
                regionFirst.add(region);
            }
        }
        for (HashMap regionCountry : regionFirst) {
            ArrayList<HashMap> tmp = new ArrayList<>();
            for (HashMap regionCity : regionList) {
                if (regionCity.get("region_type").equals("2")
                        && regionCity.get("region_id").toString().startsWith(regionCountry.get("region_id").toString())) {
                    tmp.add(regionCity);
                }
            }
            regionSecond.add(tmp);
        }
    }

    /**
     * With no regions loaded, it requests them again instead of showing a picker, and the reply is
     * handled in dataCallBack.
     */
    private void dialogShowRegionList() {
        if (regionList.size() == 0) {
            addFlag(RestApi.region_get());
        } else {
            List<String> first = new ArrayList<>();
            List<List<String>> second = new ArrayList<>();
            // Name lists are built in the same order as regionFirst and regionSecond so the picked
            // indices map back to the region maps.
            for (HashMap map : regionFirst) {
                first.add(map.get("region_name").toString());
            }
            for (ArrayList<HashMap> country : regionSecond) {
                ArrayList<String> tmp = new ArrayList<>();
                for (HashMap map : country) {
                    tmp.add(map.get("region_name").toString());
                }
                second.add(tmp);
            }
            if (first.size() > 0) {
                // Picker opens at index 0 for each level; no third level is passed.
                JcPickerView.optionPicker(this, first, second, null, 0, 0, 0,new JcPickerView.OptionsSelect(){
                    @Override
                    public void onSelected(int option1, int option2, int option3) {
                        // Reference comparison: picking the region already selected does nothing.
                        if (currentRegion != regionSecond.get(option1).get(option2)) {
                            currentRegion = regionSecond.get(option1).get(option2);
                            updateCurrentRegion();
                            try {
                                // Looks up at most one address for the city name and moves the map
                                // only if it has both coordinates; bForce false keeps an address
                                // the user already chose. An IOException is only printed and the
                                // map stays where it was.
                                List<Address> addresses = geocoder.getFromLocationName(currentRegion.get("region_name").toString(), 1);
                                if (addresses != null && addresses.size() > 0) {
                                    if (addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                                        startTarget(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()), false);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) ;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        bmapView.onDestroy();
        // Removes the location listener added in mapInit.
        JcLocation.removeLocationListener(this);
        PushHelp.unregister();
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        // Each branch reads extraData as a map and takes its "data" entry. Any exception there,
        // such as a bad cast or a missing key, turns the result into a failure with null
        // extraData, so it falls through to the error toast below.
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {
                // Replaces the region list, rebuilds the tree, then lets updateCurrentRegion
                // resolve a region from the last fix or the first city.
                if (3 == restNotify.reqType) {
                    ArrayList<HashMap> data = (ArrayList<HashMap>) (((HashMap) (restNotify.extraData)).get("data"));
                    regionList.clear();
                    regionList.addAll(data);
                    regionListHandle();
                    updateCurrentRegion();
                } else if (4 == restNotify.reqType) {
                    ArrayList<HashMap> data = (ArrayList<HashMap>) (((HashMap) (restNotify.extraData)).get("data"));
                    if (data.size() > 0) tablayout.setVisibility(View.VISIBLE);
                    tablayout.removeAllTabs();
                    productList.clear();
                    productList.addAll(data);
                    for (HashMap product : productList) {
                        tablayout.addTab(tablayout.newTab().setText(product.get("product_name").toString()));
                    }
                    updatePublish();
                } else if (10 == restNotify.reqType) {
                    JcToastUtils.show(getString(R.string.publish) + getString(R.string.success));
                    HashMap data = (HashMap) (((HashMap) (restNotify.extraData)).get("data"));
                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    intent.putExtra("orders_id", (String) data.get("orders_id"));
                    startActivity(intent);
                } else if (13 == restNotify.reqType) {
                    final HashMap param = (HashMap) (((HashMap) (restNotify.extraData)).get("data"));
                    if(VersionUpdate.check(param)){
                        VersionUpdate.startUpdate(this,param);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                restNotify.result = JcHttpRequest.RESULT_FAIL;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == JcHttpRequest.RESULT_FAIL) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView. onPause ()，实现地图生命周期管理
        bmapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView. onResume ()，实现地图生命周期管理
        bmapView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_POI:
                    // Clears old overlays so only one marker remains. detailInfo is set before
                    // startTarget, so startTarget, with bForce false, keeps the chosen address
                    // rather than overwriting it with the located one.
                    aMap.clear();
                    detailInfo = data.getParcelableExtra("address");
                    aMap.addOverlay(new MarkerOptions().position(detailInfo.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding)));
                    startTarget(detailInfo.getLocation(), false);
                    et_poi.setText(detailInfo.getName());
                    updatePublish();
                    break;
                case REQ_CODE_SERVER:
                    // Stores the chosen servicer so publish can send its servicer_id.
                    currentServer = (HashMap) data.getSerializableExtra("currentServer");
                    et_company.setText((String) currentServer.get("servicer_name"));
                    break;
            }
        }
    }

    private void updatePublish() {
        // Keeps exactly one time mode: both or neither checked resets to "now".
        if (cb_now.isChecked() && cb_appointment.isChecked() || (!cb_now.isChecked() && !cb_appointment.isChecked())) {
            cb_now.setChecked(true);
            cb_appointment.setChecked(false);
        }
        // The appointment date and time row shows only in appointment mode.
        ll_appointment.setVisibility(cb_now.isChecked() ? View.GONE : View.VISIBLE);
        // Publish needs both an address text and at least one product tab.
        if (TextUtils.isEmpty(et_poi.getText()) || tablayout.getTabCount() <= 0) {
            jcbtn_publish.setEnabled(false);
        } else {
            jcbtn_publish.setEnabled(true);
        }
    }

    /**
     * Only starts the exit animations. The actual visibility swap happens in onAnimationEnd, which
     * fires for scale_in, the only animation with a listener. If the target view is not visible,
     * no animation starts and no swap follows.
     */
    private void switchHiden() {
        if (bHiden) {
            if (ll_bottom.getVisibility() == View.VISIBLE) ll_bottom.startAnimation(translate_bottom);
            if (jcbtn_publish.getVisibility() == View.VISIBLE) jcbtn_publish.startAnimation(scale_in);
        } else {
            if (jcbtn_willpublish.getVisibility() == View.VISIBLE)
                jcbtn_willpublish.startAnimation(scale_in);
        }
    }

    /**
     * Centres latLng in the part of the map not covered by the tab bar on top and the bottom
     * panel. With a map 1000 high, a 300 bottom panel and 100 tabs, y = ((1000 - 300 - 100) >> 1)
     * + 100 = 400; x is half the width. The bottom panel counts as 0 while collapsed.
     */
    private void startTarget(LatLng latLng, boolean bForce) {
        int x = bmapView.getWidth() >> 1;
        int height_bottom = bHiden ? 0 : ll_bottom.getHeight();
        int height_top = tablayout.getVisibility() == View.GONE ? 0 : tablayout.getHeight();
        int y = ((bmapView.getHeight() - height_bottom - height_top) >> 1) + height_top;
        aMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().targetScreen(new Point(x, y)).target(latLng).build()));
        bTargeted = true;
        // Builds the address from the current fix when none is chosen yet, or when forced by a
        // location callback, pairing the fix's address string with the given latLng.
        if ((detailInfo == null || bForce) && bdLocation != null) {
            detailInfo = new PoiDetailInfo();
            detailInfo.setName(bdLocation.getAddrStr());
            detailInfo.setLocation(latLng);
            et_poi.setText(detailInfo.getName());
            updatePublish();
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Presses at 0 and 1500 finish the activity; presses at 0
        // and 2500 show the toast twice.
        if (System.currentTimeMillis() - firstTime > 2000) {
            JcToastUtils.show(getResources().getString(R.string.pressexit));
            firstTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                // Date picker ranges from now to the fixed end bound; only the date half of the
                // formatted choice is written back, so tv_time keeps its value.
                Calendar start = Calendar.getInstance();
                start.setTime(new Date());
                Calendar end = Calendar.getInstance();
                end.set(2050, Calendar.JANUARY, 1);
                JcPickerView.datePicker(this, start, start, end, new boolean[]{true, true, true, false, false, false},new JcPickerView.DateCallback(){
                    @Override
                    public void callbackOK(Date date) {
                        String[] s = format.format(date).split(" ");
                        tv_date.setText(s[0]);
                    }
                });
                break;
            case R.id.iv_businessInstruction:
                // Shows the instructions for the product under the selected tab; it needs at least
                // one tab.
                if (tablayout.getTabCount() > 0)
                    BusinessHelp.showDetail(productList.get(tablayout.getSelectedTabPosition()), v, this);
                break;
            case R.id.iv_position:
                // Only flags the request; the map recentres on the next location callback, which
                // also clears the flag.
                bReLocate = true;
                break;
            case R.id.iv_hiden:
                bHiden = true;
                switchHiden();
                break;
            case R.id.cb_now:
                cb_now.setChecked(true);
                cb_appointment.setChecked(false);
                updatePublish();
                break;
            case R.id.cb_appointment:
                cb_now.setChecked(false);
                cb_appointment.setChecked(true);
                updatePublish();
                break;
            case R.id.tv_time:
                // Same as the date picker, but only the time half is written to tv_time.
                Calendar start1 = Calendar.getInstance();
                start1.setTime(new Date());
                Calendar end1 = Calendar.getInstance();
                end1.set(2050, Calendar.JANUARY, 1);
                JcPickerView.datePicker(this, start1, start1, end1, new boolean[]{false, false, false, true, true, false},new JcPickerView.DateCallback(){
                    @Override
                    public void callbackOK(Date date) {
                        String[] s = format.format(date).split(" ");
                        tv_time.setText(s[1]);
                    }
                });
                break;
            case R.id.et_poi:
                // Address search opens only once a region is known, and it searches within that
                // city.
                if (currentRegion != null) {
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("city", currentRegion.get("region_name").toString());
                    startActivityForResult(intent, REQ_CODE_POI);
                }
                break;
            case R.id.et_company:
                // Servicer choice depends on the product of the selected tab, so it needs at least
                // one tab.
                if (tablayout.getTabCount() > 0) {
                    Intent intent = new Intent(this, ServerActivity.class);
                    intent.putExtra("region_product_id", productList.get(tablayout.getSelectedTabPosition()).get("region_product_id").toString());
                    startActivityForResult(intent, REQ_CODE_SERVER);
                }
                break;
            case R.id.jcbtn_publish:
                if (tablayout.getTabCount() > 0) {
                    String servicer_id = "";
                    String region_product_id = productList.get(tablayout.getSelectedTabPosition()).get("region_product_id").toString();
                    String service_addr = detailInfo.getName();
                    String service_require_time;
                    // "Now" uses the current time; an appointment joins date, time and "00" and
                    // strips "-" and ":", so yyyy-MM-dd plus HH:mm plus 00 becomes the same
                    // yyyyMMddHHmmss shape.
                    if (cb_now.isChecked()) {
                        service_require_time = formatFull.format(new Date());
                    } else {
                        service_require_time = ("" + tv_date.getText() + tv_time.getText() + "00").replace("-", "").replace(":", "");
                    }
                    String service_require_dscr = et_special.getText().toString();
                    // gis_x carries latitude and gis_y carries longitude.
                    String gis_x = "" + detailInfo.getLocation().latitude;
                    String gis_y = "" + detailInfo.getLocation().longitude;
                    if (currentServer != null) {
                        servicer_id = currentServer.get("servicer_id").toString();
                    }
                    // The reply arrives in dataCallBack, which opens the order detail on success.
                    addFlag(RestApi.order_create(region_product_id, service_addr, service_require_time, service_require_dscr, gis_x, gis_y, servicer_id));
                }
                break;
            case R.id.jcbtn_willpublish:
                // Reverses the collapse; onAnimationEnd restores the form and publish button.
                bHiden = false;
                switchHiden();
                break;
            case R.id.title_left:
                // Opens the drawer only if it is closed.
                if (!drawer_layout.isDrawerOpen(leftdraw)) drawer_layout.openDrawer(leftdraw);
                break;
            case R.id.title_center:
                dialogShowRegionList();
                break;
            case R.id.title_right:
                startActivity(new Intent(this, MessageActivity.class));
                break;
        }
    }

    /**
     * Closes the drawer first, so it is not left open behind the next screen.
     */
    private View.OnClickListener listener_mine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawer_layout.isDrawerOpen(leftdraw)) drawer_layout.closeDrawer(leftdraw);
            switch (v.getId()) {
                case R.id.tv_myOrder:
                    startActivity(new Intent(MainActivity.this, OrderListActivity.class));
                    break;
                case R.id.tv_myAccount:
                    startActivity(new Intent(MainActivity.this, AccountActivity.class));
                    break;
                case R.id.tv_news:
                    startActivity(new Intent(MainActivity.this, InfomationActivity.class));
                    break;
                case R.id.tv_problem:
                    startActivity(new Intent(MainActivity.this, ProblemActivity.class));
                    break;
                case R.id.tv_passwordModify:
                    startActivity(new Intent(MainActivity.this, PwdModifyActivity.class));
                    break;
                case R.id.tv_about:
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                    break;
                case R.id.tv_logout:
                    // Logout is called with a null argument.
                    JcUtils.logout(null);
                    break;
            }
        }
    };

    /**
     * Ignored while valid is false. A fix counts only if it has an address string; it then updates
     * the location dot.
     */
    @Override
    public void onLocation(BDLocation bdLocation) {
        if (valid) {
            if (bdLocation != null && bdLocation.getAddrStr() != null) {
                this.bdLocation = bdLocation;
                //设置定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .latitude(bdLocation.getLatitude())
                        .longitude(bdLocation.getLongitude())
                        .build();
                aMap.setMyLocationData(locData);
                // Recentres only before any centring or after the position button. bTargeted is
                // also set by an address or region pick, so after either the map is not pulled
                // back automatically. bForce true replaces the address with the current one.
                if (!bTargeted || bReLocate) {
                    startTarget(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), true);
                    JcToastUtils.show(getString(R.string.locationSuccess));
                    HashMap tmp = getLocationRegion();
                    // Switches region only when the located city matches a region other than the
                    // current one.
                    if (tmp != null && (currentRegion == null || !tmp.equals(currentRegion))) {
                        currentRegion = tmp;
                        updateCurrentRegion();
                    }
                }
            } else if (bReLocate || !bLocationed) {
                JcToastUtils.show(getString(R.string.locationFail));
            }
            bLocationed = true;
            bReLocate = false;
            // A missing fix still resolves a region through the first-city fallback.
            if (currentRegion == null) updateCurrentRegion();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Runs when scale_in finishes. Collapsing hides the form and publish button and shows
     * willpublish with its parent; expanding does the reverse and slides ll_bottom back with
     * translate_top.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (bHiden) {
            jcbtn_publish.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            jcbtn_willpublish.setVisibility(View.VISIBLE);
            ((View) jcbtn_willpublish.getParent()).setVisibility(View.VISIBLE);
            jcbtn_willpublish.startAnimation(scale_out);
        } else {
            jcbtn_willpublish.setVisibility(View.GONE);
            ((View) jcbtn_willpublish.getParent()).setVisibility(View.GONE);
            jcbtn_publish.setVisibility(View.VISIBLE);
            jcbtn_publish.startAnimation(scale_out);
            ll_bottom.setVisibility(View.VISIBLE);
            ll_bottom.startAnimation(translate_top);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
