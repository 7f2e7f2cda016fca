/*
 * Account screen that shows the saved login name from UserInfo under a title bar whose back button
 * closes the activity.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.UserInfo;

/**
 * ll_title gets the status-bar padding, and dark=false keeps light status-bar icons.
 */
@StatusPadding(dark = false, value = R.id.ll_title)
public class AccountActivity extends AppManager implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before the findViewById calls, and through AppManager it also
        // applies the status-bar padding.
        setContentView(R.layout.activity_account);
        ImageView title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(getString(R.string.myAccount));
        ((TextView) findViewById(R.id.tv_account)).setText(UserInfo.username);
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
