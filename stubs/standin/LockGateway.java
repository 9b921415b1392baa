/*
 * Stand-in for a smart-lock gateway on the LAN: answers the UDP JSON-RPC "Search" (sent to port
 * 8002 by com.talletia.smartlock.HostSearchTask) with {"result":{"SerialNumber","ModelName","MAC"}}
 * to the asker's address on the reply port (8008), and can announce a lock joining
 * ("DeviceJoin", node_type smartlock, as DeviceJoinTask waits for) and record the app's "OK".
 * On its control port (8001) it answers the wireless bind's "Login" (Username: the gateway's serial,
 * Password: the serial's last six characters; result code 1 when right) and "Pjoin" (opens joining
 * for "duration" seconds to a logged-in asker; code 0), after which join(mac) announces a lock.
 * On its own hot spot it answers "scanssid" (code 0), and a second later sends the networks it sees
 * (sees(...)) as "ssidinfo" with params.SsidList to the asker's reply port, each second until the app
 * answers OK; it answers "setregister" (code 0) and keeps the Wi-Fi's ssid and password (wifi()).
 * Listens on 127.0.0.1 by default; ports and address are configurable.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockGateway {
    public final String serial, model, mac;
    String bindHost = "127.0.0.1";
    int replyPort = 8008;
    DatagramSocket socket, control;
    final int controlPort = 8001;
    final List<String> loggedIn = new ArrayList<String>();
    String joinHost;
    long joinUntil;
    volatile boolean running;
    int nextId = 100;
    final List<String> pendingJoins = new ArrayList<String>();
    final List<String> acknowledged = new ArrayList<String>();
    int searches;
    final JsonArray networks = new JsonArray();
    volatile String scanId;
    List<String> wifi;

    public LockGateway(String serial, String model, String mac) {
        this.serial = serial;
        this.model = model;
        this.mac = mac;
    }

    /** Address to listen on (default 127.0.0.1; "0.0.0.0" also hears broadcasts). */
    public LockGateway bind(String host) {
        bindHost = host;
        return this;
    }

    /** Port answers are sent to (the app listens on 8008). */
    public LockGateway replyPort(int port) {
        replyPort = port;
        return this;
    }

    /** Listens on port (8002 on a real gateway; 0 = free port) and on the control port (8001, where the app sends them). */
    public void start(int port) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(bindHost), port));
        control = new DatagramSocket(null);
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress(InetAddress.getByName(bindHost), controlPort));
        running = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, "LockGateway");
        t.setDaemon(true);
        t.start();
        Thread c = new Thread(new Runnable() {
            public void run() {
                controlLoop();
            }
        }, "LockGateway-control");
        c.setDaemon(true);
        c.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        running = false;
        if (socket != null) {
            socket.close();
        }
        if (control != null) {
            control.close();
        }
    }

    /** A lock (devicemac) asks to join: announced to the app that opened joining; false while joining is closed. */
    public boolean join(String devicemac) throws IOException {
        String host;
        synchronized (this) {
            host = System.currentTimeMillis() < joinUntil ? joinHost : null;
        }
        if (host != null) {
            announceJoin(host, devicemac);
        }
        return host != null;
    }

    /** A Wi-Fi network the gateway sees (its scan lists it; encrypted: it asks a password). */
    public synchronized LockGateway sees(String ssid, boolean encrypted) {
        JsonObject n = new JsonObject();
        n.addProperty("ssid", ssid);
        n.addProperty("encrypt", encrypted ? 1 : 0);
        networks.add(n);
        return this;
    }

    /** The ssid and password setregister gave, or null. */
    public synchronized List<String> wifi() {
        return wifi;
    }

    /** The scan's networks, as ssidinfo to asker on the reply port: each second until the app answers OK, ten times at most. */
    void sendNetworks(InetAddress asker) {
        JsonObject msg = new JsonObject();
        msg.addProperty("jsonrpc", "2.0");
        String id;
        synchronized (this) {
            scanId = id = String.valueOf(nextId++);
        }
        msg.addProperty("id", id);
        msg.addProperty("method", "ssidinfo");
        msg.add("params", new JsonObject());
        msg.getAsJsonObject("params").add("SsidList", networks.deepCopy());
        try {
            for (int i = 0; i < 10; i++) {
                Thread.sleep(1000);
                if (!running || !id.equals(scanId)) {
                    return;
                }
                send(msg, asker);
            }
        } catch (IOException | InterruptedException ignored) {
            // stopped
        }
    }

    /** Answers Login, Pjoin, scanssid and setregister on the control port, to the asker's address and port. */
    void controlLoop() {
        byte[] b = new byte[8192];
        while (running) {
            try {
                DatagramPacket pk = new DatagramPacket(b, b.length);
                control.receive(pk);
                JsonObject req = JsonParser.parseString(new String(b, 0, pk.getLength(), "UTF-8")).getAsJsonObject();
                JsonObject p = req.has("params") ? req.getAsJsonObject("params") : new JsonObject();
                String method = req.has("method") ? req.get("method").getAsString() : "", asker = pk.getAddress().getHostAddress();
                int code;
                synchronized (this) {
                    if (method.equals("Login")) {
                        boolean ok = p.has("Username") && p.has("Password") && serial.equalsIgnoreCase(p.get("Username").getAsString())
                                && serial.substring(serial.length() - 6).equals(p.get("Password").getAsString());
                        if (ok) {
                            loggedIn.add(asker);
                        }
                        code = ok ? 1 : 0;
                    } else if (method.equals("Pjoin") && loggedIn.contains(asker)) {
                        joinHost = asker;
                        joinUntil = System.currentTimeMillis() + 1000L * Integer.parseInt(p.get("duration").getAsString());
                        code = 0;
                    } else if (method.equals("scanssid")) {
                        new Thread(() -> sendNetworks(pk.getAddress()), "LockGateway-scan").start();
                        code = 0;
                    } else if (method.equals("setregister")) {
                        wifi = Arrays.asList(p.get("ssid").getAsString(), p.get("password").getAsString());
                        code = 0;
                    } else {
                        code = -1;
                    }
                }
                JsonObject res = new JsonObject();
                res.addProperty("code", code);
                JsonObject r = new JsonObject();
                r.addProperty("jsonrpc", "2.0");
                r.add("id", req.get("id"));
                r.add("result", res);
                byte[] out = r.toString().getBytes("UTF-8");
                control.send(new DatagramPacket(out, out.length, pk.getAddress(), pk.getPort()));
            } catch (IOException e) {
                if (control.isClosed()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not JSON-RPC: ignore the packet
            }
        }
    }

    public synchronized int searches() {
        return searches;
    }

    /** Lock MACs whose join announcement the app has answered with OK. */
    public synchronized List<String> joined() {
        return new ArrayList<String>(acknowledged);
    }

    /** Announces that the lock with devicemac joined this gateway, to host on the reply port. */
    public void announceJoin(String host, String devicemac) throws IOException {
        JsonObject params = new JsonObject();
        params.addProperty("node_type", "smartlock");
        params.addProperty("proxyId", serial);
        params.addProperty("devicemac", devicemac);
        JsonObject msg = new JsonObject();
        msg.addProperty("jsonrpc", "2.0");
        String id;
        synchronized (this) {
            id = String.valueOf(nextId++);
            pendingJoins.add(id + " " + devicemac);
        }
        msg.addProperty("id", id);
        msg.addProperty("method", "DeviceJoin");
        msg.add("params", params);
        send(msg, InetAddress.getByName(host));
    }

    void send(JsonObject msg, InetAddress to) throws IOException {
        byte[] b = msg.toString().getBytes("UTF-8");
        socket.send(new DatagramPacket(b, b.length, to, replyPort));
    }

    void loop() {
        byte[] b = new byte[8192];
        while (running) {
            try {
                DatagramPacket pk = new DatagramPacket(b, b.length);
                socket.receive(pk);
                JsonObject req = JsonParser.parseString(new String(b, 0, pk.getLength(), "UTF-8")).getAsJsonObject();
                String id = req.has("id") ? req.get("id").getAsString() : "";
                if (req.has("method") && "Search".equals(req.get("method").getAsString())) {
                    synchronized (this) {
                        searches++;
                    }
                    JsonObject res = new JsonObject();
                    res.addProperty("SerialNumber", serial);
                    res.addProperty("ModelName", model);
                    res.addProperty("MAC", mac);
                    JsonObject r = new JsonObject();
                    r.addProperty("jsonrpc", "2.0");
                    r.addProperty("id", id);
                    r.add("result", res);
                    send(r, pk.getAddress());
                } else if (req.has("result") && "OK".equals(req.get("result").getAsString())) {
                    synchronized (this) {
                        if (id.equals(scanId)) {
                            scanId = null;
                        }
                        for (String j : new ArrayList<String>(pendingJoins)) {
                            if (j.startsWith(id + " ")) {
                                pendingJoins.remove(j);
                                acknowledged.add(j.substring(id.length() + 1));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not JSON-RPC: ignore the packet
            }
        }
    }

    /** Starts a gateway: java standin.LockGateway serial model mac [port] [bindHost] */
    public static void main(String[] args) throws Exception {
        LockGateway g = new LockGateway(args[0], args[1], args[2]);
        if (args.length > 4) {
            g.bind(args[4]);
        }
        g.start(args.length > 3 ? Integer.parseInt(args[3]) : 8002);
        System.out.println("LockGateway on " + g.port());
        Thread.sleep(Long.MAX_VALUE);
    }
}
