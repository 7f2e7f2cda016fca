/*
 * Exercises JcCornerView, which wraps a child control. It covers state-based backgrounds, corner
 * radii chosen by cornerGravit, and taps on the child's compound drawables. It also covers the
 * editclear type, whose EditClear child shows a clear icon only while focused and non-empty. Views
 * created in code without attributes are checked as well.
 */
package m.jcclouds.com.mg_utillibrary;

import android.graphics.drawable.*;
import android.view.MotionEvent;
import android.widget.*;

import org.junit.Test;

import java.util.*;

import m.jcclouds.com.mg_utillibrary.customview.*;

import static org.junit.Assert.*;

public class CornerTest extends LibraryTestBase {
    // 内部控件的背景随状态切换，形状背景按 cornerGravit 取半高圆角；点子控件的图标回调它的序号
    @Test
    public void stateBackgroundsCornersAndDrawableTap() {
        JcCornerView corner = show(new JcCornerView(host, attrs(R.attr.cornerGravit, "left",
                R.attr.bg_common, "@android:drawable/toast_frame", R.attr.bg_pressed, "@color/black_c",
                R.attr.bg_disabled, "@color/black_9", android.R.attr.drawableRight, "@mipmap/visible")));
        TextView child = (TextView) corner.getChildAt(0);
        // Integer half of the height: for example, a height of 41 px gives 20.
        float r = corner.getHeight() / 2;
        // Radii come as top-left, top-right, bottom-right and bottom-left x/y pairs, so left
        // gravity rounds only the two left corners.
        assertArrayEquals(new float[]{r, r, 0, 0, 0, 0, r, r}, ((GradientDrawable) child.getBackground().getCurrent()).getCornerRadii(), 0);
        child.setPressed(true);
        assertEquals(0xffcccccc, ((ColorDrawable) child.getBackground().getCurrent()).getColor());
        child.setPressed(false);
        child.setEnabled(false);
        assertEquals(0xff999999, ((ColorDrawable) child.getBackground().getCurrent()).getColor());

        List<Integer> taps = new ArrayList<>();
        corner.setDrawableCallback(taps::add);
        // A tap near the right edge hits drawableRight and reports index 2, the right slot of the
        // compound drawables. The tap near the left edge hits nothing.
        for (float x : new float[]{corner.getWidth() - 12, 12}) {
            touch(corner, MotionEvent.ACTION_DOWN, x, r);
            touch(corner, MotionEvent.ACTION_UP, x, r);
        }
        assertEquals(Arrays.asList(2), taps);
        JcCornerView plain = show(new JcCornerView(host));  // 代码里创建
        plain.setDrawableCallback(taps::add);
        // A touch on a code-built view with no drawables must not fail.
        touch(plain, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(plain.getChildAt(0) instanceof TextView);
    }

    // controlType 为 editclear：有焦点且有文字才显示清除图标，点图标清空
    @Test
    public void editClearIconShowsWithFocusAndTextAndClears() {
        JcCornerView field = new JcCornerView(host, attrs(R.attr.controlType, "editclear"));
        JcCornerView other = new JcCornerView(host, attrs(R.attr.controlType, "editclear"));
        LinearLayout column = new LinearLayout(host);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        column.addView(field, -1, -2);
        column.addView(other);
        EditClear plain = new EditClear(host);  // 代码里创建
        column.addView(plain);
        show(column);
        plain.setText("保安");
        plain.requestFocus();
        assertNotNull(plain.getCompoundDrawables()[2]);
        EditClear edit = (EditClear) field.getChildAt(0);
        edit.setText("保安");
        // Moving focus to the other field hides the icon even though the text remains.
        other.getChildAt(0).requestFocus();
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        assertNotNull(edit.getCompoundDrawables()[2]);
        draw(edit);
        // Touching 16 px inside the right edge lands on the clear icon.
        touch(field, MotionEvent.ACTION_DOWN, edit.getWidth() - 16, edit.getHeight() / 2);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }
}
