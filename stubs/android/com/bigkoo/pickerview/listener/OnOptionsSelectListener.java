// 替身：代替 Android-PickerView 库（com.contrarywind，无法获取）的 OnOptionsSelectListener
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    // 没有第三级时 options3 为 0
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
