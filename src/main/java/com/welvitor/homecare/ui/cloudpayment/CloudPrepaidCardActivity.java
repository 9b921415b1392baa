/*
 * Lets the user pay for cloud storage for the device named by the oid intent extra, using a
 * prepaid card number and password. The pay handler checks both fields, shows a loading dialog and
 * disables the button, then sends the card-pay request for that device's host. On success it posts
 * three refresh events so that other screens reload device and camera data. It then shows the
 * purchased package subject from the response and ends with RESULT_OK. On failure it only restores
 * the button and the dialog, so the user can try again.
 */
package com.welvitor.homecare.ui.cloudpayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.BuyCloudStorageActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;

public class CloudPrepaidCardActivity extends HomecareActivity {

    /**
     * Device id read once from the launching intent in onCreate and reused for every payment
     * attempt and for the refresh event.
     */
    public String oid;
    public EditText cardNumInput;
    public EditText cardPasswordInput;
    public Button payButton;
    public TipDialog loadingDialog;

    public Toolbar toolbar;

    public CloudPrepaidCardActivity() {
        super(R.string.null_tilte, BuyCloudStorageActivity.class, 5);
    }

    private void initView() {

        cardNumInput = (EditText) findViewById(R.id.card_num);
        cardPasswordInput = (EditText) findViewById(R.id.card_password);

        payButton = (Button) findViewById(R.id.pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stops the request with a prompt toast, so the server only ever
                // receives a non-empty card number and password.
                if (TextUtils.isEmpty(cardNumInput.getText())) {
                    ToastUtil.makeText(R.string.zhc_camera_input_card_num_tip);
                    return;
                }

                if (TextUtils.isEmpty(cardPasswordInput.getText())) {
                    ToastUtil.makeText(R.string.zhc_camera_input_card_password_tip);
                    return;
                }

                loadingDialog.show();
                // Disabling the button before the call blocks a second submit while the request is
                // pending; both callbacks enable it again.
                payButton.setEnabled(false);

                HttpAdapterManger.getCameraRequest().setCardPay(AppApplication.devHostPresenter.getDevHost(oid),
                        cardNumInput.getText().toString(), cardPasswordInput.getText().toString(), new ZResponse("/api/v3/cloud" +
                        "/card-pay", new ResponseListener() {
                    @Override
                    public void onError(String message, int status_code) {
                        // No error message is shown here; the form stays filled for another
                        // attempt.
                        payButton.setEnabled(true);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String message, Object obj) {
                        // The events are posted before the response is parsed, so listeners
                        // refresh even when the body cannot be read.
                        EventBus.getDefault().post(new RefreshDeviceMessage(oid));
                        EventBus.getDefault().post(new RefreshDevMessage());
                        EventBus.getDefault().post(new ReflashCameraMessageOK());
                        payButton.setEnabled(true);
                        loadingDialog.dismiss();

                        String pkgSubject;
                        try {
                            // Expects obj to be a JSONObject holding result.pkgsubject; a wrong
                            // type or a missing key falls through to the catch below.
                            JSONObject resultJSON = (JSONObject) obj;
                            JSONObject result = resultJSON.getJSONObject("result");
                            pkgSubject = result.getString("pkgsubject");
                            DialogUtil.showDialog(CloudPrepaidCardActivity.this, R.layout.custom_dialog_with_image, pkgSubject, "",
                                    new DialogUtil.Button(getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                                        @Override
                                        public void onClick() {
                                            // Finishing only from the dialog's OK button keeps the
                                            // screen up until the user acknowledges the purchased
                                            // package.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }), null, false);
                        } catch (Exception e) {
                            // When the subject cannot be read, the payment still counts as done:
                            // the activity returns RESULT_OK without showing the dialog.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        oid = intent.getStringExtra("oid");

        // The layout and loadingDialog must exist before initView, because it looks up views and
        // its click handler shows the dialog.
        setContentView(R.layout.activity_cloud_prepaid_card);
        loadingDialog = new TipDialog(this, "");
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home button also finishes without setting a result.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
