/*
 * Shows an image inside a frame with a small circular progress indicator centred on top, sized by
 * an optional width-to-height ratio and optionally by the loaded bitmap's proportions. Callers tag
 * the view with a key, then report (key, total, progress); only reports whose key equals the
 * current tag are stored as pending values. Reports made on the constructing thread are applied at
 * once, while reports from other threads only store pending values, which a handler applies on its
 * next tick. The handler reruns every 200 ms until progress reaches total for the current tag, and
 * pauses while detached. The indicator draws a filling sector, or a triangle mark when check style
 * is on and loading is complete.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.util.DensityUtil;

/**
 * 自定义带下载进度圈的imageview
 */
public class ImageScaleProgress extends FrameLayout {
    private ImageView imageView;
    private ProgressIndicator indicator;
    private int cornerRadius;
    private boolean attached = true;
    /**
     * The handler runs on the looper of the thread that created the view. Each tick applies the
     * latest pending report, but only while attached. It locks imageView, as setProgress does, so
     * the three pending fields are read as one consistent set. updateProgress then either
     * schedules the next tick or cancels it.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (attached == true) {
                synchronized (imageView) {
                    updateProgress(pendingKey, pendingTotal, pendingProgress, false);
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last report whose key matched the tag. These fields are written and read under the imageView
     * lock.
     */
    private String pendingKey;
    private int pendingTotal;
    private int pendingProgress;
    /**
     * Width divided by height from the width2height attribute; 0 turns ratio sizing off.
     */
    private float aspectRatio;
    /**
     * String form of the view tag, compared against report keys.
     */
    private String tag;
    /**
     * Last applied progress and total, read by the indicator when it draws.
     */
    private int progress;
    private int total;
    /**
     * Bitmap dimensions for dynamic sizing; 0 until a bitmap is set, and reset by clear.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean dynamicSize;
    private boolean checkStyle;
    /**
     * setProgress applies a report directly only when called on this thread.
     */
    private long ownerThreadId;

    public ImageScaleProgress(Context context) {
        this(context, null);
    }

