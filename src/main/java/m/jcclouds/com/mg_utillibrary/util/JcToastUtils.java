/*
 * Shows short toasts from anywhere through an application context that init stores once; init must
 * run before any call to show.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局短提示
 */
public class JcToastUtils {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
