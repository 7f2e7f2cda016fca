package m.jcclouds.com.security.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.ImageLoaderNet;
import m.jcclouds.com.mg_utillibrary.util.JcAlrtDialog;
import m.jcclouds.com.security.R;

public class BusinessHelp {
    /**
     * The popup is full width, anchored at the bottom, and half the screen high, for example 960
     * px on a 1920 px display. hm must hold product_name, product_dscr, price and thumb, because a
     * missing key throws on toString().
     */
    public static void showDetail(HashMap hm, View parent, final AppManager activity) {
        JcAlrtDialog.createPopwin(0, activity, R.layout.dialog_business_detail, parent, ViewGroup.LayoutParams.MATCH_PARENT, AppManager.display.y / 2, Gravity.BOTTOM, false, false, new JcAlrtDialog.JcAlrtDialogCallback() {
            @Override
            public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                View contentView = dialog.getContentview();
                if (etype == JcAlrtDialog.EVENT_INIT) {
                    TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
                    tv_title.setText(hm.get("product_name").toString());
                    TextView tv_content = (TextView) contentView.findViewById(R.id.et_content);
                    tv_content.setText(hm.get("product_dscr").toString());
                    TextView tv_price = (TextView) contentView.findViewById(R.id.tv_price);
                    tv_price.setText(hm.get("price").toString() + activity.getString(R.string.rmbPerHour));
                    ImageView iv = (ImageView) contentView.findViewById(R.id.iv_icon);
                    // The thumb value is set as the tag before loadImage, which receives only the
                    // view.
                    iv.setTag(hm.get("thumb").toString());
                    ImageLoaderNet.getInstance().loadImage(iv);

                    // The close button sends its click to the dialog. Any EVENT_CLICK then
                    // dismisses it, whichever view was clicked.
                    contentView.findViewById(R.id.iv_close).setOnClickListener(dialog);
                } else if (etype == JcAlrtDialog.EVENT_CLICK) {
                    dialog.dismiss();
                }
            }
        });
    }
}
