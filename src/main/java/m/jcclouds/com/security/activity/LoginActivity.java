/*
 * Runs login, registration and password reset on one screen, with currentIndex choosing the mode
 * (0 login, 1 register, 2 reset) and updateCtrl redrawing tabs, fields, labels and the enabled
 * state of the submit button. Every text change runs updateCtrl again, so the submit button
 * follows whether the required fields are filled. A verification-code response stores a ticket and
 * exp pair that the later register or reset request must send, and it starts a shared countdown
 * that updateRegButton shows on the code button once per second. A successful login saves the
 * account and token and then binds a push token. Only after that binding succeeds is MainActivity
 * opened.
 */
package m.jcclouds.com.security.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.RestActivity;
import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.customview.JcCornerView;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.util.DensityUtil;
import m.jcclouds.com.mg_utillibrary.util.JcAlrtDialog;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.push.PushHelp;
import m.jcclouds.com.security.utils.JcHttpErrorCode;
import m.jcclouds.com.security.utils.RestApi;
import m.jcclouds.com.security.utils.TimeCount;
import m.jcclouds.com.security.utils.UserInfo;
import m.jcclouds.com.security.utils.VerifyHelp;

@StatusPadding(dark = false,value = R.id.ll_title)
public class LoginActivity extends RestActivity implements View.OnClickListener, TextWatcher,View.OnFocusChangeListener{
    private ImageView title_left;
    private TextView title_center;
    private ImageView title_right;
    private TextView tv_right;

    private CheckBox cb_login;
    private CheckBox cb_register;
    private CheckBox cb_forget;
    private LinearLayout ll_mobile;
    private EditText et_mobile;
    private TextView tv_country;
    /**
     * Entries of the form "name:code"; the part after the colon is shown with a leading "+" and
     * sent to the server.
     */
    private String[] countryCodes;
    /**
     * Starts at 0, so the first country entry is the default until one is picked in the popup.
     */
    private int countryIndex;
    private EditText et_verification;
    private LinearLayout ll_verification;

    private EditText et_password;
    private TextView tv_verification;
    private TextView tv_forgetpwd;
    private TextView jcbtn_login;

    /**
     * Returned with a registration code and both required by register(); cleared once registration
     * succeeds.
     */
    private String ticket;
    private String exp;

    /**
     * The same pair for password reset, kept apart from the registration pair.
     */
    private String ticket_forget;
    private String exp_forget;

