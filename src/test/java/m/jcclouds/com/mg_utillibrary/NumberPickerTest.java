/*
 * Checks that JcNumberPicker applies picker_color and textSize to its EditText child and to the
 * paint that draws the wheel values, with resource references and with literal values.
 */
package m.jcclouds.com.mg_utillibrary;

import android.graphics.Paint;
import android.widget.EditText;

import org.junit.Test;

import m.jcclouds.com.mg_utillibrary.customview.JcNumberPicker;

import static org.junit.Assert.assertEquals;

public class NumberPickerTest extends LibraryTestBase {
    // picker_color 与 textSize 用在选中值和滚轮上的文字
    @Test
    public void pickerColorAndTextSizeApplied() {
        JcNumberPicker picker = show(new JcNumberPicker(host,
                attrs(R.attr.picker_color, "@color/black_3", android.R.attr.textSize, "@dimen/title_height")));
        picker.setMaxValue(9);
        picker.setValue(5);
        EditText input = (EditText) picker.getChildAt(0);
        // @color/black_3 resolves to 0xff333333 and @dimen/title_height to 48 px here.
        assertEquals(0xff333333, input.getCurrentTextColor());
        assertEquals(48, input.getTextSize(), 0);
        // With value 5 selected, the first text drawn on the wheel is "4", the value before it,
        // and it uses the same color and size.
        assertEquals("4", draw(picker).getDrawnTextEvent(0).text);
        Paint wheel = draw(picker).getDrawnTextEvent(0).paint;
        assertEquals(0xff333333, wheel.getColor());
        assertEquals(48, wheel.getTextSize(), 0);
        // 布局里直接写颜色值与尺寸值
        JcNumberPicker literal = show(new JcNumberPicker(host, attrs(R.attr.picker_color, "#ff0000", android.R.attr.textSize, "20px")));
        EditText value = (EditText) literal.getChildAt(0);
        assertEquals(0xffff0000, value.getCurrentTextColor());
        assertEquals(20, value.getTextSize(), 0);
    }
}
