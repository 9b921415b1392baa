// Stand-in for the native HTTP relay (org.httprelay.HttpRelay): relays nothing, keeps its status.
// GetStatus fills {state, localPort}: state 0 stopped, 2 running. The local port is the system
// property "httprelay.port" if set, else the port given to Start.
package org.httprelay;

public class HttpRelay {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 2;

    private int state = STATE_STOPPED;
    private int localPort;
    private String host;

    public synchronized int Start(String host, String port) {
        this.host = host;
        int p = 0;
        try {
            p = Integer.parseInt(System.getProperty("httprelay.port", port == null ? "0" : port.trim()));
        } catch (NumberFormatException e) {
            p = 0;
        }
        localPort = p;
        state = STATE_RUNNING;
        return 0;
    }

    public synchronized int Stop() {
        state = STATE_STOPPED;
        host = null;
        return 0;
    }

    public synchronized int GetStatus(int[] status) {
        if (status != null && status.length > 0) {
            status[0] = state;
            if (status.length > 1) {
                status[1] = localPort;
            }
        }
        return state;
    }

    public synchronized String getHost() {
        return host;
    }
}
