/*
 * ImageView that can hold a width/height ratio when measuring, clip itself to chosen rounded
 * corners, or round the bitmap itself. Attributes read at construction drive all three, and
 * picture rounding turns off view clipping. The ratio comes either from an attribute or, in
 * dynamic mode, from the current bitmap. An exact width then fixes the height; failing that, an
 * exact height fixes the width.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import m.jcclouds.com.mg_utillibrary.R;

public class ImageScale extends ImageView {

    /**
     * When set, the ratio is recomputed from the current bitmap on every measure and replaces the
     * attribute value.
     */
    private boolean dynamicAspect;

    /**
     * Width divided by height; 0 means no constraint.
     */
    private float aspectRatio;

    private int cornerRadius;

    private int pictureRadius;

    /**
     * Bit n selects corner n, in the order top-left, top-right, bottom-right, bottom-left.
     */
    private int cornerGravity;

    private Paint paint = new Paint();

    public ImageScale(Context context) {
        super(context);
    }

    public ImageScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ImageScale(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public ImageScale(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageScale);
        aspectRatio = ta.getFloat(R.styleable.ImageScale_width2height, 0);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.ImageScale_radius, 0);
        pictureRadius = ta.getDimensionPixelSize(R.styleable.ImageScale_picradius, 0);
        dynamicAspect = ta.getBoolean(R.styleable.ImageScale_dynamic, false);
        // The default has every bit set, which rounds all corners.
        cornerGravity = ta.getInt(R.styleable.ImageScale_cornerGravit, 0b11111111);
        ta.recycle();
        paint.setAntiAlias(true);
        // Picture rounding takes precedence, so view clipping is turned off.
        if (pictureRadius > 0) {
            cornerRadius = 0;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only bitmaps passed through this method are rounded; drawables given to other setters
        // are shown as they are.
        if (bm != null && pictureRadius > 0) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
            roundedBitmapDrawable.getPaint().setAntiAlias(true);
            roundedBitmapDrawable.setCornerRadius(pictureRadius);
            setImageDrawable(roundedBitmapDrawable);
        } else {
            super.setImageBitmap(bm);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            // Built on every draw, so the clip follows the current size.
            Path clipPath = new Path();
            float[] radius = new float[8];
            for (int i = 0; i < radius.length; i++) {
                // addRoundRect takes 8 radii as an x,y pair per corner. i >> 1 maps both values of
                // corner i/2 to the same bit. For example, a mask of 0b0011 rounds only the
                // top-left and top-right corners.
                if (((cornerGravity >> (i >> 1)) & 0x1) == 1) {
                    radius[i] = cornerRadius;
                } else {
                    radius[i] = 0;
                }
            }
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dynamicAspect) {
            // Reset first, so a missing, non-bitmap or zero-sized image leaves no constraint.
            aspectRatio = 0;
            Drawable drawable = getDrawable();
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable || drawable instanceof RoundedBitmapDrawable) {
                    Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : ((RoundedBitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        if (width != 0 && height != 0) {
                            // For example, an 800x600 bitmap gives a ratio of 1.333.
                            aspectRatio = 1.0f * width / height;
                        }
                    }
                }
            }
        }

        if (aspectRatio != 0) {
            int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // For example, with ratio 1.5, an exact width of 600 forces an exact height of 400.
            // Otherwise an exact height of 300 forces a width of 450. If neither is exact, the
            // specs pass through unchanged.
            if (widthSpec == MeasureSpec.EXACTLY) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / aspectRatio), MeasureSpec.EXACTLY);
            } else {
                if (heightSpec == MeasureSpec.EXACTLY) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightSize * aspectRatio), MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
