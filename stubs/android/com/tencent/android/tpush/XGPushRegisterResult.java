// 替身：代替信鸽推送 SDK 的 XGPushRegisterResult（该 SDK 无法获取）：注册结果（应用只在回调签名中用到）
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
