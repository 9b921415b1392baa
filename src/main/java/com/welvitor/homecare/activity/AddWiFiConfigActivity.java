/*
 * Walks the user through putting the phone on a router's Wi-Fi, finding routers on that LAN,
 * logging in to one and opening ConfigRouterCommonActivity for it. The bind button goes through
 * the location permission and GPS checks to connectWifi. If the phone is not on that network yet,
 * scanForNetwork posts scanRunnable to the router work thread, which finds the network in scan
 * results, re-adds it and then calls searchRouters. SearchHandler takes the search results as
 * message 1, logs in through message 2 and shows the failure page on message 3. loginRouter
 * reports to LoginHandler, whose success case fetches router abilities into routerCallback, and
 * that callback leaves the page. isSubRouter decides throughout whether the chosen router sits in
 * CPEManage's M_LastDevice slot or in its LAN and current device slots.
 */
package com.welvitor.homecare.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.talletia.netshare.utils.RouterGlideUrl;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.WifiOperator;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterSearchTask;
import com.talletia.smartrouter.dialog.LoginDialog;
import com.talletia.smartrouter.dialog.SystemSettingWiFiDialog;
import com.talletia.smartrouter.entity.MeshDevice;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.UnbindRouterHost;
import com.welvitor.homecare.utils.GpsUtils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevData.Router.RouterConnector;
import lib.zte.homecare.utils.Utils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWiFiConfigActivity extends HomecareActivity {
    /**
     * Derived in scanRunnable from the scan capabilities of targetSsid and passed to
     * addNetWorkAndConnect; it is left unchanged when the capabilities string is empty.
     */
    private WifiOperator.WifiCipherType cipherType;
    private WifiManager wifiManager;
    private RelativeLayout snErrorLayout;
    private TextView snErrorMessage;
    private EditText wifiNameEditText;
    private EditText wifiPasswordEditText;
    private EditText dsnEditText;
    private ImageView snClearButton;
    private ImageView pinClearButton;
    private Button bindWifiButton;
    private TextView wifiConnectedText;
    private LinearLayout configLayout;
    private LinearLayout searchLayout;
    private ListView searchListView;
    private LinearLayout resultLayout;
    private Button upButton;
    private Button downButton;
    // dialog will be displayed while searching routers
    private TipDialog searchingTipDialog;
    /**
     * Replaced with a new TipDialog each time a Wi-Fi settings dialog or a LoginDialog is built,
     * and handed to that dialog.
     */
    private TipDialog webLoginTip;
    /**
     * The bind button sets 0, or 4000 when it had to open Wi-Fi, but scanForNetwork sets it to
     * 2000 before it is read for the scan and scan-check delays.
     */
    private int scanDelay;
    private RelativeLayout wifiNameLayout;
    private RelativeLayout wifiPasswordLayout;
    /**
     * Main-thread handler for the delayed scan in scanForNetwork and the delayed auto-fill in
     * initViews.
     */
    private Handler handler37;
    /**
     * Read from the "wificonnected" extra; when true, the SSID and password inputs are hidden and
     * the router search starts straight from onCreate.
     */
    private boolean wifiConnected;
    /**
     * Read from the "subrouter" extra; it picks the CPEManage slot used for the chosen router and
     * blocks the main router's own SSIDs on the bind button.
     */
    private boolean isSubRouter;
    // ssids of the main router, a sub router must not be added through them
    private String routerSsid, routerSsid5g;
    // wifi to join and search routers in, its password and the capabilities found by the scan
    private String connectSsid, targetSsid, password, scanCapabilities;

    private String oid;

    /**
     * The Wi-Fi settings screen is started with this code. onActivityResult compares it through
     * this.requestCode because the parameter there has the same name.
     */
    private static int requestCode = 1001;

    private LoginDialog loginDialog;
    /**
     * Filled in onCreate only when adding a sub router, and forwarded as the "mainOid" extra.
     */
    private String mainOid;//主路由oid
    /**
     * The "fragmentskip" preferences, where "skiptag" is reset to 0 just before
     * ConfigRouterCommonActivity is started.
     */
    private SharedPreferences skipPreferences;
    private SharedPreferences.Editor skipEditor;
    private SearchHandler searchHandler;
    private SearchRouterAdapter routerAdapter;
    /**
     * This counts the extra search rounds allowed when no router is found. connectWifi and the
     * already-connected link reset it.
     */
    private int loginRetries = 2;
    /**
     * Receives login outcomes in arg2 from loginRouter's listener; it is also handed to
     * LoginDialog.
     */
    private Handler loginHandler;
    /**
     * Cleared on each bind click and set when a found router is skipped as already bound or as a
     * sub router. A later skip overwrites an earlier reason, and it gets a default text when the
     * search ends with no router.
     */
    private String errorMessage = "";//提示语
    private Toolbar toolbar;
    /**
     * Disposed in onDestroy if it is still active.
     */
    Disposable disposable;

    private ArrayList<MeshDevice> devices = new ArrayList<>();    // router devices list
    private int selectedIndex = -1; // index of selected router in device list
    /**
     * scanForNetwork posts this on the router work thread's handler, so its two-second sleeps stay
     * off the main thread. When targetSsid shows up in the scan results, it removes any saved
     * config for connectSsid, adds it back with the password and cipherType, and joins. If both
     * steps succeed it searches for routers; otherwise it sends the user to the system Wi-Fi
     * settings.
     */
    private Runnable scanRunnable = new Runnable() {
        @SuppressLint("StringFormatInvalid")
        @Override
        public void run() {
            try {
                // This makes up to 6 passes over the scan results, starting a new scan and waiting
                // 2000 ms after each pass. Message 3 is sent when the network is missing from all 6.
                for (int retrys = 0; retrys < 6; retrys++) {
                    List<ScanResult> list = wifiManager.getScanResults();
                    for (ScanResult scanResult : list) {
                        if (TextUtils.isEmpty(scanResult.SSID))
                            continue;
                        if (scanResult.SSID.equals(targetSsid)) {
                            scanCapabilities = scanResult.capabilities;
                            if (!TextUtils.isEmpty(scanCapabilities)) {
                                // WPA2 must be tested before WPA, because "WPA2" contains "WPA".
                                // For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives WPA2,
                                // and "[ESS]" alone gives NONE. A string with none of these
                                // markers falls back to WPA2.
                                if (scanCapabilities.contains("WPA2") || scanCapabilities.contains("wpa2"))
                                    cipherType = WifiOperator.WifiCipherType.WPA2;
                                else if (scanCapabilities.contains("WPA") || scanCapabilities.contains("wpa"))
                                    cipherType = WifiOperator.WifiCipherType.WPA;
                                else if (scanCapabilities.contains("WEP") || scanCapabilities.contains("wep"))
                                    cipherType = WifiOperator.WifiCipherType.WEP;
                                else if (scanCapabilities.contains("ESS"))
                                    cipherType = WifiOperator.WifiCipherType.NONE;
                                else
                                    cipherType = WifiOperator.WifiCipherType.WPA2;   // do not know
                            }

                            // The old config has to be removed before the new one is added. If
                            // removal fails, the user is asked to join the network by hand
                            // instead.
                            if (!WifiOperator.getInstance().removeNetwork(connectSsid)) {
                                webLoginTip = new TipDialog(AddWiFiConfigActivity.this);
                                // Built once and then reused; onActivityResult dismisses it and
                                // sets it back to null, so the next failure builds a fresh one.
                                if (wifiSettingDialog == null) {
                                    wifiSettingDialog = new SystemSettingWiFiDialog(AddWiFiConfigActivity.this,
                                            new SystemSettingWiFiDialog.OnListener() {
                                                @Override
                                                public void onSet() {
                                                    Intent intent;
                                                    // From Android Q on, the Wi-Fi settings panel is
                                                    // opened; older versions open the full Wi-Fi
                                                    // settings screen. The result returns to
                                                    // onActivityResult, which starts the router search.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                                        intent = new Intent(Settings.Panel.ACTION_WIFI);
                                                    else
                                                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                    Utils.startActivityForResult(AddWiFiConfigActivity.this, intent, requestCode);
                                                }
                                            },
                                            webLoginTip);
                                }
                                wifiSettingDialog.init(getString(R.string.router_local_go_set_connect_wifi, connectSsid));
                                wifiSettingDialog.show();
                                // Returning here also skips message 3, so the failure page is not
                                // shown while the settings dialog is up.
                                return;
                            }
                            boolean result = WifiOperator.getInstance()
                                    .addNetWorkAndConnect(connectSsid, password, cipherType);
                            if (result) {
                                // search routers in the joined network
                                AddWiFiConfigActivity.this.searchRouters();
                            } else {
                                // invoke system wifi setting activity to tell user
                                webLoginTip = new TipDialog(AddWiFiConfigActivity.this);
                                if (wifiSettingDialog == null) {
                                    wifiSettingDialog = new SystemSettingWiFiDialog(AddWiFiConfigActivity.this,
                                            new SystemSettingWiFiDialog.OnListener() {
                                                @Override
                                                public void onSet() {
                                                    Intent intent;
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                                        intent = new Intent(Settings.Panel.ACTION_WIFI);
                                                    else
                                                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                    Utils.startActivityForResult(AddWiFiConfigActivity.this, intent, requestCode);
                                                }
                                            },
                                            webLoginTip);
                                }
                                wifiSettingDialog.init(getString(R.string.router_local_go_set_connect_wifi, connectSsid));
                                wifiSettingDialog.show();
                            }
                            // Any match ends the runnable here, so message 3 is sent only after
                            // all six passes miss, or after an exception.
                            return;
                        }
                    }
                    // A fresh scan is started after each pass that misses, and the next read comes
                    // 2000 ms later, so a full miss takes at least twelve seconds.
                    wifiManager.startScan();
                    Thread.sleep(2000);
                }

            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }

            try {
                // Message 3 makes SearchHandler hide the config page and show the result page.
                searchHandler.sendEmptyMessage(3);
            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    };

    public AddWiFiConfigActivity() {
        super(R.string.null_tilte, AddWiFiConfigActivity.class, 5);
    }

    /**
     * Runs when the user comes back from the Wi-Fi settings screen, whatever resultCode is. The
     * dialog is dropped so a new one is built next time, and the search starts on the assumption
     * that the phone is now on the network.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.requestCode == requestCode) {
            if (wifiSettingDialog != null) {
                wifiSettingDialog.dismiss();
                wifiSettingDialog = null;
            }
            searchingTipDialog.changeTipWhenShowing(getString(R.string.router_local_seaching));
            searchingTipDialog.show();
            searchRouters();

        }
    }


    /**
     * Back leaves only from the config page. From the router list or the result page, it returns
     * to the config page and re-enables both buttons.
     */
    @Override
    public void onBackPressed() {
        if (configLayout.getVisibility() == View.VISIBLE) {
            // drop the sub router chosen on this page
            if (isSubRouter) {
                // On leaving, the sub router chosen on this page is cleared from CPEManage.
                CPEManage.getInstance().setM_LastDevice(null);
            }
            super.onBackPressed();
        } else {
            configLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            bindWifiButton.setEnabled(true);
            wifiConnectedText.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Homecare_White_ToolBarThings);
        setContentView(R.layout.activity_add_wlan_code);

        // "subrouter", "oid", "wifiInfo", "wificonnected", "ssid", "pass", "webName" and "webPs"
        // are the intent extras this page reads.
        isSubRouter = getIntent().getBooleanExtra("subrouter", false);
        oid = getIntent().getStringExtra("oid");
        // main router wifi names, passed when adding a sub router
        if (isSubRouter && getIntent().hasExtra("wifiInfo")) {
            try {
                // "wifiInfo" is a JSON string; optString yields an empty string for a missing key.
                // If the JSON cannot be parsed, both SSIDs stay null, and the main-router SSID
                // check on the bind button then matches nothing.
                JSONObject jsons = new JSONObject(getIntent().getStringExtra("wifiInfo"));
                routerSsid = jsons.optString("ssid");
                routerSsid5g = jsons.optString("ssid5g");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();

            }
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One dialog covers the connecting, searching and login phases; changeTipWhenShowing swaps
        // its text between them.
        searchingTipDialog = new TipDialog(this, "");
        searchingTipDialog.changeTipWhenShowing(getString(R.string.wo_wifi_connecting_tips));


        webLoginTip = new TipDialog(this, this.getString(R.string.zhc_router_search_web_login_tip));

        handler37 = new Handler();

        // initViews may queue an auto-click 500 ms ahead. By the time it runs, onCreate has
        // finished and searchHandler, loginHandler and wifiManager exist.
        initViews();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Starts a scan early, so results may already be there when scanRunnable first reads them.
        wifiManager.startScan();

        searchHandler = new SearchHandler();
        loginHandler = new LoginHandler();
        routerAdapter = new SearchRouterAdapter();
        searchListView.setAdapter(routerAdapter);
        // Tapping a listed router marks it selected, repaints the list, stores the router's
        // CPEDevice from searchRouterList in CPEManage, and sends message 2 to start the login.
        searchListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedIndex = position;
                        routerAdapter.notifyDataSetChanged();
                        MeshDevice device = devices.get(position);
                        // remember the selected router and login
                        if (isSubRouter) {
                            CPEManage.getInstance().setM_LastDevice(AppApplication.searchRouterList.get(device.getOid()));
                        } else {
                            CPEManage.getInstance().setLANCPEDevice(AppApplication.searchRouterList.get(device.getOid()));
                            CPEManage.getInstance().setCurrentCPEDevice(AppApplication.searchRouterList.get(device.getOid()));
                        }
                        searchHandler.sendEmptyMessage(2);
                    }
                }
        );

        // router work thread
        if (!RouterWorkThread.getInstance().isAlive()) {
            RouterWorkThread.getInstance().start();
        }

        // show wifi name and password inputs only when wifi is not connected yet
        wifiNameLayout = (RelativeLayout) findViewById(R.id.ll_wifiname);
        wifiPasswordLayout = (RelativeLayout) findViewById(R.id.ll_wifipassword);

        wifiConnected = getIntent().getBooleanExtra("wificonnected", false);

        // When the phone is already on the network, the inputs and both buttons are hidden and
        // disabled, and the search starts at once with the searching text.
        if (wifiConnected) {
            wifiNameLayout.setVisibility(View.GONE);
            wifiPasswordLayout.setVisibility(View.GONE);
            bindWifiButton.setVisibility(View.GONE);
            wifiConnectedText.setVisibility(View.GONE);
            bindWifiButton.setEnabled(false);
            wifiConnectedText.setEnabled(false);
            searchingTipDialog.changeTipWhenShowing(getString(R.string.router_local_seaching));
            searchingTipDialog.show();
            searchRouters();
        } else {
            wifiNameLayout.setVisibility(View.VISIBLE);
            wifiPasswordLayout.setVisibility(View.VISIBLE);
            bindWifiButton.setVisibility(View.VISIBLE);
            wifiConnectedText.setVisibility(View.VISIBLE);
            bindWifiButton.setEnabled(true);
            wifiConnectedText.setEnabled(true);
        }

        //获取当前连接的主路由的oid
        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
        // If no current device exists, mainOid stays null.
        if (device != null) {
            if (isSubRouter)
                mainOid = device.getOid();
        }
    }


    /**
     * Binds the views, wires every click handler and queues the auto-fill from the "ssid" and
     * "pass" extras; onCreate must call it before it touches bindWifiButton or wifiConnectedText.
     */
    private void initViews() {
        wifiNameEditText = (EditText) findViewById(R.id.wifi_name);
        wifiPasswordEditText = (EditText) findViewById(R.id.wifi_password);
        dsnEditText = (EditText) findViewById(R.id.dsn_edittext);
        snErrorLayout = (RelativeLayout) findViewById(R.id.sn_error_layout);
        snClearButton = (ImageView) findViewById(R.id.sn_btn_clear);
        pinClearButton = (ImageView) findViewById(R.id.pin_btn_clear);
        snErrorMessage = (TextView) findViewById(R.id.sn_error_errmsg);
        bindWifiButton = (Button) findViewById(R.id.bind_wifi);
        wifiConnectedText = (TextView) findViewById(R.id.wifi_connected);
        configLayout = (LinearLayout) findViewById(R.id.config);
        searchLayout = (LinearLayout) findViewById(R.id.search_lt);
        searchListView = (ListView) findViewById(R.id.search_lv);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        upButton = (Button) findViewById(R.id.up_btn);
        downButton = (Button) findViewById(R.id.down_btn);

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this page only.
                finish();//finishes this activity
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainActivity.
                AppApplication.finishToActivity(MainActivity.class);
            }
        });

        snClearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wifiNameEditText.setText("");
                    }
                });

        pinClearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wifiPasswordEditText.setText("");
                    }
                }
        );

        // Validates the entered SSID, then either connects right away, when the phone is already
        // on that network, or asks for location permission and checks GPS first.
        bindWifiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanDelay = 0;
                        // open wifi if it is closed
                        if (WifiOperator.getInstance().isWifiClosed()) {
                            WifiOperator.getInstance().openWifi();
                            // Gives a newly opened Wi-Fi radio time before scanning;
                            // scanForNetwork later replaces this value.
                            scanDelay = 4000;
                        }
                        errorMessage = "";

                        final String ssid = wifiNameEditText.getText().toString();
                        // With an empty name, the error row is shown and nothing else happens.
                        if (!wifiConnected && TextUtils.isEmpty(ssid)) {
                            wifiNameEditText.requestFocus();
                            snErrorLayout.setVisibility(View.VISIBLE);
                            snErrorMessage.setText(getString(R.string.cannot_empty));
                            return;
                        }

                        /**
                         * 添加从路由时,输入的wifi名称为主路由wifi名称时
                         * 提示失败
                         */
                        if (isSubRouter && (ssid.equals(routerSsid) || ssid.equals(routerSsid5g))) {
                            Toast.makeText(AddWiFiConfigActivity.this, R.string.router_add_sub_router_error_self, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // If the phone is already on the entered network, the location permission
                        // and GPS checks are skipped. Otherwise connectWifi runs only when
                        // permission is granted and location is on.
                        if (WifiOperator.getInstance().isConnectAssignSsid(ssid)) {
                            AddWiFiConfigActivity.this.connectWifi(ssid);
                        } else {
                            // Requests coarse and fine location; Android returns Wi-Fi scan
                            // results only with location access. When permission is granted but
                            // GPS is off, a dialog offers the location settings, or on cancel
                            // closes the page. A denied permission shows a toast, and any other
                            // state does nothing.
                            RxPermissionUtil.getPermission(AddWiFiConfigActivity.this, getString(R.string.zhc_permission_location_tip), getString(R.string.cancel), getString(R.string.zhc_permission_location_message), new RxListener() {
                                @Override
                                public void onResult(PERMISSION_STATE status) {
                                    if (status == PERMISSION_STATE.PERMISSION_OK) {
                                        if (GpsUtils.isOPen(AddWiFiConfigActivity.this)) {
                                            AddWiFiConfigActivity.this.connectWifi(ssid);
                                        } else {
                                            DialogUtil.showDialog(AddWiFiConfigActivity.this,
                                                    getString(R.string.zhc_gps_off),
                                                    getString(R.string.zhc_gps_off_tip),
                                                    new DialogUtil.Button(getString(R.string.setting), new DialogUtil.ButtonClickListener() {
                                                        @Override
                                                        public void onClick() {
                                                            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                            Utils.startActivity(AddWiFiConfigActivity.this, locationIntent);
                                                        }
                                                    }),
                                                    new DialogUtil.Button(getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                                                        @Override
                                                        public void onClick() {
                                                            AddWiFiConfigActivity.this.finish();
                                                        }
                                                    }));
                                        }

                                    } else if (status == PERMISSION_STATE.PERMISSION_ERROR) {
                                        Toast.makeText(AddWiFiConfigActivity.this, R.string.zhc_permission_location_wireless_joinfail, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

                        }
                    }

                }
        );


        // The "already connected" link skips joining and scanning: it disables both buttons,
        // resets the retry count and searches at once.
        wifiConnectedText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindWifiButton.setEnabled(false);
                        wifiConnectedText.setEnabled(false);
                        loginRetries = 2;
                        searchingTipDialog.changeTipWhenShowing(getString(R.string.router_local_seaching));
                        searchingTipDialog.show();
                        searchRouters();
                    }
                }
        );

        // When the intent carries an SSID, the fields are filled 500 ms later and the bind button
        // is clicked, so the same checks run as for typed input. connectWifi then reads the
        // password back from the field.
        connectSsid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("pass");
        if (!TextUtils.isEmpty(connectSsid)) {
            handler37.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            wifiNameEditText.setText(connectSsid);
                            wifiPasswordEditText.setText(password);
                            bindWifiButton.performClick();
                        }
                    }, 500
            );
        }
    }


    /**
     * Resets the selection and retries, locks both buttons, hides the SN error, and records ssid
     * as both the scan target and the network to join. If the phone is already on it, the search
     * starts at once; otherwise the scan path runs first.
     */
    private void connectWifi(final String ssid) {
        selectedIndex = -1;
        loginRetries = 2;
        bindWifiButton.setEnabled(false);
        wifiConnectedText.setEnabled(false);
        snErrorLayout.setVisibility(View.GONE);
        targetSsid = ssid;
        connectSsid = ssid;
        password = wifiPasswordEditText.getText().toString();
        searchingTipDialog.show();

        if (WifiOperator.getInstance().isConnectAssignSsid(connectSsid)) {
            searchRouters();
        } else {
            scanForNetwork();
        }
    }

    /**
     * Schedules one scan after scanDelay (2000 ms) on the main thread, and the scan-result check
     * 2000 ms after that (4000 ms in all) on the router work thread.
     */
    private void scanForNetwork() {
        scanDelay = 2000;

        if (WifiOperator.getInstance().isWifiClosed()) {
            WifiOperator.getInstance().openWifi();
            scanDelay = 2000;
        }
        // try to scan network at start up
        handler37.postDelayed(
                new Runnable() {
                    public void run() {
                        wifiManager.startScan();
                    }
                }, scanDelay
        );

        // check if the ssid has existed
        RouterWorkThread.getInstance().getMyHandler().postDelayed(scanRunnable, scanDelay + 2000);
    }


    /**
     * Runs a RouterSearchTask whose MessageData carries searchHandler, type 1 and 3 tries.
     * SearchHandler reads message 1 as the JSONArray of routers found.
     */
    private void searchRouters() {
        MessageData data = new MessageData();
        data.setHandler(searchHandler);
        data.setTryTimes(3);
        data.setType(1);

        new RouterSearchTask().execute(data);
    }

    /**
     * Shared by both failure branches of scanRunnable; null means the next failure builds it.
     */
    private SystemSettingWiFiDialog wifiSettingDialog = null;

    /**
     * Logs in to the router picked in the search, from M_LastDevice for a sub router or from the
     * LAN device otherwise. Login state 1 becomes arg2 0 on loginHandler, which fetches abilities.
     * Any other state becomes arg2 2, which opens the manual LoginDialog.
     */
    private void loginRouter() {
        searchingTipDialog.changeTipWhenShowing(getString(R.string.add_router_admin_login));
        searchingTipDialog.show();
        CPEDevice device;
        if (isSubRouter) {
            device = CPEManage.getInstance().getM_LastDevice();
        } else {
            device = CPEManage.getInstance().getLANCPEDevice();
        }

        String webNameValue = getIntent().getStringExtra("webName");
        String webPsValue = getIntent().getStringExtra("webPs");

        // Web credentials from the intent are stored for this router's oid before login, and only
        // when both are present.
        if (!TextUtils.isEmpty(webNameValue) && !TextUtils.isEmpty(webPsValue)) {
            ZTERouterSDK.setWebName(device.getOid(), webNameValue);
            ZTERouterSDK.setWebPwd(device.getOid(), webPsValue);
        }

        device.inLogin(new CPEManage.LanLoginListener() {
            @Override
            public void onLanLoginListener(int loginState) {
                if (loginHandler != null) {
                    Message message = loginHandler.obtainMessage();
                    if (1 == loginState) {
                        message.arg2 = 0;
                    } else {
                        message.arg2 = 2;
                    }
                    loginHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Receives the router ability reply. The abilities are stored on the sub router or on the
     * current device only when the result is RESULT_OK, has a response and parses as successful.
     * In every case it then opens ConfigRouterCommonActivity and finishes this page.
     */
    private ZCallback routerCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult rsp) {
            if (rsp != null) {
                if ((ZNetResult.RESULT_TYPE.RESULT_OK == rsp.resultTpe)
                        && (rsp.response != null)
                        && ZResponse.parseResponse(rsp.response).getResult()) {
                    // update router ability data
                    try {
                        // A reply without a "result" object throws JSONException, and the
                        // abilities are left unset.
                        RouterAbility routerAbility = new Gson().fromJson(rsp.response.getJSONObject("result").toString(), RouterAbility.class);
                        if (isSubRouter)
                            CPEManage.getInstance().getM_LastDevice().setRouterAbility(routerAbility);
                        else
                            CPEManage.getInstance().getCurrentCPEDeivce().setRouterAbility(routerAbility);
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                }
            }
            Intent intent = new Intent(AddWiFiConfigActivity.this, ConfigRouterCommonActivity.class);
            // pass sub router information on
            if (isSubRouter) {
                // For a sub router, the flag, the main router oid and both Wi-Fi info extras are
                // forwarded.
                intent.putExtra("subrouter", isSubRouter);
                intent.putExtra("mainOid", mainOid);
                intent.putExtra("wifiInfo", AddWiFiConfigActivity.this.getIntent().getStringExtra("wifiInfo"));
                intent.putExtra("wifiAPInfo", AddWiFiConfigActivity.this.getIntent().getStringExtra("wifiAPInfo"));
            }
            skipPreferences = getSharedPreferences("fragmentskip", Context.MODE_PRIVATE);
            skipEditor = skipPreferences.edit();
            skipEditor.putInt("skiptag", 0);
            skipEditor.commit();


            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow follows the same page-by-page back logic.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // handler for search Router
    public class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // loginRouter shows the dialog again with the login text right after this
                    // dismiss.
                    searchingTipDialog.dismiss();
                    bindWifiButton.setEnabled(true);
                    wifiConnectedText.setEnabled(true);
                    loginRouter();
                    break;

                case 1:

                    // Both lists are cleared on each result, so retries do not pile up entries;
                    // searchRouterList is not cleared and keeps entries by oid.
                    devices.clear();
                    AppApplication.devHostPresenter.getFoundRouterList().clear();

                    JSONArray routerList = (JSONArray) msg.obj;
                    for (int i = 0; i < routerList.length(); i++) {
                        try {
                            JSONObject jsonData = routerList.getJSONObject(i);
                            JSONObject routerData = jsonData;

                            // A missing DevRole reads as -1, which counts as a main router.
                            int main_sub_flag = jsonData.optInt("DevRole", -1); // 1:子路由器

                            // skip routers that are already bound
                            String sdsn = jsonData.optString("Oid");
                            // Routers already bound to the account are skipped.
                            if (null != AppApplication.devHostPresenter.getDeviceHost(sdsn)) {
                                errorMessage = AddWiFiConfigActivity.this.getString(R.string.zhc_permission_location_wireless_had_bind);
                                continue;
                            }

                            // skip sub routers unless a sub router is being added
                            if (!isSubRouter && main_sub_flag == 1) {
                                errorMessage = AddWiFiConfigActivity.this.getString(R.string.zhc_permission_location_wireless_is_subroot);
                                continue;
                            }

                            String oid = jsonData.optString("Oid");

                            // only the requested router, if one was given
                            if (TextUtils.isEmpty(AddWiFiConfigActivity.this.oid)
                                    || (!TextUtils.isEmpty(AddWiFiConfigActivity.this.oid) && AddWiFiConfigActivity.this.oid.equals(oid))) {

                                // For a main router, each router not yet known as a router host is
                                // recorded as an unbound host named by its oid, with its version,
                                // hostname and cookie. RefreshDeviceList is posted for each router
                                // accepted here.
                                if (!isSubRouter) {
                                    if (null == AppApplication.devHostPresenter.getRouterHost(oid)) {
                                        UnbindRouterHost host1 = new UnbindRouterHost();
                                        host1.setOid(oid);
                                        host1.setOdm("5");
                                        String name;
                                        {
                                            name = oid;
                                        }

                                        host1.setName(name);

                                        Router router = new Router();
                                        router.setOid(oid);
                                        router.setFwversion(routerData.optString("SoftwareVersion"));
                                        router.setHostname(routerData.optString("Hostname"));
                                        router.setOdm("5");
                                        RouterConnector connector = new RouterConnector();
                                        connector.setAcckey(routerData.optString("Cookie"));
                                        router.setConnector(connector);

                                        host1.setResideUserData(router);
                                        AppApplication.devHostPresenter.getFoundRouterList().add(host1);

                                    }

                                    EventBus.getDefault().post(new RefreshDeviceList());
                                }

                                // The search record becomes a CPEDevice marked as on the LAN and
                                // online; login and ability calls later run on this device.
                                CPEDevice device = new CPEDevice(oid,
                                        jsonData.optString("Hostname"),
                                        jsonData.optString("ModelName"),
                                        jsonData.optString("ipAddress"),
                                        jsonData.optString("Cookie"),
                                        jsonData.optString("SoftwareVersion"),
                                        jsonData.optString("Encryption"),
                                        jsonData.optString("Status"));
                                device.setInLAN(true);
                                device.setOnline(true);
                                device.setDevRole(jsonData.optInt("DevRole", -1));
                                device.setBindStatusFromSearch(jsonData.optInt("BindStatus"));
                                // This is keyed by oid. A later router with the same oid replaces
                                // the earlier entry, but devices still gets one entry for each.
                                // The list click and the single-result path look routers up here
                                // by getOid().
                                AppApplication.searchRouterList.put(oid, device);

                                // add device to device list
                                MeshDevice meshDevice = new MeshDevice();
                                meshDevice.setOid(oid);
                                meshDevice.setDeviceType(jsonData.optString("ModelName"));
                                devices.add(meshDevice);
                            }
                        } catch (JSONException e) {
                            if (LogSwitch.isLogOn)
                                e.printStackTrace();
                        }
                    }
                    // With no router accepted, the search repeats while loginRetries is above 0.
                    // With the starting value 2, that gives three searches in all before the
                    // failure page is shown.
                    if (devices.isEmpty()) {
                        if (loginRetries > 0) {
                            loginRetries--;
                            AddWiFiConfigActivity.this.searchRouters();
                        } else {
                            // The config page is made visible and then hidden below, so the net
                            // effect is the result page alone.
                            configLayout.setVisibility(View.VISIBLE);
                            searchLayout.setVisibility(View.GONE);
                            searchingTipDialog.dismiss();
                            bindWifiButton.setEnabled(true);
                            wifiConnectedText.setEnabled(true);
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = getString(R.string.zhc_permission_location_wireless_not_support);
                            }
                            configLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                        }

                    } else if (devices.size() == 1) {
                        configLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                        bindWifiButton.setEnabled(true);
                        wifiConnectedText.setEnabled(true);
                        //只搜索到一台路由器
                        MeshDevice device = devices.get(0);
                        // remember the found router and login
                        if (isSubRouter) {
                            CPEManage.getInstance().setM_LastDevice(AppApplication.searchRouterList.get(device.getOid()));
                        } else {
                            CPEManage.getInstance().setLANCPEDevice(AppApplication.searchRouterList.get(device.getOid()));
                            CPEManage.getInstance().setCurrentCPEDevice(AppApplication.searchRouterList.get(device.getOid()));
                        }
                        sendEmptyMessage(2);
                    } else {
                        searchingTipDialog.dismiss();
                        bindWifiButton.setEnabled(true);
                        configLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                    }

                    // Repaints the list for every outcome, including an empty one.
                    routerAdapter.notifyDataSetChanged();
                    break;

                // Sent only by scanRunnable after the network was not found.
                case 3:
                    searchingTipDialog.dismiss();
                    bindWifiButton.setEnabled(true);
                    wifiConnectedText.setEnabled(true);
                    configLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    // handler for router login
    public class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg2) {
                case 0:
                    if (isSubRouter) {
                        // For a main router, this uses the current device while loginRouter used
                        // the LAN device; both are set to the same router whenever one is picked.
                        CPEManage.getInstance().getM_LastDevice().callRouterAbility(
                                RouterWorkThread.getInstance().getMyHandler(routerCallback), 10, true, false);
                    } else {
                        CPEManage.getInstance().getCurrentCPEDeivce().callRouterAbility(
                                RouterWorkThread.getInstance().getMyHandler(routerCallback), 10, true, false);
                    }

                    break;

                case 2:
                    CPEDevice targetDevice;
                    if (isSubRouter) {
                        targetDevice = CPEManage.getInstance().getM_LastDevice();
                    } else {
                        targetDevice = CPEManage.getInstance().getLANCPEDevice();
                    }

                    searchingTipDialog.dismiss();
                    webLoginTip = new TipDialog(AddWiFiConfigActivity.this,
                            getString(R.string.zhc_router_search_web_login_tip));
                    // The dialog is given this handler, so its messages come back through these
                    // same cases.
                    loginDialog = new LoginDialog(AddWiFiConfigActivity.this, loginHandler, webLoginTip, targetDevice);
                    loginDialog.show();

                    break;
                case 100:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    // Router list adapter
    public class SearchRouterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the MeshDevice.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int index = i;
            MeshDevice device = devices.get(index);
            // A new row view is inflated on every call; the recycled view passed in is ignored.
            View convertView = View.inflate(AddWiFiConfigActivity.this, R.layout.item_search_router_list, null);
            TextView deviceType = (TextView) convertView.findViewById(R.id.deviceType);
            ImageView deviceImg = (ImageView) convertView.findViewById(R.id.deviceImg);
            TextView devId = (TextView) convertView.findViewById(R.id.deviceId);
            ImageView selectImg = (ImageView) convertView.findViewById(R.id.select);

            deviceType.setText(AddWiFiConfigActivity.this.getString(R.string.zte_smart_router) + device.getDeviceType());
            devId.setText(device.getOid());//显示序列号oid
            selectImg.setSelected(index == selectedIndex);

            CPEDevice cpeDevice = AppApplication.searchRouterList.get(device.getOid());
            if (cpeDevice != null) {
                // Spaces are removed from the model name before the image lookup, so "Model A"
                // becomes "ModelA"; the default router image is used until a loaded one replaces
                // it.
                String routerType = cpeDevice.getModelName().replace(" ", "");
                String routerImagePath = AppApplication.fileIO.getRouterImageDirectory(routerType);
                new RouterGlideUrl(AddWiFiConfigActivity.this, R.mipmap.app3_router_default, "devListRouter",
                        cpeDevice.getCPEAddress(), routerType, routerImagePath, deviceImg).showImage();
            }

            return convertView;
        }
    }

}
