/*
 * Shows an array of strings as TextViews inflated from a styled item layout, rebuilding every
 * child on each measure pass. With showall set, items are wrapped greedily into horizontal rows
 * stacked vertically; otherwise they fill one horizontal row that ends in a shared "..." view once
 * no more fit. setValues stores the array and requests layout, which reaches onMeasure. Click and
 * long-click listeners go to each item, tagged with its array index, rather than to this
 * container.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.R;

public class JcTextViewList extends LinearLayout {
    /**
     * Resource of a layout whose root must be a TextView, since inflated roots are cast to it.
     */
    private int itemLayoutId;
    private boolean showAll;
    private Context context;
    /**
     * Measured once in init and reused across passes; its natural width is reserved after the last
     * item that fits.
     */
    private TextView ellipsisView;
    private String[] values;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    /**
     * Pixel gap applied as an item's right margin and charged against the row's width.
     */
    private int interval;

    public JcTextViewList(Context context) {
        super(context);
    }

    public JcTextViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JcTextViewList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public JcTextViewList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.JcTextViewList);
        itemLayoutId = array.getResourceId(R.styleable.JcTextViewList_itemlayout, 0);
        interval = array.getDimensionPixelSize(R.styleable.JcTextViewList_interval, 0);
        showAll = array.getBoolean(R.styleable.JcTextViewList_showall, false);
        array.recycle();

        setOrientation(showAll ?LinearLayout.VERTICAL: LinearLayout.HORIZONTAL);
        // This item is inflated only to copy its text size, so the ellipsis matches the items.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(itemLayoutId, this, false);
        ellipsisView = new TextView(context);
        ellipsisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        ellipsisView.setText("...");
        // measure(0, 0) is UNSPECIFIED, giving the natural width that layoutWithEllipsis compares
        // against.
        ellipsisView.measure(0, 0);
    }

    /**
     * Each row takes its first item unconditionally, even when wider than maxWidth, so the loop
     * always advances. Example: maxWidth 100, interval 10, widths 40, 30, 40 leave 50, then 10,
     * then -30, so the third item starts the next row.
     */
    private void layoutAllItems(int maxWidth) {
        int remainMeasureWidth;
        for(int i=0; i<values.length; ) {
            LinearLayout lineLayout = new LinearLayout(context);
            lineLayout.setOrientation(HORIZONTAL);
            addView(lineLayout);
            TextView item = (TextView) LayoutInflater.from(context).inflate(itemLayoutId, lineLayout, false);
            LayoutParams itemParam = (LayoutParams) item.getLayoutParams();
            item.setText(values[i]);
            item.measure(0, 0);
            remainMeasureWidth = maxWidth - item.getMeasuredWidth();
            // The margin is set only if it fits, but the interval is still subtracted, so a tight
            // row can go negative and skip the inner loop.
            if(remainMeasureWidth>=interval) itemParam.rightMargin = interval;
            remainMeasureWidth -= interval;
            item.setTag(i);
            lineLayout.addView(item, itemParam);
            item.setOnClickListener(itemClickListener);
            item.setOnLongClickListener(itemLongClickListener);

            i++;
            if(remainMeasureWidth>0) {
                for(; i<values.length; i++) {
                    item = (TextView) LayoutInflater.from(context).inflate(itemLayoutId, lineLayout, false);
                    item.setText(values[i]);
                    item.measure(0, 0);
                    // On break, this item is not added and i still points at it, so it becomes the
                    // next row's first item.
                    remainMeasureWidth -= item.getMeasuredWidth();
                    if(remainMeasureWidth>=0) {
                        itemParam = (LayoutParams) item.getLayoutParams();
                        if(remainMeasureWidth>=interval) itemParam.rightMargin = interval;
                        remainMeasureWidth -= interval;
                        item.setTag(i);
                        lineLayout.addView(item, itemParam);
                        item.setOnClickListener(itemClickListener);
                        item.setOnLongClickListener(itemLongClickListener);
                    } else break;
                }
                
            }

        }

    }

    /**
     * The last item reserves neither interval nor ellipsis space. Example: maxWidth 100, interval
     * 10, ellipsis 15, widths 40, 30, 20 leave 50, then 10, which is under 15, so "..." replaces
     * the second item.
     */
    private void layoutWithEllipsis(int maxWidth) {
        int remainMeasureWidth = maxWidth;
        for(int i=0; i<values.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(itemLayoutId, this, false);
            LayoutParams itemParam = (LayoutParams) item.getLayoutParams();
            item.setText(values[i]);
            item.measure(0, 0);
            remainMeasureWidth -= item.getMeasuredWidth();
            if(i!=values.length-1) {
                remainMeasureWidth -= interval;
                itemParam.rightMargin = interval;
            }
            if(remainMeasureWidth>=0) {
                if( i!=values.length-1 && remainMeasureWidth - ellipsisView.getMeasuredWidth()<0) {
                    addView(ellipsisView);
                    break;
                }
                addView(item, itemParam);
            } else {
                addView(ellipsisView);
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Clearing first also detaches the shared ellipsisView so it can be re-added.
        removeAllViews();
        if(maxWidth>0 && values!=null) {
            if(showAll) layoutAllItems(maxWidth);
            else layoutWithEllipsis(maxWidth);
        }
        // The base measure runs after the rebuild so it sizes the new children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setValues(String[] values) {
        this.values = values;
        requestLayout();
    }

    /**
     * New listeners reach only items built in a later measure pass, since no layout is requested
     * here.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.itemLongClickListener = l;
    }
}
