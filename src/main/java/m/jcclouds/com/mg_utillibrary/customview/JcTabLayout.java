/*
 * In fixed mode with fill gravity, sets each tab's side margins before TabLayout measures, so the
 * tabs keep an even share of the width around the widest label. The private tab strip field is
 * read through ReflectHelper. If that returns null, the width is zero or there are no tabs,
 * measuring proceeds unchanged. Each tab's padding is zeroed, and its margin becomes half the
 * leftover width beside the widest text, minus up to tabPadding.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.util.DensityUtil;
import m.jcclouds.com.mg_utillibrary.util.ReflectHelper;

public class JcTabLayout extends TabLayout {
    /**内容区边距往两边扩增*/
    private int tabPadding;

    public JcTabLayout(Context context) {
        super(context);
        initPadding(context, null);
    }

    public JcTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPadding(context, attrs);
    }

    public JcTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPadding(context, attrs);
    }

    private void initPadding(Context context, AttributeSet attrs) {
        // Fixed at 12dp converted to pixels; the attrs argument is not read.
        tabPadding = DensityUtil.dip2px(context, 12);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getTabMode()==MODE_FIXED && getTabGravity()==GRAVITY_FILL) {
            
            int fixWidth = MeasureSpec.getSize(widthMeasureSpec);
            int tabCnt = getTabCount();

            LinearLayout mTabStrip = (LinearLayout) ReflectHelper.reflectGet(TabLayout.class, this, "slidingTabIndicator");
            if(mTabStrip!=null && fixWidth>0 && tabCnt>0) {
                // For example, width 1080 with 3 tabs gives an average of 360. A widest label of
                // 160 gives a marginWidth of 100, and subtracting a tabPadding of 36 leaves 64 on
                // each side.
                int averageWidth = fixWidth/tabCnt;
                int maxTextWidth = 0;
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    LinearLayout child = (LinearLayout) mTabStrip.getChildAt(i);
                    //子项目Content
                    for (int j = 0; j < child.getChildCount(); j++) {
                        View gChildView = child.getChildAt(j);
                        //find out TextView
                        if(!(gChildView instanceof TextView)) continue;
                        // Only the first TextView in each tab is measured, with a width of at most
                        // the average share and an unspecified height.
                        gChildView.measure(MeasureSpec.makeMeasureSpec(fixWidth/tabCnt, MeasureSpec.AT_MOST), 0);
                        int nowWidth = gChildView.getMeasuredWidth();
                        maxTextWidth = nowWidth>maxTextWidth ? nowWidth : maxTextWidth;
                        break;
                    }
                }
                int marginWidth = (averageWidth-maxTextWidth)>>1;
                if(maxTextWidth!=0 && marginWidth>0) {

                    // Subtracting at most marginWidth keeps the result from going below zero, even
                    // when tabPadding exceeds the free space.
                    marginWidth = marginWidth - Math.min(marginWidth, tabPadding);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        LinearLayout child = (LinearLayout) mTabStrip.getChildAt(i);
                        child.setPadding(0, 0, 0, 0);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                        layoutParams.leftMargin = marginWidth;
                        layoutParams.rightMargin = marginWidth;
                    }
                }

            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
