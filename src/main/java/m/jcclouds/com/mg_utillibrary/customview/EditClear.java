/*
 * EditText that shows a clear icon at its right end while it is focused and not empty, and empties
 * the text when a touch starts on that icon. Each text or focus change swaps only the right
 * compound drawable and reuses the other three captured at construction. onDraw recomputes the
 * icon's hit rectangle from the current size, and onTouchEvent tests touches against it.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.util.DensityUtil;

/**
 * 带清除图标的EditText
 */
public class EditClear extends EditText {

    /**
     * Compound drawables as they were at construction; each refresh reuses entries 0, 1 and 3
     * (left, top, bottom) from this array.
     */
    private Drawable[] compoundDrawables;
    private boolean clearIconShown;
    /**
     * Set on each draw; touches are ignored until the first draw has filled it.
     */
    private Rect clearIconBounds;

    private Drawable clearDrawable;
    private int iconSize;

    public EditClear(Context context) {
        this(context, null);
    }

    public EditClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EditClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public EditClear(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        iconSize = DensityUtil.dip2px(context, 32f);
        clearDrawable = context.getDrawable(R.drawable.clear);
        // setCompoundDrawables draws with the drawable's own bounds, so a 32dp square is set here.
        clearDrawable.setBounds(0, 0, iconSize, iconSize);
        compoundDrawables = getCompoundDrawables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clearIconBounds == null) {
            clearIconBounds = new Rect();
        }
        //尺寸会变，每次按当前尺寸定图标区域
        clearIconBounds.left = getWidth() - iconSize - getPaddingRight();
        // Subtraction binds before the shift, so this is (height - iconSize) / 2, centering the
        // icon vertically. For example, height 120 and icon 96 give top 12.
        clearIconBounds.top = getHeight() - iconSize >> 1;
        clearIconBounds.right = clearIconBounds.left + iconSize;
        clearIconBounds.bottom = clearIconBounds.top + iconSize;
    }

    private void refreshClearIcon() {
        // Null until initAttributes has run; text or focus callbacks before that leave the
        // drawables unchanged.
        if (compoundDrawables != null) {
            if (hasFocus() && !TextUtils.isEmpty(getText())) {
                clearIconShown = true;
                setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], clearDrawable, compoundDrawables[3]);
            } else {
                clearIconShown = false;
                setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], null, compoundDrawables[3]);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refreshClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        refreshClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Tests against the bounds from the last draw. The event still goes to super, so the
            // normal cursor and focus handling runs.
            if (clearIconShown && clearIconBounds != null && clearIconBounds.contains(x, y)) {
                // Emptying the text triggers onTextChanged, which hides the icon again.
                setText("");
                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }
}
