/*
 * Shows the result of adding a camera from a scanned code, chosen by the type extra: 0 success, 2
 * bound by another account, 3 server error, and 1 or any other value an invalid code. bindViews
 * finds the views and calls one show method, which sets the image, texts and the OK button. Every
 * OK button reports an event and returns to MainActivity; the success screen also posts a
 * device-list refresh on the default event bus.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.privacy.ParsSpannableString;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.znative.CylaRo;

public class QRCodeResultActivity extends HomecareActivity {

    public int resultType;
    public Toolbar toolbar;
    public LinearLayout resultLayout;
    public ImageView resultImage;
    public TextView resultTitle;
    public TextView resultDesc;
    public Button okButton;
    public String deviceOid;
    public TextView titleView;
    public ParsSpannableString descSpannable;

    public QRCodeResultActivity() {
        super(R.string.null_tilte, QRCodeResultActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) getView(R.id.myTitle);
        titleView.setText(R.string.add_camera);
        setSupportActionBar(this.toolbar);
        // A missing type defaults to 1, the invalid-code screen; oid is the device id filled into
        // some of the texts.
        resultType = getIntent().getIntExtra("type", 1);
        deviceOid = getIntent().getStringExtra("oid");
        bindViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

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
    public void onPause() {
        super.onPause();
    }

    private void bindViews() {
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        resultImage = (ImageView) findViewById(R.id.result_img);
        resultTitle = (TextView) findViewById(R.id.result_title);
        resultDesc = (TextView) findViewById(R.id.result_desc);
        okButton = (Button) findViewById(R.id.okBtn);
        // This switch must run after the views above are found, since every show method writes to
        // them.
        switch (resultType) {
            case 1:
                showInvalidSn();
                break;
            case 2:
                showBoundByOther();
                break;
            case 3:
                // The error code is read only for this case; without the extra it is 0 and is
                // formatted into the text like any other code.
                int errorCode = getIntent().getIntExtra("errorCode", 0);
                showServerError(errorCode);
                break;
            case 0:
                showBindSuccess();
                break;
            default:
                showInvalidSn();
                break;
        }
    }

    private void showInvalidSn() {
        resultLayout.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.error);
        resultTitle.setText(R.string.zhc_camera_bind_invalid_sn);
        resultDesc.setText(R.string.zhc_camera_add_product_qcode_error_desc);
        okButton.setText(R.string.zhc_camera_bind_i_know);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CAEventReporter.setCameraEvent("CAAddInvalidSNISee");
                AppApplication.finishToActivity(MainActivity.class);
            }
        });
    }

    private void showBoundByOther() {
        resultLayout.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.error);
        resultTitle.setText(R.string.zhc_camera_bind_by_other);
        // The device id is put into the format string of the description, so the message names the
        // device.
        resultDesc.setText(String.format(getText(R.string.zhc_camera_bind_need_unbind).toString(), deviceOid));
        okButton.setText(R.string.zhc_camera_bind_i_know);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CAEventReporter.setCameraEvent("CAAddBindByOtherISee");
                AppApplication.finishToActivity(MainActivity.class);
            }
        });
    }

    private void showServerError(int errorCode) {
        resultLayout.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.error);
        resultTitle.setText(R.string.zhc_camera_bind_server_error);
        // Code 2011 gets a description with a clickable span instead of the formatted code; the
        // click handler is attached only when the text parses.
        if (errorCode == 2011) {
            String text = getString(R.string.zhc_camera_bind_server_error_new_app);
            descSpannable = new ParsSpannableString(text, resultDesc);
            if (descSpannable.pars()) {
                descSpannable.setSpanClick(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The link target is the app url returned by CylaRo at click time.
                        Uri content_url = Uri.parse(CylaRo.getInstence().getAPPURL());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // Every other code is formatted into the text, e.g. errorCode 500 shows 500 in the
            // description.
            resultDesc.setText(String.format(getText(R.string.zhc_camera_bind_server_error_desc).toString(), errorCode));
        }
        okButton.setText(R.string.zhc_camera_bind_i_know);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CAEventReporter.setCameraEvent("CAAddFail");
                AppApplication.finishToActivity(MainActivity.class);
            }
        });
    }

    private void showBindSuccess() {
        // Posted before the views are filled so subscribers can refresh their device lists with
        // the new device id.
        EventBus.getDefault().post(new RefreshDeviceListMessage(false, true, false, deviceOid));
        resultLayout.setVisibility(View.VISIBLE);
        resultImage.setImageResource(R.drawable.hook);
        resultTitle.setText(R.string.zhc_camera_bind_already_bind_tip);
        // The success text also shows the device id through its format string.
        resultDesc.setText(String.format(getText(R.string.zhc_camera_bind_sn).toString(), deviceOid));
        okButton.setText(R.string.zhc_start_now);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CAEventReporter.setCameraEvent("CAAddStartUse");
                // Reports the start-use event and closes the screens above MainActivity.
                AppApplication.finishToActivity(MainActivity.class);
            }
        });
    }

}
