/*
 * Checks nested scrolling between JcNestedParent and a 30-row JcRecyclerview. Dragging up first
 * scrolls off the 100 px header while the 50 px second child stays, and only then scrolls the
 * list. Dragging down first scrolls the list back and then the header. The last value given to the
 * scroll callback is the header height still visible.
 */
package m.jcclouds.com.mg_utillibrary;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.customview.JcNestedParent;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;

import static org.junit.Assert.*;

public class NestedTest extends LibraryTestBase {
    /**
     * Sends DOWN, then MOVEs in 10 px steps from fromY toward toY, then CANCEL at toY. The
     * distance must be a multiple of 10 or the loop never reaches toY.
     */
    private static void drag(View view, int fromY, int toY) {
        touch(view, MotionEvent.ACTION_DOWN, 100, fromY);
        for (int y = fromY; y != toY; y += toY > fromY ? 10 : -10)
            touch(view, MotionEvent.ACTION_MOVE, 100, y);
        touch(view, MotionEvent.ACTION_CANCEL, 100, toY);
    }

    // 上滑先滚走头部（第二个子控件停在顶部），再滚列表；下滑先滚回列表，再拉回头部；回调报告头部剩下的高度
    @Test
    public void headerScrollsAwayBeforeListAndBack() {
        JcNestedParent parent = new JcNestedParent(host, attrs(android.R.attr.orientation, "vertical"));
        JcRecyclerview list = new JcRecyclerview(host, attrs());
        // The lambda answers GETDATACOUNT with 30 and every other query with 0.
        list.setViewLayout((type, rcy, holder, v, position) -> type == JcRecyclerview.GETDATACOUNT ? 30 : 0,
                new int[][]{{R.layout.item_text, 1}}, 1);
        parent.addView(new View(host), -1, 100);
        parent.addView(new View(host), -1, 50);
        parent.addView(list, -1, -1);
        List<Integer> reported = new ArrayList<>();
        parent.setScrollCallback(reported::add);
        show(parent);
        // The list fills the parent minus the 50 px child that remains once the header is gone.
        assertEquals(parent.getHeight() - 50, list.getHeight());

        // A 60 px drag is shorter than the 100 px header, so only the parent scrolls. If scrollY
        // is s, the callback reports 100 - s.
        drag(parent, 400, 340);
        int scrolled = parent.getScrollY();
        assertTrue(scrolled > 0 && scrolled < 100 && list.computeVerticalScrollOffset() == 0);
        assertEquals(100 - scrolled, (int) reported.get(reported.size() - 1));
        // A 200 px drag takes the header to its 100 px limit, reported as 0, and the rest of the
        // drag scrolls the list.
        drag(parent, 400, 200);
        assertEquals(100, parent.getScrollY());
        assertEquals(0, (int) reported.get(reported.size() - 1));
        int listScrolled = list.computeVerticalScrollOffset();
        assertTrue(listScrolled > 0);

        // A 60 px drag down only moves the list back, so the header stays scrolled away.
        drag(parent, 200, 260);
        assertTrue(list.computeVerticalScrollOffset() < listScrolled && list.computeVerticalScrollOffset() > 0);
        assertEquals(100, parent.getScrollY());
        // 260 px down returns the list to 0 and then brings the whole header back, reported as
        // 100.
        drag(parent, 200, 460);
        assertEquals(0, list.computeVerticalScrollOffset() + parent.getScrollY());
        assertEquals(100, (int) reported.get(reported.size() - 1));
    }
}
