/*
 * This is the last step of wired network configuration for a camera: it shows a wiring picture
 * matched to the camera platform and a finish button. The button reads the addDeviceToConfigNet
 * flag from CNetConfigManger, which is set elsewhere. When a new device is being added it opens
 * RenameCameraActivity with the oid, and otherwise CameraUtils.finishToCameraSetting returns to
 * the camera settings. In both cases this screen then finishes.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.RenameCameraActivity;
import com.welvitor.homecare.utils.CameraUtils;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class SmartConfigWireActivity extends HomecareActivity {
    public String oid = "";
    public CameraModel capability;
    public Button finishButton;
    public ImageView image;
    public TextView title;

    public SmartConfigWireActivity() {
        super(R.string.null_tilte, SmartConfigWireActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config_wire);
        oid = getIntent().getStringExtra("oid");
        // The launching intent must carry capability, because its type is read below to choose the
        // image.
        capability = (CameraModel) getIntent().getSerializableExtra("capability");
        finishButton = (Button) findViewById(R.id.finish_net_settting);
        image = (ImageView) findViewById(R.id.img);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        title = (TextView) getView(R.id.myTitle);
        title.setText(R.string.wifi_configure);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CNetConfigManger.getInstance().isAddDeviceToConfigNet()) {
                    Intent intent = new Intent(SmartConfigWireActivity.this,
                            RenameCameraActivity.class);
                    intent.putExtra("oid", getOid(SmartConfigWireActivity.this));
                    startActivity(intent);
                } else
                    CameraUtils.finishToCameraSetting(SmartConfigWireActivity.this, getOid(SmartConfigWireActivity.this));
                // Finishing after either route keeps this page out of the back stack.
                finish();
            }
        });
        // The platform code derived from the model type selects the picture: 5 shows wired_pro2k,
        // while 2 and every other value show wired.
        int platform = CameraUtils.getCameraPlatform(capability.getType());
        switch (platform) {
            case 2:
                image.setImageResource(R.drawable.wired);
                break;
            case 5:
                image.setImageResource(R.drawable.wired_pro2k);
                break;
            default:
                image.setImageResource(R.drawable.wired);
        }
    }

    /**
     * Static accessor for the instance's oid, used by the click handler. It returns null if the
     * intent carried no oid, because onCreate overwrites the empty default.
     */
    public static String getOid(SmartConfigWireActivity at) {
        return at.oid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen without the finish-button routing, so neither renaming nor the
        // camera settings is opened.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
