/*
 * Checks the manifest wiring: AppStart.launch yields a SysApplication and a LoginActivity, whose
 * visible texts include the login_immediate caption, and SysApplication.versionName is 1.0.
 */
package m.jcclouds.com.security;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import m.jcclouds.com.security.activity.LoginActivity;
import m.jcclouds.com.security.utils.SysApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // 按 manifest 启动：Application 是 SysApplication，launcher 是登录页
    @Test
    public void launcherIsLoginScreen() throws Exception {
        Activity activity = AppStart.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SysApplication);
        assertEquals(LoginActivity.class, activity.getClass());
        List<String> texts = AppStart.visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
        // The message is the full list of visible texts, shown if the caption is missing.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.login_immediate)));
        assertEquals("1.0", SysApplication.versionName);
    }
}
