package unnamed;

import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welvitor.homecare.activity.CameraSnapshot;

import java.util.Date;

/**
 * Image reply for one snapshot url of CameraSnapshot: a loaded picture goes on top of the list
 * with the time it arrived (once per url) and ends the refresh; a failure tries again a second
 * later through CameraSnapshot.postLoad.
 */
public class SnapshotImageListener implements ImageLoader.ImageListener {
    private final CameraSnapshot snapshot;
    private final String snapshotUrl;

    public SnapshotImageListener(CameraSnapshot snapshot, String snapshotUrl) {
        this.snapshot = snapshot;
        this.snapshotUrl = snapshotUrl;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() == null) {
            return;
        }
        if (!CameraSnapshot.getUrls(snapshot).contains(snapshotUrl)) {
            CameraSnapshot.getUrls(snapshot).add(snapshotUrl);
            ImageView image = new ImageView(snapshot);
            image.setImageBitmap(response.getBitmap());
            image.setAdjustViewBounds(true);
            TextView time = new TextView(snapshot);
            time.setText(CameraSnapshot.getDateFormat().format(new Date()));
            snapshot.container.addView(time, 0);
            snapshot.container.addView(image, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        snapshot.ptrLayout.setRefreshing(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(CameraSnapshot.getTag(), "snapshot not ready: " + snapshotUrl);
        CameraSnapshot.postLoad(snapshot, snapshotUrl);
    }
}
