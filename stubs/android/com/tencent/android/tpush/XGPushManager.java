// 替身：代替信鸽推送 SDK 的 XGPushManager（该 SDK 无法获取）：注册后本设备才收到推送
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
    public static void registerPush(Context context) {
        // This only sets a local flag, while the SDK registers the device with the push service.
        XGPushConfig.prefs(context).edit().putBoolean("registered", true).apply();
        if (XGPushConfig.bDebug) Log.d("XGPush", "registerPush token=" + XGPushConfig.getToken(context));
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().putBoolean("registered", false).apply();
        if (XGPushConfig.bDebug) Log.d("XGPush", "unregisterPush");
    }
}
