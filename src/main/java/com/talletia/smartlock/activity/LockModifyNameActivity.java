/*
 * Shows an edit screen for renaming the current device and sends the new name to the cloud when
 * the save menu item is chosen. The field starts with the "name" extra. LockRequestLinks.isNewApi
 * for AppApplication.deviceId decides between the bridged-name and host-name requests, and each of
 * these reports to this activity as ResponseListener. onSuccess updates the cached host, returns
 * the new name with RESULT_OK and closes. onError just closes. A nickname-change push request goes
 * out alongside each rename with a listener that ignores its outcome.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.R;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.entity.DevHost.DevHostOdm;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Acts as its own ResponseListener, so both rename paths end in onSuccess or onError below, and
 * each of these dismisses loadingDialog and finishes.
 */
public class LockModifyNameActivity extends HomecareActivity implements ResponseListener {
    public EditText nameEdit;
    public ImageView clearImage;
    public TextView titleView;
    /**
     * Name passed by the caller in the "name" extra; it is only used to prefill the field.
     */
    public String initialName;
    public String oldName;
    public TipDialog loadingDialog;
    public Toolbar toolbar;

    public LockModifyNameActivity() {
        super(R.string.app_name, LockModifyNameActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.welvitor.homecare.R.layout.activity_modify_name);

        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(com.welvitor.homecare.R.id.myTitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.nav_back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Created with an empty message; it is shown when a save starts and dismissed by onSuccess
        // or onError.
        loadingDialog = new TipDialog(this, "");

        initialName = getIntent().getStringExtra("name");

        nameEdit = (EditText)findViewById(com.welvitor.homecare.R.id.modify_name_et);
        clearImage = (ImageView)findViewById(com.welvitor.homecare.R.id.modify_name_clear_img);
        // A null or empty extra leaves the field blank. Otherwise the cursor is placed after the
        // last character, e.g. after the 6th for "Office".
        if (!TextUtils.isEmpty(initialName)) {
            nameEdit.setText(initialName);
            nameEdit.setSelection(initialName.length());
        }
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An emptied field is not saved: the save branch below shows the empty-nickname
                // toast instead of sending anything.
                nameEdit.setText("");
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.welvitor.homecare.R.menu.menu_name_modify, menu);
        return true;
    }

    @Override
    public void onError(String errorMsg, int requestCode) {
        // Any rename failure closes the screen without calling setResult, so the caller gets the
        // platform default RESULT_CANCELED and keeps its old name.
        loadingDialog.dismiss();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press closes the screen; auto-repeated back events (repeat count above 0)
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            finish();
            return true;
        }
        if (item.getItemId() == com.welvitor.homecare.R.id.name_menu_save) {
            // When AppApplication.isExperience is set, saving only shows a not-supported toast and
            // consumes the click; no request is sent.
            if (AppApplication.isExperience) {
                ToastUtil.makeText(getString(com.welvitor.homecare.R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
                return true;
            }
            // TextUtils.isEmpty only rejects zero length, so a name of spaces is still sent.
            if (!TextUtils.isEmpty(nameEdit.getText())) {
                loadingDialog.show();
                if (LockRequestLinks.isNewApi(AppApplication.deviceId)) {
                    // The bridged-name request needs the host's ODM id in string form plus the
                    // proxy and device ids; the legacy path instead gets the ODM from
                    // devHostPresenter for the device.
                    String odmId = DevHostOdm.host.toString();
                    HttpAdapterManger.getOssxRequest().SetBridgedName(AppApplication.proxyId,
                            odmId, AppApplication.deviceId, nameEdit.getText().toString(),
                            new ZResponse("/api/upsert-bridgedname", this));
                } else {
                    HttpAdapterManger.getOssxRequest().OssxSetNickName(AppApplication.deviceId, nameEdit.getText().toString(), AppApplication.devHostPresenter.getClientOdm(AppApplication.deviceId),
                            new ZResponse("/api/upsert-hostname", this));
                }
                // This request is sent in addition to the rename above. Only the rename reports to
                // onSuccess or onError here, so its response closes the screen and decides the result.
                String bssId = AppApplication.deviceId;
                HttpAdapterManger.getPushRequest().setMessageNickNameChange(bssId, nameEdit.getText().toString(),
                        new ZResponse("/api/v3/userenv/change-nickname", new ResponseListener() {
                            @Override
                            public void onSuccess(String result, Object obj) {
                            }

                            @Override
                            public void onError(String errorMsg, int requestCode) {
                            }
                        }));
            } else {
                ToastUtil.makeText(getString(com.welvitor.homecare.R.string.smartlock_add_key_member_nickname_empty), Toast.LENGTH_SHORT);
            }
        }
        // After a save click this still reaches the superclass and returns its result, not true as
        // the home branch does.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }
    @Override
    public void onSuccess(String result, Object obj) {
        // Runs only for the rename request, so the nickname-change reply never closes the screen.
        loadingDialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("name", nameEdit.getText().toString());

        // The cached host for the device is renamed only if the presenter has one, so other
        // screens that read it show the new name without reloading.
        ZDevHost host = AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId);
        if (host != null) {
            host.setName(nameEdit.getText().toString());
        }

        // The caller reads the new name from the "name" extra of this result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
