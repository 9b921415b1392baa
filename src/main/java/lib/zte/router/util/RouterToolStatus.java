package lib.zte.router.util;

/** Whether a router tool can be offered: asked and supported, not supported, or the query failed. */
public class RouterToolStatus {
    public static final int ERROR = -1;
    public static final int NOSUPPORT = 0;
    public static final int SUPPORT = 1;
}
