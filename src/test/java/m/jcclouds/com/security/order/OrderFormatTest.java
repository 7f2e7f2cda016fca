/*
 * Checks JcUtils turning server times yyyyMMddHHmmss into display text with two spaces between
 * date and time, giving empty text when the input is too short, and mapping order state and log
 * type codes to names, with unknown or null codes giving empty text.
 */
package m.jcclouds.com.security.order;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import m.jcclouds.com.security.utils.JcUtils;

import static org.junit.Assert.assertEquals;

// 服务器时间 yyyyMMddHHmmss 的显示，状态与动态类型代码到名称（位数不足、未知代码显示为空）
@RunWith(RobolectricTestRunner.class)
public class OrderFormatTest {
    @Test
    public void timesAndStateNames() {
        assertEquals("2024-01-02  03:04:05", JcUtils.toTimeYMDHMS("20240102030405"));
        // Twelve digits lack seconds, so the seconds format gives empty text while the minutes
        // format accepts the same input.
        assertEquals("", JcUtils.toTimeYMDHMS("202401020304"));
        assertEquals("2024-01-02  03:04", JcUtils.toTimeYMDHM("202401020304"));
        assertEquals("", JcUtils.toTimeYMDHM("2024010203"));
        assertEquals("01-02  03:04", JcUtils.toTimeMDHM("20240102030405"));
        assertEquals("", JcUtils.toTimeMDHM(""));
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("待支付", JcUtils.getOrderState(c, "72"));
        assertEquals("已完成", JcUtils.getOrderState(c, "90"));
        assertEquals("", JcUtils.getOrderState(c, "99"));
        assertEquals("", JcUtils.getOrderState(c, null));
        assertEquals("支付成功", JcUtils.getLogType(c, "80"));
    }
}
