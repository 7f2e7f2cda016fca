// 替身：代替 Android-PickerView 库（com.contrarywind，无法获取）的 BasePickerView：
// 一个 AlertDialog，内容是一排 NumberPicker，“确定”按钮交出选择结果
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.lang.reflect.Field;

public abstract class BasePickerView {
    protected PickerOptions mPickerOptions;
    private final LinearLayout contentContainer;
    private final AlertDialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        contentContainer = new LinearLayout(options.context);
        contentContainer.setGravity(options.textGravity);
        // The cancel button gets no listener, so it only closes the dialog; the library's picker
        // also calls a cancel listener set on its options.
        dialog = new AlertDialog.Builder(options.context).setView(contentContainer)
                .setNegativeButton(options.textContentCancel, null)
                .setPositiveButton(options.textContentConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        returnData();
                    }
                }).create();
    }

    // 加一列
    protected NumberPicker addPicker(NumberPicker.OnValueChangeListener listener) {
        NumberPicker picker = new NumberPicker(mPickerOptions.context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);// 不弹出输入法
        if (Build.VERSION.SDK_INT >= 29) picker.setTextColor(mPickerOptions.textColorCenter);
        try {
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(picker, new ColorDrawable(mPickerOptions.dividerColor));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        picker.setOnValueChangedListener(listener);
        contentContainer.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void show() {
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mPickerOptions.textColorConfirm);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mPickerOptions.textColorCancel);
    }

    // 点击“确定”时把选择结果交给监听器
    protected abstract void returnData();
}
