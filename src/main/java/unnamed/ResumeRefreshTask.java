package unnamed;

import com.welvitor.homecare.fragment.CameraList;

/** Runs 500 ms after the old camera list resumes: asks the cloud for its cameras' states again. */
public class ResumeRefreshTask implements Runnable {
    private final CameraList fragment;

    public ResumeRefreshTask(CameraList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.refreshStatus();
        }
    }
}
