/*
 * Robolectric tests that drive the signed-in app against the test server. Orders are placed from
 * the home screen and moved forward by POSTing to the operator endpoint. The message list, push
 * notifications, unread markers, news and FAQ lists, the about screen and the version check are
 * then checked through their views. Helpers build server URLs from the server_url string resource,
 * read row text by adapter position, and fake a push by broadcasting the push action with a JSON
 * custom_content and idling the main looper. The version tests change the static
 * SysApplication.versionName, which the @After method sets back to 1.0 so later tests see the
 * manifest version.
 */
package m.jcclouds.com.security.info;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.*;
import java.util.*;

import m.jcclouds.com.mg_utillibrary.common.RestNotify;
import m.jcclouds.com.mg_utillibrary.util.*;
import m.jcclouds.com.security.AppTestBase;
import m.jcclouds.com.security.R;
import m.jcclouds.com.security.activity.*;
import m.jcclouds.com.security.push.NotifyHelp;
import m.jcclouds.com.security.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// 消息、推送、资讯、常见问题、关于、版本更新
public class InfoTest extends AppTestBase {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The path is appended as is, so url("nothing.apk") is server_url immediately followed by
     * nothing.apk.
     */
    private static String url(String path) {
        return app().getString(R.string.server_url) + path;
    }

