package lib.zte.router.entity;

/**
 * One partition of a USB disk on the router; values as the router reports them (sizes in bytes).
 */
public class RouterUsbPartitionInfo implements java.io.Serializable {
    public String DiskIndex;
    public String DiskPath;
    public String Capacity;
    public String Available;
}
