/*
 * Stand-in for the cloud account/device API server and the service URLs it hands out (server-info,
 * accounts and tokens, the account's devices, camera settings and commands, shares, emc messages,
 * cloud storage, push user env, capability, app version). A plain HTTP server on 127.0.0.1 that
 * keeps in memory what the app sends and answers from that state. Replies use the app's envelope:
 * {"status":"ok","result":...} or {"status":"error","error":{"code":n,"message":"..."}}.
 * Signed query parameters (_ts, _sign, ...) are accepted and not verified.
 * Also the home host resource at a host's url (a post to its addSensor opens joining for locks, joinLock,
 * kept as join records), scenes and linkage rules (bare JSON, kept per account) and the body the network
 * diagnosis' speed test downloads (/appSpeedTest).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudServer extends LoopbackHttpServer {
    /** Error codes the app's handlers read. */
    public static final int ERR_USER_EXISTS = 1000, ERR_BAD_PARAM = 1001, ERR_NOT_FOUND = 2001,
            ERR_BAD_VCODE = 1005, ERR_LOGIN = 1007, ERR_FORBIDDEN = 1003, ERR_TOKEN = 9102;

    /** Parameters that belong to the transport (signing, locale), not to the stored data. */
    static final List<String> TRANSPORT = Arrays.asList("access_token", "sid", "accessToken", "localtz",
            "applocaltz", "apptype", "locale", "clientid", "client_id", "client_secret", "oid", "odm");

    static class Account {
        String user, salt, hash, uid, nickname, nonce, messageKey;
        JsonObject env = new JsonObject();
        JsonObject privacy = new JsonObject();
        List<JsonObject> messages = new ArrayList<JsonObject>();
    }

    static class Device {
        String oid, odm, type, name, owner, regcode, ak, xsn = "";
        JsonObject settings = new JsonObject();
        JsonObject state = new JsonObject();
        List<JsonObject> commands = new ArrayList<JsonObject>();
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, String> refreshTokens = new HashMap<String, String>();
    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    final List<JsonObject> invites = new ArrayList<JsonObject>();
    final Map<String, String> pendingSalts = new HashMap<String, String>();
    final Map<String, String> verifyCodes = new HashMap<String, String>();
    /** user to the x of the gap in the slide captcha last sent to them. */
    final Map<String, Integer> puzzles = new HashMap<String, Integer>();
    final Map<String, String> mails = new HashMap<String, String>();
    final Map<String, JsonObject> abilities = new HashMap<String, JsonObject>();
    final JsonArray storagePkgs = new JsonArray();
    /** Public cameras of the video square (vsquare/list-pubcams). */
    final JsonArray pubcams = new JsonArray();
    final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    /** The official notice list ({"entries":[...]}), served as is at /official-notice. */
    final JsonObject officialNotice = new JsonObject();
    /** oid to the diagnose log (ini text) the camera uploaded; served at /diagnose-log/{oid}. */
    final Map<String, String> diagnoseLogs = new HashMap<String, String>();
    final List<JsonObject> adReports = new ArrayList<JsonObject>();
    /** Files uploaded by key (their text), as the Qiniu form upload received them. */
    final Map<String, String> uploads = new HashMap<String, String>();
    /** Scene and linkage (ifttt) calls as received: "METHOD path" followed by the body's fields. */
    public final List<String> iftttCalls = Collections.synchronizedList(new ArrayList<String>());
    /** The STUN servers ("host:port") that server-info lists. */
    public final JsonArray stunServers = new JsonArray();
    JsonObject release;
    /** The notices document (notice_all): lists "operate", "login_banner", ... of notice entries. */
    final JsonObject notices = new JsonObject();
    String lastUser;
    final SecureRandom random = new SecureRandom();
    int nextId = 1;

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    // ---- seeding and inspection for tests ----

    /** Adds an account with a plain password; returns its uid. */
    public synchronized String addAccount(String user, String password) {
        Account a = new Account();
        a.user = user;
        a.salt = randomHex(8);
        a.hash = sha1Hex(password + a.salt);
        a.uid = String.valueOf(100000 + nextId++);
        a.nickname = user;
        a.messageKey = randomHex(16);
        a.env.addProperty("acceptpush", true);
        a.env.addProperty("pushtoken", "");
        a.env.addProperty("lastacttype", 0);
        a.env.addProperty("localtz", 0);
        a.privacy.addProperty("agreedversion", privacyVersion);      // agreed at sign-up
        accounts.put(user, a);
        return a.uid;
    }

    /** Registers a device owned by user (null: known to the server but unbound). */
    public synchronized void addDevice(String user, String oid, String type, String name) {
        Device d = new Device();
        d.oid = oid;
        d.type = type;
        d.name = name;
        d.odm = odmOf(type);
        d.owner = user;
        d.ak = randomHex(8);
        d.state.addProperty("oid", oid);
        d.state.addProperty("status", 1);
        d.state.addProperty("sdstatus", 0);
        d.state.addProperty("localtz", -1);
        d.state.addProperty("fwversion", "1.0.0");
        devices.put(oid, d);
        cameraDefaults(d);
        cloudStorageDefaults(d);
    }

    /** Lists a camera in the public video square; online is its "1"/"0" state there. */
    public synchronized void addPubCam(String oid, String name, boolean online) {
        JsonObject c = new JsonObject();
        c.addProperty("oid", oid);
        c.addProperty("name", name);
        c.addProperty("online", online ? "1" : "0");
        c.addProperty("rtmpliveurl", "rtmp://127.0.0.1/live/" + oid);
        c.addProperty("approvalts", System.currentTimeMillis() + pubcams.size());   // ms, each later than the one before
        pubcams.add(c);
    }

    /** A device (e.g. a camera) reports an event; returns the message id. */
    public synchronized String addMessage(String user, String oid, int cate, int action, String title) {
        JsonObject m = new JsonObject();
        String id = String.valueOf(System.currentTimeMillis() * 10 + (nextId++ % 10));
        m.addProperty("id", id);
        m.addProperty("emid", id);
        m.addProperty("cate", cate);
        m.addProperty("action", action);
        m.addProperty("title", title);
        m.addProperty("ctime", System.currentTimeMillis());
        m.addProperty("read", false);
        JsonObject params = new JsonObject();
        if (oid != null) {
            params.addProperty("oid", oid);
            Device d = devices.get(oid);
            if (d != null) {
                params.addProperty("oname", d.name);
                m.addProperty("odm", d.odm);
            }
        }
        m.add("params", params);
        account(user).messages.add(0, m);
        return id;
    }

    /** A message with its text (content: a notice's details, an exception's description) and, unless null, ext. */
    public synchronized String addMessage(String user, String oid, int cate, int action, String title, String ext, String content) {
        String id = ext == null ? addMessage(user, oid, cate, action, title) : addMessage(user, oid, cate, action, title, ext);
        account(user).messages.get(0).addProperty("content", content);
        return id;
    }

    public synchronized void addStoragePkg(String id, String name, int days, int reservedays, int price) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", name);
        p.addProperty("days", days);
        p.addProperty("reservedays", reservedays);
        p.addProperty("price", price);
        p.addProperty("pkgid", id);
        p.addProperty("label", name);
        p.addProperty("subject", name);
        p.addProperty("months", days);
        p.addProperty("curamount", price);
        p.addProperty("oriamount", price);
        storagePkgs.add(p);
    }

    /** Publishes an official notice entry (type, freqType, contents, description by language). */
    public synchronized void addOfficialNotice(JsonObject entry) {
        if (!officialNotice.has("entries")) {
            officialNotice.add("entries", new JsonArray());
        }
        officialNotice.getAsJsonArray("entries").add(entry);
    }

    /** The camera oid has uploaded a diagnose log (ini text: "[section]" and "key=value" lines). */
    public synchronized void setDiagnoseLog(String oid, String log) {
        diagnoseLogs.put(oid, log);
    }

    /** The buyer has paid order orderNo (as the payment provider would tell the cloud); its months follow the plan in force (or now). */
    public synchronized void setOrderPaid(String orderNo) {
        orders.get(orderNo).addProperty("paid", true);
        extendValidity(devices.get(orders.get(orderNo).get("oid").getAsString()), orders.get(orderNo).get("pkgid").getAsString());
    }

    /** The orders get-storage-payinfo has made (their parameters, number and paid flag), oldest first. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<JsonObject>(orders.values());
    }

    public synchronized void setAbility(String type, JsonObject ability) {
        abilities.put(type, ability);
    }

    /** Publishes an app release that the version check then reports. */
    public synchronized void setRelease(String version, int code, String url, int priority) {
        release = new JsonObject();
        release.addProperty("version", version);
        release.addProperty("versionlabel", version);
        release.addProperty("title", version);
        release.addProperty("code", code);
        release.addProperty("url", url);
        release.addProperty("priority", priority);
        release.addProperty("supportedminversion", 0);
        release.addProperty("minimumSDKVersion", 0);
        release.addProperty("channel", 0);
    }

    /** The last verification code sent to user (by "SMS" or mail). */
    /** Adds an entry (discovery item, banner, start ad, notice) to a list of the notices document. */
    public synchronized void addNotice(String list, JsonObject entry) {
        if (!notices.has(list)) {
            notices.add(list, new JsonArray());
        }
        notices.getAsJsonArray(list).add(entry);
    }

    /** The text of a file uploaded (Qiniu form upload) under key, or null. */
    public synchronized String upload(String key) {
        return uploads.get(key);
    }

    public synchronized String verifyCode(String user) {
        return verifyCodes.get(user);
    }

    /** The last password mailed to user by an e-mail sign-up or reset. */
    public synchronized String mail(String user) {
        return mails.get(user);
    }

    public synchronized JsonObject settings(String oid) {
        return devices.get(oid).settings;
    }

    public synchronized List<JsonObject> commands(String oid) {
        return new ArrayList<JsonObject>(devices.get(oid).commands);
    }

    public synchronized String deviceName(String oid) {
        Device d = devices.get(oid);
        return d == null ? null : d.name;
    }

    public synchronized String owner(String oid) {
        Device d = devices.get(oid);
        return d == null ? null : d.owner;
    }

    public synchronized boolean hasAccount(String user) {
        return accounts.containsKey(user);
    }

    /** The ad statistics reports received (view or click of an ad). */
    public synchronized List<JsonObject> adReports() {
        return new ArrayList<JsonObject>(adReports);
    }

    /** Whether the access token still opens a session. */
    public synchronized boolean hasToken(String token) {
        return tokens.containsKey(token);
    }

    // ---- HTTP ----

    void serve(HttpExchange ex) throws IOException {
        String body;
        int http = 200;
        if (ex.getRequestURI().getPath().equals("/") && "POST".equals(ex.getRequestMethod())) {   // a Qiniu form upload: key, token, file
            String b = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            String key = null, file = null;
            for (String part : readAll(ex.getRequestBody()).toString("ISO-8859-1").split(java.util.regex.Pattern.quote(b))) {
                int i = part.indexOf("\r\n\r\n");
                if (i > 0 && part.endsWith("\r\n")) {
                    String value = part.substring(i + 4, part.length() - 2);
                    key = part.substring(0, i).contains("name=\"key\"") ? value : key;
                    file = part.substring(0, i).contains("name=\"file\"") ? new String(value.getBytes("ISO-8859-1"), "UTF-8") : file;
                }
            }
            synchronized (this) {
                uploads.put(key, file);
            }
            byte[] r = ("{\"key\":\"" + key + "\",\"hash\":\"" + sha1Hex(file) + "\"}").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.getResponseHeaders().set("X-Reqid", randomHex(8));
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
            return;
        }
        if (servePlayback(ex) || serveHello(ex)) {
            return;
        }
        if (ex.getRequestURI().getPath().startsWith("/diagnose-log/") || ex.getRequestURI().getPath().equals("/official-notice")) {
            synchronized (this) {
                body = ex.getRequestURI().getPath().equals("/official-notice") ? officialNotice.toString()
                        : diagnoseLogs.get(ex.getRequestURI().getPath().substring(14));
            }
            byte[] log = body == null ? new byte[0] : body.getBytes("UTF-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, log.length == 0 ? -1 : log.length);
            ex.getResponseBody().write(log);
            ex.close();
            return;
        }
        if (bare(ex)) {   // home hosts, scenes, linkage rules (bare JSON) and the speed test's download
            return;
        }
        if (ocfLock(ex)) {
            return;
        }
        try {
            Map<String, String> p = params(ex);
            peer.set(ex.getRemoteAddress().getAddress().getHostAddress());   // the asking phone's address
            String path = ex.getRequestURI().getPath();
            JsonElement result;
            synchronized (this) {
                result = route(path, p, ex);
            }
            routerUnbound(path, p);   // outside this lock
            if (result == null) {
                http = 404;
                body = error(404, "no such api: " + path);
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("status", "ok");
                o.add("result", result);
                body = o.toString();
            }
        } catch (ApiError e) {
            body = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            body = error(ERR_BAD_PARAM, String.valueOf(e));
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.add("error", e);
        return o.toString();
    }

    static ByteArrayOutputStream readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf;
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        String body = readAll(ex.getRequestBody()).toString("UTF-8").trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (body.contains("=")) {
            parseQuery(body, p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && !p.containsKey("access_token")) {
            p.put("access_token", auth.substring(7));
        }
        return p;
    }

    static void parseQuery(String q, Map<String, String> p) throws IOException {
        if (q == null) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    JsonElement route(String path, Map<String, String> p, HttpExchange ex) {
        if (path.length() > 1 && path.endsWith("/") && !path.equals("/api/unbind-invite-camera/")) {
            path = path.substring(0, path.length() - 1);
        }
        JsonElement legacy = legacyCameras(path, p);
        if (legacy != null) {
            return legacy;
        }
        if (path.equals("/api/server-info") || path.equals("/api/get-server-info")) {
            return serverInfo();
        } else if (path.endsWith("/api/v1/api/appversion")) {
            return appVersion(p);
        } else if (path.startsWith("/api/ability/")) {
            String[] seg = path.substring(13).split("/");
            JsonObject a = abilities.get(seg[0]);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("type", seg[0]);
                a.add("features", new JsonObject());
            }
            return a;
        } else if (path.startsWith("/api/v3/emc/") || path.startsWith("/api/emc/")) {
            return emc(path.substring(path.indexOf("/emc/") + 5), me(p), p);
        } else if (path.startsWith("/api/v3/cloud/") || path.startsWith("/api/cloud/")) {
            return cloud(path.substring(path.indexOf("/cloud/") + 7), me(p), p);
        } else if (path.startsWith("/api/v3/userenv/")) {
            Account a = me(p);
            if (p.containsKey("pushtoken")) {
                a.env.addProperty("pushtoken", p.get("pushtoken"));
            }
            if (p.containsKey("acceptpush")) {
                a.env.addProperty("acceptpush", truthy(p.get("acceptpush")));
            }
            if (p.containsKey("nickname") && p.get("oid") == null) {
                a.nickname = p.get("nickname");
            }
            return a.env;
        } else if (path.equals("/api/get-camera-diagnose")) {
            String oid = p.get("oid");
            device(me(p), oid, true);
            JsonObject r = new JsonObject();
            r.addProperty("url", diagnoseLogs.containsKey(oid) ? url() + "/diagnose-log/" + oid : "");
            return r;
        } else if (path.equals("/api/notice-all")) {
            return notices;
        } else if (path.equals("/api/ad-stat/v1/report")) {
            adReports.add(toJson(p, false));
            return new JsonObject();
        }
        JsonElement r = account(path, p, ex);
        if (r == null) {
            r = hosts(path, p);
        }
        if (r == null) {
            r = shares(path, p);
        }
        if (r == null) {
            r = routerDev(path, p);
        }
        if (r == null && (path.equals("/api/getServerUrl") || isLock(p.get("oid")))) {
            return serverUrl(path, p);
        }
        if (r == null && (path.startsWith("/api/v3/") || path.startsWith("/api/"))) {
            r = camera(path.startsWith("/api/v3/") ? path.substring(8) : path.substring(5), p);
        }
        return r;
    }

    JsonObject serverInfo() {
        JsonObject s = new JsonObject();
        String u = url();
        for (String k : new String[]{"hcmurl", "emcurl", "forumurl", "m3u8url", "adstaturl", "cloudstorageurl",
                "cloudstoragehelpurl", "getlockbusinessurl", "qqhelpurl", "helpurl", "privacyUrl", "rmtaddress",
                "agreementurl", "app_act", "app-res", "cloud_storage_disclaimer", "ztemall", "zteqqhelpurl",
                "onlinestoretmallurl", "vshareurl", "routerreportcardurl", "insuranceurl", "clouduploadurl",
                "camofflinehelpurl", "pubcamappurl", "pubcamvcodetimeoutfaqurl", "homecare_apprls_android",
                "experiencecameraurl", "splashadurl", "ifttturl", "homehosturl", "notice_all", "officialnoticeurl",
                "router_ability", "router_device_image"}) {
            s.addProperty(k, u);
        }
        s.addProperty("notice_all", u + "/api/notice-all");
        s.addProperty("officialnoticeurl", u + "/official-notice");
        s.addProperty("privacyVersion", privacyVersion);
        s.addProperty("newPrivacyVersion", privacyVersion);
        s.add("stunservers", stunServers.deepCopy());
        return s;
    }

    JsonObject appVersion(Map<String, String> p) {
        if (release != null) {
            return release;
        }
        JsonObject r = new JsonObject();
        String v = p.containsKey("version") ? p.get("version") : "";
        r.addProperty("version", v);
        r.addProperty("versionlabel", v);
        r.addProperty("code", 0);
        r.addProperty("priority", 0);
        r.addProperty("channel", 0);
        return r;
    }

    // ---- accounts ----

    Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such user: " + user);
        }
        return a;
    }

    /**
     * The signed-in account of a request, from its access_token (or sid/accessToken/token, or a
     * Bearer header). A request with no token at all is served for the account that signed in
     * last, as the signing stand-in may leave the token out of its query.
     */
    Account me(Map<String, String> p) {
        String t = null;
        for (String k : new String[]{"access_token", "sid", "accessToken"}) {
            if (t == null && p.get(k) != null && !p.get(k).isEmpty()) {
                t = p.get(k);
            }
        }
        String user = t != null ? tokens.get(t) : (tokens.containsValue(lastUser) ? lastUser : null);
        if (user == null || !accounts.containsKey(user)) {
            throw new ApiError(ERR_TOKEN, "invalid access token");
        }
        return accounts.get(user);
    }

    static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) {
            throw new ApiError(ERR_BAD_PARAM, "missing " + k);
        }
        return v;
    }

    JsonObject challenge(String user, boolean newUser) {
        JsonObject r = new JsonObject();
        Account a = accounts.get(user);
        String salt;
        if (newUser) {
            salt = a != null ? "" : randomHex(8);
            if (a == null) {
                pendingSalts.put(user, salt);
            }
        } else {
            salt = a == null ? "" : a.salt;
        }
        r.addProperty("salt", salt);
        if (a != null) {
            a.nonce = randomHex(8);
            r.addProperty("nonce", a.nonce);
        } else {
            r.addProperty("nonce", randomHex(8));
        }
        return r;
    }

    /** Checks a challenge answer: sha1hex(sha1hex(password + salt) + nonce); the nonce is used once. */
    boolean proofOk(Account a, String proof) {
        boolean ok = a != null && a.nonce != null && sha1Hex(a.hash + a.nonce).equalsIgnoreCase(proof);
        if (a != null) {
            a.nonce = null;
        }
        return ok;
    }

    JsonObject newToken(String user) {
        String at = randomHex(16), rt = randomHex(16);
        tokens.put(at, user);
        refreshTokens.put(rt, user);
        lastUser = user;
        JsonObject r = new JsonObject();
        r.addProperty("access_token", at);
        r.addProperty("refresh_token", rt);
        r.addProperty("token_type", "bearer");
        r.addProperty("scope", "read");
        r.addProperty("expires_in", 7 * 24 * 3600);
        return r;
    }

    String sendCode(String user) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        verifyCodes.put(user, code);
        return code;
    }

    void checkCode(String user, String code) {
        if (code == null || !code.equals(verifyCodes.get(user))) {
            throw new ApiError(ERR_BAD_VCODE, "wrong verification code");
        }
        verifyCodes.remove(user);
    }

    JsonElement account(String path, Map<String, String> p, HttpExchange ex) {
        if (path.equals("/api/challenge")) {
            String action = p.containsKey("action") ? p.get("action") : "login";
            String user = req(p, "username");
            if (action.equals("login") && !accounts.containsKey(user)) {
                throw new ApiError(ERR_LOGIN, "wrong username or password");
            }
            return challenge(user, action.contains("signup") || action.contains("register"));
        } else if (path.equals("/api/blockPuzzle")) {
            // The slider captcha: a background with a dark gap at an x of its choosing, kept per user, and the piece
            // (as tall as the background, clear but for the square at the gap's height); interrogate checks the slide.
            String user = req(p, "username");
            int w = 310, h = 155, s = 47, gap = s + random.nextInt(w - 3 * s);
            java.awt.image.BufferedImage bg = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.image.BufferedImage piece = new java.awt.image.BufferedImage(s, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    boolean square = y >= 60 && y < 60 + s;
                    bg.setRGB(x, y, square && x >= gap && x < gap + s ? 0x202020 : 0x90CAF9);
                    if (square && x < s) {
                        piece.setRGB(x, y, 0xFFFF9800);
                    }
                }
            }
            puzzles.put(user, gap);
            JsonObject r = new JsonObject();
            for (java.awt.image.BufferedImage im : new java.awt.image.BufferedImage[] {bg, piece}) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    javax.imageio.ImageIO.write(im, "png", png);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                r.addProperty(im == bg ? "originalImageBase64" : "jigsawImageBase64", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
            }
            return r;
        } else if (path.equals("/api/interrogate")) {
            String user = req(p, "username");
            Integer gap = puzzles.remove(user);      // x: where the slide put the piece's left edge, in picture pixels
            if (gap == null || Math.abs(Integer.parseInt(req(p, "x")) - gap) > 5) {
                throw new ApiError(1014, "the piece is not on the gap");   // the captcha page loads a new puzzle
            }
            String action = String.valueOf(p.get("action"));
            boolean signup = action.contains("signup") || action.contains("register");
            JsonObject r = challenge(user, signup);
            if (r.get("salt").getAsString().length() > 0) {
                sendCode(user);
            }
            return r;
        } else if (path.equals("/oauth/token")) {
            Account a = accounts.get(req(p, "username"));
            if (!proofOk(a, p.get("password"))) {
                throw new ApiError(ERR_LOGIN, "wrong username or password");
            }
            return newToken(a.user);
        } else if (path.equals("/api/signin")) {
            Account a = me(p);
            JsonObject r = new JsonObject();
            r.addProperty("logon", true);
            r.addProperty("username", a.user);
            JsonObject u = new JsonObject();
            u.addProperty("uid", a.uid);
            u.addProperty("username", a.user);
            u.addProperty("nickname", a.nickname);
            r.add("user", u);
            r.add("env", a.env.deepCopy());
            JsonObject keys = new JsonObject();
            keys.addProperty("messagecenter", a.messageKey);
            r.add("serverkeys", keys);
            a.env.addProperty("lastact", System.currentTimeMillis());
            a.env.addProperty("lastacttype", 1);
            String ua = ex.getRequestHeaders().getFirst("User-Agent");
            a.env.addProperty("lastdev", ua == null ? "" : ua);
            return r;
        } else if (path.equals("/api/access_token/refresh")) {
            String user = refreshTokens.remove(req(p, "refreshToken"));
            if (user == null) {
                throw new ApiError(ERR_TOKEN, "invalid refresh token");
            }
            tokens.remove(p.get("accessToken"));
            return newToken(user);
        } else if (path.equals("/api/signout")) {
            Account a = me(p);
            Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue().equals(a.user)) {
                    it.remove();
                }
            }
            return new JsonObject();
        } else if (path.equals("/api/signup") || path.equals("/api/reset-password")) {
            String user = req(p, "username");
            boolean signup = path.equals("/api/signup");
            if (signup == accounts.containsKey(user)) {
                throw signup ? new ApiError(ERR_USER_EXISTS, "user already exists")
                        : new ApiError(ERR_NOT_FOUND, "no such user");
            }
            String pwd = randomHex(4);
            String uid = signup ? addAccount(user, pwd) : accounts.get(user).uid;
            if (signup) {
                ownScenes(user);
            }
            Account a = accounts.get(user);
            a.hash = sha1Hex(pwd + a.salt);
            mails.put(user, pwd);
            JsonObject r = new JsonObject();
            r.addProperty("uid", uid);
            return r;
        } else if (path.equals("/api/verifycode")) {
            String user = p.containsKey("username") ? p.get("username") : me(p).user;
            sendCode(user);
            return new JsonObject();
        } else if (path.equals("/api/signup-mobile") || path.equals("/api/reset-password-mobile")) {
            String user = req(p, "username");
            boolean signup = path.equals("/api/signup-mobile");
            if (signup && accounts.containsKey(user)) {
                throw new ApiError(ERR_USER_EXISTS, "user already exists");
            }
            checkCode(user, p.get("vcode"));
            if (signup) {
                addAccount(user, "");
                ownScenes(user);
                accounts.get(user).salt = pendingSalts.containsKey(user) ? pendingSalts.remove(user) : accounts.get(user).salt;
            }
            account(user).hash = req(p, "password");
            return new JsonObject();
        } else if (path.equals("/api/change-password")) {
            Account a = me(p);
            if (!proofOk(a, p.get("phrase"))) {
                throw new ApiError(ERR_LOGIN, "wrong password");
            }
            a.hash = req(p, "newphrase");
            return new JsonObject();
        } else if (path.equals("/api/cancel-mobile-user") || path.equals("/api/cancel-mail-user")) {
            Account a = me(p);
            checkCode(a.user, path.contains("mobile") ? p.get("vcode") : p.get("activecode"));
            for (Device d : devices.values()) {
                if (a.user.equals(d.owner)) {
                    d.owner = null;
                }
            }
            accounts.remove(a.user);
            tokens.values().removeAll(Arrays.asList(a.user));
            return new JsonObject();
        } else if (path.equals("/api/cancel-send-email")) {
            sendCode(me(p).user);
            return new JsonObject();
        } else if (path.equals("/api/privacy/check")) {
            return privacyCheck(me(p));
        } else if (path.equals("/api/privacy/set")) {
            Account a = me(p);
            a.privacy.addProperty("agree", truthy(p.get("agree")) ? 1 : 0);
            a.privacy.addProperty("version", String.valueOf(p.get("version")));
            privacyAgreed(a, p);
            return a.privacy;
        } else if (path.equals("/api/keep-alive")) {
            me(p);
            return new JsonObject();
        }
        return null;
    }

    // ---- the account's devices ----

    static String odmOf(String type) {
        String t = type == null ? "" : type.toLowerCase();
        return t.contains("router") ? "5" : t.contains("lock") ? "21" : t.contains("homehost") || t.contains("host") ? "6" : "1";
    }

    JsonObject host(Device d) {
        JsonObject h = new JsonObject();
        h.addProperty("oid", d.oid);
        h.addProperty("name", d.name);
        h.addProperty("odm", d.odm);
        h.addProperty("model", d.type);
        h.addProperty("xsn", d.xsn);
        h.addProperty("ak", d.ak);
        h.addProperty("url", url());
        lockUrl(d, h);
        h.addProperty("simulate", 0);
        if ("6".equals(d.odm)) {   // a home host's url is its resource
            h.addProperty("url", url() + HOMEHOST + d.oid);
        }
        return h;
    }

    /** A device the caller owns, or (when shared is true) one shared with the caller. */
    Device device(Account a, String oid, boolean shared) {
        Device d = devices.get(oid);
        if (d == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such device");
        }
        if (a.user.equals(d.owner) || (shared && invite(oid, a.uid, 1) != null)) {
            return d;
        }
        throw new ApiError(ERR_FORBIDDEN, "device not bound to this account");
    }

    JsonElement hosts(String path, Map<String, String> p) {
        if (path.equals("/api/list-hosts")) {
            Account a = me(p);
            JsonObject r = new JsonObject();
            String[] keys = {"cameras", "groupcameras", "sharedcameras", "routers", "locks", "homehosts"};
            for (String k : keys) {
                r.add(k, new JsonArray());
            }
            for (Device d : devices.values()) {
                if (a.user.equals(d.owner)) {
                    String k = "5".equals(d.odm) ? "routers" : "21".equals(d.odm) || "62".equals(d.odm) ? "locks" : "6".equals(d.odm) ? "homehosts"
                            : "groupcamera".equals(d.type) ? "groupcameras" : "cameras";
                    r.getAsJsonArray(k).add(host(d));
                }
            }
            for (JsonObject inv : invites) {
                Device d = devices.get(inv.get("oid").getAsString());
                if (d != null && a.uid.equals(inv.get("slaveuid").getAsString())) { // pending (0) and accepted (1) shares
                    JsonObject h = host(d);
                    h.addProperty("mastername", d.owner);
                    h.addProperty("status", inv.get("status").getAsString());
                    h.addProperty("isShare", true);
                    r.getAsJsonArray("sharedcameras").add(h);
                }
            }
            return r;
        } else if (path.equals("/api/host-info") || path.equals("/api/host-info2") || path.equals("/api/host-info3")) {
            return host(device(me(p), req(p, "oid"), true));
        } else if (path.equals("/api/keeplive")) { // a router's: the phone keeps its session with it alive
            if (devices.get(req(p, "oid")) == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such device");
            }
            return new JsonObject();
        } else if (path.equals("/api/bind-camera") || path.equals("/api/bind-homehost") || path.equals("/api/bind-sechost")) {
            Account a = me(p);
            String oid = req(p, "oid");
            Device d = devices.get(oid);
            if (d == null) {
                addDevice(null, oid, path.contains("homehost") ? "homehost" : "camera", oid);
                d = devices.get(oid);
                d.odm = p.containsKey("odm") ? p.get("odm") : d.odm;
            }
            if (d.owner != null && !d.owner.equals(a.user)) {
                throw new ApiError(ERR_FORBIDDEN, "device bound to another account");
            }
            d.owner = a.user;
            d.regcode = p.get("regcode");
            JsonObject r = host(d);
            JsonObject ability = abilities.get(d.type);
            if (ability == null) {
                ability = new JsonObject();
                ability.addProperty("type", d.type);
                ability.add("features", new JsonObject());
            }
            r.add("ability", ability);
            return r;
        } else if (path.equals("/api/upsert-hostname") || path.equals("/api/upsert-bridgedname")) {
            Device d = device(me(p), req(p, "oid"), false);
            if (p.containsKey("bridgedi")) {
                d.settings.addProperty("bridged." + p.get("bridgedi"), req(p, "name"));
            } else {
                d.name = req(p, "name");
            }
            return host(d);
        } else if (path.equals("/api/unbind-host") || path.equals("/api/unbind-camera") || path.equals("/api/sechost/unbind-sechost")) {
            Device d = device(me(p), req(p, "oid"), false);
            d.owner = null;
            removeInvites(d.oid, null, null);
            return new JsonObject();
        } else if (path.equals("/api/sechost/set-dev-param")) {
            Device d = device(me(p), req(p, "oid"), false);
            d.settings.addProperty((p.containsKey("sn") ? "sensor." + p.get("sn") + "." : "") + req(p, "key"), req(p, "value"));
            return new JsonObject();
        } else if (path.equals("/api/allocate-sechost-xsn")) {
            JsonObject r = new JsonObject();
            r.addProperty("xsn", req(p, "xsn"));
            r.addProperty("oid", "sec" + sha1Hex(p.get("xsn")).substring(0, 12));
            return r;
        }
        return null;
    }

    // ---- shares ----

    JsonObject invite(String oid, String slaveUid, int status) {
        for (JsonObject i : invites) {
            if (i.get("oid").getAsString().equals(oid) && i.get("slaveuid").getAsString().equals(slaveUid)
                    && (status < 0 || i.get("status").getAsInt() == status)) {
                return i;
            }
        }
        return null;
    }

    void removeInvites(String oid, String code, String slaveUid) {
        Iterator<JsonObject> it = invites.iterator();
        while (it.hasNext()) {
            JsonObject i = it.next();
            if ((oid == null || i.get("oid").getAsString().equals(oid))
                    && (code == null || i.get("invitecode").getAsString().equals(code))
                    && (slaveUid == null || i.get("slaveuid").getAsString().equals(slaveUid))) {
                it.remove();
            }
        }
    }

    JsonObject newInvite(Account owner, Device d, String slaveUser, String shareType) {
        JsonObject i = new JsonObject();
        i.addProperty("invitecode", randomHex(6));
        i.addProperty("oid", d.oid);
        i.addProperty("primaryuid", owner.uid);
        i.addProperty("sharetype", shareType == null ? "1" : shareType);
        i.addProperty("ts", System.currentTimeMillis());
        Account slave = slaveUser == null ? null : accounts.get(slaveUser);
        i.addProperty("slaveUsername", slaveUser == null ? "" : slaveUser);
        i.addProperty("slaveuid", slave == null ? "" : slave.uid);
        i.addProperty("slavename", slave == null ? "" : slave.nickname);
        i.addProperty("status", 0);
        invites.add(i);
        return i;
    }

    JsonElement shares(String path, Map<String, String> p) {
        if (path.equals("/api/share-camera-merge") || path.equals("/api/share-camera-username")) {
            Account a = me(p);
            Device d = device(a, req(p, "oid"), false);
            String slave = p.containsKey("slaveUsername") ? p.get("slaveUsername") : p.get("username");
            if (slave != null && !accounts.containsKey(slave)) {
                throw new ApiError(ERR_NOT_FOUND, "no such user");
            }
            JsonObject i = newInvite(a, d, slave, p.get("share_type"));
            JsonObject r = i.deepCopy();
            r.addProperty("url", url() + "/share?invite_code=" + i.get("invitecode").getAsString());
            r.addProperty("qrcodeTimeout", 1800);
            return r;
        } else if (path.equals("/api/vsquare/list-pubcams")) {
            me(p);
            // newest first, 10 a page, those approved up to oid (ms); 0 or below: from the newest
            long end = p.containsKey("oid") ? Long.parseLong(p.get("oid")) : 0;
            JsonArray page = new JsonArray();
            for (int i = pubcams.size() - 1; i >= 0 && page.size() < 10; i--) {
                JsonObject c = pubcams.get(i).getAsJsonObject();
                if (end <= 0 || c.get("approvalts").getAsLong() <= end) {
                    page.add(c.deepCopy());
                }
            }
            JsonObject r = new JsonObject();
            r.add("pubcams", page);
            return r;
        } else if (path.equals("/api/get-shared-info-new")) {
            Account a = me(p);
            String oid = p.get("oid");
            JsonArray cams = new JsonArray();
            for (JsonObject i : invites) {
                boolean mine = a.uid.equals(i.get("primaryuid").getAsString()) || a.uid.equals(i.get("slaveuid").getAsString());
                // the invites with a sharee (the share page's open QR invite has none yet)
                if (mine && !i.get("slaveuid").getAsString().isEmpty() && (oid == null || oid.isEmpty() || i.get("oid").getAsString().equals(oid))) {
                    cams.add(i);
                }
            }
            JsonObject r = new JsonObject();
            r.add("cameras", cams);
            return r;
        } else if (path.equals("/api/bind-invite-camera")) {
            Account a = me(p);
            String code = req(p, "invite_code");
            for (JsonObject i : invites) {
                if (i.get("invitecode").getAsString().equals(code)) {
                    if (a.uid.equals(i.get("primaryuid").getAsString())) {
                        throw new ApiError(ERR_FORBIDDEN, "cannot share with yourself");
                    }
                    i.addProperty("slaveuid", a.uid);
                    i.addProperty("slaveUsername", a.user);
                    i.addProperty("slavename", a.nickname);
                    i.addProperty("status", 1);
                    return host(devices.get(i.get("oid").getAsString()));
                }
            }
            throw new ApiError(ERR_NOT_FOUND, "no such invitation");
        } else if (path.equals("/api/accept-invite-camera")) {
            Account a = me(p);
            JsonObject i = invite(req(p, "oid"), a.uid, -1);
            if (i == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such invitation");
            }
            i.addProperty("status", 1);
            return i;
        } else if (path.startsWith("/api/unbind-invite-camera") || path.equals("/api/delete-invite-camera")) {
            Account a = me(p);
            String oid = p.get("oid");
            if (path.startsWith("/api/unbind-invite-camera/")) {
                oid = path.substring(26);
            }
            String code = p.get("invite_code");
            String slaveUid = p.get("slave_uid");
            if (slaveUid == null && p.get("slaveUsername") != null && accounts.containsKey(p.get("slaveUsername"))) {
                slaveUid = accounts.get(p.get("slaveUsername")).uid;
            }
            Device d = oid == null || oid.isEmpty() ? null : devices.get(oid);
            if (d != null && !a.user.equals(d.owner)) {
                slaveUid = a.uid; // a sharer can only leave the share itself
            }
            removeInvites(oid == null || oid.isEmpty() ? null : oid, code, slaveUid);
            return new JsonObject();
        }
        return null;
    }

    // ---- camera settings and commands ----

    static String camel(String s) {
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : s.toCharArray()) {
            if (c == '-' || c == '_' || c == '/') {
                up = b.length() > 0;
            } else {
                b.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return b.toString();
    }

    static JsonElement value(String v) {
        if (v.equals("true") || v.equals("false")) {
            return new JsonPrimitive(Boolean.valueOf(v));
        }
        if (v.matches("-?(0|[1-9]\\d{0,17})")) {
            return new JsonPrimitive(Long.valueOf(v));
        }
        if (v.startsWith("{") || v.startsWith("[")) {
            try {
                return JsonParser.parseString(v);
            } catch (RuntimeException e) {
                return new JsonPrimitive(v);
            }
        }
        return new JsonPrimitive(v);
    }

    static JsonObject toJson(Map<String, String> p, boolean dropTransport) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!dropTransport || (!TRANSPORT.contains(e.getKey()) && !e.getKey().startsWith("_"))) {
                o.add(e.getKey(), value(e.getValue()));
            }
        }
        return o;
    }

    /**
     * set-X stores its parameters under config key camel(X) (set-motiondetect-setting ->
     * motiondetectSetting); get-X answers what was stored; get-host-info answers {config, state};
     * any other verb is a command queued for the device.
     */
    JsonElement camera(String api, Map<String, String> p) {
        if (!p.containsKey("oid")) {
            return null;
        }
        Account a = me(p);
        if (api.equals("get-host-info")) {
            Device d = device(a, p.get("oid"), true);
            JsonObject config = d.settings.deepCopy();
            config.addProperty("oid", d.oid);
            config.addProperty("name", d.name);
            config.addProperty("type", d.type);
            config.addProperty("odm", d.odm);
            JsonObject r = new JsonObject();
            r.add("config", config);
            r.add("state", d.state);
            return r;
        } else if (api.startsWith("set-")) {
            Device d = online(device(a, p.get("oid"), false));
            JsonElement changed = cameraSet(d, api, p);
            if (changed != null) {
                return changed;
            }
            String key = camel(api.substring(4));
            JsonObject stored = d.settings.has(key) && d.settings.get(key).isJsonObject()
                    ? d.settings.getAsJsonObject(key) : new JsonObject();
            for (Map.Entry<String, JsonElement> e : toJson(p, true).entrySet()) {
                stored.add(e.getKey(), e.getValue());
            }
            d.settings.add(key, stored);
            return stored;
        } else if (api.equals("get-rscupload-token")) {   // a Qiniu-form upload token; the file then goes to POST / (serve)
            return uploadToken(device(a, p.get("oid"), true), p.get("restype") + ":" + p.get("filename"));
        } else if (api.equals("get-stream-token")) {
            return streamToken(device(a, p.get("oid"), true), p);
        } else if (api.equals("get-sdc-state")) {   // the card's state: a format is busy (5) for one poll, then done (2)
            Device d = device(a, p.get("oid"), true);
            JsonObject r = new JsonObject();
            r.add("state", d.state.deepCopy());
            if (d.state.get("sdstatus").getAsInt() == 5) {
                d.state.addProperty("sdstatus", 2);
            }
            return r;
        } else if (api.startsWith("get-")) {
            Device d = device(a, p.get("oid"), true);
            JsonElement v = d.settings.get(camel(api.substring(4)));
            return v == null ? new JsonObject() : v;
        }
        Device d = online(device(a, p.get("oid"), true));
        JsonObject cmd = toJson(p, true);
        cmd.addProperty("cmd", api);
        cmd.addProperty("ts", System.currentTimeMillis());
        d.commands.add(cmd);
        if (api.equals("reset-camera")) {
            factoryReset(d);
        } else if (api.equals("turn-view-setting")) {
            d.settings.add("viewSetting", cmd);
        } else if (api.equals("send-sdc-cmd")) {
            d.state.addProperty("sdstatus", "format".equals(p.get("cmd")) ? 5 : 1);   // formatting (busy), or unmounted (removed)
        }
        return cmd;
    }

    // ---- emc messages ----

    static boolean inList(String list, String v) {
        return list == null || list.isEmpty() || Arrays.asList(list.split(",")).contains(v);
    }

    List<JsonObject> select(Account a, Map<String, String> p) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        String cate = p.get("cate");
        long from = p.containsKey("ctime_start") ? Long.parseLong(p.get("ctime_start")) : 0;
        long to = p.containsKey("ctime_end") && Long.parseLong(p.get("ctime_end")) > 0 ? Long.parseLong(p.get("ctime_end")) : Long.MAX_VALUE;
        String ids = p.containsKey("emids") ? p.get("emids") : "list".equals(p.get("show")) ? null : p.get("emid");
        JsonArray chosen = p.containsKey("ids") ? JsonParser.parseString(p.get("ids")).getAsJsonArray() : null;   // the chosen messages, in the body
        for (JsonObject m : a.messages) {
            JsonObject params = m.getAsJsonObject("params");
            String oid = params.has("oid") ? params.get("oid").getAsString() : "";
            long t = m.get("ctime").getAsLong();
            if (inList(p.get("oid"), oid) && (chosen != null ? chosen.contains(m.get("id")) : inList(ids, m.get("id").getAsString())) && t >= from && t <= to
                    && (cate == null || cate.isEmpty() || "0".equals(cate) || cate.equals(m.get("cate").getAsString()))) {
                r.add(m);
            }
        }
        return r;
    }

    JsonElement emc(String api, Account a, Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonArray out = new JsonArray();
        if (api.equals("list-emc-summary")) {
            Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
            Map<String, Integer> unread = new HashMap<String, Integer>();
            for (JsonObject m : select(a, p)) {
                JsonObject params = m.getAsJsonObject("params");
                String k = params.has("oid") && m.get("action").getAsInt() != 9020 ? "oid " + params.get("oid").getAsString()
                        : m.get("cate").getAsInt() == 95 ? "advert" : "system";   // as the messages tab groups them
                if (!latest.containsKey(k)) {
                    latest.put(k, m.deepCopy());
                }
                unread.put(k, (unread.containsKey(k) ? unread.get(k) : 0) + (m.get("read").getAsBoolean() ? 0 : 1));
            }
            for (Map.Entry<String, JsonObject> e : latest.entrySet()) {
                e.getValue().addProperty("unread", unread.get(e.getKey()));
                out.add(e.getValue());
            }
        } else if (api.startsWith("list-emc")) {
            String before = "list".equals(p.get("show")) ? p.get("emid") : null;
            int size = Integer.parseInt(p.containsKey("pagesize") ? p.get("pagesize") : p.containsKey("size") ? p.get("size") : "60");
            long begin = p.containsKey("begints") ? Long.parseLong(p.get("begints")) : 0;   // a page ends before it; 0 or 1: from the newest
            for (JsonObject m : select(a, p)) {
                if (before != null && !before.isEmpty() && m.get("id").getAsString().compareTo(before) >= 0) {
                    continue;
                }
                if (begin > 1 && m.get("ctime").getAsLong() >= begin) {
                    continue;
                }
                if (out.size() < size) {
                    out.add(m);
                }
            }
        } else if (api.equals("set-emc-read") || api.equals("set-system-message-read")) {
            for (JsonObject m : select(a, p)) {
                if (api.equals("set-emc-read") || !m.getAsJsonObject("params").has("oid")) {
                    m.addProperty("read", true);
                }
            }
        } else if (api.equals("remove-emc") || api.equals("remove-message-calendar")) {
            a.messages.removeAll(select(a, p));
        } else if (api.equals("message-calendar")) {
            r.add("calendar", calendar(select(a, p)));
            return r;
        } else {
            return null;
        }
        r.add("messages", out);
        return r;
    }

    static JsonArray calendar(List<JsonObject> items) {
        JsonArray days = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        for (JsonObject m : items) {
            JsonPrimitive day = new JsonPrimitive(f.format(new Date(m.get("ctime").getAsLong())));
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        return days;
    }

    // ---- cloud storage: nothing is paid unless a test seeds it ----

    JsonElement cloud(String api, Account a, Map<String, String> p) {
        JsonObject r = new JsonObject();
        if (api.equals("get-storage-pkgs")) {
            r.add("pkgs", storagePkgs.deepCopy());
            r.addProperty("ts", System.currentTimeMillis());   // the server's now (ms), as the camera's expire
        } else if (api.equals("get-storage-payinfo")) {
            r.addProperty("paid", false);
            r.add("orders", new JsonArray());
            String no = "order" + (nextId++), method = p.containsKey("paymethod") ? p.get("paymethod") : "alipay";
            r.addProperty("orderNo", no);
            r.addProperty("paymethod", method);
            r.addProperty("order", "out_trade_no=" + no + "&pkgid=" + p.get("pkgid"));
            if (method.equals("wechatpay")) {
                JsonObject w = new JsonObject();
                for (String k : new String[]{"appID", "partnerID", "prepayID", "pkg", "nonce", "timestamp", "sign"}) {
                    w.addProperty(k, k.equals("pkg") ? "Sign=WXPay" : randomHex(8));
                }
                r.add("wechatPay", w);
            }
            JsonObject o = toJson(p, false);
            o.addProperty("orderNo", no);
            o.addProperty("paid", false);
            orders.put(no, o);
        } else if (api.equals("get-storage-validity")) {
            r.add("curCloudStorageValiditys", new JsonArray());
            JsonObject o = orders.get(p.get("orderno"));
            int months = 0;
            for (JsonElement k : storagePkgs) {
                if (o != null && o.get("paid").getAsBoolean() && k.getAsJsonObject().get("id").getAsString().equals(o.get("pkgid").getAsString())) {
                    months = k.getAsJsonObject().get("months").getAsInt();
                }
            }
            r.addProperty("pkgmonths", months);
        } else if (api.equals("get-cloud-storage-curpkgs")) {
            r.add("curCloudStorageValiditys", validities(device(a, req(p, "oid"), true), truthy(p.get("all"))));
        } else if (api.equals("get-storage-calendar")) {
            r.add("calendar", p.containsKey("oid") && !device(a, p.get("oid"), true).settings.has("calendar") ? recordedDays(device(a, p.get("oid"), true)) : recorded(a, p, "calendar"));
        } else if (api.startsWith("get-camera-tsgroups")) {
            r.add("tsgroups", inSpan(recorded(a, p, "tsgroups"), p));
        } else if (api.equals("card-pay")) {
            r.addProperty("pkgsubject", cardPay(device(a, req(p, "oid"), true), p.get("cardno"), p.get("cardpwd")));
        } else if (api.equals("remove-camera-tsgroups")) {
            // a test seeds settings(oid) "tsgroups"; "sel" removes the posted streams, "day" a time span (s)
            JsonArray left = new JsonArray(), sel = p.containsKey("stream") ? JsonParser.parseString(p.get("stream")).getAsJsonArray() : new JsonArray();
            for (JsonElement g : recorded(a, p, "tsgroups")) {
                long ts = g.getAsJsonObject().get("streamts").getAsLong();
                boolean gone = "sel".equals(p.get("scope")) ? sel.contains(g.getAsJsonObject().get("stream"))
                        : ts >= Long.parseLong(p.get("startts")) && ts < Long.parseLong(p.get("endts"));
                if (!gone) {
                    left.add(g);
                }
            }
            device(a, p.get("oid"), true).settings.add("tsgroups", left);
        } else if (!api.startsWith("remove-")) {
            return null;
        }
        if (p.containsKey("oid")) {
            device(a, p.get("oid"), true);
        }
        return r;
    }

    /** A device's cloud recordings as a test seeded them in settings(oid) ("tsgroups", "calendar"). */
    JsonArray recorded(Account a, Map<String, String> p, String key) {
        JsonElement e = p.containsKey("oid") ? device(a, p.get("oid"), true).settings.get(key) : null;
        return e == null ? new JsonArray() : e.getAsJsonArray().deepCopy();
    }

    // ---- helpers ----

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    static String sha1Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean truthy(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    // ---- home hosts, scenes, linkage rules, the phone's speed test ----

    static final String HOMEHOST = "/api/homehost/v1/host/";
    /** The bytes the network diagnosis' speed test reads in its 5 s (2.5 MB). */
    static final int SPEED_TEST_BYTES = 2621440;
    /** Per account (user): its scenes and its linkage rules by id, in the order they were added. */
    final Map<String, Map<String, JsonObject>> scenes = new HashMap<String, Map<String, JsonObject>>(),
            linkages = new HashMap<String, Map<String, JsonObject>>();
    /** Per home host: the sensors bridged to it (di to OCF device type). */
    final Map<String, Map<String, String>> bridged = new HashMap<String, Map<String, String>>();

    /** A sensor paired with home host oid, as the host reports it to the cloud; name as in upsert-bridgedname. */
    public synchronized void bridgeSensor(String oid, String di, String deviceType, String name) {
        if (!bridged.containsKey(oid)) {
            bridged.put(oid, new LinkedHashMap<String, String>());
        }
        bridged.get(oid).put(di, deviceType);
        devices.get(oid).settings.addProperty("bridged." + di, name);
    }

    /** Per home host: until when a post to its addSensor link keeps joining open, and its join records. */
    final Map<String, Long> joinUntil = new HashMap<String, Long>();
    final Map<String, JsonArray> joinRecords = new HashMap<String, JsonArray>();

    /** Lock di asks to join home host oid: while joining is open it is recorded and becomes the host owner's (new-api) lock. */
    public synchronized boolean joinLock(String oid, String di, String name) {
        if (!joinUntil.containsKey(oid) || System.currentTimeMillis() > joinUntil.get(oid)) {
            return false;
        }
        JsonObject r = new JsonObject();
        r.addProperty("di", di);
        r.addProperty("deviceType", "oic.d.smartlock");
        r.addProperty("time", System.currentTimeMillis());
        joinRecords.get(oid).add(r);
        addOcfLock(devices.get(oid).owner, di, name);
        return true;
    }

    /** Host oid's join records of deviceType from the last seconds. */
    JsonArray joinRecords(String oid, String deviceType, String seconds) {
        JsonArray all = new JsonArray();
        for (JsonElement e : joinRecords.getOrDefault(oid, new JsonArray())) {
            JsonObject r = e.getAsJsonObject();
            if (deviceType.equals(r.get("deviceType").getAsString())
                    && r.get("time").getAsLong() > System.currentTimeMillis() - 1000L * Integer.parseInt(seconds)) {
                all.add(r);
            }
        }
        return all;
    }

    /** Home host oid goes off line (false) or back on line: its status, which its resource's state follows. */
    public synchronized void setHostOnline(String oid, boolean online) {
        devices.get(oid).state.addProperty("status", online ? 1 : 0);
    }

    /** Adds a scene to user's account (as the cloud gives each account its Away/Home scenes); returns its id. */
    public synchronized String addScene(String user, String type, String name, JsonArray members) {
        return newScene(account(user), type, name, members).get("id").getAsString();
    }

    /** user's linkage rules as kept. */
    public synchronized List<JsonObject> linkages(String user) {
        return new ArrayList<JsonObject>(kept(linkages, account(user)).values());
    }

    static Map<String, JsonObject> kept(Map<String, Map<String, JsonObject>> all, Account a) {
        if (!all.containsKey(a.user)) {
            all.put(a.user, new LinkedHashMap<String, JsonObject>());
        }
        return all.get(a.user);
    }

    static JsonObject link(String href) {
        JsonObject l = new JsonObject();
        l.addProperty("href", href);
        return l;
    }

    JsonObject newScene(Account a, String type, String name, JsonArray members) {
        String id = "scene" + nextId++;
        JsonObject s = new JsonObject(), embedded = new JsonObject(), links = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("name", name);
        s.addProperty("type", type);
        embedded.add("sceneMembers", members == null ? new JsonArray() : members);
        s.add("embedded", embedded);
        links.add("self", link("api/scene/v1/scenes/" + id));
        links.add("excute", link("api/scene/v1/scenes/" + id + "/execute"));
        links.add("delete", link("api/scene/v1/scenes/" + id));
        s.add("links", links);
        kept(scenes, a).put(id, s);
        return s;
    }

    /** The home host resource: on line while the device's status is 1, with the sensors bridged to it. */
    JsonObject homeHost(Device d) {
        JsonObject h = new JsonObject(), info = new JsonObject(), embedded = new JsonObject(), links = new JsonObject();
        JsonArray sensors = new JsonArray();
        h.addProperty("oid", d.oid);
        h.addProperty("pi", d.oid);
        h.addProperty("state", d.state.get("status").getAsInt() == 1 ? "ON" : "OFF");
        info.addProperty("deviceType", d.type);
        info.addProperty("name", d.name);
        h.add("info", info);
        Map<String, String> mine = bridged.containsKey(d.oid) ? bridged.get(d.oid) : new HashMap<String, String>();
        for (Map.Entry<String, String> e : mine.entrySet()) {
            JsonObject s = new JsonObject(), si = new JsonObject();
            s.addProperty("di", e.getKey());
            s.addProperty("bridgepi", d.oid);
            s.add("state", h.get("state"));
            si.addProperty("deviceType", e.getValue());
            si.add("name", d.settings.get("bridged." + e.getKey()));
            s.add("info", si);
            sensors.add(s);
        }
        embedded.add("sensors", sensors);
        h.add("_embedded", embedded);
        links.add("self", link(HOMEHOST + d.oid));
        links.add("addSensor", link(url() + HOMEHOST + d.oid + "/sensors"));   // a post opens joining (joinLock)
        h.add("_links", links);
        return h;
    }

    /**
     * The APIs the app reads without the {"status",...} envelope: /appSpeedTest (SPEED_TEST_BYTES
     * zero bytes), the home host resource, scenes (list, add, delete, execute, update, members) and linkage rules
     * (list, add, get, set, delete), each kept per account. Errors answer {"code","msg"}.
     */
    boolean bare(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (path.equals("/appSpeedTest")) {
            ex.sendResponseHeaders(200, SPEED_TEST_BYTES);
            ex.getResponseBody().write(new byte[SPEED_TEST_BYTES]);
            ex.close();
            return true;
        }
        boolean scene = path.startsWith("/api/scene/v1/scenes"), linkage = path.startsWith("/api/linkage/v1/linkages");
        if (!scene && !linkage && !path.startsWith(HOMEHOST)) {
            return false;
        }
        String body = readAll(ex.getRequestBody()).toString("UTF-8").trim();
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && !p.containsKey("access_token")) {
            p.put("access_token", auth.substring(7));
        }
        String[] seg = path.split("/");   // "", api, scene|linkage|homehost, v1, scenes|linkages|host, id, execute
        String id = seg.length > 5 ? seg[5] : null;
        JsonElement r = null;
        int http = 200;
        try {
            JsonObject sent = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            synchronized (this) {
                if (scene || linkage) {
                    iftttCalls.add(method + " " + path + " " + sent);
                }
                Account a = me(p);
                Map<String, JsonObject> mine = kept(scene ? scenes : linkages, a);
                if (!scene && !linkage) {
                    r = method.equals("GET") && seg.length == 6 ? homeHost(device(a, id, true)) : null;
                    if (method.equals("POST") && seg.length == 7 && seg[6].equals("sensors")) {   // joining open for 60 s
                        device(a, id, false);
                        joinUntil.put(id, System.currentTimeMillis() + 60000);
                        joinRecords.putIfAbsent(id, new JsonArray());
                        r = sent;
                    } else if (method.equals("GET") && seg.length == 7 && seg[6].equals("joinrecord")) {
                        device(a, id, true);
                        r = joinRecords(id, p.get("devicetype"), p.get("time"));
                    }
                } else if (id == null && method.equals("GET")) {
                    JsonArray all = new JsonArray();
                    for (JsonObject o : mine.values()) {
                        all.add(o);
                    }
                    JsonObject o = new JsonObject(), links = new JsonObject();
                    o.add(scene ? "scenes" : "linkages", all);
                    links.add("self", link(path.substring(1)));
                    links.add(scene ? "addScene" : "addLinkage", link(path.substring(1)));
                    o.add("links", links);
                    r = o;
                } else if (id == null && method.equals("POST")) {
                    if (scene) {
                        r = newScene(a, "Custom", sent.has("n") ? sent.get("n").getAsString() : "", sent.has("sceneMembers") ? sent.getAsJsonArray("sceneMembers") : null);
                    } else {
                        sent.addProperty("id", "linkage" + nextId++);
                        mine.put(sent.get("id").getAsString(), sent);
                        r = sent;
                    }
                } else if (id != null && !mine.containsKey(id)) {
                    throw new ApiError(ERR_NOT_FOUND, "no such " + (scene ? "scene" : "linkage") + ": " + id);
                } else if (method.equals("DELETE") && seg.length == 6) {
                    r = mine.remove(id);
                } else if (method.equals("GET") && seg.length == 6) {
                    r = mine.get(id);
                } else if (method.equals("PUT") && linkage && seg.length == 6) {
                    sent.addProperty("id", id);
                    mine.put(id, sent);
                    r = sent;
                } else if (method.equals("POST") && scene && seg.length == 7 && seg[6].equals("execute")) {
                    JsonObject run = new JsonObject();
                    run.addProperty("id", id);
                    run.addProperty("members", mine.get(id).getAsJsonObject("embedded").getAsJsonArray("sceneMembers").size());
                    run.addProperty("ts", System.currentTimeMillis());
                    mine.get(id).add("lastrun", run);
                    r = run;
                } else if (scene && (method.equals("PUT") && seg.length == 6 || method.equals("GET") && seg.length == 7 && seg[6].equals("members"))) {
                    r = sceneSetOrMembers(mine.get(id), sent, method.equals("PUT"));
                }
            }
            if (r == null) {
                throw new ApiError(404, "no such api: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            int code = e instanceof ApiError ? ((ApiError) e).code : ERR_BAD_PARAM;
            http = code == ERR_TOKEN ? 401 : code == 404 || code == ERR_NOT_FOUND ? 404 : code == ERR_FORBIDDEN ? 403 : 400;
            JsonObject err = new JsonObject();
            err.addProperty("code", code);
            err.addProperty("msg", e.getMessage());
            r = err;
        }
        byte[] bytes = r.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
        return true;
    }

    // ---- the older screens' requests (old camera list, camera alarms, security-host list) ----

    /** Camera alarms of the old caution list by camera oid, newest first: ccid, ts (epoch ms), state (1 unread), imageurls. */
    final Map<String, List<JsonObject>> cameraCautions = new HashMap<String, List<JsonObject>>();

    /** A camera raises an alarm with snapshot urls; returns its ccid. */
    public synchronized String addCameraCaution(String oid, long ts, String... imageUrls) {
        JsonObject c = new JsonObject();
        String ccid = "cc" + (nextId++);
        c.addProperty("ccid", ccid);
        c.addProperty("ts", ts);
        c.addProperty("state", 1);
        JsonArray urls = new JsonArray();
        for (String u : imageUrls) {
            urls.add(u);
        }
        c.add("imageurls", urls);
        if (!cameraCautions.containsKey(oid)) {
            cameraCautions.put(oid, new ArrayList<JsonObject>());
        }
        cameraCautions.get(oid).add(0, c);
        return ccid;
    }

    /** The state (1 unread, 0 read) of an alarm, or -1 when there is none with that ccid. */
    public synchronized int cameraCautionState(String ccid) {
        JsonObject c = cameraCaution(ccid);
        return c == null ? -1 : c.get("state").getAsInt();
    }

    JsonObject cameraCaution(String ccid) {
        for (List<JsonObject> list : cameraCautions.values()) {
            for (JsonObject c : list) {
                if (c.get("ccid").getAsString().equals(ccid)) {
                    return c;
                }
            }
        }
        return null;
    }

    JsonElement legacyCameras(String path, Map<String, String> p) {
        JsonArray out = new JsonArray();
        if (path.equals("/api/list-camera")) {              // the account's own cameras, as the old list shows them
            Account a = me(p);
            for (Device d : devices.values()) {
                if (a.user.equals(d.owner) && "1".equals(d.odm)) {
                    JsonObject c = new JsonObject();
                    c.addProperty("oid", d.oid);
                    c.addProperty("name", d.name);
                    c.addProperty("type", d.type);
                    JsonObject cloudSetting = d.settings.has("cloudStorageSetting") ? d.settings.getAsJsonObject("cloudStorageSetting").deepCopy()
                            : new JsonObject();   // what set-cloud-storage-setting stored; none: off, never bought (expire -1)
                    if (!cloudSetting.has("enabled")) {
                        cloudSetting.addProperty("enabled", false);
                    }
                    if (!cloudSetting.has("expire")) {
                        cloudSetting.addProperty("expire", -1);
                    }
                    c.add("cloudStorageSetting", cloudSetting);
                    out.add(c);
                }
            }
            return out;
        } else if (path.equals("/api/list-camera-state")) { // state of each cid asked for, with its unread alarms
            Account a = me(p);
            for (String cid : req(p, "cids").split(",")) {
                JsonObject st = device(a, cid, true).state.deepCopy();
                int unread = 0;
                List<JsonObject> list = cameraCautions.get(cid);
                for (JsonObject c : list == null ? new ArrayList<JsonObject>() : list) {
                    unread += c.get("state").getAsInt() == 1 ? 1 : 0;
                }
                st.addProperty("cautions", unread);
                out.add(st);
            }
            return out;
        } else if (path.equals("/api/list-camera-cautions")) { // a camera's alarms from ts_start on
            device(me(p), req(p, "cid"), true);
            long from = p.containsKey("ts_start") && !p.get("ts_start").isEmpty() ? Long.parseLong(p.get("ts_start")) : 0;
            List<JsonObject> list = cameraCautions.get(p.get("cid"));
            for (JsonObject c : list == null ? new ArrayList<JsonObject>() : list) {
                if (c.get("ts").getAsLong() >= from) {
                    out.add(c);
                }
            }
            return out;
        } else if (path.equals("/api/notify-camera-caution")) { // an alarm was seen
            me(p);
            JsonObject c = cameraCaution(req(p, "ccid"));
            if (c == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such caution");
            }
            c.addProperty("state", 0);
            return c;
        } else if (path.equals("/api/set-camera-fwrefresh")) {  // update a camera to a firmware release: queued for the camera
            Device d = device(me(p), req(p, "cid"), false);
            JsonObject cmd = toJson(p, true);
            cmd.addProperty("cmd", "set-camera-fwrefresh");
            cmd.addProperty("ts", System.currentTimeMillis());
            d.commands.add(cmd);
            return cmd;
        } else if (path.equals("/api/sechost/list-sechost")) {   // the account's security hosts
            Account a = me(p);
            for (Device d : devices.values()) {
                if (a.user.equals(d.owner) && "sechost".equals(d.type)) {
                    JsonObject h = new JsonObject();
                    h.addProperty("oid", d.oid);
                    h.addProperty("name", d.name);
                    h.addProperty("type", d.type);
                    h.addProperty("odm", Integer.parseInt(d.odm));
                    h.addProperty("onlinestatus", d.state.get("status").getAsInt());
                    h.addProperty("defencestatus", d.settings.has("defencestatus") ? d.settings.get("defencestatus").getAsInt() : 0);
                    out.add(h);
                }
            }
            return out;
        } else if (path.equals("/api/sechost/set-sechost-defence")) {
            Device d = device(me(p), req(p, "oid"), false);
            d.settings.addProperty("defencestatus", Integer.parseInt(req(p, "status")));
            return new JsonObject();
        } else if (path.equals("/api/emc/list-emc-summary") && p.containsKey("oid")) {   // the summary names the device it is for
            JsonObject r = emc("list-emc-summary", me(p), p).getAsJsonObject();
            JsonObject target = new JsonObject();
            target.addProperty("oid", p.get("oid"));
            r.add("target", target);
            return r;
        }
        return null;
    }

    // ---- locks ----

    /** A lock's (or a gateway's locks') oid to the url of the lock server that serves it. */
    final Map<String, String> lockServers = new HashMap<String, String>();

    /** The lock oid (or every lock joining gateway oid) is served by the lock server at url. */
    public synchronized void setLockServer(String oid, String url) {
        lockServers.put(oid, url);
    }

    /** A lock server's /api/register: lock oid, served from url, is bound to user's account. */
    public synchronized void registerLock(String user, String oid, String url) {
        account(user);
        Device d = devices.get(oid);
        if (d != null && d.owner != null && !d.owner.equals(user)) {
            throw new ApiError(ERR_FORBIDDEN, "device bound to another account");
        }
        if (d == null) {
            addDevice(user, oid, "lock", oid);
        }
        devices.get(oid).owner = user;
        lockServers.put(oid, url);
    }

    boolean isLock(String oid) {
        return devices.containsKey(oid) && "21".equals(devices.get(oid).odm);
    }

    /** A lock's url in the device list is its lock server's. */
    void lockUrl(Device d, JsonObject h) {
        if (lockServers.containsKey(d.oid)) {
            h.addProperty("url", lockServers.get(d.oid));
        }
    }

    /** getServerUrl (proxyid, lockid): the lock's server; a lock's own api is its server's, not the cloud's (null). */
    JsonElement serverUrl(String path, Map<String, String> p) {
        if (!path.equals("/api/getServerUrl")) {
            return null;
        }
        String url = lockServers.containsKey(p.get("lockid")) ? lockServers.get(p.get("lockid")) : lockServers.get(p.get("proxyid"));
        if (url == null) {
            throw new ApiError(ERR_NOT_FOUND, "no lock server for " + p.get("lockid"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("url", url);
        return r;
    }

    /** A lock on the new (OCF) lock api, odm 62, of user's account. */
    public synchronized void addOcfLock(String user, String oid, String name) {
        addDevice(user, oid, "lock", name);
        devices.get(oid).odm = "62";
    }

    /**
     * A new-api lock as the home-host api serves it (bare JSON, no envelope): GET
     * /api/homehost/v1/sensor/<oid> answers its links, DELETE on its delete link unbinds it, and
     * its getLockBriefing link (.../<oid>/brief) answers its brief, and each of its other
     * links (.../<oid>/<link name>) is answered from its kept state (ocfLockLink).
     * False for any other request.
     */
    boolean ocfLock(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), prefix = "/api/homehost/v1/sensor/";
        JsonElement r = new JsonObject();
        int http = 200;
        synchronized (this) {
            Device d = path.startsWith(prefix) ? devices.get(path.substring(prefix.length()).split("/")[0]) : null;
            if (d == null || !"62".equals(d.odm)) {
                return false;
            }
            try {
                Map<String, String> p = params(ex);
                device(me(p), d.oid, false);
                if (path.endsWith("/brief")) {   // its getLockBriefing link
                    r = ocfLockBrief(d, p);
                } else if (!path.equals(prefix + d.oid)) {   // one of its other links
                    r = ocfLockLink(d, path.substring(path.lastIndexOf('/') + 1), p);
                } else if ("DELETE".equals(ex.getRequestMethod())) {
                    d.owner = null;
                    removeInvites(d.oid, null, null);
                } else {
                    JsonObject links = new JsonObject(), href = new JsonObject();
                    href.addProperty("href", url() + path);
                    links.add("self", href);
                    links.add("delete", href);
                    links.add("getLockBriefing", link(url() + path + "/brief"));
                    for (String name : OCF_LOCK_LINKS) {
                        links.add(name, link(url() + path + "/" + name));
                    }
                    r.getAsJsonObject().add("_links", links);
                }
            } catch (ApiError e) {
                http = 403;
                r = new JsonObject();
                r.getAsJsonObject().addProperty("code", e.code);
                r.getAsJsonObject().addProperty("msg", e.getMessage());
            }
        }
        byte[] bytes = r.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
        return true;
    }

    // ---- routers ----

    /** Routers bound through the router stand-in (oid to the router): getrotdev answers from their state. */
    final Map<String, RouterDevice> routers = new HashMap<String, RouterDevice>();

    /**
     * A router reports that it was bound: by the account whose access token (or name) the app gave it as
     * UserName. The router joins that account's devices; an unknown user binds nothing here.
     */
    public synchronized void routerBound(String userOrToken, RouterDevice router) {
        String user = tokens.containsKey(userOrToken) ? tokens.get(userOrToken) : userOrToken;
        if (!accounts.containsKey(user)) {
            return;
        }
        addDevice(user, router.oid, "router", router.hostname());
        routers.put(router.oid, router);
    }

    /** /api/v2/getrotdev (at the router host's url): the bound router as it reports itself, with its remote connector. */
    JsonElement routerDev(String path, Map<String, String> p) {
        if (!path.equals("/api/v2/getrotdev")) {
            return null;
        }
        Device d = devices.get(req(p, "oid"));
        RouterDevice router = d == null || d.owner == null ? null : routers.get(d.oid);
        if (router == null) {
            throw new ApiError(ERR_NOT_FOUND, "no such router");
        }
        return router.cloudState(d.odm);
    }

    // ---- a camera's settings as get-host-info returns them, its stream token, off-line cameras ----

    /** Error a camera answers through the cloud while it is off line (AppErrorListener: 8000/8001). */
    public static final int ERR_CAMERA_OFFLINE = 8000;
    /** The address of the phone whose request the current thread serves. */
    final ThreadLocal<String> peer = new ThreadLocal<String>();
    /** Stream tokens handed out: token to the camera's oid. */
    final Map<String, String> streamTokens = new HashMap<String, String>();

    /** The camera oid goes on line (status 1) or off line (0), as it would report to the cloud. */
    public synchronized void setCameraOnline(String oid, boolean online) {
        devices.get(oid).state.addProperty("status", online ? 1 : 0);
    }

    /**
     * The camera reports its LAN address ("host" or "host:port", e.g. a CameraLan stand-in's
     * address()) and the public address it reaches the cloud from; a phone asking from that same
     * address is on the camera's LAN.
     */
    public synchronized void setCameraLan(String oid, String address, String publicAddress) {
        devices.get(oid).state.addProperty("localip", address);
        devices.get(oid).state.addProperty("remoteaddr", publicAddress);
    }

    /** The camera reports the MAC address of its LAN's gateway (a phone behind the same gateway is on its LAN). */
    public synchronized void setCameraGateway(String oid, String gwmac) {
        devices.get(oid).state.addProperty("gwmac", gwmac);
    }

    /** The camera reports where it records: type "0" its card, "1" a NAS share at path ("//ip/share"). */
    public synchronized void setCameraStorage(String oid, String type, String path) {
        JsonObject storage = part(devices.get(oid).settings, "storageSetting");
        storage.addProperty("type", type);
        storage.addProperty("path", path);
    }

    /** A cloud storage package (keeping reservedays of recordings) runs for the camera from now on for days. */
    public synchronized void addCloudPackage(String oid, int reservedays, int days) {
        Device d = devices.get(oid);
        JsonObject pkg = new JsonObject();
        long start = System.currentTimeMillis() / 1000;
        pkg.addProperty("reservedays", reservedays);
        pkg.addProperty("start", start);
        pkg.addProperty("end", start + days * 86400L);
        JsonArray all = validities(d, true);
        all.add(pkg);
        d.settings.add("cloudValiditys", all);
        part(d.settings, "cloudStorageSetting").addProperty("expire", (start + days * 86400L) * 1000);
    }

    /** The camera's state as get-host-info answers it (its config is settings(oid)). */
    public synchronized JsonObject cameraState(String oid) {
        return devices.get(oid).state.deepCopy();
    }

    /** Whether token is a stream token the cloud handed out for the camera oid. */
    public synchronized boolean streamTokenValid(String oid, String token) {
        return token != null && oid.equals(streamTokens.get(token));
    }

    /** A camera's settings as it reports them before any change (odm 1). */
    void cameraDefaults(Device d) {
        if (!"1".equals(d.odm)) {
            return;
        }
        JsonObject c = d.settings;
        c.addProperty("susceptiveness", 3);
        c.add("motiondetectSetting", schedule(false));
        c.add("storageSetting", schedule(true));
        c.getAsJsonObject("storageSetting").addProperty("type", "0");
        c.getAsJsonObject("storageSetting").addProperty("path", "");
        c.getAsJsonObject("storageSetting").addProperty("quality", 4);
        c.add("cloudStorageSetting", schedule(false));
        c.getAsJsonObject("cloudStorageSetting").addProperty("pristrategy", 1);
        c.add("sounddetectSetting", JsonParser.parseString("{enabled:false,susceptiveness:3}"));
        c.add("humandetectSetting", JsonParser.parseString("{enabled:false}"));
        c.add("videoSetting", JsonParser.parseString("{brightness:50,mirror:0,nightmode:1}"));
        c.add("audioSetting", JsonParser.parseString("{volume:100,enable:1}"));
        c.add("voicereminderSetting", JsonParser.parseString("{enable:1}"));
        c.add("wiFistrength", JsonParser.parseString("{enable:0}"));
        d.state.addProperty("zoneindex", 12);
        d.state.addProperty("rtspliveprompt", 1);
        d.state.addProperty("iVideoStatus", 0);
        d.state.addProperty("newmodebtndef", 1);
    }

    /** A setting with its three time rules: 0 all day, 1 and 2 periods (off). */
    static JsonObject schedule(boolean enabled) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        JsonArray t = new JsonArray();
        String[][] rules = {{"00:00:00-23:59:59", "1,2,3,4,5,6,7"}, {"08:00:00-18:00:00", "1,2,3,4,5"}, {"18:00:00-23:00:00", "6,7"}};
        for (int i = 0; i < 3; i++) {
            t.add(JsonParser.parseString("{id:" + i + ",enabled:" + (i == 0) + ",daypart:'" + rules[i][0] + "',weekdays:'" + rules[i][1] + "'}"));
        }
        o.add("triggers", t);
        return o;
    }

    /** The camera, unless it is off line: then the error a camera's request gets. */
    static Device online(Device d) {
        if (d.state.has("status") && d.state.get("status").getAsInt() == 0) {
            throw new ApiError(ERR_CAMERA_OFFLINE, "camera offline");
        }
        return d;
    }

    /** Sets the rules of setting o from trigger0..2, daypart1/2 and weekdays1/2 (or a posted list). */
    static void triggers(JsonObject o, Map<String, String> p) {
        JsonArray t = o.has("triggers") ? o.getAsJsonArray("triggers") : schedule(false).getAsJsonArray("triggers");
        for (JsonElement e : t) {
            JsonObject r = e.getAsJsonObject();
            int id = r.get("id").getAsInt();
            if (p.containsKey("trigger" + id)) {
                r.addProperty("enabled", truthy(p.get("trigger" + id)));
            }
            for (String k : new String[]{"daypart", "weekdays"}) {
                if (id > 0 && p.containsKey(k + id)) {
                    r.addProperty(k, p.get(k + id));
                }
            }
        }
        o.add("triggers", p.containsKey("triggers") ? JsonParser.parseString(p.get("triggers")) : t);
    }

    static JsonObject part(JsonObject config, String key) {
        if (!config.has(key) || !config.get(key).isJsonObject()) {
            config.add(key, new JsonObject());
        }
        return config.getAsJsonObject(key);
    }

    /**
     * A set request changes the camera's fields that get-host-info returns (config and state);
     * answers the changed part, or null for a request that is no camera setting here.
     */
    JsonElement cameraSet(Device d, String api, Map<String, String> p) {
        JsonObject c = d.settings, part;
        String on = p.get("enabled");
        if (api.equals("set-motiondetect-setting") || api.equals("set-cloud-storage-setting") || api.equals("set-storage-setting")) {
            part = part(c, api.equals("set-motiondetect-setting") ? "motiondetectSetting" : api.equals("set-storage-setting") ? "storageSetting" : "cloudStorageSetting");
            if (on != null) {
                part.addProperty("enabled", truthy(on));
            }
            triggers(part, p);
            if (p.containsKey("quality")) {
                part.addProperty("quality", Integer.parseInt(p.get("quality")));
            }
            if (p.containsKey("pristrategy")) {
                part.addProperty("pristrategy", Integer.parseInt(p.get("pristrategy")));
            }
            if (api.equals("set-storage-setting")) {   // "type" is the camera's model; the storage type is "storetype"
                part.addProperty("trigger", truthy(p.get("writeontrigger")) ? 2 : 0);
                if (p.containsKey("recordmode")) {
                    part.addProperty("mode", Integer.parseInt(p.get("recordmode")));
                }
                if (p.containsKey("storetype")) {
                    part.addProperty("type", p.get("storetype"));
                }
                if (p.containsKey("naspath")) {
                    part.addProperty("path", p.get("naspath"));
                }
                d.state.addProperty("dlnastatus", truthy(p.get("dlna")) ? 1 : 0);
            }
        } else if (api.equals("set-alarm-setting")) {
            part = part(c, "motiondetectSetting");
            part.addProperty("enabled", truthy(p.get("motiondetect_enable")));
            part(c, "sounddetectSetting").addProperty("enabled", truthy(p.get("sounddetect_enable")));
            part(c, "humandetectSetting").addProperty("enabled", truthy(p.get("humandetect_enable")));
            triggers(part, p);
        } else if (api.equals("set-susceptiveness") || api.equals("set-alarm-susceptiveness")) {
            c.addProperty("susceptiveness", Integer.parseInt(p.containsKey("level") ? p.get("level") : p.get("motion")));
            if (p.containsKey("sound")) {
                part(c, "sounddetectSetting").addProperty("susceptiveness", Integer.parseInt(p.get("sound")));
            }
            part = c;
        } else if (api.equals("set-media-setting")) {   // flip: mirror bits, infrared: night mode, micvolume: microphone
            part = part(c, "videoSetting");
            String[][] keys = {{"flip", "videoSetting", "mirror"}, {"infrared", "videoSetting", "nightmode"},
                    {"quality", "videoSetting", "quality"}, {"micvolume", "audioSetting", "volume"}};
            for (String[] k : keys) {
                if (p.containsKey(k[0])) {
                    part(c, k[1]).addProperty(k[2], Integer.parseInt(p.get(k[0])));
                }
            }
        } else if (api.equals("set-voice-reminder") || api.equals("set-wifistrength")) {
            part = part(c, api.equals("set-wifistrength") ? "wiFistrength" : "voicereminderSetting");
            part.addProperty("enable", truthy(on) ? 1 : 0);
        } else if (api.equals("set-timezone")) {   // zone id n is GMT+(n-12):00 (res timezone_id / timezone_GMT)
            int zone = Integer.parseInt(req(p, "timezone"));
            d.state.addProperty("zoneindex", zone);
            d.state.addProperty("localtz", (zone - 12) * 3600);
            part = d.state;
        } else if (api.equals("set-anylock") || api.equals("set-shade") || api.equals("set-ivideo-status")
                || api.equals("set-modebtn-def") || api.equals("set-service-enabled")) {
            String key = api.equals("set-anylock") ? "anylock" : api.equals("set-shade") ? "shade"
                    : api.equals("set-ivideo-status") ? "iVideoStatus" : api.equals("set-modebtn-def") ? "newmodebtndef" : req(p, "service");
            if (key.equals("anylock") || key.equals("shade")) {
                d.state.addProperty(key, truthy(on));
            } else {
                d.state.addProperty(key, Integer.parseInt(key.equals("newmodebtndef") ? req(p, "mode") : on));
            }
            part = d.state;
        } else {
            return null;
        }
        return part;
    }

    /**
     * A stream token for the camera asked: reqtype 0 (play the camera's LAN stream, localurl) when
     * the phone asks from the camera's public address, else 1 through the relay, whose far end
     * (reqserver, host:port) is the camera's stream; a camera that reported no LAN address cannot
     * be reached.
     */
    JsonObject streamToken(Device d, Map<String, String> p) {
        online(d);
        String lan = d.state.has("localip") ? d.state.get("localip").getAsString() : "";
        if (lan.isEmpty()) {
            throw new ApiError(ERR_NOT_FOUND, "camera stream not reachable");
        }
        String token = randomHex(8);
        streamTokens.put(token, d.oid);
        JsonObject r = new JsonObject(), url = new JsonObject();
        r.addProperty("token", token);
        String remote = d.state.has("remoteaddr") ? d.state.get("remoteaddr").getAsString() : "";
        r.addProperty("reqtype", remote.equals(peer.get()) ? 0 : 1);
        r.addProperty("reqserver", lan.contains(":") ? lan : lan + ":80");
        url.addProperty("localurl", "http://" + lan + "/live/" + ("1".equals(p.get("stream")) ? "sub" : "main"));
        r.add("streamUrl", url);
        return r;
    }

    /** Starts the server: java standin.CloudServer [port] [user password]... */
    public static void main(String[] args) throws Exception {
        CloudServer s = new CloudServer();
        for (int i = 1; i + 1 < args.length; i += 2) {
            s.addAccount(args[i], args[i + 1]);
        }
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CloudServer at " + s.url() + new Gson().toJson(s.accounts.keySet()));
    }

    // ---- privacy answers ----

    /** The privacy policy version that server-info publishes (a test raises it to publish a new one). */
    public volatile String privacyVersion = "1";

    /** /api/privacy/set: a consent keeps the version it was given for. */
    void privacyAgreed(Account a, Map<String, String> p) {
        if (truthy(p.get("agree")) && p.get("version") != null) {
            a.privacy.addProperty("agreedversion", p.get("version"));
        }
    }

    /** /api/privacy/check: the account's agreed version against the published one, with their pages. */
    JsonObject privacyCheck(Account a) {
        String agreed = a.privacy.has("agreedversion") ? a.privacy.get("agreedversion").getAsString() : "";
        String recent = privacyVersion;
        JsonObject r = new JsonObject();
        r.addProperty("upgrade", versionNumber(agreed) < versionNumber(recent) ? 1 : 0);
        r.addProperty("agreedversion", agreed);
        r.addProperty("agreedversionurl", agreed.isEmpty() ? "" : privacyPage(agreed));
        r.addProperty("recentversion", recent);
        r.addProperty("recentversionurl", privacyPage(recent));
        return r;
    }

    String privacyPage(String version) {
        return serverInfo().get("privacyUrl").getAsString() + "/privacy?version=" + version;
    }

    static int versionNumber(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- cloud purchase, camera messages, recordings ----

    /** Prepaid cards: card number to {pwd, pkgid, used}. */
    final Map<String, JsonObject> cards = new HashMap<String, JsonObject>();

    /** A prepaid card for storage package pkgid, redeemable once with its password. */
    public synchronized void addPrepaidCard(String cardno, String password, String pkgid) {
        JsonObject c = new JsonObject();
        c.addProperty("pwd", password);
        c.addProperty("pkgid", pkgid);
        c.addProperty("used", false);
        cards.put(cardno, c);
    }

    /** A camera reports an event with its pictures: ext is the JSON text of the event's images/thumbs. */
    public synchronized String addMessage(String user, String oid, int cate, int action, String title, String ext) {
        String id = addMessage(user, oid, cate, action, title);
        account(user).messages.get(0).getAsJsonObject("params").addProperty("ext", ext);
        if (action == 6010) {
            helloFields(account(user).messages.get(0), ext);
        } else {
            alarmFields(account(user).messages.get(0), ext);
        }
        return id;
    }

    /**
     * A new camera's zone and cloud storage as it reports them: its zone (here the machine's: localtz in s, zone
     * index n for GMT+(n-12)), cloud recording off (all-day and two timed rules), nothing bought (expire -1).
     */
    void cloudStorageDefaults(Device d) {
        if (!"1".equals(d.odm)) {
            return;
        }
        int offset = java.util.TimeZone.getDefault().getRawOffset() / 1000;
        d.state.addProperty("localtz", offset);
        d.state.addProperty("zoneindex", 12 + offset / 3600);
        JsonObject c = d.settings.has("cloudStorageSetting") ? d.settings.getAsJsonObject("cloudStorageSetting") : new JsonObject();
        if (!c.has("triggers")) {
            c.addProperty("enabled", false);
            c.addProperty("pristrategy", 1);
            c.add("triggers", JsonParser.parseString("[{id:0,enabled:true,daypart:'00:00:00-23:59:59',weekdays:'1,2,3,4,5,6,7'},"
                    + "{id:1,enabled:false,daypart:'08:00:00-18:00:00',weekdays:'1,2,3,4,5'},{id:2,enabled:false,daypart:'18:00:00-23:00:00',weekdays:'6,7'}]"));
        }
        c.addProperty("expire", -1L);
        d.settings.add("cloudStorageSetting", c);
    }

    /** Redeems a prepaid card on the camera: its package's months are added to the camera's validity. */
    String cardPay(Device d, String cardno, String pwd) {
        JsonObject c = cardno == null ? null : cards.get(cardno);
        if (c == null || !c.get("pwd").getAsString().equals(pwd)) {
            throw new ApiError(ERR_NOT_FOUND, "wrong card number or password");
        }
        if (c.get("used").getAsBoolean()) {
            throw new ApiError(ERR_FORBIDDEN, "card already used");
        }
        c.addProperty("used", true);
        return extendValidity(d, c.get("pkgid").getAsString()).get("subject").getAsString();
    }

    /** Adds package pkgid's months after the camera's last validity (or from now); the camera's cloud storage expires at its end. */
    JsonObject extendValidity(Device d, String pkgid) {
        JsonObject pkg = null;
        for (JsonElement k : storagePkgs) {
            pkg = k.getAsJsonObject().get("id").getAsString().equals(pkgid) ? k.getAsJsonObject() : pkg;
        }
        JsonArray all = validities(d, true);
        long start = Math.max(System.currentTimeMillis() / 1000, all.size() == 0 ? 0 : all.get(all.size() - 1).getAsJsonObject().get("end").getAsLong());
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTimeInMillis(start * 1000);
        end.add(java.util.Calendar.MONTH, pkg.get("months").getAsInt());
        JsonObject v = new JsonObject();
        v.addProperty("pkgid", pkgid);
        v.addProperty("subject", pkg.get("subject").getAsString());
        v.addProperty("reservedays", pkg.get("reservedays").getAsInt());
        v.addProperty("start", start);
        v.addProperty("end", end.getTimeInMillis() / 1000);
        all.add(v);
        d.settings.add("cloudValiditys", all);
        d.settings.getAsJsonObject("cloudStorageSetting").addProperty("expire", end.getTimeInMillis());
        return v;
    }

    /** The camera's bought validities, oldest first: all of them, or those not yet ended. */
    JsonArray validities(Device d, boolean all) {
        JsonArray r = new JsonArray();
        if (d.settings.has("cloudValiditys")) {
            for (JsonElement v : d.settings.getAsJsonArray("cloudValiditys")) {
                if (all || v.getAsJsonObject().get("end").getAsLong() * 1000 > System.currentTimeMillis()) {
                    r.add(v);
                }
            }
        }
        return r;
    }

    /** The recordings that start in the asked span [startts, endts) (s); all of them when no span is asked. */
    static JsonArray inSpan(JsonArray groups, Map<String, String> p) {
        if (!p.containsKey("startts") || !p.containsKey("endts")) {
            return groups;
        }
        JsonArray r = new JsonArray();
        for (JsonElement g : groups) {
            long ts = g.getAsJsonObject().get("streamts").getAsLong();
            if (ts >= Long.parseLong(p.get("startts")) && ts < Long.parseLong(p.get("endts"))) {
                r.add(g);
            }
        }
        return r;
    }

    /** The days (yyyyMMdd, in the camera's zone, ascending) on which the camera's recordings start. */
    static JsonArray recordedDays(Device d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(new java.util.SimpleTimeZone(d.state.get("localtz").getAsInt() * 1000, "camera"));
        java.util.TreeSet<String> days = new java.util.TreeSet<String>();
        for (JsonElement g : d.settings.has("tsgroups") ? d.settings.getAsJsonArray("tsgroups") : new JsonArray()) {
            days.add(f.format(new Date(g.getAsJsonObject().get("streamts").getAsLong() * 1000)));
        }
        JsonArray r = new JsonArray();
        for (String day : days) {
            r.add(day);
        }
        return r;
    }

    /**
     * A recording as the player and the downloader read it: get-camera-tsinfos answers the stream's HLS
     * playlist, one segment per recording, served at /ts/{oid}/{stream}.ts as MPEG-TS null packets, one per
     * second recorded.
     */
    boolean servePlayback(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith("/cloud/get-camera-tsinfos") && !path.startsWith("/ts/")) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int http = 200;
        try {
            Map<String, String> p = params(ex);
            String oid = path.startsWith("/ts/") ? path.split("/")[2] : req(p, "oid");
            String stream = path.startsWith("/ts/") ? path.split("/")[3].replaceAll("\\.ts$", "") : req(p, "stream");
            JsonObject rec = null;
            synchronized (this) {
                p.put("oid", oid);
                for (JsonElement g : recorded(me(p), p, "tsgroups")) {
                    rec = g.getAsJsonObject().get("stream").getAsString().equals(stream) ? g.getAsJsonObject() : rec;
                }
            }
            if (rec == null) {
                throw new ApiError(ERR_NOT_FOUND, "no such recording");
            }
            long seconds = Math.max(1, rec.get("streamte").getAsLong() - rec.get("streamts").getAsLong());
            if (path.startsWith("/ts/")) {
                for (long i = 0; i < seconds; i++) {
                    byte[] packet = new byte[188];
                    Arrays.fill(packet, (byte) 0xff);
                    packet[0] = 0x47;
                    packet[1] = 0x1f;
                    packet[3] = 0x10;
                    out.write(packet);
                }
            } else {
                out.write(("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:" + seconds + ",\n"
                        + url() + "/ts/" + oid + "/" + stream + ".ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            http = 404;
            out.write(String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
        ex.getResponseHeaders().set("Content-Type", path.startsWith("/ts/") ? "video/mp2t" : "application/vnd.apple.mpegurl");
        ex.sendResponseHeaders(http, out.size());
        ex.getResponseBody().write(out.toByteArray());
        ex.close();
        return true;
    }

    // ---- a reset camera ----

    /** A reset camera reports its factory settings, as a new one does; the plans bought for it stay, the cloud holds them. */
    void factoryReset(Device d) {
        JsonObject old = d.settings;
        d.settings = new JsonObject();
        cameraDefaults(d);
        cloudStorageDefaults(d);
        if (old.has("cloudValiditys")) {
            d.settings.add("cloudValiditys", old.get("cloudValiditys"));
            part(d.settings, "cloudStorageSetting").add("expire", old.getAsJsonObject("cloudStorageSetting").get("expire"));
        }
    }

    // ---- hello clips ----

    /** The files (their bytes) of the cameras' hello clips (picture, video) by path, as they uploaded them; null: still uploading. */
    final Map<String, byte[]> helloFiles = new HashMap<String, byte[]>();

    /** Camera oid says hello: it uploads the clip's picture and video (null: not yet) and reports the message (6010) naming them. */
    public synchronized String addHelloClip(String user, String oid, String title, byte[] picture, byte[] video) {
        String path = "/hello/" + oid + "/" + (nextId++);
        helloFiles.put(path + ".jpg", picture);
        helloFiles.put(path + ".mp4", video);
        JsonObject ext = new JsonObject();
        ext.addProperty("imageurl", url() + path + ".jpg");
        ext.addProperty("videourl", url() + path + ".mp4");
        return addMessage(user, oid, 60, 6010, title, ext.toString());
    }

    /** A hello message carries its clip as the app reads it: picture, thumb and video from the camera's ext. */
    static void helloFields(JsonObject m, String ext) {
        JsonObject e = JsonParser.parseString(ext).getAsJsonObject(), image = new JsonObject();
        image.add("imageurl", e.get("imageurl"));
        m.add("imageUrl", e.get("imageurl"));
        m.add("thumbUrl", e.get("imageurl"));
        m.add("videoUrl", e.get("videourl"));
        m.add("imageEncrypt", image);   // the list's picture (plain: no encryptmethod)
    }

    /** Camera oid reports a motion alarm (5010) with the picture it uploaded and its thumbnail. */
    public synchronized String addAlarm(String user, String oid, String title, byte[] picture) {
        String path = "/alarm/" + oid + "/" + (nextId++);
        helloFiles.put(path + ".jpg", picture);
        helloFiles.put(path + "_thumb.jpg", picture);
        JsonObject ext = new JsonObject();
        ext.add("images", JsonParser.parseString("[\"" + url() + path + ".jpg\"]"));
        ext.add("thumbs", JsonParser.parseString("[\"" + url() + path + "_thumb.jpg\"]"));
        return addMessage(user, oid, 50, 5010, title, ext.toString());
    }

    /** An alarm carries its first picture and thumbnail as the app reads them (plain: no encryptmethod). */
    static void alarmFields(JsonObject m, String ext) {
        JsonObject e = JsonParser.parseString(ext).getAsJsonObject(), image = new JsonObject(), thumb = new JsonObject();
        if (!e.has("images") || e.getAsJsonArray("images").size() == 0) {
            return;
        }
        JsonElement picture = e.getAsJsonArray("images").get(0);
        JsonElement small = e.has("thumbs") && e.getAsJsonArray("thumbs").size() > 0 ? e.getAsJsonArray("thumbs").get(0) : picture;
        image.add("imageurl", picture);
        thumb.add("thumbs", small);
        m.add("imageUrl", picture);
        m.add("thumbUrl", small);
        m.add("imageEncrypt", image);
        m.add("thumbEncrypt", thumb);
    }

    /** Serves a hello clip's or an alarm's file the camera uploaded; one not (yet) uploaded is 404. */
    boolean serveHello(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/hello/") && !path.startsWith("/alarm/")) {
            return false;
        }
        byte[] file;
        synchronized (this) {
            file = helloFiles.get(path);
        }
        byte[] b = file == null ? new byte[0] : file;
        ex.sendResponseHeaders(file == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
        return true;
    }

    // ---- new-api lock brief ----

    /** Per new-api lock (oid): its state as it reports it, lockInfo and its state and alarm events, newest first. */
    final Map<String, JsonObject> ocfLockStates = new HashMap<String, JsonObject>();

    /** New-api lock oid's state (online, full power at first); a test sets what the lock itself reports. */
    public synchronized JsonObject ocfLockState(String oid) {
        if (!ocfLockStates.containsKey(oid)) {
            ocfLockStates.put(oid, JsonParser.parseString("{\"lockInfo\":{\"di\":\"" + oid + "\",\"state\":\"ON\",\"power\":100,"
                    + "\"signal\":80},\"stateEvent\":[],\"alarmEvent\":[],\"persons\":[],\"codes\":[],\"safeGohomeCfg\":[],"   // and its settings
                    + "\"fingerprintKidnapCfg\":[],\"fingerprintKidnapState\":0,\"passwordKidnapCfg\":{},\"passwordKidnapState\":0}").getAsJsonObject());
        }
        return ocfLockStates.get(oid);
    }

    /** The lock was opened by nickName at time (ms): its newest state event. */
    public synchronized void ocfLockOpened(String oid, long time, String nickName) {
        JsonObject e = new JsonObject(), person = new JsonObject();
        e.addProperty("eventId", "e" + nextId++);
        e.addProperty("di", oid);
        e.addProperty("timeStamp", time);
        e.addProperty("time", time);
        person.addProperty("nickName", nickName);
        e.add("person", person);
        JsonArray events = new JsonArray();
        events.add(e);
        events.addAll(ocfLockState(oid).getAsJsonArray("stateEvent"));
        ocfLockState(oid).add("stateEvent", events);
    }

    /** getLockBriefing: the lock's info with its newest eventNumber state and alarm events. */
    JsonObject ocfLockBrief(Device d, Map<String, String> p) {
        JsonObject r = ocfLockState(d.oid).deepCopy();
        int n = Integer.parseInt(req(p, "eventNumber"));
        for (String k : new String[]{"stateEvent", "alarmEvent"}) {
            while (r.getAsJsonArray(k).size() > n) {
                r.getAsJsonArray(k).remove(n);
            }
        }
        return r;
    }

    // ---- a new account's scenes, a scene's update and members, a router unbound at the cloud ----

    /** The scenes the cloud gives an account at sign-up: Away and Home, with no members yet. */
    void ownScenes(String user) {
        newScene(accounts.get(user), "Away", "Away", null);
        newScene(accounts.get(user), "Home", "Home", null);
    }

    /**
     * PUT api/scene/v1/scenes/{id} (set: the name as "n" and the whole member list) replaces the kept scene's name
     * and members and answers the scene; GET .../members answers its members ({"sceneMembers":[...]}).
     */
    static JsonObject sceneSetOrMembers(JsonObject scene, JsonObject sent, boolean set) {
        JsonObject embedded = scene.getAsJsonObject("embedded"), r = new JsonObject();
        if (!set) {
            r.add("sceneMembers", embedded.get("sceneMembers").deepCopy());
            return r;
        }
        if (sent.has("n")) {
            scene.addProperty("name", sent.get("n").getAsString());
        }
        if (sent.has("sceneMembers")) {
            embedded.add("sceneMembers", sent.getAsJsonArray("sceneMembers"));
        }
        return scene;
    }

    /**
     * After an /api/unbind-host that freed a router which reported its binding here (routerBound), the router is
     * told and is bound to no one, so that another account may bind it. Told outside the cloud's lock: a router's
     * Bind holds its own lock while it reports to the cloud.
     */
    void routerUnbound(String path, Map<String, String> p) {
        if (!path.equals("/api/unbind-host")) {
            return;
        }
        RouterDevice router;
        synchronized (this) {
            Device d = devices.get(p.get("oid"));
            router = d == null || d.owner != null ? null : routers.remove(d.oid);
        }
        if (router != null) {
            router.unbound();
        }
    }

    // ---- new-api lock links ----

    /** The links a new-api lock answers besides self, delete and getLockBriefing, each at .../<oid>/<name>. */
    static final String[] OCF_LOCK_LINKS = {"getLockPersonAndCode", "getLockPerson", "getLockCode", "addLockPerson",
            "updateLockPerson", "delLockPerson", "setCodeBinding", "getSafeGoHomeCfgAndPerson", "getSafegohomeCfg",
            "addSafegohomeCfg", "updateSafegohomeCfg", "delSafegohomeCfg", "getKidnapAlarmCfg", "getFingerprintKidnapCfg",
            "addFingerprintKidnapCfg", "updateFingerprintKidnapCfg", "delFingerprintKidnapCfg", "setFingerprintKidnapEnable",
            "getPasswordKidnapCfg", "addPasswordKidnapCfg", "updatePasswordKidnapCfg", "delPasswordKidnapCfg", "setPasswordKidnapEnable",
            "getLockAlarmEvent", "getLockStateEvent", "setPushEnable", "setReadflag", "setLockMode", "getRscuploadToken"};

    /**
     * A new-api lock's link name (the name tells the operation), asked with p (query and body), answered
     * from and kept in its state (ocfLockState): persons (personId, nickName, pictureIndex, pictureUrl, keys [{type, index}]), the
     * keys it reports (codes), safe-go-home rules (shortId, insname, time, repeat, enable, personIds),
     * fingerprint duress items (itemId), the duress password settings and both duress switches, its mode
     * and push switches (lockInfo.ext) and its events' read flags. A change answers {} (a new person or
     * rule, itself); an unknown person, rule or item is refused.
     */
    JsonElement ocfLockLink(Device d, String name, Map<String, String> p) {
        JsonObject s = ocfLockState(d.oid), sent = toJson(p, true), r = new JsonObject();
        JsonArray persons = s.getAsJsonArray("persons"), rules = s.getAsJsonArray("safeGohomeCfg"),
                fingerprints = s.getAsJsonArray("fingerprintKidnapCfg");
        switch (name) {
            case "getLockPersonAndCode":
                return ocfLockPart(s, "persons", "codes");
            case "getLockPerson":
                return persons.deepCopy();
            case "getLockCode":
                return s.get("codes").deepCopy();
            case "getSafegohomeCfg":
                return rules.deepCopy();
            case "getFingerprintKidnapCfg":
                return fingerprints.deepCopy();
            case "getSafeGoHomeCfgAndPerson":
                return ocfLockPart(s, "persons", "safeGohomeCfg");
            case "getKidnapAlarmCfg":
                return ocfLockPart(s, "fingerprintKidnapCfg", "fingerprintKidnapState", "passwordKidnapCfg",
                        "passwordKidnapState", "persons", "codes");
            case "getPasswordKidnapCfg":   // the password settings as a list
                JsonArray cfgs = new JsonArray();
                cfgs.add(s.get("passwordKidnapCfg").deepCopy());
                return cfgs;
            case "addLockPerson":
                sent.addProperty("personId", "person" + nextId++);
                sent.add("keys", new JsonArray());
                persons.add(sent);
                return sent.deepCopy();
            case "updateLockPerson":
                ocfLockMerge(ocfLockItem(persons, "personId", req(p, "personId")), sent);
                break;
            case "delLockPerson":
                persons.remove(ocfLockItem(persons, "personId", req(p, "personId")));
                break;
            case "setCodeBinding":   // the key (type, index) is the person's alone
                JsonObject owner = ocfLockItem(persons, "personId", req(p, "personId"));
                for (JsonElement person : persons) {
                    for (Iterator<JsonElement> keys = person.getAsJsonObject().getAsJsonArray("keys").iterator(); keys.hasNext(); ) {
                        JsonObject key = keys.next().getAsJsonObject();
                        if (key.get("type").getAsInt() == sent.get("type").getAsInt() && key.get("index").getAsInt() == sent.get("index").getAsInt()) {
                            keys.remove();
                        }
                    }
                }
                JsonObject bound = new JsonObject();
                bound.add("type", sent.get("type"));
                bound.add("index", sent.get("index"));
                owner.getAsJsonArray("keys").add(bound);
                break;
            case "addSafegohomeCfg":
            case "updateSafegohomeCfg":
                JsonObject rule = name.startsWith("add") ? new JsonObject() : ocfLockItem(rules, "shortId", req(p, "shortId"));
                if (name.startsWith("add")) {
                    rule.addProperty("shortId", "rule" + nextId++);
                    rule.add("personIds", new JsonArray());
                    rules.add(rule);
                    r = rule;
                }
                for (String k : new String[]{"insname", "time", "repeat", "enable"}) {
                    if (sent.has(k)) {
                        rule.addProperty(k, sent.get(k).getAsString());
                    }
                }
                if (sent.has("personId")) {   // the page sends the watched person it matched
                    JsonArray ids = new JsonArray();
                    ids.add(sent.get("personId").getAsString());
                    rule.add("personIds", ids);
                }
                break;
            case "delSafegohomeCfg":
                rules.remove(ocfLockItem(rules, "shortId", req(p, "shortId")));
                break;
            case "addFingerprintKidnapCfg":
                sent.addProperty("itemId", "item" + nextId++);
                fingerprints.add(sent);
                break;
            case "updateFingerprintKidnapCfg":
                ocfLockMerge(ocfLockItem(fingerprints, "itemId", req(p, "itemId")), sent);
                break;
            case "delFingerprintKidnapCfg":
                fingerprints.remove(ocfLockItem(fingerprints, "itemId", req(p, "itemId")));
                break;
            case "addPasswordKidnapCfg":
            case "updatePasswordKidnapCfg":   // PUT or POST: the whole settings
                s.add("passwordKidnapCfg", sent);
                break;
            case "delPasswordKidnapCfg":
                s.add("passwordKidnapCfg", new JsonObject());
                break;
            case "setFingerprintKidnapEnable":
            case "setPasswordKidnapEnable":
                String state = name.startsWith("setFingerprint") ? "fingerprintKidnapState" : "passwordKidnapState";
                s.addProperty(state, Integer.parseInt(req(p, state)));
                break;
            case "setLockMode":   // voiceStyle, modeSecurity, voiceLanguage
            case "setPushEnable":
                JsonObject ext = part(s.getAsJsonObject("lockInfo"), "ext");
                for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
                    ext.add(e.getKey().toLowerCase(), e.getValue());
                }
                break;
            case "setReadflag":   // the alarm events named by id are read
                for (JsonElement e : s.getAsJsonArray("alarmEvent")) {
                    if (sent.has("alarmEvent") && sent.getAsJsonArray("alarmEvent").contains(e.getAsJsonObject().get("eventId"))) {
                        e.getAsJsonObject().addProperty("flag", 1);
                    }
                }
                break;
            case "getLockAlarmEvent":
            case "getLockStateEvent":
                return ocfLockEvents(s.getAsJsonArray(name.equals("getLockAlarmEvent") ? "alarmEvent" : "stateEvent"), p);
            case "getRscuploadToken":   // a Qiniu-form upload token for key, as get-rscupload-token's
                return uploadToken(d, "lock:" + req(p, "key"));
            default:
                throw new ApiError(ERR_NOT_FOUND, "no such link: " + name);
        }
        return r;
    }

    /** A Qiniu-form upload token for scope (a device's file, or a lock's); the file then goes to POST / (serve). */
    JsonObject uploadToken(Device d, String scope) {
        JsonObject policy = new JsonObject(), r = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        r.addProperty("url", url() + "/rsc");
        r.addProperty("token", d.ak + ":" + randomHex(10) + ":" + java.util.Base64.getUrlEncoder().encodeToString(policy.toString().getBytes()));
        return r;
    }

    static JsonObject ocfLockPart(JsonObject s, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            r.add(k, s.get(k).deepCopy());
        }
        return r;
    }

    /** The entry of all whose key is id; an unknown one is refused. */
    static JsonObject ocfLockItem(JsonArray all, String key, String id) {
        for (JsonElement e : all) {
            if (id.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(ERR_NOT_FOUND, "no such " + key + ": " + id);
    }

    static void ocfLockMerge(JsonObject kept, JsonObject sent) {
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            kept.add(e.getKey(), e.getValue());
        }
    }

    /** The newest number events older than ctime (all when 0 or none), of the person nickName if one is given. */
    static JsonArray ocfLockEvents(JsonArray all, Map<String, String> p) {
        JsonArray r = new JsonArray();
        long before = p.containsKey("ctime") && !"0".equals(p.get("ctime")) ? Long.parseLong(p.get("ctime")) : Long.MAX_VALUE;
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            String nick = o.has("person") && o.getAsJsonObject("person").has("nickName") ? o.getAsJsonObject("person").get("nickName").getAsString() : null;
            if (r.size() < Integer.parseInt(req(p, "number")) && (o.has("time") ? o.get("time").getAsLong() : 0) < before
                    && (!p.containsKey("nickName") || p.get("nickName").equals(nick))) {
                r.add(o.deepCopy());
            }
        }
        return r;
    }
}
