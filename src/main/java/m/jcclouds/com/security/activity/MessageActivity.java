/*
 * Shows a paged list of log messages fetched with RestApi.log_get, and opens OrderDetailActivity
 * for the order that a tapped row carries. TemplateLv drives loading. Its first load and its
 * scroll-to-end both call refreshData with the current item count, which is turned into a page
 * request. The reply comes back in dataCallBack, which merges it into datas and calls
 * refreshState. Row binding, clicks and the merge all go through the one datas list. A
 * CN_ORDER_CHANGE bus event starts a reload from the first page.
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
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.push.NotifyHelp;
import m.jcclouds.com.security.utils.CommonNotify;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.JcUtils;
import m.jcclouds.com.security.utils.RestApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is both TemplateLv's data source and the JcRecyclerview row callback, so both views
 * call back into this object.
 */
@StatusPadding(dark = false, value = R.id.ll_title)
public class MessageActivity extends RestActivity implements View.OnClickListener, TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {
    private TextView tv_right, title_center;
    private ImageView title_left, title_right;
    private TemplateLv templateLv;
    /**
     * Page size used for requests and for mapping an item count to a page number. The merge in
     * dataCallBack assumes each full page holds exactly this many items.
     */
    private final int ITEM_COUNT = 20;
    /**
     * Rows from all loaded pages in server order. Each row is a map that onCallback reads by key.
     */
    private ArrayList<HashMap> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);
        // Clears NotifyHelp's unread order marker as soon as the screen opens, before any data is
        // loaded.
        NotifyHelp.clearNoReadOrders();

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);

        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.message));

        templateLv = (TemplateLv) findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_message);
        // Only one row layout. onCallback has no GETVIEWTYPE case and returns 0, so every row uses
        // this layout.
        int[][] lays = {{R.layout.item_messagelist, 1}};
        templateLv.setViewLayout(this, lays, 1, 0, 0, true, ITEM_COUNT, this);
        templateLv.load();
    }

    /**
     * Gives the page that holds the next item after itemIndex items. For example, 0 and 19 give
     * page 1, 20 gives page 2, and 45 gives page 3.
     */
    private int itemIndexToPage(int itemIndex) {
        return itemIndex / ITEM_COUNT + 1;
    }

    /**
     * Delivered on the main thread, so it may touch the list directly. Only CN_ORDER_CHANGE events
     * reload, and only while valid is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(CommonNotify evt) {
        if (valid) {
            if (evt.cmType == CommonNotify.CN_ORDER_CHANGE) {
                templateLv.load();
            }
        }
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {
                switch (restNotify.reqType) {
                    case 8:
                        // pageIndex is the page that was asked for, pageIndexReal is the page the
                        // reply says it holds, and pageIndexExist is the page the list would load
                        // next.
                        int pageIndex = (int) ((HashMap) restNotify.params).get("pageIndex");
                        int pageIndexReal = (int) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("pageIndex");
                        int pageIndexExist = itemIndexToPage(datas.size());
                        ArrayList<HashMap> datahttp = (ArrayList<HashMap>) ((HashMap) ((HashMap) restNotify.extraData).get("data")).get("page");

                        // A reply whose page number differs from the request is dropped without
                        // changing datas.
                        if (pageIndex == pageIndexReal) {
                            // A page-1 reply while 20 or more items are held is a refresh from the
                            // top, so the whole list is replaced.
                            if (pageIndex == 1 && pageIndexExist != 1) {
                                datas.clear();
                                datas.addAll(datahttp);
                                templateLv.notifyDataSetChanged();
                            } else if (pageIndex == pageIndexExist) {
                                // tmp is a view into datas, so clearing it removes that tail from
                                // datas itself before the new page is appended.
                                List<HashMap> tmp = datas.subList((pageIndex - 1) * ITEM_COUNT, datas.size());

                                // Skips the change and the redraw when the held tail already
                                // equals the reply.
                                if (!tmp.equals(datahttp)) {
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

        if (restNotify.result == JcHttpRequest.RESULT_FAIL) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
        // Completion is reported to TemplateLv on every path: null on success, the error text
        // otherwise.
        templateLv.refreshState(restNotify.result == JcHttpRequest.RESULT_SUCCESS ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        switch (type) {
            case JcRecyclerview.INIT:
                // Row taps go to the JcRecyclerview, which reports them back here as CLICK.
                holder.itemView.setOnClickListener(rcy);
                break;
            case JcRecyclerview.GETDATACOUNT:
                return datas.size();
            case JcRecyclerview.SHOW:
                // The position stored in the tag is what CLICK reads to find the tapped row.
                holder.itemView.setTag(position);
                holder.tv[0].setText((String) datas.get(position).get("log_content"));
                holder.tv[1].setText(JcUtils.getLogType(this, (String) datas.get(position).get("log_type")));
                holder.tv[2].setText(JcUtils.toTimeMDHM((String) datas.get(position).get("create_time")));
                break;
            case JcRecyclerview.LOADINGNEXT:
                // Reaching the end requests the page after the items already held.
                templateLv.refreshData(datas.size());
                break;
            case JcRecyclerview.CLICK:
                int itemPosition = (int) view.getTag();
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orders_id",(String)datas.get(itemPosition).get("orders_id"));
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
        // Maps the item count to a page and sends the request under flag 0. The reply is handled
        // in dataCallBack.
        addFlag(RestApi.log_get(itemIndexToPage(itemIndex), ITEM_COUNT), 0);
    }

    @Override
    public void clearData() {
        datas.clear();
    }

    @Override
    public boolean bHideLv() {
        //是否隐藏ListView
        return datas.size() == 0;
    }

    @Override
    public boolean bRefreshing() {
        // Uses flag 0, the same flag refreshData passes to addFlag.
        return bRefreshing(0);
    }


}
