/*
 * Wraps one child control in a frame and gives it a state-list background built from up to six
 * attribute drawables. The child is a text view, edit text, clearable edit or check box, chosen by
 * an attribute. On each measure, every GradientDrawable among those backgrounds gets half the
 * measured height as the radius on the corners chosen by a bit mask, giving pill-shaped ends.
 * Touch handling maps down and up events onto the child's compound drawable areas. A registered
 * callback is called when a press starts and ends on the same icon.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import m.jcclouds.com.mg_utillibrary.R;

/**
 * 自定义圆角控件类
 */
public class JcCornerView extends FrameLayout{
    private Context context;
    //四个角对应为：左上角，右上角，右下角，左下角
    //0:无圆角   1:左上   2:右上  4:右下  8:左下
    private int cornerMask;
    //图标点击回调
    private DrawableCallback callback;
    /**
     * Index 0 to 3 of the compound drawable touched on ACTION_DOWN, or -1 when the press began
     * elsewhere.
     */
    private int pressedIndex;
    //图片列表
    private ArrayList<Drawable> stateDrawables=new ArrayList<>();

    public JcCornerView(Context context) {
        this(context, null);
    }

    public JcCornerView(Context context, @Nullable AttributeSet attrs) {
        // The frame is built without attrs, so the XML attributes are read only by initView and
        // passed on to the child control.
        super(context);
        initView(context,attrs);
    }

    public JcCornerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context);
        initView(context,attrs);
    }

    public JcCornerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context=context;
        StateListDrawable stateListDrawable = new StateListDrawable();
        TypedArray typedArray = context.obtainStyledAttributes( attrs, R.styleable.JcCornerView);
        // With the attribute absent, the mask 0xff sets all four corner bits, so every corner is
        // rounded.
        cornerMask=typedArray.getInt(R.styleable.JcCornerView_cornerGravit,0xff);
        int controlType=typedArray.getInt(R.styleable.JcCornerView_controlType,1);
        Drawable bgDisable = typedArray.getDrawable(R.styleable.JcCornerView_bg_disabled);
        if (bgDisable != null)
        {
            // A StateListDrawable uses the first entry that matches, so disabled wins over
            // pressed, pressed over focused, and so on. The empty-state common entry is added last
            // as the fallback.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, bgDisable);
            // The same drawable objects are kept here so onMeasure can set their corner radii.
            stateDrawables.add(bgDisable);
        }

        Drawable bgPressed = typedArray.getDrawable(R.styleable.JcCornerView_bg_pressed);
        if (bgPressed != null)
        {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bgPressed);
            stateDrawables.add(bgPressed);
        }

        Drawable bgFocused = typedArray.getDrawable(R.styleable.JcCornerView_bg_focused);
        if (bgFocused != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, bgFocused);
            stateDrawables.add(bgFocused);
        }

        Drawable bgSelected = typedArray.getDrawable(R.styleable.JcCornerView_bg_selected);
        if (bgSelected != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, bgSelected);
            stateDrawables.add(bgSelected);
        }

        Drawable bgChecked = typedArray.getDrawable(R.styleable.JcCornerView_bg_checked);
        if (bgChecked != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, bgChecked);
            stateDrawables.add(bgChecked);
        }
        Drawable bgNormal = typedArray.getDrawable(R.styleable.JcCornerView_bg_common);
        if (bgNormal != null)
        {
            stateListDrawable.addState(new int[]{}, bgNormal);
            stateDrawables.add(bgNormal);
        }
        typedArray.recycle();

        View viewChild=null;
        // Type 2 is EditText, 3 is EditClear, 4 is CheckBox, and any other value, including the
        // default 1, is TextView. The child receives the same attrs as this view.
        if (controlType == 2) {
            viewChild = new EditText(context, attrs);
        }
        else if (controlType == 3)
        {
            viewChild = new EditClear(context, attrs);
        }
        else if (controlType == 4)
        {
            viewChild = new CheckBox(context, attrs);
        }
        else
        {
            viewChild = new TextView(context, attrs);
        }
        addView(viewChild, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewChild.setBackground(stateListDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The radius is half the measured height, e.g. 40 for an 80px-high view, which makes
        // rounded ends fully semicircular.
        int height=getMeasuredHeight()>>1;
        for (Drawable drawable:stateDrawables){
            if (!(drawable instanceof GradientDrawable)){
                continue;
            }
            float []radii=new float[8];
            // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // index>>1 is the corner number, and that bit of the mask switches it on. For example,
            // mask 5 rounds indices 0,1 and 4,5, which are the top-left and bottom-right corners.
            for (int index=0;index<radii.length;index++){
                if (((cornerMask>>(index>>1))&0x01)==1){
                    radii[index]=height;
                }else {
                    radii[index]=0;
                }
            }
            ((GradientDrawable)drawable).setCornerRadii(radii);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only down and up are examined; moves and cancels pass straight through.
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP) {
            return super.dispatchTouchEvent(event);
        }
        if (callback==null){
            return super.dispatchTouchEvent(event);
        }
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            // Each new press starts with no icon selected.
            pressedIndex=-1;
        }
        TextView textView = (TextView) getChildAt(0);
        int width = textView.getWidth();
        int height = textView.getHeight();
        Rect rect = new Rect();
        for (int i = 0; i < 4; i++) {
            // getCompoundDrawables returns left, top, right and bottom in that order, with null
            // for unset slots.
            Drawable drawable = textView.getCompoundDrawables()[i];
            if (drawable == null) {
                continue;
            }
            int drawableWidth = drawable.getBounds().width();
            int drawableHeight = drawable.getBounds().height();
            int left;
            int top;
            int right;
            int bottom;
            if (i == 0) {
                // 左侧图标区域
                left = textView.getPaddingLeft();
                // Each hit area uses the drawable's bounds size, sits against the matching
                // padding, and is centred on the other axis.
                top = (height - drawableHeight) >> 1;
                right = left + drawableWidth;
                bottom = top + drawableHeight;
            } else if (i == 1) {
                // 顶部图标区域
                left = (width - drawableWidth) >> 1;
                top = textView.getPaddingTop();
                right = left + drawableWidth;
                bottom = top + drawableHeight;
            } else if (i == 2) {
                // 右侧图标区域
                top = (height - drawableHeight) >> 1;
                right = width - textView.getPaddingRight();
                bottom = top + drawableHeight;
                left = right - drawableWidth;
            } else {
                // 底部图标区域
                left = (width - drawableWidth) >> 1;
                right = left + drawableWidth;
                bottom = height - textView.getPaddingBottom();
                top = bottom - drawableHeight;
            }
            rect.set(left, top, right, bottom);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                // Consuming the down keeps the child from starting its own press, while later
                // events of the gesture still reach this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressedIndex = i;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && i==pressedIndex){
                    callback.onClick(pressedIndex);
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * With a null callback, touches skip icon hit-testing entirely.
     */
    public void setDrawableCallback(DrawableCallback callback) {
        this.callback = callback;
    }

    public interface DrawableCallback{
        void onClick(int pos);

    }
}
