package lib.zte.router.util;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * How to reach a bound router from outside the LAN: its oid, MQTT topic and broker, the
 * session/cookie for it, and whether it is online.
 */
public class ZBindDevInfo {
    public static final int DEFAULT_MQTT_PORT = 8883;

    public String oid;
    public String topic;
    public String hostName;
    public String cookie;
    public String mqttServer;
    public String mqttSession;
    public boolean isOnline;

    public ZBindDevInfo() {
    }

    /** cookie: the router's access key; mqttServer: broker url from the router's connector. */
    public ZBindDevInfo(String oid, String topic, String hostName, String cookie, String mqttServer) {
        this.oid = oid;
        this.topic = topic;
        this.hostName = hostName;
        this.cookie = cookie;
        this.mqttServer = mqttServer;
    }

    /** One entry of the router's "Devs" list. */
    public static ZBindDevInfo parseDevInfo(JSONObject dev) {
        ZBindDevInfo info = new ZBindDevInfo();
        if (dev == null) {
            return info;
        }
        info.oid = dev.optString("Oid", null);
        info.topic = dev.optString("Topic", null);
        info.hostName = dev.optString("Hostname", null);
        info.cookie = dev.optString("Cookie", null);
        info.mqttServer = dev.optString("MqttServer", null);
        info.mqttSession = dev.optString("MqttSession", null);
        info.isOnline = ZBoolean.valueOfStr(dev.optString("Online", "false")).getValue();
        return info;
    }

    public String getOid() {
        return oid;
    }

    public String getTopic() {
        return topic;
    }

    public String getHostName() {
        return hostName;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getMqttServer() {
        return mqttServer;
    }

    public void setMqttServer(String mqttServer) {
        this.mqttServer = mqttServer;
    }

    /** The session is the cookie unless the router gave its own. */
    public String getMqttSession() {
        return TextUtils.isEmpty(mqttSession) ? cookie : mqttSession;
    }

    /** Port of the broker url, or 8883 when it names none. */
    public int getPort() {
        if (!TextUtils.isEmpty(mqttServer)) {
            try {
                int port = Uri.parse(mqttServer.contains("://") ? mqttServer : "ssl://" + mqttServer).getPort();
                if (port > 0) {
                    return port;
                }
            } catch (Exception ignored) {
            }
        }
        return DEFAULT_MQTT_PORT;
    }

    public boolean IsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean online) {
        this.isOnline = online;
    }

    /** Null leaves the state unchanged. */
    public void setIsOnline(Boolean online) {
        if (online != null) {
            this.isOnline = online;
        }
    }
}
