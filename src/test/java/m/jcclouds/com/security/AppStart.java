/*
 * Static helpers start the app the way the launcher does and collect what a screen displays; a
 * test prints both. launchIntent asks the package manager for the app's launch intent, and launch
 * resolves the intent's activity class and sets it up. visibleTexts walks a view tree depth first,
 * gathering text from views that are shown.
 */
package m.jcclouds.com.security;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// 启动：Robolectric 按 manifest 建好 Application，再打开 launcher 页面，打印它显示的文字
// mvn -q test -Dtest=AppStart
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static Activity launch() throws Exception {
        Intent intent = launchIntent();
        // The class comes by reflection from the intent's component, so the launcher activity need
        // not be named here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through creation to resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static List<String> visibleTexts(View view, List<String> out) {
        // A view that is not shown is skipped along with its whole subtree; isShown also requires
        // every ancestor to be visible.
        if (!view.isShown())
            return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText contributes its hint in brackets instead, so a blank field with
            // hint X adds "[X]".
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null)
                text = "[" + ((EditText) view).getHint() + "]";
            if (text.length() > 0)
                out.add(text.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
        // out is filled and also returned, so a caller can pass a new list and use the result
        // directly.
        return out;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " -> " + activity.getClass().getSimpleName());
        for (String text : visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>()))
            System.out.println("  " + text);
    }
}
