// 替身：代替 Android-PickerView 库（com.contrarywind，无法获取）的 PickerOptions：构建器收集、选择器读取的设置
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.Gravity;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    // 年、月、日、时、分、秒各列是否显示
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date, startDate, endDate;
    public int option1, option2, option3;
    public String textContentConfirm, textContentCancel;
    public int textColorConfirm = 0xFF057DFF, textColorCancel = 0xFF057DFF;
    public int textColorCenter = 0xFF2A2A2A, dividerColor = 0xFFD5D5D5;
    public int textGravity = Gravity.CENTER;
}
