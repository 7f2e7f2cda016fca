/*
 * Reads SwipeRefreshLayout's private mReturningToStart and mRefreshing fields through
 * ReflectHelper, so a nested scroll is accepted only when the layout is enabled, is not animating
 * back to its start and is not refreshing.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import m.jcclouds.com.mg_utillibrary.util.ReflectHelper;

public class JcSwipeRefreshLayout extends SwipeRefreshLayout {
    public JcSwipeRefreshLayout(Context context) {
        super(context);
    }

    public JcSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {        
        // Both values are read from the superclass's private state on every nested-scroll start,
        // so they always reflect the current animation and refresh state.
        boolean mReturningToStart = (boolean) ReflectHelper.reflectGet(this.getClass().getSuperclass(), this, "mReturningToStart");
        boolean mRefreshing = (boolean) ReflectHelper.reflectGet(this.getClass().getSuperclass(), this, "mRefreshing");
        // The vertical bit must be set, so a purely horizontal nested scroll is refused.
        return isEnabled() && !mReturningToStart && !mRefreshing
                && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
