/*
 * Screen and Part record the flags of the answers delivered to their dataCallBack. The test opens
 * four requests and flags two on the activity and two on its fragment. addFlag without an index
 * shows a wait dialog, and with an index it marks that list as refreshing. After all answers and
 * an unflagged "other" notification pass the global intercept, each side must hold only its own
 * flags, with its dialog closed and its refreshing cleared. A second round posts answers whose
 * flags are equal but new String objects, and these must clear the state too.
 */
package m.jcclouds.com.mg_utillibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.view.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import m.jcclouds.com.mg_utillibrary.common.*;
import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;

import static org.junit.Assert.*;

// RestActivity / RestFragment 把自己标记的请求的回应交给 dataCallBack
public class RestActivityTest extends AppTestBase {
    public static class Screen extends RestActivity {
        final HashSet<String> got = new HashSet<>();

        /**
         * got is a set, so a flag delivered twice counts once.
         */
        public void dataCallBack(RestNotify notify) { got.add(notify.reqFlag); }
    }

    public static class Part extends RestFragment {
        final HashSet<String> got = new HashSet<>();

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return new View(getActivity()); }

        public void dataCallBack(RestNotify notify) { got.add(notify.reqFlag); }
    }

    @Test
    public void answersReachTheScreenOrFragmentThatFlaggedThem() throws Exception {
        ArrayList<String> seen = new ArrayList<>();
        // The intercept sees every notification, flagged or not; five entries means four answers
        // plus "other".
        RestActivity.setIntercept(notify -> seen.add(notify.reqFlag));
        Screen screen = start(Screen.class);
        Part part = new Part();
        // commitNow attaches the fragment at once, so part can add flags on the next lines.
        screen.getFragmentManager().beginTransaction().add(android.R.id.content, part).commitNow();
        String[] flags = new String[4];
        for (int i = 0; i < 4; i++)
            flags[i] = JcHttpRequest.get(screen.getString(R.string.server_url), i, null, null);
        screen.addFlag(flags[0]);
        // Each index-less addFlag opens its own dialog, captured right after the call.
        Dialog screenWait = ShadowDialog.getLatestDialog();
        part.addFlag(flags[1]);
        Dialog partWait = ShadowDialog.getLatestDialog();
        assertTrue(screenWait != partWait && screenWait.isShowing() && partWait.isShowing());
        screen.addFlag(flags[2], 3);
        part.addFlag(flags[3], 0);
        assertTrue(screen.bRefreshing(3) && part.bRefreshing(0));
        // A notification whose flag nobody added must reach only the intercept.
        EventBus.getDefault().post(new RestNotify("other", 9, 1, null));
        waitFor(() -> seen.size() == 5);
        assertEquals(new HashSet<>(Arrays.asList(flags[0], flags[2])), screen.got);
        assertEquals(new HashSet<>(Arrays.asList(flags[1], flags[3])), part.got);
        assertFalse(screenWait.isShowing() || partWait.isShowing() || screen.bRefreshing(3) || part.bRefreshing(0));
        assertTrue(seen.contains("other") && seen.containsAll(Arrays.asList(flags)));
        // 回应带着同样内容的另一个标记字符串
        screen.addFlag(flags[2], 3);
        part.addFlag(flags[3], 0);
        // new String makes an equal but distinct object, so the flag has to be matched by content,
        // not identity.
        EventBus.getDefault().post(new RestNotify(new String(flags[2]), 2, 1, null));
        EventBus.getDefault().post(new RestNotify(new String(flags[3]), 3, 1, null));
        waitFor(() -> seen.size() == 7);
        assertFalse(screen.bRefreshing(3) || part.bRefreshing(0));
    }
}
