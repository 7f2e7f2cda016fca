/*
 * Exercises the library's image views and loader inside a Robolectric host activity.
 * ImageLoaderNet fetches a PNG from a MockWebServer and then reuses its memory and disk copies.
 * The progress ring of ImageScaleProgress is checked during a throttled download and after the
 * view is detached and reattached. AsyncFileDelete is run on a directory that cannot be emptied.
 * The sizing and corner clipping of ImageScale and the count text of ImageTip are driven by layout
 * attributes.
 */
package m.jcclouds.com.mg_utillibrary;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import m.jcclouds.com.mg_utillibrary.customview.*;
import m.jcclouds.com.mg_utillibrary.util.*;
import okhttp3.mockwebserver.*;
import okio.Buffer;

import static org.junit.Assert.*;

public class ImageTest extends LibraryTestBase {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * loadImage receives only the view and a number, so the URL travels in the view's tag.
     */
    private ImageView image(String url) {
        ImageView view = new ImageView(host);
        view.setTag(url);
        return view;
    }

    /**
     * Returns null while nothing is shown; a drawable that is not a BitmapDrawable throws a
     * ClassCastException.
     */
    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // 先从网络下载到磁盘；同一加载器再加载取内存缓存；新的加载器读磁盘
    @Test
    public void loadsFromNetworkThenCacheThenDisk() throws Exception {
        Buffer png = new Buffer();
        // A real 40x20 PNG encoded with ImageIO, so width and height checks can tell that the
        // decoded image came back unchanged.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png.outputStream());
        server.enqueue(new MockResponse().setBody(png));
        String url = server.url("/a.png").toString();
        ImageLoaderNet loader = new ImageLoaderNet();
        ImageView network = image(url), cached = image(url), disk = image(url);
        loader.loadImage(network, 10000);
        waitFor(() -> bitmap(network) != null);
        assertEquals(40, bitmap(network).getWidth());
        // getHttpFilePath gives the disk file that the download for this URL is written to.
        assertTrue(new File(AsyncFileDelete.getHttpFilePath(url)).exists());
        loader.loadImage(cached, 10000);
        // assertSame shows that the second load on the same loader reuses the very Bitmap instead
        // of decoding again.
        assertSame(bitmap(network), bitmap(cached));
        // A fresh loader has no memory copy, so this load reads the disk file; a request count of
        // one proves there was no second download.
        new ImageLoaderNet().loadImage(disk, 10000);
        waitFor(() -> bitmap(disk) != null);
        assertEquals(20, bitmap(disk).getHeight());
        assertEquals(1, server.getRequestCount());
    }

    // 下载中进度圈按已下载/总长画扇形；下载到的不是图片：删除文件，不显示图片
    @Test
    public void progressWhileDownloadingAndBrokenFileDeleted() throws Exception {
        // With this set to false, 4000 zero bytes fail to decode, as they would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);  // 如设备：不是图片的数据解不出
        // Throttled to 1000 bytes every 300 ms, the 4000-byte body arrives over several steps,
        // leaving time to observe a partial arc.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[4000])).throttleBody(1000, 300, TimeUnit.MILLISECONDS));
        String url = server.url("/broken.png").toString();
        ImageScaleProgress view = show(new ImageScaleProgress(host));
        view.setTag(url);
        ImageView image = (ImageView) view.getChildAt(0);
        View ring = view.getChildAt(1);
        new ImageLoaderNet().loadImage(view, 10000);
        waitFor(() -> {
            // Arc 2 of the ring's frame is read as the progress sector; a sweep below 360 means
            // the download is still partway.
            float sweep = draw(ring).getDrawnArc(2).sweepAngle;
            return ring.isShown() && sweep > 4 && sweep < 360;
        });
        waitFor(() -> image.getDrawable() != null);
        // The failed decode leaves a RoundedBitmapDrawable with no bitmap, a hidden ring and no
        // file on disk.
        assertNull(((RoundedBitmapDrawable) image.getDrawable()).getBitmap());
        assertFalse(ring.isShown());
        assertFalse(new File(AsyncFileDelete.getHttpFilePath(url)).exists());
    }

