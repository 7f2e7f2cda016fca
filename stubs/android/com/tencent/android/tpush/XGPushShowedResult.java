// 替身：代替信鸽推送 SDK 的 XGPushShowedResult（该 SDK 无法获取）：通知展示结果（应用只在回调签名中用到）
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
