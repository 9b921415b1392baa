/*
 * Captures a message and a length flag, and when run shows them as a toast in the scanner's
 * context; true selects LENGTH_LONG, false LENGTH_SHORT.
 */
package unnamed;

import android.widget.Toast;

import com.welvitor.homecare.utils.upnp.UpnpScanner;

/** Shows a UPnP scanner message on the UI thread, long or short. */
public class ScannerToastRunnable implements Runnable {
    private final UpnpScanner scanner;
    private final String msg;
    private final boolean longLength;

    public ScannerToastRunnable(UpnpScanner scanner, String msg, boolean longLength) {
        this.scanner = scanner;
        this.msg = msg;
        this.longLength = longLength;
    }

    @Override
    public void run() {
        // Toast needs a thread with a Looper, so this must run on one.
        Toast.makeText(scanner.getContext(), msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
