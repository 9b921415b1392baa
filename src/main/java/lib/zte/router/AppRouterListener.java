package lib.zte.router;

/**
 * What the router SDK needs from the app: refresh a device, keep a remote session alive, whether
 * the app runs in the background (then no tips are shown), and a device found on the LAN.
 */
public interface AppRouterListener {
    void onRefreshDevice(String oid);

    void keepAlive(String oid);

    boolean isRunBack();

    boolean onLocalDevice(String oid);
}
