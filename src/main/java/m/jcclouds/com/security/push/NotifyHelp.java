package m.jcclouds.com.security.push;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.security.activity.MessageActivity;
import m.jcclouds.com.security.activity.OrderDetailActivity;
import m.jcclouds.com.security.utils.CommonNotify;

import org.greenrobot.eventbus.EventBus;

public class NotifyHelp {
    private static ArrayList<String> noReadOrders = new ArrayList<>();

    /**
     * The same order id always maps to the same int. Different ids can share a hash.
     */
    public static int getOrderNotifyID(String orders_id) {
        return orders_id.hashCode();
    }

    public static void notifyOrder(String orders_id) {
        boolean bExist = false;
        // 订单页面是否存在
        ArrayList<Activity> activities = AppManager.getActivitys(OrderDetailActivity.class);
        for (Activity activity : activities) {
            String orders_id_tmp = activity.getIntent().getStringExtra("orders_id");
            if (orders_id_tmp.equals(orders_id)) {
                bExist = true;
                break;
            }
        }
        // 消息页面是否存在
        if (!AppManager.bExistActivity(MessageActivity.class) && !bExist) {
            // 订单是否已在未读列表
            for (String s : noReadOrders) {
                if (s.equals(orders_id)) {
                    bExist = true;
                    break;
                }
            }
            // 不存在加到列表里
            if (!bExist) {
                noReadOrders.add(orders_id);
            }
        }
        // 通知订单状态改变
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_CHANGE, orders_id));
        // 显示订单提示
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_READ_CHECK));
    }

    /**
     * This returns the shared list itself, so caller changes alter the unread state.
     */
    public static ArrayList<String> getNoReadOrders() {
        return noReadOrders;
    }

    public static void clearNoReadOrders() {
        noReadOrders.clear();
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_READ_CHECK));
    }

    /**
     * Every copy of the id is removed, then listeners are asked to recheck unread state.
     */
    public static void rmNoReadOrders(String orders_id) {
        Iterator<String> iterator = noReadOrders.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.equals(orders_id)) {
                iterator.remove();
            }
        }
        EventBus.getDefault().post(new CommonNotify(CommonNotify.CN_ORDER_READ_CHECK));
    }
}
