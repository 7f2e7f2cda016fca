/*
 * Keeps the logged-in user's name, token and push-binding flag in static fields mirrored to the
 * "userinfo" SharedPreferences file. init loads them and must run before save.
 */
package m.jcclouds.com.security.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 登录用户信息，保存在 SharedPreferences 中，重启后仍有效
 */
public class UserInfo {
    public static String username, access_token;
    // 是否已绑定推送终端
    public static boolean bSet;
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        username = sp.getString("username", null);
        access_token = sp.getString("access_token", null);
        bSet = sp.getBoolean("bSet", false);
    }

    public static void save(String name, String token, boolean bSet) {
        username = name;
        access_token = token;
        UserInfo.bSet = bSet;
        // apply writes asynchronously, but the static fields above already hold the new values.
        sp.edit().putString("username", name).putString("access_token", token).putBoolean("bSet", bSet).apply();
    }

    public static boolean bLogined() {
        // A null or empty token means logged out.
        return !TextUtils.isEmpty(access_token);
    }

    // 退出登录：清除会话，保留账号名
    public static void logout() {
        save(username, null, false);
    }
}
