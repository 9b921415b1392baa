package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.SlaveCameras;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Confirms and removes one share entry passed in the "SlaveCamera" extra. On success it returns
 * RESULT_OK with the launching intent.
 */
public class ShareCameraDelete extends HomecareActivity implements ResponseListener {

    public Toolbar toolbar;
    public TextView titleText;

    public TextView countText;
    public Button deleteButton;

    public Intent intent;

    public TipDialog tipDialog;

    public SlaveCameras slaveCameras;

    public AlignBottomDialog deleteDialog;

    public ShareCameraDelete() {
        super(R.string.null_tilte, ShareCameraDelete.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_camera_delete);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);

        titleText = (TextView) getView(R.id.myTitle);
        titleText.setText(R.string.wo_act_share_qr_delete);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countText = (TextView) findViewById(R.id.count_text);
        deleteButton = (Button) findViewById(R.id.share_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDeleteWindow();
            }
        });

        intent = getIntent();
        if (intent != null) {
            slaveCameras = (SlaveCameras) getIntent().getSerializableExtra("SlaveCamera");
            // An entry with a slave uid is labelled by its slave name. One without a uid is
            // labelled by its invite code.
            if(!TextUtils.isEmpty(slaveCameras.getSlaveuid())){
                countText.setText(this.getString(R.string.wo_share_id)+slaveCameras.getSlavename());
            }else{
                countText.setText(this.getString(R.string.wo_share_code) + slaveCameras.getInvitecode());
            }
        }
        tipDialog = new TipDialog(this);
        tipDialog.changeTipWhenShowing(getString(R.string.null_tilte));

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
    public void onError(String errorMsg, int errorNo) {
        tipDialog.dismiss();
    }

    @Override
    public void onSuccess(String s, Object o) {
        tipDialog.dismiss();
        // Only a success whose tag matches the unbind request sent from the delete dialog closes
        // the screen. Any other tag just dismisses the progress dialog.
        if((s.equalsIgnoreCase("/api/unbind-invite-camera")) ){
            deleteDialog.dismiss();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public  void initDeleteWindow() {
        // A new bottom dialog is built on every tap, and its button listeners are attached again
        // each time.
        deleteDialog = new AlignBottomDialog(this,R.layout.shar_delete);
        if(deleteDialog.getContentView()!=null) {
            Button deleteBtn = (Button)deleteDialog.getContentView().findViewById(R.id.history_pop_delete);
            if(deleteBtn!=null) {
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tipDialog.show();
                            // Invite code, slave uid and oid are all sent. Depending on the entry,
                            // the uid may be empty, as the label choice above shows.
                            HttpAdapterManger.getOssxRequest().unBindInviteCamera(slaveCameras.getInvitecode(), slaveCameras.getSlaveuid(), slaveCameras.getOid(), new ZResponse("/api/unbind-invite-camera", ShareCameraDelete.this));
                        }catch (Exception e){
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            Button cancelBtn = (Button)deleteDialog.getContentView().findViewById(R.id.history_pop_cancel);
            if(cancelBtn!=null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            deleteDialog.dismiss();
                        }catch (Exception e){
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
        deleteDialog.show();
    }
}
