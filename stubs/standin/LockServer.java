/*
 * Stand-in for a smart-lock server (the "device url" a lock is served from; LockRequest's old
 * /api/... lock API). Plain HTTP on 127.0.0.1. Reads answer what a test put under the api name
 * (answer("/api/lockinfo/v2", json)), or {} when nothing was put; every request is recorded with
 * its parameters (query, form or JSON body; signing parameters included) and can be read back by
 * calls(api). Replies use the app's envelope {"status":"ok","result":...}; fail(api, code, msg)
 * makes an api answer {"status":"error","error":{"code","message"}} instead.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockServer {
    final Map<String, JsonElement> answers = new HashMap<String, JsonElement>();
    final Map<String, JsonObject> failures = new HashMap<String, JsonObject>();
    final List<JsonObject> calls = new ArrayList<JsonObject>();
    HttpServer server;
    ExecutorService pool;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What api answers from now on (the "result" of the envelope). */
    public synchronized LockServer answer(String api, String json) {
        answers.put(api, JsonParser.parseString(json));
        failures.remove(api);
        return this;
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
        if (body.startsWith("{")) {
            call.add("body", JsonParser.parseString(body));
        } else if (body.contains("=")) {
            query(body, call);
        }
        JsonObject reply = new JsonObject();
        synchronized (this) {
            calls.add(call);
            if (failures.containsKey(api)) {
                reply.addProperty("status", "error");
                reply.add("error", failures.get(api));
            } else {
                reply.addProperty("status", "ok");
                reply.add("result", answers.containsKey(api) ? answers.get(api).deepCopy() : new JsonObject());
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
