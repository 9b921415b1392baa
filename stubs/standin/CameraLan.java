/*
 * Stand-in for a camera on the phone's LAN, on 127.0.0.1: its own web page getpage.lua (the
 * storage type of Internet_TFSD_Loc_lua.lua and the NAS search, connect and mount of
 * Internet_TFSD_LocCfg_lua.lua, both reported to the cloud stand-in; the Wi-Fi scan, list, profile and
 * wizard pages the UPnP set-up reads), its live stream (/live/<main|sub>?token=..., bytes for a
 * token the cloud stand-in handed out for this camera) and its talk-back input (/talk?token=...,
 * the voice frames the player sends). Answers are XML of Instance/ParaName/ParaValue, computed
 * from what was sent and the NAS hosts and Wi-Fi networks this camera sees (added by a test).
 * Its address() is what the camera reports to the cloud as its LAN address (CloudServer.setCameraLan).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CameraLan extends LoopbackHttpServer {
    /** A NAS host on the LAN: its shares, and the account it asks for (null: anonymous). */
    static class Nas {
        String ip, hostName, protocol, user, password;
        List<String> shares = new ArrayList<String>();
    }

    /** A Wi-Fi network the camera sees. */
    static class Wifi {
        String essid, mac, password;
        int channel, authMode, encrypType, signal;
    }

    final CloudServer cloud;
    final String oid;
    final Map<String, Nas> nas = new LinkedHashMap<String, Nas>();
    final Map<String, Wifi> wifi = new LinkedHashMap<String, Wifi>();
    final ByteArrayOutputStream talk = new ByteArrayOutputStream();
    /** The share mounted for recording ("//ip/share"), the Wi-Fi profile applied, and its state. */
    String mounted = "", profileEssid = "", staSetting = "", storageType = "0";
    int connectStatus = 0;
    boolean wizardClosed;

    public CameraLan(CloudServer cloud, String oid) {
        this.cloud = cloud;
        this.oid = oid;
    }

    public synchronized void start() throws IOException {
        start(0);
    }

    /** "127.0.0.1:port", the camera's LAN address. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- seeding and inspection for tests ----

    /** A NAS host the camera finds on the LAN; user null: it takes anonymous connections. */
    public synchronized void addNas(String ip, String hostName, String user, String password, String... shares) {
        Nas n = new Nas();
        n.ip = ip;
        n.hostName = hostName;
        n.protocol = "2";
        n.user = user;
        n.password = password;
        for (String s : shares) {
            n.shares.add(s);
        }
        nas.put(ip, n);
    }

    /** A Wi-Fi network the camera's scan finds (authMode 0 open, 3 WPA2 with password). */
    public synchronized void addWifi(String essid, String mac, int channel, int authMode, String password) {
        Wifi w = new Wifi();
        w.essid = essid;
        w.mac = mac;
        w.channel = channel;
        w.authMode = authMode;
        w.encrypType = authMode == 0 ? 0 : 1;
        w.signal = 60;
        w.password = password;
        wifi.put(essid, w);
    }

    /** The number of talk-back bytes received. */
    public synchronized int talkBytes() {
        return talk.size();
    }

    public synchronized String mounted() {
        return mounted;
    }

    /** The network the camera was told to join, and whether it joined (1) or failed (0). */
    public synchronized String profile() {
        return profileEssid + ":" + connectStatus;
    }

    public synchronized boolean wizardClosed() {
        return wizardClosed;
    }

    // ---- HTTP ----

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");   // "http://host/" + "/getpage.lua" as the wizard joins them
        Map<String, String> p = new LinkedHashMap<String, String>();
        CloudServer.parseQuery(ex.getRequestURI().getRawQuery(), p);
        byte[] body = CloudServer.readAll(ex.getRequestBody()).toByteArray();
        if (path.startsWith("/live/")) {
            live(ex, p.get("token"));
            return;
        }
        int code = 200;
        String reply;
        if (path.equals("/talk") && cloud.streamTokenValid(oid, p.get("token"))) {
            synchronized (this) {
                talk.write(body, 0, body.length);
            }
            reply = "";
        } else if (path.equals("/getpage.lua")) {
            if (!"GET".equals(ex.getRequestMethod())) {
                CloudServer.parseQuery(new String(body, "UTF-8"), p);
            }
            synchronized (this) {
                reply = page(String.valueOf(p.get("nextpage")), "GET".equals(ex.getRequestMethod()), p);
            }
        } else {
            code = path.equals("/talk") ? 403 : 404;
            reply = "";
        }
        byte[] r = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, r.length == 0 ? -1 : r.length);
        ex.getResponseBody().write(r);
        ex.close();
    }

    /** The live stream: numbered frames of this camera, about 25 a second, for at most 30 s. */
    void live(HttpExchange ex, String token) throws IOException {
        if (!cloud.streamTokenValid(oid, token)) {
            ex.sendResponseHeaders(403, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/x-camera-frames");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            for (int seq = 0; seq < 750; seq++) {
                out.write(("FRAME " + oid + " " + seq + "\n").getBytes("UTF-8"));
                out.flush();
                Thread.sleep(40);
            }
        } catch (IOException e) {
            // the player went away
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            ex.close();
        } catch (RuntimeException e) {
            // already closed
        }
    }

    static String xml(String errorStr, String errCode, List<Map<String, String>> instances) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>");
        if (errorStr != null) {
            b.append("<IF_ERRORSTR>").append(errorStr).append("</IF_ERRORSTR>");
        }
        if (errCode != null) {
            b.append("<ErrCode>").append(errCode).append("</ErrCode>");
        }
        b.append("<OBJ_ID>");
        for (Map<String, String> i : instances) {
            b.append("<Instance>");
            for (Map.Entry<String, String> e : i.entrySet()) {
                b.append("<ParaName>").append(e.getKey()).append("</ParaName><ParaValue>")
                        .append(e.getValue().replace("&", "&amp;").replace("<", "&lt;")).append("</ParaValue>");
            }
            b.append("</Instance>");
        }
        return b.append("</OBJ_ID></response>").toString();
    }

    static Map<String, String> instance(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    String page(String page, boolean get, Map<String, String> p) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        String action = String.valueOf(p.get("IF_ACTION"));
        if (page.equals("Internet_TFSD_LocCfg_lua.lua")) {
            Nas n = nas.get(p.get("isIP"));
            if (action.equals("GetDiskSearchInfo")) {
                for (Nas h : nas.values()) {
                    out.add(instance("isIP", h.ip, "isProtocol", h.protocol, "isMac", "", "isHostName", h.hostName,
                            "isAnnoymous", h.user == null ? "1" : "0", "isConn", h.ip.equals(mountedIp()) ? "1" : "0"));
                }
                return xml("SUCC", null, out);
            } else if (n == null) {
                return xml(null, "-1302", out);               // no such host: cannot mount
            } else if (action.equals("DiskConnect")) {
                if (n.user != null && !(n.user.equals(p.get("diskUsername")) && n.password.equals(p.get("diskPassword")))) {
                    return xml(null, "-1303", out);           // login refused
                }
                for (String s : n.shares) {
                    out.add(instance("iMntDirName", s));
                }
                return xml(null, null, out);
            } else if (action.equals("MountShareDir")) {
                if (!n.shares.contains(p.get("iMntDirName"))) {
                    return xml(null, "-1302", out);
                }
                mounted = "//" + n.ip + "/" + p.get("iMntDirName");
                cloud.setCameraStorage(oid, storageType, storageType.equals("1") ? mounted : "");
                return xml(null, null, out);
            }
            return xml("FAIL", null, out);
        } else if (page.equals("Internet_TFSD_Loc_lua.lua")) {   // where to record: StorageType 0 card, 1 NAS (reported to the cloud)
            String type = String.valueOf(p.get("StorageType"));
            if (!type.equals("0") && !type.equals("1")) {
                return "<response><IF_ERRORID>-1</IF_ERRORID></response>";
            }
            storageType = type;
            cloud.setCameraStorage(oid, type, type.equals("1") ? mounted : "");
            return "<response><IF_ERRORID>0</IF_ERRORID></response>";
        } else if (page.equals("Internet_Wlan_ScanAP_lua.lua") || page.equals("Internet_Wlan_ListAP_lua.lua")) {
            int id = 1;
            for (Wifi w : wifi.values()) {
                out.add(instance("_InstID", String.valueOf(id++), "Essid", w.essid, "Channel", String.valueOf(w.channel),
                        "MacAddr", w.mac, "AuthMode", String.valueOf(w.authMode), "EncrypType", String.valueOf(w.encrypType),
                        "Signal", String.valueOf(w.signal), "Standard", "1", "ListConnectStatus", w.essid.equals(profileEssid) ? String.valueOf(connectStatus) : "0",
                        "WEPKeyIndex", "0", "WEPAuthMode", "0"));
            }
            return xml("SUCC", null, out);
        } else if (page.equals("Internet_Wlan_Profile_lua.lua")) {
            if (!get && action.equals("Apply")) {             // join the network: it works when it is seen and the password fits
                Wifi w = wifi.get(p.get("ESSID"));
                profileEssid = String.valueOf(p.get("ESSID"));
                connectStatus = w != null && (w.authMode == 0 || String.valueOf(w.password).equals(p.get("WPAPSK"))) ? 1 : 0;
            }
            out.add(instance("ESSID", profileEssid, "ConnectStatus", String.valueOf(connectStatus)));
            return xml("SUCC", null, out);
        } else if (page.equals("Control_SSID_ByApp.lua")) {
            staSetting = String.valueOf(p.get("StaSetting"));
            return xml("SUCC", null, out);
        } else if (page.equals("CloseWizard_ByApp_lua.lua")) {
            wizardClosed = true;
            return "{}";
        }
        return xml("FAIL", null, out);
    }

    String mountedIp() {
        return mounted.isEmpty() ? "" : mounted.substring(2, mounted.indexOf('/', 2));
    }
}
