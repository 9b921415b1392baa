/*
 * Shows and edits the router's 2.4G and 5G Wi-Fi names and passwords. onCreate builds the views
 * and asks the router's WLAN manager for its settings. Listener callbacks post MSG_ codes to
 * handler24, which fills the fields, swaps the refresh and save menu items, and reports the save
 * result. The requesting flag is shared by loading and saving so that only one router request runs
 * at a time. After a save on an unbound device, the new credentials go to
 * ConnectWifiDialogActivity. finish returns the save flag and the passwords to the caller.
 */
package com.talletia.smartrouter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.WifiOperator;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.ConnectWifiDialogActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;

import java.util.List;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

public class WlanSettingMoreActivity extends HomecareActivity {
    public LinearLayout block5G;
    public LinearLayout block2G;
    public EditText name5GInput;
    public EditText password5GInput;
    public EditText password2GInput;
    public TextView strength5GText;
    public TextView strength2GText;
    public TextView title5GLabel;
    public TextView title2GLabel;
    public EditText name2GInput;
    /**
     * Message codes handled by WlanHandler: 1–2 report a load, 3–4 report a save, and 5–6 report
     * the result of scanRunnable.
     */
    public static final int MSG_LOADED = 1;
    public static final int MSG_NOT_LOADED = 2;
    public static final int MSG_SAVE_SUCCESS = 3;
    public static final int MSG_SAVE_FAILED = 4;
    public static final int MSG_SCAN_SUCCESS = 5;
    public static final int MSG_ERROR_TIPS = 6;
    /**
     * Set in initViews only when CPEManage has a current device; while it is null, loading and
     * saving do nothing.
     */
    public CPEWLANManage wlanManage;
    public LinearLayout scrollLayout;
    /**
     * Set by showWlanInfo from whether the router reported a 5G radio; it decides whether the 5G
     * fields are validated and whether a 5G config is sent.
     */
    public Boolean has5G = false;
    public ImageView seePassword5GButton;
    public ImageView seePassword2GButton;
    public Handler mainHandler = new Handler();
    public Handler handler24;
    public LinearLayout passwordConfirmLayout;
    public TipDialog tipDialog;
    public View divider;
    /**
     * Becomes true once a load returns data for at least one band; onPrepareOptionsMenu then shows
     * save in place of refresh.
     */
    public boolean loaded;
    public Toolbar toolbar;
    public CPEWLANManage.RadioSSID ssid5G;
    /**
     * True while a load or save call is in flight, so a second request is not started; WlanHandler
     * clears it when a result arrives.
     */
    public boolean requesting;
    /**
     * Set as soon as save is tapped, whatever the result, and returned to the caller by finish as
     * "SetSuccess".
     */
    public boolean saveRequested;
    /**
     * True means the password is masked and the next click reveals it; onResume resets it to true.
     */
    public boolean showPassword2G = true;
    public boolean showPassword5G = true;
    public WifiManager wifiManager;
    /**
     * Names captured in setWifi just before a save is sent; onWifiSaved copies them into the band
     * titles.
     */
    public String lastName2G = "";
    public String lastName5G = "";
    public TextView errorTips;
    public String scanCapabilities;
    public WifiOperator.WifiCipherType type;
    public int pendingState;
    public CPEWLANManage.RadioSSID ssid2G;


    public WlanSettingMoreActivity() {
        super(R.string.null_tilte, WlanSettingMoreActivity.class, 2);
    }

    /**
     * Static, so it holds no reference to the activity; it reports only through the handler and
     * does nothing if that is null. msg.obj carries the manager for showWlanInfo.
     */
    public static class MyGetWLANInfoListener implements CPEWLANManage.GetWLANInfoListener {
        public Handler handler;

        public MyGetWLANInfoListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onGetWLANInfo(CPEWLANManage wlanManage, int state) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                if (state == RouterToolStatus.SUPPORT) {
                    msg.what = MSG_LOADED;
                } else {
                    msg.what = MSG_NOT_LOADED;
                }
                msg.obj = wlanManage;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Only isSucc decides whether MSG_SAVE_SUCCESS or MSG_SAVE_FAILED is posted. The handler is
     * handler24 and is not null-checked.
     */
    public class MySetWLANSSIDListener implements CPEWLANManage.SetWLANSSIDListener {
        public Handler handler;

        public MySetWLANSSIDListener(Handler handler2) {
            this.handler = handler2;
        }

