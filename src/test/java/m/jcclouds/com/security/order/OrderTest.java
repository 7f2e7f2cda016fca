/*
 * Tests of the paged my-orders list, the order detail with its logs, and payment. Orders are
 * created through the app's own RestApi; an EventBus subscriber collects the orders_id of each
 * answer with reqType 10, and createOrders waits until n new ids arrive. operatorNext moves an
 * order to its next state on the server. After each test the subscriber is unregistered and the
 * PayTask test answer is set back to not paid.
 */
package m.jcclouds.com.security.order;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.MainActivity;
import m.jcclouds.com.security.activity.OrderDetailActivity;
import m.jcclouds.com.security.activity.OrderListActivity;
import m.jcclouds.com.security.activity.PayActivity;
import m.jcclouds.com.security.utils.RestApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// 我的订单（分页）、订单详情与动态、支付（支付宝替身、微信不支持）
public class OrderTest extends AppTestBase {
    /**
     * Synchronized because answers are added on whatever thread posts them while the test thread
     * reads the size.
     */
    private final List<String> created = Collections.synchronizedList(new ArrayList<String>());

    @Subscribe
    public void onAnswer(RestNotify n) {
        // Other request types are ignored; the id is taken from extraData's data map.
        if (n.reqType == 10)
            created.add((String) ((HashMap) ((HashMap) n.extraData).get("data")).get("orders_id"));
    }

    @After
    public void reset() {
        EventBus.getDefault().unregister(this);
        PayTask.answerPaidForTest(false);
    }

    // 用 App 自己的 RestApi 下 n 个单，等全部回应
    private void createOrders(int n) throws Exception {
        // EventBus refuses a second registration of the same subscriber, so this registers only
        // once per test.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Counting from the current size lets repeated calls add up.
        int want = created.size() + n;
        for (int i = 0; i < n; i++)
            RestApi.order_create("110101", "地址" + i, "20240102030400", "", "39.9", "116.4", "");
        waitFor(() -> created.size() == want);
    }

    // 运营后台把订单推进到下一状态
    private static void operatorNext(String id) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        HttpURLConnection c = (HttpURLConnection) new URL(base + "operator/orders/" + id + "/next").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    private static RecyclerView rows(Activity a) throws Exception {
        RecyclerView rcy = a.findViewById(R.id.rcy);
        // More than one item means at least one real row beside the footer.
        waitFor(() -> rcy.getAdapter().getItemCount() > 1);
        return rcy;
    }

    // 第 row 个可见行里 id 的文字（重新加载中只有底部时为空）
    private static String cell(RecyclerView rcy, int row, int id) {
        // Idling lets pending layout run first; row is a visible child index, not an adapter
        // position.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        TextView tv = rcy.getChildAt(row).findViewById(id);
        return tv == null ? "" : tv.getText().toString();
    }

    private MainActivity signInMyOrders(int n) throws Exception {
        MainActivity main = signIn();
        createOrders(n);
        click(main, R.id.tv_myOrder);
        return main;
    }

    @Test
    public void myOrdersPageOnFooterAndOpenDetail() throws Exception {
        MainActivity main = signInMyOrders(21);
        OrderListActivity list = next(main, OrderListActivity.class);
        RecyclerView rcy = rows(list);
        assertEquals(20 + 1, rcy.getAdapter().getItemCount());   // 一页 20 行 + 底部
        assertEquals("待审核", cell(rcy, 0, R.id.tv_3));
        assertEquals("2024-01-02  03:04", cell(rcy, 0, R.id.tv_2));
        rcy.scrollToPosition(20);
        waitFor(() -> rcy.getAdapter().getItemCount() == 21 + 1);
        rcy.scrollToPosition(21);   // 再到底部：重取第 2 页，没有更多，不重复
        waitFor(() -> cell(rcy, rcy.getChildCount() - 1, R.id.tv_1).equals(list.getString(R.string.loadfinish)));
        assertEquals(21 + 1, rcy.getAdapter().getItemCount());
        rcy.scrollToPosition(0);
        String addr = cell(rcy, 0, R.id.tv_4);
        rcy.getChildAt(0).performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        RecyclerView head = rows(detail);
        assertEquals(addr, cell(head, 0, R.id.tv_4));
        assertEquals(View.GONE, head.getChildAt(0).findViewById(R.id.tv_5).getVisibility());
    }

    @Test
    public void payAnOrderAwaitingPayment() throws Exception {
        MainActivity main = signInMyOrders(1);
        OrderListActivity list = next(main, OrderListActivity.class);
        RecyclerView rcy = rows(list);
        // The list still shows the old state because it has not reloaded.
        for (int i = 0; i < 3; i++) operatorNext(created.get(0));   // 10 → 20 → 50 → 72
        assertEquals("待审核", cell(rcy, 0, R.id.tv_3));
        rcy.getChildAt(0).performClick();
        OrderDetailActivity detail = next(list, OrderDetailActivity.class);
        RecyclerView logs = rows(detail);
        // One head row plus four log rows for the four states.
        assertEquals(1 + 4, logs.getAdapter().getItemCount());
        assertEquals("待支付", cell(logs, 0, R.id.tv_3));
        assertEquals("安保巡逻：服务已结束，费用80元，请支付", cell(logs, 1, R.id.tv_2));
        logs.getChildAt(0).findViewById(R.id.tv_5).performClick();

        PayActivity pay = next(detail, PayActivity.class);
        assertEquals("合计:  80元", text(pay, R.id.tv_total));
        assertEquals("80元/小时", text(pay, R.id.tv_price));
        assertTrue(text(pay, R.id.tv_serviceEnd).matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
        // No payment is confirmed yet, so the first attempt fails.
        click(pay, R.id.tv_goPay);
        waitToast(pay.getString(R.string.payfail));
        click(pay, R.id.tv_wx);
        click(pay, R.id.tv_goPay);
        waitToast(pay.getString(R.string.noSupport));
        click(pay, R.id.tv_ali);
        // From here PayTask reports the payment as made, so Alipay succeeds and the pay screen
        // finishes.
        PayTask.answerPaidForTest(true);
        click(pay, R.id.tv_goPay);
        waitToast(pay.getString(R.string.paysuccess));
        assertTrue(pay.isFinishing());
        waitFor(() -> cell(rcy, 0, R.id.tv_3).equals("待支付"));   // 打开的订单列表已重新加载
    }
}
