// 替身：代替信鸽推送 SDK 的 XGPushConfig（该 SDK 无法获取）：设备 token 首次取用时生成并保存在 SharedPreferences
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
    static boolean bDebug;

    public static void enableDebug(Context context, boolean debug) {
        bDebug = debug;
    }

    public static String getToken(Context context) {
        SharedPreferences sp = prefs(context);
        String token = sp.getString("token", null);
        // The token is a random value made and kept on the device, while the SDK gets its token
        // from the push service.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        return token;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }
}
