package lib.zte.router.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * USB disks on the router, each with its partitions; partitions are grouped by DiskIndex in the
 * order they arrive. size is the number of disks.
 */
public class RouterUsbDeviceList implements java.io.Serializable { // passed to and from PhoneBackupChoseUsbActivity
    public final List<UsbDisk> list = new ArrayList<>();
    public int size;

    public static class UsbDisk implements java.io.Serializable {
        public String DiskIndex;
        public final List<RouterUsbPartitionInfo> partitionList = new ArrayList<>();
    }

    public void clear() {
        list.clear();
        size = 0;
    }

    public void add(RouterUsbPartitionInfo partition) {
        if (partition == null) {
            return;
        }
        UsbDisk disk = null;
        for (UsbDisk d : list) {
            if (d.DiskIndex == null ? partition.DiskIndex == null : d.DiskIndex.equals(partition.DiskIndex)) {
                disk = d;
                break;
            }
        }
        if (disk == null) {
            disk = new UsbDisk();
            disk.DiskIndex = partition.DiskIndex;
            list.add(disk);
        }
        disk.partitionList.add(partition);
        size = list.size();
    }
}
