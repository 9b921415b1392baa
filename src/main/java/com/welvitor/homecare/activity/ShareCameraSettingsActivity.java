package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Settings for a camera shared with this user, passed as the "camera" extra. Its only action
 * removes that camera from the account.
 */
public class ShareCameraSettingsActivity extends HomecareActivity implements ResponseListener {

    public Toolbar toolbar;
    public TextView titleText;

    public RelativeLayout deleteLayout;

    public ShareCameraHost shareCameraHost;
    public AlignBottomDialog deleteDialog;
    public TipDialog tipDialog;
    public Handler handler;

    public ShareCameraSettingsActivity() {
        super(R.string.null_tilte, ShareCameraSettingsActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_camera_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(R.string.setting);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shareCameraHost = (ShareCameraHost) getIntent().getSerializableExtra("camera");

        tipDialog = new TipDialog(ShareCameraSettingsActivity.this, null);
        handler = new Handler();

        initDeleteLayout();
        initDeleteDialog();
    }

    @Override
    public void onDestroy() {
        // Removes the pending delayed return so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen instead of using the default key handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onError(String errorMsg, int errorNo) {
        // Failure only dismisses the progress dialog, leaving this screen open for another try.
        tipDialog.dismiss();
    }

    @Override
    public void onSuccess(String s, Object o) {
        // The toast and the progress text both show the success message during the 1500 ms wait
        // below.
        Toast.makeText(ShareCameraSettingsActivity.this, getString(R.string.suc_unbind), Toast.LENGTH_SHORT).show();
        tipDialog.changeTipWhenShowing(getString(R.string.suc_unbind));
        // Asks the device list to reload for this camera's oid before leaving.
        EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, shareCameraHost.getOid()));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns to MainActivity. An exception here is printed only when logging is
                    // on.
                    AppApplication.finishToActivity(MainActivity.class);
                    tipDialog.dismiss();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1500);
    }

    private void initDeleteLayout() {
        deleteLayout = (RelativeLayout) findViewById(R.id.settings_delete_layout);
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    deleteDialog.show();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initDeleteDialog() {

        // Built once in onCreate and reused on every tap. The history delete layout is retitled
        // below and its tips line is hidden.
        deleteDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);

        if (deleteDialog.getContentView() != null) {
            TextView deletePopTitleText;
            TextView deletePopTipsText;
            Button deletePopDeleteBtn;
            Button deletePopCancelBtn;
            deletePopTitleText = (TextView) deleteDialog.getContentView().findViewById(R.id.pop_title);
            deletePopTipsText = (TextView) deleteDialog.getContentView().findViewById(R.id.pop_tips);
            deletePopDeleteBtn = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_delete);
            deletePopCancelBtn = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_cancel);
            deletePopTitleText.setText(getString(R.string.router_set_isUnbind));
            deletePopTipsText.setVisibility(View.GONE);
            deletePopDeleteBtn.setText(getString(R.string.camera_del_device));
            deletePopCancelBtn.setText(R.string.cancel);

            deletePopDeleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // Status "1" takes the unbind path with an empty invite code. Any other value,
                    // null included, takes the delete path. Both send the signed-in user's uid and
                    // the camera oid, and both report to this activity's callbacks.
                    if ("1".equals(shareCameraHost.getShareStatus())) {
                        HttpAdapterManger.getOssxRequest().unBindInviteCamera("", AppApplication.signinfo.getUser().getUid(), shareCameraHost.getOid(), new ZResponse("/api/unbind-invite-camera", ShareCameraSettingsActivity.this));
                    } else {
                        HttpAdapterManger.getOssxRequest().deleteShareCamera(shareCameraHost.getOid(), AppApplication.signinfo.getUser().getUid(), new ZResponse("/api/delete-invite-camera", ShareCameraSettingsActivity.this));
                    }


                    // The progress dialog is shown after the request is queued and is dismissed
                    // only by a callback or by the delayed return.
                    tipDialog.changeTipWhenShowing(getString(R.string.do_unbinding));
                    tipDialog.show();
                }
            });

            deletePopCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        deleteDialog.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
