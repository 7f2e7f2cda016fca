/*
 * Drives CameraScan under Robolectric with shadowed cameras. It covers preview start, repeated
 * autofocus, frames cropped to the scan window and handed to the data callback, flash toggling,
 * camera switching, release on pause, and the no-permission toast when a camera cannot be opened.
 * Shadows replace the native JPEG encoder and camera opening so that frame sizes and failures can
 * be controlled.
 */
package m.jcclouds.com.mg_utillibrary;

import android.graphics.Bitmap;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import m.jcclouds.com.mg_utillibrary.customview.CameraScan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = CameraTest.JpegEncoder.class)
public class CameraTest extends LibraryTestBase {
    // 设备的 YUV→JPEG 编码（Robolectric 没有此原生方法）：写出裁剪区大小的 JPEG
    @Implements(YuvImage.class)
    public static class JpegEncoder {
        @Implementation
        protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                                                      int[] strides, int quality, OutputStream out, byte[] storage) throws IOException {
            // A blank gray image of the requested size is enough, since the tests check only the
            // decoded bitmap's dimensions.
            return ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY), "jpg", out);
        }
    }

    // 没有相机（或不许用）：打开失败
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    // 只有后置摄像头
    @Implements(Camera.class)
    public static class BackOnly extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Only the front camera fails; the back one opens through the stock shadow.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(cameraId);
        }
    }

    // 调用方在 onResume 里调用 onResume；系统随后建好 surface，按布局给出尺寸
    private CameraScan place(boolean frontCamera) {
        CameraScan scan = new CameraScan(host, attrs(R.attr.scanWin, "@layout/example_library"));
        scan.setOritation(false, frontCamera);
        show(scan).onResume();
        SurfaceView surface = (SurfaceView) scan.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the callbacks are fired by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());
        // idle() runs the work queued by the first size change before the size is reported again.
        idle();
        holder.emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());
        return scan;
    }

    private static Camera camera(CameraScan scan) {
        // Reads the private camera field to reach the device the view currently holds.
        return ReflectionHelpers.getField(scan, "camera");
    }

    // 预览、自动对焦；预览帧按扫描窗裁剪转正后交给 DataCallback；闪光灯；切换摄像头；暂停时释放
    @Test
    public void previewCroppedToScanWindowFlashAndSwitch() throws Exception {
        // Opening the back camera first sets its focus mode before CameraScan opens it. It is
        // released so the view can open it again.
        Camera device = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera.Parameters parameters = device.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);  // 设备相机支持自动对焦
        device.setParameters(parameters);
        device.release();
        CameraScan scan = place(false);
        Camera back = camera(scan);
        ShadowCamera shadow = shadowOf(back);
        assertTrue(shadow.isPreviewing() && shadow.hasRequestedAutoFocus());
        shadow.invokeAutoFocusCallback(true, back);
        // After a successful focus callback, the view requests autofocus again.
        waitFor(shadow::hasRequestedAutoFocus);

        BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
        scan.setDataCallback(frames::add);
        Camera.Size size = back.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame needs width × height × 3/2 bytes: a full luma plane plus chroma at a
        // quarter resolution each.
        shadow.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        Bitmap frame = frames.poll(5, TimeUnit.SECONDS);
        View window = scan.findViewById(R.id.scanwin);
        // The preview height is compared with the surface width because frames are turned upright.
        // The crop must match the window within 8 pixels.
        float scale = (float) size.height / scan.getChildAt(0).getWidth();  // 预览像素 / surface 像素
        assertEquals(window.getWidth() * scale, frame.getWidth(), 8);
        assertEquals(window.getHeight() * scale, frame.getHeight(), 8);
        // 回调出错一次，之后的帧照样交出
        CountDownLatch thrown = new CountDownLatch(1);
        scan.setDataCallback(bitmap -> {
            thrown.countDown();
            throw new IllegalStateException();
        });
        // Frames are fed repeatedly until the throwing callback has run once.
        waitFor(() -> {
            shadow.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            return thrown.await(100, TimeUnit.MILLISECONDS);
        });
        scan.setDataCallback(frames::add);
        waitFor(() -> {
            shadow.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            return frames.poll(100, TimeUnit.MILLISECONDS) != null;
        });

        scan.switchFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        scan.switchFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        scan.switchCamera();
        // Switching releases the back camera and its autofocus request before opening the front
        // one.
        assertTrue(shadow.isReleased() && !shadow.hasRequestedAutoFocus());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        Camera front = camera(scan);
        scan.onPause();
        // onPause releases whichever camera is current.
        assertTrue(shadowOf(front).isReleased());
    }

    // 另一个摄像头打不开：换回原来的摄像头接着预览
    @Test
    @Config(shadows = BackOnly.class)
    public void switchToAMissingCameraKeepsTheBackOne() {
        CameraScan scan = place(false);
        scan.switchCamera();
        // The failed switch shows the no-permission toast, and the view's camera is previewing
        // again.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nopermissioncamera), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(camera(scan)).isPreviewing());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraToastsNoPermission() {
        // Every open throws here, so placing the view alone triggers the toast.
        place(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nopermissioncamera), ShadowToast.getTextOfLatestToast());
    }
}
