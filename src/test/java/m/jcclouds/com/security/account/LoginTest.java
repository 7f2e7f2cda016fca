/*
 * Runs the login screen's flows end to end against the stub server: picking a country code,
 * registering with the code the server issued, refusing bad input, the 60-second resend countdown,
 * resetting a forgotten password, and toggling password visibility. Each test launches from the
 * launcher, drives views with AppTestBase's click and type helpers, and waits for toasts or for
 * the screen to finish, because replies reach the main looper later. One check reads the stub
 * server's private accounts map by reflection to compare the push token stored for the user.
 */
package m.jcclouds.com.security.account;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.LoginActivity;
import m.jcclouds.com.security.activity.MainActivity;
import m.jcclouds.com.security.utils.UserInfo;
import m.jcclouds.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /**
     * Shortcut for reading an app string resource, used in toast and label comparisons.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // 国家码从弹出列表选 +852，注册后回到登录页，登录：token 保存、推送 token 绑定到账号、抽屉显示用户
    @Test
    public void newUserRegistersAndLogsIn() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        click(login, R.id.tv_country);
        // The country list is in the content of the latest popup window, in the view with id rcy.
        ViewGroup rcy = shadowOf(login.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rcy);
        // One row per countryCode entry; row 1 is expected to be +852.
        assertEquals(login.getResources().getStringArray(R.array.countryCode).length, rcy.getChildCount());
        assertTrue(rcy.getChildAt(1).performClick());
        assertEquals("+852", text(login, R.id.tv_country));
        assertFalse(shadowOf(login.getApplication()).getLatestPopupWindow().isShowing());
        String mobile = newMobile();
        register(login, mobile, "secret1");
        logIn(login, mobile, "secret1");
        waitFor(login::isFinishing);
        MainActivity main = next(login, MainActivity.class);
        // The username is stored as code, a space, then the mobile, with 852 and no plus sign.
        assertEquals("852 " + mobile, UserInfo.username);
        assertTrue(UserInfo.bLogined() && UserInfo.bSet);
        Field accounts = StubServer.class.getDeclaredField("accounts"); // 服务器为账号保存的推送 token
        accounts.setAccessible(true);
        // Index 1 of the stub server's account entry is expected to hold the push token the device
        // reported.
        assertEquals(XGPushConfig.getToken(main), ((Map<String, String[]>) accounts.get(server)).get(UserInfo.username)[1]);
        assertEquals(s(R.string.user) + UserInfo.username, text(main, R.id.tv_username));
    }

    // 有空项时按钮不可用；手机号格式不对时提示 invalid_mobile
    @Test
    public void loginRefusesBadInput() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.et_mobile, "1234");
        // With only the mobile filled in, the button stays disabled.
        assertFalse(login.findViewById(R.id.jcbtn_login).isEnabled());
        type(login, R.id.et_password, "secret1");
        click(login, R.id.jcbtn_login);
        // The toast is checked without waiting, so the four-digit mobile is refused during the
        // click itself.
        assertEquals(s(R.string.invalid_mobile), ShadowToast.getTextOfLatestToast());
    }

    // 先取验证码；取码后按钮倒计时 60 秒且不可用；验证码错误显示服务器的提示；注册成功回到登录页
    @Test
    public void registerNeedsTheSentCode() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        String mobile = newMobile();
        click(login, R.id.cb_register);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_verification, "1");
        type(login, R.id.et_password, "secret1");
        // Every field is filled but no code has been requested, so the screen answers with
        // getCodeFirst.
        click(login, R.id.jcbtn_login);
        assertEquals(s(R.string.getCodeFirst), ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_verification);
        waitToast(s(R.string.msgSended));
        // The countdown label starts at 60 followed by the seconds suffix.
        assertEquals("60" + s(R.string.second), text(login, R.id.tv_verification));
        // After 59 virtual seconds the countdown is still running; the next click submits the
        // wrong code "1".
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(login.findViewById(R.id.tv_verification).isEnabled());
        click(login, R.id.jcbtn_login);
        // The server's own message is shown as the toast.
        waitToast("验证码错误");
        type(login, R.id.et_verification, server.lastCode(mobile));
        click(login, R.id.jcbtn_login);
        waitToast(s(R.string.register) + s(R.string.success));
        // After success the screen is back in login mode, which shows in the button caption.
        assertEquals(s(R.string.login_immediate), text(login, R.id.jcbtn_login));
        // Two more seconds (59 + 2 > 60) end the countdown, which restores the label and enables
        // the button.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(s(R.string.getVerification), text(login, R.id.tv_verification));
        assertTrue(login.findViewById(R.id.tv_verification).isEnabled());
    }

    // 找回密码：返回键和 title_left 离开；重置后旧密码得到服务器的提示，新密码能登录
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        String mobile = newMobile();
        register(login, mobile, "secret1");
        click(login, R.id.tv_forgetpwd);
        assertEquals(s(R.string.getpassword), text(login, R.id.title_center));
        // In forgot-password mode, back returns to login mode instead of closing the screen.
        login.onBackPressed();
        assertEquals(s(R.string.login), text(login, R.id.title_center));
        click(login, R.id.tv_forgetpwd);
        click(login, R.id.title_left);
        assertEquals(s(R.string.login), text(login, R.id.title_center));
        // Waits out the countdown left from registration, so a new code can be requested.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        click(login, R.id.tv_forgetpwd);
        click(login, R.id.tv_verification);
        waitToast(s(R.string.msgSended));
        type(login, R.id.et_verification, server.lastCode(mobile));
        type(login, R.id.et_password, "secret2");
        click(login, R.id.jcbtn_login);
        waitToast(s(R.string.resetPassword) + s(R.string.success));
        // The old password now gets the server's error, and the new one logs in.
        logIn(login, mobile, "secret1");
        waitToast("密码错误");
        logIn(login, mobile, "secret2");
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    // 点密码框右侧的眼睛：明文/密文与图标来回切换
    @Test
    public void eyeShowsAndHidesPassword() throws Exception {
        TextView et = launch().findViewById(R.id.et_password);
        for (int icon : new int[]{R.mipmap.visible, R.mipmap.invisible}) {
            // x is the centre of the right compound drawable: for example, width 300, right
            // padding 10 and icon 40 give 300 - 10 - 20 = 270.
            int x = et.getWidth() - et.getPaddingRight() - et.getCompoundDrawables()[2].getBounds().width() / 2;
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                ((ViewGroup) et.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, et.getHeight() / 2, 0));
            // The first tap shows the visible icon with plain text, and the second brings back the
            // invisible icon with password input.
            assertEquals(icon == R.mipmap.invisible, (et.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
            assertEquals(icon, shadowOf(et.getCompoundDrawables()[2]).getCreatedFromResId());
        }
    }
}
