package m.jcclouds.com.security.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.LoginActivity;

public class JcUtils {
    /**
     * The input must be compact digits: the first 14 characters are split 4-2-2 and 2-2-2 into
     * "yyyy-MM-dd  HH:mm:ss", with two spaces. Extra characters are ignored, shorter input returns
     * "", and null throws.
     */
    public static String toTimeYMDHMS(String httpTime) {
        String s = "";
        if (httpTime.length() >= 14)
            s = httpTime.substring(0, 4) + "-" + httpTime.substring(4, 6) + "-" + httpTime.substring(6, 8) + "  " + httpTime.substring(8, 10) + ":" + httpTime.substring(10, 12) + ":" + httpTime.substring(12, 14);
        return s;
    }

    /**
     * This needs 12 characters and drops the seconds.
     */
    public static String toTimeYMDHM(String httpTime) {
        String s = "";
        if (httpTime.length() >= 12)
            s = httpTime.substring(0, 4) + "-" + httpTime.substring(4, 6) + "-" + httpTime.substring(6, 8) + "  " + httpTime.substring(8, 10) + ":" + httpTime.substring(10, 12);
        return s;
    }

    /**
     * This also needs 12 characters. It skips the 4-character year and uses characters 4 to 11.
     */
    public static String toTimeMDHM(String httpTime) {
        String s = "";
        if (httpTime.length() >= 12)
            s = httpTime.substring(4, 6) + "-" + httpTime.substring(6, 8) + "  " + httpTime.substring(8, 10) + ":" + httpTime.substring(10, 12);
        return s;
    }

    /**
     * Each R.array.logType entry is "key:label". The label of the first entry whose key equals
     * httpType is returned. If nothing matches, or httpType is null, the result is "". A label is
     * cut at its first colon.
     */
    public static String getLogType(Context context,String httpType) {
        if (httpType != null) {
            String[] logtypelist = context.getResources().getStringArray(R.array.logType);
            for (String s : logtypelist) {
                String[] log = s.split(":");
                if (httpType.equals(log[0])) {
                    return log[1];
                }
            }
        }
        return "";
    }

    /**
     * This is the same key:label lookup over R.array.orderState.
     */
    public static String getOrderState(Context context,String httpType) {
        if (httpType != null) {
            String[] orderStates = context.getResources().getStringArray(R.array.orderState);
            for (String s : orderStates) {
                String[] state = s.split(":");
                if (httpType.equals(state[0])) {
                    return state[1];
                }
            }
        }
        return "";
    }

    // 退出后登录
    public static void logout(String reason) {
        // Nothing happens unless the user is logged in and an activity is on top. The session is
        // cleared before the login screen is started.
        if (UserInfo.bLogined()) {
            Activity activity = AppManager.getTop();
            if (activity != null) {
                UserInfo.logout();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                AppManager.onlyActivity(LoginActivity.class);
                // The toast is shown only when a reason is given.
                if (reason != null)
                    JcToastUtils.show(reason);
            }
        }
    }
}