    public ImageScaleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ImageScaleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public ImageScaleProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        cornerRadius = DensityUtil.dip2px(context, 4);
        ownerThreadId = Thread.currentThread().getId();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageScaleProgress);
        aspectRatio = typedArray.getFloat(R.styleable.ImageScaleProgress_width2height, 0);
        dynamicSize = typedArray.getBoolean(R.styleable.ImageScaleProgress_dynamic, false);
        // The scaleType attribute is used as an index into ScaleType.values(), so the default 0
        // picks the first constant.
        ImageView.ScaleType scaleType = ImageView.ScaleType.values()[typedArray.getInt(R.styleable.ImageScaleProgress_android_scaleType, 0)];
        typedArray.recycle();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        addView(imageView, layoutParams);
        // The indicator is a centred 30dp square, added after the image so it draws on top, and
        // hidden until a report needs it.
        layoutParams = new LayoutParams(DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
        layoutParams.gravity = Gravity.CENTER;
        indicator = new ProgressIndicator(context);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        addView(indicator, layoutParams);
        indicator.setVisibility(GONE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmapDrawable.getPaint().setAntiAlias(true);
        roundedBitmapDrawable.setCornerRadius(cornerRadius);
        imageView.setImageDrawable(roundedBitmapDrawable);
        // Marks loading as complete for the current tag by reporting progress equal to total, e.g.
        // 100 of 100. This cancels pending ticks and hides the indicator unless check style is
        // set.
        setProgress(getTag().toString(), total, total);
    }

    public void setProgress(String key, int total, int progress) {
        synchronized (imageView) {
            // Reports for any other key are ignored for storage, so a recycled view does not show
            // an old image's progress.
            if (key.equals(tag)) {
                pendingKey = key;
                pendingTotal = total;
                pendingProgress = progress;
            }
        }
        // delay=true forces a visibility refresh even when the values match the ones already
        // shown.
        if (ownerThreadId == Thread.currentThread().getId()) {
            updateProgress(key, total, progress, true);
        }
    }

    private void updateProgress(String key, int total, int progress, boolean delay) {
        // A complete report for the current key stops the tick chain. Anything else, including a
        // stale key, schedules another tick 200 ms later.
        if (tag.equals(key) && progress == total) {
            cancelUpdate();
        } else {
            scheduleUpdate();
        }
        // Handler ticks pass delay=false, so they only touch the indicator when progress or total
        // actually changed.
        if (tag.equals(key) && (delay || progress != this.progress || total != this.total)) {
            this.progress = progress;
            this.total = total;
            // For example, 100 of 100 hides the indicator when check style is off. With check
            // style on, it stays visible and onDraw switches to the mark.
            if (this.progress == this.total && !checkStyle) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                indicator.invalidate();
            }
        }
    }

    private void scheduleUpdate() {
        // Removing first keeps at most one tick queued.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 200);
    }

    private void cancelUpdate() {
        progressHandler.removeMessages(0);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Caching the string lets updates compare keys cheaply. Changing the tag makes reports for
        // the previous key no longer match.
        this.tag = tag.toString();
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // The background goes to the inner image rather than to this frame.
        imageView.setBackgroundResource(resId);
    }

    public void setType(boolean isChecked) {
        this.checkStyle = isChecked;
    }

    public void clear() {
        checkStyle = false;
        imageHeight = 0;
        imageWidth = 0;
        // The empty tag means earlier keys stop matching, so late reports for the old image are
        // dropped.
        setTag("");
        imageView.setImageBitmap(null);
        imageView.setBackground(null);
        indicator.setVisibility(View.GONE);
    }

    private class ProgressIndicator extends FrameLayout {
        private Paint backgroundPaint;
        private Paint ringPaint;
        private Paint checkPaint;
        private Paint borderPaint;
        private int stroke;
        private int inset;
        private Path checkPath;
        /**
         * Gap between the black border disc and the mark drawn inside it.
         */
        private int margin;

        public ProgressIndicator(Context context) {
            super(context);
            stroke = DensityUtil.dip2px(context, 2);
            inset = DensityUtil.dip2px(context, 1);
            margin = DensityUtil.dip2px(context, 6);

            //背景
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(Color.GRAY);
            backgroundPaint.setStyle(Paint.Style.FILL);

            //环
            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.FILL);

            //勾选
            checkPaint = new Paint();
            checkPaint.setAntiAlias(true);
            checkPaint.setColor(Color.WHITE);
            checkPaint.setStyle(Paint.Style.FILL);

            // 边框
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Color.BLACK);
            borderPaint.setStyle(Paint.Style.FILL);
            checkPath = new Path();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (checkStyle && progress == total) {
                drawCheck(canvas);
            } else {
                drawRing(canvas);
            }
        }

        private void drawRing(Canvas canvas) {
            //背景
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawArc(rect, 0, 360, true, backgroundPaint);
            //环
            float sweepAngle = 360;
            rect = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(rect, 0, 360, true, ringPaint);
            //按进度绘制扇形，从顶部开始，至少4度
            if (total == 0) {
                sweepAngle = 0;
            } else if (progress < total) {
                // Integer arithmetic. For example, progress 25 of total 100 gives 25*360/100 = 90
                // degrees. When progress is at least total, the full 360 degrees is kept.
                sweepAngle = progress * 360 / total;
            }
            // A minimum of 4 degrees keeps a visible sliver at the start, including when total is
            // 0.
            if (sweepAngle < 4) {
                sweepAngle = 4;
            }
            // 270 degrees is the top of the oval, so the grey sector grows clockwise from twelve
            // o'clock over the white disc.
            canvas.drawArc(rect, 270, sweepAngle, true, backgroundPaint);
        }

        /**
         * 绘制边框 + 背景 + 勾选
         *
         * @param canvas
         */
        private void drawCheck(Canvas canvas) {
            //背景
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawArc(rect, 0, 360, true, checkPaint);
            //边框
            rect = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            canvas.drawArc(rect, 0, 360, true, borderPaint);
            //勾选
            int rd = (getWidth() >> 1) - stroke - margin;
            int dx = (int) (rd * Math.sin(Math.PI / 6));
            int dy = (int) (Math.cos(Math.PI / 6) * rd);
            int x0 = (getWidth() >> 1) - dx;
            int y0 = (getWidth() >> 1) - dy;
            int x1 = (getWidth() >> 1) + rd;
            int y1 = (getWidth() >> 1);
            checkPath.reset();
            checkPath.moveTo(x0, y0);
            checkPath.lineTo(x0, y0 + dy * 2);
            checkPath.lineTo(x1, y1);
            checkPath.close();
            canvas.drawPath(checkPath, checkPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int hm = MeasureSpec.getMode(heightMeasureSpec);
        // With a ratio, an exact width fixes the height, e.g. width 300 and ratio 1.5 give height
        // 200. Otherwise an exact height fixes the width.
        if (aspectRatio != 0) {
            if (wm == MeasureSpec.EXACTLY) {
                h = (int) (w / aspectRatio);
                hm = MeasureSpec.EXACTLY;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, hm);
            } else if (hm == MeasureSpec.EXACTLY) {
                w = (int) (h * aspectRatio);
                wm = MeasureSpec.EXACTLY;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, wm);
            }
        }
        // When both sides are exact and the bitmap size is known, one side shrinks so the box
        // matches the bitmap's shape. For example, a 300x200 box with a 400x100 image: 400*200 >
        // 100*300, so height becomes 300*100/400 = 75.
        if (dynamicSize && wm == MeasureSpec.EXACTLY && hm == MeasureSpec.EXACTLY && imageWidth != 0 && imageHeight != 0) {
            if (imageWidth * h > imageHeight * w) {
                h = w * imageHeight / imageWidth;
                hm = MeasureSpec.EXACTLY;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, hm);
            } else {
                w = h * imageWidth / imageHeight;
                wm = MeasureSpec.EXACTLY;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, wm);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Ticks stop while detached, so they are restarted here whenever some report was stored.
        if (pendingKey != null) scheduleUpdate();//重新接上后继续更新进度
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag turns the next tick into a no-op that does not reschedule, ending the
        // chain until reattach.
        attached = false;
        super.onDetachedFromWindow();
    }
}
