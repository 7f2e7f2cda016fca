/*
 * Lets the user pay for an order passed in as a Serializable "order" extra, choosing between two
 * methods of which only one proceeds. With the tv_ali method chosen, go-pay requests a signed
 * order string through orderSign_ali. The reqType 18 reply passes the sign to payV2, which runs
 * the blocking PayTask call on a new thread and posts the result map to mHandler. A "9000"
 * resultStatus is treated as success: gotoSuccess posts CN_ORDER_CHANGE with the order id, which
 * makes the order screens reload, and closes this one.
 */
package m.jcclouds.com.security.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.EventBus;

@StatusPadding(dark = false, value = R.id.ll_title)
public class PayActivity extends RestActivity implements View.OnClickListener {


    private TextView tv_right, title_center;
    private ImageView title_left, title_right;
    /**
     * Rows for the two payment methods. Their right-hand drawable marks which one is selected.
     */
    private TextView tv_ali, tv_wx;
    private Drawable drawable_ali, drawable_wx, drawable_no, drawable_yes;
    /**
     * 1 selects the tv_wx row and 2 the tv_ali row. It starts at 2.
     */
    private int payType = 2;
    private HashMap order;
    /**
     * Message code used to carry the PayTask result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 0;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    //获取支付宝那边的数据
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    //判断支付是否成功了
                    if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                        JcToastUtils.show(getString(R.string.paysuccess));
                        gotoSuccess();
                    } else {
                        JcToastUtils.show(getString(R.string.payfail));
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The order map must hold the keys initUI and gotoSuccess read, since toString is called
        // on several of the values.
        order = (HashMap) getIntent().getSerializableExtra("order");

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.pay));

        tv_ali = (TextView) findViewById(R.id.tv_ali);
        tv_ali.setOnClickListener(this);
        tv_wx = (TextView) findViewById(R.id.tv_wx);
        tv_wx.setOnClickListener(this);
        findViewById(R.id.tv_goPay).setOnClickListener(this);

        initUI();
        // initUI must run first, because refreshPay uses the drawables it loads.
        refreshPay();
    }


    /**
     * Puts drawable_yes on the selected row and drawable_no on the other. Any other payType leaves
     * both rows unchanged.
     */
    private void refreshPay() {
        if (payType == 1) {
            tv_ali.setCompoundDrawables(drawable_ali, null, drawable_no, null);
            tv_wx.setCompoundDrawables(drawable_wx, null, drawable_yes, null);
        } else if (payType == 2) {
            tv_ali.setCompoundDrawables(drawable_ali, null, drawable_yes, null);
            tv_wx.setCompoundDrawables(drawable_wx, null, drawable_no, null);
        }
    }

    private void initUI() {
        drawable_ali = getDrawable(R.mipmap.pay);
        // setCompoundDrawables draws each drawable at its own bounds, so each one is first sized
        // to its intrinsic width and height.
        drawable_ali.setBounds(0, 0, drawable_ali.getIntrinsicWidth(), drawable_ali.getIntrinsicHeight());

        drawable_wx = getDrawable(R.mipmap.wx);
        drawable_wx.setBounds(0, 0, drawable_wx.getIntrinsicWidth(), drawable_wx.getIntrinsicHeight());

        drawable_no = getDrawable(R.mipmap.pay_no);
        drawable_no.setBounds(0, 0, drawable_no.getIntrinsicWidth(), drawable_no.getIntrinsicHeight());

        drawable_yes = getDrawable(R.mipmap.pay_yes);
        drawable_yes.setBounds(0, 0, drawable_yes.getIntrinsicWidth(), drawable_yes.getIntrinsicHeight());

        ((TextView)findViewById(R.id.tv_total)).setText(getString(R.string.total)+":  "+order.get("fix_cost")+getString(R.string.rmb));
        ((TextView)findViewById(R.id.tv_price)).setText(order.get("price") + getString(R.string.rmbPerHour));
        ((TextView)findViewById(R.id.tv_serviceStart)).setText(JcUtils.toTimeYMDHMS(order.get("service_begin_time").toString()));
        ((TextView)findViewById(R.id.tv_serviceEnd)).setText(JcUtils.toTimeYMDHMS(order.get("service_end_time").toString()));
    }

    private void gotoSuccess() {
        // OrderDetailActivity reloads when this id equals its own, and the list screens reload on
        // any CN_ORDER_CHANGE.
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, order.get("orders_id").toString()));
        finish();
    }

    //支付功能
    public void payV2(final String orderInfo) {
        //异步任务的写法
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //告诉framwork，我这里要调用支付宝接口
                PayTask alipay = new PayTask(PayActivity.this);
                //接收支付宝接口的返回值
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("", "payresult=" + result);
                //获取返回值，传给handler主线程
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // PayTask is called off the main thread, so the result is handed back through
                // mHandler.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        // Each tap on go-pay that gets a sign starts its own thread.
        payThread.start();
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {
                switch (restNotify.reqType) {
                    case 18:
                        // The sign string from the reply is passed unchanged as the order info for
                        // PayTask.
                        String sign =  ((HashMap)((HashMap)restNotify.extraData).get("data")).get("sign").toString();
                        payV2(sign);
                        break;
                }
            } catch (Exception e) {
                // A reply without data or sign is treated as a failed request.
                e.printStackTrace();
                restNotify.result = JcHttpRequest.RESULT_FAIL;
                restNotify.extraData = null;
            }
        }

        if (restNotify.result == JcHttpRequest.RESULT_FAIL) {
            // On failure a toast is the only feedback, because this screen has no TemplateLv to
            // update.
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.tv_ali:
                payType = 2;
                refreshPay();
                break;
            case R.id.tv_wx:
                payType = 1;
                refreshPay();
                break;
            case R.id.tv_goPay:
                // Only payType 2 sends a request. payType 1 only shows a notice.
                if(payType == 1){
                    JcToastUtils.show(getString(R.string.noSupport));
                }else if(payType == 2){//ali
                    // The sign request's reply is handled in dataCallBack, where reqType 18 starts
                    // the payment.
                    addFlag(RestApi.orderSign_ali(order.get("orders_id"),null));
                }

                break;
        }
    }
}
