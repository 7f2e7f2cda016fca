/*
 * Shows one order as a header row followed by its log entries, loaded by two chained requests. A
 * reqType 15 reply passes its data to RestApi.ordersLog_get. The reqType 16 reply then sets order
 * from that request's params and fills datas with the log. onCallback maps position 0 to the
 * header and position n to log entry n-1. The header's pay button opens PayActivity with the order
 * map. A CN_ORDER_CHANGE event carrying this orders_id, which PayActivity posts after paying,
 * reloads the screen.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.customview.TemplateLv;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@StatusPadding(dark = false, value = R.id.ll_title)
public class OrderDetailActivity extends RestActivity implements View.OnClickListener, TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {
    private TextView tv_right, title_center;
    private ImageView title_left, title_right;
    private TemplateLv templateLv;
    /**
     * Header data. It is null until a reqType 16 reply arrives and again after clearData, and
     * while null the row count is 0 and the list is hidden.
     */
    private HashMap order;
    /**
     * Log entries shown below the header, in reply order.
     */
    private ArrayList<HashMap> datas = new ArrayList<>();
    /**
     * Id taken from the launching intent. It is used by both requests and to filter bus events.
     */
    private String orders_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);
        // Must be present, because onDataChange calls equals on it and both requests are built
        // from it.
        orders_id = getIntent().getStringExtra("orders_id");

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);

        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.orderDetail));

        templateLv = (TemplateLv) findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_order);
        // Two layouts: view type 0 is the header and view type 1 is a log row, matching what
        // GETVIEWTYPE returns.
        int[][] lays = {{R.layout.item_orderlist, 1}, {R.layout.item_order_logs, 1}};
        templateLv.setViewLayout(this, lays, 1, 0, 0, false, -1, this);
        templateLv.load();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        if (valid) {
            if (evt.cmType == CommonNotify.CN_ORDER_CHANGE) {
                // Changes to other orders are ignored. PayActivity posts the paid order's id as
                // extraData.
                if (orders_id.equals(evt.extraData)) {
                    templateLv.load();
                }
            }
        }
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {

                switch (restNotify.reqType) {
                    case 15:
                        HashMap param = (HashMap) ((HashMap) restNotify.extraData).get("data");
                        // Chains a second request built from this reply's data. The list is only
                        // filled when that request returns.
                        addFlag(RestApi.ordersLog_get(orders_id, param), 0);
                        break;
                    case 16:
                        // The order map comes from the request's params, not from the reply body.
                        order = (HashMap) restNotify.params;
                        // The log is replaced, not appended, because this screen does not page.
                        datas.clear();
                        datas.addAll((ArrayList<HashMap>) ((HashMap) restNotify.extraData).get("data"));
                        templateLv.notifyDataSetChanged();

                        break;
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
        templateLv.refreshState(restNotify.result == JcHttpRequest.RESULT_SUCCESS ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        switch (type) {
            case JcRecyclerview.INIT:
                // Only the header holds the pay button, and it is the only view wired to rcy, so
                // every CLICK below means pay.
                if (position == 0) {
                    holder.tv[4].setText(getString(R.string.pay));
                    holder.tv[4].setOnClickListener(rcy);
                }
                break;
            case JcRecyclerview.GETDATACOUNT:
                // +1 包含头部
                if (order != null) {
                    return datas.size() + 1;
                }
                // With no order yet this falls through to return 0, so no rows are shown.
                break;
            case JcRecyclerview.SHOW:
                if (position == 0) {
                    holder.tv[0].setText((String) order.get("product_name"));
                    holder.tv[1].setText(JcUtils.toTimeYMDHM((String) order.get("service_require_time")));
                    holder.tv[2].setText(JcUtils.getOrderState(this, (String) order.get("state")));
                    holder.tv[3].setText((String) order.get("service_addr"));
                    // The order map must contain "state", since equals is called on its value.
                    holder.tv[4].setVisibility(order.get("state").equals("72") ? View.VISIBLE : View.GONE);
                } else {
                    // Log rows sit one position after the header. For example, position 3 shows
                    // datas entry 2.
                    int logIndex = position - 1;
                    holder.tv[0].setText(JcUtils.toTimeMDHM((String) datas.get(logIndex).get("create_time")));
                    holder.tv[1].setText((String) datas.get(logIndex).get("log_content"));
                }
                break;
            case JcRecyclerview.GETVIEWTYPE:
                return position == 0 ? 0 : 1;
            case JcRecyclerview.CLICK:
                Intent intent = new Intent(this, PayActivity.class);
                // Passes the whole order map as a Serializable extra, and PayActivity reads it
                // back under the same key.
                intent.putExtra("order", order);
                startActivity(intent);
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
    public void refreshData(int itemIndex) {
        // Each refresh restarts the two-step load for this order, whatever itemIndex is.
        addFlag(RestApi.order_get(orders_id), 0);
    }

    @Override
    public void clearData() {
        // Clearing order makes GETDATACOUNT return 0 and bHideLv return true until the next
        // reqType 16 reply.
        order = null;
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        //是否隐藏ListView
        return order == null;
    }

    @Override
    public boolean bRefreshing() {
        // Uses flag 0, the flag both chained requests are sent with.
        return bRefreshing(0);
    }


}
