// 替身：代替 Android-PickerView 库（com.contrarywind，无法获取）的 TimePickerBuilder
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final PickerOptions o = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        o.context = context;
        o.timeSelectListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) { o.type = type; return this; }

    public TimePickerBuilder setCancelText(String text) { o.textContentCancel = text; return this; }

    public TimePickerBuilder setCancelColor(int color) { o.textColorCancel = color; return this; }

    public TimePickerBuilder setSubmitText(String text) { o.textContentConfirm = text; return this; }

    public TimePickerBuilder setSubmitColor(int color) { o.textColorConfirm = color; return this; }

    public TimePickerBuilder setTextColorCenter(int color) { o.textColorCenter = color; return this; }

    public TimePickerBuilder setDividerColor(int color) { o.dividerColor = color; return this; }

    public TimePickerBuilder setGravity(int gravity) { o.textGravity = gravity; return this; }

    public TimePickerBuilder setDate(Calendar date) { o.date = date; return this; }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        o.startDate = startDate;
        o.endDate = endDate;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(o);
    }
}
