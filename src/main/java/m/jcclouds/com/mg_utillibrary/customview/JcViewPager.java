/*
 * Wraps a ViewPager in a FrameLayout with an overlay row of page dots and optional timed paging,
 * both set from XML attributes read once in init. The inner pager gets the same attributes and a
 * generated id, and callers set its adapter and a single page listener through this view.
 * updateDots rebuilds or restyles the dots on each measure and each page selection, comparing
 * against the count and position it saw last. A weakly held handler moves forward one page per
 * interval. When restart is off, it stops at the last page after notifying the VpCallBack.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.util.DensityUtil;

public class JcViewPager extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private int dotColor;
    private Context context;
    private GradientDrawable normalDot;
    private GradientDrawable selectedDot;
    public static final int TYPE_LOOP_END = 0;
    private VpCallBack callBack;
    /**
     * Page count and current item seen by the last updateDots run. A change in count rebuilds
     * every dot, while a change in position only restyles two.
     */
    private int lastCount;
    private int lastPosition;
    /**
     * One density-independent pixel in pixels. Every dot size, margin, corner radius and padding
     * is a multiple of it.
     */
    private int unitSize;
    private boolean dotVisible;
    private boolean restart;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Width divided by height. The value 0 leaves measuring to the parent's specs.
     */
    private float widthToHeight;

    public JcViewPager(Context context) {
        this(context, null);
    }

    public JcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JcViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public JcViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JcViewPager);
        this.dotColor = typedArray.getColor(R.styleable.JcViewPager_dotcolor, Color.WHITE);
        this.dotVisible = typedArray.getBoolean(R.styleable.JcViewPager_dotvisiable, false);
        this.restart = typedArray.getBoolean(R.styleable.JcViewPager_restart, false);
        int gravity = typedArray.getInt(R.styleable.JcViewPager_dotgravity, 16);
        // Auto-switch interval in seconds. A value of 0 or less turns timed paging off.
        int switchSecond = typedArray.getInt(R.styleable.JcViewPager_autoswitch, 0);
        this.widthToHeight = typedArray.getFloat(R.styleable.JcViewPager_width2height, 0.0f);
        typedArray.recycle();

        unitSize=DensityUtil.dip2px(context,1);
        viewPager = new ViewPager(context, attrs);
        viewPager.setId(generateViewId());//id留给容器，内层页面状态另存
        addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLayout.setGravity(Gravity.CENTER);
        dotLayout.setPadding(10* unitSize, 10*unitSize, 10*unitSize, 10*unitSize);

        // dotgravity flags: 1 left, 2 top, 4 right, 8 bottom, 16 center
        LayoutParams lpDotLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpDotLayout.gravity = 0;
        if ((gravity & 1) != 0) {
            lpDotLayout.gravity |= Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
        if ((gravity & 2) != 0) {
            lpDotLayout.gravity |= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        if ((gravity & 4) != 0) {
            lpDotLayout.gravity |= Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }
        if ((gravity & 8) != 0) {
            lpDotLayout.gravity |= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        // This is an equality test rather than a bit test. A value of 16 alone centres the dots,
        // while 24 (16|8) gets only the bottom flags, BOTTOM|CENTER_HORIZONTAL.
        if (gravity == 16) {
            lpDotLayout.gravity |= Gravity.CENTER;
        }
        addView(dotLayout, lpDotLayout);
        normalDot = new GradientDrawable();
        normalDot.setShape(GradientDrawable.RECTANGLE);
        normalDot.setCornerRadius(5* unitSize);
        normalDot.setColor(dotColor);
        normalDot.setStroke(1* unitSize, Color.WHITE);
        // Alpha is out of 255, so unselected dots draw at about a third opacity and the selected
        // dot at about two thirds. The selected dot is also larger, 14 units against 10.
        normalDot.setAlpha(80);
        selectedDot = new GradientDrawable();
        selectedDot.setShape(GradientDrawable.RECTANGLE);
        selectedDot.setCornerRadius(7* unitSize);
        selectedDot.setColor(dotColor);
        selectedDot.setStroke(1* unitSize, Color.WHITE);
        selectedDot.setAlpha(160);

        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        if (switchSecond > 0) {
            AutoSwitchHandler h = new AutoSwitchHandler(this);
            // The message's what field carries the interval in milliseconds, and the handler
            // reuses it as the delay when it reschedules. For example, 3 seconds gives what 3000
            // and a 3000 ms delay.
            h.sendEmptyMessageDelayed(switchSecond * 1000, switchSecond * 1000);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
                // Runs after the forwarded listener, so the dots move to the new page on each
                // selection.
                updateDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Derives the missing side from whichever side is exact. With ratio 2.0 and an exact width
        // of 720, the height becomes exactly 360. With a non-exact width and an exact height of
        // 300, the width becomes 600. If neither side is exact, the specs pass through unchanged.
        if (widthToHeight != 0.0f) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode == MeasureSpec.EXACTLY) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / widthToHeight), MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightSize * widthToHeight), MeasureSpec.EXACTLY);
            }
        }
        // setAdapter does not touch the dots, so this call builds them once a layout pass runs.
        updateDots();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateDots() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();
        int position = viewPager.getCurrentItem();
        if (dotVisible) {
            // Any change in count, including the first change from 0, discards all dots and
            // rebuilds them with the current item selected. A lone page hides the row.
            if (lastCount != count) {
                dotLayout.removeAllViews();
                for (int i = 0; i < count; i++) {
                    TextView dot = new TextView(context);
                    LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(10* unitSize, 10* unitSize);
                    dot.setBackground(normalDot);
                    if (i == position) {
                        dotLp.height = dotLp.width = 14* unitSize;
                        dot.setBackground(selectedDot);
                    }
                    if (i != count - 1) {
                        dotLp.setMargins(0, 0, 4* unitSize, 0);
                    }
                    dotLayout.addView(dot, dotLp);
                }
                dotLayout.setVisibility(count == 1 ? GONE : VISIBLE);
            } else {
                if (lastPosition != position) {
                    // Restyles only the old and the new dot. The old index is skipped when it is
                    // no longer within the count.
                    if (lastPosition < count) {
                        View dotView = dotLayout.getChildAt(lastPosition);
                        ViewGroup.LayoutParams dotLp = dotView.getLayoutParams();
                        dotLp.height = dotLp.width = 10* unitSize;
                        dotView.setLayoutParams(dotLp);
                        dotView.setBackground(normalDot);
                    }
                    View dotView = dotLayout.getChildAt(position);
                    ViewGroup.LayoutParams dotLp = dotView.getLayoutParams();
                    dotLp.height = dotLp.width = 14* unitSize;
                    dotView.setLayoutParams(dotLp);
                    dotView.setBackground(selectedDot);
                }
            }
        }
        lastCount = count;
        lastPosition = position;
    }

    public void setCallBack(VpCallBack callBack) {
        this.callBack = callBack;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps a single listener: a second call replaces the first, and null stops forwarding.
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    /**
     * The only call shown passes TYPE_LOOP_END with the last page index, and its return value is
     * not used.
     */
    public interface VpCallBack {
        /**
         * 回调参数用来区分情况
         *
         * @param type     类别
         * @param position 回调viewpager用哪个position
         */
        Object callBcak(int type, int position);
    }

    static class AutoSwitchHandler extends Handler {
        /**
         * Weak, so a pending message does not keep the view reachable. Once the view is collected,
         * the next message does nothing and the loop ends.
         */
        WeakReference<JcViewPager> pagerRef;

        public AutoSwitchHandler(JcViewPager vp) {
            this.pagerRef = new WeakReference<>(vp);
        }

        @Override
        public void handleMessage(Message msg) {
            JcViewPager viewPager = pagerRef.get();
            if (viewPager != null) {
                PagerAdapter pgAdapter = viewPager.viewPager.getAdapter();
                int count = pgAdapter.getCount();
                int currentPosition = viewPager.viewPager.getCurrentItem();
                // With restart off and 5 pages, page 4 reports TYPE_LOOP_END with position 4 and
                // schedules nothing more, which ends the loop; page 2 moves to 3 and reschedules.
                // With restart on, page 4 wraps to 0. With restart off, an empty adapter stops
                // without a callback because 0 is not 0 + 1.
                if (!viewPager.restart && count <= currentPosition + 1) {
                    if (count == currentPosition + 1 && viewPager.callBack != null) {
                        viewPager.callBack.callBcak(TYPE_LOOP_END, currentPosition);
                    }
                } else {
                    int nextPosition = currentPosition + 1;
                    if (nextPosition >= count) {
                        nextPosition = 0;
                    }
                    viewPager.viewPager.setCurrentItem(nextPosition);
                    sendEmptyMessageDelayed(msg.what, msg.what);
                }
            }
            super.handleMessage(msg);
        }
    }
}
