// 替身：代替支付宝 SDK 的 PayTask（真实支付需要支付宝服务与真机，这里是计费替身）。
// 总是回答未支付（6001 用户取消）；只有测试自己调用 answerPaidForTest(true) 后才回答已支付（9000）。
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean bAnswerPaid;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    // 仅供测试调用，应用代码不得调用
    public static void answerPaidForTest(boolean bPaid) {
        bAnswerPaid = bPaid;
    }

    // 在子线程调用，返回 resultStatus、result、memo
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Answers from a flag without making any payment and ignores showLoading, unlike the real
        // SDK.
        boolean bPaid = bAnswerPaid;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", bPaid ? "9000" : "6001");
        result.put("result", bPaid ? orderInfo : "");
        result.put("memo", bPaid ? "" : "用户中途取消");
        return result;
    }
}
