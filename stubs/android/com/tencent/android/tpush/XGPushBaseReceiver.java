// 替身：代替信鸽推送 SDK 的 XGPushBaseReceiver（该 SDK 无法获取）。
// 推送是发给 manifest 中接收器的广播（action PUSH_MESSAGE，extras content / title / custom_content），
// 设备已注册推送时交给 onTextMessage。
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    private static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only push-message broadcasts reach this class. Unlike the SDK, this stub never calls the
        // register, unregister, tag or notification callbacks.
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction()) && XGPushConfig.prefs(context).getBoolean("registered", false)) {
            XGPushTextMessage message = new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("custom_content"));
            if (XGPushConfig.bDebug) Log.d("XGPush", "receive " + message);
            onTextMessage(context, message);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
