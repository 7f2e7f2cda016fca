// 桩服务器：代替拿不到的产品后端，服务 App（utils.RestApi）的全部请求；只用 JDK，数据在内存里，
// 目录数据来自同目录的 seed.json。短信网关由标准输出代替（打印“验证码 <手机号>: <验证码>”）。
package m.jcclouds.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class StubServer implements HttpHandler {
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    // 运营推进订单的顺序：待审核→已受理→服务中→待支付→已支付→已完成
    private static final List<String> FLOW = List.of("10", "20", "50", "72", "80", "90");
    private static final Map<String, String> LOG_TEXT = Map.of("10", "订单已提交，等待审核", "20", "订单已受理",
            "50", "服务已开始", "72", "服务已结束，请支付", "80", "支付成功", "90", "订单已完成");
    private static final String ALI_APP_ID = "2021000000000000", ALI_KEY = "stub-server-key";

    private final HttpServer http;
    private final String appVersion;
    private final Map<String, Object> seed;
    private final byte[] thumb;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> accounts = new HashMap<>();   // "国家码 手机号" -> {密码, 推送 token}
    private final Map<String, String> tokens = new HashMap<>();       // access_token -> 账号
    private final Map<String, String[]> tickets = new HashMap<>();    // ticket -> {用途, 账号, 验证码, exp}
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // 手机号 -> 最近发出的验证码
    private final List<Map<String, Object>> orders = new ArrayList<>();  // 按创建先后
    private final Map<String, String> owners = new HashMap<>();          // orders_id -> 账号
    private final List<Map<String, Object>> logs = new ArrayList<>();    // 订单动态，按发生先后
    private int orderSeq = 100000;

    private StubServer(int port, String appVersion) throws IOException {
        this.appVersion = appVersion;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = (Map<String, Object>) Json.read(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // 缩略图：一张 64x64 的透明空白图
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
        thumb = png.toByteArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    // 测试在进程内启动；appVersion 为服务器上的最新版本号
    public static StubServer start(int port, String appVersion) throws IOException {
        return new StubServer(port, appVersion);
    }

    public static StubServer start(int port) throws IOException {
        return start(port, "1.0");
    }

    public void stop() {
        http.stop(0);
    }

    // 最近一次发给该手机号的验证码
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    // 参数：[端口，默认 18080] [服务器上的 App 版本号，默认 1.0]
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, args.length > 1 ? args[1] : "1.0");
        System.out.println("桩服务器已启动: http://127.0.0.1:" + port + "/");
    }

    // 请求失败：非 2xx 状态码，带 code 与中文 message
    private static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    // 非 JSON 的回答（图片、网页、安装包）
    private static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object r;
            synchronized (this) {
                r = route(ex);
            }
            if (r instanceof Raw) {
                type = ((Raw) r).type;
                out = ((Raw) r).bytes;
            } else {
                out = Json.write(map("code", 0, "message", "ok", "data", r)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = Json.write(map("code", f.code, "message", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = Json.write(map("code", 1008, "message", "请求格式错误")).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> in = body.trim().isEmpty() ? new HashMap<>() : (Map<String, Object>) Json.read(body);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        // 路径里的数字段（编号）换成 *，编号依次放进 ids
        List<String> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(ex.getRequestMethod() + " ");
        for (String seg : path.substring(1).split("/")) {
            boolean bId = seg.matches("\\d+");
            if (bId) ids.add(seg);
            key.append('/').append(bId ? "*" : seg);
        }
        String id = ids.isEmpty() ? null : ids.get(0);
        if (path.startsWith("/thumb/")) return new Raw("image/png", thumb);
        if (path.startsWith("/download/"))
            return new Raw("application/vnd.android.package-archive", ("security " + appVersion).getBytes(StandardCharsets.UTF_8));
        switch (key.toString()) {
            // 账号
            case "POST /user/verify": return verify(in, true);
            case "POST /user/verify_forget": return verify(in, false);
            case "POST /user/register": return register(in);
            case "POST /user/login": return login(in);
            case "POST /user/password_reset": return reset(in);
            case "PUT /user/password": return modify(user(ex), in);
            case "PUT /user/terminal": accounts.get(user(ex))[1] = str(in, "token"); return map();
            // 目录
            case "GET /region": return list("regions");
            case "GET /region/*/product": return products(id, base);
            case "GET /region_product/*/servicer": return filter(list("servicers"), "region_product_id", id);
            case "GET /news": return page(q, articles("news", base));
            case "GET /problems": return page(q, articles("problems", base));
            case "GET /page/news/*": return html("news", id);
            case "GET /page/problems/*": return html("problems", id);
            case "GET /version": return map("app_version", appVersion, "download_url", base + "download/security_" + appVersion + ".apk");
            // 订单与消息
            case "POST /orders": return create(user(ex), in);
            case "GET /orders": return page(q, mine(user(ex), orders));
            case "GET /orders/*": return order(user(ex), id);
            case "GET /orders/*/logs": return filter(newest(logs), "orders_id", order(user(ex), id).get("orders_id"));
            case "GET /logs": return page(q, mine(user(ex), logs));
            case "POST /orders/*/sign_ali": return signAli(order(user(ex), id));
            // 运营后台：订单推进到下一状态
            case "POST /operator/orders/*/next": return next(id);
        }
        throw new Fail(404, 1009, "接口不存在");
    }

    // ---- 账号 ----

    // 发验证码：注册要求手机号未注册，找回密码要求已注册
    private Object verify(Map<String, Object> in, boolean bRegister) {
        String mobile = str(in, "mobile"), account = str(in, "country") + " " + mobile;
        if (mobile.isEmpty()) throw new Fail(400, 1008, "请输入手机号");
        if (bRegister && accounts.containsKey(account)) throw new Fail(409, 1002, "该手机号已注册");
        if (!bRegister && !accounts.containsKey(account)) throw new Fail(404, 1001, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000)), ticket = UUID.randomUUID().toString();
        String exp = LocalDateTime.now().plusMinutes(10).format(FMT);
        tickets.put(ticket, new String[]{bRegister ? "register" : "reset", account, code, exp});
        codes.put(mobile, code);
        System.out.println("验证码 " + mobile + ": " + code);
        return map("ticket", ticket, "exp", exp);
    }

    // 核对验证码，用过即作废
    private void checkCode(Map<String, Object> in, String use, String account) {
        String[] t = tickets.get(str(in, "ticket"));
        if (t == null || !t[0].equals(use) || !t[1].equals(account) || !t[3].equals(str(in, "exp")) || !t[2].equals(str(in, "code")))
            throw new Fail(400, 1004, "验证码错误");
        if (now().compareTo(t[3]) > 0) throw new Fail(400, 1005, "验证码已过期，请重新获取");
        tickets.remove(str(in, "ticket"));
    }

    private Object register(Map<String, Object> in) {
        String account = str(in, "country") + " " + str(in, "mobile");
        if (accounts.containsKey(account)) throw new Fail(409, 1002, "该手机号已注册");
        checkCode(in, "register", account);
        accounts.put(account, new String[]{password(in, "password"), ""});
        return map();
    }

    private Object login(Map<String, Object> in) {
        String[] a = accounts.get(str(in, "login_id"));
        if (a == null) throw new Fail(404, 1001, "账号不存在");
        if (!a[0].equals(str(in, "password"))) throw new Fail(400, 1003, "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(in, "login_id"));
        return map("access_token", token);
    }

    private Object reset(Map<String, Object> in) {
        String account = str(in, "country") + " " + str(in, "mobile");
        if (!accounts.containsKey(account)) throw new Fail(404, 1001, "账号不存在");
        checkCode(in, "reset", account);
        accounts.get(account)[0] = password(in, "password");
        return map();
    }

    private Object modify(String account, Map<String, Object> in) {
        String[] a = accounts.get(account);
        if (!a[0].equals(str(in, "old_password"))) throw new Fail(400, 1003, "原密码错误");
        a[0] = password(in, "new_password");
        return map();
    }

    private static String password(Map<String, Object> in, String name) {
        String p = str(in, name);
        if (p.isEmpty()) throw new Fail(400, 1008, "请输入密码");
        return p;
    }

    // 登录后的请求：核对头部的 access_token，得到账号
    private String user(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("access_token");
        if (token == null || token.isEmpty()) throw new Fail(401, 1006, "请先登录");
        String account = tokens.get(token);
        if (account == null) throw new Fail(401, 1007, "登录已失效，请重新登录");
        return account;
    }

    // ---- 目录、资讯、常见问题 ----

    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) seed.get(name);
    }

    private Object products(String regionId, String base) {
        List<Map<String, Object>> res = new ArrayList<>();
        for (Map<String, Object> p : filter(list("products"), "region_id", regionId)) {
            Map<String, Object> m = new LinkedHashMap<>(p);
            m.put("thumb", base + "thumb/product_" + p.get("region_product_id") + ".png");
            res.add(m);
        }
        return res;
    }

    // 资讯或常见问题，新的在前；每条带缩略图和网页地址
    private List<Map<String, Object>> articles(String kind, String base) {
        List<Map<String, Object>> res = new ArrayList<>();
        for (Map<String, Object> a : list(kind)) {
            Map<String, Object> m = new LinkedHashMap<>(a);
            m.remove("content");
            m.put("thumb", base + "thumb/" + kind + "_" + a.get("id") + ".png");
            m.put("url", base + "page/" + kind + "/" + a.get("id"));
            res.add(m);
        }
        res.sort((x, y) -> y.get("publish_time").toString().compareTo(x.get("publish_time").toString()));
        return res;
    }

    private Object html(String kind, String id) {
        List<Map<String, Object>> found = filter(list(kind), "id", id);
        if (found.isEmpty()) throw new Fail(404, 1009, "页面不存在");
        Map<String, Object> a = found.get(0);
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h3>"
                + a.get("title") + "</h3><p>" + a.get("publish_time") + "</p>" + a.get("content") + "</body></html>";
        return new Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- 订单 ----

    private Object create(String account, Map<String, Object> in) {
        List<Map<String, Object>> ps = filter(list("products"), "region_product_id", str(in, "region_product_id"));
        if (ps.isEmpty()) throw new Fail(404, 1009, "服务项目不存在");
        String servicerId = str(in, "servicer_id");
        List<Map<String, Object>> ss = filter(filter(list("servicers"), "servicer_id", servicerId), "region_product_id", str(in, "region_product_id"));
        if (!servicerId.isEmpty() && ss.isEmpty()) throw new Fail(404, 1009, "服务公司不存在");
        if (str(in, "service_addr").isEmpty()) throw new Fail(400, 1008, "请选择服务地址");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orders_id", String.valueOf(++orderSeq));
        for (String k : new String[]{"region_product_id", "service_addr", "service_require_time", "service_require_dscr", "gis_x", "gis_y", "servicer_id"})
            o.put(k, str(in, k));
        o.put("servicer_name", ss.isEmpty() ? "" : ss.get(0).get("servicer_name"));
        o.put("product_name", ps.get(0).get("product_name"));
        o.put("price", ps.get(0).get("price"));
        o.put("state", "10");
        o.put("fix_cost", "");
        o.put("service_begin_time", "");
        o.put("service_end_time", "");
        o.put("create_time", now());
        orders.add(o);
        owners.put(o.get("orders_id").toString(), account);
        log(o);
        return o;
    }

    private Map<String, Object> order(String account, String id) {
        for (Map<String, Object> o : orders)
            if (o.get("orders_id").equals(id) && account.equals(owners.get(id))) return o;
        throw new Fail(404, 1009, "订单不存在");
    }

    // 记下订单进入当前状态的动态
    private void log(Map<String, Object> o) {
        String state = o.get("state").toString();
        String text = state.equals("72") ? "服务已结束，费用" + o.get("fix_cost") + "元，请支付" : LOG_TEXT.get(state);
        logs.add(map("orders_id", o.get("orders_id"), "log_type", state, "log_content", o.get("product_name") + "：" + text, "create_time", now()));
    }

    // 运营推进：进入 50 记服务开始时间，进入 72 记结束时间并按小时计费（不足 1 小时按 1 小时）
    private Object next(String id) {
        Map<String, Object> o = orders.stream().filter(x -> x.get("orders_id").equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, 1009, "订单不存在"));
        int i = FLOW.indexOf(o.get("state").toString());
        if (i < 0 || i == FLOW.size() - 1) throw new Fail(409, 1010, "订单已结束，不能再推进");
        String state = FLOW.get(i + 1);
        o.put("state", state);
        if (state.equals("50")) o.put("service_begin_time", now());
        if (state.equals("72")) {
            o.put("service_end_time", now());
            long secs = Duration.between(LocalDateTime.parse(o.get("service_begin_time").toString(), FMT),
                    LocalDateTime.parse(o.get("service_end_time").toString(), FMT)).getSeconds();
            long hours = Math.max(1, (secs + 3599) / 3600);
            o.put("fix_cost", new BigDecimal(o.get("price").toString()).multiply(BigDecimal.valueOf(hours)).toPlainString());
        }
        log(o);
        return o;
    }

    // 支付宝 App 支付的订单串，只给待支付（72）的订单
    private Object signAli(Map<String, Object> o) {
        if (!o.get("state").equals("72")) throw new Fail(409, 1010, "订单当前状态不能支付");
        String biz = Json.write(map("out_trade_no", o.get("orders_id"), "total_amount", new BigDecimal(o.get("fix_cost").toString()).setScale(2).toPlainString(),
                "subject", o.get("product_name"), "product_code", "QUICK_MSECURITY_PAY"));
        String unsigned = "app_id=" + ALI_APP_ID + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now() + "&version=1.0";
        try {
            // Alipay's RSA2 sign type means an SHA256withRSA signature made with the merchant's
            // private key. This stub instead sends a Base64 SHA-256 digest of a fixed key followed
            // by the unsigned string.
            byte[] sign = MessageDigest.getInstance("SHA-256").digest((ALI_KEY + unsigned).getBytes(StandardCharsets.UTF_8));
            return map("sign", unsigned + "&sign=" + Base64.getEncoder().encodeToString(sign));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- 工具 ----

    // 属于该账号的订单或动态，新的在前
    private List<Map<String, Object>> mine(String account, List<Map<String, Object>> all) {
        return newest(all).stream().filter(x -> account.equals(owners.get(x.get("orders_id").toString()))).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> all) {
        List<Map<String, Object>> res = new ArrayList<>(all);
        Collections.reverse(res);
        return res;
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> all, String field, Object value) {
        return all.stream().filter(x -> x.get(field).equals(value)).collect(Collectors.toList());
    }

    // 分页：data {pageIndex: 请求的页码, page: [...]}
    private static Object page(Map<String, String> q, List<Map<String, Object>> all) {
        int pageIndex = Integer.parseInt(q.getOrDefault("pageIndex", "1")), pageSize = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        int from = Math.min(all.size(), Math.max(0, (pageIndex - 1) * pageSize));
        return map("pageIndex", pageIndex, "page", new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, pageSize)))));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static String str(Map<String, Object> in, String name) {
        Object v = in.get(name);
        return v == null ? "" : v.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(FMT);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i].toString(), kv[i + 1]);
        return m;
    }
}
