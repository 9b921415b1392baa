/*
 * Shows the fixed camera experience layout inside the HomecareActivity base and adds no behaviour
 * of its own beyond setting that content view.
 */
package com.ValbeTec.camera.activity;

import android.os.Bundle;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

public class ValbeTecCameraActivity extends HomecareActivity {

    public ValbeTecCameraActivity() {
        super(R.string.null_tilte, ValbeTecCameraActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_experience_center_camera);
    }

    /**
     * Only passes the color on to the base implementation, so tinting works as in the base.
     */
    @Override
    public void setmTintColor(int color) {
        super.setmTintColor(color);
    }
}
