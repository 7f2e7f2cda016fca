/*
 * Builds a TabHost by hand, adds one tab whose content is a DummyTabContent, and checks that the
 * shown content is a bare View made with the activity as its context.
 */
package m.jcclouds.com.mg_utillibrary;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import org.junit.Test;

import m.jcclouds.com.mg_utillibrary.util.DummyTabContent;
import m.jcclouds.com.security.AppTestBase;

import static org.junit.Assert.*;

// DummyTabContent 给 TabHost 的每个标签一个空白内容
public class DummyTabTest extends AppTestBase {
    @Test
    public void fillsTheTabsOfATabHost() throws Exception {
        Activity a = start(RestActivityTest.Screen.class);
        TabHost host = new TabHost(a, null);
        LinearLayout box = new LinearLayout(a);
        box.addView(new TabWidget(a));
        box.addView(new FrameLayout(a));
        // TabHost.setup() looks up its children by android.R.id.tabs and android.R.id.tabcontent,
        // so both ids must be set before it runs.
        box.getChildAt(0).setId(android.R.id.tabs);
        box.getChildAt(1).setId(android.R.id.tabcontent);
        host.addView(box);
        a.setContentView(host);
        host.setup();
        host.addTab(host.newTabSpec("订单").setIndicator("订单").setContent(new DummyTabContent(a)));
        assertEquals(View.class, host.getCurrentView().getClass());
        assertSame(a, host.getCurrentView().getContext());
    }
}
