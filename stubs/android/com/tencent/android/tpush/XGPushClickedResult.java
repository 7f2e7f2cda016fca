// 替身：代替信鸽推送 SDK 的 XGPushClickedResult（该 SDK 无法获取）：通知点击结果（应用只在回调签名中用到）
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
