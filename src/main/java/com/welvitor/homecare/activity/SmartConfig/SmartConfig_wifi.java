/*
 * Collects the Wi-Fi SSID and password a camera should join and hands them, together with the
 * device id and capability model from the launching intent, to a follow-up result screen. onCreate
 * inflates the layout, calls initViews to bind views and listeners, then starts a one-second
 * polling task that enables the next button and fills the SSID from the current connection; the
 * task reposts itself only while the phone is offline or the SSID comes back empty. The SSID can
 * also be chosen from a list screen, whose answer returns through onActivityResult under request
 * code 100. Input is capped at 32 SSID and 63 password characters.
 */
package com.welvitor.homecare.activity.SmartConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.activity.SelectWiFiActivity;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.FrameworkUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class SmartConfig_wifi extends HomecareActivity {
    public static final String TAG = SmartConfig_wifi.class.getSimpleName();
    public TextView useWireView, useWire2View;
    public Button resultButton, systemSettingButton, nextButton;
    public AutoCompleteTextView ssidEdit, passwordEdit;
    /**
     * True means the password is currently masked, so the next tap on the eye icon reveals it; it
     * starts true because initViews masks the field.
     */
    public boolean passwordVisible = true;

    public ImageView seeImage, goSystemWifiImage;
    public RelativeLayout wifiCheckLayout;
    public RelativeLayout contentLayout;
    public TextView titleView;
    /**
     * Device id from the "oid" extra, forwarded unchanged to every screen started here; when null
     * the standard result screen is always used.
     */
    public String oid;

    /**
     * Capability model from the "capability" extra; it decides whether the wired options are shown
     * and which result screen is chosen.
     */
    public CameraModel cameraModel;


    public SmartConfig_wifi() {
        super(R.string.null_tilte, SmartConfig_wifi.class, 5);
    }


    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout,
     * and before the polling task first fires, because that task uses nextButton and ssidEdit.
     */
    private void initViews() {
        oid = getIntent().getStringExtra("oid");
        cameraModel = (CameraModel) getIntent().getSerializableExtra("capability");
        contentLayout = (RelativeLayout) findViewById(R.id.input_content);
        ssidEdit = (AutoCompleteTextView) findViewById(R.id.ssid_name);
        passwordEdit = (AutoCompleteTextView) findViewById(R.id.ssid_password);
        resultButton = (Button) findViewById(R.id.button_goto_result);
        wifiCheckLayout = (RelativeLayout) findViewById(R.id.wifi_check);
        nextButton = (Button) findViewById(R.id.goto_input_content);
        systemSettingButton = (Button) findViewById(R.id.wifi_systemsettting);
        goSystemWifiImage = (ImageView) findViewById(R.id.go_systemWifi);
        useWireView = (TextView) findViewById(R.id.use_wire);
        useWire2View = (TextView) findViewById(R.id.use_wire2);
        seeImage = (ImageView) findViewById(R.id.btn_see);
        seeImage.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Example: on the first tap passwordVisible is true, so the text is shown with the
                // view_on icon and the flag becomes false; a second tap masks it again.
                if (passwordVisible) {
                    seeImage.setImageResource(R.drawable.view_on);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    seeImage.setImageResource(R.drawable.view_off);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
                passwordEdit.postInvalidate();
                // Moves the cursor to the end after the transformation change, so further typing
                // appends rather than landing elsewhere.
                Editable etable = passwordEdit.getText();
                if (etable != null) {
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Both wired-setup links open the same screen with the same extras; they are shown only
        // when the capability model reports wired assist support.
        if (Utils.isSupportEthAssist(cameraModel)) {
            useWireView.setVisibility(View.VISIBLE);
            useWire2View.setVisibility(View.VISIBLE);
        } else {
            useWireView.setVisibility(View.GONE);
            useWire2View.setVisibility(View.GONE);
        }

        useWireView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Intent ethAssistIntent = new Intent(SmartConfig_wifi.this, SmartConfigWireActivity.class);
                ethAssistIntent.putExtra("oid",oid);
                ethAssistIntent.putExtra("capability", cameraModel);
                startActivity(ethAssistIntent);
            }
        });

        useWire2View.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Intent ethAssistIntent = new Intent(SmartConfig_wifi.this, SmartConfigWireActivity.class);
                ethAssistIntent.putExtra("oid",oid);
                ethAssistIntent.putExtra("capability", cameraModel);
                startActivity(ethAssistIntent);
            }
        });


        // Initial state: with any network the input form shows and the SSID is pre-filled only on
        // Wi-Fi; offline, the check panel shows and next stays disabled until the polling task
        // sees a connection.
        if (FrameworkUtils.isNetworkConnected(AppApplication.getAppContext())) {
            contentLayout.setVisibility(View.VISIBLE);
            wifiCheckLayout.setVisibility(View.GONE);
            nextButton.setEnabled(true);
            if (isConnectToWifi())
                ssidEdit.setText(getSsidName());
        } else {
            contentLayout.setVisibility(View.GONE);
            wifiCheckLayout.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);

        }

        // Only switches panels; it starts no screen and reads no input.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAEventReporter.setCameraEvent("CAWifiNext");
                contentLayout.setVisibility(View.VISIBLE);
                wifiCheckLayout.setVisibility(View.GONE);
            }
        });

        systemSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAEventReporter.setCameraEvent("CASetWifi");
                // Opens the general system settings screen rather than the Wi-Fi page, launched
                // through the library helper.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                lib.zte.homecare.utils.Utils.startActivity(SmartConfig_wifi.this, intent);
            }

        });
        resultButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Only the SSID is required; an empty password is passed on as an empty string.
                if (TextUtils.isEmpty(ssidEdit.getText().toString())) {
                    Toast.makeText(SmartConfig_wifi.this, getResources().getText(R.string.C320_wifi_ssid_invild), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A QR code result screen needs both a non-null oid and QR support in the
                // capability model; either missing falls back to SmartConfig_result, which
                // receives the same four extras.
                Intent intent;
                // Devices that support QR code configuration use the QR code result screen
                if (null != oid && Utils.isSupportOrCodeSmartConfig(cameraModel)) {
                    intent = new Intent(SmartConfig_wifi.this, SmartConfig_orcode_result.class);
                } else {
                    intent = new Intent(SmartConfig_wifi.this, SmartConfig_result.class);
                }
                intent.putExtra("ssid_name", ssidEdit.getText().toString());
                intent.putExtra("ssid_password", passwordEdit.getText().toString());
                intent.putExtra("oid", oid);
                intent.putExtra("capability", cameraModel);

                startActivity(intent);

            }

        });

        goSystemWifiImage.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The network list is offered only while on Wi-Fi, and only after coarse location
                // is granted, since Android ties Wi-Fi scan results to location permission; any
                // other permission result does nothing.
                if (isConnectToWifi()) {
                    RxPermissionUtil.getPermission(
                            SmartConfig_wifi.this,
                            getString(R.string.zhc_permission_location_tip),
                            getString(R.string.cancel),
                            getString(R.string.zhc_permission_location_message),
                            new RxListener() {
                                @Override
                                public void onResult(PERMISSION_STATE pResult) {
                                    if (pResult == PERMISSION_STATE.PERMISSION_OK) {
                                        Intent intent = new Intent(SmartConfig_wifi.this, SelectWiFiActivity.class);
                                        // Passes the current SSID as "chosed" so the list can mark
                                        // it, and uses request code 100, which onActivityResult
                                        // checks.
                                        intent.putExtra("chosed", ssidEdit.getText().toString());
                                        startActivityForResult(intent, 100);
                                    }
                                }
                            },Manifest.permission.ACCESS_COARSE_LOCATION);
                } else
                    ToastUtil.makeText(R.string.zhc_camera_wifi_setting_no_wifi_tip).show();

            }

        });


        ssidEdit.addTextChangedListener(new TextWatcher() {

            @Override

            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Calling setText re-enters this watcher, but the shortened text is exactly 32
                // characters, so the second pass changes nothing and recursion stops. Example:
                // pasting 40 characters keeps the first 32 with the cursor at the end.
                if (temp.length() > 32) {
                    ssidEdit.setText(temp.substring(0, 32));
                    ssidEdit.setSelection(ssidEdit.getText().length());
                }

            }


            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override

            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Same truncation pattern as the SSID field, with a 63-character limit matching
                // the longest WPA passphrase.
                if (temp.length() > 63) {
                    passwordEdit.setText(temp.substring(0, 63));
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }


            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_smartconfig_wifi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) getView(R.id.myTitle);
        titleView.setText(R.string.smartconfig_hint_title_connect);
        this.setSupportActionBar(toolbar);
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The first check runs one second after creation; later checks are scheduled by the task
        // itself.
        handler52.postDelayed(checkWifiTask, 1000);
    }


    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled selections and empty SSIDs, leaving whatever the field already held.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String ssidName = data.getStringExtra("ssid");
            if (!TextUtils.isEmpty(ssidName)) {
                ssidEdit.setText(ssidName);
                ssidEdit.setSelection(ssidEdit.length());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes through backToActivity, then still lets the superclass handle the key and
        // return the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.backToActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backToActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override

    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Removes any pending check so the task cannot touch views of a destroyed activity.
        handler52.removeCallbacks(checkWifiTask);

    }
    public final int requestCode = 100;

    /**
     * Shared exit path for the back key and the toolbar home button.
     */
    public void backToActivity() {
        finish();
    }

    /**
     * Returns the SSID of the current Wi-Fi connection without surrounding quotes.
     */
    public String getSsidName() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        String ssid = info.getSSID();
        // Android returns the SSID wrapped in double quotes on API 17 and later; the length check
        // needs more than two characters, so a bare pair of quotes is returned unchanged. Example:
        // "\"Home\"" (6 chars) becomes "Home".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Whether the device is currently connected to a Wi-Fi network.
     */
    public boolean isConnectToWifi() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo for the Wi-Fi type counts as not connected.
        return info != null && info.isConnected();
    }


    // Polls the network state every second until a Wi-Fi SSID is filled in
    private final Runnable checkWifiTask = new Runnable() {
        @Override
        public void run() {
            // When online the next button is enabled in every case; offline it is disabled and the
            // SSID cleared, so the form never keeps a stale name.
            if (FrameworkUtils.isNetworkConnected(AppApplication.getAppContext())) {
                nextButton.setEnabled(true);

                if (!FrameworkUtils.isWifi(AppApplication.getAppContext())) return;
                ssidEdit.setText(getSsidName());
                // Reads the SSID a second time; only a non-empty value ends polling, with the
                // cursor placed after the name.
                if (!TextUtils.isEmpty(getSsidName())) {
                    ssidEdit.setSelection(ssidEdit.length());
                    return;
                }
            } else {
                nextButton.setEnabled(false);
                ssidEdit.setText("");
            }
            // Reached only when offline or when the Wi-Fi SSID was empty, so checks keep running
            // one second apart until a name is found or onDestroy removes them.
            handler52.postDelayed(this, 1000);
        }
    };


    /**
     * Created on the thread that builds the activity, so the task's view updates run there.
     */
    private final Handler handler52 = new Handler();

}
