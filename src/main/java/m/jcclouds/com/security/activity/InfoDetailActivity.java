/*
 * Detail screen for a news item or a common-question entry. It reads a HashMap extra for the title
 * and page URL, hands the URL to a JcWebview, and picks the bar title by detailType.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.customview.JcWebview;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;

@StatusPadding(dark = false, value = R.id.ll_title)
public class InfoDetailActivity extends AppManager implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodetail);
        // The caller must put a "data" extra holding "title" and "url" strings; without it, data
        // is null and the get calls throw.
        HashMap data = (HashMap) getIntent().getSerializableExtra("data");
        // detailType: 0 资讯，1 常见问题
        int detailType = getIntent().getIntExtra("detailType", 0);

        ImageView title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(getString(detailType == 1 ? R.string.problem : R.string.news));
        ((TextView) findViewById(R.id.tv_title)).setText((String) data.get("title"));
        // 页面在 JcWebview 显示到窗口时加载
        ((JcWebview) findViewById(R.id.jcwv_content)).setUrl((String) data.get("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
}
