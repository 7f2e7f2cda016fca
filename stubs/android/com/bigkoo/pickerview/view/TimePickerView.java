// 替身：代替 Android-PickerView 库（com.contrarywind，无法获取）的 TimePickerView：
// 按 type 显示年/月/日/时/分/秒列，从 setDate 的时间开始，限定在 setRangDate 范围内
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar date, start, end;

    public TimePickerView(PickerOptions options) {
        super(options);
        date = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        start = copyOr(options.startDate, 1900, Calendar.JANUARY, 1, 0, 0, 0);
        end = copyOr(options.endDate, 2100, Calendar.DECEMBER, 31, 23, 59, 59);
        for (int i = 0; i < FIELDS.length; i++) {
            if (options.type[i]) {
                final int field = FIELDS[i];
                final String label = LABELS[i];
                pickers[i] = addPicker(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        select(field, newVal);
                    }
                });
                pickers[i].setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return (field == Calendar.MONTH ? value + 1 : value) + label;
                    }
                });
            }
        }
        refresh();
    }

    // 没给出的范围端点用默认值（1900 年初至 2100 年末）
    private static Calendar copyOr(Calendar c, int year, int month, int day, int hour, int minute, int second) {
        if (c != null) return (Calendar) c.clone();
        Calendar copy = Calendar.getInstance();
        copy.set(year, month, day, hour, minute, second);
        return copy;
    }

    // 换年、月时日不越过该月最后一天
    private void select(int field, int value) {
        int day = date.get(Calendar.DAY_OF_MONTH);
        if (field != Calendar.DAY_OF_MONTH) date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(field, value);
        if (field != Calendar.DAY_OF_MONTH)
            date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        refresh();
    }

    // 时间限定在范围内，各列的上下限随前面各列变化
    private void refresh() {
        if (date.before(start)) date.setTimeInMillis(start.getTimeInMillis());
        if (date.after(end)) date.setTimeInMillis(end.getTimeInMillis());
        boolean bAtStart = true, bAtEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = bAtStart ? start.get(field) : date.getActualMinimum(field);
            int max = bAtEnd ? end.get(field) : date.getActualMaximum(field);
            if (pickers[i] != null) {
                pickers[i].setMinValue(min);
                pickers[i].setMaxValue(max);
                pickers[i].setValue(date.get(field));
            }
            bAtStart &= date.get(field) == start.get(field);
            bAtEnd &= date.get(field) == end.get(field);
        }
    }

    @Override
    protected void returnData() {
        // The clicked view is passed as null here, while the library passes the view that was
        // clicked to confirm.
        mPickerOptions.timeSelectListener.onTimeSelect(date.getTime(), null);
    }
}
