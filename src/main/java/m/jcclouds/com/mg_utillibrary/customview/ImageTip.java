/*
 * Draws a numeric badge over the top-right corner of an ImageView after the image itself is drawn.
 * Attributes read once at construction set the paints, sizes and cap. setCount stores the number
 * and requests a redraw, and onDraw sizes a rounded background around the measured text. An
 * optional ring is drawn first as a larger rounded shape in the text colour, with the fill inset
 * over it.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.util.DensityUtil;

/**
 * 带气泡的ImageView 支持xml配置属性
 * app:radius="3dp"                     // 半径
 * app:textcolor=""                     // 文字颜色
 * android:textSize=""                  // 文字大小
 * app:bgcolor=""                       // 背景颜色
 * app:textMargin=""                    // 文字左右与背景之间的间距
 * app:strokeWidth="0dp"                // 边框宽度
 * app:messageMax="99"                  // 文字能显示的最大值
 */
public class ImageTip extends ImageView {
    /**
     * Counts above this are shown as this value followed by "+", so 150 with the default 99 shows
     * "99+".
     */
    private int maxCount;
    private Paint textPaint; //文字画笔
    private Paint bgPaint;//背景画笔
    private Paint strokePaint;//环形边框画笔
    /**
     * The badge is drawn only while this is above zero.
     */
    private int count = 0;//要显示的数字
    private int textMargin;
    private int radius;//半径
    private int strokeWidth;//边框宽度

    public ImageTip(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ImageTip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ImageTip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public ImageTip(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Every constructor calls this, and attrs may be null, in which case every default applies:
     * 12sp white text, a black background, a 4dp margin and a cap of 99.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTip);
        radius = typedArray.getDimensionPixelSize(R.styleable.ImageTip_radius, 0);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ImageTip_strokeWidth, 0);
        int textSize = typedArray.getDimensionPixelSize(R.styleable.ImageTip_android_textSize, DensityUtil.sp2px(context, 12));
        int textColor = typedArray.getColor(R.styleable.ImageTip_textcolor, Color.WHITE);
        int bgcolor = typedArray.getColor(R.styleable.ImageTip_bgcolor, Color.BLACK);
        maxCount = typedArray.getInteger(R.styleable.ImageTip_messageMax, 99);
        textMargin = typedArray.getDimensionPixelSize(R.styleable.ImageTip_textMargin, DensityUtil.dip2px(context, 4));
        typedArray.recycle();
        //文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        //背景画笔
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgcolor);
        //环行边框
        if (strokeWidth > 0) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            int size = radius * 2;//背景直径
            String strCount = count + "";
            if (count > maxCount) {
                strCount = maxCount + "+";
            }
            Rect textBound = new Rect();//测量数字宽高 需要知道绘制背景的大小
            textPaint.getTextBounds(strCount, 0, strCount.length(), textBound);
            int tw = textBound.width();
            int th = textBound.height();
            // Example: text 14px wide with a 4px margin gives 22px, and with radius 10 the 20px
            // diameter is raised no further, so 22px stays.
            int bw = tw + textMargin * 2;//背景宽度 比文字两侧各宽一个 textMargin
            if (bw < size) {
                bw = size;//和size相同
            }
            RectF bgRect = new RectF();

            bgRect.top = 0;
            // The badge is anchored to the view's top-right corner and grows leftward as the text
            // widens.
            bgRect.right = getMeasuredWidth();
            bgRect.bottom = bgRect.top + size;
            bgRect.left = bgRect.right - bw;
            if (strokePaint != null) {
                canvas.drawRoundRect(bgRect, radius, radius, strokePaint);
            }
            // Insetting by strokeWidth leaves a ring of strokePaint visible around the fill.
            RectF bgRectIn = new RectF(bgRect.left + strokeWidth, bgRect.top + strokeWidth, bgRect.right - strokeWidth, bgRect.bottom - strokeWidth);
            canvas.drawRoundRect(bgRectIn, radius - strokeWidth, radius - strokeWidth, bgPaint);

            //因为文本会在背景中间 所以要减去文本宽度再除以2得到起始坐标
            float textX = ((bw - tw) >> 1) + bgRect.left;
            // Example: a 20px diameter with 8px text height puts the text box 6px from the top.
            float textY = ((size - th) >> 1) + bgRect.top; //文本在背景中垂直居中
            //开始绘制文字
            canvas.drawText(strCount, textX - textBound.left, textY - textBound.top, textPaint);
        }
    }

    /**
     * invalidate schedules onDraw, so the new value or the hidden state shows on the next frame.
     */
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }
}
