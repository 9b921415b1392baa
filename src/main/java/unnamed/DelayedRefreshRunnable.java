package unnamed;

import com.welvitor.homecare.fragment.CameraList;

/** The second refresh CameraList posts 3 s after a firmware update was started. */
public class DelayedRefreshRunnable implements Runnable {
    private final CameraList fragment;

    public DelayedRefreshRunnable(CameraList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.refreshListAndStatus();
        }
    }
}
