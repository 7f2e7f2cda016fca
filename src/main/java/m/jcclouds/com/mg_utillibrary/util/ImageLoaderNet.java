/*
 * Loads bitmaps for views whose tag holds a path or URL, from an in-memory LruCache, from a local
 * file, or by first downloading http/https URLs to a cached file. Requests are merged by path into
 * a waiting queue of at most 32 tasks. Each new task posts one message to a background handler
 * thread, which submits the newest task to a four-thread pool, and one to a local handler thread,
 * which runs the newest task whose file already exists. A four-permit semaphore bounds running
 * tasks across both threads. Finished bitmaps pass through the main handler, which sets them only
 * on views whose tag still matches.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.customview.ImageScaleProgress;

public class ImageLoaderNet {
    private static ImageLoaderNet instance;

    /**
     * Also used by the handler threads as the message that means take the next task.
     */
    private final int MSG_LOAD_BITMAP = 0x10;
    private final int MSG_LOAD_LOCAL = 0x11;//提前加载已下载的

    private final int THREAD_COUNT = 4;//固定线程池

    private final int MAX_TASKS = 32;
    private LinkedList<ImageTask> taskQueue = new LinkedList<>();
    private ArrayList<ImageTask> runningTasks = new ArrayList<>();

    private Handler mainHandler;
    private Handler backgroundHandler;
    private Handler localHandler;

    private ExecutorService executor;
    private Semaphore semaphore;
    private LruCache<String, Bitmap> cache;

    public ImageLoaderNet() {
        // Created with no Looper, so it binds to the thread that constructs the loader;
        // getInstance must first be called on the main thread for views to be updated there.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOAD_BITMAP) {
                    HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                    Bitmap b = (Bitmap) data.get("bitmap");
                    String path = (String) data.get("path");
                    //将已加载的bitmap绑定到imageview
                    ArrayList<View> views = (ArrayList<View>) data.get("imageviews");
                    for (View v : views) setImage(path, v, b);
                }
                super.handleMessage(msg);
            }
        };

        HandlerThread backgroundThread = new HandlerThread("ImageLoaderNetBackground");
        backgroundThread.start();
        backgroundHandler = new LoaderHandler(backgroundThread.getLooper());

        HandlerThread localThread = new HandlerThread("ImageLoaderNetLocal");
        localThread.start();
        localHandler = new LoaderHandler(localThread.getLooper());

        long maxMem = Runtime.getRuntime().maxMemory();
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        semaphore = new Semaphore(THREAD_COUNT);
        // maxMem is cast to int before dividing; since sizeOf counts bytes, a 268435456-byte heap
        // gives a cache of 33554432 bytes.
        cache = new LruCache<String, Bitmap>((int) maxMem / 8) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                Log.i("ImageLoaderNet:","entryRemoved:" + size());
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                Log.i("ImageLoaderNet:","Bitmap:"+key + " size="+value.getByteCount());
                return value.getByteCount();
            }
        };
    }

    public static ImageLoaderNet getInstance() {
        if (instance == null) instance = new ImageLoaderNet();
        return instance;
    }

    private void setImage(String path, View v, Bitmap b) {
        // Drops results for a view that has since been re-tagged for another path, e.g. a recycled
        // list row.
        if (!v.getTag().toString().equals(path)) return;
        //TODO 支持更多种类view
        if (v instanceof ImageView && b != null) {
            ((ImageView) v).setImageBitmap(b);
        } else if (v instanceof ImageScaleProgress) {
            ((ImageScaleProgress) v).setImageBitmap(b);
        }
    }

    /*获取bitmap缓存
    * */
    private Bitmap getCachedBitmap(String path) {
        return cache.get(path);
    }

    /*使用lrucache缓存bitmap
    * */
    private void cacheBitmap(String path, Bitmap bitmap) {
        // Existing entries are not replaced, so the first bitmap decoded for a path stays cached.
        if (getCachedBitmap(path) == null && bitmap != null)
            cache.put(path, bitmap);
    }

    /*计算降采样率
    * reqPixel:期望像素大小
    *
    * 降低到指定图片像素数,分辨率越高效果越明显
    * */
    private int calculateSampleSize(String path, int reqPixel) {
        int inSampleSize = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inWidth = options.outWidth;
        int inHeight = options.outHeight;
        int rawPixel = inWidth * inHeight;

        // Doubles the factor until the subsampled pixel count falls below reqPixel: a 4000x3000
        // file with reqPixel 1000000 gives 12000000, then 3000000 at 2, then 750000 at 4, so 4 is
        // returned; a reqPixel of zero or less returns 1.
        while (reqPixel > 0 && reqPixel <= rawPixel / (inSampleSize * inSampleSize)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    //当bitmap加载完成[后]通知所有绑定的view，若多次加载同一imageview,仅最后一次会显示
    private void notifyViews(String path, ArrayList<View> views, Bitmap b) {
        Message msg = Message.obtain();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("bitmap", b);
        data.put("path", path);
        data.put("imageviews", views);
        msg.what = MSG_LOAD_BITMAP;
        msg.obj = data;
        mainHandler.sendMessage(msg);
    }

    private class ImageTask implements Runnable, MyDownLoadManager.MyDownloadCallback {
        private ArrayList<View> views = new ArrayList<>();
        private String path;
        /**
         * Default target is half the screen's pixels, e.g. 1080x1920 gives 1036800; a positive
         * size passed to the constructor replaces it.
         */
        private int sampleSize = AppManager.display.x * AppManager.display.y >> 1;

        public ImageTask(String path, View v, int size) {
            this.path = path;
            this.views.add(v);
            if (size > 0) this.sampleSize = size;
        }

        public String getPath() {
            return path;
        }

        public void addView(View v) {
            if (!views.contains(v)) views.add(v);
        }

        @Override
        public void run() {
            Bitmap bitmap = getCachedBitmap(path);
            if (bitmap == null) {
                String file = path;
                String localPath = AsyncFileDelete.getHttpFilePath(path);
                if (localPath != null) file = localPath;
                File downLoad = new File(file);
                // The download runs synchronously on this thread before decoding; plain file paths
                // are never downloaded.
                if (localPath != null && !downLoad.exists()) {
                    // 1.down 根据url获取本地文件
                    MyDownLoadManager.getFileFromServer(path, downLoad, this);
                }
                if (downLoad.exists()) {
                    //2.load
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = calculateSampleSize(file,sampleSize);
                    bitmap = BitmapFactory.decodeFile(downLoad.getAbsolutePath(), options);
                    // A file that fails to decode is deleted, so a later request downloads it
                    // again.
                    if (bitmap == null) AsyncFileDelete.deleteFile(downLoad);
                }
            }
            if (bitmap != null) {
                cacheBitmap(path, bitmap);
            }
            synchronized (taskQueue) {
                // Removed from runningTasks before notifying, so new requests for the path start a
                // fresh task instead of joining this one.
                runningTasks.remove(this);
            }
            notifyViews(path, views, bitmap);
            // Releases the permit taken by whichever handler thread started this task.
            semaphore.release();
        }

        @Override
        public void onDownloadCbk(int downCount, int totalCount) {
            // 3.通知进度
            for (View v : views) {
                if (v instanceof ImageScaleProgress) {
                    ((ImageScaleProgress) v).setProgress(path, totalCount, downCount);
                }
            }
        }
    }

    /*分配ImageTask后通过backgroundHandler 加入队列中*/
    private class LoaderHandler extends Handler {
        public LoaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message takes at most one task; when the other thread has already taken it, the
            // queue may be empty and the message does nothing.
            if (msg.what == MSG_LOAD_BITMAP) {
                //后进先出
                Runnable task = nextTask();
                if (task != null) {
                    try {
                        // Blocks this handler thread until a permit is free, then hands the task
                        // to the pool.
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    executor.execute(task);
                }
            } else if (msg.what == MSG_LOAD_LOCAL) {
                Runnable task = nextLocalTask();
                if (task != null) {
                    // Runs the task on the local thread itself rather than in the pool, after
                    // taking a permit as the pool path does.
                    semaphore.acquireUninterruptibly();
                    task.run();
                }
            }
            super.handleMessage(msg);
        }
    }

    private Runnable nextTask() {
        ImageTask top = null;
        synchronized (taskQueue) {
            if (taskQueue.isEmpty()) return null;//已被提前加载取走
            // Takes from the tail, where enqueue puts new and re-requested tasks, so the most
            // recent request loads first.
            top = taskQueue.removeLast();
            runningTasks.add(top);
        }
        return top;
    }

    private Runnable nextLocalTask() {
        ImageTask task = null;
        synchronized (taskQueue) {
            // Scans newest to oldest and takes the first task whose local file exists; tasks still
            // needing a download stay queued for the background thread.
            for (int i = taskQueue.size() - 1; i >= 0; i--) {
                task = taskQueue.get(i);
                String path = task.getPath();
                String localPath = AsyncFileDelete.getHttpFilePath(path);
                if (localPath == null) localPath = path;
                File f = new File(localPath);
                if (f.exists()) {
                    taskQueue.remove(i);
                    runningTasks.add(task);
                    break;
                }
                task = null;
            }
        }
        return task;
    }

    private void enqueue(String path, View imageview, int size) {
        ImageTask currentTask = null;
        synchronized (taskQueue) {
            //等待中的
            for (int i = 0; i < taskQueue.size(); i++) {
                // A path already waiting gets the view added and is moved to the tail, so it is
                // served next.
                if (taskQueue.get(i).getPath().equals(path)) {
                    currentTask = taskQueue.get(i);
                    break;
                }
            }
            //加载中的
            if (currentTask == null) {
                // A path already loading just gains the view and is notified when that task
                // finishes.
                for (int i = 0; i < runningTasks.size(); i++) {
                    if (runningTasks.get(i).getPath().equals(path)) {
                        currentTask = runningTasks.get(i);
                        break;
                    }
                }
                if (currentTask != null) {
                    currentTask.addView(imageview);
                } else {
                    currentTask = new ImageTask(path, imageview, size);
                    // With 32 waiting tasks the oldest is dropped and no new messages are sent,
                    // since the dropped task's pending messages now serve the new one; views of
                    // the dropped task get no result from it.
                    if (taskQueue.size() == MAX_TASKS) {
                        taskQueue.removeFirst();
                    } else {
                        // Each queued task is matched by one message to each handler thread.
                        backgroundHandler.sendEmptyMessage(MSG_LOAD_BITMAP);
                        localHandler.sendEmptyMessage(MSG_LOAD_LOCAL);
                    }
                    taskQueue.add(currentTask);
                }
            } else {
                currentTask.addView(imageview);
                taskQueue.remove(currentTask);
                taskQueue.add(currentTask);
            }
        }
    }

    /*
    * path(they imageview tag) 通过bitmap缓存 或 磁盘 或 网络 加载bitmap
    * imageview:目标imageview
    * 同一path多次请求只添加一个加载任务，最后加载的view绑定的bitmap也最后set
    * */
    public void loadImage(View imageview) {
        loadImage(imageview, 0);
    }

    /*size:期望像素大小*/
    public void loadImage(View imageview, int size) {
        // The view's tag must be the String path; setImage later compares against this same tag.
        String path = (String) (imageview.getTag());
        Bitmap bitmap = getCachedBitmap(path);
        // Resets a progress view to 0 of 100 before either a cached or a queued load.
        if (imageview instanceof ImageScaleProgress) {
            ((ImageScaleProgress) imageview).setProgress(path, 100, 0);
        }
        if (bitmap != null) setImage(path, imageview, bitmap);
        else enqueue(path, imageview, size);
    }

    /*size:期望像素大小*/
    public Bitmap getBitmapByPath(String path, int size) {
        // Decodes synchronously on the caller's thread, without using the cache or downloading;
        // returns null for a null path, a missing file or any exception.
        Bitmap decodedBitmap = null;
        try {
            if (path != null) {
                String file = path;
                String localPath = AsyncFileDelete.getHttpFilePath(path);
                if (localPath != null) file = localPath;
                //判断文件是否存在
                File f = new File(file);
                if (f.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = calculateSampleSize(file, size);
                    decodedBitmap = BitmapFactory.decodeFile(file, options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decodedBitmap;
    }
}
