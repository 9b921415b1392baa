package com.welvitor.homecare.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welvitor.homecare.R;

/**
 * The camera home's "real-time dynamics" panel for one camera (oid). A shared camera shows no
 * events to its guest; otherwise the panel waits for the camera's events.
 */
public class DynamicView {

    private final TextView view;

    public DynamicView(Context context, String oid, boolean isShareCamera) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTag(oid);
        view.setText(isShareCamera ? R.string.camera_dynamic_share_none : R.string.camera_dynamic_none);
    }

    public View getView() {
        return view;
    }
}
