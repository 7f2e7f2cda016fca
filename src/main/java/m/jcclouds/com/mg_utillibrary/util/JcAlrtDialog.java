/*
 * Shows an inflated layout either as a PopupWindow tied to an anchor view (createPopwin) or as an
 * AlertDialog placed by gravity (createDialog), and wraps it in a JcAlrtDialog that reports events
 * to one callback tagged with the caller's id. Both factories inflate the layout, store the id and
 * callback, and fire EVENT_INIT before any window exists. The callback receives the wrapper
 * itself, which is a View.OnClickListener whose onClick reports EVENT_CLICK, so it can be set on
 * views to send their clicks back with the same id. dismiss closes whichever window the factory
 * created.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class JcAlrtDialog implements View.OnClickListener {
    private PopupWindow popupWindow;
    private View contentview;
    private AlertDialog alertDialog;
    /**
     * Window alpha of the host activity before dimming, written only when noDim is false and put
     * back by the popup's dismiss listener.
     */
    private float savedAlpha;
    private int winId;
    private JcAlrtDialogCallback callback;
    private Object extraData;
    public static final int EVENT_INIT=0;
    public static final int EVENT_CLICK=1;

    public interface JcAlrtDialogCallback {
        void jcWinCallback(int winId, JcAlrtDialog dialog, int event, View view);
    }
    public static void createPopwin(final int id, final Context context, int layoutId, View vAnchor, final int popWidth, final int popHeight, final int gravity, final boolean noDim, boolean smartLocation, JcAlrtDialogCallback cb){

        final JcAlrtDialog dialog = new JcAlrtDialog();
        dialog.contentview = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.winId=id;
        dialog.callback = cb;
        // Runs before popupWindow or alertDialog is assigned, so during EVENT_INIT getPopupWindow
        // returns null and only the content view is ready.
        dialog.notifyInit();
        int yoffset = 0;
        // Smart placement only applies to anchored drop-downs, and it casts context to Activity to
        // read the screen size.
        if (gravity==Gravity.NO_GRAVITY && smartLocation){
            Point point = new Point(0,0);
            ((Activity)context).getWindowManager().getDefaultDisplay().getSize(point);

            int[] location = new int[2];
            vAnchor.getLocationOnScreen(location);

            // Space left below the anchor; e.g. a 1920 px screen with an anchor whose top is at
            // 1700 and that is 100 tall leaves 120.
            int heightBottom = point.y - location[1] - vAnchor.getHeight();
            // A zero spec is UNSPECIFIED in both directions, so this gives the content's natural
            // height, not popHeight.
            dialog.contentview.measure(0,0);
            int height = dialog.contentview.getMeasuredHeight();

            // show above the anchor when there is room above but not enough below
            if(location[1] >= height && heightBottom < height+30){
                // Moves the drop-down up by its own height plus the anchor's, so its bottom meets
                // the anchor's top; with height 300 and anchor 100, 1700 >= 300 and 120 < 330, so
                // yoffset becomes -400.
                yoffset = 0 - height - vAnchor.getHeight();
            }
        }
        dialog.popupWindow = new PopupWindow(dialog.contentview, popWidth, popHeight, true);
        dialog.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only restore when the dim below was actually applied, otherwise savedAlpha is
                // still 0.
                if (!noDim) {
                    WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                    lp.alpha = dialog.savedAlpha;
                    ((Activity) context).getWindow().setAttributes(lp);
                }
            }
        });
        if (!noDim) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            dialog.savedAlpha = lp.alpha;
            // Dims by making the whole activity window 80% opaque until the popup is dismissed.
            lp.alpha = 0.8f;
            ((Activity) context).getWindow().setAttributes(lp);
        }
        dialog.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (gravity==Gravity.NO_GRAVITY){
            dialog.popupWindow.showAsDropDown(vAnchor, 0, yoffset);
        }else {
            // Offsets are fixed at zero, so any yoffset from smart placement is ignored here.
            dialog.popupWindow.showAtLocation(vAnchor, gravity, 0,0);
        }
    }

    public static void createDialog(final int id, final Context context, int layoutId, final int gravity, boolean outsideEnable, JcAlrtDialogCallback cb){
        final JcAlrtDialog dialog = new JcAlrtDialog();
        dialog.contentview = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.winId=id;
        dialog.callback = cb;
        dialog.notifyInit();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(dialog.contentview).setCancelable(outsideEnable);
        dialog.alertDialog = builder.create();
        dialog.alertDialog.show();
        // Applied after show, on the dialog's own window.
        dialog.alertDialog.getWindow().setGravity(gravity);
        View v = dialog.contentview;
        try {
            // clear the background of every ancestor until the parent is no longer a View
            while (true) {
                // Climbs until getParent returns something that is not a View, where the cast
                // throws and the empty catch ends the loop; a null parent ends it the same way.
                v = (View) v.getParent();
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }catch (Exception e){

        }
    }
    private void notifyInit(){
        // callback must be non-null here and in onClick.
        callback.jcWinCallback(winId, this, EVENT_INIT, null);
    }

    public PopupWindow getPopupWindow(){
        return popupWindow;
    }
    public View getContentview(){
        return contentview;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void dismiss() {
        // Each instance holds only the window its factory created, so each reference is checked.
        if (this.popupWindow!=null)
            this.popupWindow.dismiss();
        if (this.alertDialog!=null)
            this.alertDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        callback.jcWinCallback(winId, this, EVENT_CLICK, view);
    }
}
