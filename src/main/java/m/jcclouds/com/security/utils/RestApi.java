/*
 * Builds each REST call against the server whose base URL init reads from resources, hands it to
 * JcHttpRequest.get, post or put, and returns that call's String result. Request bodies are JSON
 * built from key/value pairs by map and JSONHelper. Calls that need a login pass the current token
 * map. Each endpoint passes its own integer, from 0 through 18, to JcHttpRequest. init must run
 * first; otherwise server is null and every URL starts with "null".
 */
package m.jcclouds.com.security.utils;

import android.content.Context;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.JcHttpRequest;
import m.jcclouds.com.mg_utillibrary.util.JSONHelper;
import m.jcclouds.com.security.R;

public class RestApi {
    private static String server;

    // 服务器地址来自字符串资源 server_url
    public static void init(Context context) {
        server = context.getString(R.string.server_url);
    }

    // 键值对组成 HashMap
    private static HashMap map(Object... kv) {
        HashMap hm = new HashMap();
        // Arguments alternate key and value, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps the
        // later value.
        for (int i = 0; i < kv.length; i += 2) hm.put(kv[i], kv[i + 1]);
        return hm;
    }

    private static String json(Object... kv) {
        // Because map returns a HashMap, field order in the JSON need not follow the argument
        // order.
        return JSONHelper.toJSON(map(kv));
    }

    // 登录后的请求在头部带上 access_token
    private static HashMap token() {
        // This reads UserInfo.access_token at call time, so after logout the map holds a null
        // token.
        return map("access_token", UserInfo.access_token);
    }

    // 分页请求的地址，params 里的 pageIndex 随结果返回
    private static String page(String path, int pageIndex, int pageSize) {
        // For example, page("news", 2, 10) gives server + "news?pageIndex=2&pageSize=10".
        return server + path + "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }

    // 登录，login_id 为 "国家码 手机号"
    public static String login(String login_id, String password) {
        // The login_id map is passed alongside the request, where most POST calls pass null.
        return JcHttpRequest.post(server + "user/login", 0, map("login_id", login_id), json("login_id", login_id, "password", password), null);
    }

    // 注册验证码
    public static String verify_get(String country, String mobile) {
        return JcHttpRequest.post(server + "user/verify", 1, null, json("country", country, "mobile", mobile), null);
    }

    public static String register(String country, String mobile, String code, String password, String ticket, String exp) {
        return JcHttpRequest.post(server + "user/register", 2, null, json("country", country, "mobile", mobile, "code", code, "password", password, "ticket", ticket, "exp", exp), null);
    }

    // 省市列表
    public static String region_get() {
        return JcHttpRequest.get(server + "region", 3, null, null);
    }

    // 城市的服务项目
    public static String productList_get(String region_id) {
        // IDs are concatenated into the path without URL encoding.
        return JcHttpRequest.get(server + "region/" + region_id + "/product", 4, null, null);
    }

    // 找回密码验证码
    public static String verifyForget_get(String country, String mobile) {
        return JcHttpRequest.post(server + "user/verify_forget", 5, null, json("country", country, "mobile", mobile), null);
    }

    public static String resetPassword(String country, String mobile, String code, String password, String ticket, String exp) {
        return JcHttpRequest.post(server + "user/password_reset", 6, null, json("country", country, "mobile", mobile, "code", code, "password", password, "ticket", ticket, "exp", exp), null);
    }

    // 资讯
    public static String news_get(int pageIndex, int pageSize) {
        return JcHttpRequest.get(page("news", pageIndex, pageSize), 7, map("pageIndex", pageIndex), null);
    }

    // 消息：本人订单的动态
    public static String log_get(int pageIndex, int pageSize) {
        return JcHttpRequest.get(page("logs", pageIndex, pageSize), 8, map("pageIndex", pageIndex), token());
    }

    // 服务项目的服务公司
    public static String servicer_get(String region_product_id) {
        return JcHttpRequest.get(server + "region_product/" + region_product_id + "/servicer", 9, null, null);
    }

    public static String order_create(String region_product_id, String service_addr, String service_require_time, String service_require_dscr, String gis_x, String gis_y, String servicer_id) {
        return JcHttpRequest.post(server + "orders", 10, null, json("region_product_id", region_product_id, "service_addr", service_addr, "service_require_time", service_require_time,
                "service_require_dscr", service_require_dscr, "gis_x", gis_x, "gis_y", gis_y, "servicer_id", servicer_id), token());
    }

    public static String orderList_get(int pageIndex, int pageSize) {
        return JcHttpRequest.get(page("orders", pageIndex, pageSize), 11, map("pageIndex", pageIndex), token());
    }

    // 常见问题
    public static String problem_get(int pageIndex, int pageSize) {
        return JcHttpRequest.get(page("problems", pageIndex, pageSize), 12, map("pageIndex", pageIndex), null);
    }

    public static String checkVersion() {
        return JcHttpRequest.get(server + "version", 13, null, null);
    }

    public static String password_modify(String oldPassword, String newPassword) {
        return JcHttpRequest.put(server + "user/password", 14, null, json("old_password", oldPassword, "new_password", newPassword), token());
    }

    public static String order_get(String orders_id) {
        return JcHttpRequest.get(server + "orders/" + orders_id, 15, null, token());
    }

    // order 随结果返回
    public static String ordersLog_get(String orders_id, HashMap order) {
        return JcHttpRequest.get(server + "orders/" + orders_id + "/logs", 16, order, token());
    }

    // 绑定推送 token
    public static String bindTerminal(String token) {
        return JcHttpRequest.put(server + "user/terminal", 17, null, json("token", token), token());
    }

    // 支付宝订单串
    public static String orderSign_ali(Object orders_id, Object params) {
        // The body is an empty JSON object, and orders_id goes into the path through its toString.
        return JcHttpRequest.post(server + "orders/" + orders_id + "/sign_ali", 18, params, "{}", token());
    }
}
