package lib.zte.router;

/** What the router library asks of the app: refresh a device, keep a remote session alive, background state, LAN loss. */
public interface AppRouterListener {
    void onRefreshDevice(String oid);

    void keepAlive(String currentServerOid);

    boolean isRunBack();

    boolean onLocalDevice(String oid);
}