    // 离开窗口再接上（如列表复用）后，后台线程报的进度照样显示
    @Test
    public void progressGoesOnAfterReattach() throws Exception {
        ImageScaleProgress view = show(new ImageScaleProgress(host));
        ViewGroup parent = (ViewGroup) view.getParent();
        view.setTag("p");
        view.setProgress("p", 100, 0);
        parent.removeView(view);
        // Idling while detached runs anything the view had already posted, so the next report has
        // to reach a view that was reattached.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        parent.addView(view);
        // The report comes from a background thread; the idle after join runs what it left on the
        // main looper, after which the ring must be hidden.
        Thread loader = new Thread(() -> view.setProgress("p", 100, 100));
        loader.start();
        loader.join();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(view.getChildAt(1).isShown());
    }

    // 目录里有删不掉的子项：删除结束，目录留下
    @Test
    public void deleteEndsWhenAChildStays() {
        // stuck always claims to exist and dir always lists it, so the test passes only if
        // deleteFile returns even though the child never goes away.
        File stuck = new File("stuck") {
            public boolean exists() { return true; }
        };
        File dir = new File("dir") {
            public boolean exists() { return true; }

            public File[] listFiles() { return new File[]{stuck}; }

            public String[] list() { return new String[]{"stuck"}; }
        };
        AsyncFileDelete.deleteFile(dir);
    }

    // 画一帧时裁剪路径是否切掉 (x, y)
    private static boolean cut(ImageScale view, int x, int y) {
        // A one-element array lets the anonymous Canvas keep the path it was clipped with.
        Path[] clip = {null};
        view.draw(new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipPath(Path path) {
                clip[0] = path;
                return true;
            }
        });
        // A 1x1 rectangle at (x, y) intersected with the clip is empty exactly when that pixel is
        // cut away.
        Path pixel = new Path();
        pixel.addRect(x, y, x + 1, y + 1, Path.Direction.CW);
        pixel.op(clip[0], Path.Op.INTERSECT);
        return pixel.isEmpty();
    }

    // width2height 定高，radius 按 cornerGravit 切角，picradius 圆角图片，dynamic 按图片宽高比
    @Test
    public void scaleSizesAndCorners() {
        // Example: a width of 200 with width2height 2 gives a height of 200 / 2 = 100. The radius
        // applies to the top corners only, so (0,0) and (199,0) are cut while the bottom-left
        // pixel (0,99) is kept.
        ImageScale fixed = new ImageScale(host, attrs(R.attr.width2height, "2", R.attr.radius, "10dp", R.attr.cornerGravit, "top"));
        ImageScale rounded = new ImageScale(host, attrs(R.attr.picradius, "8dp", R.attr.dynamic, "true"));
        ImageScale dynamic = new ImageScale(host, attrs(R.attr.dynamic, "true"));
        // width2height 1 makes this view 200 high until a bitmap arrives.
        ImageScaleProgress progress = new ImageScaleProgress(host, attrs(R.attr.width2height, "1", R.attr.dynamic, "true"));
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        for (View view : new View[]{fixed, rounded, dynamic, progress})
            column.addView(view, 200, -2);
        show(column);
        assertEquals(100, fixed.getHeight());
        assertEquals(200, progress.getHeight());
        assertTrue(cut(fixed, 0, 0) && cut(fixed, 199, 0) && !cut(fixed, 0, 99));

        // A 40x10 bitmap has a ratio of 4, so each dynamic view at width 200 becomes 200 / 4 = 50
        // high. For progress this replaces its earlier square height.
        Bitmap wide = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        rounded.setImageBitmap(wide);
        dynamic.setImageBitmap(wide);
        progress.setTag("wide");
        progress.setImageBitmap(wide);
        idle();
        // picradius turns the image into a RoundedBitmapDrawable; 8dp comes out as 8 px here.
        assertEquals(8, ((RoundedBitmapDrawable) rounded.getDrawable()).getCornerRadius(), 0);
        assertEquals(50, rounded.getHeight());
        assertEquals(50, dynamic.getHeight());
        assertEquals(50, progress.getHeight());
    }

    // 数字气泡：超过 messageMax 显示 "messageMax+"，0 不画
    @Test
    public void tipCountCappedAtMessageMax() {
        ImageTip tip = show(new ImageTip(host, attrs(R.attr.messageMax, "9", R.attr.radius, "8dp")));
        tip.setCount(5);
        // With messageMax 9, a count of 5 draws "5", 12 draws "9+", and 0 draws no text at all.
        assertEquals("5", draw(tip).getDrawnTextEvent(0).text);
        tip.setCount(12);
        assertEquals("9+", draw(tip).getDrawnTextEvent(0).text);
        tip.setCount(0);
        assertEquals(0, draw(tip).getTextHistoryCount());
    }
}
