/*
 * Draws a pill-shaped horizontal progress bar. onDraw fills a rounded background, then paints the
 * filled length in the foreground color as a left circular cap, a straight middle and a right cap,
 * each cut off at the filled length. The colors come from the bgcolor and fgcolor attributes,
 * white and black by default. setCurrentValue redraws; setMaxValue takes effect on the next draw.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import m.jcclouds.com.mg_utillibrary.R;

public class JcProgress extends View {
    private Paint bgPaint, fgPaint;
    private int maxValue = 100, currentValue = 0;

    public JcProgress(Context context) {
        super(context);
        initPaints(context, null);
    }

    public JcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public JcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    public JcProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        int bgColor = Color.WHITE, fgColor = Color.BLACK;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JcProgress);
            bgColor = a.getColor(R.styleable.JcProgress_bgcolor, Color.WHITE);
            fgColor = a.getColor(R.styleable.JcProgress_fgcolor, Color.BLACK);
            a.recycle();
        }

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        fgPaint = new Paint();
        fgPaint.setColor(fgColor);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bound = new RectF(0f, 0f, getWidth(), getHeight());
        // The caps are half circles whose radius is half the height.
        int radius = getHeight() >> 1;
        canvas.drawRoundRect(bound, radius, radius, bgPaint);
        // Values above the maximum are clamped, and the field itself is overwritten.
        if (currentValue > maxValue) {
            currentValue = maxValue;
        }
        RectF roundLeft = new RectF(0, 0, getHeight(), getHeight());
        RectF roundRight = new RectF(getWidth() - getHeight(), 0, getWidth(), getHeight());
        // Filled length in pixels; e.g. width 200, max 100, current 30 gives 60, and a max of 0
        // gives no fill.
        int value = maxValue == 0 ? 0 : currentValue * getWidth() / maxValue;

        //进度条，左端转角部分
        double angle = 180f * Math.acos(1f - 1f * Math.min(value, radius) / radius) / Math.PI;
        // The half-angle of the segment left of a vertical chord at x = value satisfies cos(angle)
        // = (radius - value) / radius; e.g. radius 20, value 10 gives 60°, an arc from 120° to
        // 240° that the fill style turns into that segment.
        canvas.drawArc(roundLeft, new Double(180f - angle).intValue(), new Double(2f * angle).intValue(), false, fgPaint);

        //进度条，中间直线部分
        if (value > radius) {
            // Stops where the right cap begins.
            int right = Math.min(value, getWidth() - radius);
            canvas.drawRect(radius, 0, right, getHeight(), fgPaint);
        }

        //进度条，右端转角部分
        if (value > getWidth() - radius) {
            // The unfilled width left at the right end.
            value = getWidth() - value; //反向
            canvas.drawArc(roundRight, -90, 180, false, fgPaint);   //贴边半圆

            // After the full right half circle, the segment beyond the unfilled chord is painted
            // back in the background color; e.g. radius 20, 190 of 200 filled leaves 10, so angle2
            // is 60°, erasing -60° to 60°.
            double angle2 = 180f * Math.acos(1f - 1f * value / radius) / Math.PI;
            canvas.drawArc(roundRight, 0 - new Double(angle2).intValue(), new Double(2f * angle2).intValue(), false, bgPaint);
        }
    }
}
