/*
 * Lists problem articles in pages of 20 through TemplateLv and JcRecyclerview callbacks, and opens
 * InfoDetailActivity for a tapped item. refreshData sends a page request under flag 0, and
 * dataCallBack merges the answer into datas, the one list that the adapter callbacks read. The
 * page to fetch is derived from how many items are already held, so page 1 replaces the list while
 * a later page appends or replaces the trailing partial page.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.customview.TemplateLv;
import m.jcclouds.com.mg_utillibrary.util.ImageLoaderNet;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

@StatusPadding(dark = false, value = R.id.ll_title)
public class ProblemActivity extends RestActivity implements View.OnClickListener, TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {
    /**
     * Page size, used both as the requested count and to map item counts to pages.
     */
    private final int ITEM_COUNT = 20;
    private ImageView title_left;
    private TextView title_center;
    private TemplateLv templateLv;
    private ArrayList<HashMap> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);
        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.problem));

        templateLv = (TemplateLv) findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_common);
        int[][] lays = {{R.layout.item_newslist, 1}};
        templateLv.setViewLayout(this, lays, 1, 0, 0, true, 10, this);
        templateLv.load();
    }

    /**
     * Maps an item count to the 1-based page holding the next item: 0 gives page 1, 20 gives 2,
     * and 45 gives 3.
     */
    private int itemIndexToPage(int itemIndex) {
        return itemIndex / ITEM_COUNT + 1;
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {
                switch (restNotify.reqType) {
                    case 12:
                        int pageIndex = (int) ((HashMap) restNotify.params).get("pageIndex");
                        // The page number echoed by the server. A response whose page differs from
                        // the requested one is ignored.
                        int pageIndexReal = (int) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("pageIndex");
                        // The page that the next fetch would ask for, given the items already
                        // held.
                        int pageIndexExist = itemIndexToPage(datas.size());
                        ArrayList<HashMap> datahttp = (ArrayList<HashMap>) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("page");
                        if (pageIndex == pageIndexReal) {
                            // A page-1 response while 20 or more items are held replaces the whole
                            // list.
                            if (pageIndex == 1 && pageIndexExist != 1) {
                                datas.clear();
                                datas.addAll(datahttp);
                                templateLv.notifyDataSetChanged();
                            } else if (pageIndex == pageIndexExist) {
                                List<HashMap> tmp = datas.subList((pageIndex - 1) * ITEM_COUNT, datas.size());
                                if (!tmp.equals(datahttp)) {
                                    // Clearing the subList view removes those items from datas
                                    // itself before the new page is added.
                                    tmp.clear();
                                    datas.addAll(datahttp);
                                    templateLv.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                restNotify.result = JcHttpRequest.RESULT_FAIL;
                restNotify.extraData = null;
            }
        }
        // Runs for network failures and for parse failures converted above.
        if (restNotify.result == JcHttpRequest.RESULT_FAIL) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        templateLv.refreshState(restNotify.result == JcHttpRequest.RESULT_SUCCESS ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        switch (type) {
            case JcRecyclerview.INIT:
                // Rows use rcy as their click listener; CLICK reads back the position tag that
                // SHOW sets.
                holder.itemView.setOnClickListener(rcy);
                break;
            case JcRecyclerview.GETDATACOUNT:
                return datas.size();
            case JcRecyclerview.SHOW:
                HashMap item = datas.get(position);
                holder.itemView.setTag(position);
                holder.tv[0].setText((String) item.get("title"));
                holder.tv[1].setText((String) item.get("summary"));
                holder.tv[2].setText(JcUtils.toTimeYMDHM((String) item.get("publish_time")));
                // Clears any bitmap left from a recycled row before the thumbnail URL, stored as
                // the tag, is loaded.
                holder.iv[0].setImageBitmap(null);
                holder.iv[0].setTag(item.get("thumb").toString());
                ImageLoaderNet.getInstance().loadImage(holder.iv[0]);
                break;
            case JcRecyclerview.LOADINGNEXT:
                // Requests more data starting from the current item count.
                templateLv.refreshData(datas.size());
                break;
            case JcRecyclerview.CLICK:
                Intent intent = new Intent(this, InfoDetailActivity.class);
                // The tag holds the adapter position set in SHOW.
                intent.putExtra("data", datas.get((int) view.getTag()));
                intent.putExtra("detailType", 1);
                startActivity(intent);
                break;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public void refreshData(int itemIndex) {
        // Flag 0 matches the one that bRefreshing(0) checks.
        addFlag(RestApi.problem_get(itemIndexToPage(itemIndex), ITEM_COUNT), 0);
    }

    @Override
    public void clearData() {
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        return datas.size() == 0;
    }

    @Override
    public boolean bRefreshing() {
        return bRefreshing(0);
    }
}
