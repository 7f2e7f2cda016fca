/*
 * A RecyclerView that hands every data and per-item question to one CallbackRcy, selected by an
 * int request code. setViewLayout must run before the list is used, since it stores the callback
 * and layout table and installs the layout manager, the spacing decoration and the internal
 * adapter. The adapter asks the callback for the item count and view types, and can append a
 * footer row. updateState changes that footer's text, and binding or tapping the footer requests
 * the next page. The view also acts as nested-scrolling parent for inner JcRecyclerview lists,
 * scrolling itself before or after the inner list and passing leftovers to its own ancestor.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.R;

public class JcRecyclerview extends RecyclerView implements NestedScrollingParent,
                                                            View.OnClickListener,
                                                            View.OnLongClickListener {
    /**
     * Footer states accepted by updateState. VIEWTYPE_LAST is reserved for the footer row, so view
     * types returned by the callback must differ from it and must be valid row indexes of
     * itemLayoutInfo.
     */
    public static final int LOADING = 0;
    public static final int LOADFAIL = 1;
    public static final int LOADFINISH = 2;
    public static final int VIEWTYPE_LAST = 99;

    /**
     * Request codes passed as the first argument of onCallback. Only GETVIEWTYPE and GETDATACOUNT
     * use the returned int; the other codes ignore it.
     */
    public static final int INIT = 0;
    public static final int SHOW = 1;
    public static final int GETVIEWTYPE = 2;
    public static final int CLICK = 3;
    public static final int LOADINGNEXT = 4;
    public static final int GETDATACOUNT = 5;
    public static final int ITEMSCROLL = 6;
    public static final int LONGCLICK = 7;

    /**
     * Indexed by view type: [type][0] is the layout resource inflated for that type, and [type][1]
     * is how many grid spans one item of that type covers.
     */
    private int[][] itemLayoutInfo;
    private CallbackRcy callback;
    private boolean horizontal;
    private Context context;
    /**
     * When true, the adapter reports one extra row after the data for the footer. setViewLayout
     * forces it to false in horizontal mode.
     */
    private boolean hasFooter = false;
    /**
     * True only while the footer is in LOADING state; it blocks repeated LOADINGNEXT requests from
     * binding or tapping the footer.
     */
    private boolean loading;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Gap size in pixels between items. At 0, the decoration neither adds offsets nor draws
     * anything.
     */
    private int interval = 0;
    private int dividerColor = 0;
    private NestedScrollingParentHelper scrollingHelper;
    /**
     * Set from onNestedScrollAccepted until onNestedScrollStop, so that onInterceptTouchEvent
     * leaves the touch stream to the inner list.
     */
    private boolean nestedScrolling;
    private ItemAdapter adapter;
    private boolean maxParentMode;
    /**
     * Height taken from the latest height measure spec, read by bindHolder when maxParentMode is
     * on.
     */
    private int parentHeight;


    /**
     * One method serves every request. holder and v are null for request codes that have none, and
     * position carries different values per code: the adapter position for SHOW and GETVIEWTYPE,
     * the view type for INIT, and dy for ITEMSCROLL.
     */
    public interface CallbackRcy {
        /**
         * @param recyclerview
         * @param holder ViewHolder
         * @param v
         * @param position list position
         * @return int
         */
        public int onCallback(int callbackType, JcRecyclerview recyclerview, MyHolder holder, View v, int position);
    }

    public JcRecyclerview(Context context) {
        this(context, null);
    }

    public JcRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JcRecyclerview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JcRecyclerview);
        // Read from XML attributes. Both default to false when absent, which gives a vertical grid
        // with no height pinning.
        horizontal = typedArray.getBoolean(R.styleable.JcRecyclerview_bhorizontal, false);

        maxParentMode = typedArray.getBoolean(R.styleable.JcRecyclerview_maxParentMode, false);
        typedArray.recycle();

        //去掉顶部蓝色水波
        setOverScrollMode(OVER_SCROLL_NEVER);
        scrollingHelper = new NestedScrollingParentHelper(this);
        adapter = new ItemAdapter();

        // Every scroll step is reported as ITEMSCROLL with dy in the position slot. The callback
        // is used directly, so setViewLayout must have set it before the first scroll.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                callback.onCallback(ITEMSCROLL, (JcRecyclerview) recyclerView, null, null, dy);
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Stored before super.onMeasure, so items bound during this layout pass already see the
        // current height.
        parentHeight = MeasureSpec.getSize(heightSpec);
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * 更新状态
     * @param state LOADING-0,LOADFAIL-1,LOADFINISH-2
     */
    public void updateState(int state) {
        // The footer views exist only after a footer holder has been created. The progress bar is
        // hidden first and shown again only for LOADING. Any unknown state leaves the text
        // unchanged but still clears the loading flag.
        if (footerText!=null) {
            footerProgress.setVisibility(GONE);
            if (state==LOADING) {
                footerProgress.setVisibility(VISIBLE);
                footerText.setText(getResources().getString(R.string.loading));
            } else if (state==LOADFAIL) {
                footerText.setText(getResources().getString(R.string.loadfail));
            } else if (state==LOADFINISH) {
                footerText.setText(getResources().getString(R.string.loadfinish));
            }
        }

        if (state==LOADING) {
            loading = true;
        } else {
            loading = false;
        }
    }

    public void setViewLayout(CallbackRcy callback,
                              int[][] itemLayoutInfo,
                              int spanCount,
                              int divideInterval,
                              int dividerColor,
                              boolean bFooter) {
        // These fields must be set before delegating. MyItemDecoration copies dividerColor into
        // its Paint when it is constructed, and that happens inside the three-argument overload.
        interval = divideInterval;
        this.dividerColor = dividerColor;
        hasFooter = bFooter;
        setViewLayout(callback, itemLayoutInfo, spanCount);
    }
    /**
     * 必须调用这个方法来设置界面样式
     * @param callback
     * @param itemLayoutInfo [][0]itemsLayout, [][1]spanCount
     * @param spanCount 表格式列宽度 横向不用这个参数
     */
    public void setViewLayout(CallbackRcy callback, final int[][] itemLayoutInfo, final int spanCount) {
        this.callback = callback;
        this.itemLayoutInfo = itemLayoutInfo;
        
        // The horizontal mode uses a plain linear manager, so spanCount is not used and no footer
        // row is added.
        if (horizontal) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            setLayoutManager(linearLayoutManager);
            hasFooter = false;
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
            // The footer takes the whole row and other items take itemLayoutInfo[type][1] spans.
            // For example, with spanCount 4 and a type whose [1] is 2, two such items share a row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    if(type==VIEWTYPE_LAST) {
                        return spanCount;
                    } else {
                        return itemLayoutInfo[type][1];
                    }
                }           
            });
        
            setLayoutManager(gridLayoutManager);
        }
        
        addItemDecoration(new MyItemDecoration());
        setAdapter(adapter);
    }

    /**
     * Walks up from theChild through its parents until it reaches a view that is a direct child of
     * this list. It returns that row view, or null if theChild is not inside this list. Any
     * exception, such as a parent that is not a View, also yields null.
     */
    private View findChildOf(View theChild) {
        View parent = null;
        try {
            View child = theChild;
            while (true) {
                for (int i = 0; i < this.getChildCount(); i++) {
                    if (child == this.getChildAt(i)) {
                        return child;
                    }
                }
                parent = (View) child.getParent();
                if (parent == null) break;
                child = parent;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (nestedScrolling) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Only vertical nested scrolls started by another JcRecyclerview are accepted; other
        // nested children scroll on their own.
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0 && target instanceof JcRecyclerview;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollingHelper.onNestedScrollAccepted(child, target, axes);
        // This view starts its own nested scroll toward its ancestor, so pre-scroll and leftover
        // distances can be forwarded further up.
        startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        nestedScrolling = true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The ancestor gets the first share of dy, and whatever it consumed is removed before this
        // list acts.
        if (dispatchNestedPreScroll(dx, dy, consumed, null)) {
            dy -= consumed[1];
        }

        // Applies only to an inner list with a footer that is moving its content up (dy > 0).
        // While the row that holds the inner list sits below this list's top (childY > 0), this
        // list scrolls first, by at most childY. For example, childY 30 and dy 50 scrolls this
        // list by 30 and adds 30 to consumed[1], leaving 20 for the inner list.
        if (((JcRecyclerview) target).hasFooter) {
            if (dy > 0) {       // list向上滚动
                View firstChild = findChildOf(target);
                if (firstChild != null && canScrollVertically(1)) {
                    int childY = (int) firstChild.getY();
                    if (childY > 0) {
                        int offsetY = Math.min(childY, dy);
                        scrollBy(0, offsetY);
                        consumed[1] += offsetY;
                    }
                }
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Takes the inner list's leftover dy one pixel at a time while this list can still move
        // that way, then forwards both its own share and the rest to the ancestor. For example,
        // with dyUnconsumed -10 and room for only 4 pixels upward, offsetY ends at -4 and -6 is
        // dispatched. A zero leftover runs neither loop.
        int offsetY = 0;
        int dyRaw = Math.abs(dyUnconsumed);
        if (dyUnconsumed > 0) {    // list需要向下滚动 <-
            for (int i = 0; i < dyRaw; i++) {
                if (canScrollVertically(1)) {
                    scrollBy(0, 1);
                    offsetY++;
                } else {
                    break;
                }
            }

        } else {
            for (int i = 0; i < dyRaw; i++) {
                if (canScrollVertically(-1)) {
                    scrollBy(0, -1);
                    offsetY--;
                } else {
                    break;
                }
            }
        }

        dispatchNestedScroll(0, offsetY, 0, dyUnconsumed - offsetY, null);
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Ends the nested scroll both here and toward the ancestor, and lets touch interception
        // resume.
        nestedScrolling = false;
        scrollingHelper.onStopNestedScroll(target);
        stopNestedScroll();
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // A true result tells the inner list this parent took the fling. If the ancestor takes the
        // pre-fling, the result stays true. If the inner list cannot move in the fling direction,
        // this list flings instead. If both can move, this list flings only for an inner list with
        // a footer whose row is still below the top and only for positive velocityY. Every other
        // case returns false, so the inner list flings itself.
        boolean res = true;
        if (!dispatchNestedPreFling(velocityX, velocityY)) {
            if (!target.canScrollVertically(velocityY < 0 ? -1 : 1)) {
                fling(0, (int) velocityY);
            } else {
                if (canScrollVertically(velocityY < 0 ? -1 : 1)) {
                    if (((JcRecyclerview) target).hasFooter) {
                        res = false;
                        View firstChild = findChildOf(target);
                        if (firstChild != null) {
                            int childY = (int) firstChild.getY();
                            if (childY > 0) {
                                if (velocityY > 0) {
                                    fling(0, (int) velocityY);
                                    res = true;
                                }
                            }
                        }
                    } else res = false;
                } else res = false;
            }
        }
        return res;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // The post-fling is passed straight to the ancestor.
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Looks up views by resource name in the app package: tv_1 to tv_10, iv_1 to iv_5 and other_1
     * to other_5. For example, tv[0] holds the view with id tv_1. Entries stay null where the
     * layout has no view with that id.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        private final int tvCount = 10;
        private final int ivCount = 5;
        private final int otherCount = 5;
        public TextView[] tv = new TextView[tvCount];
        public ImageView[] iv = new ImageView[ivCount];
        public View[] other = new View[otherCount];

        public MyHolder(View itemView, Context context) {
            super(itemView);
            for(int i=0; i<tvCount; ++i) {
                int tvId = itemView.getResources().getIdentifier("tv_"+(i+1), "id", context.getPackageName());
                tv[i] = (TextView) itemView.findViewById(tvId);
            }
            for(int i=0; i<ivCount; ++i) {
                int ivId = itemView.getResources().getIdentifier("iv_"+(i+1), "id", context.getPackageName());
                iv[i] = (ImageView) itemView.findViewById(ivId);
            }
            for(int i=0; i<otherCount; ++i) {
                int otherId = itemView.getResources().getIdentifier("other_"+(i+1), "id", context.getPackageName());
                other[i] = itemView.findViewById(otherId);
            }
        }

    }

    private class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MyHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }



        /**
         * For the footer type, item_last is inflated and its text and progress views are kept for
         * updateState, replacing any earlier footer's views. Tapping the footer requests the next
         * page unless loading. For other types, the layout from itemLayoutInfo is inflated and
         * INIT is sent once per new holder, with the view type in the position slot.
         */
        public MyHolder createHolder(ViewGroup parent, int viewType) {
            View view = null;
            if(viewType==VIEWTYPE_LAST) {
                view = LayoutInflater.from(context).inflate(R.layout.item_last, parent, false);
                footerText = (TextView) view.findViewById(R.id.tv_1);
                footerProgress = (ProgressBar) view.findViewById(R.id.pb_wait);
            } else {
                view = LayoutInflater.from(context).inflate(itemLayoutInfo[viewType][0], parent, false);
            }
            MyHolder holder = new MyHolder(view, context);

            if(viewType==VIEWTYPE_LAST) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loading) {
                             callback.onCallback(LOADINGNEXT, JcRecyclerview.this, null, null, 0);
                        }
                    }
                });
            } else {
                callback.onCallback(INIT, JcRecyclerview.this, holder, null, viewType);
            }
            return holder;
        }

        public void bindHolder(MyHolder holder, int position) {
            // Binding the footer also sends LOADINGNEXT, so scrolling the footer into view loads
            // the next page unless a load is already running.
            if(holder.getItemViewType()==VIEWTYPE_LAST) {
                if (!loading) {
                    callback.onCallback(LOADINGNEXT, JcRecyclerview.this, null, null, 0);
                }
            } else {
                callback.onCallback(SHOW, JcRecyclerview.this, holder, null, position);
            }

            // With maxParentMode, the row is measured with an unspecified width and a height of at
            // most parentHeight. A row that reaches the full height is pinned to it, and any other
            // row wraps. For example, with parentHeight 800, a measured 800 becomes 800 and a
            // measured 500 becomes WRAP_CONTENT.
            if(parentHeight>0 && maxParentMode) {
                View child = holder.itemView;
                child.measure(0, MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
                if(child.getMeasuredHeight()==parentHeight) {
                    child.getLayoutParams().height = parentHeight;
                } else {
                    child.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the data count is the footer slot. It is reachable only when
            // hasFooter adds that extra row.
            if (position==getDataCount()) {
                return VIEWTYPE_LAST;
            } else {
                return callback.onCallback(GETVIEWTYPE, JcRecyclerview.this, null, null, position);
            }
        }

        @Override
        public int getItemCount() {
            // The count is fetched from the callback on every call and is not cached, so it must
            // match the data the callback binds.
            int cnt = getDataCount();
            cnt = hasFooter? cnt + 1: cnt;
            return cnt;
        }
    }

    /**
     * The list can serve as click and long-click listener for item views. The clicked view is
     * passed to the callback, with a null holder and position 0.
     */
    @Override
    public void onClick(View v) {
        callback.onCallback(CLICK, this, null, v, 0);
    }

    @Override
    public boolean onLongClick(View v) {
        callback.onCallback(LONGCLICK, this, null, v, 0);
        // A long click is always consumed, so no ordinary click follows it.
        return true;
    }

    private int getDataCount() {
        return callback.onCallback(GETDATACOUNT, this, null, null, 0);
    }

    /**
     * 间隔和颜色
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * The color is fixed when the decoration is constructed; later changes to dividerColor do
         * not reach this Paint.
         */
        private Paint dividerPaint;

        public MyItemDecoration() {
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            // Nothing is drawn when there is no gap or when the divider color is fully
            // transparent.
            if (interval==0 || Color.alpha(dividerColor)==0) return;

            LayoutManager layoutManager = parent.getLayoutManager();
            int viewTotal = layoutManager.getItemCount();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                int position = layoutManager.getPosition(child);
                //移除footer
                if(hasFooter && position>=viewTotal-1) continue;

                // The offsets are recomputed exactly as getItemOffsets does, so the drawn
                // rectangles fill the same gaps. The footer row, the last position, is skipped
                // just above.
                Rect divider = new Rect();
                setItemOffsets(divider, layoutManager, viewTotal, position);

                // In a multi-span grid, when the last data item ends before the right edge,
                // bLastLine widens its right divider to the full interval. For example, with
                // spanCount 3 and the last item at span 0 with size 1, 0+1 < 3 gives true. The
                // pre-decrement turns countValid into the last data index.
                boolean bLastLine = false;
                int countValid = hasFooter?viewTotal-1:viewTotal;
                if(layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int spanCount = gridLayoutManager.getSpanCount();
                    if(spanCount>1) {
                        if(position == --countValid) {
                            int spanStartIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
                            int spanSize = gridLayoutManager.getSpanSizeLookup().getSpanSize(position);
                            if ((spanStartIndex + spanSize) < spanCount) {
                                bLastLine = true;
                            }
                        }
                    }
                }
                drawDivider(c, divider, child, bLastLine, parent);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            if (interval==0) return;

            LayoutManager layoutManager = parent.getLayoutManager();
            int viewTotal = layoutManager.getItemCount();
            int position = layoutManager.getPosition(view);
            setItemOffsets(outRect, layoutManager, viewTotal, position);
        }

        /**
         * Fills each side that has a non-zero offset. The top and bottom strips extend across the
         * left and right gaps, so the corners between neighbors are also painted.
         */
        private void drawDivider(Canvas canvas, Rect divider, final View child, boolean bLastLine, RecyclerView parent) {
            if(bLastLine) divider.right = interval;
            if (divider.left > 0) {
                canvas.drawRect(child.getLeft() - divider.left,
                        child.getTop(),
                        child.getLeft(),
                        child.getBottom(),
                        dividerPaint);
            }
            if (divider.right > 0) {
                canvas.drawRect(child.getRight(),
                        child.getTop(),
                        child.getRight() + divider.right,
                        child.getBottom(),
                        dividerPaint);
            }
            if (divider.bottom > 0) {
                canvas.drawRect(child.getLeft() - divider.left,
                        child.getBottom(),
                        child.getRight() + divider.right,
                        child.getBottom() + divider.bottom,
                        dividerPaint);
            }
            if (divider.top > 0) {
                canvas.drawRect(child.getLeft() - divider.left,
                        child.getTop() - divider.top,
                        child.getRight() + divider.right,
                        child.getTop(),
                        dividerPaint);
            }
        }

        /**
         * GridLayoutManager is checked first because it is also a LinearLayoutManager. The footer
         * gets no offset. With one span, every item except the first gets a top gap. With several
         * spans, rows after the first get a top gap, and the left and right gaps come from
         * getSpacing using the item's first and last span. The horizontal linear layout puts the
         * gap on the left instead.
         */
        private void setItemOffsets(Rect outRect, LayoutManager layoutManager, int viewTotal, int position) {
            if (hasFooter&&position >= viewTotal - 1) return; //footer
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int spanCount = gridLayoutManager.getSpanCount();
                if (spanCount == 1) {
                    if (position > 0) outRect.top = interval;
                } else if (spanCount > 1) {
                    if (gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) > 0) {
                        outRect.top = interval;
                    } // 第一行 top 为0
                    int spanStartIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
                    outRect.left = getSpacing(spanCount, spanStartIndex, true);
                    int spanEndIndex = spanStartIndex + gridLayoutManager.getSpanSizeLookup().getSpanSize(position) - 1;
                    outRect.right = getSpacing(spanCount, spanEndIndex, false); // 整行left+right
                }
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                if(linearLayoutManager.getOrientation()==LinearLayoutManager.HORIZONTAL) {
                    if (position > 0) outRect.left = interval;
                } else {
                    if (position > 0) outRect.top = interval;
                }
            }
        }
        // 计算某个span左侧或右侧的间隔
        private int getSpacing(int spanCount, int spanIndex, boolean left) {
            // The left gap grows and the right gap shrinks across the row, so every item loses the
            // same width and adjacent gaps add up to interval. For example, with interval 30 and 3
            // spans: span 0 gets left 0 and right 20, span 1 gets 10 and 10, and span 2 gets 20
            // and 0. Integer division can drop a pixel.
            return left ? spanIndex * interval / spanCount : (spanCount - spanIndex - 1) * interval / spanCount; // left + right = interval *（spanCount-1）/spanCount
        }
    }

}
