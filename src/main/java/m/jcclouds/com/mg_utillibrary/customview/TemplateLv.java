/*
 * Builds a list screen around a JcRecyclerview inside a SwipeRefreshLayout, with loading, reload
 * and no-content panes chosen from the state a CallbackData reports. setViewLayout must run before
 * load or refreshData, since both use the data callback. setViewLayout also installs this view as
 * the list's callback, so every list event passes through onCallback before reaching the caller's
 * callback. That interception drives a back-to-top button and a sticky header. Item binds and
 * scrolls post one coalesced message to a weak handler, which finds the anchor item above the
 * first visible row and pins a freshly bound copy of it over the list. Anchor ranges found along
 * the way are cached in start order and dropped on each refresh.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.DensityUtil;
import m.jcclouds.com.mg_utillibrary.util.ReflectHelper;

public class TemplateLv extends FrameLayout implements View.OnClickListener, JcRecyclerview.CallbackRcy {

    private Context context;
    private CallbackData dataCallback;
    private JcRecyclerview recyclerView;
    private JcRecyclerview.CallbackRcy rcyCallback;
    private TextView errorText;
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout loadingLayout;
    private FrameLayout reloadLayout;
    private FrameLayout noContentLayout;
    /**
     * Layout resources indexed by view type. The sticky header inflates the first entry for the
     * anchor's type.
     */
    private int[][] itemLayouts;
    private RefreshHandler refreshHandler;

    private ImageView floatButton;
    /**
     * Position from which the scroll-driven back-to-top button may appear. A negative value
     * disables that logic.
     */
    private int floatPosition;
    private int[] anchorTypes;
    private FrameLayout stickyHeader;
    /**
     * Position the header was last computed for. The value -1 forces the next update to recompute.
     */
    private int stickyIndex = -1;
    /**
     * Each entry is {anchor position, last position known to sit under that anchor}, kept sorted
     * by start. Both values are non-negative adapter positions, so the subtracting comparator
     * cannot overflow.
     */
    private ArrayList<int[]> ranges = new ArrayList<>();
    private Comparator rangeComparator = new Comparator<int[]>() {
        @Override
        public int compare(int[] o1, int[] o2) {
            return o1[0] - o2[0];
        }
    };

    public TemplateLv(Context context) {
        super(context);
        init(context);
    }

    public TemplateLv(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TemplateLv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TemplateLv(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        refreshHandler = new RefreshHandler(this);
        View v = LayoutInflater.from(context).inflate(R.layout.jccloud_lv, this, false);
        floatButton = (ImageView) v.findViewById(R.id.jciv_float);
        floatButton.setOnClickListener(this);
        loadingLayout = (FrameLayout) v.findViewById(R.id.fl_loading);
        reloadLayout = (FrameLayout) v.findViewById(R.id.fl_reload);
        noContentLayout = (FrameLayout) v.findViewById(R.id.fl_nocontent);
        v.findViewById(R.id.btn_reload).setOnClickListener(this);
        v.findViewById(R.id.btn_reload_nocontent).setOnClickListener(this);
        errorText = (TextView) v.findViewById(R.id.tv_errorreason);
        recyclerView = (JcRecyclerview) v.findViewById(R.id.rcy);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_pull);
        swipeRefresh.setColorSchemeColors(AppManager.accentColor);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(0);
            }
        });
        addView(v);
        // Added after the list so it draws above it.
        stickyHeader = new FrameLayout(context);
        addView(stickyHeader);
    }

    public void setNoContentResource(int customLayout) {
        noContentLayout.removeAllViews();
        View v = LayoutInflater.from(context).inflate(customLayout, noContentLayout, false);
        noContentLayout.addView(v);
        View btnReload = v.findViewById(R.id.btn_reload);
        // A custom layout may leave out this button. When it is present, tapping it calls load
        // through onClick.
        if (btnReload != null) {
            btnReload.setOnClickListener(this);
        }
    }

    public void setSwipeRefreshEnable(boolean enable) {
        swipeRefresh.setEnabled(enable);
    }

    /**
     * Clears the data and scrolls to the top before refreshing, whereas a swipe refreshes in
     * place.
     */
    public void load() {
        dataCallback.clearData();
        notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        refreshData(0);
    }

    public void refreshData(int errorCode) {
        // Cached ranges hold adapter positions, which a refresh can shift.
        ranges.clear();
        dataCallback.refreshData(errorCode);
        refreshState(null);
    }

    public void refreshState(String errorReason) {
        reloadLayout.setVisibility(GONE);
        noContentLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        // While the list is hidden, exactly one pane shows: loading while refreshing, no-content
        // for a null reason, or reload for a non-null reason.
        if (dataCallback.bHideLv()) {
            if (dataCallback.bRefreshing()) {
                loadingLayout.setVisibility(VISIBLE);
            } else if (errorReason == null) {
                noContentLayout.setVisibility(VISIBLE);
            } else {
                reloadLayout.setVisibility(VISIBLE);
            }
            swipeRefresh.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
        } else {
            swipeRefresh.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
        }
        // The footer follows the same rule: loading while refreshing, otherwise finished, or
        // failed with the reason text shown.
        if (!dataCallback.bRefreshing()) {
            if (errorReason == null) {
                recyclerView.updateState(JcRecyclerview.LOADFINISH);
            } else {
                recyclerView.updateState(JcRecyclerview.LOADFAIL);
                errorText.setText(errorReason);
            }
        } else {
            recyclerView.updateState(JcRecyclerview.LOADING);
        }
        // Drives the spinner only when the swipe layout is both visible and enabled.
        if (swipeRefresh.getVisibility() == VISIBLE && swipeRefresh.isEnabled()) {
            swipeRefresh.setRefreshing(dataCallback.bRefreshing());
        }
    }

    public void notifyDataSetChanged() {
        // Clears the cached index so the next update rebuilds the header against the new data.
        stickyIndex = -1;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The offset is a bottom margin in pixels. setViewLayout starts it at 20 dp.
     */
    public void floatOffset(int offset) {
        ((MarginLayoutParams) floatButton.getLayoutParams()).bottomMargin = offset;
        floatButton.requestLayout();
    }

    public void setViewLayout(JcRecyclerview.CallbackRcy callback, int[][] layouts, int spanCount, int divideInterval, int dividerColor, boolean hasFooter, int floatPosition, CallbackData callbackData) {
        itemLayouts = layouts;
        dataCallback = callbackData;
        this.floatPosition = floatPosition;
        rcyCallback = callback;
        floatOffset(DensityUtil.dip2px(context, 20));
        // Passes this view rather than the caller's callback, so list events reach onCallback
        // first.
        recyclerView.setViewLayout(this, layouts, spanCount, divideInterval, dividerColor, hasFooter);
    }

    public void setViewLayout(JcRecyclerview.CallbackRcy callback, int[][] layouts, int spanCount, int divideInterval, int dividerColor, boolean hasFooter, CallbackData callbackData) {
        // A float position of -1 turns off the scroll-driven button.
        setViewLayout(callback, layouts, spanCount, divideInterval, dividerColor, hasFooter, -1, callbackData);
    }

    /**
     * Defaults to no divider, no footer and no float position.
     */
    public void setViewLayout(JcRecyclerview.CallbackRcy callback, int[][] layouts, int spanCount, CallbackData callbackData) {
        setViewLayout(callback, layouts, spanCount, 0, 0, false, callbackData);
    }

    public void setViewLayout(JcRecyclerview.CallbackRcy callback, int[][] layouts, int spanCount, int floatPosition, CallbackData callbackData) {
        setViewLayout(callback, layouts, spanCount, 0, 0, false, floatPosition, callbackData);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload || v.getId() == R.id.btn_reload_nocontent) {
            load();
            return;
        }
        if (v.getId() == R.id.jciv_float) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setAnchor(int[] anchor) {
        this.anchorTypes = anchor;
    }

    public interface CallbackData {

        void refreshData(int errorCode);

        boolean bRefreshing();

        boolean bHideLv();

        void clearData();
    }

    static class RefreshHandler extends Handler {

        WeakReference<TemplateLv> lvRef;

        public RefreshHandler(TemplateLv templateLv) {
            this.lvRef = new WeakReference<>(templateLv);
        }

        @Override
        public void handleMessage(Message msg) {
            TemplateLv templateLv = lvRef.get();
            if (templateLv != null) {
                templateLv.updateStickyHeader();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Without anchor types, no view type counts as an anchor.
     */
    private boolean isAnchorType(int type) {
        if (this.anchorTypes != null) {
            for (int t : anchorTypes) {
                if (t == type) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void addRange(int[] range) {
        ranges.add(range);
        Collections.sort(ranges, rangeComparator);
    }

    /**
     * Worked example with ranges {3,7}. Position 5 returns {3,7}. Position 10 scans from 10 down
     * to 8: an anchor at 9 adds {9,10}, while no anchor extends {3,7} to {3,10} in place. Position
     * 1 lies before every range, as any position does when ranges is empty. It scans down to 0 and
     * adds {0,1} if 0 is an anchor, and otherwise returns null.
     */
    private int[] findStickyRange(int position, RecyclerView.Adapter adapter) {
        int[] stickyRange = null;
        int[] preRange = null;
        for (int[] range : ranges) {
            int rangeStart = range[0];
            int rangeEnd = range[1];
            if (position < rangeStart) {
                break;
            }
            if (position <= rangeEnd) {
                return range;
            }
            preRange = range;
        }
        if (preRange == null) {
            int start = position;
            while (start >= 0 && !isAnchorType(adapter.getItemViewType(start))) {
                start--;
            }
            if (start >= 0) {
                stickyRange = new int[]{start, position};
                addRange(stickyRange);
            }
        } else {
            // Only positions after the previous range need scanning, since earlier ones are
            // already covered.
            int start = preRange[1] + 1;
            int end = position;
            while (end >= start && !isAnchorType(adapter.getItemViewType(end))) {
                end--;
            }
            if (end >= start) {
                stickyRange = new int[]{end, position};
                addRange(stickyRange);
            } else {
                preRange[1] = position;
                stickyRange = preRange;
            }
        }
        return stickyRange;
    }

    private void updateStickyHeader() {
        if (anchorTypes == null || anchorTypes.length == 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // When the first child's top is above -8 px, that is, scrolled less than 8 px past the
        // top, the row before it is used instead. First visible 6 at top -3 gives 5, at top -20
        // gives 6. Position 0 near the top gives -1, which removes the header.
        int findPosition = layoutManager.findFirstVisibleItemPosition();
        if (findPosition != -1 && recyclerView.getChildCount() > 0) {
            View firstView = recyclerView.getChildAt(0);
            if (firstView.getTop() > -8) {
                findPosition--;
            }
        }
        // The value -1 is never skipped, so a leftover header gets removed.
        if (findPosition != -1 && findPosition == stickyIndex) {
            return;
        }
        stickyIndex = findPosition;
        int[] stickyRange = null;
        if (stickyIndex != -1) {
            stickyRange = findStickyRange(stickyIndex, adapter);
        }
        if (stickyRange == null) {
            if (stickyHeader.getChildCount() > 0) {
                stickyHeader.removeViewAt(0);
            }
        } else {
            if (stickyHeader.getChildCount() > 0) {
                View lastStickyView = stickyHeader.getChildAt(0);
                // the tag holds the adapter position the sticky view was built for
                int last = (int) lastStickyView.getTag(268435456);
                // The pinned view already belongs to this anchor, so it stays.
                if (last == stickyRange[0]) {
                    //自身在范围内
                    return;
                } else {
                    stickyHeader.removeViewAt(0);
                }
            }
            int stickyViewType = adapter.getItemViewType(stickyRange[0]);
            int layout = itemLayouts[stickyViewType][0];
            View stickyView = LayoutInflater.from(context).inflate(layout, this, false);
            stickyView.setTag(268435456, stickyRange[0]);
            stickyView.setOnClickListener(this);
            JcRecyclerview.MyHolder myHolder = new JcRecyclerview.MyHolder(stickyView, context);
            // No adapter binds this holder, so its view type is set by reflection to let the
            // caller see the anchor's type on it.
            ReflectHelper.reflectSet(RecyclerView.ViewHolder.class, myHolder, "mItemViewType", stickyViewType);
            // Called on the caller's callback directly, not through onCallback, so this SHOW does
            // not post another header update.
            rcyCallback.onCallback(JcRecyclerview.INIT, recyclerView, myHolder, null, stickyViewType);
            rcyCallback.onCallback(JcRecyclerview.SHOW, recyclerView, myHolder, null, stickyRange[0]);
            stickyHeader.addView(stickyView);
        }
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View v, int i) {
        // The caller's result is always returned unchanged. The branches below only add side
        // effects.
        int result = rcyCallback.onCallback(type, rcy, holder, v, i);
        if (type == JcRecyclerview.GETDATACOUNT) {
            if (result == 0) {
                this.floatButton.setVisibility(GONE);
            }
        } else if (type == JcRecyclerview.SHOW) {
            // Removing before sending keeps at most one update pending, so a burst of binds or
            // scrolls runs the header update once.
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessage(0);
        } else if (type == JcRecyclerview.ITEMSCROLL) {
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessage(0);
            // Worked example with floatPosition 10. First row 12 with i of -6 shows the button, i
            // of 3 leaves it as it is, and i of 6 hides it. First row 5 hides it whatever i is.
            if (this.floatPosition >= 0) {
                int first = rcy.getLayoutManager().getPosition(rcy.getChildAt(0));
                if (this.floatPosition <= first) {
                    if (Math.abs(i) > 4) {
                        floatButton.setVisibility(i < 0 ? VISIBLE : GONE);
                    }
                } else {
                    this.floatButton.setVisibility(GONE);
                }
            }
        }
        return result;
    }
}
