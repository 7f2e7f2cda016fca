/*
 * Lv is an activity that serves both as the data source for TemplateLv and as the page callback
 * for TemplateViewPage. Its data is a list of consecutive integers, and asked holds the index of a
 * pending refresh, or -1 when there is none. answer() acts as a server reply by appending rows and
 * calling refreshState. shown() prints asked and the visible views among loading, no-content,
 * reload and list, so each step compares one string. The tests take TemplateLv through loading,
 * empty, error, pull-to-refresh, sticky rows and back-to-top, and TemplateViewPage through tabs
 * and per-page loads. The last test covers JcRecyclerview created in code, including
 * maxParentMode.
 */
package m.jcclouds.com.mg_utillibrary;

import android.app.Activity;
import android.os.*;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import m.jcclouds.com.mg_utillibrary.customview.*;
import m.jcclouds.com.mg_utillibrary.util.ReflectHelper;
import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;

import static org.junit.Assert.*;

// TemplateLv：加载中、无内容、加载失败、下拉刷新、回到顶部、吸顶标题；TemplateViewPage：标签与分页
public class TemplateTest extends AppTestBase {
    public static class Lv extends RestActivityTest.Screen implements TemplateLv.CallbackData, TemplateViewPage.CallbackData, JcRecyclerview.CallbackRcy {
        /**
         * Two row types that both use item_text; type 1 is the kind handed to setAnchor.
         */
        static final int[][] ROWS = {{R.layout.item_text, 1}, {R.layout.item_text, 1}};
        TemplateLv lv;
        final ArrayList<Integer> data = new ArrayList<>();
        final ArrayList<String> log = new ArrayList<>();
        int asked = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_lv);
            lv = (TemplateLv) findViewById(R.id.templateLv);
            // Rows of view type 1 are the anchors that stick to the top once scrolled past.
            lv.setAnchor(new int[]{1});
            lv.setViewLayout(this, ROWS, 1, 0, 0, true, 10, this);
        }

        // 第 0、10、20… 行是类型 1（吸顶标题）
        public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View v, int i) {
            if (type == JcRecyclerview.SHOW)
                holder.tv[0].setText(Objects.toString(rcy.getTag(), "") + data.get(i));
            // Example: for data value 20, GETVIEWTYPE gives 1 and for 21 it gives 0; GETDATACOUNT
            // gives the size, and every other query gives 0.
            return type == JcRecyclerview.GETDATACOUNT ? data.size() : type == JcRecyclerview.GETVIEWTYPE && data.get(i) % 10 == 0 ? 1 : 0;
        }

        /**
         * Recording the index marks a request in flight, and bRefreshing reads it back.
         */
        public void refreshData(int itemIndex) { asked = itemIndex; }

        public boolean bRefreshing() { return asked >= 0; }

        /**
         * Empty data hides the list, leaving room for the no-content or error view.
         */
        public boolean bHideLv() { return data.isEmpty(); }

        public void clearData() { data.clear(); }

        // TemplateViewPage 的各页
        public boolean bHideLv(int index) { return false; }

        public boolean bRefreshing(int index) { return false; }

        public void clearData(int index) { }

        public void pageChange(int index) { log.add("page" + index); }

        public void refreshData(int index, int rcyIndex) { log.add("load" + index + "," + rcyIndex); }

        /**
         * asked is cleared before refreshState, so bRefreshing is already false. A null error
         * leads to the list or the no-content view, while a string shows the reload view with that
         * reason.
         */
        void answer(int count, String error) {
            asked = -1;
            for (int i = 0; i < count; i++)
                data.add(data.size());
            lv.notifyDataSetChanged();
            lv.refreshState(error);
            // Runs posted UI work so visibility changes are in place before shown() reads them.
            ShadowLooper.idleMainLooper();
        }

        String shown() {
            String names = asked + "";
            // Example: "0 fl_loading" means a refresh of index 0 is pending and only the loading
            // view is visible.
            for (int id : new int[]{R.id.fl_loading, R.id.fl_nocontent, R.id.fl_reload, R.id.rcy})
                if (findViewById(id).getVisibility() == View.VISIBLE)
                    names += " " + getResources().getResourceEntryName(id);
            return names;
        }
    }

    @Test
    public void listFollowsItsDataAndScroll() throws Exception {
        Lv s = start(Lv.class);
        s.lv.setNoContentResource(R.layout.nocontent_order);
        s.lv.load();
        assertEquals("0 fl_loading", s.shown());
        s.answer(0, null);
        assertEquals("-1 fl_nocontent", s.shown());
        // The reload button inside the custom no-content layout starts a load again, setting asked
        // back to 0.
        assertTrue(s.findViewById(R.id.fl_nocontent).findViewById(R.id.btn_reload).performClick());
        assertEquals("0 fl_loading", s.shown());
        s.answer(0, "断网");
        assertEquals("-1 fl_reload 断网", s.shown() + " " + text(s, R.id.tv_errorreason));
        click(s, R.id.btn_reload);
        s.answer(40, null);
        assertEquals("-1 rcy", s.shown());
        // 下拉出转圈；Robolectric 不画动画，动画结束时调用的监听在此直接调用
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) s.findViewById(R.id.swipe_pull);
        long t = SystemClock.uptimeMillis();
        // An 800 px downward swipe in 20 px steps, DOWN first and UP last, pulls far enough to
        // start refreshing.
        for (int y = 0; y <= 800; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : y == 800 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 50 + y, 0));
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectHelper.reflectGet(SwipeRefreshLayout.class, swipe, "mListener")).onRefresh();
        assertEquals("0 rcy", s.shown());
        s.answer(0, null);
        // 滚过第 10 行后它吸顶；往回滚时出现回到顶部
        ViewGroup rcy = (ViewGroup) s.findViewById(R.id.rcy), sticky = (ViewGroup) s.lv.getChildAt(1);
        View up = s.findViewById(R.id.jciv_float);
        // Scrolling 15 row heights carries row 10, a type-1 row, past the top, so its copy shows
        // in the sticky container. Scrolling down keeps the back-to-top button hidden.
        rcy.scrollBy(0, rcy.getChildAt(0).getHeight() * 15);
        ShadowLooper.idleMainLooper();
        assertEquals("10", ((TextView) sticky.getChildAt(0)).getText());
        assertEquals(View.GONE, up.getVisibility());
        // A small scroll back shows the button; clicking it returns to row 0 and empties the
        // sticky container.
        rcy.scrollBy(0, -20);
        assertTrue(up.getVisibility() == View.VISIBLE && up.performClick());
        ShadowLooper.idleMainLooper();
        assertEquals("0", ((TextView) rcy.getChildAt(0)).getText());
        assertEquals(0, sticky.getChildCount());
    }

    @Test
    public void pagesFollowTheirTabs() throws Exception {
        Lv s = start(Lv.class);
        s.answer(3, null);
        TemplateViewPage vp = new TemplateViewPage(s);
        s.setContentView(vp);
        vp.setTitle(new String[]{"新闻", "常见问题"});
        // Callbacks are set before setViewLayout, so each page's list has a data source when it is
        // built.
        vp.setCallBack(s, s);
        for (int i = 0; i < 2; i++)
            vp.setViewLayout(i, Lv.ROWS, 1, 0, 0, true);
        ShadowLooper.idleMainLooper();
        TabLayout tabs = (TabLayout) s.findViewById(R.id.tablayout);
        assertEquals("常见问题", tabs.getTabAt(1).getText());
        vp.load(0);
        tabs.getTabAt(1).select();
        vp.load();
        ShadowLooper.idleMainLooper();
        // load(0) logs page 0; selecting tab 1 logs the page change; load() with no index then
        // loads page 1, the current page.
        assertEquals(Arrays.asList("load0,0", "page1", "load1,0"), s.log);
        View pager = s.findViewById(R.id.vp_content);
        for (int i = 0; i < 2; i++)
            assertEquals(i + "0", ((TextView) ((ViewGroup) pager.findViewWithTag(i).findViewById(R.id.rcy)).getChildAt(0)).getText());
        // JcTabLayout 把标签收窄到文字两边各 12dp
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        // JcTabLayout trims each tab to its text plus 12dp on each side; 24dp is converted to
        // pixels, with a 1 px tolerance.
        assertEquals(tab.getChildAt(1).getWidth() + 24 * s.getResources().getDisplayMetrics().density, tab.getWidth(), 1);
    }

    // 代码里创建的列表；maxParentMode：撑满父容器的项复用给短内容时回到内容高度
    @Test
    public void listsMadeInCodeAndMaxParentMode() throws Exception {
        Lv s = start(Lv.class);
        s.answer(3, null);
        JcRecyclerview plain = new JcRecyclerview(s);
        JcRecyclerview max = new JcRecyclerview(s, Robolectric.buildAttributeSet().addAttribute(R.attr.maxParentMode, "true").build());
        LinearLayout box = new LinearLayout(s);
        for (JcRecyclerview rcy : new JcRecyclerview[]{plain, max}) {
            rcy.setViewLayout(s, Lv.ROWS, 1);
            box.addView(rcy, 300, 300);
        }
        // Forty newlines as the tag make each row's text 41 lines tall, so a row in max reaches
        // the full 300 px of the list.
        max.setTag(new String(new char[40]).replace('\0', '\n'));
        s.setContentView(box);
        ShadowLooper.idleMainLooper();
        assertEquals("0", ((TextView) plain.getChildAt(0)).getText());
        assertEquals(300, max.getChildAt(0).getHeight());
        max.setTag(null);
        // Without the tag the text is one line, and the reused holder must shrink back below 300.
        max.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertTrue(max.getChildAt(0).getHeight() < 300);
    }
}
