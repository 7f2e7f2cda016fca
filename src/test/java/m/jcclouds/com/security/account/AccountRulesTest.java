/*
 * Tests account rules without the network: mobile number validation, the fallback error text, and
 * how a RestActivity screen handles RestNotify events from EventBus. post builds a notify for a
 * flag, with a code and message in extraData, and posts it. The assertions right after each post
 * expect the screen's dialog, toast and logout to have changed already.
 */
package m.jcclouds.com.security.account;

import android.app.Dialog;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.ErrorString;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.activity.PwdModifyActivity;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.UserInfo;
import m.jcclouds.com.security.utils.VerifyHelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountRulesTest extends AppTestBase {
    // 手机号：11 位，1 开头，第二位 3-9；回答里没有 message 时提示 error_unknown
    @Test
    public void mobileAndErrorText() {
        assertTrue(VerifyHelp.isMobileNo("13800000000") && VerifyHelp.isMobileNo("19912345678"));
        // Rejected inputs: second digit 2, ten digits, twelve digits, a +86 prefix, and null.
        for (String s : new String[]{"12800000000", "1380000000", "138000000000", "+8613800000000", null})
            assertFalse(s, VerifyHelp.isMobileNo(s));
        // A reply map without a message, and a null map, both give error_unknown.
        assertEquals(ErrorString.error_unknown, JcHttpErrorCode.getErrorStr(new HashMap()));
        assertEquals(ErrorString.error_unknown, JcHttpErrorCode.getErrorStr(null));
    }

    // 等待框随请求显示，只有自己的请求（flag）回来才交给 dataCallBack 并关掉；槽位请求不显示等待框；1006 退出登录
    @Test
    public void restActivityRoutesItsFlags() throws Exception {
        PwdModifyActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), PwdModifyActivity.class));
        // A flag without a slot opens the waiting dialog, which is taken as the latest dialog.
        screen.addFlag("mine");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // A notify for a flag the screen did not add is ignored: no toast, and the dialog stays
        // open.
        post("other", 1003, "别人的");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(wait.isShowing());
        post("mine", 1003, "我的");
        assertEquals("我的", ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
        // The slot form ties the flag to slot 0, which reports refreshing until its answer comes
        // and opens no dialog.
        screen.addFlag("slot", 0);
        assertTrue(screen.bRefreshing(0) && !wait.isShowing());
        post("slot", 1003, "槽位");
        assertEquals("槽位", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.bRefreshing(0));
        // Store a logged-in session first, so the 1006 path has something to clear.
        UserInfo.save("86 13800000000", "tok", true);
        post("other", 1006, "请先登录");
        assertTrue(screen.isFinishing() && !UserInfo.bLogined());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    private static void post(String flag, int code, String message) {
        // Only flag and extraData vary between calls; the other arguments stay fixed.
        RestNotify notify = new RestNotify(flag, 14, 0, null);
        HashMap hm = new HashMap();
        hm.put("code", code);
        hm.put("message", message);
        notify.extraData = hm;
        EventBus.getDefault().post(notify);
    }
}
