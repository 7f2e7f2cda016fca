/*
 * Builds two text lists from the same eight city names in a 200-pixel-wide column: one clipped to
 * a single line and one with showall. It then checks that the clipped list ends in an ellipsis
 * item, that the wrapped list holds every value across its rows, and that a click reaches the
 * listener with the tapped view.
 */
package m.jcclouds.com.mg_utillibrary;

import android.view.View;
import android.widget.*;

import org.junit.Test;

import m.jcclouds.com.mg_utillibrary.customview.JcTextViewList;

import static org.junit.Assert.*;

public class TextViewListTest extends LibraryTestBase {
    // 一行放不下时以 "..." 结束；showall 折行显示全部，间距为 interval，点击交给监听器
    @Test
    public void valuesShownThroughItemLayout() {
        String[] values = {"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉"};
        // The later check of a rightMargin of 10 relies on the 10dp interval resolving to 10
        // pixels.
        JcTextViewList line = new JcTextViewList(host, attrs(R.attr.itemlayout, "@layout/item_text", R.attr.interval, "10dp"));
        JcTextViewList all = new JcTextViewList(host, attrs(R.attr.itemlayout, "@layout/item_text", R.attr.interval, "10dp", R.attr.showall, "true"));
        // A one-slot array, so the lambda can record the clicked view.
        View[] clicked = {null};
        all.setOnClickListener(v -> clicked[0] = v);
        line.setValues(values);
        all.setValues(values);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        // A fixed 200-pixel width with wrap-content height; the narrow width is what makes the
        // names overflow one line.
        column.addView(line, 200, -2);
        column.addView(all, 200, -2);
        show(column);

        int shown = line.getChildCount();
        // More than two but fewer than all eight children: some names fit, and the last child is
        // the "..." item.
        assertTrue(shown > 2 && shown < values.length);
        assertEquals(values[1], ((TextView) line.getChildAt(1)).getText());
        assertEquals("...", ((TextView) line.getChildAt(shown - 1)).getText());
        int items = 0;
        // With showall, each child is a row LinearLayout; the row sizes must add up to all eight
        // values.
        for (int i = 0; i < all.getChildCount(); i++)
            items += ((LinearLayout) all.getChildAt(i)).getChildCount();
        assertEquals(values.length, items);
        LinearLayout second = (LinearLayout) all.getChildAt(1);
        assertEquals(10, ((LinearLayout.LayoutParams) second.getChildAt(0).getLayoutParams()).rightMargin);
        second.getChildAt(0).performClick();
        // The clicked view's tag is used as its index into values, so tag and text must agree.
        assertEquals(values[(int) clicked[0].getTag()], ((TextView) clicked[0]).getText());
    }
}
