/*
 * Searches for places inside the city given in the city extra and returns the chosen one as a
 * PoiDetailInfo. Every text change starts a geocoder lookup for the city plus the typed key on its
 * own thread. Results are posted to the main thread and shown only if the field still holds that
 * key, so late answers to older keystrokes are dropped. Tapping a row sets RESULT_OK with the
 * place under the address extra and finishes.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiDetailInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;

@StatusPadding(dark = false, value = R.id.ll_title)
public class SearchActivity extends AppManager implements View.OnClickListener, TextWatcher, JcRecyclerview.CallbackRcy {
    /**
     * Upper bound on geocoder results per lookup.
     */
    private final int MAX_RESULT = 10;
    private ImageView title_left;
    private TextView title_center;
    private EditText et_search;
    private JcRecyclerview rcy;
    private String city;
    private Geocoder geocoder;
    /**
     * Main-looper handler that moves geocoder results back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only addresses that have both coordinates, since a tap needs them to build a LatLng.
     */
    private ArrayList<Address> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        city = getIntent().getStringExtra("city");
        geocoder = new Geocoder(this);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(city);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        rcy = (JcRecyclerview) findViewById(R.id.rcy);
        int[][] lays = {{R.layout.item_text, 1}};
        rcy.setViewLayout(this, lays, 1, getResources().getDimensionPixelSize(R.dimen.divider), getResources().getColor(R.color.black_c), false);
    }

    // 在当前城市内查找地点
    private void search(final String key) {
        // An empty key skips the geocoder and goes straight to showResult, which clears the list.
        if (TextUtils.isEmpty(key)) {
            showResult(key, null);
        } else {
            // Geocoder lookups block, so each one runs on a new thread, and several can be in
            // flight while typing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocationName(city + " " + key, MAX_RESULT);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    showResult(key, addresses);
                }
            }).start();
        }
    }

    // 回到主线程显示结果，只显示当前输入的结果
    private void showResult(final String key, final List<Address> addresses) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Results are skipped once valid is false or when the typed text has moved on. For
                // example, results for "ab" that arrive after the field reads "abc" are ignored.
                if (valid && key.equals(et_search.getText().toString())) {
                    datas.clear();
                    if (addresses != null) {
                        for (Address address : addresses) {
                            if (address.hasLatitude() && address.hasLongitude()) datas.add(address);
                        }
                    }
                    rcy.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    private String addressName(Address address) {
        String line = address.getAddressLine(0);
        return line != null ? line : address.getFeatureName();
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        switch (type) {
            case JcRecyclerview.INIT:
                holder.itemView.setOnClickListener(rcy);
                break;
            case JcRecyclerview.GETDATACOUNT:
                return datas.size();
            case JcRecyclerview.SHOW:
                holder.itemView.setTag(position);
                holder.tv[0].setText(addressName(datas.get(position)));
                break;
            case JcRecyclerview.CLICK:
                Address address = datas.get((int) view.getTag());
                PoiDetailInfo info = new PoiDetailInfo();
                info.setName(addressName(address));
                // The coordinates are present because showResult kept only addresses that have
                // both.
                info.setLocation(new LatLng(address.getLatitude(), address.getLongitude()));
                setResult(RESULT_OK, new Intent().putExtra("address", info));
                finish();
                break;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        search(s.toString());
    }
}
