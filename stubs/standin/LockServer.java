/*
 * Stand-in for a smart-lock server (the "device url" a lock is served from; LockRequest's old
 * /api/... lock API). Plain HTTP on 127.0.0.1, state in memory: the lock's settings, its keys,
 * family members, open records and alarms, safe-go-home rules and duress help. Sets change that
 * state and later gets read it; a test seeds what only the lock itself makes (keys, records,
 * alarms) with addKey/addRecord/addAlarm, the rest through the api as the app does (seed(api,
 * params)). Every request from the app is recorded with its parameters (query, form or JSON
 * body; signing parameters included) and can be read back by calls(api). Replies use the app's
 * envelope {"status":"ok","result":...}; fail(api, code, msg) makes an api answer
 * {"status":"error","error":{"code","message"}} instead. /api/register (a lock bound through its gateway)
 * registers the lock into the user's account on the cloud stand-in given by cloud(...), served from here.
 * The gateway's reset (/api/setrestore) empties its members and keys; its upgrade (/api/sethostupgrade)
 * ends by the next /api/gethostupgrade, which answers it done (2) on the new version. lockinfo's hostData
 * names the gateway the lock joined (its proxyId) and, for a gateway given by gateway(...), its MAC;
 * its sn is the lock's own serial: "SL" and the letters and digits of the id it was registered by (oid).
 */
