/*
 * Shared base for app flow tests. A static in-process stub server is started once, on the port
 * taken from server_url. Activities are started through ActivityControllers that are recorded per
 * test, and helpers click, type and pump the main looper until a condition, such as a toast,
 * holds. register, logIn and signIn chain these helpers into full account flows against the stub
 * server. After each test it waits for JcHttpRequest's pending requests to drain, then destroys
 * the recorded activities, newest first.
 */
package m.jcclouds.com.security;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.security.activity.LoginActivity;
import m.jcclouds.com.security.activity.MainActivity;
import m.jcclouds.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 任务测试的共同基础：进程内的桩服务器、从 launcher 启动 App、打开下一个页面、等待回应
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test class in the run; it is started by the first test
     * and never reset.
     */
    protected static StubServer server;
    /**
     * Counter added in newMobile, so calls within the same microsecond still give different
     * numbers.
     */
    private static int mobileSeq;
    /**
     * Controllers for the activities this test started, in start order, for closeScreens to tear
     * down.
     */
    private final ArrayList<ActivityController> controllers = new ArrayList<>();

    // 桩服务器按 App 的 server_url 设置在本机启动
    @Before
    public void startServer() throws Exception {
        if (server == null)
            server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    @After
    public void closeScreens() throws Exception {
        // 等在途的请求回来再结束：主线程队列在测试之间清空，留下的 EventBus 投递会卡住之后的测试
        Field pending = JcHttpRequest.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        waitFor(() -> ((List) pending.get(null)).isEmpty());
        // The short sleep and the extra idle give deliveries posted as the last request finished a
        // chance to be queued and run before the screens are destroyed.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first, the reverse of the order the screens opened; activities that already
        // finished themselves are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController controller = controllers.get(i);
            if (!((Activity) controller.get()).isDestroyed())
                controller.pause().stop().destroy();
        }
    }

    // 像 Android 一样从 launcher 启动
    protected Activity launch() throws Exception {
        return start(AppStart.launchIntent());
    }

    protected <T extends Activity> T start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        // Runs work the activity posted during startup before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecked cast: the caller's T must match the class named in the intent.
        return (T) controller.get();
    }

    // 打开 from 启动的下一个页面
    protected <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // getNextStartedActivity removes the recorded intent, so each started screen can be taken
        // only once this way.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    // 运行主线程，直到条件成立（网络回应经 EventBus 回到主线程）
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each round idles the looper, checks the condition, then sleeps 20 ms
        // so network threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // Fails the test once the deadline passes instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // for an unclickable id.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String newMobile() {
        // "139" plus eight zero-padded digits; for example, 12345678901 microseconds with counter
        // 0 gives 12345678901 % 100000000 = 45678901, so the number is 13945678901.
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + mobileSeq++) % 100000000);
    }

    // 注册页：取验证码（服务器打印的码），注册
    protected void register(LoginActivity login, String mobile, String password) throws Exception {
        click(login, R.id.cb_register);
        type(login, R.id.et_mobile, mobile);
        click(login, R.id.tv_verification);
        waitToast(login.getString(R.string.msgSended));
        // The code comes from the stub server, which records what it issued for this mobile.
        type(login, R.id.et_verification, server.lastCode(mobile));
        type(login, R.id.et_password, password);
        click(login, R.id.jcbtn_login);
        waitToast(login.getString(R.string.register) + login.getString(R.string.success));
    }

    // 登录页：填写并登录
    protected void logIn(LoginActivity login, String mobile, String password) {
        click(login, R.id.cb_login);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.jcbtn_login);
    }

    // 新用户从启动开始注册、登录，到主页
    protected MainActivity signIn() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        String mobile = newMobile();
        register(login, mobile, "secret1");
        logIn(login, mobile, "secret1");
        // A successful login finishes the login screen, and only then is the main screen's intent
        // looked up.
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    // 按类打开一个页面（也可以是测试里声明的页面）
    protected <T extends Activity> T start(Class<T> cls) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }
}
