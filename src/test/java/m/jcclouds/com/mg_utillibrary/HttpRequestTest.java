/*
 * Drives the static JcHttpRequest calls against a MockWebServer and collects the RestNotify events
 * posted on the default EventBus into a queue. The dispatcher echoes each request path back as a
 * JSON message and answers "/bad" with a body that is not JSON. It holds "/slow" until the latch
 * is released, so a test can keep requests in flight. Notifications are read with a ten-second
 * timed poll, so a missing answer fails the test instead of hanging it.
 */
package m.jcclouds.com.mg_utillibrary;

import org.greenrobot.eventbus.*;
import org.junit.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import m.jcclouds.com.mg_utillibrary.common.*;
import m.jcclouds.com.mg_utillibrary.util.ProgressHelper;
import m.jcclouds.com.security.AppTestBase;
import okhttp3.mockwebserver.*;

import static m.jcclouds.com.mg_utillibrary.common.JcHttpRequest.*;
import static org.junit.Assert.*;

// JcHttpRequest 的请求到达服务器，回应作为 RestNotify 回来
public class HttpRequestTest extends AppTestBase {
    private final MockWebServer web = new MockWebServer();
    /**
     * Notifications may arrive on another thread than the test, so a thread-safe blocking queue
     * hands them over.
     */
    private final LinkedBlockingQueue<RestNotify> answers = new LinkedBlockingQueue<>();
    /**
     * Counted down once, which lets every held "/slow" request finish together.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        web.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                if (r.getPath().equals("/slow"))
                    release.await();
                return new MockResponse().setBody(r.getPath().equals("/bad") ? "<html>" : "{\"message\":\"" + r.getPath() + "\"}");
            }
        });
        // Registering makes onAnswer receive every RestNotify posted during the test, and
        // unregistering in tearDown keeps this instance out of later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        web.shutdown();
    }

    @Subscribe
    public void onAnswer(RestNotify notify) { answers.add(notify); }

    private String url(String path) { return web.url(path).toString(); }

    /**
     * Waits up to ten seconds for the next notification and checks its result code and the
     * "message" key of its parsed body. It returns the notification so a caller can compare its
     * flag.
     */
    private RestNotify answer(int result, String message) throws Exception {
        RestNotify notify = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(result, notify.result);
        assertEquals(message, ((HashMap) notify.extraData).get("message"));
        return notify;
    }

    @Test
    public void everyMethodReachesTheServerAndComesBackWithItsParams() throws Exception {
        HashMap form = new HashMap();
        form.put("a", "1");
        String json = "{\"a\":1}";
        // Each call returns a flag string, and reqType runs from 0 to 6 in array order, so a
        // notification can be matched to its call whatever order the answers arrive in.
        String[] keys = {get(url("/0"), 0, form, null), post(url("/1"), 1, form, json, form), post_form(url("/2"), 2, form, form, null),
                put(url("/3"), 3, form, json, null), put_form(url("/4"), 4, form, form, null),
                delete(url("/5"), 5, form, json, null), delete_form(url("/6"), 6, form, form, null)};
        String sent = "";
        for (int i = 0; i < 7; i++) {
            RecordedRequest r = web.takeRequest();
            // Answers can come back in any order, so each request is recorded as path, method,
            // body and header "a" and matched by containment afterwards.
            sent += r.getPath() + r.getMethod() + r.getBody().readUtf8() + r.getHeader("a") + " ";
            RestNotify notify = answers.poll(10, TimeUnit.SECONDS);
            // assertSame requires the very String instance the call returned, not only equal text.
            assertSame(keys[notify.reqType], notify.reqFlag);
            assertSame(form, notify.params);
            assertEquals("/" + notify.reqType, ((HashMap) notify.extraData).get("message"));
        }
        // For example, the form-encoded POST to /2 must appear as "/2POSTa=1null": body a=1 and no
        // header "a". Only the POST to /1 carries the header, as "1".
        for (String one : "/0GETnull /1POST{\"a\":1}1 /2POSTa=1null /3PUT{\"a\":1}null /4PUTa=1null /5DELETE{\"a\":1}null /6DELETEa=1null".split(" "))
            assertTrue(sent.contains(one + " "));
    }

    @Test
    public void fileUploadReportsItsProgress() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        // 20000 zero bytes give the upload a body large enough to report progress more than once.
        Files.write(file.toPath(), new byte[20000]);
        HashMap param = new HashMap();
        param.put("name", "pic");
        // A null value must still be sent as a part, with Content-Length 0, as checked below.
        param.put("note", null);
        ArrayList<String> progress = new ArrayList<>();
        String key = post_file(url("/up"), 9, null, param, file.getPath(), new ProgressHelper.UIProgressRequestListener() {
            public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
                progress.add(bytesWrite + "/" + contentLength + done);
            }
        });
        assertSame(key, answer(RESULT_SUCCESS, "/up").reqFlag);
        RecordedRequest r = web.takeRequest();
        String body = r.getBody().readUtf8();
        assertTrue(body.contains("filename=\"" + file.getName()) && body.contains("\"name\"\r\nContent-Length: 3\r\n\r\npic"));
        assertTrue(body.contains("\"note\"\r\nContent-Length: 0\r\n"));
        // Runs the main looper until at least two reports have arrived and the last one shows the
        // whole recorded body written with done true. For a body of N bytes the last report is
        // "N/Ntrue".
        waitFor(() -> progress.size() > 1 && progress.get(progress.size() - 1).equals(r.getBodySize() + "/" + r.getBodySize() + "true"));
    }

    @Test
    public void anIdenticalRequestInFlightSharesOneCall() throws Exception {
        // Two calls with the same URL and reqType 1 share one flag, while reqType 2 gets its own.
        // After the latch is released, both answers come back. A new identical call then gets a
        // new flag, making three server requests in all.
        String first = get(url("/slow"), 1, null, null);
        assertSame(first, get(url("/slow"), 1, null, null));
        assertNotSame(first, get(url("/slow"), 2, null, null));
        release.countDown();
        answer(RESULT_SUCCESS, "/slow");
        answer(RESULT_SUCCESS, "/slow");
        assertNotSame(first, get(url("/slow"), 1, null, null));
        answer(RESULT_SUCCESS, "/slow");
        assertEquals(3, web.getRequestCount());
    }

    // 建不成的请求（地址不对）每次都报错，不占着同样的请求
    @Test
    public void aRequestThatCannotBeBuiltIsNotLeftPending() {
        // Running twice checks that the second identical call also throws, rather than being
        // joined to the first.
        for (int i = 0; i < 2; i++)
            try {
                get("no url", 1, null, null);
                fail();
            } catch (IllegalArgumentException expected) {
            }
    }

    @Test
    public void refusedAndNonJsonAnswersFail() throws Exception {
        get(url("/bad"), 1, null, null);
        answer(RESULT_FAIL, ErrorString.error_notjson);
        // The URL is taken while the server is up. After shutdown a request to it is refused,
        // which must be reported with the network error string.
        String refused = url("/");
        web.shutdown();
        get(refused, 1, null, null);
        answer(RESULT_FAIL, ErrorString.error_net);
    }
}
