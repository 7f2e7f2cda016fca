/*
 * Shows a news list whose first row is a swipeable banner built from the first few downloaded
 * items, followed by a plain list of the remaining items, with each item opening
 * InfoDetailActivity when tapped. TemplateLv asks for pages through refreshData, which turns an
 * item count into a page number and starts a request. dataCallBack merges each successful response
 * into the shared datas list, then rebuilds the banner and refreshes the list. onCallback maps
 * list positions onto datas and skips the entries already shown in the banner.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.customview.JcViewPager;
import m.jcclouds.com.mg_utillibrary.customview.TemplateLv;
import m.jcclouds.com.mg_utillibrary.util.ImageLoaderNet;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

@StatusPadding(dark = false,value = R.id.ll_title)
public class InfomationActivity extends RestActivity implements View.OnClickListener ,TemplateLv.CallbackData,JcRecyclerview.CallbackRcy{
    private ImageView title_left;
    private TextView title_center;
    private ImageView title_right;
    private TextView tv_right;

    private TemplateLv templateLv;
    /**
     * Page size: it is sent with each request and also used to turn item counts into page numbers.
     */
    private final int ITEM_COUNT = 20;
    /**
     * Maximum number of leading items moved into the banner instead of the list.
     */
    private final int VIEWPAGE_COUNT = 3;
    private JcViewPager viewPager;
    /**
     * All loaded items in server order; the first min(size, VIEWPAGE_COUNT) feed the banner and
     * the rest feed list rows 1 and up.
     */
    private ArrayList<HashMap> datas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lv);

        title_left = (ImageView)findViewById(R.id.title_left);
        title_center = (TextView)findViewById(R.id.title_center);
        title_right = (ImageView)findViewById(R.id.title_right);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.news));

        templateLv = (TemplateLv)findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_common);
        int[][] lays = {
                {R.layout.item_viewpage, 1},
                {R.layout.item_newslist, 1}
        };
        templateLv.setViewLayout(InfomationActivity.this, lays, 1, 0, 0, true, 10, InfomationActivity.this);
        templateLv.load();
    }

    /**
     * Pages are 1-based, so with ITEM_COUNT 20 indexes 0–19 give page 1, 20 gives page 2 and 45
     * gives page 3.
     */
    private int itemIndexToPage(int itemIndex){
        return itemIndex /ITEM_COUNT +1;
    }

    /**
     * viewPager stays null until the banner row's holder is created, so calls before then only
     * build the list and skip the adapter.
     */
    private void refreshViewPage(){
        ArrayList<HashMap> banners = new ArrayList<>();
        int pagecount = Math.min(datas.size(),VIEWPAGE_COUNT);
        for (int i=0;i<pagecount;i++){
            banners.add(datas.get(i));
        }
        if (viewPager != null) {
            viewPager.setAdapter(new MyPagerAdapter(banners));
            viewPager.requestLayout();
        }
    }
    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {
                // Only responses with reqType 7 are merged; other successful responses just reach
                // the refreshState call below.
                if (7 == restNotify.reqType) {
                    int pageIndex = (int) ((HashMap)(restNotify.params)).get("pageIndex");
                    int pageIndexReal = (int) ((HashMap)(((HashMap)restNotify.extraData)).get("data")).get("pageIndex");
                    // The page that the current list ends on: with 45 items this is 3, and with 0
                    // or 19 items it is 1.
                    int pageIndexExist = itemIndexToPage(datas.size());
                    ArrayList<HashMap> datahttp =  (ArrayList<HashMap>) ((HashMap)(((HashMap)restNotify.extraData)).get("data")).get("page");

                    // A response is used only if the server returned the page that was asked for.
                    if (pageIndex == pageIndexReal) {
                        // A page-1 response while more than one page is held replaces the whole
                        // list, as on a pull-to-refresh.
                        if (pageIndex == 1 && pageIndexExist != 1) {
                            datas.clear();
                            datas.addAll(datahttp);
                            refreshViewPage();
                            templateLv.notifyDataSetChanged();
                        } else if (pageIndex == pageIndexExist) {
                            List<HashMap> tmp = datas.subList((pageIndex-1)*ITEM_COUNT,datas.size());
                            // Clearing the sublist removes those items from datas itself, so the
                            // new page then takes their place at the end. An identical page is
                            // skipped so the views aren't rebuilt.
                            if (!tmp.equals(datahttp)) {
                                tmp.clear();
                                datas.addAll(datahttp);
                                refreshViewPage();
                                templateLv.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                restNotify.result = JcHttpRequest.RESULT_FAIL;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == JcHttpRequest.RESULT_FAIL) {
            //发生错误
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        // null tells the list that loading succeeded; otherwise the same error text shown in the
        // toast is passed.
        templateLv.refreshState(restNotify.result==JcHttpRequest.RESULT_SUCCESS?null:JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }

    @Override
    public int onCallback(final int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        if (type == JcRecyclerview.INIT){
            // holder created: position 0 hosts the banner pager
            if (position == 0){
                viewPager= (JcViewPager)holder.other[0];
                refreshViewPage();
            }else{
                holder.itemView.setOnClickListener(rcy);
            }
        }else if (type == JcRecyclerview.GETDATACOUNT){
            // item count: banner row plus the items not shown in the banner
            int pagecount =Math.min(datas.size(),VIEWPAGE_COUNT);
            // With 25 items, 3 go to the banner and 22 to rows, which gives 23 including the
            // banner row. With no items the count falls through to the final return of 0.
            if (datas.size() >0 ){
                return datas.size()+1-pagecount;
            }

        }else if (type == JcRecyclerview.GETVIEWTYPE){
            // view type
            if (position == 0){
                return 0;
            }
            return 1;
        }else if (type == JcRecyclerview.SHOW){
            // bind item
            if (position > 0){
                int pagecount =Math.min(datas.size(),VIEWPAGE_COUNT);
                // Row p shows datas[pagecount + p - 1], so row 1 shows index 3 once the banner is
                // full. The index is stored as the tag so that CLICK can find the item.
                int i = pagecount+position-1;
                holder.itemView.setTag(i);
                holder.tv[0].setText((String)datas.get(i).get("title"));
                holder.tv[1].setText((String)datas.get(i).get("summary"));
                holder.tv[2].setText(JcUtils.toTimeYMDHM((String)datas.get(i).get("publish_time")));
                // The old bitmap is cleared first so a reused holder doesn't show the previous
                // image while the new one loads from the URL in the tag.
                holder.iv[0].setImageBitmap(null);
                holder.iv[0].setTag(datas.get(i).get("thumb").toString());
                ImageLoaderNet.getInstance().loadImage(holder.iv[0]);
            }
        }else if (type == JcRecyclerview.LOADINGNEXT){
            // load next page
            templateLv.refreshData(datas.size());
        }else if (type == JcRecyclerview.CLICK){
            // item clicked
            int posi = (int)view.getTag();
            Intent intent = new Intent(InfomationActivity.this,InfoDetailActivity.class);
            intent.putExtra("data",datas.get(posi));
            intent.putExtra("detailType",0);
            startActivity(intent);

        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public void refreshData(int itemIndex) {
        // The 0 passed here is the same value that bRefreshing checks.
        addFlag(RestApi.news_get(itemIndexToPage(itemIndex),ITEM_COUNT), 0);
    }

    @Override
    public void clearData() {
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        // The list is hidden while there are no items.
        return datas.size()==0;
    }
    @Override
    public boolean bRefreshing(){
        return bRefreshing(0);
    }


    /**
     * Holds only the banner items, which are the first entries of datas. That is why the click
     * handler can index datas with the banner position.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private ArrayList<HashMap> pageDatas;
        public MyPagerAdapter(ArrayList<HashMap> pageDatas){
            this.pageDatas = pageDatas;
        }
        @Override
        public int getCount() {
            return pageDatas==null?0:pageDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view =  LayoutInflater.from(InfomationActivity.this).inflate(R.layout.banner,container,false);
            ImageView iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
            TextView tv_banner = (TextView) view.findViewById(R.id.tv_banner);

            iv_banner.setImageBitmap(null);
            // If an item has no thumb, the exception is caught, so the page still appears without
            // an image or title.
            try {
                iv_banner.setTag(pageDatas.get(position).get("thumb").toString());
                ImageLoaderNet.getInstance().loadImage(iv_banner);
                tv_banner.setText((String)pageDatas.get(position).get("title"));
            }catch (Exception e){
                e.printStackTrace();
            }
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InfomationActivity.this,InfoDetailActivity.class);
                    intent.putExtra("data",datas.get(position));
                    intent.putExtra("detailType",0);
                    startActivity(intent);

                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
