package m.jcclouds.com.security.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.JsHelper;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.OrderDetailActivity;

public class MessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        Log.i("", "[jpush]onNotifactionShowedResult");
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.i("", "[jpush]onUnregisterResult");
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.i("", "[jpush]onSetTagResult");
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.i("", "[jpush]onDeleteTagResult");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        Log.i("", "[jpush]onNotifactionClickedResult");
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        Log.i("", "[jpush]onRegisterResult");
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.i("", "onTextMessage=" + message);
        try {
            // 接收自定义行为提示推送
            HashMap customContent = (HashMap) JsHelper.parse(message.getCustomContent());
            boolean bNotify = true;
            String method = (String) customContent.get("method");
            // 订单状态提示
            if (method.equals("orders.create") || method.equals("orders.audit.yes") || method.equals("orders.audit.no")
                    || method.equals("orders.servicing") || method.equals("orders.pay.success") || method.equals("orders.service.finish")) {
                ArrayList<Activity> activities = AppManager.getActivitys(OrderDetailActivity.class);
                String orders_id = (String) customContent.get("orders_id");
                for (Activity activity : activities) {
                    String orders_id_tmp = activity.getIntent().getStringExtra("orders_id");
                    if (orders_id_tmp.equals(orders_id)) {
                        bNotify = false;
                        break;
                    }
                }
                if (bNotify) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orders_id", orders_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);               //注意本行的FLAG设置
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(R.string.app_name))
                            .setContentText((String) customContent.get("alert"))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(context, NotifyHelp.getOrderNotifyID(orders_id), intent, PendingIntent.FLAG_UPDATE_CURRENT));          //注意，此处指定的是点击通知栏后显示的页面
                    manager.notify(NotifyHelp.getOrderNotifyID(orders_id), builder.build());
                }
                NotifyHelp.notifyOrder(orders_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
