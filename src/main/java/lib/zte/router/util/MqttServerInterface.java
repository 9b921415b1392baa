package lib.zte.router.util;

/** Told whether the MQTT service could be bound. */
public interface MqttServerInterface {
    void onServiceConnected(boolean connected);
}