        @Override
        public void onSetWLANSSID(Boolean isSucc, boolean isReCfgWLan) {
            Message msg = handler.obtainMessage();
            if (isSucc) {
                msg.what = MSG_SAVE_SUCCESS;
            } else {
                msg.what = MSG_SAVE_FAILED;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Reuses a single dialog. An empty or null text keeps whatever tip was last set, so
     * loadWlanInfo's "" does not replace the save tip.
     */
    private void showTipDialog(String str) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        if (str != null && !str.isEmpty()) {
            tipDialog.changeTipWhenShowing(str);
        }
        tipDialog.show();
    }

    private void showErrorDialog() {
        JudgeBottomDialog.getErrorDlgInstance(this, null).show();
    }

    /**
     * Returns true or throws; it never returns false. Checks run in order on the trimmed name:
     * empty, then byte length outside 1..32 as counted by ZUtil. On failure, focus moves to the
     * field before the exception carries the message.
     */
    private boolean verifyName5G() throws ZException {
        String name = name5GInput.getText().toString().trim();
        Integer byteLength = ZUtil.getLengthStringToByte(name);
        if (name.isEmpty()) {
            name5GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_name_not_null));
        } else if (byteLength.intValue() < 1 || byteLength.intValue() > 32) {
            name5GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_name_length));
        } else {
            return true;
        }
    }

    /**
     * Checks run in order on the trimmed password: empty, then a character outside printable
     * ASCII, then length outside 8..63. For example, "abc1234" has 7 characters and fails the
     * length check. Because ASCII is checked first, the character count equals the byte count.
     */
    private boolean verifyPassword5G() throws ZException {
        String password = password5GInput.getText().toString().trim();
        int pwLength = password.length();
        if (password.isEmpty()) {
            password5GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_ps_not_null));
        } else if (!isASCII(password)) {
            password5GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_ps_suport_asc));
        } else if (pwLength < 8 || pwLength > 63) {
            password5GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_ps_length));
        } else {
            return true;
        }
    }

    private boolean verifyName2G() throws ZException {
        String name = name2GInput.getText().toString().trim();
        Integer byteLength = ZUtil.getLengthStringToByte(name);
        if (name.isEmpty()) {
            name2GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_name_not_null));
        } else if (byteLength.intValue() < 1 || byteLength.intValue() > 32) {
            name2GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_name_length));
        } else {
            return true;
        }
    }

    private boolean verifyPassword2G() throws ZException {
        String password = password2GInput.getText().toString().trim();
        int pwLength = password.length();
        if (password.isEmpty()) {
            password2GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_ps_not_null));
        } else if (!isASCII(password)) {
            password2GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_ps_suport_asc));
        } else if (pwLength < 8 || pwLength > 63) {
            password2GInput.requestFocus();
            throw new ZException(getString(R.string.guest_wifi_ps_length));
        } else {
            return true;
        }
    }

    // Scrolls the host view so that the target stays visible above the soft keyboard.
    private void scrollOnKeyboard(final View hostView, final View target) {
        hostView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                hostView.getWindowVisibleDisplayFrame(r);
                // A gap of more than 300 px between the root view height and the visible frame
                // bottom is treated as the keyboard being open. The scroll then lifts the target's
                // bottom edge to the visible bottom. For example, a target at y=900 with height
                // 100 and r.bottom=700 gives scrollTo(0, 300).
                if (hostView.getRootView().getHeight() - r.bottom > 300) {
                    int[] pos = new int[2];
                    target.getLocationInWindow(pos);
                    hostView.scrollTo(0, (pos[1] + target.getHeight()) - r.bottom);
                    return;
                }
                // With the keyboard closed, the scroll is reset to the top.
                hostView.scrollTo(0, 0);
            }
        });
    }

    /**
     * The dialog is shown even when a request is already running, so a repeated refresh still
     * shows progress without sending a second call.
     */
    private void loadWlanInfo() {
        if (wlanManage != null) {
            if (!requesting) {
                wlanManage.tryGetWLANInfo(new MyGetWLANInfoListener(handler24));
                requesting = true;
            }
            showTipDialog("");
        }
    }

    private void initViews() {
        divider = findViewById(com.lzy.okserver.R.id.divider);
        passwordConfirmLayout = (LinearLayout) findViewById(R.id.password_confirm_layout);
        strength2GText = (TextView) findViewById(R.id.wifiPwdConfirm);
        strength5GText = (TextView) findViewById(R.id.wifiPwdConfirm5);
        name2GInput = (EditText) findViewById(R.id.wifiName);
        password2GInput = (EditText) findViewById(R.id.wifiPwd);
        seePassword2GButton = (ImageView) findViewById(R.id.btn_see_2);
        seePassword5GButton = (ImageView) findViewById(R.id.btn_see_5);
        errorTips = (TextView) findViewById(R.id.error_tips);
        password2GInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit shows the strength row and hides the divider. Strength 0, 1 and 2 map to
            // low, medium and high; any other value leaves the previous text unchanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                divider.setVisibility(View.GONE);
                passwordConfirmLayout.setVisibility(View.VISIBLE);
                int strength = ZUtil.getPasswordStrength(String.valueOf(s), 8);
                switch (strength) {
                    case 0:
                        strength2GText.setText(getResources().getString(R.string.router_administrator_password_strength_low));
                        return;
                    case 1:
                        strength2GText.setText(getResources().getString(R.string.router_administrator_password_strength_medium));
                        return;
                    case 2:
                        strength2GText.setText(getResources().getString(R.string.router_administrator_password_strength_high));
                        return;
                    default:
                        return;
                }
            }
        });
        // The key listener comes from ZUtil and replaces the default input handling of this field.
        password2GInput.setKeyListener(new ZUtil.MyPasswordCheckListenter());
        title2GLabel = (TextView) findViewById(R.id.title2G);
        title5GLabel = (TextView) findViewById(R.id.title5G);
        block5G = (LinearLayout) findViewById(R.id.wifi5GBlock);
        block2G = (LinearLayout) findViewById(R.id.wifi2GBlock);
        name5GInput = (EditText) findViewById(R.id.wifiName5G);
        password5GInput = (EditText) findViewById(R.id.wifiPwd5G);
        password5GInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                divider.setVisibility(View.GONE);
                passwordConfirmLayout.setVisibility(View.VISIBLE);
                int strength = ZUtil.getPasswordStrength(String.valueOf(s), 8);
                switch (strength) {
                    case 0:
                        strength5GText.setText(getResources().getString(R.string.router_administrator_password_strength_low));
                        return;
                    case 1:
                        strength5GText.setText(getResources().getString(R.string.router_administrator_password_strength_medium));
                        return;
                    case 2:
                        strength5GText.setText(getResources().getString(R.string.router_administrator_password_strength_high));
                        return;
                    default:
                        return;
                }
            }
        });
        seePassword2GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the transformation method redraws the text. The selection is then
                // moved to the end so the cursor stays after the last character.
                if (showPassword2G) {
                    seePassword2GButton.setImageResource(R.drawable.view_on);
                    password2GInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    seePassword2GButton.setImageResource(R.drawable.view_off);
                    password2GInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                showPassword2G = !showPassword2G;
                password2GInput.postInvalidate();
                Editable etable = password2GInput.getText();
                if (etable != null) {
                    Editable etable2 = etable;
                    Selection.setSelection(etable2, etable2.length());
                }
            }
        });
        seePassword5GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPassword5G) {
                    seePassword5GButton.setImageResource(R.drawable.view_on);
                    password5GInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    seePassword5GButton.setImageResource(R.drawable.view_off);
                    password5GInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                showPassword5G = !showPassword5G;
                password5GInput.postInvalidate();
                Editable etable = password5GInput.getText();
                if (etable != null) {
                    Editable etable2 = etable;
                    Selection.setSelection(etable2, etable2.length());
                }
            }
        });
        password5GInput.setKeyListener(new ZUtil.MyPasswordCheckListenter());
        scrollLayout = (LinearLayout) findViewById(R.id.ly_scroll);
        // The WLAN manager is fetched only when a current CPE device exists.
        if (!(CPEManage.getInstance() == null || CPEManage.getInstance().getCurrentCPEDeivce() == null)) {
            wlanManage = CPEBusinessAdapterAdapter.getWlanManage();
        }
        // Both blocks start INVISIBLE, keeping their layout space, until showWlanInfo makes the
        // reported bands visible.
        block2G.setVisibility(View.INVISIBLE);
        block5G.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills each reported band into its title, name and password fields. The keyboard-scroll
     * target is the 5G password when a 5G radio exists, otherwise the 2.4G password. If neither
     * band is reported, a fault notice is shown and loaded keeps its previous value.
     */
    private void showWlanInfo(CPEWLANManage m) {
        CPEWLANManage.WLANRadio radio5GInfo = m.m_5GRadio;
        ssid2G = m.m_2GSSID;
        if (ssid2G != null) {
            title2GLabel.setText(ssid2G.Name);
            name2GInput.setText(ssid2G.Name);
            if (!TextUtils.isEmpty(ssid2G.Name)) {
                name2GInput.setSelection(ssid2G.Name.length());
            }
            password2GInput.setText(ssid2G.pd);
            block2G.setVisibility(View.VISIBLE);
        }
        // A 5G radio is read as meaning m_5GSSID is also present; its name and password are read
        // directly.
        if (radio5GInfo != null) {
            has5G = true;
            ssid5G = m.m_5GSSID;
            title5GLabel.setText(ssid5G.Name);
            name5GInput.setText(ssid5G.Name);
            password5GInput.setText(ssid5G.pd);
            scrollOnKeyboard(scrollLayout, password5GInput);
            block5G.setVisibility(View.VISIBLE);
        } else {
            has5G = false;
            block5G.setVisibility(View.INVISIBLE);
            scrollOnKeyboard(scrollLayout, password2GInput);
        }
        if (radio5GInfo == null && ssid2G == null) {
            ZNotify.Notify(this, getString(R.string.setwan_get_data_fault));
        } else {
            loaded = true;
        }
    }

    /**
     * Runs on MSG_SAVE_SUCCESS. It writes the trimmed field values into the cached ssid objects,
     * so the unchanged check in setWifi compares against what was just saved.
     */
    private void onWifiSaved() {
        requesting = false;
        RouterEventReporter.setRouterEvent("RTSetWifiPwdOK");
        String name2G = name2GInput.getText().toString().trim();
        String password2G = password2GInput.getText().toString().trim();
        String name5G = name5GInput.getText().toString().trim();
        String password5G = password5GInput.getText().toString().trim();
        ssid2G.Name = name2G;
        if (ssid5G != null) {
            ssid5G.Name = name5G;
        }
        ssid2G.pd = password2G;
        if (ssid5G != null) {
            ssid5G.pd = password5G;
        }
        CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        // A null or bound device only gets a success notice. An unbound device has its four
        // credentials placed in ConnectWifiDialogActivity's static fields before that activity
        // starts in LOCAL_RECONFIG_WIFI mode.
        if (cpeDevice == null || cpeDevice.isBind()) {
            tipDialog.dismiss();
            ZNotify.Notify(this, getString(R.string.wlan_set_suss));
        } else {
            tipDialog.dismiss();
            ConnectWifiDialogActivity.wifi2Name = name2G;
            ConnectWifiDialogActivity.wifi2Pass = password2G;
            ConnectWifiDialogActivity.wifi5Name = name5G;
            ConnectWifiDialogActivity.wifi5Pass = password5G;
            ConnectWifiDialogActivity.startMontioningActivity(WlanSettingMoreActivity.this, ConnectWifiDialogActivity.LOCAL_RECONFIG_WIFI);
        }
        if (wlanManage.m_2GSSID != null) {
            title2GLabel.setText(lastName2G);
        }
        if (has5G.booleanValue()) {
            title5GLabel.setText(lastName5G);
        }
    }

    @Override
    public void finish() {
        // Result code 2 carries whether save was tapped and the current trimmed passwords,
        // including unsaved edits.
        Intent intent = new Intent();
        intent.putExtra("SetSuccess", saveRequested);
        intent.putExtra("Password2G", password2GInput.getText().toString().trim());
        intent.putExtra("Password5G", password5GInput.getText().toString().trim());
        setResult(2, intent);
        super.finish();
    }

    /**
     * Allows only characters from space through tilde, that is printable ASCII including the
     * space. An empty string returns true.
     */
    public boolean isASCII(String str) {
        for (int i = 0; i < str.length(); i++) {
            Character sub = str.charAt(i);
            if (sub.charValue() < ' ' || sub.charValue() > '~') {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and display on non-secure screens, because the passwords
        // are shown here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_wlan_setting_more);
        initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The handler must exist before loadWlanInfo, because the listener captures it. With a
        // null handler, MyGetWLANInfoListener would drop the result.
        handler24 = new WlanHandler();
        loadWlanInfo();
        RouterEventReporter.setRouterEvent("RTWifi");
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.smart_router_menu, menu);
        // Only refresh shows at first; after a load, supportInvalidateOptionsMenu makes
        // onPrepareOptionsMenu show save instead.
        menu.findItem(R.id.smart_menu_save).setVisible(false);
        menu.findItem(R.id.smart_menu_refresh).setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending scanRunnable posted to handler24, so it does not run after the
        // activity is gone.
        this.handler24.removeCallbacks(this.scanRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through finish so that the result intent is still set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.smart_menu_refresh:
                loadWlanInfo();
                break;
            case R.id.smart_menu_save:
                // Validation failures arrive as ZException from setWifi and are passed to
                // dealZException. The save event is reported only when no exception was thrown.
                try {
                    saveRequested = true;
                    errorTips.setVisibility(View.GONE);
                    setWifi();
                    RouterEventReporter.setRouterEvent("RTSaveWifiPwd");
                    break;
                } catch (ZException e) {
                    dealZException(e);
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (loaded) {
            menu.findItem(R.id.smart_menu_save).setVisible(true);
            menu.findItem(R.id.smart_menu_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.smart_menu_save).setVisible(false);
            menu.findItem(R.id.smart_menu_refresh).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each return to the screen masks both passwords again and resets the toggles and icons to
     * match.
     */
    @Override
    public void onResume() {
        super.onResume();
        seePassword2GButton.setImageResource(R.drawable.view_off);
        password2GInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPassword2G = true;
        seePassword5GButton.setImageResource(R.drawable.view_off);
        password5GInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPassword5G = true;
    }

    /**
     * Builds the 2.4G config and, only when has5G is set, a 5G config; otherwise null is sent for
     * 5G. Nothing is sent while wlanManage is null or another request is running. A ZException
     * from varifyAll leaves the method before any state changes.
     */
    public void setWifi() throws ZException {
        if (varifyAll()) {
            CPEWLANManage.T_SSIDCfg cfgO2G = new CPEWLANManage.T_SSIDCfg();
            cfgO2G.Name = name2GInput.getText().toString().trim();
            cfgO2G.pd = password2GInput.getText().toString().trim();
            CPEWLANManage.T_SSIDCfg cfgO5G = null;
            if (has5G.booleanValue()) {
                cfgO5G = new CPEWLANManage.T_SSIDCfg();
                cfgO5G.Name = name5GInput.getText().toString().trim();
                cfgO5G.pd = password5GInput.getText().toString().trim();
            }
            if (wlanManage != null && !requesting) {
                lastName2G = cfgO2G.Name;
                if (has5G.booleanValue() && cfgO5G != null) {
                    lastName5G = cfgO5G.Name;
                }
                // The early success toast needs both bands unchanged against the cached values,
                // using the untrimmed field text. Because cfgO5G must be non-null, a router
                // without 5G always sends the request.
                if (name2GInput.getText().toString().equals(ssid2G.Name) && password2GInput.getText().toString().equals(ssid2G.pd) && cfgO5G != null && name5GInput.getText().toString().equals(ssid5G.Name) && password5GInput.getText().toString().equals(ssid5G.pd)) {
                    Toast.makeText(this, R.string.wlan_set_suss, Toast.LENGTH_SHORT).show();
                    return;
                }
                showTipDialog(getString(R.string.wifi_config_trying_tips));
                wlanManage.trySetWLANSSIDNamePassword(cfgO2G, cfgO5G, new MySetWLANSSIDListener(handler24));
                // Cleared by MSG_LOADED, MSG_NOT_LOADED, or when a save succeeds or fails.
                requesting = true;
            }
        }
    }

    // Counts characters in the given range as 4 and all others as 1.
    public Integer transCn2En(String str) {
        // Each character outside the range adds 1 and each inside adds 4. For example, "ab" gives
        // 2, and "a" plus one in-range character gives 5.
        Integer num = 0;
        int i = 0;
        while (i < str.length()) {
            int i2 = i + 1;
            num = str.substring(i, i2).matches("[\u0391-\uffe5]") ? Integer.valueOf(num.intValue() + 4) : Integer.valueOf(num.intValue() + 1);
            i = i2;
        }
        return num;
    }

    /**
     * The 2.4G name and password are always checked; the 5G fields are checked only when has5G is
     * true. Because the verify methods throw rather than return false, the method either returns
     * true or throws the first failure.
     */
    public boolean varifyAll() throws ZException {
        if (!verifyName2G()) {
            return false;
        }
        if (!verifyPassword2G()) {
            return false;
        }
        if (!has5G.booleanValue()) {
            return true;
        }
        if (!verifyName5G()) {
            return false;
        }
        return verifyPassword5G();
    }

    /**
     * Created in onCreate, so it handles messages on the main thread, where views can be touched.
     * Messages that arrive while the activity is finishing are ignored, and any exception is
     * swallowed, with the stack trace printed only when logging is on.
     */
    public class WlanHandler extends Handler {
        public WlanHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (!WlanSettingMoreActivity.this.isFinishing()) {
                    switch (msg.what) {
                        case MSG_LOADED:
                            // requesting is cleared only after the fields are filled. The tip
                            // dialog exists because loadWlanInfo showed it before the request.
                            showWlanInfo((CPEWLANManage) msg.obj);
                            requesting = false;
                            tipDialog.dismiss();
                            WlanSettingMoreActivity.this.supportInvalidateOptionsMenu();
                            return;
                        // On MSG_NOT_LOADED, `requesting` is cleared so a refresh can retry.
                        case MSG_NOT_LOADED:
                            requesting = false;
                            tipDialog.dismiss();
                            showErrorDialog();
                            return;
                        // onWifiSaved clears requesting and dismisses the dialog itself.
                        case MSG_SAVE_SUCCESS:
                            onWifiSaved();
                            return;
                        case MSG_SAVE_FAILED:
                            requesting = false;
                            tipDialog.dismiss();
                            Toast.makeText(WlanSettingMoreActivity.this, R.string.wifi_configuration_fail_tips, Toast.LENGTH_SHORT).show();
                            return;
                        // The last two codes come only from scanRunnable: a connection to the new
                        // network succeeded, or all attempts failed.
                        case MSG_SCAN_SUCCESS:
                            tipDialog.dismiss();
                            Toast.makeText(WlanSettingMoreActivity.this, R.string.wlan_set_suss, Toast.LENGTH_SHORT).show();
                            return;
                        case MSG_ERROR_TIPS:
                            tipDialog.dismiss();
                            errorTips.setVisibility(View.VISIBLE);
                            return;
                        default:
                            return;
                    }
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isRouter() {
        return true;
    }

    // Scans for the 2.4G network by its new name and connects to it with the detected cipher type.
    public Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String ssid = name2GInput.getText().toString();
                String password = password2GInput.getText().toString();
                // The first wait is 2000 ms and later waits are 5000 ms. It drops back to 2000 ms
                // after a match whose connect failed. With no match at all, 9 attempts wait 2000 +
                // 8 × 5000 = 42000 ms in total, blocking the thread that runs this.
                int sleepTime = 2000;
                for (int attempt = 0; attempt < 9; attempt++) {
                    WifiOperator.getInstance().startScan();
                    long delay = sleepTime;
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    sleepTime = 5000;
                    for (ScanResult result : scanResults) {
                        if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(ssid)) {
                            scanCapabilities = result.capabilities;
                            if (!TextUtils.isEmpty(scanCapabilities)) {
                                // WPA2 is tested before WPA because "WPA2" also contains "WPA". A
                                // capability string with only ESS means an open network, and
                                // anything else falls back to WPA2.
                                if (scanCapabilities.contains("WPA2") || scanCapabilities.contains("wpa2")) {
                                    type = WifiOperator.WifiCipherType.WPA2;
                                } else if (scanCapabilities.contains("WPA") || scanCapabilities.contains("wpa")) {
                                    type = WifiOperator.WifiCipherType.WPA;
                                } else if (scanCapabilities.contains("WEP") || scanCapabilities.contains("wep")) {
                                    type = WifiOperator.WifiCipherType.WEP;
                                } else if (scanCapabilities.contains("ESS")) {
                                    type = WifiOperator.WifiCipherType.NONE;
                                } else {
                                    // When the capabilities string is empty, type keeps the value
                                    // from an earlier match, which is null before any.
                                    type = WifiOperator.WifiCipherType.WPA2;
                                }
                            }
                            if (WifiOperator.getInstance().addNetWorkAndConnect(ssid, password, type)) {
                                Message message = handler24.obtainMessage();
                                message.what = MSG_SCAN_SUCCESS;
                                handler24.sendMessage(message);
                                return;
                            }
                            sleepTime = 2000;
                        }
                    }
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // Reached after every attempt fails or an exception occurs. Success returns earlier,
            // so only one of MSG_SCAN_SUCCESS or MSG_ERROR_TIPS is posted.
            try {
                Message message = handler24.obtainMessage();
                message.what = MSG_ERROR_TIPS;
                handler24.sendMessage(message);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };
}
