// 替身：代替 Android-PickerView 库（com.contrarywind，无法获取）的 OptionsPickerView：
// 一到三级联动的列，第二级随第一级、第三级随前两级变化；第三级可为 null
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private NumberPicker picker1, picker2, picker3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        picker1 = addPicker(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill2(0, 0);
            }
        });
        if (items2 != null) picker2 = addPicker(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill3(0);
            }
        });
        if (items3 != null) picker3 = addPicker(null);
        fill(picker1, items1, mPickerOptions.option1);
        fill2(mPickerOptions.option2, mPickerOptions.option3);
    }

    private void fill2(int selected2, int selected3) {
        if (picker2 == null) return;
        fill(picker2, items2.get(picker1.getValue()), selected2);
        fill3(selected3);
    }

    private void fill3(int selected3) {
        if (picker3 == null) return;
        fill(picker3, items3.get(picker1.getValue()).get(picker2.getValue()), selected3);
    }

    // 空列表显示一个空项
    private void fill(NumberPicker picker, List<T> items, int selected) {
        String[] names = new String[Math.max(items.size(), 1)];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) names[i] = String.valueOf(items.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(selected);
    }

    @Override
    protected void returnData() {
        // The last argument is always null here, while the library passes the view that was
        // clicked to confirm.
        mPickerOptions.optionsSelectListener.onOptionsSelect(picker1.getValue(),
                picker2 == null ? 0 : picker2.getValue(), picker3 == null ? 0 : picker3.getValue(), null);
    }
}
