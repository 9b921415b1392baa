/*
 * Lets the user rename a camera. The current name comes from the "hostname" extra and the camera
 * id from "cid"; a clear button shows only while the field has text. Saving rejects an empty name,
 * and closes without any request if the name is unchanged. Otherwise it sends two requests and
 * shows a wait dialog. Only the hostname request's reply closes the screen, returning the typed
 * name with RESULT_OK on success or RESULT_CANCELED on error.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;

import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class DeviceNameModifyActivity extends HomecareActivity implements ResponseListener{
    public EditText nameEdit;
    public ImageView clearButton;
    /**
     * originalHostname is compared with the edited text to decide whether saving needs a request
     * at all.
     */
    public String originalHostname, cameraId;
    public Toolbar toolbar;
    public TextView titleText;
    public TipDialog tipDialog;
    public Intent resultIntent;

    public DeviceNameModifyActivity() {
        super(R.string.null_tilte, DeviceNameModifyActivity.class, 5);
    }

    /**
     * Static accessors called from the anonymous listeners in setupViews.
     */
    public static ImageView getClearButton(DeviceNameModifyActivity activity) {
        return activity.clearButton;
    }

    public static EditText getNameEdit(DeviceNameModifyActivity activity) {
        return activity.nameEdit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_name_modify);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(getString(R.string.camera_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        originalHostname = getIntent().getStringExtra("hostname");
        cameraId = getIntent().getStringExtra("cid");

        tipDialog = new TipDialog(this);
        tipDialog.changeTipWhenShowing("");
        setupViews();
    }

    private void setupViews() {
        nameEdit = (EditText) findViewById(R.id.modify_hostname);
        clearButton = (ImageView) findViewById(R.id.modify_clear);
        // The cursor is placed after the prefilled name; a null or empty name leaves the field
        // blank. setText runs before the watcher is added, so the clear button's first visibility
        // comes from the layout rather than from this text.
        if (!TextUtils.isEmpty(originalHostname)) {
            nameEdit.setText(originalHostname);
            nameEdit.setSelection(originalHostname.length());
        }
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    getClearButton(DeviceNameModifyActivity.this).setVisibility(View.GONE);
                } else {
                    getClearButton(DeviceNameModifyActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getNameEdit(DeviceNameModifyActivity.this) != null){
                    getNameEdit(DeviceNameModifyActivity.this).setText("");
                    getNameEdit(DeviceNameModifyActivity.this).requestFocus();
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_name_modify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
            return true;
        }
        // An empty name only shows a toast. Otherwise submitNameChange decides between sending and
        // closing, and the method then returns super's result.
        if(id == R.id.name_menu_save){
            hideKeyboard(findViewById(item.getItemId()));
            if(TextUtils.isEmpty(nameEdit.getText())){
                Toast.makeText(this,getString(R.string.cannot_empty),Toast.LENGTH_SHORT).show();
                return true;
            }
            submitNameChange();
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); //强制隐藏键盘
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    /**
     * If originalHostname is null, equals is never true, so any non-empty name is sent. When
     * offline, only a toast is shown and nothing is sent. Both requests go out together; the
     * dialog stays up until the hostname reply arrives.
     */
    private boolean submitNameChange() {

        if (!nameEdit.getText().toString().equals(originalHostname)) {

            if (!Connectivity.isConnected(this)) {
                Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
                return false;
            }

            // The hostname request also carries the value getClientOdm returns for this id. Each
            // ZResponse is tagged with its path, which onSuccess and onError use to tell the
            // replies apart.
            HttpAdapterManger.getOssxRequest().OssxSetNickName(cameraId, nameEdit.getText().toString(),AppApplication.devHostPresenter.getClientOdm(cameraId),
                    new ZResponse("/api/upsert-hostname",this));

            HttpAdapterManger.getPushRequest().setMessageNickNameChange(cameraId, nameEdit.getText().toString(),
                    new ZResponse("/api/v3/userenv/change-nickname",this));
            tipDialog.show();
        } else {
            finish();
        }

        return true;
    }

    /**
     * Only the hostname reply is acted on; the nickname-change reply also arrives here but is
     * ignored. Result -1 is Activity.RESULT_OK, and the new name is carried under "result".
     */
    @Override
    public void onSuccess(String url, Object result) {

        if (url.equals("/api/upsert-hostname")) {

            resultIntent = new Intent();
            resultIntent.putExtra("result", nameEdit.getText().toString());
            setResult(-1, resultIntent);
            tipDialog.dismiss();
            finish();
        }
    }

    /**
     * A failed hostname update still closes the screen, with result 0, which is
     * Activity.RESULT_CANCELED, and the typed name under "result"; nickname-change errors are
     * ignored.
     */
    @Override
    public void onError(String url, int error_code) {

        if (url.equals("/api/upsert-hostname")) {
            resultIntent = new Intent();
            resultIntent.putExtra("result", nameEdit.getText().toString());
            setResult(0, resultIntent);
            tipDialog.dismiss();
            finish();
        }
    }
}
