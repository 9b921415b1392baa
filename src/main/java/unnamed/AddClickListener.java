/*
 * A click on the add page starts the barcode capture activity from the hosting fragment's
 * activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.welvitor.homecare.fragment.CaptureFragment;

/** The add-camera page's "+" opens the QR scan that adds a camera. */
public class AddClickListener implements View.OnClickListener {
    private final CaptureFragment fragment;

    public AddClickListener(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), CaptureActivity.class));
    }
}
