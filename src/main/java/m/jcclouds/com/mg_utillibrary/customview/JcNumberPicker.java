/*
 * A NumberPicker that restyles its wheel from XML attributes. It reads picker_color (default
 * black) and android:textSize, then applies them through reflection to the superclass's input
 * EditText and selector-wheel Paint, and swaps in a transparent selection divider. The
 * one-argument constructor skips this and keeps the platform styling.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.NumberPicker;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.util.DensityUtil;
import m.jcclouds.com.mg_utillibrary.util.ReflectHelper;

public class JcNumberPicker extends NumberPicker {
    public JcNumberPicker(Context context) {
        super(context);
    }

    public JcNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
    }

    public JcNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyleAttributes(context, attrs);
    }

    public JcNumberPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyleAttributes(context, attrs);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JcNumberPicker);
        int pickerColor = a.getColor(R.styleable.JcNumberPicker_picker_color, getResources().getColor(android.R.color.black));
        float pickerTextSize = 0f;
        try {
            // getDimension returns pixels; 0 means unset and leaves the text sizes unchanged.
            pickerTextSize = a.getDimension(R.styleable.JcNumberPicker_android_textSize, 0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        a.recycle();

        // The private NumberPicker fields are looked up by name; the instanceof checks skip
        // styling when the lookup yields nothing or some other type.
        Object mInputText = ReflectHelper.reflectGet(getClass().getSuperclass(), this, "mInputText");
        if (mInputText != null && mInputText instanceof EditText) {
            ((EditText) mInputText).setTextColor(pickerColor);
            // EditText.setTextSize takes sp, so the pixel size is converted; Paint.setTextSize
            // below takes pixels directly.
            if (pickerTextSize > 0f) {
                ((EditText) mInputText).setTextSize(DensityUtil.px2sp(context, pickerTextSize));
            }
        }

        Object mSelectorWheelPaint = ReflectHelper.reflectGet(getClass().getSuperclass(), this, "mSelectorWheelPaint");
        if (mSelectorWheelPaint != null && mSelectorWheelPaint instanceof Paint) {
            ((Paint) mSelectorWheelPaint).setColor(pickerColor);
            if (pickerTextSize > 0f) {
                ((Paint) mSelectorWheelPaint).setTextSize(pickerTextSize);
            }
        }

        // A transparent divider hides the lines around the selected value.
        ReflectHelper.reflectSet(getClass().getSuperclass(), this, "mSelectionDivider", new ColorDrawable(Color.TRANSPARENT));
    }
}
