/*
 * Static verification-code countdown based on elapsedRealtime, so wall-clock changes do not affect
 * it.
 */
package m.jcclouds.com.security.utils;

import android.os.SystemClock;

/**
 * 验证码倒计时
 */
public class TimeCount {
    private static final long COUNT_REG = 60 * 1000;
    private static long endTime_reg;

    // 开始 60 秒倒计时
    public static void startCount_reg() {
        endTime_reg = SystemClock.elapsedRealtime() + COUNT_REG;
    }

    // 剩余秒数，没有倒计时返回 0
    public static int getTime_reg() {
        long left = endTime_reg - SystemClock.elapsedRealtime();
        // The result rounds up: 59001 ms left gives 60, and 1 ms gives 1. Before any start,
        // endTime_reg is 0, so the result is 0.
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }
}
