/*
 * Covers what a signed-in user does from the main screen's drawer, and how the session ends. Each
 * test begins with signIn, which registers and logs in a fresh mobile number. It then moves
 * between screens with next and checks the static fields of UserInfo, which init reloads from
 * storage.
 */
package m.jcclouds.com.security.account;

import org.junit.Test;

import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.AccountActivity;
import m.jcclouds.com.security.activity.LoginActivity;
import m.jcclouds.com.security.activity.MainActivity;
import m.jcclouds.com.security.activity.OrderListActivity;
import m.jcclouds.com.security.activity.PwdModifyActivity;
import m.jcclouds.com.security.utils.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SessionTest extends AppTestBase {
    // 抽屉里修改密码：原密码错误显示服务器的提示；正确则成功并返回；退出后新密码能登录
    @Test
    public void passwordModifiedFromDrawer() throws Exception {
        MainActivity main = signIn();
        // The username is code, a space, then the mobile; the login form takes only the mobile
        // part.
        String mobile = UserInfo.username.split(" ")[1];
        click(main, R.id.tv_passwordModify);
        PwdModifyActivity modify = next(main, PwdModifyActivity.class);
        type(modify, R.id.et_oldPassword, "wrong");
        type(modify, R.id.et_newPassword, "secret2");
        click(modify, R.id.jcbtn_submit);
        // With a wrong old password, the server's message appears and the screen stays open for
        // another try.
        waitToast("原密码错误");
        type(modify, R.id.et_oldPassword, "secret1");
        click(modify, R.id.jcbtn_submit);
        waitToast(main.getString(R.string.passwordModify) + main.getString(R.string.success));
        // Success finishes the modify screen, which returns to the main screen.
        assertTrue(modify.isFinishing());
        click(main, R.id.tv_logout);
        LoginActivity login = next(main, LoginActivity.class);
        logIn(login, mobile, "secret2");
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    @Test
    public void myAccountShowsTheUser() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.tv_myAccount);
        // The account screen shows the full stored username, code included.
        assertEquals(UserInfo.username, text(next(main, AccountActivity.class), R.id.tv_account));
    }

    // 会话重启（从 SharedPreferences 重读）后仍在；抽屉里退出：只留下登录页，会话清除，保留账号名
    @Test
    public void logoutFromDrawer() throws Exception {
        MainActivity main = signIn();
        String name = UserInfo.username, token = UserInfo.access_token;
        UserInfo.init(main);
        // The reloaded values must equal the ones held in memory before init.
        assertTrue(name.equals(UserInfo.username) && token.equals(UserInfo.access_token) && UserInfo.bSet);
        click(main, R.id.tv_logout);
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
        UserInfo.init(main);
        // After logout, init finds no session and bSet is false.
        assertFalse(UserInfo.bLogined() || UserInfo.bSet);
        assertEquals(name, UserInfo.username);
    }

    // 登录后的请求被回答 1007（token 失效）：提示服务器的话并退出到登录页
    @Test
    public void invalidTokenLogsOut() throws Exception {
        MainActivity main = signIn();
        // The token is swapped for one the stub server does not know, so the next request is
        // answered with 1007.
        UserInfo.save(UserInfo.username, "stale", true);
        click(main, R.id.tv_myOrder);
        OrderListActivity orders = next(main, OrderListActivity.class);
        waitToast("登录已失效，请重新登录");
        // Both the main and order screens finish, and the login screen is started from the order
        // screen.
        assertTrue(main.isFinishing() && orders.isFinishing() && !UserInfo.bLogined());
        next(orders, LoginActivity.class);
    }
}
