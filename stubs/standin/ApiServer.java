// Stand-in for the app's API server (https://api.service.example, not to be had here): a small
// HTTPS server on 127.0.0.1:443 (standin.LoopbackHost, certificate stubs/settings/
// api.acmenet.example.p12, whose certificate the app pins as the asset api.acmenet.example.cer)
// that speaks the protocol of app.net.HttpRequester, co.zalderia.app.net.HttpTask and
// HttpClientManager: it checks the x-key signature, opens the request's AES-KEY (RSA, the private
// key of stubs/settings/toolkit.properties) and RC4 parameter, answers with fastjson-readable beans
// of co.zalderia.app.repository.entities, RC4-encrypted under a fresh AES-KEY and deflated
// (X-ENC: G) when long. Its data are kept for real and changed through the Java API below: users
// with passwords, bind state, traffic and tickets; a server list whose servers are ports opened on
// 127.0.0.1 (node.service.example), reachable or not; the config (stubs/settings/api_config.json);
// the update info and its APK (plain HTTP on port 80).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class ApiServer implements HttpHandler {
    public static final String HOST = "api.service.example";
    public static final String NODE_HOST = "node.service.example";
    /** Answers longer than this go deflated (X-ENC: G). */
    public static final int DEFLATE_ABOVE = 256;

    /** The init config's result, as /app/config/init.htm serves it. */
    public final JSONObject config;
    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Node> servers = new CopyOnWriteArrayList<>();
    /** The path of each request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The update on offer: its version code (0 = none), the versions it is forced on, its APK. */
    public long updateVersion;
    public List<Long> forcedVersions = new ArrayList<>();
    public byte[] apk;

    private final Properties keys = StandInSettings.load("toolkit.properties");
    private final AtomicLong ids = new AtomicLong(100000);

    private ApiServer() throws Exception {
        config = JSON.parseObject(new String(Files.readAllBytes(
                new File(StandInSettings.folder(), "api_config.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the server on the loopback listeners. */
    public static ApiServer start() throws Exception {
        ApiServer server = new ApiServer();
        LoopbackHost.serve(HOST, "api.acmenet.example.p12", server);
        return server;
    }

    public static final class User {
        public final long id;
        public final String token = UUID.randomUUID().toString().replace("-", "");
        /** The device (X-MID) whose account this is when nobody signs in; null for signed-up users. */
        public String mid;
        public String name = "";
        public String password = "";
        public String googleId = "";
        public String googleEmail = "";
        public int forbidden;
        public long expireTime;
        /** The daily allowance, what is left of it and the reminder threshold, in bytes. */
        public long canUseFlow = 1L << 30;
        public long lastFlow = 1L << 30;
        public long remindFlow = 100L << 20;
        public long intervalTimeSeconds = 60;
        public final List<Ticket> tickets = new CopyOnWriteArrayList<>();

        User(long id) {
            this.id = id;
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject();
            o.put("uname", name);
            o.put("pwd", password);
            o.put("hasInit", name.isEmpty() ? 0 : 1);
            o.put("bindState", googleId.isEmpty() ? 0 : 1);
            o.put("checkEnv", 0);
            o.put("googleEmail", googleEmail);
            o.put("tokenID", token);
            o.put("userID", id);
            o.put("isForbidden", forbidden);
            o.put("expireTime", expireTime);
            return o;
        }
    }

    /** An order of more traffic that is still being processed. */
    public static final class Ticket {
        public final String orderId = UUID.randomUUID().toString();
        public final int productId;
        public final long flow;
        public final String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        Ticket(int productId, long flow) {
            this.productId = productId;
            this.flow = flow;
        }
    }

    /** A VPN server: a port on 127.0.0.1 that answers (an HTTP check server) or refuses. */
    public static final class Node {
        public final int resourceId;
        public final String countryCode;
        public final String countryName;
        public final boolean vip;
        public final boolean reachable;
        public final int port;

        Node(int resourceId, String countryCode, String countryName, boolean vip, boolean reachable, int port) {
            this.resourceId = resourceId;
            this.countryCode = countryCode;
            this.countryName = countryName;
            this.vip = vip;
            this.reachable = reachable;
            this.port = port;
        }

        public String checkUrl() {
            return "http://" + NODE_HOST + ":" + port + "/generate_204";
        }
    }

    // ---- the Java API (tests and the start) ----

    public User addUser(String name, String password) {
        User user = new User(ids.incrementAndGet());
        user.name = name;
        user.password = password;
        users.add(user);
        return user;
    }

    public User user(String name) {
        for (User user : users) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** A server of that country; a reachable one answers every request with 204. */
    public Node addServer(String countryCode, String countryName, boolean vip, boolean reachable) throws Exception {
        int port;
        if (reachable) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
            server.setExecutor(LoopbackHost.daemons());
            server.start();
            port = server.getAddress().getPort();
        } else {
            try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                port = socket.getLocalPort();
            }
        }
        Node node = new Node(servers.size() + 1, countryCode, countryName, vip, reachable, port);
        servers.add(node);
        return node;
    }

    public Ticket addTicket(User user, int productId, long flow) {
        Ticket ticket = new Ticket(productId, flow);
        user.tickets.add(ticket);
        return ticket;
    }

    /** The order is paid: its traffic is added and it leaves the pending list. */
    public void completeTicket(User user, Ticket ticket) {
        if (user.tickets.remove(ticket)) {
            user.lastFlow += ticket.flow;
        }
    }

    /** Offers version {@code versionCode} with that APK, forced on the versions given. */
    public void publishUpdate(long versionCode, byte[] apk, Long... forced) {
        this.updateVersion = versionCode;
        this.apk = apk;
        this.forcedVersions = new ArrayList<>(List.of(forced));
    }

    /** A placeholder APK: a zip holding one text entry. */
    public static byte[] placeholderApk(long versionCode) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("update.txt"));
            zip.write(("update placeholder, version " + versionCode).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // ---- the protocol ----

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getRawPath();
        requests.add(path);
        if (path.startsWith("/app/version/download/")) {
            download(exchange, path);
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String aesKey = null;
        String parameter = queryValue(rawQuery, "parameter");
        String plainQuery = rawQuery;
        try {
            if (headers.containsKey("aes-key")) {
                aesKey = rsa(Cipher.DECRYPT_MODE, headers.get("aes-key"));
                if (parameter != null) {
                    parameter = rc4(Base64.getMimeDecoder().decode(URLDecoder.decode(parameter, "UTF-8")), aesKey);
                    plainQuery = "parameter=" + parameter;
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        if (!signed(headers, plainQuery)) {
            exchange.sendResponseHeaders(403, -1);
            return;
        }
        JSONObject params = parameter == null ? new JSONObject() : JSON.parseObject(URLDecoder.decode(parameter, "UTF-8"));
        JSONObject answer = answer(path, params, headers);
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        try {
            if (aesKey != null) {
                String key = UUID.randomUUID().toString().replace("-", "");
                exchange.getResponseHeaders().set("AES-KEY", rsa(Cipher.ENCRYPT_MODE, key));
                body = Base64.getEncoder().encode(rc4Bytes(body, key));
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            return;
        }
        if (body.length > DEFLATE_ABOVE) {
            body = deflate(body);
            exchange.getResponseHeaders().set("X-ENC", "G");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("x-server-addr", "api-standin");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private JSONObject answer(String path, JSONObject params, Map<String, String> headers) {
        switch (path) {
            case "/app/config/init.htm":
                return ok(config);
            case "/app/server/list.htm":
                return ok(serverList());
            case "/app/ticket/status.htm": {
                if (params.getLongValue("userID") > 0 && byId(params.getString("userID")) == null) {
                    JSONObject o = new JSONObject();
                    o.put("errno", 1001);
                    o.put("errmsg", "unknown user");
                    return o;
                }
                return tickets(userOf(params, headers));
            }
            case "/app/user/login.htm": {
                User user = user(params.getString("uname"));
                if (user == null || user.name.isEmpty() || !user.password.equals(params.getString("pwd"))) {
                    return error(6007, "wrong user name or password");
                }
                return ok(user.toJson());
            }
            case "/app/user/device.htm":
                return ok(caller(headers).toJson());
            case "/app/user/change.htm":
                return change(caller(headers), params.getString("uname"), params.getString("pwd"));
            case "/app/user/bindGoogle.htm":
                return bindGoogle(caller(headers), params.getString("idToken"), params.getString("googleID"));
            case "/app/user/reduceFlow.htm": {
                User user = userOf(params, headers);
                JSONObject flow = new JSONObject();
                flow.put("canUseFlow", user.canUseFlow);
                flow.put("lastFlow", Math.max(0, user.lastFlow));
                flow.put("remindFlow", user.remindFlow);
                flow.put("intervalTimeSeconds", user.intervalTimeSeconds);
                return ok(flow);
            }
            case "/app/version/update.htm":
                return ok(updateInfo());
            default:
                return null;
        }
    }

    private static JSONObject ok(Object result) {
        JSONObject o = new JSONObject();
        o.put("retCode", 0);
        o.put("retMsg", "ok");
        o.put("result", result);
        return o;
    }

    private static JSONObject error(int code, String message) {
        JSONObject o = new JSONObject();
        o.put("retCode", code);
        o.put("retMsg", message);
        o.put("toatMsg", message);
        return o;
    }

    /** The account of the request: the X-TOKEN's user, else the device's own (made on first use). */
    private synchronized User caller(Map<String, String> headers) {
        String token = headers.getOrDefault("x-token", "");
        String mid = headers.getOrDefault("x-mid", "");
        for (User user : users) {
            if (!token.isEmpty() && user.token.equals(token)) {
                return user;
            }
        }
        for (User user : users) {
            if (mid.equals(user.mid)) {
                return user;
            }
        }
        User device = new User(ids.incrementAndGet());
        device.mid = mid;
        users.add(device);
        return device;
    }

    private User byId(String id) {
        for (User user : users) {
            if (String.valueOf(user.id).equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose id the parameters name, else the caller. */
    private User userOf(JSONObject params, Map<String, String> headers) {
        User user = byId(params.getString("userID"));
        return user != null ? user : caller(headers);
    }

    private synchronized JSONObject change(User caller, String name, String password) {
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return error(6001, "user name and password are needed");
        }
        User owner = user(name);
        if (owner != null && owner != caller) {
            return error(6006, "user name taken");
        }
        caller.name = name;
        caller.password = password;
        JSONObject o = ok(null);
        o.remove("result");
        return o;
    }

    private synchronized JSONObject bindGoogle(User caller, String idToken, String googleId) {
        JSONObject result = new JSONObject();
        int state = 0;
        User bound = null;
        for (User user : users) {
            if (googleId != null && !googleId.isEmpty() && googleId.equals(user.googleId)) {
                bound = user;
            }
        }
        if (bound != null && bound != caller) {
            state = 2;
        } else if (idToken != null && !idToken.isEmpty() && googleId != null && !googleId.isEmpty()) {
            caller.googleId = googleId;
            bound = caller;
            state = 1;
        }
        result.put("bindState", state);
        result.put("uname", bound == null ? "" : bound.name);
        result.put("pwd", bound == null ? "" : bound.password);
        return ok(result);
    }

    private static JSONObject tickets(User user) {
        JSONArray order = new JSONArray();
        for (Ticket ticket : user.tickets) {
            JSONObject o = new JSONObject();
            o.put("productid", ticket.productId);
            o.put("orderid", ticket.orderId);
            o.put("userid", String.valueOf(user.id));
            o.put("flow", String.valueOf(ticket.flow));
            o.put("state", 0);
            o.put("createtime", ticket.createTime);
            order.add(o);
        }
        JSONObject data = new JSONObject();
        data.put("interval_time", 3000);
        data.put("order", order);
        JSONObject o = new JSONObject();
        o.put("errno", 0);
        o.put("errmsg", "");
        o.put("data", data);
        return o;
    }

    /** Free and vip groups, one per country in the order first added. */
    private JSONObject serverList() {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        JSONObject result = new JSONObject();
        result.put("free", new JSONArray());
        result.put("vip", new JSONArray());
        for (Node node : servers) {
            String key = (node.vip ? "vip/" : "free/") + node.countryName;
            JSONArray links = groups.get(key);
            if (links == null) {
                links = new JSONArray();
                groups.put(key, links);
                JSONObject group = new JSONObject();
                group.put("displayName", node.countryName);
                group.put("select", false);
                group.put("speed", 9999);
                group.put("linkInfoList", links);
                result.getJSONArray(node.vip ? "vip" : "free").add(group);
            }
            links.add(link(node));
        }
        return result;
    }

    private static JSONObject link(Node node) {
        String v2ray = "{\"inbounds\":[{\"tag\":\"socks\",\"protocol\":\"socks\",\"listen\":\"127.0.0.1\",\"port\":10808},"
                + "{\"tag\":\"http\",\"protocol\":\"http\",\"listen\":\"127.0.0.1\",\"port\":10809}],"
                + "\"outbounds\":[{\"tag\":\"proxy\",\"protocol\":\"shadowsocks\",\"settings\":{\"servers\":[{\"address\":\""
                + NODE_HOST + "\",\"port\":" + node.port + ",\"method\":\"aes-256-gcm\",\"password\":\"node"
                + node.resourceId + "\"}]}},{\"tag\":\"direct\",\"protocol\":\"freedom\"}]}";
        JSONObject detail = new JSONObject();
        detail.put("v2rayConfig", "{\"routingMode\":\"0\",\"enableLocalDns\":false,\"vpnDnsServer\":false,\"forwardIpv6\":false}");
        detail.put("config", v2ray);
        JSONObject config = new JSONObject();
        config.put("global", detail);
        config.put("app", detail);
        JSONObject o = new JSONObject();
        o.put("resourceID", node.resourceId);
        o.put("resourceServeAreaID", node.countryCode.hashCode() & 0xffff);
        o.put("protocolType", 1);
        o.put("select", false);
        o.put("linkName", node.countryCode + " " + node.resourceId);
        o.put("pingUrl", node.checkUrl());
        o.put("speed", 9999);
        o.put("resourceProvider", "standin");
        o.put("checkUrl", node.checkUrl());
        o.put("checkDomainIP", "");
        o.put("linkCountryCode", node.countryCode);
        o.put("config", config);
        return o;
    }

    private JSONObject updateInfo() {
        JSONObject o = new JSONObject();
        JSONArray tip = new JSONArray();
        if (updateVersion > 0) {
            JSONObject range = new JSONObject();
            range.put("versionNumberLowest", 0);
            range.put("versionNumberHighest", updateVersion - 1);
            tip.add(range);
            o.put("updateUrl", "http://" + HOST + "/app/version/download/zalderia-" + updateVersion + ".apk");
            o.put("updateFileSign", hex(digest("MD5", apk)));
            o.put("updateDescMap", Map.of("en", "Version " + updateVersion + ": faster connections"));
        }
        o.put("updateTip", tip);
        o.put("updateForce", forcedVersions);
        return o;
    }

    private void download(HttpExchange exchange, String path) throws java.io.IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (apk == null || !name.equals("zalderia-" + updateVersion + ".apk")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        exchange.sendResponseHeaders(200, apk.length);
        exchange.getResponseBody().write(apk);
    }

    // ---- signature and crypto, as the client's HttpTask and ToolKit make them ----

    /** x-key = SHA-256 hex of mid + x-ts + the signed query + the request key. */
    private boolean signed(Map<String, String> headers, String plainQuery) {
        String ts = headers.getOrDefault("x-ts", "");
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > 10 * 60 * 1000) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        String text = headers.getOrDefault("x-mid", "") + ts + signedQuery(plainQuery) + keys.getProperty("httpReqKey");
        return hex(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8))).equals(headers.get("x-key"));
    }

    /** The pairs sorted by lower-case name, each value decoded and encoded again, less "parameter=". */
    static String signedQuery(String query) {
        if (query == null || query.isEmpty()) {
            return "";
        }
        List<String[]> pairs = new ArrayList<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=");
            if (kv.length == 1) {
                kv = new String[]{kv[0], ""};
            }
            if (kv.length == 2) {
                String value = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                value = URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20")
                        .replace("%7E", "~").replace("*", "%2A");
                pairs.add(new String[]{kv[0].toLowerCase(), kv[0], value});
            }
        }
        pairs.sort((a, b) -> a[0].compareTo(b[0]));
        StringBuilder out = new StringBuilder();
        for (String[] pair : pairs) {
            out.append(out.length() > 0 ? "&" : "").append(pair[1]).append('=').append(pair[2]);
        }
        return out.toString().replace("parameter=", "");
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    /** RSA with the private key: opens the request's key, seals the response's (Base64). */
    private String rsa(int mode, String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.getProperty("rsaPrivateKey"))));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        cipher.init(mode, key);
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] rc4Bytes(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("ARCFOUR", "SunJCE");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        return cipher.doFinal(data);
    }

    private static String rc4(byte[] data, String key) throws Exception {
        return new String(rc4Bytes(data, key), StandardCharsets.UTF_8);
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
