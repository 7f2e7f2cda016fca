/*
 * Base activity that receives every RestNotify on the main thread and hands those matching its own
 * flags to dataCallBack. A flag added with addFlag(flag) shows a wait dialog until its
 * notification arrives. A flag placed in one of ten slots is delivered without a dialog, and
 * bRefreshing reports the slot as busy until then.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.os.Bundle;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RestActivity extends AppManager {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private final int flagLimit = 10;
    private ArrayList<String> pendingFlags = new ArrayList();
    private String[] slotFlags = new String[flagLimit];

    public void addFlag(String flag) {
        if (!pendingFlags.contains(flag)) {
            // A flag that is already pending shows no second dialog.
            dialogWait("");
            pendingFlags.add(flag);
        }
    }

    public void addFlag(String flag, int pos) {
        // pos must be 0 to 9; a newer flag in the same slot replaces the older one, whose
        // notification is then ignored.
        slotFlags[pos] = flag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(RestNotify notify) {
        // The static interceptor sees every notification before the valid check, including ones
        // carrying other screens' flags.
        if (intercept != null)
            intercept.onResponse(notify);

        if (!valid)
            return;

        if (pendingFlags.contains(notify.reqFlag)) {
            pendingFlags.remove(notify.reqFlag);
            dataCallBack(notify);
            // Dismissed after dataCallBack returns; RestFragment does these in the opposite order.
            dialogWaitDismiss();
        }else {
            for (int i = 0;i<slotFlags.length;i++){
                if (notify.reqFlag.equals(slotFlags[i])){
                    slotFlags[i] = null;
                    dataCallBack(notify);
                    break;
                }
            }
        }
    }

    public boolean bRefreshing(int pos){
        return slotFlags[pos] != null;
    }

    public abstract void dataCallBack(RestNotify notify);

    public interface EventIntercept {
        public void onResponse(RestNotify notify);
    }

    private static EventIntercept intercept;

    public static void setIntercept(EventIntercept eventIntercept) {
        intercept = eventIntercept;
    }
}