    private static RecyclerView rcy(Activity a) {
        return a.findViewById(m.jcclouds.com.mg_utillibrary.R.id.rcy);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that has no bound holder, so this
     * is only called for rows already laid out; it returns the text of the TextView with the given
     * id in that row.
     */
    private static String row(RecyclerView rcy, int position, int id) {
        return ((TextView) rcy.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    // 在已登录的主页下单，返回订单号
    private String order(MainActivity main) throws Exception {
        // The order id is not returned by this call: it is read from the screen the main activity
        // opens once the answer arrives.
        main.addFlag(RestApi.order_create("110101", "人民广场", "20300101120000", "", "31.2", "121.4", ""));
        // The answer comes back asynchronously, so the next started activity is only peeked at,
        // which leaves it queued until it appears.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so a later check on the same
        // activity sees only screens started after this order.
        return shadowOf(main).getNextStartedActivity().getStringExtra("orders_id");
    }

    // 运营后台把订单推进到下一状态
    private static void advance(String orders_id) throws Exception {
        // No body is written; getResponseCode sends the POST, and anything but 200 fails the test
        // at once.
        HttpURLConnection conn = (HttpURLConnection) new URL(url("operator/orders/" + orders_id + "/next")).openConnection();
        conn.setRequestMethod("POST");
        assertEquals(200, conn.getResponseCode());
    }

    private static void push(String method, String orders_id) {
        // The JSON carries the push method, the order id and a fixed alert text, which the
        // notification test later expects as the content text.
        app().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("custom_content",
                "{\"method\":\"" + method + "\",\"orders_id\":\"" + orders_id + "\",\"alert\":\"订单有新动态\"}"));
        // Idling runs the receivers and anything they post before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int titleRight(MainActivity main) {
        // Returns the resource id the title-right drawable was created from, so tests can tell the
        // unread icon mainright_has from the plain mainright.
        return shadowOf(((ImageView) main.findViewById(R.id.title_right)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void messagesPagedOpenTheirOrder() throws Exception {
        // Four orders, each advanced five times, give the counts asserted below: 20 rows plus the
        // footer on the first page, then 24 plus the footer after scrolling to the footer loads
        // page two.
        MainActivity main = signIn();
        String last = null;
        for (int i = 0; i < 4; i++) {
            last = order(main);
            for (int j = 0; j < 5; j++) advance(last);
        }
        click(main, R.id.title_right);
        MessageActivity msg = next(main, MessageActivity.class);
        waitFor(() -> !msg.bRefreshing(0));
        RecyclerView rcy = rcy(msg);
        assertEquals(20 + 1, rcy.getAdapter().getItemCount());
        // Row 0 is the newest message, the completion of the last order, so clicking it must open
        // that order.
        assertEquals("订单完成", row(rcy, 0, R.id.tv_2));
        assertEquals("安保巡逻：订单已完成", row(rcy, 0, R.id.tv_1));
        // The time is month-day, two spaces, hour:minute.
        assertTrue(row(rcy, 0, R.id.tv_3).matches("\\d\\d-\\d\\d  \\d\\d:\\d\\d"));
        rcy.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(last, shadowOf(msg).getNextStartedActivity().getStringExtra("orders_id"));
        rcy.scrollToPosition(20);
        waitFor(() -> rcy.getAdapter().getItemCount() == 24 + 1);
    }

    @Test
    public void pushNotifiesMarksUnreadAndReloads() throws Exception {
        // A push for an order that has been advanced must post a notification whose content intent
        // opens that order. It also switches the title-right icon to the unread one and reloads
        // the open order list.
        MainActivity main = signIn();
        String id = order(main);
        click(main, R.id.tv_myOrder);
        OrderListActivity list = next(main, OrderListActivity.class);
        waitFor(() -> !list.bRefreshing(0));
        assertEquals("待审核", row(rcy(list), 0, R.id.tv_3));
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        advance(id);
        push("orders.audit.yes", id);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("订单有新动态", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(id, open.getStringExtra("orders_id"));
        assertEquals(R.mipmap.mainright_has, titleRight(main));
        waitFor(() -> !list.bRefreshing(0) && "已受理".equals(row(rcy(list), 0, R.id.tv_3)));
        // 其它推送不理会；该订单详情打开时不通知，详情刷新
        nm.cancelAll();
        // cancelAll above clears the first notification, so the later count of zero covers only
        // the servicing push sent while that order's detail screen is open.
        push("user.other", id);
        OrderDetailActivity detail = start(open);
        waitFor(() -> !detail.bRefreshing(0));
        advance(id);
        push("orders.servicing", id);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        waitFor(() -> !detail.bRefreshing(0) && "服务中".equals(row(rcy(detail), 0, R.id.tv_3)));
        click(main, R.id.title_right);
        MessageActivity msg = next(main, MessageActivity.class);
        // Opening the message screen puts the icon back to the plain one.
        assertEquals(R.mipmap.mainright, titleRight(main));
        // Waits for in-flight reloads so they do not land after the test ends.
        waitFor(() -> !msg.bRefreshing(0) && !list.bRefreshing(0));
    }

    @Test
    public void unreadListRules() throws Exception {
        // The assertions expect the repeated 1 to be stored once, 2 to be skipped because its
        // detail screen is open, and the list to be empty once the message screen is open and 3
        // has arrived.
        NotifyHelp.notifyOrder("1");
        NotifyHelp.notifyOrder("1");
        OrderDetailActivity detail = start(new Intent(app(), OrderDetailActivity.class).putExtra("orders_id", "2"));
        NotifyHelp.notifyOrder("2");
        assertEquals(Arrays.asList("1"), NotifyHelp.getNoReadOrders());
        MessageActivity msg = start(new Intent(app(), MessageActivity.class));
        NotifyHelp.notifyOrder("3");
        assertEquals(Arrays.asList(), NotifyHelp.getNoReadOrders());
        // 等回应到达再结束：在途的回应会卡住 EventBus 的主线程投递
        waitFor(() -> !detail.bRefreshing(0) && !msg.bRefreshing(0));
    }

    private static ViewPager banner(RecyclerView rcy) {
        // The banner pager is the first child of the item view at adapter position 0.
        return (ViewPager) ((ViewGroup) rcy.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
    }

    private static HashMap data(Intent intent) {
        // The detail screens get a serializable HashMap under data; the tests read its url and
        // title keys.
        return (HashMap) intent.getSerializableExtra("data");
    }

    // 点第 position 行：详情页显示其标题，JcWebview 加载其页面
    private InfoDetailActivity open(RecyclerView rcy, int position) throws Exception {
        // The title is read before the click, so it can be compared with the title shown by the
        // detail screen.
        String title = row(rcy, position, R.id.tv_1);
        rcy.findViewHolderForAdapterPosition(position).itemView.performClick();
        InfoDetailActivity detail = next((Activity) rcy.getContext(), InfoDetailActivity.class);
        assertEquals(title, text(detail, R.id.tv_title));
        ViewGroup web = detail.findViewById(m.jcclouds.com.mg_utillibrary.R.id.jcrl_container);
        // The web view is the first child of the container, and its last loaded URL must equal the
        // url entry of the intent's data.
        assertEquals(data(detail.getIntent()).get("url"), shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        return detail;
    }

    @Test
    public void newsBannerListAndDetail() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.tv_news);
        InfomationActivity news = next(main, InfomationActivity.class);
        waitFor(() -> !news.bRefreshing(0));
        RecyclerView rcy = rcy(news);
        // 3 banner pages, then 1 banner row, 2 items and the footer in the list.
        assertEquals(3, banner(rcy).getAdapter().getCount());
        assertEquals(1 + 2 + 1, rcy.getAdapter().getItemCount());
        open(rcy, 1);
        banner(rcy).getChildAt(0).performClick();
        // Clicking the first banner page starts a detail whose data title equals the banner text.
        assertEquals(text(news, R.id.tv_banner), data(shadowOf(news).getNextStartedActivity()).get("title"));
    }

    private static RestNotify newsPage(int pageIndex, int count) throws Exception {
        // Builds an answer for page pageIndex with count items titled n plus (pageIndex - 1) * 20
        // + i, e.g. page 2 with count 2 gives n20 and n21. The request carries pageIndex, and
        // extraData holds data.pageIndex and data.page.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++)
            items.append(i == 0 ? "" : ",").append("{\"title\":\"n").append((pageIndex - 1) * 20 + i).append("\",\"publish_time\":\"\",\"thumb\":\"\"}");
        RestNotify notify = new RestNotify("", 7, 1, JsHelper.parse("{\"pageIndex\":" + pageIndex + "}"));
        notify.extraData = JsHelper.parse("{\"data\":{\"pageIndex\":" + pageIndex + ",\"page\":[" + items + "]}}");
        return notify;
    }

    @Test
    public void newsBannerTakesThreeAndPagesAppend() throws Exception {
        InfomationActivity news = start(new Intent(app(), InfomationActivity.class));
        waitFor(() -> !news.bRefreshing(0));
        RecyclerView rcy = rcy(news);
        ViewPager banner = banner(rcy);
        // 回应直接交给页面，不等布局（露出底部会再取第一页）
        news.dataCallBack(newsPage(1, 20));
        news.dataCallBack(newsPage(2, 2));
        assertEquals(3, banner.getAdapter().getCount());
        // Page 1's 20 items put 3 into the banner and 17 into the list; page 2 appends 2 more, so
        // 1 + 19 + 1 rows.
        assertEquals(1 + 19 + 1, rcy.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // n0 to n2 went to the banner, so the first list row is n3.
        assertEquals("n3", row(rcy, 1, R.id.tv_1));
        news.dataCallBack(newsPage(1, 20));
        // Page 1 again replaces the list rather than appending: back to 17 items.
        assertEquals(1 + 17 + 1, rcy.getAdapter().getItemCount());
    }

    @Test
    public void problemsListAndDetail() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.tv_problem);
        ProblemActivity problems = next(main, ProblemActivity.class);
        waitFor(() -> !problems.bRefreshing(0));
        // 4 problems plus the footer.
        assertEquals(4 + 1, rcy(problems).getAdapter().getItemCount());
        InfoDetailActivity detail = open(rcy(problems), 0);
        // detailType 1 is what gives the detail screen the FAQ title checked next.
        assertEquals(1, detail.getIntent().getIntExtra("detailType", 0));
        assertEquals("常见问题", text(detail, R.id.title_center));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        MainActivity main = signIn();
        click(main, R.id.tv_about);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("保安服务", text(about, R.id.tv_appName));
        assertEquals("版本：1.0", text(about, R.id.tv_version));
    }

    @Test
    public void templeteLoadsItsFirstPage() throws Exception {
        TempleteActivity templete = start(new Intent(app(), TempleteActivity.class));
        waitFor(() -> !templete.bRefreshing(0));
        // 有数据才显示列表
        assertEquals(View.VISIBLE, rcy(templete).getVisibility());
    }

    private static Dialog versionDialog() {
        // The update dialog is recognised by having tv_content; returns null while none is
        // showing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.tv_content) != null) return d;
        return null;
    }

    // 服务器上是 1.0：同版本不提示；装的是 0.9 时提示，取消即关，确定则下载并核对
    @Test
    public void newerVersionOffersUpdateAndRefusesNonApk() throws Exception {
        MainActivity main = signIn();
        // With installed and server both at 1.0, the first focus must not bring up the dialog.
        main.onWindowFocusChanged(true);
        waitFor(() -> !main.bRefreshing(0));
        assertNull(versionDialog());
        SysApplication.versionName = "0.9";
        // Each pass starts a fresh main screen: the first closes the dialog with cancel, the
        // second accepts and starts the download.
        for (int button : new int[]{R.id.btn_cancel, R.id.btn_ok}) {
            MainActivity again = start(new Intent(main, MainActivity.class));
            again.onWindowFocusChanged(true);
            waitFor(() -> versionDialog() != null);
            Dialog dialog = versionDialog();
            assertEquals(main.getString(R.string.versioninfo, "0.9", "1.0"), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // After accepting, the latest dialog is the download progress; the downloaded file is not
        // an apk, so an error toast appears, the progress closes and the temporary file
        // tmp_<package>1.0.apk is gone.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitToast(main.getString(R.string.apkfileerror));
        assertFalse(progress.isShowing());
        assertFalse(new File(AsyncFileDelete.getOutPutMediaFile(null), "tmp_" + SysApplication.packageName + "1.0.apk").exists());
    }

    // 恢复本应用的版本号（manifest 的 versionName）
    @After
    public void restoreVersion() {
        SysApplication.versionName = "1.0";
    }

    private static boolean newer(String installed, String server) {
        // Sets the installed version and asks VersionUpdate.check whether the server's app_version
        // counts as newer.
        SysApplication.versionName = installed;
        return VersionUpdate.check(new HashMap(Collections.singletonMap("app_version", server)));
    }

    @Test
    public void versionCompareAndFailedDownload() throws Exception {
        // The asserted cases compare versions part by part as numbers: 1.10 is newer than 1.9,
        // 1.1.9 is older than 1.2, and 1.0.1 is newer than 1.0.
        assertFalse(newer("1.0", "1.0") || newer("1.0", "0.9") || newer("1.2", "1.1.9"));
        assertTrue(newer("1.9", "1.10") && newer("1.0.5", "1.1") && newer("1.0", "1.0.1"));
        File out = new File(app().getCacheDir(), "v.apk");
        // A download of a file the server lacks returns false without a progress dialog and leaves
        // no file behind.
        assertFalse(MyDownLoadManager.getFileFromServer(url("nothing.apk"), out, (ProgressDialog) null));
        assertFalse(out.exists());
    }
}
