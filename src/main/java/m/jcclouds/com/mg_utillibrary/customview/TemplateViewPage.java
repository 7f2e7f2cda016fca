/*
 * Shows a tab strip over a ViewPager whose pages are TemplateLv lists, one per title. setTitle
 * sizes every per-page array and builds one PageCallback per page. setViewLayout then stores each
 * page's settings and, on the call for the last page, attaches the adapter and tab strip once. The
 * adapter creates a TemplateLv only when the pager asks for that position, records it in pages and
 * clears the slot on destroy, so the forwarding methods act only on pages that currently exist.
 * Page events flow back to CallbackData tagged with their page index.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import m.jcclouds.com.mg_utillibrary.R;

public class TemplateViewPage extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Passed unchanged to every page's setViewLayout, so setCallBack must run before pages are
     * instantiated.
     */
    private JcRecyclerview.CallbackRcy rcyCallback;
    private TemplateViewPage.CallbackData callback;

    private String[] titles;
    /**
     * Holds the live TemplateLv for each position, or null when the pager has not created that
     * page yet or has destroyed it.
     */
    private TemplateLv pages[];
    private int spanCounts[];
    private boolean refreshable[];
    /**
     * Per-page layout tables from setViewLayout; this and the parallel arrays below are allocated
     * by setTitle and indexed by page position.
     */
    private int layouts[][][];
    private int offsetX[];
    private int offsetY[];
    private int selectedIndexes[];
    /**
     * Per-page anchor arrays; a page never given one through setAnchor receives null.
     */
    private int anchors[][];
    private TemplateViewPage.PageCallback[] pageCallbacks;
    /**
     * Keeps the adapter, tab setup and page-change listener from being installed twice when the
     * last page is configured again.
     */
    private boolean adapterSet;

    public interface CallbackData {
        boolean bHideLv(int index);
        boolean bRefreshing(int index);
        void clearData(int index);
        void pageChange(int index);
        void refreshData(int index, int rcyIndex);
    }

    /**
     * Binds a TemplateLv's index-free callbacks to one page by adding its position before
     * forwarding to the outer CallbackData, which must be non-null by the time the list calls
     * back.
     */
    class PageCallback implements TemplateLv.CallbackData {
        private int index;
        public PageCallback(int index){
            this.index = index;
        }

        @Override
        public void refreshData(int rcyIndex) {
            callback.refreshData(index, rcyIndex);
        }

        @Override
        public void clearData() {
            callback.clearData(index);
        }

        @Override
        public boolean bHideLv() {
            return callback.bHideLv(index);
        }

        @Override
        public boolean bRefreshing() {
            return callback.bRefreshing(index);
        }
    }

    public TemplateViewPage(Context context) {this(context, null);}
    public TemplateViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }
    public TemplateViewPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }
    public TemplateViewPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        this.context = context;

        // Inflated with attachToRoot false and added below, so the layout's root becomes a child
        // of this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.jccloud_viewpage, this, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);

        addView(view);
    }

    public void load(){
        // Loads whichever page the pager currently shows.
        load(viewPager.getCurrentItem());
    }

    public void load(int index){
        // Index must be within the titles given to setTitle; a page not currently instantiated is
        // silently skipped, here and in the forwarding methods below.
        TemplateLv tplLv = pages[index];
        if(tplLv != null)
            tplLv.load();
    }

    public void refreshData(int index,int newSize){
        TemplateLv tplLv = pages[index];
        if(tplLv != null)
            tplLv.refreshData(newSize);
    }

    public void refreshState(int index, String msg){
        TemplateLv tplLv = pages[index];
        if(tplLv != null)
            tplLv.refreshState(msg);
    }

    public void notifyDataSetChanged(int index){
        TemplateLv tplLv = pages[index];
        if(tplLv != null)
            tplLv.notifyDataSetChanged();
    }

    public void floatOffset(int index, int offset){
        TemplateLv tplLv = pages[index];
        if(tplLv != null)
            tplLv.floatOffset(offset);
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Page count comes from titles, so setTitle must run before the adapter is attached.
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TemplateLv tplLv = new TemplateLv(context);
            View rvLv = tplLv.findViewById(R.id.rcy);
            // Tag is the boxed position; destroyItem reads it back from the page view to clear its
            // slot.
            rvLv.setTag(position);
            tplLv.setTag(position);
            pages[position] = tplLv;
            container.addView(tplLv);

            // Settings are read when the page is created, so later setViewLayout or setAnchor
            // calls reach only pages created afterwards.
            tplLv.setAnchor(anchors[position]);
            tplLv.setViewLayout(rcyCallback, layouts[position], spanCounts[position], offsetX[position],offsetY[position],refreshable[position],selectedIndexes[position],pageCallbacks[position]);

            return tplLv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Uses the tag set in instantiateItem, e.g. a page tagged Integer 2 clears pages[2].
            int index = (int)((View)object).getTag();
            pages[index] = null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    };

    public void setCallBack(JcRecyclerview.CallbackRcy rcyCallback, TemplateViewPage.CallbackData callback){
        this.rcyCallback = rcyCallback;
        this.callback = callback;
    }

    public void setViewLayout(int page,int[][] layout, int spanCount, int offsetX, int offsetY,boolean refreshable){
        // Delegates with selectedIndex -1.
        setViewLayout(page, layout, spanCount, offsetX, offsetY, -1, refreshable);
    }

    public void setViewLayout(int page,int[][] layout, int spanCount, int offsetX, int offsetY, int selectedIndex,boolean refreshable){
        layouts[page] = layout;
        spanCounts[page] = spanCount;
        this.offsetX[page] = offsetX;
        this.offsetY[page] = offsetY;
        this.refreshable[page] = refreshable;
        this.selectedIndexes[page] = selectedIndex;

        // Setup is triggered by the last index, so that page must be configured last; with three
        // titles the call for page 2 attaches the adapter.
        if(page == layouts.length-1){
            if(!adapterSet) {
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                adapterSet = true;

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                    @Override
                    public void onPageSelected(int position) {
                        // Requires callback to be set, since it is dereferenced on every page
                        // selection.
                        callback.pageChange(position);
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) { }
                });
            }
        }
    }

    public void setAnchor(int index,int[] anchor){
        this.anchors[index] = anchor;
    }

    public void setCurrentPageIndex(int index){
        if(viewPager != null)
            viewPager.setCurrentItem(index);
    }

    public int getCurrentPageIndex(){
        return viewPager!=null? viewPager.getCurrentItem():0;
    }

    public void setTitle(String[] titles){
        this.titles = titles;
        // Recreating these arrays discards earlier layouts, anchors and live page references, so
        // setTitle must come before setAnchor and setViewLayout.
        layouts = new int[this.titles.length][][];
        spanCounts = new int[this.titles.length];
        pages = new TemplateLv[this.titles.length];
        refreshable = new boolean[this.titles.length];
        offsetX = new int[this.titles.length];
        offsetY = new int[this.titles.length];
        pageCallbacks = new TemplateViewPage.PageCallback[this.titles.length];
        selectedIndexes = new int[this.titles.length];
        anchors = new int[this.titles.length][];

        // Each callback captures its own position, so page events reach CallbackData with the
        // right index.
        for(int i=0;i<pageCallbacks.length;i++){
            pageCallbacks[i] = new TemplateViewPage.PageCallback(i);
        }

    }
}
