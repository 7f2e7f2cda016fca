/*
 * Checks a mainland mobile number with a regex; null gives false, and 13912345678 passes.
 */
package m.jcclouds.com.security.utils;

public class VerifyHelp {
    // 大陆手机号：11 位，1 开头，第二位 3-9
    public static boolean isMobileNo(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
