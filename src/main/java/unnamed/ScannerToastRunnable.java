package unnamed;

import android.widget.Toast;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.upnp.UpnpScanner;

/**
 * Shows the scanner's message as a toast, long or short (posted to the UI thread by UpnpScanner).
 */
public class ScannerToastRunnable implements Runnable {
    public final UpnpScanner scanner;
    public final String msg;
    public final boolean longLength;

    public ScannerToastRunnable(UpnpScanner scanner, String msg, boolean longLength) {
        this.scanner = scanner;
        this.msg = msg;
        this.longLength = longLength;
    }

    @Override
    public void run() {
        Toast.makeText(AppApplication.getAppContext(), msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
