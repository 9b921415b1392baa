/*
 * Stand-in for a home router on the LAN: the JSON-RPC 2.0 service on TCP (port 7777 on a real
 * router; plain JSON, or AES when a key is given, as lib.zte.router.net.tcp.TCPGetData/TCPAesData
 * speak it) with Login, GetParams, SetParams, ListInst, AddInst, DeleteInst, GetTopoListParms,
 * GetAbility, Bind, GetLatestVersion and UpgradeVersion over a parameter tree kept in memory, and the UDP "Search" answer that
 * RouterSearchTask listens for; given a broker (mqtt), the same requests through MQTT; given a cloud (cloud), a Bind is reported to
 * it, an unbind there unbinds it (unbound) and its getrotdev answer is this router's state with its remote connector. Listens on loopback unless told otherwise.
 * As a mesh controller it reads and sets a sub-router's lamp (Device.TopoLight.<MAC> Switch) on the node that joined it (meshOf).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RouterDevice {
    public final String oid, model, version;
    final String webUser, webPwd;
    String bindHost = "127.0.0.1";
    int replyPort = 8888;
    /** AES settings, as the app takes them from CylaRo (getPassword, getAesTV, getAesTag, getCiphermode). */
    String aesKey, aesIv, aesAlg = "AES", aesMode = "AES/CBC/PKCS5Padding";
    final Map<String, Map<String, String>> tree = new LinkedHashMap<String, Map<String, String>>();
    final List<String> cookies = new ArrayList<String>();
    JsonObject ability = new JsonObject();
    /** The user the router is bound to (Bind), and the firmware it offers (GetLatestVersion, UpgradeVersion). */
    String boundUser, latestVersion, latestDescription = "";
    int reboots;
    /** WAN type the router's line detection finds (Device.Detect Type: "2" no cable, "3" DHCP, "4" PPPoE); its search answer's Status says the same. */
    String detectedWan = "3";
    /** The mesh controller this router joins as a sub-router (Device.MeshNode.N there) once it is set to AP mode with the controller's backhaul Wi-Fi. */
    RouterDevice controller;
    ServerSocket tcp;
    DatagramSocket udp;
    volatile boolean running;

    public RouterDevice(String oid, String model, String version, String webUser, String webPwd) {
        this.oid = oid;
        this.model = model;
        this.version = version;
        this.webUser = webUser;
        this.webPwd = webPwd;
        set("Device.DeviceInfo", "ModelName", model);
        set("Device.DeviceInfo", "SoftwareVersion", version);
        set("Device.DeviceInfo", "SerialNumber", oid);
    }

    /** Turns on AES for TCP; the arguments are what the app's natives hand to lib.zte.router.net.tcp.Aes. */
    public RouterDevice aes(String key, String iv, String keyAlg, String cipherMode) {
        aesKey = key;
        aesIv = iv;
        if (keyAlg != null) {
            aesAlg = keyAlg;
        }
        if (cipherMode != null) {
            aesMode = cipherMode;
        }
        return this;
    }

    /** Address to listen on (default 127.0.0.1; "0.0.0.0" also hears broadcast search). */
    public RouterDevice bind(String host) {
        bindHost = host;
        return this;
    }

    /** Port the search answer is sent to (RouterSearchTask listens on 8888). */
    public RouterDevice replyPort(int port) {
        replyPort = port;
        return this;
    }

    /** Device.Wlan's WiFi2G/WiFi5G/WiFi2GGuest/WiFi5GGuest + SSID, Password, ... are the SSID instance's own values. */
    static final String[][] WLAN = {{"SSID", "Name"}, {"Password", "Password"}, {"Enable", "Enable"},
            {"UpRate", "MaxUpRate"}, {"DownRate", "MaxDownRate"}};

    String[] wlanAlias(String inst, String name) {
        Map<String, String> wlan = tree.get("Device.Wlan");
        if (!"Device.Wlan".equals(inst) || wlan == null) {
            return null;
        }
        for (String band : new String[]{"WiFi2GGuest", "WiFi5GGuest", "WiFi2G", "WiFi5G"}) {
            for (String[] a : WLAN) {
                if (name.equals(band + a[0]) && wlan.get(band) != null) {
                    return new String[]{wlan.get(band), a[1]};
                }
            }
        }
        return null;
    }

    /** An instance's values as the router reports them (Device.Wlan with its SSIDs' values). */
    synchronized Map<String, String> values(String inst) {
        Map<String, String> m = tree.get(inst);
        if (topoNode(inst) != null) {
            return topoValues(inst);
        }
        if (m == null || !"Device.Wlan".equals(inst)) {
            return m;
        }
        Map<String, String> v = new LinkedHashMap<String, String>(m);
        for (String band : new String[]{"WiFi2G", "WiFi5G", "WiFi2GGuest", "WiFi5GGuest"}) {
            for (String[] a : WLAN) {
                String[] at = wlanAlias(inst, band + a[0]);
                if (at != null && get(at[0], at[1]) != null) {
                    v.put(band + a[0], get(at[0], at[1]));
                }
            }
        }
        return v;
    }

    public synchronized void set(String inst, String name, String value) {
        if (topoSet(inst, name, value)) {
            return; // a sub-router's lamp: set on that node
        }
        String[] at = wlanAlias(inst, name);
        if (at != null) {
            inst = at[0];
            name = at[1];
        }
        Map<String, String> m = tree.get(inst);
        if (m == null) {
            tree.put(inst, m = new LinkedHashMap<String, String>());
        }
        m.put(name, value);
    }

    public synchronized String get(String inst, String name) {
        String[] at = wlanAlias(inst, name);
        if (at != null) {
            inst = at[0];
            name = at[1];
        }
        Map<String, String> m = tree.get(inst);
        return m == null ? null : m.get(name);
    }

    /** Firmware the router's upgrade server offers; UpgradeVersion installs it. */
    public synchronized RouterDevice offer(String version, String description) {
        latestVersion = version;
        latestDescription = description;
        return this;
    }

    public synchronized int reboots() {
        return reboots;
    }

    public synchronized String boundUser() {
        return boundUser;
    }

    public synchronized RouterDevice detects(String wanType) {
        detectedWan = wanType;
        return this;
    }

    public synchronized RouterDevice meshOf(RouterDevice controller) {
        this.controller = controller;
        controller.meshNodes.add(this);
        return this;
    }

    public synchronized void setAbility(JsonObject ability) {
        this.ability = ability;
    }

    /** Starts TCP on tcpPort and UDP search on searchPort (0 = free port; -1 = off). */
    public void start(int tcpPort, int searchPort) throws IOException {
        running = true;
        InetAddress addr = InetAddress.getByName(bindHost);
        if (tcpPort >= 0) {
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(addr, tcpPort));
            thread(new Runnable() {
                public void run() {
                    acceptLoop();
                }
            });
        }
        if (searchPort >= 0) {
            udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            udp.setBroadcast(true);
            udp.bind(new InetSocketAddress(addr, searchPort));
            thread(new Runnable() {
                public void run() {
                    searchLoop();
                }
            });
        }
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int searchPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (mqtt != null) {
                mqtt.disconnectForcibly(1000);
                mqtt.close();
            }
        } catch (Exception ignored) {
        }
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException ignored) {
        }
        if (udp != null) {
            udp.close();
        }
    }

    static void thread(Runnable r) {
        Thread t = new Thread(r, "RouterDevice");
        t.setDaemon(true);
        t.start();
    }

    void acceptLoop() {
        while (running) {
            try {
                final Socket s = tcp.accept();
                thread(new Runnable() {
                    public void run() {
                        connection(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads until the bytes so far decode (decrypt) to a JSON object, answers, and goes on; once stopped, it answers no more. */
    void connection(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0 && running; ) {
                buf.write(b, 0, n);
                JsonObject req = decode(buf.toByteArray());
                if (req != null) {
                    buf.reset();
                    s.getOutputStream().write(encode(handle(req).toString()));
                    s.getOutputStream().flush();
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance(aesMode);
        c.init(mode, new SecretKeySpec(aesKey.getBytes(), aesAlg), new IvParameterSpec(aesIv.getBytes()));
        return c;
    }

    JsonObject decode(byte[] data) {
        try {
            String text = aesKey == null ? new String(data, "UTF-8")
                    : new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
            JsonElement e = JsonParser.parseString(text.trim());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    byte[] encode(String text) throws Exception {
        byte[] b = text.getBytes("UTF-8");
        return aesKey == null ? b : cipher(Cipher.ENCRYPT_MODE).doFinal(b);
    }

    static JsonObject reply(JsonObject req) {
        JsonObject r = new JsonObject();
        r.addProperty("jsonrpc", "2.0");
        r.add("id", req.has("id") ? req.get("id") : null);
        return r;
    }

    static JsonObject error(JsonObject req, String code, String message) {
        JsonObject r = reply(req);
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        r.add("error", e);
        return r;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** ParamList as [{"Name":..,"Value":..}] or {"name":"value"}. */
    static Map<String, String> pairs(JsonElement list) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    m.put(str(e.getAsJsonObject(), "Name"), str(e.getAsJsonObject(), "Value"));
                }
            }
        } else if (list != null && list.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : list.getAsJsonObject().entrySet()) {
                m.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        return m;
    }

    JsonObject inst(String name, Map<String, String> values, JsonArray only) {
        JsonObject o = new JsonObject();
        o.addProperty("InstName", name);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            boolean wanted = only == null || only.size() == 0;
            for (int i = 0; !wanted && i < only.size(); i++) {
                wanted = only.get(i).getAsString().equals(e.getKey());
            }
            if (wanted) {
                JsonObject pv = new JsonObject();
                pv.addProperty("Name", e.getKey());
                pv.addProperty("Value", e.getValue());
                list.add(pv);
            }
        }
        o.add("ParamList", list);
        return o;
    }

    synchronized JsonObject handle(JsonObject req) {
        String method = String.valueOf(str(req, "method"));
        JsonObject p = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
        JsonObject r = reply(req);
        if (method.equals("Login")) {
            JsonObject res = new JsonObject();
            boolean ok = webUser.equals(str(p, "Username")) && webPwd.equals(str(p, "Password"));
            res.addProperty("OpResult", ok ? 1 : 0);
            String cookie = "";
            if (ok) {
                byte[] b = new byte[12];
                new SecureRandom().nextBytes(b);
                cookie = CloudServer.hex(b);
                cookies.add(cookie);
            }
            res.addProperty("Cookie", cookie);
            r.add("result", res);
            return r;
        }
        if (!cookies.contains(str(p, "Cookie"))) {
            return error(req, "-32009", "not logged in"); // the code the app answers with a new login
        }
        if (method.equals("GetParams")) {
            JsonArray out = new JsonArray();
            JsonArray objects = p.has("ObjectList") ? p.getAsJsonArray("ObjectList") : new JsonArray();
            for (JsonElement e : objects) {
                String name = str(e.getAsJsonObject(), "InstName");
                Map<String, String> values = values(name);
                JsonElement only = e.getAsJsonObject().get("ParamList");
                out.add(inst(name, values == null ? new LinkedHashMap<String, String>() : values,
                        only != null && only.isJsonArray() ? only.getAsJsonArray() : null));
            }
            r.add("result", out);
        } else if (method.equals("SetParams")) {
            JsonArray objects = p.has("ObjectList") ? p.getAsJsonArray("ObjectList") : new JsonArray();
            for (JsonElement e : objects) {
                String name = str(e.getAsJsonObject(), "InstName");
                for (Map.Entry<String, String> v : pairs(e.getAsJsonObject().get("ParamList")).entrySet()) {
                    set(name, v.getKey(), v.getValue());
                }
            }
            JsonObject res = new JsonObject();
            res.addProperty("OpResult", 1);
            r.add("result", res);
            if ("-1".equals(get("Device.Detect", "Status"))) { // detection started: it finishes at once
                set("Device.Detect", "Status", "1");
                set("Device.Detect", "Type", detectedWan);
            }
            if ("1".equals(get("Device.Management", "Reboot"))) { // a restart ends every session
                tree.get("Device.Management").remove("Reboot");
                reboots++;
                cookies.clear();
            }
            String backhaul = controller == null ? null : controller.get("Device.WifiNetWorkCfg", "ESSID");
            if ("1".equals(get("Device.AP", "EnableAp")) && backhaul != null && backhaul.equals(get("Device.STAProfile", "ESSID"))
                    && String.valueOf(controller.get("Device.WifiNetWorkCfg", "WPAPSK")).equals(get("Device.STAProfile", "WPAPSK"))) {
                controller.set("Device.MeshNode.1", "Oid", oid); // joined the controller's mesh
                controller.set("Device.MeshNode.1", "MAC", get("Device.DeviceInfo", "MAC"));
                controller.set("Device.MeshNode.1", "HostName", hostname());
            }
        } else if (method.equals("ListInst")) {
            String obj = String.valueOf(str(p, "ObjName"));
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<String, String>> e : tree.entrySet()) {
                if (e.getKey().startsWith(obj + ".") || obj.equals("IGD")) {
                    out.add(e.getKey()); // ListInst answers the instance names, as the app reads them
                }
            }
            r.add("result", out);
        } else if (method.equals("GetTopoListParms")) {
            // The mesh as the app's topology model reads it: this router, its sub-routers
            // (Device.MeshNode.N) and, unless NoADev, the attached devices (Device.Host.N).
            JsonObject root = node(oid, get("Device.DeviceInfo", "MAC"), bindHost, hostname(), 1);
            boolean noDevices = p.has("NoADev") && p.get("NoADev").getAsBoolean();
            for (Map.Entry<String, Map<String, String>> e : tree.entrySet()) {
                Map<String, String> v = e.getValue();
                if (e.getKey().startsWith("Device.MeshNode.")) {
                    root.getAsJsonArray("ChildList").add(node(v.get("Oid"), v.get("MAC"), v.get("IPAddress"), v.get("HostName"), 1));
                } else if (e.getKey().startsWith("Device.Host.") && !noDevices) {
                    String name = v.get("Alias") == null ? v.get("HostName") : v.get("Alias");
                    root.getAsJsonArray("ChildList").add(node("", v.get("MAC"), v.get("IPAddress"), name, 0));
                }
            }
            r.add("result", root);
        } else if (method.equals("AddInst")) {
            String obj = String.valueOf(str(p, "ObjName"));
            int n = 1;
            while (tree.containsKey(obj + "." + n)) {
                n++;
            }
            String name = obj + "." + n;
            tree.put(name, pairs(p.get("ParamList")));
            JsonObject res = new JsonObject();
            res.addProperty("InstName", name);
            r.add("result", res);
        } else if (method.equals("DeleteInst")) {
            String name = String.valueOf(str(p, "InstName"));
            if (tree.remove(name) == null) {
                return error(req, "-32602", "no such instance");
            }
            r.add("result", new JsonObject());
        } else if (method.equals("Bind")) {
            String user = str(p, "UserName");
            if (boundUser != null && !boundUser.equals(user)) {
                return error(req, "-32018", "bound to another user"); // the code the app's bind pages explain
            }
            bindTo(user);
            JsonObject res = new JsonObject();
            String host = get("Device.DeviceInfo", "Hostname");
            res.addProperty("Hostname", host == null ? model : host);
            res.addProperty("Oid", oid);
            r.add("result", res);
        } else if (method.equals("GetLatestVersion")) {
            String current = get("Device.DeviceInfo", "SoftwareVersion");
            boolean newer = latestVersion != null && !latestVersion.equals(current);
            JsonObject res = new JsonObject();
            res.addProperty("IsNewVersion", newer ? "1" : "0");
            res.addProperty("Version", newer ? latestVersion : current);
            res.addProperty("Description", newer ? latestDescription : "");
            r.add("result", res);
        } else if (method.equals("UpgradeVersion")) {
            boolean newer = latestVersion != null && !latestVersion.equals(get("Device.DeviceInfo", "SoftwareVersion"));
            if (newer) {
                set("Device.DeviceInfo", "SoftwareVersion", latestVersion);
            }
            JsonObject res = new JsonObject();
            res.addProperty("OpResult", newer ? "0" : "1"); // "0" is success, as the app reads it
            r.add("result", res);
        } else if (method.equals("GetAbility")) {
            r.add("result", ability);
        } else {
            return error(req, "-32601", "method not found");
        }
        return r;
    }

    String hostname() {
        String host = get("Device.DeviceInfo", "Hostname");
        return host == null ? model : host;
    }

    static JsonObject node(String oid, String mac, String ip, String hostName, int isDev) {
        JsonObject n = new JsonObject();
        n.addProperty("Oid", oid);
        n.addProperty("Mac", mac);
        n.addProperty("IP", ip);
        n.addProperty("HostName", hostName);
        n.addProperty("IsDev", isDev);
        n.add("ChildList", new JsonArray());
        return n;
    }

    void searchLoop() {
        byte[] b = new byte[8192];
        while (running) {
            try {
                DatagramPacket pk = new DatagramPacket(b, b.length);
                udp.receive(pk);
                JsonObject req = JsonParser.parseString(new String(b, 0, pk.getLength(), "UTF-8")).getAsJsonObject();
                if (!"Search".equals(str(req, "method"))) {
                    continue;
                }
                JsonObject res = new JsonObject();
                synchronized (this) {
                    res.addProperty("Oid", oid);
                    res.addProperty("ModelName", model);
                    res.addProperty("SoftwareVersion", get("Device.DeviceInfo", "SoftwareVersion"));
                    String host = get("Device.DeviceInfo", "Hostname");
                    res.addProperty("Hostname", host == null ? model : host);
                    res.addProperty("Encryption", aesKey == null ? "" : aesAlg);
                    res.addProperty("Status", "2".equals(detectedWan) ? "1" : "0"); // "1": plug in the WAN cable, "0": ready to bind
                    res.addProperty("DevRole", 0);
                    res.addProperty("BindStatus", boundUser == null ? 0 : 1);
                    res.addProperty("TcpPort", tcp == null ? 7777 : tcp.getLocalPort());
                }
                JsonObject r = reply(req);
                r.add("result", res);
                byte[] out = r.toString().getBytes("UTF-8");
                udp.send(new DatagramPacket(out, out.length, pk.getAddress(), replyPort));
            } catch (IOException e) {
                if (udp.isClosed()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not JSON: ignore the packet
            }
        }
    }

    org.eclipse.paho.client.mqttv3.MqttClient mqtt;

    /**
     * Also answers through an MQTT broker, the way the app reaches a bound router from outside the
     * LAN: requests (plain JSON-RPC) on the router's topic, each answer on the topic its "UUID" names.
     */
    public RouterDevice mqtt(String brokerUrl, String topic) throws Exception {
        mqtt = new org.eclipse.paho.client.mqttv3.MqttClient(brokerUrl, "router-" + oid,
                new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        mqtt.connect();
        mqtt.subscribe(topic, 1, new org.eclipse.paho.client.mqttv3.IMqttMessageListener() {
            public void messageArrived(String t, org.eclipse.paho.client.mqttv3.MqttMessage m) {
                final JsonObject req = decode(m.getPayload());
                if (req == null || !req.has("params") || !req.get("params").isJsonObject()) {
                    return;
                }
                thread(new Runnable() { // answered off the client's callback thread
                    public void run() {
                        try {
                            mqtt.publish(str(req.getAsJsonObject("params"), "UUID"), encode(handle(req).toString()), 1, false);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
        return this;
    }

    // ---- the router's cloud ----

    /** The cloud the router reports its binding to, and the broker address ("host:port") its remote connector names. */
    CloudServer cloud;
    String connectorUrl;
    /** The session key the router issues for its remote connector (the app's MQTT requests carry it). */
    String connectorKey;

    public synchronized RouterDevice cloud(CloudServer cloud, String connectorUrl) {
        this.cloud = cloud;
        this.connectorUrl = connectorUrl;
        return this;
    }

    /** Bound to user (the account's access token as the app sends it, or its name); the router tells its cloud. */
    public synchronized void bindTo(String user) {
        boundUser = user;
        if (cloud != null) {
            cloud.routerBound(user, this);
        }
    }

    /** The router as it reports itself to its cloud (getrotdev): model, name, firmware, status and remote connector. */
    synchronized JsonObject cloudState(String odm) {
        if (connectorKey == null) {
            byte[] b = new byte[12];
            new SecureRandom().nextBytes(b);
            cookies.add(connectorKey = CloudServer.hex(b));
        }
        JsonObject r = new JsonObject();
        r.addProperty("oid", oid);
        r.addProperty("odm", odm);
        r.addProperty("type", model);
        r.addProperty("hostname", hostname());
        r.addProperty("fwversion", get("Device.DeviceInfo", "SoftwareVersion"));
        r.addProperty("topic", oid);
        r.addProperty("status", running ? 1 : 0);
        JsonObject connector = new JsonObject();
        connector.addProperty("url", connectorUrl == null ? "" : connectorUrl);
        connector.addProperty("acckey", connectorKey);
        r.add("connector", connector);
        return r;
    }

    // ---- a sub-router's lamp through its mesh controller ----

    /** Routers that named this one as their mesh controller (meshOf). */
    final List<RouterDevice> meshNodes = new java.util.concurrent.CopyOnWriteArrayList<RouterDevice>();

    /** The sub-router a Device.TopoLight.<MAC> instance addresses: one of this mesh's nodes (Device.MeshNode.N) with that MAC. */
    synchronized RouterDevice topoNode(String inst) {
        if (!inst.startsWith("Device.TopoLight.")) {
            return null;
        }
        String mac = inst.substring("Device.TopoLight.".length());
        boolean inMesh = false;
        for (Map.Entry<String, Map<String, String>> e : tree.entrySet()) {
            inMesh |= e.getKey().startsWith("Device.MeshNode.") && mac.equalsIgnoreCase(e.getValue().get("MAC"));
        }
        for (RouterDevice node : meshNodes) {
            if (inMesh && mac.equalsIgnoreCase(node.get("Device.DeviceInfo", "MAC"))) {
                return node;
            }
        }
        return null;
    }

    /** The sub-router's lamp (its own Device.Led EnableLEDCfg) as its controller reports it: Switch. */
    Map<String, String> topoValues(String inst) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("Switch", topoNode(inst).get("Device.Led", "EnableLEDCfg"));
        return m;
    }

    /** Sets a sub-router's lamp through the controller (Device.TopoLight.<MAC> Switch); false when the instance names no node of this mesh. */
    boolean topoSet(String inst, String name, String value) {
        RouterDevice node = topoNode(inst);
        if (node == null || !"Switch".equals(name)) {
            return false;
        }
        node.set("Device.Led", "EnableLEDCfg", value);
        return true;
    }

    /** Starts a router: java standin.RouterDevice oid webUser webPwd [tcpPort] [searchPort] */
    public static void main(String[] args) throws Exception {
        RouterDevice r = new RouterDevice(args[0], "router", "1.0", args[1], args[2]);
        r.start(args.length > 3 ? Integer.parseInt(args[3]) : 7777, args.length > 4 ? Integer.parseInt(args[4]) : 8887);
        System.out.println("RouterDevice tcp " + r.tcpPort() + " search " + r.searchPort());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- unbound at the cloud ----

    /** Its cloud unbound it (the account unbound it there): bound to no one, as before its first Bind. */
    public synchronized void unbound() {
        boundUser = null;
    }
}
