/*
 * Shared Robolectric base for the widget tests: a fresh empty Host activity for each test, and
 * attribute sets built from id/value pairs as a layout would supply them. It also has helpers to
 * lay out a view, run the main looper, draw one frame into a 500x500 bitmap for ShadowCanvas
 * checks, send touch events and poll a condition.
 */
package m.jcclouds.com.mg_utillibrary;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.*;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.*;

import java.util.concurrent.*;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 工具库控件的测试基础：控件带着布局里会写的属性，放进调用方的普通 Activity
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTestBase {
    public static class Host extends Activity {
    }

    protected Host host;

    @Before
    public void openHost() {
        // setup() drives the activity through create, start and resume, so views shown in it are
        // attached to a window.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    // 属性：资源 id 与布局里写的值，成对给出
    protected static AttributeSet attrs(Object... pairs) {
        // pairs must alternate an Integer attribute id and a String value; a wrong type throws
        // ClassCastException.
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2)
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return builder.build();
    }

    // 放到界面上并完成布局
    protected <T extends View> T show(T view) {
        host.setContentView(view);
        idle();
        return view;
    }

    protected static void idle() {
        // Runs only the main-looper tasks due now; delayed messages stay queued, which is why
        // waitFor advances the clock instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 画一帧，返回画下的内容
    protected static ShadowCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    protected static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; each call obtains a new event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // 让主线程（连同延时消息）运行，直到条件成立
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition and fails once ten seconds of wall time have passed. It
        // then advances the main looper by 100 ms so delayed posts run, and sleeps 20 ms so
        // background threads can work.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
