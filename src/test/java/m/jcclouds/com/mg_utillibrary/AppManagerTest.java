/*
 * Checks that AppManager records started activities in order and can finish all but one class. It
 * also checks that StatusPadding pads the named view, and that AppManager exposes the screen size
 * and accent color.
 */
package m.jcclouds.com.mg_utillibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;

import static org.junit.Assert.*;

// AppManager：界面栈、状态栏留白、屏幕尺寸与强调色
public class AppManagerTest extends AppTestBase {
    /**
     * dark = true is expected to set the light-status-bar flag checked below.
     */
    @StatusPadding(dark = true, value = R.id.ll_title)
    public static class Padded extends RestActivityTest.Screen {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_lv);
        }
    }

    @Test
    public void screensAreStackedAndPadded() throws Exception {
        Activity first = start(RestActivityTest.Screen.class);
        Activity top = start(Padded.class);
        assertSame(top, AppManager.getTop());
        // Lookup by class returns only instances of that exact class, here just the first screen,
        // even though Padded extends it.
        assertEquals(Arrays.asList(first), AppManager.getActivitys(RestActivityTest.Screen.class));
        assertTrue(AppManager.bExistActivity(Padded.class));
        // Expected to finish the other screen while leaving the Padded one running.
        AppManager.onlyActivity(Padded.class);
        assertTrue(first.isFinishing());
        assertFalse(top.isFinishing());

        Resources res = top.getResources();
        // Reads the platform's status_bar_height dimen, the amount by which ll_title should be
        // padded.
        int statusHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusHeight > 0);
        assertEquals(statusHeight, top.findViewById(R.id.ll_title).getPaddingTop());
        assertNotEquals(0, top.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // display holds the screen width and height in pixels.
        assertEquals(new Point(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels), AppManager.display);
        assertEquals(0xFFFF6D00, AppManager.accentColor);
    }
}
