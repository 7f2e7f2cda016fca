package m.jcclouds.com.security.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.ImageLoaderNet;
import m.jcclouds.com.mg_utillibrary.util.JcAlrtDialog;
import m.jcclouds.com.security.R;

public class BusinessHelp {
    public static void showDetail(HashMap hm, View parent, final AppManager activty) {
        JcAlrtDialog.createPopwin(0, activty, R.layout.dialog_business_detail, parent, -1, AppManager.display.y / 2, Gravity.BOTTOM, false, false, new JcAlrtDialog.JcAlrtDialogCallback() {
            @Override
            public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                View contentView = dialog.getContentview();
                if (etype == 0) {
                    TextView tv = (TextView) contentView.findViewById(R.id.tv_title);
                    tv.setText(hm.get("product_name").toString());
                    TextView tv1 = (TextView) contentView.findViewById(R.id.et_content);
                    tv1.setText(hm.get("product_dscr").toString());
                    TextView tv2 = (TextView) contentView.findViewById(R.id.tv_price);
                    tv2.setText(hm.get("price").toString() + activty.getString(R.string.rmbPerHour));
                    ImageView iv = (ImageView) contentView.findViewById(R.id.iv_icon);
                    iv.setTag(hm.get("thumb").toString());
                    ImageLoaderNet.getInstance().loadImage(iv);

                    contentView.findViewById(R.id.iv_close).setOnClickListener(dialog);
                } else if (etype == 1) {
                    dialog.dismiss();
                }
            }
        });
    }
}
