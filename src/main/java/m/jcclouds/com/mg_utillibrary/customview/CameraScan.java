/*
 * Shows a full-screen camera preview under an overlay layout and passes the part of each frame
 * under the overlay's scan window to a callback as a bitmap. The host calls onResume and onPause
 * from its own lifecycle. onResume opens the camera at once or leaves it to surfaceCreated, and
 * the first surfaceChanged then picks a preview size for the view and sizes the surface to that
 * aspect. Each frame arriving in onPreviewFrame is turned into a crop rectangle and rotation,
 * stored in one shared PreviewTask and posted to a background handler thread. There it is
 * compressed to JPEG, decoded, rotated and handed to DataCallback. The callback, handler and task
 * are static, so all instances share them, and frames are dropped while the task is busy.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.R;

/**
 * 相机扫描视图类
 * 相机预览数据会以设定的回调接口返回，外部程序可以进一步进行数据解码等处理
 */
public class CameraScan extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Its measured size can be larger than this view in one dimension; the view centers it, so
     * part of it is cut off.
     */
    private AutoFitSurfaceView surfaceView;         //全屏显示视图
    private boolean landscape;                      //界面方向,true:横屏，false:竖屏
    private boolean useFrontCamera = true;          //是否使用前置摄像头
    private boolean surfaceReady;                   //SurfaceView是否已经创建
    private boolean flashOn;                        //是否处于开灯状态
    private Context context;                        //上下文
    private Camera camera;                          //相机
    private Camera.Size previewSize;                //相机预览尺寸
    private View scanDataView;                      //扫码数据视图
    /**
     * Scan window bounds relative to this view's top-left corner, in view pixels. Set by
     * configureCameraSize; frames are not cropped until it is set.
     */
    private Rect scanWinRect;                       //扫描窗的实际坐标位置
    private Rect viewRect;                          //界面位置
    /**
     * Actual surface size reported by surfaceChanged. It can exceed the view size, and it is used
     * to scale view coordinates into preview pixels.
     */
    private int surfaceWidth;                       //Surface尺寸，用于计算截图区域
    private int surfaceHeight;
    private AutoFocusManager autoFocusManager;  //自动聚焦管理
    /**
     * Static, so the callback set last on any instance receives the frames of every instance.
     */
    private static DataCallback dataCallback;           //数据回调接口
    private static Handler backgroundHandler;           //回调数据处理使用的线程
    /**
     * One task object is reused for every frame. It also serves as the lock for its busy flag and
     * fields between the frame callback and the background thread.
     */
    private static PreviewTask previewTask = new PreviewTask();//数据预览任务
    private ImageView scanLineView;

    /**
     * This constructor only calls super; the attribute constructors are the ones that build the
     * surface and inflate the overlay.
     */
    public CameraScan(Context context) {
        super(context);
    }

    public CameraScan(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CameraScan(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public CameraScan(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * 初始化视图
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        //获取可扩展界面
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CameraScan);
        // Layout resource from the scanWin attribute; it is inflated into this view above the
        // preview surface.
        int userLayout = ta.getResourceId(R.styleable.CameraScan_scanWin, -1);
        ta.recycle();

        //初始化SurfaceView
        surfaceView = new AutoFitSurfaceView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Added before the overlay is inflated, so the overlay is drawn on top of the preview.
        addView(surfaceView, layoutParams);

        // 填充用户界面
        LayoutInflater.from(context).inflate(userLayout, this);
        // Children are looked up by the id names "scanwin", "scandata" and "scanline" in the app's
        // package, so the overlay layout must use those names. "scandata" is optional.
        View scanWin = findViewById(context.getResources().getIdentifier("scanwin", "id", this.context.getPackageName()));
        int scanDataLayoutId = context.getResources().getIdentifier("scandata", "id", this.context.getPackageName());
        if (scanDataLayoutId > 0) {
            scanDataView = findViewById(scanDataLayoutId);
        }

        // With no "scandata" view, the scan window itself defines the crop area.
        if (scanDataView == null) {
            scanDataView = scanWin;
        }
        // The scan line animation runs only when the layout has a "scanline" view.
        int scanLineResid = context.getResources().getIdentifier("scanline", "id", this.context.getPackageName());
        if (scanLineResid > 0) {
            scanLineView = (ImageView) findViewById(scanLineResid);
            TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.scan_translate);
            scanLineView.startAnimation(animation);
        }
        // The first instance creates the handler thread, and later instances reuse it.
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("CameraDataBackground");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * 开启相机
     */
    private void openCamera(SurfaceHolder holder) {
        // If a camera is already open nothing happens, so a repeated call keeps the current
        // camera.
        if (camera == null) {
            try {
                camera = Camera.open(useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.setPreviewDisplay(holder);
                // A size chosen earlier is applied again on reopen, so frames still match the
                // aspect already set on the surface.
                if (previewSize != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    camera.setParameters(parameters);
                }
                // Portrait turns only the on-screen preview by 90 degrees. Frame data stays in
                // sensor orientation, which is why onPreviewFrame remaps the crop.
                if (!landscape) {//非横屏设定90度
                    camera.setDisplayOrientation(90);
                }
                startPreview();
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.nopermissioncamera), Toast.LENGTH_SHORT).show();
                releaseCamera();
            }
        }
    }

    /**
     * 关闭相机
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                // Preview and its callback stop before release, so no frame is delivered for a
                // released camera.
                stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始预览
     */
    private void startPreview() {
        try {
            if (camera != null) {
                camera.startPreview();
                // From here on, each frame goes to onPreviewFrame.
                camera.setPreviewCallback(this);
                // stopPreview discards the manager, so each restart builds a new one bound to the
                // current camera.
                if (autoFocusManager == null)
                    autoFocusManager = new AutoFocusManager(camera);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        try {
            if (camera != null) {
                // The focus manager is stopped and cleared so the next startPreview creates a
                // fresh one.
                if (autoFocusManager != null) {
                    autoFocusManager.stop();
                    autoFocusManager = null;
                }
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在Activity的onResume中调用
     */
    public void onResume() {
        // If the surface already exists the camera opens now. Otherwise surfaceCreated opens it
        // once the holder reports the surface.
        if (surfaceReady) {
            openCamera(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }

    /**
     * 在Activity的onPause中调用
     */
    public void onPause() {
        // Also removes a frame task that is queued but not yet started. A task already running
        // finishes.
        releaseCamera();
        backgroundHandler.removeCallbacks(previewTask);
    }

    /**
     * 设置界面朝向和使用的摄像头
     *
     * @param landscape      界面朝向
     * @param useFrontCamera 使用前置摄像头
     */
    public void setOritation(boolean landscape, boolean useFrontCamera) {
        // Both values are read when the camera opens, so call this before onResume. landscape is
        // also read for every frame and every size configuration.
        this.landscape = landscape;
        this.useFrontCamera = useFrontCamera;

    }

    /**
     * 设置数据回调接口
     */
    public void setDataCallback(DataCallback dataCallback) {
        CameraScan.dataCallback = dataCallback;
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // Saved so the previous camera can be reopened if the other one fails to open.
        boolean useFrontCameraSave = useFrontCamera;
        onPause();
        useFrontCamera = !useFrontCamera;
        previewSize = null;//按另一个摄像头重新选预览尺寸
        // If the other camera cannot be opened, camera stays null. The old facing is then restored
        // and opened again.
        onResume();
        if (camera == null) {
            useFrontCamera = useFrontCameraSave;
            onResume();
        }
        // previewSize was cleared and the surface itself does not change, so the size is
        // configured here directly.
        if (camera != null && this.surfaceReady) {
            configureCameraSize();
        }
    }

    /**
     * 切换闪光灯
     */
    public void switchFlash() {
        // The front camera is skipped. The torch mode keeps the light on continuously rather than
        // flashing.
        if (camera != null && !useFrontCamera) {
            flashOn = !flashOn;
            Camera.Parameters parameters = camera.getParameters();
            if (flashOn) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        }
    }

    static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Sorts by pixel area, smallest first. The long product avoids int overflow, and
            // signum reduces the difference to -1, 0 or 1.
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    }

    /**
     * Takes sizes at least expectedWidth by expectedHeight and returns the one whose width/height
     * ratio is closest to the expected ratio. For example, with expected 1920x1080 (ratio 1.78),
     * both 1920x1080 and 2560x1440 have offset 0; 1920x1080 comes first by area and a tie does not
     * replace it, while 1280x720 is too small. If no size qualifies, the result is the list's
     * first element as it stood before sorting.
     */
    private static Camera.Size findBestPreviewSize(List<Camera.Size> sizeList, int expectedHeight, int expectedWidth) {
        Camera.Size bestSize = sizeList.get(0);
        // Sorts the given list in place, smallest area first, so ties resolve to the smaller size.
        Collections.sort(sizeList, new CameraSizeComparator());
        float expectedRatio = (float) expectedWidth / (float) expectedHeight;
        float minRatio = -1;
        for (Camera.Size size : sizeList) {
            if (size.width >= expectedWidth && size.height >= expectedHeight) {
                float targetRatio = (float) size.width / (float) size.height;
                float ratioOffset = Math.abs(targetRatio - expectedRatio);
                if (minRatio < 0 || ratioOffset < minRatio) {
                    minRatio = ratioOffset;
                    bestSize = size;
                }
            }
        }
        return bestSize;
    }

    //surfaceview回调接口
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marks the surface ready so later onResume calls open the camera directly.
        surfaceReady = true;
        openCamera(holder);
    }

    /**
     * Works out where the scan window sits inside this view and picks a preview size for the view.
     * It then sets the surface aspect and restarts preview with that size. The preview is stopped
     * around setParameters because a preview size change needs a stopped preview.
     */
    private void configureCameraSize() {
        try {
            int[] winLoc = new int[2];
            scanDataView.getLocationOnScreen(winLoc);
            int[] screenLoc = new int[2];
            getLocationOnScreen(screenLoc);
            // Turns screen coordinates into coordinates relative to this view. For example, a
            // window at (100, 400) in a view at (0, 200) becomes (100, 200).
            winLoc[0] -= screenLoc[0];
            winLoc[1] -= screenLoc[1];
            scanWinRect = new Rect(winLoc[0], winLoc[1], winLoc[0] + scanDataView.getWidth(), winLoc[1] + scanDataView.getHeight());
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            viewRect = new Rect(0, 0, viewWidth, viewHeight);
            stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            // In landscape, view width lines up with preview width. Portrait swaps the expected
            // dimensions and the aspect because the display is turned 90 degrees. For example,
            // preview 1920x1080 gives the surface an aspect of 1080:1920.
            if (landscape) {
                previewSize = findBestPreviewSize(parameters.getSupportedPreviewSizes(), viewHeight, viewWidth);
                surfaceView.setAspectRatio(previewSize.width, previewSize.height);
            } else {
                previewSize = findBestPreviewSize(parameters.getSupportedPreviewSizes(), viewWidth, viewHeight);
                surfaceView.setAspectRatio(previewSize.height, previewSize.width);
            }
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            this.camera.setParameters(parameters);
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // After setAspectRatio relayouts the surface, this receives the enlarged size.
        surfaceWidth = width;
        surfaceHeight = height;
        // Only runs while no size has been chosen. The relayout caused by setAspectRatio calls
        // back here with previewSize already set, so no new size is picked.
        if (previewSize == null && camera != null) {
            configureCameraSize();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; onPause does that.
        surfaceReady = false;
    }

    /**
     * Compresses only cropRect of the YUV frame to JPEG at quality 100 and decodes that back into
     * a bitmap. If a matrix is given, it draws a rotated copy and recycles the intermediate
     * bitmap.
     */
    private static Bitmap decodeFrame(byte[] previewData, Camera.Size size, int previewFormat, Rect cropRect, Matrix matrix) throws Exception {
        Bitmap resultBitmap = null;
        YuvImage img = new YuvImage(previewData, previewFormat, size.width, size.height, null);
        if (img != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            img.compressToJpeg(cropRect, 100, baos);
            byte[] data = baos.toByteArray();
            resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            baos.close();
            if (matrix != null) {
                Bitmap tempBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
                resultBitmap.recycle();
                resultBitmap = tempBitmap;
            }
        }
        return resultBitmap;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // Frames whose size differs from the chosen previewSize are skipped, so the crop math
            // always uses matching dimensions.
            if (size.width == previewSize.width && size.height == previewSize.height) {
                if (scanWinRect != null && viewRect != null) {
                    synchronized (previewTask) {
                        // While the background thread is still decoding, new frames are dropped
                        // rather than queued.
                        if (previewTask.busy) {
                            return;//等待上一次未处理完的数据
                        }
                        // Scales surface pixels to preview pixels along the axis shown across the
                        // surface width: preview width in landscape, preview height in portrait.
                        // For example, in portrait with preview 1920x1080 and a surface 720 wide,
                        // the ratio is 1.5.
                        float ratio;
                        if (landscape) {
                            ratio = (float) size.width / (float) surfaceWidth;
                        } else {
                            ratio = (float) size.height / (float) surfaceWidth;

                        }
                        // The result is in display orientation, in preview pixels.
                        Rect cropRect = computeCropRect(scanWinRect, viewRect, surfaceWidth, surfaceHeight, ratio);
                        Matrix matrix = null;
                        if (!landscape) {//横屏截图模式下不需要旋转
                            // Portrait coordinates are mapped back to the unrotated sensor frame.
                            // For example, with preview 1920x1080 and rect (100,200,500,600), the
                            // back camera gives (200,580,600,980) and the front camera gives
                            // (1320,100,1720,500).
                            if (useFrontCamera) {// 前置摄像头取相反角度的数据
                                int left = cropRect.left;
                                cropRect.left = size.width - cropRect.bottom;
                                cropRect.bottom = cropRect.right;
                                cropRect.right = size.width - cropRect.top;
                                cropRect.top = left;
                            } else {
                                int left = cropRect.left;
                                cropRect.left = cropRect.top;
                                cropRect.top = size.height - cropRect.right;
                                cropRect.right = cropRect.bottom;
                                cropRect.bottom = size.height - left;
                            }
                            // Rotates the decoded crop upright again: 90 degrees for the back
                            // camera, 270 for the front.
                            matrix = new Matrix();
                            if (useFrontCamera) {
                                matrix.postRotate(270);
                            } else {
                                matrix.postRotate(90);
                            }
                        }
                        // Removes a queued but unstarted run, because the same task object is
                        // about to be overwritten.
                        backgroundHandler.removeCallbacks(previewTask);
                        // The copy gives the task its own bytes, independent of the array the
                        // camera passed in.
                        previewTask.data = Arrays.copyOf(data, data.length);
                        previewTask.format = parameters.getPreviewFormat();
                        previewTask.size = size;
                        previewTask.cropRect = cropRect;
                        previewTask.matrix = matrix;
                        backgroundHandler.post(previewTask);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts the scan window from view coordinates to surface coordinates, scales it by ratio,
     * then trims width and height down to multiples of 8.
     */
    private Rect computeCropRect(final Rect viewFrame, final Rect parentFrame, int parentWidth, int parentHeight, float ratio) {
        Rect rect = new Rect();
        rect.set(viewFrame);
        int delta;
        // The axis where surface and view differ more is the one where the surface overflows the
        // view. Because the surface is centered, the window moves by half the difference. For
        // example, view height 1920 and surface height 2400 give delta 240 on top and bottom.
        if (Math.abs(parentWidth - parentFrame.width()) < Math.abs(parentHeight - parentFrame.height())) {
            delta = parentHeight - parentFrame.height();
            delta = delta >> 1;
            rect.top += delta;
            rect.bottom += delta;
        } else {
            delta = parentWidth - parentFrame.width();
            delta = delta >> 1;
            rect.left += delta;
            rect.right += delta;
        }
        // Rect fields are ints, so each float product is truncated.
        rect.left *= ratio;
        rect.top *= ratio;
        rect.right *= ratio;
        rect.bottom *= ratio;
        // For example, a width of 605 becomes 600 while left stays put.
        int width = rect.width();
        width = width / 8;
        width *= 8;
        int height = rect.height();
        height = height / 8;
        height *= 8;
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        return rect;
    }

    /**
     * Its fields are written under the task lock by onPreviewFrame and read on the background
     * thread in run.
     */
    private static class PreviewTask implements Runnable {
        boolean busy;
        byte[] data;
        int format;
        Camera.Size size;
        Rect cropRect;
        Matrix matrix;

        @Override
        public void run() {
            try {
                synchronized (previewTask) {
                    busy = true;
                }
                // With no callback set, the copied frame is left unprocessed.
                if (dataCallback != null) {
                    if (data != null) {
                        Bitmap bitmap = decodeFrame(data, size, format, cropRect, matrix);
                        if (bitmap != null) {
                            // The bitmap is recycled as soon as the callback returns, so a
                            // callback that keeps the image must copy it.
                            dataCallback.datacbk(bitmap);
                            bitmap.recycle();
                        }
                        data = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even when decoding fails, so later frames are not blocked.
                busy = false;
            }
        }
    }

    /**
     * Measures itself to a set aspect ratio by growing one dimension past the size offered. The
     * parent then crops the overflow instead of stretching the preview.
     */
    public class AutoFitSurfaceView extends SurfaceView {
        private int aspectWidth = 0;
        private int aspectHeight = 0;

        public AutoFitSurfaceView(Context context) {
            this(context, null);
        }

        public AutoFitSurfaceView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Zero for either value removes the ratio, and measuring then uses the offered size.
         */
        public void setAspectRatio(int width, int height) {
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException("Size cannot be negative.");
            }
            this.aspectWidth = width;
            this.aspectHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (0 == aspectWidth || 0 == aspectHeight) {
                setMeasuredDimension(width, height);
            } else {
                // For example, offered 1080x1920 with aspect 1080:1440: 1080 < 1920*1080/1440 =
                // 1440, so it measures 1440x1920, wider than the view.
                if (width < height * aspectWidth / aspectHeight) {
                    setMeasuredDimension(height * aspectWidth / aspectHeight, height);
                } else {
                    setMeasuredDimension(width, width * aspectHeight / aspectWidth);
                }
            }
        }

    }

    /**
     * 数据回调处理类
     */
    public interface DataCallback {
        /**
         * Called on the background handler thread with the cropped, upright image. The bitmap is
         * recycled right after this returns.
         */
        public void datacbk(Bitmap data);
    }

}
