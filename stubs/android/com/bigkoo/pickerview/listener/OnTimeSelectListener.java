// 替身：代替 Android-PickerView 库（com.contrarywind，无法获取）的 OnTimeSelectListener
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
