/*
 * Base fragment that marks itself valid from its first view creation until onDestroy, owns a
 * lazily created wait dialog, and gives subclasses a one-time onCreateView(View) callback.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import m.jcclouds.com.mg_utillibrary.R;

/**
 * Fragment基类：存活标志与等待框
 */
public abstract class BaseFragment extends Fragment {
    //视图创建后到销毁前为true
    public boolean valid;
    private ProgressDialog waitDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //每个实例只回调一次
        if (!valid)
            onCreateView(view);
    }

    /**视图创建完成的回调，子类覆盖时须调用super*/
    public void onCreateView(View view) {
        // A subclass that skips super leaves valid false, so the callback fires again on the next
        // view creation.
        valid = true;
    }

    /**显示等待框，text为空时显示"加载中"*/
    public void dialogWait(String text) {
        if (waitDialog == null) {
            // The fragment must be attached, because the dialog is built on getActivity().
            waitDialog = new ProgressDialog(getActivity());
            waitDialog.setCanceledOnTouchOutside(false);
        }
        waitDialog.setMessage(TextUtils.isEmpty(text) ? getString(R.string.loading) : text);
        if (!waitDialog.isShowing())
            waitDialog.show();
    }

    public void dialogWaitDismiss() {
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        valid = false;
        dialogWaitDismiss();
        super.onDestroy();
    }
}