package standin;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockServer extends LoopbackHttpServer {
    /** The lock's state as lockinfo reports it (status, power, modesecurity, voicestyle, voicelanguage ...). */
    public final JsonObject lock = JsonParser.parseString("{\"status\":1,\"power\":\"100\",\"linkQuality\":80,\"modesecurity\":0,"
            + "\"voicestyle\":0,\"voicelanguage\":0}").getAsJsonObject();
    final JsonArray keys = new JsonArray(), persons = new JsonArray(), records = new JsonArray(),
            alarms = new JsonArray(), rules = new JsonArray();
    final JsonObject keyHelp = JsonParser.parseString("{\"enable\":\"0\",\"helpFriends\":[]}").getAsJsonObject();
    final JsonObject fingerHelp = JsonParser.parseString("{\"enable\":\"0\",\"item\":[]}").getAsJsonObject();
    final JsonObject host = JsonParser.parseString("{\"status\":1,\"upgradestatus\":0,\"fwversion\":\"1.0\","
            + "\"fwrlsver\":\"1.1\",\"fwrefresh\":true}").getAsJsonObject();
    final Map<String, JsonObject> failures = new HashMap<String, JsonObject>();
    final List<JsonObject> calls = new ArrayList<JsonObject>();
    int nextId = 1;
    CloudServer cloud;
    final Map<String, LockGateway> gateways = new HashMap<String, LockGateway>();

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A key enrolled on the lock (type 1 password, 2 fingerprint, 3 card ...), bound to uuid unless null. */
    public synchronized void addKey(int type, int index, String uuid) {
        JsonObject k = key(type, index);
        keys.add(k);
        if (uuid != null) {
            person(uuid).getAsJsonArray("lockList").add(k.deepCopy());
        }
    }

    /** An open record the lock reported (action 1: opened). */
    public synchronized void addRecord(long ctime, int action, String nickName) {
        JsonObject params = new JsonObject();
        params.addProperty("nickName", nickName);
        records.add(event(ctime, action, params));
    }

    /** The lock was opened with key (type, index): the record names the member holding that key, if any. */
    public synchronized void addOpen(long ctime, int type, int index) {
        JsonObject params = new JsonObject();
        params.addProperty("firstKeyType", String.valueOf(type));
        params.addProperty("firstKeyId", String.valueOf(index));
        for (JsonElement m : persons) {
            if (m.getAsJsonObject().getAsJsonArray("lockList").contains(key(type, index))) {
                params.addProperty("nickName", str(m.getAsJsonObject(), "nickName"));
            }
        }
        records.add(event(ctime, 1, params));
    }

    /** The cloud stand-in that /api/register registers locks into. */
    public LockServer cloud(CloudServer cloud) {
        this.cloud = cloud;
        return this;
    }

    /** A gateway locks join through: lockinfo's hostData gives its MAC when the lock joined it (proxyId: its serial). */
    public LockServer gateway(LockGateway gateway) {
        gateways.put(gateway.serial, gateway);
        return this;
    }

    /** An alarm the lock reported (action: LockEventType's alarm kind). */
    public synchronized void addAlarm(long ctime, int action) {
        alarms.add(event(ctime, action, new JsonObject()));
    }

    /** Runs a set as if the app had sent it (params: query parameters or the JSON body); returns its result. */
    public synchronized JsonElement seed(String api, String params) {
        return handle(api, JsonParser.parseString(params).getAsJsonObject());
    }

    /** Makes api answer with an error envelope. */
    public synchronized LockServer fail(String api, int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        failures.put(api, e);
        return this;
    }

    /** Parameters of every request made to api so far, oldest first. */
    public synchronized List<JsonObject> calls(String api) {
        List<JsonObject> r = new ArrayList<JsonObject>();
        for (JsonObject c : calls) {
            if (api.equals(c.get("api").getAsString())) {
                r.add(c);
            }
        }
        return r;
    }

    JsonObject event(long ctime, int action, JsonObject params) {
        JsonObject e = new JsonObject();
        e.addProperty("eventId", "e" + nextId++);
        e.addProperty("ctime", ctime);
        e.addProperty("action", action);
        e.addProperty("flag", 0);
        e.add("params", params);
        return e;
    }

    static JsonObject key(int type, int index) {
        JsonObject k = new JsonObject();
        k.addProperty("type", type);
        k.addProperty("index", index);
        return k;
    }

    /** The lock's keys, each with isHijack: "1" for a fingerprint (type 2) a duress item names in its fingerIndex, else "0". */
    JsonArray markedKeys() {
        JsonArray r = keys.deepCopy();
        for (JsonElement k : r) {
            String hijack = "0";
            for (JsonElement item : fingerHelp.getAsJsonArray("item")) {
                JsonArray named = item.getAsJsonObject().getAsJsonArray("fingerIndex");
                if (k.getAsJsonObject().get("type").getAsInt() == 2 && named != null && named.contains(new JsonPrimitive(str(k.getAsJsonObject(), "index")))) {
                    hijack = "1";
                }
            }
            k.getAsJsonObject().addProperty("isHijack", hijack);
        }
        return r;
    }

    JsonObject person(String uuid) {
        for (JsonElement p : persons) {
            if (uuid.equals(str(p.getAsJsonObject(), "uuid"))) {
                return p.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no person " + uuid);
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** Events newest first: older than ctime (0: from the newest), of the filter, at most pagesize. */
    static JsonArray page(JsonArray events, JsonObject p, String timeName) {
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonElement e : events) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort((a, b) -> Long.compare(b.get("ctime").getAsLong(), a.get("ctime").getAsLong()));
        long before = p.has(timeName) ? Long.parseLong(str(p, timeName)) : 0;
        int size = p.has("pagesize") ? Integer.parseInt(str(p, "pagesize")) : p.has("count") ? Integer.parseInt(str(p, "count")) : 20;
        String type = str(p, "type"), date = str(p, "date"), nickname = str(p, "nickname");
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        JsonArray r = new JsonArray();
        for (JsonObject e : sorted) {
            long t = e.get("ctime").getAsLong();
            String md = new SimpleDateFormat("MM/dd").format(new Date(t));
            if ((before > 0 && t >= before)
                    || (type.matches("[123]") && t < now - new int[]{3, 7, 30}[Integer.parseInt(type) - 1] * day)
                    || (!date.isEmpty() && !md.equals(date) && !md.substring(1).equals(date))
                    || (!nickname.isEmpty() && !str(e.getAsJsonObject("params"), "nickName").contains(nickname))) {
                continue;
            }
            if (r.size() < size) {
                r.add(e.deepCopy());
            }
        }
        return r;
    }

    /** Replaces a stored item matched by its id field, or adds it. */
    static void put(JsonArray items, String idName, JsonObject item) {
        for (int i = 0; i < items.size(); i++) {
            if (str(items.get(i).getAsJsonObject(), idName).equals(str(item, idName))) {
                items.set(i, item);
                return;
            }
        }
        items.add(item);
    }

    static void remove(JsonArray items, String idName, String id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (str(items.get(i).getAsJsonObject(), idName).equals(id)) {
                items.remove(i);
            }
        }
    }

    JsonElement handle(String api, JsonObject p) {
        JsonObject r = new JsonObject();
        switch (api) {
            case "/api/lockinfo/v2": {
                JsonObject data = lock.deepCopy();
                data.addProperty("deviceId", str(p, "oid"));
                data.addProperty("sn", "SL" + str(p, "oid").replaceAll("[^0-9A-Za-z]", "").toUpperCase());
                data.add("passwords", keys.deepCopy());
                r.add("data", data);
                JsonObject hostData = host.deepCopy();   // the gateway the lock joined
                hostData.add("proxyId", lock.get("proxyId"));
                if (gateways.containsKey(str(lock, "proxyId"))) {
                    hostData.addProperty("mac", gateways.get(str(lock, "proxyId")).mac);
                }
                r.add("hostData", hostData);
                r.add("allperson", persons.deepCopy());
                r.add("common", page(records, p, ""));
                r.add("warning", page(alarms, p, ""));
                break;
            }
            case "/api/commonlog":
                r.add("common", page(records, p, "ctime"));
                r.add("allperson", persons.deepCopy());
                break;
            case "/api/warninglog/v2":
                r.add("warning", page(alarms, p, "ltime"));
                break;
            case "/api/readflag":
                for (JsonElement e : alarms) {
                    if (e.getAsJsonObject().get("ctime").getAsLong() <= Long.parseLong(str(p, "ctime"))) {
                        e.getAsJsonObject().addProperty("flag", 1);
                    }
                }
                break;
            case "/api/listperson":
                r.add("lockList", markedKeys());
                r.add("data", persons.deepCopy());
                break;
            case "/api/addperson":
            case "/api/modifylock": {
                String uuid = str(p, "uuid");
                if (uuid.isEmpty()) {
                    uuid = "p" + nextId++;
                    JsonObject m = new JsonObject();
                    m.addProperty("uuid", uuid);
                    m.addProperty("nickName", str(p, "nickname"));
                    m.addProperty("pictureIndex", str(p, "picture"));
                    m.addProperty("pictureUrl", str(p, "pictureurl"));
                    m.add("lockList", new JsonArray());
                    persons.add(m);
                }
                if (api.equals("/api/modifylock")) {
                    JsonObject k = key(Integer.parseInt(str(p, "keytype")), Integer.parseInt(str(p, "keyid")));
                    for (JsonElement m : persons) {
                        m.getAsJsonObject().getAsJsonArray("lockList").remove(k);
                    }
                    person(uuid).getAsJsonArray("lockList").add(k);
                }
                r.addProperty("uuid", uuid);
                break;
            }
            case "/api/delperson":
                remove(persons, "uuid", str(p, "uuid"));
                break;
            case "/api/changeperson": {
                JsonObject m = person(str(p, "uuid"));
                for (String name : new String[]{"nickName", "pictureIndex", "pictureUrl", "lockList"}) {
                    if (p.has(name)) {
                        m.add(name, p.get(name).deepCopy());
                    }
                }
                break;
            }
            case "/api/getsafegohome":
                r.add("allPersons", persons.deepCopy());
                r.add("goHomeItem", rules.deepCopy());
                break;
            case "/api/v2/setsafegohome":
                if (p.has("goHomeItem")) { // the safe-home pair of rules, by index
                    for (JsonElement rule : p.getAsJsonArray("goHomeItem")) {
                        put(rules, "index", rule.getAsJsonObject().deepCopy());
                    }
                } else {
                    JsonObject rule = p.deepCopy();
                    if (str(rule, "shortId").isEmpty()) {
                        rule.addProperty("shortId", String.valueOf(nextId++));
                    }
                    put(rules, "shortId", rule);
                }
                break;
            case "/api/v2/delsafegohome":
                remove(rules, "shortId", str(p, "shortid"));
                break;
            case "/api/v2/setSafegohomeenable":
                for (JsonElement rule : rules) {
                    if (str(rule.getAsJsonObject(), "shortId").equals(str(p, "shortid"))) {
                        rule.getAsJsonObject().addProperty("enable", str(p, "enable"));
                    }
                }
                break;
            case "/api/setlockmode":
                lock.addProperty("modesecurity", Integer.parseInt(str(p, "type")));
                break;
            case "/api/setvoicestyle":
                lock.addProperty("voicestyle", Integer.parseInt(str(p, "type")));
                break;
            case "/api/setvoicelanguage":
                lock.addProperty("voicelanguage", Integer.parseInt(str(p, "type")));
                break;
            case "/api/gethostupgrade":
                if (host.get("upgradestatus").getAsInt() == 1) {   // the upgrade has ended: reported done once, on the new version
                    host.addProperty("fwversion", str(host, "fwrlsver"));
                    host.addProperty("fwrefresh", false);
                    host.addProperty("upgradestatus", 0);
                    JsonObject done = host.deepCopy();
                    done.addProperty("upgradestatus", 2);
                    return done;
                }
                return host.deepCopy();
            case "/api/sethostupgrade":
                host.addProperty("upgradestatus", 1);
                break;
            case "/api/setreboot":
                break;
            case "/api/setrestore":   // a reset gateway holds no members and no keys
                for (JsonArray held : new JsonArray[]{persons, keys}) {
                    while (held.size() > 0) {
                        held.remove(0);
                    }
                }
                break;
            case "/api/getTotalHelpInfo":
                r.add("keyHelpInfo", keyHelp.deepCopy());
                r.add("fingerHelpInfo", fingerHelp.deepCopy());
                r.add("lockList", markedKeys());
                r.add("data", persons.deepCopy());
                break;
            case "/api/setKeyHelpEnable":
                keyHelp.addProperty("enable", str(p, "enable"));
                break;
            case "/api/setFingerHelpEnable":
                fingerHelp.addProperty("enable", str(p, "enable"));
                break;
            case "/api/setKeyHelpInfo":
                for (String name : new String[]{"startPassword", "endPassword", "mailContent", "helpFriends"}) {
                    if (p.has(name)) {
                        keyHelp.add(name, p.get(name).deepCopy());
                    }
                }
                break;
            case "/api/setFingerHelpInfo": {
                JsonObject item = p.deepCopy();
                if (str(item, "itemId").isEmpty()) {
                    item.addProperty("itemId", "i" + nextId++);
                }
                put(fingerHelp.getAsJsonArray("item"), "itemId", item);
                break;
            }
            case "/api/delFingerHelpInfo":
                remove(fingerHelp.getAsJsonArray("item"), "itemId", str(p, "item"));
                break;
            case "/api/delhelpfriend":
                remove(keyHelp.getAsJsonArray("helpFriends"), "number", str(p, "number"));
                break;
            case "/api/register": // uid: the gateway the lock joined
                if (cloud == null) {
                    throw new IllegalStateException("no cloud to register the lock with");
                }
                cloud.registerLock(str(p, "username"), str(p, "lockid"), url());
                lock.addProperty("proxyId", str(p, "uid"));
                break;
            default:
                throw new IllegalArgumentException("no lock api " + api);
        }
        return r;
    }

    void serve(HttpExchange ex) throws IOException {
        JsonObject call = new JsonObject();
        String api = ex.getRequestURI().getPath();
        call.addProperty("api", api);
        call.addProperty("method", ex.getRequestMethod());
        query(ex.getRequestURI().getRawQuery(), call);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String body = buf.toString("UTF-8").trim();
        JsonObject params = call.deepCopy();
        if (body.startsWith("{")) {
            call.add("body", JsonParser.parseString(body));
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        } else if (body.contains("=")) {
            query(body, call);
            query(body, params);
        }
        JsonObject reply = new JsonObject();
        synchronized (this) {
            calls.add(call);
            if (failures.containsKey(api)) {
                reply.addProperty("status", "error");
                reply.add("error", failures.get(api));
            } else {
                try {
                    reply.add("result", handle(api, params));
                    reply.addProperty("status", "ok");
                } catch (RuntimeException e) {
                    JsonObject err = new JsonObject();
                    err.addProperty("code", 400);
                    err.addProperty("message", String.valueOf(e.getMessage()));
                    reply.addProperty("status", "error");
                    reply.add("error", err);
                }
            }
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static void query(String q, JsonObject into) throws IOException {
        if (q == null) {
            return;
        }
        for (String pair : q.split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                into.addProperty(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }
}
