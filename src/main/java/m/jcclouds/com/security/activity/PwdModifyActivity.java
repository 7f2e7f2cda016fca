/*
 * Lets the user change the password. The submit button sends the old and new passwords through
 * RestApi.password_modify once both fields are non-empty. A success for request type 14 shows a
 * toast and closes the screen; any failure shows the error text, and the screen stays open for
 * another try.
 */
package m.jcclouds.com.security.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.RestApi;

@StatusPadding(dark = false, value = R.id.ll_title)
public class PwdModifyActivity extends RestActivity implements View.OnClickListener {
    private ImageView title_left;
    private TextView title_center;
    private EditText et_oldPassword, et_newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwdmodify);
        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.passwordModify));

        et_oldPassword = (EditText) findViewById(R.id.et_oldPassword);
        et_newPassword = (EditText) findViewById(R.id.et_newPassword);
        findViewById(R.id.jcbtn_submit).setOnClickListener(this);
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        // A success for any other request type falls through without a message.
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS && restNotify.reqType == 14) {
            JcToastUtils.show(getString(R.string.passwordModify) + getString(R.string.success));
            finish();
        } else if (restNotify.result == JcHttpRequest.RESULT_FAIL) {
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.jcbtn_submit:
                // Both fields are read when the button is tapped, so edits made after a failed
                // attempt are used.
                String oldPassword = et_oldPassword.getText().toString();
                String newPassword = et_newPassword.getText().toString();
                // Blank fields never reach the server; the hint toast is shown instead.
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
                    JcToastUtils.show(getString(R.string.hint_password));
                } else {
                    // Sent without a flag index, unlike the list screens, which pass 0.
                    addFlag(RestApi.password_modify(oldPassword, newPassword));
                }
                break;
        }
    }
}
