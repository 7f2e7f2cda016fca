/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and reports each outcome as
 * a RestNotify on the default EventBus. Each public method first builds a key string from the URL,
 * request type and body, then claims it in a shared pending list. It issues the call only when no
 * equal key is already pending, and returns the key either way so the caller can match the later
 * notification by its reqFlag. A RequestCallback carries the key, request type and caller params
 * to OkHttp's callback thread, where it fills the notification, releases the key and posts it. A
 * key stays claimed from claimRequest until that callback runs or a failed send releases it.
 */
package m.jcclouds.com.mg_utillibrary.common;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import m.jcclouds.com.mg_utillibrary.util.JSONHelper;
import m.jcclouds.com.mg_utillibrary.util.JsHelper;
import m.jcclouds.com.mg_utillibrary.util.ProgressHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class JcHttpRequest {
    /**
     * Shared by every request, so all calls reuse one connection pool and the same 10-second
     * connect, read and write limits; a server that stops answering ends the call through the
     * callback instead of leaving its key pending indefinitely.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
            .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
            .build();

    /**
     * Content type for every body sent by postJson, putJson and deleteJson.
     */
    private static MediaType jsonType = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Synchronized on the class like claimRequest, because it runs on OkHttp callback threads
     * while callers may be claiming keys on another thread.
     */
    private static synchronized void removePending(String requestKey) {
        pendingRequests.remove(requestKey);
    }

    /**
     * Keys of requests that were claimed and whose callback has not yet run; read and changed only
     * inside the synchronized methods.
     */
    private static ArrayList<String> pendingRequests = new ArrayList<>();

    // Returns the already pending key instance if an identical request is in flight,
    // otherwise registers and returns the given key.
    private static synchronized String claimRequest(String requestKey) {
        // Compares with equals, so two keys built separately from the same url, reqType and body
        // match even though they are different String objects.
        for (String key : pendingRequests) {
            if (key.equals(requestKey))
                return key;
        }
        // Returning the caller's own instance is what lets callers test claimed == key by
        // identity: a fresh key comes back as itself, a duplicate gets the earlier pending
        // instance.
        pendingRequests.add(requestKey);
        return requestKey;
    }

    // 请求没能发出（如地址不对）时放开它的 key，不再挡住相同的请求
    private static void send(String requestKey, Runnable request) {
        // The exception is rethrown after the release, so get, post and the others throw to their
        // caller and return no key.
        try {
            request.run();
        } catch (RuntimeException e) {
            removePending(requestKey);
            throw e;
        }
    }

    /**
     * Values of RestNotify.result; RESULT_FAIL is also the starting value before a response is
     * checked.
     */
    public final static int RESULT_FAIL = 0;
    public final static int RESULT_SUCCESS = 1;

    /**
     * Sends the file under the form field "file" with its own name and no content type, then each
     * params entry as a plain text part; the body is wrapped by ProgressHelper so the listener can
     * follow upload progress.
     */
    private static void postMultipartFile(String url, String filename, HashMap params, ProgressHelper.UIProgressRequestListener listener, Callback callback) {
        File file = new File(filename);
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(null, file));

        if (params != null) {
            Set<Map.Entry> entries = params.entrySet();
            for (Map.Entry entry : entries) {
                // Null keys or values become empty strings instead of being skipped, so the part
                // is still sent with an empty name or value.
                String key = entry.getKey() == null ? "" : entry.getKey().toString();
                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                mb.addFormDataPart(key, value);
            }
        }

        MultipartBody multipartBody = mb.build();

        Request request = new Request.Builder().url(url)
                .post(ProgressHelper.addProgressRequestListener(multipartBody, listener))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Uses addHeader, which keeps earlier values of the same name; a null map leaves the builder
     * as it was, and null keys or values become empty strings.
     */
    private static Request.Builder addHeaders(HashMap headers, Request.Builder request) {
        if (headers != null) {
            Set<Map.Entry> entries = headers.entrySet();
            for (Map.Entry entry : entries) {
                String key = entry.getKey() == null ? "" : entry.getKey().toString();
                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                request = request.addHeader(key, value);
            }
        }

        return request;
    }

    /**
     * The json string is sent as given with the UTF-8 JSON content type; it is not parsed or
     * checked here.
     */
    private static void postJson(String url, String json, Callback callback, HashMap headers) {
        RequestBody body = RequestBody.create(jsonType, json);
        Request request = addHeaders(headers, new Request.Builder())
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Builds a URL-encoded form from params with null keys and values turned into empty strings; a
     * null params map sends an empty form.
     */
    private static void postForm(String url, HashMap params, Callback callback, HashMap headers) {
        FormBody.Builder mb = new FormBody.Builder();
        if (params != null) {
            Set<Map.Entry> entries = params.entrySet();
            for (Map.Entry entry : entries) {
                String key = entry.getKey() == null ? "" : entry.getKey().toString();
                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                mb.add(key, value);
            }
        }
        FormBody body = mb.build();

        Request request = addHeaders(headers, new Request.Builder())
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Logs the full URL before sending, so any query string in it appears in the log.
     */
    private static void getRequest(String url, Callback callback, HashMap headers) {
        Log.i("RestApi GET:", url);
        Request request = addHeaders(headers, new Request.Builder())
                .url(url)
                .get()//.get() 括号里可不写
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Same as postJson but with the PUT method.
     */
    private static void putJson(String url, String json, Callback callback, HashMap headers) {
        RequestBody body = RequestBody.create(jsonType, json);
        Request request = addHeaders(headers, new Request.Builder())
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Same form handling as postForm, sent with PUT.
     */
    private static void putForm(String url, HashMap params, Callback callback, HashMap headers) {
        FormBody.Builder mb = new FormBody.Builder();
        if (params != null) {
            Set<Map.Entry> entries = params.entrySet();
            for (Map.Entry entry : entries) {
                String key = entry.getKey() == null ? "" : entry.getKey().toString();
                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                mb.add(key, value);
            }
        }
        FormBody body = mb.build();

        Request request = addHeaders(headers, new Request.Builder())
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * DELETE with a JSON body, built the same way as postJson.
     */
    private static void deleteJson(String url, String json, Callback callback, HashMap headers) {
        RequestBody body = RequestBody.create(jsonType, json);
        Request request = addHeaders(headers, new Request.Builder())
                .url(url)
                .delete(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * DELETE with a URL-encoded form body, built the same way as postForm.
     */
    private static void deleteForm(String url, HashMap params, Callback callback, HashMap headers) {
        FormBody.Builder mb = new FormBody.Builder();
        if (params != null) {
            Set<Map.Entry> entries = params.entrySet();
            for (Map.Entry entry : entries) {
                String key = entry.getKey() == null ? "" : entry.getKey().toString();
                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                mb.add(key, value);
            }
        }
        FormBody body = mb.build();

        Request request = addHeaders(headers, new Request.Builder())
                .url(url)
                .delete(body)
                .build();
        client.newCall(request).enqueue(callback);
    }

    // The request is only sent when no identical one is pending (same key instance returned).
    public static String get(String url, int reqType, Object params, HashMap headers) {
        // The key covers only url and reqType, so two GETs to the same URL with the same reqType
        // count as one pending request even when their headers or params differ.
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        // This is a reference check, not equals. On a duplicate nothing is sent and no callback is
        // created for this call; the caller gets the earlier key, and the single RestNotify for it
        // carries the first caller's params.
        if (claimed == key)
            send(key, () -> getRequest(url, new RequestCallback(key, reqType, params), headers));
        return claimed;
    }

    public static String put(String url, int reqType, Object params, String json, HashMap headers) {
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        // Headers and the params object never enter the key, only url, reqType and the body.
        if (json != null)
            info.put("json", json);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        if (claimed == key)
            send(key, () -> putJson(url, json, new RequestCallback(key, reqType, params), headers));
        return claimed;
    }

    public static String put_form(String url, int reqType, Object params, HashMap form, HashMap headers) {
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        // The form map is stored under "json" like the JSON bodies, so the form's contents take
        // part in the duplicate check.
        if (form != null)
            info.put("json", form);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        if (claimed == key)
            send(key, () -> putForm(url, form, new RequestCallback(key, reqType, params), headers));
        return claimed;
    }

    public static String post(String url, int reqType, Object params, String json, HashMap headers) {
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        if (json != null)
            info.put("json", json);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        if (claimed == key)
            send(key, () -> postJson(url, json, new RequestCallback(key, reqType, params), headers));
        return claimed;
    }

    /**
     * Same duplicate check and send path as put_form, sent as POST.
     */
    public static String post_form(String url, int reqType, Object params, HashMap form, HashMap headers) {
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        if (form != null)
            info.put("json", form);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        if (claimed == key)
            send(key, () -> postForm(url, form, new RequestCallback(key, reqType, params), headers));
        return claimed;
    }

    /**
     * Same key and duplicate check as post, sent as DELETE with a JSON body.
     */
    public static String delete(String url, int reqType, Object params, String json, HashMap headers) {
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        if (json != null)
            info.put("json", json);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        if (claimed == key)
            send(key, () -> deleteJson(url, json, new RequestCallback(key, reqType, params), headers));
        return claimed;
    }

    public static String delete_form(String url, int reqType, Object params, HashMap form, HashMap headers) {
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        if (form != null)
            info.put("json", form);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        if (claimed == key)
            send(key, () -> deleteForm(url, form, new RequestCallback(key, reqType, params), headers));
        return claimed;
    }

    /**
     * The key holds the file path and the form under "param", but not the listener. Uploading the
     * same path with the same form while the first upload is pending returns the first key and
     * attaches no new progress listener.
     */
    public static String post_file(String url, int reqType, Object params, HashMap form, String filename, ProgressHelper.UIProgressRequestListener listener) {
        HashMap info = new HashMap();
        info.put("url", url);
        info.put("reqType", reqType);
        info.put("path", filename);
        if (form != null)
            info.put("param", form);
        String key = JSONHelper.toJSON(info);
        String claimed = claimRequest(key);
        if (claimed == key)
            send(key, () -> postMultipartFile(url, filename, form, listener, new RequestCallback(key, reqType, params)));
        return claimed;
    }

    /**
     * Carries the key, reqType and caller params to OkHttp's callback thread. Both callbacks
     * release the key before posting, so a subscriber that reissues the same request right away
     * starts a new call instead of getting the finished key back.
     */
    private static class RequestCallback implements Callback {
        private String requestKey;
        private int reqType;
        private Object params;

        public RequestCallback(String requestKey, int reqType, Object params) {
            this.requestKey = requestKey;
            this.reqType = reqType;
            this.params = params;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Network failures end here with RESULT_FAIL and the error_net message; the
            // IOException itself is not passed on in the notification.
            RestNotify notify = new RestNotify(requestKey, reqType, RESULT_FAIL, params);
            HashMap data = new HashMap();
            data.put("message", ErrorString.error_net);
            notify.extraData = data;
            Log.i("RestApi:", notify.toString());
            removePending(requestKey);
            EventBus.getDefault().post(notify);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Starts as a failure so that any exception below leaves result at RESULT_FAIL.
            RestNotify notify = new RestNotify(requestKey, reqType, RESULT_FAIL, params);
            try {
                // Reading the body can fail part-way on a dropped or timed-out connection, which
                // is why socket exceptions are handled in the catch below.
                String resultString = response.body().string();
                Log.i("RestApi:", "reqType=" + reqType + ":" + resultString);
                Object extra = JsHelper.parse(resultString);
                // The parsed body becomes extraData for non-2xx responses too, so a failure can
                // carry the server's error payload; only isSuccessful codes (200 to 299) become
                // RESULT_SUCCESS.
                if (response.isSuccessful())
                    notify.result = RESULT_SUCCESS;
                notify.extraData = extra;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof SocketTimeoutException || e instanceof SocketException) {
                    HashMap data = new HashMap();
                    data.put("message", ErrorString.error_timeout);
                    notify.extraData = data;
                } else if (e instanceof JSONException) {
                    HashMap data = new HashMap();
                    data.put("message", ErrorString.error_notjson);
                    notify.extraData = data;
                }
            }

            // These steps follow the try on every path, so the key is freed once per sent request
            // whether or not reading the body failed.
            Log.i("RestApi:", notify.toString());
            removePending(requestKey);
            EventBus.getDefault().post(notify);
        }
    }
}
