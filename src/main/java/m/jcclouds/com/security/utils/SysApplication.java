/*
 * Runs once per process before any activity and initialises the shared static helpers in order:
 * version info, toast context, server URL, saved login, push and location.
 */
package m.jcclouds.com.security.utils;

import android.app.Application;
import android.content.pm.PackageManager;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.util.AsyncFileDelete;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.security.push.PushHelp;

public class SysApplication extends Application {
    public static String versionName, packageName;

    @Override
    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        try {
            // versionName stays null if the package lookup fails; the exception is only printed.
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JcToastUtils.init(this);
        // RestApi and UserInfo must be initialised here because later requests read their static
        // state.
        RestApi.init(this);
        UserInfo.init(this);
        PushHelp.init(this);
        JcLocation.init(this);
        // 初始化图片缓存目录，之后的调用传 null
        AsyncFileDelete.getOutPutMediaFile(this);
        // token 失效时退出登录
        RestActivity.setIntercept(new CommonNotify.EventIntercept());
    }
}
