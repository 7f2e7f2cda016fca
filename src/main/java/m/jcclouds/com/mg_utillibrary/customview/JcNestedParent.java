/*
 * A LinearLayout that scrolls itself along its orientation, sliding whatever sits before the
 * header out of view, then passes further dragging to a scrollable content child. The first
 * onMeasure takes child 1 as header and child 2 as content, and sizes content to fill the space
 * the header leaves. onInterceptTouchEvent claims a gesture once it passes the touch slop, and
 * onTouchEvent feeds each move delta to performScroll. On release, the measured velocity starts a
 * scroller fling, and computeScroll feeds its per-frame deltas to the same performScroll until
 * nothing moves.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class JcNestedParent extends LinearLayout {
    /**
     * Cleared after the first onMeasure, so the header and content lookup and the content resize
     * happen only once.
     */
    private boolean firstLayout = true;
    private boolean isBeingDragged;  //是否正在被拖动
    /**
     * Starts invalid, so the first ACTION_MOVE in onTouchEvent only records the id and scrolls
     * nothing; later moves scroll while pointer 0 keeps that id.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;    //当前活动的手指ID

    private int lastX, lastY;   //上一次点击位置(拖动位移计算)
    private int downX, downY;   //按下的位置 （拖动判定）
    /**
     * A fling always starts from 0,0, so these hold the scroller's previous position and
     * computeScroll scrolls by the difference.
     */
    private int lastFlingX, lastFlingY;   //fling 动画时上一次的位移（计算滚动差值使用）
    private int touchSlop;  //拖拽的最小阈值
    private int minFlingVelocity, maxFlingVelocity; //快速滑动最小速度和最大速度
    private ScrollerCompat scroller;    //滚动控制器
    private VelocityTracker velocityTracker;    //计算滑动速度工具类
    private View header;    //第二个child作为header
    private View content;
    /**
     * Set on each ACTION_DOWN; the content scrolls only for gestures that began inside it.
     */
    private boolean touchInContent; //触点是否在content内
    private ScrollCallback scrollCallback;

    public interface ScrollCallback {
        //手指滑动回调，up down 正负确定
        public void onScrollChange(int position);
    }

    public JcNestedParent(Context context) {
        super(context);
        init(context, null);
    }

    public JcNestedParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JcNestedParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public JcNestedParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();

        // Quintic ease-out: f(t) = (t-1)^5 + 1, so f(0)=0, f(1)=1 and f(0.5)=0.96875, covering
        // most of the distance early.
        Interpolator quinticInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };
        scroller = ScrollerCompat.create(getContext(), quinticInterpolator);
    }

    /**
     * Applies one finger or fling delta, where positive means moving down or right, and returns
     * whether anything moved. The content takes the delta first if the touch began in it and it
     * can scroll that way. Otherwise the parent's own scroll moves within 0 to the header
     * position.
     */
    private boolean performScroll(int dx, int dy) {
        int target;
        boolean scrolled = false;
        int orientation = getOrientation();
        if (orientation == LinearLayout.VERTICAL && dy == 0) {
            return false;
        }
        if (orientation == LinearLayout.HORIZONTAL && dx == 0) {
            return false;
        }
        if (orientation == LinearLayout.HORIZONTAL) {
            // Moving toward the start while the content is not at its start: the content scrolls
            // back before the top area is revealed again.
            if (dx > 0 && content.canScrollHorizontally(-1) && touchInContent) {
                content.scrollBy(0 - dx, 0);    //列表在滚动
                return true;
            } else if (dx < 0 && getScrollX() == (int) header.getX() && content.canScrollHorizontally(1) && touchInContent) {
                content.scrollBy(0 - dx, 0);    //列表在滚动
                return true;
            }
            // Clamped to 0..header position; e.g. header at 300, scroll 100, dx -50 gives 150,
            // while dx -250 gives 350, clamped to 300.
            target = getScrollX() - dx;
            if (target < 0) {
                target = 0;
            } else if (target > header.getX()) {
                target = (int) header.getX();
            }
            if (target != getScrollX()) {
                scrollTo(target, 0);
                if (scrollCallback != null) {
                    // Reports the distance left before the header reaches the edge: 0 when fully
                    // scrolled.
                    scrollCallback.onScrollChange((int) header.getX() - target);
                }
                scrolled = true;
            }
        } else {
            // The same content-first rule as the horizontal branch, on the vertical axis.
            if (dy > 0 && content.canScrollVertically(-1) && touchInContent) {
                content.scrollBy(0, 0 - dy);    //列表在滚动
                return true;
            } else if (dy < 0 && getScrollY() == (int) header.getY() && content.canScrollVertically(1) && touchInContent) {
                content.scrollBy(0, 0 - dy);    //列表在滚动
                return true;
            }
            // Example: header at 300, scrollY 100, dy -50 gives 150; dy -250 gives 350, clamped to
            // 300.
            target = getScrollY() - dy;
            if (target < 0) {
                target = 0;
            } else if (target > header.getY()) {
                target = (int) header.getY();
            }
            if (target != getScrollY()) {
                scrollTo(0, target);
                if (scrollCallback != null) {
                    scrollCallback.onScrollChange((int) header.getY() - target);
                }
                scrolled = true;
            } else {
                scrolled = false;
            }
        }
        return scrolled;
    }

    /**
     * Keeps only the velocity along the orientation, and only if it reaches the system minimum.
     * The scroller gets no bounds because performScroll does the clamping.
     */
    private void fling(int velocityX, int velocityY) {
        int orientation = getOrientation();
        if (orientation != LinearLayout.HORIZONTAL || Math.abs(velocityX) < minFlingVelocity) {
            velocityX = 0;
        }
        if (orientation != LinearLayout.VERTICAL || Math.abs(velocityY) < minFlingVelocity) {
            velocityY = 0;
        }
        if (velocityX != 0 || velocityY != 0) {
            lastFlingX = lastFlingY = 0;
            scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Triggers a redraw so computeScroll starts pulling fling frames.
            postInvalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame passes the change since the last frame; the fling is aborted once neither the
        // content nor the parent moves, e.g. at 0 or at the header limit.
        if (scroller.computeScrollOffset()) {
            int dx = scroller.getCurrX() - lastFlingX;
            int dy = scroller.getCurrY() - lastFlingY;
            if (!performScroll(dx, dy)) {
                scroller.abortAnimation();
            }
            lastFlingX = scroller.getCurrX();
            lastFlingY = scroller.getCurrY();
            postInvalidate();
        }
        super.computeScroll();
    }

    private boolean isTouchInContent(int x, int y) {
        // Child positions are layout positions, so the current scroll is subtracted to compare
        // them with touch coordinates; the edges count as inside.
        int startX = (int) content.getX() - getScrollX();
        int endX = startX + content.getWidth();
        int startY = (int) content.getY() - getScrollY();
        int endY = startY + content.getHeight();
        return x >= startX && x <= endX && y >= startY && y <= endY;
    }

    private VelocityTracker acquireVelocityTracker(final MotionEvent e) {
        // Created lazily and fed every event, including those seen while intercepting, so the
        // release velocity covers the whole gesture.
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        return velocityTracker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Adding 0.5 rounds to the nearest pixel.
            lastX = downX = (int) (ev.getX() + 0.5f);
            lastY = downY = (int) (ev.getY() + 0.5f);
            touchInContent = isTouchInContent(lastX, lastY);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) (ev.getX() + 0.5f);
            int y = (int) (ev.getY() + 0.5f);
            // The delta is taken from the previous move; right after interception, lastX and lastY
            // sit at the slop boundary.
            int dx = x - lastX;
            int dy = y - lastY;
            lastX = x;
            lastY = y;  //重置

            if (activePointerId != ev.getPointerId(0)) {
                activePointerId = ev.getPointerId(0);   //重置id
            } else {
                performScroll(dx, dy);  //滚动父头部
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Velocity in pixels per second, capped at the system maximum.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int velocityX = (int) velocityTracker.getXVelocity();
            int velocityY = (int) velocityTracker.getYVelocity();
            fling(velocityX, velocityY);
            velocityTracker.clear();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            velocityTracker.clear();
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        int orientation = getOrientation();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isBeingDragged = false;
            lastX = downX = (int) (ev.getX() + 0.5f);
            lastY = downY = (int) (ev.getY() + 0.5f);
            touchInContent = isTouchInContent(lastX, lastY);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) (ev.getX() + 0.5f);
            int y = (int) (ev.getY() + 0.5f);
            int dx = x - downX;
            int dy = y - downY;
            if (orientation == LinearLayout.HORIZONTAL && Math.abs(dx) > touchSlop) {
                // Moves the reference to the slop boundary so the scroll excludes the slop; e.g.
                // slop 8, down at 100, move to 115 gives 108.
                lastX = downX + (dx < 0 ? -1 : 1) * touchSlop;
                isBeingDragged = true;  //开始拖动
            }
            if (orientation == LinearLayout.VERTICAL && Math.abs(dy) > touchSlop) {
                lastY = downY + (dy < 0 ? -1 : 1) * touchSlop;
                isBeingDragged = true;  //开始拖动
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            velocityTracker.clear();
        }

        return isBeingDragged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (firstLayout) {
            // Needs at least three children: index 1 is the header, index 2 the content.
            header = getChildAt(1);
            content = getChildAt(2);
            firstLayout = false;
            if (getOrientation() == LinearLayout.VERTICAL) {
                // Content fills what the header leaves, so at full scroll the header and content
                // fill the view; measuring again applies the new size.
                content.getLayoutParams().height = getMeasuredHeight() - header.getMeasuredHeight();
            } else {
                content.getLayoutParams().width = getMeasuredWidth() - header.getMeasuredWidth();
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction > 0 && getScrollY() == (int) header.getY()) {
            return false;
        }
        if (direction < 0 && getScrollY() <= 0 && (!touchInContent || !content.canScrollVertically(direction))) {
            return false;
        }
        return true;
    }

    public void setScrollCallback(ScrollCallback c) {
        this.scrollCallback = c;
    }
}
