/*
 * Fragment counterpart of RestActivity with the same pending-flag and ten-slot matching,
 * registered on the EventBus from onCreateView until onDestroy, and without the static
 * interceptor.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.view.View;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RestFragment extends BaseFragment {

    private final int flagLimit = 10;
    private ArrayList<String> pendingFlags = new ArrayList();
    private String[] slotFlags = new String[flagLimit];

    public void onCreateView(View view) {
        super.onCreateView(view);
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void addFlag(String flag) {
        if (!pendingFlags.contains(flag)) {
            dialogWait("");
            pendingFlags.add(flag);
        }
    }

    /**
     * Slots run 0 to 9 and each holds one flag, cleared when its notification arrives; bRefreshing
     * reads this.
     */
    public void addFlag(String flag, int pos) {
        slotFlags[pos] = flag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(RestNotify notify) {
        // Notifications arriving while valid is false are dropped, and their flags stay in
        // pendingFlags or the slots.
        if (!valid)
            return;

        if (pendingFlags.contains(notify.reqFlag)) {
            pendingFlags.remove(notify.reqFlag);
            // Dismissing first means dataCallBack runs with the wait dialog already closed.
            dialogWaitDismiss();
            dataCallBack(notify);
        } else {
            for (int i = 0; i < slotFlags.length; i++) {
                if (notify.reqFlag.equals(slotFlags[i])) {
                    slotFlags[i] = null;
                    dataCallBack(notify);
                    break;
                }
            }
        }
    }

    public abstract void dataCallBack(RestNotify notify);

    public boolean bRefreshing(int pos) {
        return slotFlags[pos] != null;
    }
}
