package unnamed;

import com.welvitor.homecare.activity.CameraSnapshot;

/** Loads a snapshot url again when the delay CameraSnapshot set has passed. */
public class DelayedSnapshotLoad implements Runnable {
    private final CameraSnapshot snapshot;
    private final String snapshotUrl;

    public DelayedSnapshotLoad(CameraSnapshot snapshot, String snapshotUrl) {
        this.snapshot = snapshot;
        this.snapshotUrl = snapshotUrl;
    }

    @Override
    public void run() {
        CameraSnapshot.retryLoad(snapshot, snapshotUrl);
    }
}
