/*
 * Lets the user pick a service company for the region product given in the region_product_id
 * extra. refreshData requests the whole list in one call under flag 0. A type-9 success replaces
 * datas, the list the recycler callbacks read. Tapping a row returns that company's map as the
 * currentServer extra with RESULT_OK. Any failure, including a response that cannot be read, shows
 * a toast and passes the error text to TemplateLv.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.customview.TemplateLv;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.RestApi;

@StatusPadding(dark = false, value = R.id.ll_title)
public class ServerActivity extends RestActivity implements View.OnClickListener, TemplateLv.CallbackData, JcRecyclerview.CallbackRcy {
    private ImageView title_left;
    private TextView title_center;
    private TemplateLv templateLv;
    /**
     * Read once from the intent and sent with every request.
     */
    private String region_product_id;
    private ArrayList<HashMap> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lv);
        region_product_id = getIntent().getStringExtra("region_product_id");

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.title_server));

        templateLv = (TemplateLv) findViewById(R.id.templateLv);
        templateLv.setNoContentResource(R.layout.nocontent_common);
        int[][] lays = {{R.layout.item_text, 1}};
        // 服务公司一次取完，不分页
        templateLv.setViewLayout(this, lays, 1, this);
        templateLv.load();
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {
                switch (restNotify.reqType) {
                    case 9:
                        ArrayList<HashMap> data = (ArrayList<HashMap>) ((HashMap) restNotify.extraData).get("data");
                        // The list is always replaced, never appended, because the list is not
                        // paged.
                        datas.clear();
                        datas.addAll(data);
                        templateLv.notifyDataSetChanged();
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
        templateLv.refreshState(restNotify.result == JcHttpRequest.RESULT_SUCCESS ? null : JcHttpErrorCode.getErrorStr(restNotify.extraData));
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        switch (type) {
            case JcRecyclerview.INIT:
                // rcy is the click listener, so taps come back as CLICK with the position tag set
                // in SHOW.
                holder.itemView.setOnClickListener(rcy);
                break;
            case JcRecyclerview.GETDATACOUNT:
                return datas.size();
            case JcRecyclerview.SHOW:
                holder.itemView.setTag(position);
                holder.tv[0].setText((String) datas.get(position).get("servicer_name"));
                break;
            case JcRecyclerview.CLICK:
                HashMap server = datas.get((int) view.getTag());
                // The whole company map is returned, not just its name.
                setResult(RESULT_OK, new Intent().putExtra("currentServer", server));
                finish();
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
        // The item index is ignored; each call fetches the full list again.
        addFlag(RestApi.servicer_get(region_product_id), 0);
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
        // Flag 0 matches the one refreshData uses.
        return bRefreshing(0);
    }
}
