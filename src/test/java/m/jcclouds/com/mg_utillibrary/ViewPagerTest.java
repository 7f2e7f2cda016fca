/*
 * Drives JcViewPager under Robolectric with a three-page adapter. place builds a pager with dots,
 * a one-second auto switch, width-to-height 2 and a restart flag, and state reads the current page
 * and each dot's width. The first test stacks a looping and a non-looping pager and advances the
 * main looper one second at a time. The second test only requires that pagers made in code or with
 * an id get through layout and a save and restore of hierarchy state. Callback reports from both
 * pagers go into the shared ends list.
 */
package m.jcclouds.com.mg_utillibrary;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.concurrent.TimeUnit;

import m.jcclouds.com.mg_utillibrary.customview.JcViewPager;
import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;

import static org.junit.Assert.*;

// JcViewPager：页码圆点、每秒自动切换、宽高比 2、到末页时循环或报告
public class ViewPagerTest extends AppTestBase {
    /**
     * Callback reports, encoded as type*10+position, so TYPE_LOOP_END at page 2 becomes
     * TYPE_LOOP_END*10+2; JUnit makes a new instance per test, so each test starts with an empty
     * list.
     */
    private final ArrayList<Integer> ends = new ArrayList<>();

    private JcViewPager place(ViewGroup parent, boolean restart) {
        JcViewPager pager = new JcViewPager(parent.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotvisiable, "true")
                .addAttribute(R.attr.autoswitch, "1").addAttribute(R.attr.width2height, "2")
                .addAttribute(R.attr.restart, "" + restart).build());
        // Each page is a bare View added to the container, and that view is also the page key,
        // which isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }

            public boolean isViewFromObject(View view, Object page) { return view == page; }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(new View(container.getContext()));
                return container.getChildAt(container.getChildCount() - 1);
            }

            public void destroyItem(ViewGroup container, int position, Object page) { container.removeView((View) page); }
        });
        pager.setCallBack((type, position) -> ends.add(type * 10 + position));
        // Full width and wrap-content height, which leaves the height to width2height.
        parent.addView(pager, -1, -2);
        return pager;
    }

    // 当前页: 各圆点的宽度
    private static String state(JcViewPager pager) {
        // Child 0 is read as the inner ViewPager and child 1 as the dot row; state depends on that
        // order.
        ViewGroup dots = (ViewGroup) pager.getChildAt(1);
        String sizes = ((ViewPager) pager.getChildAt(0)).getCurrentItem() + ":";
        for (int i = 0; i < dots.getChildCount(); i++)
            sizes += " " + dots.getChildAt(i).getLayoutParams().width;
        return sizes;
    }

    @Test
    public void pagesSwitchByThemselvesWithTheirDots() throws Exception {
        Activity a = start(RestActivityTest.Screen.class);
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        JcViewPager loop = place(box, true), once = place(box, false);
        a.setContentView(box);
        ShadowLooper.idleMainLooper();
        // Height is half the width because width2height is 2; the integer division matches the
        // assertion.
        assertEquals(loop.getWidth() / 2, loop.getHeight());
        // The current page's dot is 14 wide and the others are 10.
        assertEquals("0: 14 10 10", state(loop));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1: 10 14 10", state(loop));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2: 10 10 14", state(once));
        // Both pagers are now on the last page, and neither has reported anything yet.
        assertTrue(ends.isEmpty());
        // A third second: the restart pager wraps to page 0, the other stays on page 2, and ends
        // holds exactly one report, TYPE_LOOP_END at position 2.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0: 14 10 10", state(loop));
        assertEquals("2: 10 10 14", state(once));
        assertEquals(Arrays.asList(JcViewPager.TYPE_LOOP_END * 10 + 2), ends);
    }

    // 代码里创建、设置适配器之前先量；布局里带 id 时，界面状态存下再恢复
    @Test
    public void madeInCodeAndStateRestoredWithAnId() throws Exception {
        Activity a = start(RestActivityTest.Screen.class);
        LinearLayout box = new LinearLayout(a);
        // Built with no attributes and no adapter, then laid out in a 100x100 slot.
        JcViewPager plain = new JcViewPager(a);
        box.addView(plain, 100, 100);
        JcViewPager withId = new JcViewPager(a, Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@+id/vp_content").build());
        box.addView(withId, 100, 100);
        a.setContentView(box);
        ShadowLooper.idleMainLooper();
        SparseArray<Parcelable> state = new SparseArray<>();
        // There are no assertions; the test passes if saving and restoring through the pager with
        // an id throws nothing.
        box.saveHierarchyState(state);
        box.restoreHierarchyState(state);
    }
}
