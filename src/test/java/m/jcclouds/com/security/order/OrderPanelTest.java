/*
 * A single test of the home screen frame. Hiding the bottom panel swaps it for the will-publish
 * button, and that button brings the panel back. The left title button opens the drawer, and two
 * back presses within 2 s finish the activity. The main looper is moved by hand so the 300 ms
 * animations end, and the window is drawn frame by frame so the drawer slides open.
 */
package m.jcclouds.com.security.order;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// 主页：收起/展开底部面板，左上角打开抽屉，两次返回退出
public class OrderPanelTest extends AppTestBase {
    private static void advance(int ms) {
        // Moves the paused main looper's clock by ms and runs everything due by then.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void panelHidesAndReturnsDrawerOpensBackTwiceLeaves() throws Exception {
        MainActivity main = signIn();
        View bottom = main.findViewById(R.id.ll_bottom), will = main.findViewById(R.id.jcbtn_willpublish);
        click(main, R.id.iv_hiden);
        advance(300);   // 动画结束后才切换
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.jcbtn_publish).getVisibility());
        assertEquals(View.VISIBLE, will.getVisibility());
        assertEquals(View.VISIBLE, ((View) will.getParent()).getVisibility());
        click(main, R.id.jcbtn_willpublish);
        advance(300);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, ((View) will.getParent()).getVisibility());

        click(main, R.id.title_left);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // A 1 by 1 bitmap is enough: drawing only has to run the drawer's per-frame scroll. 30
        // frames of 16 ms come to about 480 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {   // 逐帧绘制，抽屉滑出
            advance(16);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.leftdraw)));

        // The first press only shows the exit prompt.
        main.onBackPressed();
        assertEquals(main.getString(R.string.pressexit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);   // App 用的是真实时钟
        main.onBackPressed();   // 超过 2 秒：重新提示
        assertFalse(main.isFinishing());
        // This press comes within 2 s of the re-prompt, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
