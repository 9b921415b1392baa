/*
 * Shows a read-only summary of the camera passed in as the serializable "camera" extra: firmware
 * version, local IP, WLAN MAC and oid, all read once in onCreate. A web-password row is shown only
 * when the camera's capability features report web as 1. Tapping that row opens
 * WebPasswordActivity with the oid and a password fetched at tap time. Long-pressing the camera ID
 * or firmware rows copies those values to the clipboard, and the toolbar's up arrow finishes the
 * screen.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.znative.CylaRo;

/**
 * 摄像机信息设置-通用设置
 */
public class CameraOfflineCommonSettingActivity extends HomecareActivity {
    private RelativeLayout webPwdLayout;

    private Camera camera;
    private Toolbar toolbar;
    private TextView titleView;

    public CameraOfflineCommonSettingActivity() {
        super(R.string.null_tilte, CameraOfflineCommonSettingActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_offline_common_setting);
        // Every later line in onCreate dereferences camera, so the launching intent must carry
        // this extra or onCreate ends with a NullPointerException.
        camera = (Camera) getIntent().getSerializableExtra("camera");
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = getView(R.id.myTitle);
        titleView.setText(R.string.camera_general_use);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView v3 = (TextView) findViewById(R.id.versionText);
        v3.setText(camera.getCameraState().getFwversion());
        TextView ip = (TextView) findViewById(R.id.ip);
        ip.setText(camera.getCameraState().getLocalip());
        TextView mac = (TextView) findViewById(R.id.mac);
        mac.setText(camera.getCameraState().getWlanmac());
        TextView tv = (TextView) findViewById(R.id.camera_oid);
        tv.setText(camera.getOid());

        webPwdLayout = (RelativeLayout) findViewById(R.id.getWebPwdLayout);

        // Any value other than exactly 1, including 0, hides the row, so it can't be tapped.
        if (1 == camera.getCapAbility().getFeatures().getWeb()) {
            webPwdLayout.setVisibility(View.VISIBLE);
        }else {
            webPwdLayout.setVisibility(View.GONE);
        }

        //摄像机ID和工作版本支持长按一键复制
        findViewById(R.id.cameraID).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyTextClip(camera.getOid());
                // Returning false leaves the long-click unconsumed, so other long-click handling
                // on the view may still run after the copy.
                return false;
            }
        });
        findViewById(R.id.firmwareVersion).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyTextClip(camera.getCameraState().getFwversion());
                return false;
            }
        });

        webPwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraOfflineCommonSettingActivity.this, WebPasswordActivity.class);
                intent.putExtra("oid",camera.getOid());
                // The password is looked up through CylaRo on each tap, using the camera's type
                // and oid, rather than once when the screen opens.
                intent.putExtra("password", CylaRo.getInstence().getWebPwd(camera.getType(), camera.getOid()));
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
