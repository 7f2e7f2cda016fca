/*
 * Base activity for every screen: onCreate pushes the instance onto a shared static stack and
 * refreshes the static screen size and accent colour, and onDestroy removes it and closes the wait
 * dialog. Static helpers search that stack by exact class, return the newest entry, or finish
 * every activity of another class. setContentView(int) also applies the status-bar inset that a
 * subclass declares with @StatusPadding.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;

/**
 * 所有界面的基类：屏幕尺寸、主题强调色、界面栈、等待框、状态栏留白
 */
public abstract class AppManager extends Activity {
    //屏幕尺寸
    public static Point display = new Point();
    //主题的colorAccent
    public static int accentColor;
    //已打开的界面，按打开顺序
    private static ArrayList<Activity> activityStack = new ArrayList<>();

    //界面存活期间为true，销毁后为false
    public boolean valid;
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valid = true;
        activityStack.add(this);
        // The field is static, so each onCreate overwrites it and all screens share the latest
        // size.
        getWindowManager().getDefaultDisplay().getSize(display);
        TypedValue typedValue = new TypedValue();
        // If the theme has no colorAccent, the previous value is kept, which starts at 0.
        if (getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, typedValue, true))
            accentColor = typedValue.data;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This runs after inflation because the target view is found by id. The
        // setContentView(View) overloads are not overridden, so they apply no padding.
        applyStatusPadding();
    }

    /**按界面类的@StatusPadding把指定view顶部留出状态栏高度*/
    private void applyStatusPadding() {
        StatusPadding statusPadding = getClass().getAnnotation(StatusPadding.class);
        if (statusPadding == null)
            return;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        //dark:状态栏图标用深色
        if (statusPadding.dark())
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);

        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        // The annotated id must exist in this layout, or findViewById returns null.
        View view = findViewById(statusPadding.value());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows, since MATCH_PARENT and WRAP_CONTENT are negative. For
        // example, 144px plus a 72px bar becomes 216px, so the added padding does not squeeze the
        // content.
        if (lp != null && lp.height > 0)
            lp.height += statusHeight;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**显示等待框，text为空时显示"加载中"*/
    public void dialogWait(String text) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setCanceledOnTouchOutside(false);
        }
        waitDialog.setMessage(TextUtils.isEmpty(text) ? getString(R.string.loading) : text);
        if (!waitDialog.isShowing())
            waitDialog.show();
    }

    public void dialogWaitDismiss() {
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        valid = false;
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        dialogWaitDismiss();
        activityStack.remove(this);
        super.onDestroy();
    }

    /**已打开的指定类界面*/
    public static ArrayList<Activity> getActivitys(Class cls) {
        ArrayList<Activity> result = new ArrayList<>();
        for (Activity activity : activityStack) {
            // Classes must match exactly, so subclasses of cls are not counted.
            if (activity.getClass() == cls)
                result.add(activity);
        }
        return result;
    }

    public static boolean bExistActivity(Class cls) {
        return !getActivitys(cls).isEmpty();
    }

    /**最后打开的界面，没有时为null*/
    public static Activity getTop() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /**关闭所有不是cls类的界面*/
    public static void onlyActivity(Class cls) {
        // The loop runs over a copy so changes to the stack cannot disturb it; finished activities
        // leave the stack later, in their own onDestroy.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass() != cls)
                activity.finish();
        }
    }
}