    /**
     * Drives the once-per-second refresh of the countdown label.
     */
    private Handler handler = new Handler();
    /**
     * Current mode: 0 login, 1 register, 2 reset.
     */
    private int currentIndex =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        title_left = (ImageView)findViewById(R.id.title_left);
        title_center = (TextView)findViewById(R.id.title_center);
        title_right = (ImageView)findViewById(R.id.title_right);
        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.login));
        title_center.setVisibility(View.INVISIBLE);
        // The title bar background is removed so the screen background shows through.
        findViewById(R.id.ll_title).setBackground(null);

        countryCodes = getResources().getStringArray(R.array.countryCode);

        cb_login  = (CheckBox)findViewById(R.id.cb_login);
        cb_register = (CheckBox)findViewById(R.id.cb_register);
        cb_forget =(CheckBox)findViewById(R.id.cb_forget);
        et_mobile  = (EditText)findViewById(R.id.et_mobile);
        tv_country = (TextView)findViewById(R.id.tv_country);
        et_verification = (EditText)findViewById(R.id.et_verification);
        et_verification.setOnFocusChangeListener(this);
        tv_country.setOnClickListener(this);
        et_mobile.setOnFocusChangeListener(this);
        ll_mobile = (LinearLayout)findViewById(R.id.ll_mobile);
        et_password = (EditText)findViewById(R.id.et_password);
        tv_forgetpwd =(TextView)findViewById(R.id.tv_forgetpwd);
        jcbtn_login = (TextView)findViewById(R.id.jcbtn_login);
        ll_verification = (LinearLayout)findViewById(R.id.ll_verification);
        tv_verification = (TextView) findViewById(R.id.tv_verification);
        tv_verification.setOnClickListener(this);

        ((JcCornerView)et_password.getParent()).setDrawableCallback(new JcCornerView.DrawableCallback() {
            @Override
            public void onClick(int which) {
                if (which == 2){
                    //密码
                    int inputType = et_password.getInputType();
                    // XOR flips the password-variation bit, so each tap switches between hidden
                    // and visible text.
                    inputType ^= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    et_password.setInputType(inputType);
                    Drawable[] drawables =  et_password.getCompoundDrawables();
                    Drawable drawable;
                    // The eye icon follows the new state: the bit set after the flip means text is
                    // hidden.
                    if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0){
                        drawable = getDrawable(R.mipmap.invisible);
                    }else{
                        drawable = getDrawable(R.mipmap.visible);
                    }
                    // Drawables passed to setCompoundDrawables need explicit bounds, here a 20dp
                    // square.
                    drawable.setBounds(0,0, DensityUtil.dip2px(LoginActivity.this,20),DensityUtil.dip2px(LoginActivity.this,20));
                    et_password.setCompoundDrawables(drawables[0],drawables[1],drawable,drawables[3]);
                }
            }
        });

        cb_login.setOnClickListener(this);
        cb_register.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);
        jcbtn_login.setOnClickListener(this);
        et_mobile.addTextChangedListener(this);
        et_password.addTextChangedListener(this);
        et_verification.addTextChangedListener(this);
        // Both run once so the first mode and the default country are shown before any input.
        updateCtrl();
        updateCountry();
    }

    @Override
    public void dataCallBack(RestNotify restNotify) {
        if (restNotify.result == JcHttpRequest.RESULT_SUCCESS) {
            try {
                if (restNotify.reqType == 0){
                    // login
                    HashMap params = (HashMap)restNotify.params;
                    HashMap data = (HashMap)(((HashMap)restNotify.extraData).get("data"));
                    // The account name is the login_id from the request params. The flag stays
                    // UserInfo.bSet because the push binding has not finished yet.
                    UserInfo.save((String)params.get("login_id"),(String)data.get("access_token"),UserInfo.bSet);
                    // Login completes only when this binding request also succeeds.
                    addFlag(RestApi.bindTerminal(PushHelp.getToken()));
                }else if (1 == restNotify.reqType){
                    // register verification code
                    HashMap data = (HashMap)(((HashMap)restNotify.extraData).get("data"));
                    ticket = (String)data.get("ticket");
                    exp = (String)data.get("exp");
                    JcToastUtils.show(getString(R.string.msgSended));
                    // Registration and reset share one countdown, so asking for either code locks
                    // the code button for both.
                    TimeCount.startCount_reg();
                    updateRegButton();
                }else if (2 == restNotify.reqType){
                    // register
                    JcToastUtils.show(getString(R.string.register)+getString(R.string.success));
                    // After registering, the screen returns to login mode and drops the used
                    // ticket, so another registration needs a new code.
                    currentIndex=0;
                    updateCtrl();
                    ticket = null;
                    exp=null;
                }else if (5 == restNotify.reqType){
                    // password reset verification code
                    HashMap data = (HashMap)(((HashMap)restNotify.extraData).get("data"));
                    ticket_forget=(String)data.get("ticket");
                    exp_forget = (String)data.get("exp");
                    JcToastUtils.show(getString(R.string.msgSended));
                    TimeCount.startCount_reg();
                    updateRegButton();
                }else if (6 == restNotify.reqType){
                    // reset password
                    JcToastUtils.show(getString(R.string.resetPassword)+getString(R.string.success));
                    currentIndex=0;
                    updateCtrl();
                    ticket_forget = null;
                    exp_forget=null;
                }else if (17 == restNotify.reqType){
                    // terminal bound for push
                    UserInfo.save(UserInfo.username,UserInfo.access_token,true);
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
                // A malformed response is reported like a failed request, through the error toast
                // below.
                restNotify.result = JcHttpRequest.RESULT_FAIL;
                restNotify.extraData = null;
            }
        }
        if (restNotify.result == JcHttpRequest.RESULT_FAIL) {
            //发生错误
            JcToastUtils.show(JcHttpErrorCode.getErrorStr(restNotify.extraData));
        }
    }

    private void updateCountry(){
        String s = countryCodes[countryIndex];
        // For an entry "X:86" the label becomes "+86".
        tv_country.setText("+"+s.split(":")[1]);
    }
    private void updateCtrl(){
        // Reset mode hides the login/register tabs, shows its own header and shows the back arrow;
        // the other modes keep the arrow invisible but still take up its space.
        cb_login.setVisibility(currentIndex==2?View.GONE:View.VISIBLE);
        cb_register.setVisibility(currentIndex==2?View.GONE:View.VISIBLE);
        cb_forget.setVisibility(currentIndex==2?View.VISIBLE:View.GONE);
        title_left.setVisibility(currentIndex==2?View.VISIBLE:View.INVISIBLE);
        if (currentIndex==0) {
            title_center.setText(getString(R.string.login));
            cb_login.setChecked(true);
            cb_register.setChecked(false);
            ll_verification.setVisibility(View.GONE);
            tv_forgetpwd.setVisibility(View.VISIBLE);
            jcbtn_login.setText(getString(R.string.login_immediate));
            // Login needs mobile and password; register and reset also need the code.
            jcbtn_login.setEnabled((TextUtils.isEmpty(et_mobile.getText()) || TextUtils.isEmpty(et_password.getText())) ? false : true);
        }else if (currentIndex == 1){
            title_center.setText(getString(R.string.register));
            cb_login.setChecked(false);
            cb_register.setChecked(true);
            ll_verification.setVisibility(View.VISIBLE);
            tv_forgetpwd.setVisibility(View.GONE);
            jcbtn_login.setText(getString(R.string.register_immediate));
            jcbtn_login.setEnabled((TextUtils.isEmpty(et_mobile.getText()) || TextUtils.isEmpty(et_password.getText()) || TextUtils.isEmpty(et_verification.getText())) ? false : true);
        }else if (currentIndex == 2){
            title_center.setText(getString(R.string.getpassword));
            ll_verification.setVisibility(View.VISIBLE);
            tv_forgetpwd.setVisibility(View.GONE);
            jcbtn_login.setText(getString(R.string.submit));
            jcbtn_login.setEnabled((TextUtils.isEmpty(et_mobile.getText()) || TextUtils.isEmpty(et_password.getText()) || TextUtils.isEmpty(et_verification.getText())) ? false : true);
        }
        // Runs last so the code button follows the current mobile field and countdown.
        updateRegButton();
    }

    private void login(){
        String country = countryCodes[countryIndex].split(":")[1];
        String mobile = et_mobile.getText().toString();
        String password = et_password.getText().toString();
        // The mobile number is checked before any request is made.
        if(!VerifyHelp.isMobileNo(mobile)){
            JcToastUtils.show(getString(R.string.invalid_mobile));
        }else{
            // The login id is the country code, a space and the mobile number.
            addFlag(RestApi.login(country + " " + mobile, password));
        }
    }

    private void register(){
        String country = countryCodes[countryIndex].split(":")[1];
        String mobile = et_mobile.getText().toString();
        String password = et_password.getText().toString();
        String verification = et_verification.getText().toString();
        if(!VerifyHelp.isMobileNo(mobile)){
            JcToastUtils.show(getString(R.string.invalid_mobile));
        }else if (TextUtils.isEmpty(ticket)||TextUtils.isEmpty(exp)){
            JcToastUtils.show(getString(R.string.getCodeFirst));
        }else{
            addFlag(RestApi.register(country, mobile, verification, password, ticket, exp));
        }
    }

    private void reset(){
        String country = countryCodes[countryIndex].split(":")[1];
        String mobile = et_mobile.getText().toString();
        String password = et_password.getText().toString();
        String verification = et_verification.getText().toString();
        if(!VerifyHelp.isMobileNo(mobile)){
            JcToastUtils.show(getString(R.string.invalid_mobile));
        }else if (TextUtils.isEmpty(ticket_forget)||TextUtils.isEmpty(exp_forget)){
            JcToastUtils.show(getString(R.string.getCodeFirst));
        }else{
            addFlag(RestApi.resetPassword(country, mobile, verification, password, ticket_forget, exp_forget));
        }
    }

    private void getVerification(){
        String country = countryCodes[countryIndex].split(":")[1];
        String mobile = et_mobile.getText().toString();
        // In login mode a valid number does nothing, since the code button is hidden there.
        if(!VerifyHelp.isMobileNo(mobile)){
            JcToastUtils.show(getString(R.string.invalid_mobile));
        }else if (currentIndex==1){
            addFlag(RestApi.verify_get(country, mobile));
        }else if (currentIndex==2){
            addFlag(RestApi.verifyForget_get(country, mobile));
        }
    }

    private void updateRegButton(){
        int timeLeft = TimeCount.getTime_reg();
        // While the countdown runs, the button shows the seconds left and reschedules itself one
        // second later. When it reaches 0, the button is enabled again only if a mobile number has
        // been typed.
        if (timeLeft>0){
            tv_verification.setEnabled(false);
            tv_verification.setText(timeLeft+getString(R.string.second));
            handler.postDelayed(timeShow,1000);
        }else if (TextUtils.isEmpty(et_mobile.getText())){
            tv_verification.setEnabled(false);
            tv_verification.setText(getString(R.string.getVerification));
        }else{
            tv_verification.setEnabled(true);
            tv_verification.setText(getString(R.string.getVerification));
        }
    }

    private Runnable timeShow = new Runnable() {
        @Override
        public void run() {
            // The tick is skipped when valid is false, and then the rescheduling stops.
            if (valid){
                updateRegButton();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so it doesn't run after the screen is gone.
        handler.removeCallbacks(timeShow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cb_login:
            // The back arrow, visible only in reset mode, returns to login just like the login
            // tab.
            case R.id.title_left:
                currentIndex = 0;
                updateCtrl();
                break;
            case R.id.cb_register:
                currentIndex = 1;
                updateCtrl();
                break;
            case R.id.tv_country:
                // The popup is anchored to the country field's parent and matches its width.
                final View parent = (View)v.getParent();
                JcAlrtDialog.createPopwin(0, LoginActivity.this, R.layout.dialog_recycleview, parent, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY, true, false, new JcAlrtDialog.JcAlrtDialogCallback() {
                       @Override
                       public void jcWinCallback(int wintag, final JcAlrtDialog dialog, int etype, View view) {
                           View contentView = dialog.getContentview();
                           // popup created
                           if (etype == JcAlrtDialog.EVENT_INIT) {
                               JcRecyclerview rcy = (JcRecyclerview) contentView.findViewById(R.id.rcy);
                               int[][] lays = {{R.layout.item_countrycode, 1}};
                               rcy.setViewLayout(new JcRecyclerview.CallbackRcy() {
                                   @Override
                                   public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
                                       if (type == JcRecyclerview.CLICK) {
                                           // item clicked
                                           countryIndex = (int)view.getTag();
                                           updateCountry();
                                           dialog.dismiss();
                                       }else if (type == JcRecyclerview.INIT) {
                                           holder.itemView.setOnClickListener(rcy);
                                       } else if (type == JcRecyclerview.GETDATACOUNT) {
                                           return countryCodes.length;
                                       } else if (type == JcRecyclerview.SHOW) {
                                           holder.itemView.setTag(position);
                                           String[] s = countryCodes[position].split(":");
                                           holder.tv[0].setText(s[0]);
                                           holder.tv[1].setText("+"+s[1]);
                                       }
                                       return 0;
                                   }
                               },lays, 1, getResources().getDimensionPixelSize(R.dimen.divider),getResources().getColor(R.color.black_c),false);
                           }

                       }
                   }
                );
                break;
            case R.id.tv_verification:
                getVerification();
                break;
            case R.id.tv_forgetpwd:
                // Reset mode has no tab of its own, so it is reached only through this link.
                currentIndex = 2;
                updateCtrl();
                break;
            case R.id.jcbtn_login:
                if (currentIndex==0){
                    login();
                }else if (currentIndex == 1){
                    register();
                }else if (currentIndex == 2){
                    reset();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-checks on every edit whether the submit button should be enabled.
        updateCtrl();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        // In reset mode, Back returns to login instead of closing the screen.
        if (currentIndex==2){
            currentIndex =0;
            updateCtrl();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focused field's row gets the active underline, and it switches back on blur.
        final int activeLine = R.drawable.bottomline_3;
        switch (v.getId()){
            case R.id.et_mobile:
                ll_mobile.setBackgroundResource(hasFocus?activeLine:R.drawable.bottomline_4);
                break;
            case R.id.et_verification:
                ll_verification.setBackgroundResource(hasFocus ? activeLine : R.drawable.bottomline_4);
                break;
        }
    }
}
