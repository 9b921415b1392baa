package unnamed;

import com.welvitor.homecare.fragment.CameraList;

/** The retry CameraList schedules while a camera reports status 2: clears the pending mark and asks for the states again. */
public class RetryStatusRunnable implements Runnable {
    private final CameraList fragment;

    public RetryStatusRunnable(CameraList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CameraList.setRetryPending(fragment, false);
        CameraList.setOfflineDetected(fragment, false);
        if (fragment.getActivity() != null) {
            fragment.refreshStatus();
        }
    }
}
