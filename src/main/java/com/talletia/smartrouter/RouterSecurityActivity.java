/*
 * Shows a router security screen with four switchable protections: firewall, port scan, admin
 * password and Wi‑Fi password. It also rates the admin and Wi‑Fi passwords as strong, medium or
 * weak. onCreate opens a progress dialog and asks the WLAN manager for its info. If either SSID is
 * present, the security info is then fetched, and its first reply fills every toggle, icon,
 * divider and strength label. Each toggle click updates the views at once, sends one key to the
 * router and reports an event. Every listener answer is posted to handler19, so all view changes
 * run in MyHandle, whose queue is cleared in onStop and onDestroy.
 */
package com.talletia.smartrouter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;

import java.util.HashMap;
import java.util.Map;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.business.RouterSecurityManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZUtil;

public class RouterSecurityActivity extends HomecareActivity implements OnClickListener, JudgeBottomDialog.OnCancleListener {

    /**
     * Message codes handled by MyHandle. msgSettingResult carries a fetched
     * T_RouterSecurityMainInfo. msgInfoLoaded carries the Boolean result of a set call.
     * msgInfoFailed, msgWlanReady and msgWlanFailed report the fetch and WLAN outcomes.
     */
    public final int msgSettingResult = 1;
    public final int msgInfoLoaded = 0;
    public final int msgInfoFailed = 2;
    public final int msgWlanReady = 3;
    public final int msgWlanFailed = 4;

    public Toolbar toolbar;
    public TextView title;
    public TextView adminProtectedTip;
    public TextView wifiProtectedTip;
    public LinearLayout adminSuggestLayout;
    public LinearLayout wifiSuggestLayout;
    public RelativeLayout adminResult;
    public RelativeLayout wifiPass;
    public ImageView fireWallIcon;
    public ImageView scanIcon;
    public ImageView adminIcon;
    public ImageView wifiIcon;
    public LinearLayout fireRubResult;
    public LinearLayout rubPortScan;
    public TextView fireWallTip;
    public TextView scanTip;
    public TextView adminTip;
    public TextView wifiTip;
    public TextView adminText;
    public TextView adminPasswordJudgment;
    public TextView wifiPasswordJudgment;
    public RelativeLayout stealWifiLayout;
    public ToggleButton scanToggle;
    public ToggleButton fireWallToggle;
    public ToggleButton adminToggle;
    public ToggleButton wifiToggle;
    public Animation forwardAnimation;
    public Animation reverseAnimation;
    public ImageView imageReverse;
    public ImageView imageForward;
    public View dividerFire;
    public View dividerPort;
    public View dividerAdmin;
    public View dividerWifi;
    public LinearLayout error_layout;
    public LinearLayout ly_guest_setting;
    public CPEDevice cpeDevice;

    /**
     * Created in onCreate before any request is made, because each listener is handed this handler
     * and posts its answer through it.
     */
    public Handler handler19;
    /**
     * Created lazily by showTipDialog and then reused. Most handler messages dismiss it, so it
     * blocks the screen until a reply arrives.
     */
    public TipDialog tipDialog;

    /**
     * Set in onActivityResult: true after the admin password screen and false after the Wi‑Fi
     * screen. After the first load it decides which single strength label updatePasswordStrength
     * refreshes.
     */
    public boolean passwordChanged;
    /**
     * While true, the next main-info reply fills the whole screen through applyMainInfo. After
     * that, replies only refresh a password strength.
     */
    public boolean firstLoad = true;
    public CPEWLANManage wlanManage;
    public RouterSecurityManage securityManage;
    /**
     * Set to true by MyGetWLANInfoListener and never reset in this class. They choose which Wi‑Fi
     * passwords showWifiPasswordStrength rates.
     */
    public boolean has2GSsid;
    public boolean has5GSsid;

    @Override
    public boolean isRouter() {
        return true;
    }

    public RouterSecurityActivity() {
        super(R.string.null_tilte, RouterSecurityActivity.class,2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //****************返回键*********************
        setContentView(R.layout.activity_router_security);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        title = (TextView) findViewById(R.id.myTitle);
        title.setText(R.string.sudoku_security);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The handler is bound to the main thread's looper because onCreate runs there. Messages
        // posted from listener callbacks are therefore handled on the UI thread.
        handler19 = new MyHandle();
        initView();
        initAnimation();
        cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
        securityManage = CPEBusinessAdapterAdapter.getSecurityManage();
        wlanManage = CPEBusinessAdapterAdapter.getWlanManage();
        // The dialog stays up through the WLAN check and the following security fetch.
        // msgWlanReady does not dismiss it; only the later main-info reply or a failure message
        // does.
        showTipDialog();
        // Entry point of the load chain: WLAN info, then msgWlanReady, then fetchMainInfo, then
        // msgSettingResult, then applyMainInfo.
        wlanManage.tryGetWLANInfo(new MyGetWLANInfoListener(handler19));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none reach views of a destroyed activity.
        handler19.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // This clears only messages already queued. A listener answer that arrives after onStop is
        // still posted and handled, subject to the isFinishing check in MyHandle.
        handler19.removeCallbacksAndMessages(null);
        
    }

    /**
     * Binds every view field. It also wires the three rows that open other screens and routes the
     * four toggles to this activity's onClick.
     */
    private void initView() {
        adminProtectedTip = (TextView) findViewById(R.id.admin_id_is_being_protected);
        wifiProtectedTip = (TextView) findViewById(R.id.wifi_id_is_being_protected);
        adminSuggestLayout = (LinearLayout) findViewById(R.id.admin_suggest_to_modify);
        wifiSuggestLayout = (LinearLayout) findViewById(R.id.suggest_to_modify_wifi);
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        ly_guest_setting = (LinearLayout) findViewById(R.id.ly_guest_setting);
        adminPasswordJudgment = (TextView) findViewById(R.id.current_password_judgment);
        wifiPasswordJudgment = (TextView) findViewById(R.id.current_password_judgment_wifi);
        fireWallIcon = (ImageView) findViewById(R.id.fire_wall_icon);
        scanIcon = (ImageView) findViewById(R.id.scan_icon);
        adminIcon = (ImageView) findViewById(R.id.admin_icon);
        wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
        dividerFire = findViewById(R.id.divider_fire);
        dividerPort = findViewById(R.id.divider_port);
        dividerAdmin = findViewById(R.id.divider_admin);
        dividerWifi = findViewById(R.id.divider_wifi);
        fireWallTip = (TextView) findViewById(R.id.fire_wall_tip);
        scanTip = (TextView) findViewById(R.id.scan_tip);
        adminTip = (TextView) findViewById(R.id.admin_tip);
        adminText = (TextView) findViewById(R.id.admin_text);
        wifiTip = (TextView) findViewById(R.id.wifi_tip);
        fireRubResult = (LinearLayout) findViewById(R.id.fire_rub_result);
        rubPortScan = (LinearLayout) findViewById(R.id.rub_port_scan);
        adminResult = (RelativeLayout) findViewById(R.id.admin_result);
        // Request code 0 here is matched by the admin branch of onActivityResult.
        adminResult.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterSecurityActivity.this,
                        RouterAdministratorActivity.class);
                intent.putExtra("title",
                        RouterSecurityActivity.this.getString(R.string.modify_password));
                startActivityForResult(intent, 0);

            }
        });
        wifiPass = (RelativeLayout) findViewById(R.id.wifi_pass);
        wifiPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterSecurityActivity.this,
                        WlanSettingMoreActivity.class);
                // Request code 1 is matched by the Wi‑Fi branch of onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        stealWifiLayout = (RelativeLayout) findViewById(R.id.setting_steal_wifi_layout);
        stealWifiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterSecurityActivity.this, StealNetActivity.class);
                // Started without a result, so returning from this screen triggers no refresh.
                RouterSecurityActivity.this.startActivity(intent);
            }
        });
        // ToggleButton flips its checked state before calling the click listener. onClick
        // therefore reads the new state the user just chose.
        scanToggle = (ToggleButton) findViewById(R.id.scan_toggle);
        scanToggle.setOnClickListener(this);
        fireWallToggle = (ToggleButton) findViewById(R.id.button_fire_wall);
        fireWallToggle.setOnClickListener(this);

        adminToggle = (ToggleButton) findViewById(R.id.admin_toggle);
        adminToggle.setOnClickListener(this);
        wifiToggle = (ToggleButton) findViewById(R.id.wifi_toggle);
        wifiToggle.setOnClickListener(this);

        imageReverse = (ImageView) findViewById(R.id.image_reverse);
        imageForward = (ImageView) findViewById(R.id.image_forword);
    }

    /**
     * Starts both image animations immediately; no code in this class stops them. One
     * LinearInterpolator instance is shared so both turn at a constant rate.
     */
    public void initAnimation() {
        forwardAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_forward);
        LinearInterpolator l = new LinearInterpolator();
        forwardAnimation.setInterpolator(l);
        imageForward.startAnimation(forwardAnimation);

        reverseAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_reverse);
        reverseAnimation.setInterpolator(l);
        imageReverse.startAnimation(reverseAnimation);
    }

    /**
     * Runs on the main thread and is the only place listener results touch views.
     */
    public class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Ignores late replies once the activity is finishing, so no dialog is shown over
                // a closing screen.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // Fetching the security info failed. The progress dialog closes and a dialog
                    // opens whose cancel or onCancle callback finishes the activity.
                    case msgInfoFailed:
                        tipDialog.dismiss();
                        showExitDialog();

                        break;

                    case msgInfoLoaded:
                        // The Boolean comes from SetSecurityInfoListener. It only selects the
                        // success or failure toast; the toggle views already changed by onClick
                        // are left as they are.
                        boolean success = (Boolean) msg.obj;

                        ZNotify.Notify(RouterSecurityActivity.this,
                                success ? RouterSecurityActivity.this.getString(
                                        R.string.setting_success) : RouterSecurityActivity.this.getString(R.string.setting_fail));
                        tipDialog.dismiss();
                        break;
                    case msgSettingResult:
                        RouterSecurityManage.T_RouterSecurityMainInfo info = (RouterSecurityManage.T_RouterSecurityMainInfo) msg.obj;
                        // The first reply populates everything. Later replies come from
                        // onActivityResult refetches and refresh only the affected strength label.
                        if (firstLoad) {
                            firstLoad = false;
                            applyMainInfo(info);
                        } else {
                            updatePasswordStrength(info, passwordChanged);
                        }
                        tipDialog.dismiss();
                        break;
                    // Neither SSID was reported, so the error dialog is shown in place of the
                    // settings.
                    case msgWlanFailed:
                        tipDialog.dismiss();
                        showErrorDialog();

                        break;
                    // Reveals the settings area and starts the security fetch without dismissing
                    // the progress dialog. The dialog closes when that fetch answers.
                    case msgWlanReady:
                        error_layout.setVisibility(View.GONE);
                        ly_guest_setting.setVisibility(View.VISIBLE);
                        fetchMainInfo();
                        break;
                    default:
                        tipDialog.dismiss();
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
               
                tipDialog.dismiss();
            }

        }
    }

    /**
     * Example: returning from the admin screen sets passwordChanged to true, so only the admin
     * label is recomputed from UserNamePassword. Otherwise both Wi‑Fi passwords are rated
     * together.
     */
    private void updatePasswordStrength(RouterSecurityManage.T_RouterSecurityMainInfo info,
            boolean passwordChanged) {
        if (passwordChanged == true) {
            showAdminPasswordStrength(info.UserNamePassword);
           
        } else {
            String wifiPassword24G = info.WiFi2GPassword;
            String wifiPassword5G = info.WiFi5GPassword;
            showWifiPasswordStrength(wifiPassword5G, wifiPassword24G);
        }
    }

    /**
     * Boolean.parseBoolean yields true only for "true", ignoring case. A null or any other string
     * leaves the matching protection shown as off.
     */
    private void applyMainInfo(RouterSecurityManage.T_RouterSecurityMainInfo info) {
        String wifiPassword24G = info.WiFi2GPassword;
        String wifiPassword5G = info.WiFi5GPassword;
        String adminPassword = info.UserNamePassword;
        boolean isEnableSecurity = Boolean.parseBoolean(info.EnableSecurity);
        boolean isEnablePortScan = Boolean.parseBoolean(info.EnablePortScan);
        boolean isEnableAdminPassword = Boolean.parseBoolean( info.EnableAdminPassword);
        boolean isEnableWiFiPassword = Boolean.parseBoolean( info.EnableWiFiPassword);

        // setChecked does not fire the OnClickListener, so filling the toggles here sends nothing
        // back to the router. The toggles must be set before the two update calls because both
        // read isChecked.
        fireWallToggle.setChecked(isEnableSecurity);
        scanToggle.setChecked(isEnablePortScan);
        adminToggle.setChecked(isEnableAdminPassword);
        wifiToggle.setChecked(isEnableWiFiPassword);

        updateSwitchIcons();
        updateLayoutVisibility();

        showWifiPasswordStrength(wifiPassword5G, wifiPassword24G);
        showAdminPasswordStrength(adminPassword);
    }

    /**
     * Chooses each icon's on or off drawable purely from the current toggle state.
     */
    private void updateSwitchIcons() {
        if (fireWallToggle.isChecked()) {
            fireWallIcon.setImageResource(R.drawable.firewall_safetyprotectionpage);
        } else {
            fireWallIcon.setImageResource(R.drawable.firewall_safetyprotectionpage_copy);
        }

        if (scanToggle.isChecked()) {
            scanIcon.setImageDrawable(getResources()
                    .getDrawable(R.drawable.antiport_safetyprotectionpage));
        } else {
            scanIcon.setImageDrawable(getResources()
                    .getDrawable(R.drawable.antiport_safetyprotectionpageoff));
        }

        if (adminToggle.isChecked()) {
            adminIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.administrator_passwordextendedfunction));
        } else {
            adminIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.administrators_safetyprotectionpageoff));
        }

        if (wifiToggle.isChecked()) {
            wifiIcon.setImageDrawable(
                    getResources().getDrawable(R.drawable.wifi_safetyprotectionpage));
        } else {
            wifiIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.wifi_safetyprotectionpageoff));
        }
    }

    /**
     * Rows are handled in order: firewall, port scan, admin, Wi‑Fi. Once all four blocks have run,
     * dividerFire shows when firewall or port scan is on, dividerPort when port scan or admin is
     * on, and dividerAdmin when admin or Wi‑Fi is on. dividerWifi is only set visible, when Wi‑Fi
     * is on. For example, with firewall off and port scan on, the second block makes dividerFire
     * visible. Tips and result rows are only switched for checked toggles; unchecked ones keep
     * their layout state.
     */
    private void updateLayoutVisibility() {
        if (fireWallToggle.isChecked()) {

            fireWallTip.setVisibility(View.GONE);
            fireRubResult.setVisibility(View.VISIBLE);
            dividerFire.setVisibility(View.VISIBLE);
        } else {
            // Hidden only when port scan is also off. The second block then settles the final
            // state.
            if (!scanToggle.isChecked()) {
                dividerFire.setVisibility(View.GONE);
            }
        }

        if (scanToggle.isChecked()) {
            scanTip.setVisibility(View.GONE);
            rubPortScan.setVisibility(View.VISIBLE);
            dividerPort.setVisibility(View.VISIBLE);
            dividerFire.setVisibility(View.VISIBLE);
        } else {
            // Recomputes dividerFire so an off port scan still leaves it visible when the firewall
            // is on.
            if (fireWallToggle.isChecked()) {
                dividerFire.setVisibility(View.VISIBLE);
            } else {
                dividerFire.setVisibility(View.GONE);
            }
            if (adminToggle.isChecked()) {
                dividerPort.setVisibility(View.VISIBLE);
            }
        }

        if (adminToggle.isChecked()) {
            adminTip.setVisibility(View.GONE);
            adminResult.setVisibility(View.VISIBLE);
            dividerAdmin.setVisibility(View.VISIBLE);
            dividerPort.setVisibility(View.VISIBLE);
        } else {
            // Same pairing rule: dividerPort stays visible while port scan is on, even with admin
            // off.
            if (scanToggle.isChecked()) {
                dividerPort.setVisibility(View.VISIBLE);
            } else {
                dividerPort.setVisibility(View.GONE);
            }
            if (wifiToggle.isChecked()) {
                dividerAdmin.setVisibility(View.VISIBLE);
            }
        }

        if (wifiToggle.isChecked()) {
            wifiTip.setVisibility(View.GONE);
            wifiPass.setVisibility(View.VISIBLE);
            dividerWifi.setVisibility(View.VISIBLE);
            dividerAdmin.setVisibility(View.VISIBLE);
        } else {
            if (adminToggle.isChecked()) {
                dividerAdmin.setVisibility(View.VISIBLE);
            } else {
                dividerAdmin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each case mirrors the new checked state in the views right away. It then sends a single-key
     * map with "true" or "false" through setRouterSecurityMainInfo. The reply arrives as
     * msgInfoLoaded and only shows a toast and closes the progress dialog.
     */
    @Override
    public void onClick(View v) {
        String eventTag = "";

        switch (v.getId()) {
            case R.id.admin_toggle:
                eventTag = RouterSecurityActivity.this.getString(
                        R.string.router_test_security_status_administrator_pass);
                if (adminToggle.isChecked()) {
                    showTipDialog();
                    adminIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.administrator_passwordextendedfunction));
                    // The admin label text is set only when enabling; disabling leaves it
                    // unchanged.
                    adminText.setText(R.string.admin_password_protect);
                    adminTip.setVisibility(View.GONE);
                    adminResult.setVisibility(View.VISIBLE);
                    dividerAdmin.setVisibility(View.VISIBLE);
                    dividerPort.setVisibility(View.VISIBLE);

                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnableAdminPassword", "true");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                } else {
                    showTipDialog();
                    adminIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.administrators_safetyprotectionpageoff));

                    // dividerAdmin is hidden first and then re-shown below when Wi‑Fi is on. This
                    // keeps the rule that it shows while admin or Wi‑Fi is on.
                    adminResult.setVisibility(View.GONE);
                    dividerAdmin.setVisibility(View.GONE);

                    // Same rule as updateLayoutVisibility: dividerPort shows while port scan or
                    // admin is on, and admin is now off.
                    if (scanToggle.isChecked()) {
                        dividerPort.setVisibility(View.VISIBLE);
                    } else {
                        dividerPort.setVisibility(View.GONE);
                    }

                    if (wifiToggle.isChecked()) {
                        dividerAdmin.setVisibility(View.VISIBLE);
                    }

                    adminTip.setVisibility(View.VISIBLE);

                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnableAdminPassword", "false");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                }
                break;
            case R.id.button_fire_wall:
                eventTag = RouterSecurityActivity.this
                        .getString(R.string.router_test_security_status_fireware);
                if (fireWallToggle.isChecked()) {
                    showTipDialog();
                    fireWallIcon.setImageResource(R.drawable.firewall_safetyprotectionpage);
                    fireWallTip.setVisibility(View.GONE);
                    fireRubResult.setVisibility(View.VISIBLE);
                    dividerFire.setVisibility(View.VISIBLE);

                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnableSecurity", "true");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                } else {
                    showTipDialog();
                    fireWallIcon.setImageResource(R.drawable.firewall_safetyprotectionpage_copy);
                    fireRubResult.setVisibility(View.GONE);
                    // dividerFire stays while port scan is on, because it shows when either of
                    // those two rows is on.
                    if (!scanToggle.isChecked()) {
                        dividerFire.setVisibility(View.GONE);
                    }
                    fireWallTip.setVisibility(View.VISIBLE);

                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnableSecurity", "false");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                }
                break;
            case R.id.scan_toggle:
                eventTag = RouterSecurityActivity.this
                        .getString(R.string.router_test_security_status_port);
                if (scanToggle.isChecked()) {
                    showTipDialog();
                    scanIcon.setImageDrawable(
                            getResources().getDrawable(R.drawable.antiport_safetyprotectionpage));
                    scanTip.setVisibility(View.GONE);
                    rubPortScan.setVisibility(View.VISIBLE);
                    dividerPort.setVisibility(View.VISIBLE);
                    dividerFire.setVisibility(View.VISIBLE);
                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnablePortScan", "true");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                } else {
                    showTipDialog();
                    scanIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.antiport_safetyprotectionpageoff));
                    rubPortScan.setVisibility(View.GONE);
                    // dividerPort is hidden and then restored just below when admin is on,
                    // matching its port-scan-or-admin rule.
                    dividerPort.setVisibility(View.GONE);
                    if (fireWallToggle.isChecked()) {
                        dividerFire.setVisibility(View.VISIBLE);
                    } else {
                        dividerFire.setVisibility(View.GONE);
                    }

                    if (adminToggle.isChecked()) {
                        dividerPort.setVisibility(View.VISIBLE);
                    }

                    scanTip.setVisibility(View.VISIBLE);

                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnablePortScan", "false");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                }
                break;
            case R.id.wifi_toggle:
                eventTag = RouterSecurityActivity.this.getString(R.string.wifi);
                if (wifiToggle.isChecked()) {
                    showTipDialog();
                    wifiIcon.setImageDrawable(
                            getResources().getDrawable(R.drawable.wifi_safetyprotectionpage));
                    wifiTip.setVisibility(View.GONE);
                    wifiPass.setVisibility(View.VISIBLE);
                    dividerWifi.setVisibility(View.VISIBLE);
                    dividerAdmin.setVisibility(View.VISIBLE);

                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnableWiFiPassword", "true");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                } else {
                    showTipDialog();
                    wifiIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.wifi_safetyprotectionpageoff));
                    // dividerWifi depends only on the Wi‑Fi toggle, so it is simply hidden.
                    // dividerAdmin still follows the admin toggle.
                    dividerWifi.setVisibility(View.GONE);
                    wifiPass.setVisibility(View.GONE);
                    wifiTip.setVisibility(View.VISIBLE);
                    if (adminToggle.isChecked()) {
                        dividerAdmin.setVisibility(View.VISIBLE);
                    } else {
                        dividerAdmin.setVisibility(View.GONE);
                    }

                    Map<String, String> sets = new HashMap<String, String>();
                    sets.put("EnableWiFiPassword", "false");
                    securityManage.setRouterSecurityMainInfo(sets, new SetSecurityInfoListener());
                }
                break;
        }
        // The event report runs for every click after the switch. Any exception, such as one from
        // a null cpeDevice, is caught so reporting never affects the toggle handling.
        try {
            RouterHomeEventReporter.setEVENT_RHSecPro(cpeDevice.getOid(), eventTag);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
           
        }

    }

    /**
     * Reuses one dialog instance. Calling show again while it is already visible just keeps it on
     * screen.
     */
    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }

        tipDialog.show();
    }

    /**
     * Cancelling this dialog, for example with the back key, finishes the activity. onCancle
     * covers the dialog's own cancel action.
     */
    private void showExitDialog() {
        JudgeBottomDialog dlg = new JudgeBottomDialog(this, this);
        dlg.getMyDialog().setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dlg.show();
    }

    @Override
    public void onCancle() {
        finish();
    }

    /**
     * Moves the set result onto the handler so the toast and dialog dismissal run on the UI
     * thread. The boolean is autoboxed into msg.obj.
     */
    public class SetSecurityInfoListener implements RouterSecurityManage.SetRouterSecurityMainInfoListener {

        public SetSecurityInfoListener() {
        }

        @Override
        public void onSetRouterSecurityMainInfo(boolean success) {
            Message msg = handler19.obtainMessage();
            msg.what = msgInfoLoaded;
            msg.obj = success;
            handler19.sendMessage(msg);
        }
    }

    /**
     * Passwords are rated by ZUtil.getPasswordStrength with 8 passed as its second argument.
     * Results 2 and 1 are kept, and any other value becomes 0. With only 2.4 GHz present, that
     * password alone decides, and the same applies with only 5 GHz. With both present, the result
     * is 2 only when both are 2, 0 when either is 0, and 1 otherwise. Example: 2 and 1 give 1, and
     * 1 and 0 give 0. When neither SSID exists, main info is never fetched, so this method is not
     * reached.
     */
    private void showWifiPasswordStrength(String wifiPassword5G, String wifiPassword24G) {
        int strength;
        if(!has5GSsid){
            strength = ZUtil.getPasswordStrength(wifiPassword24G, 8);
            if (strength == 2) {
                strength = 2;
            } else if (strength == 1) {
                strength = 1;
            } else {
                strength = 0;
            }
        }else if(!has2GSsid){
            strength = ZUtil.getPasswordStrength(wifiPassword5G, 8);
            if (strength == 2) {
                strength = 2;
            } else if (strength == 1) {
                strength = 1;
            } else {
                strength = 0;
            }
        }else{
            strength = ZUtil.getPasswordStrength(wifiPassword24G, 8);
            int strength5G = ZUtil.getPasswordStrength(wifiPassword5G, 8);
            // Combines both bands so the weaker password decides the shown rating.
            if (strength == 2 && strength5G == 2) {
                strength = 2;
            } else if (strength == 0 || strength5G == 0) {
                strength = 0;
            } else {
                strength = 1;
            }
        }
        // Strong and medium share the hint colour, show the protected tip and disable the Wi‑Fi
        // row's click.
        if ( strength== 2) {
            wifiPasswordJudgment.setText(R.string.strong_password);
            wifiPasswordJudgment
                    .setTextColor(RouterSecurityActivity.this.getResources().getColor(R.color.edittext_hint));
            wifiProtectedTip.setVisibility(View.VISIBLE);
            wifiSuggestLayout.setVisibility(View.GONE);
            wifiPass.setEnabled(false);
        } else if (strength == 1) {
            wifiPasswordJudgment.setText(R.string.router_security_current_password_is_medium);
            wifiPasswordJudgment
                    .setTextColor(RouterSecurityActivity.this.getResources().getColor(R.color.edittext_hint));
            wifiProtectedTip.setVisibility(View.VISIBLE);
            wifiSuggestLayout.setVisibility(View.GONE);
            wifiPass.setEnabled(false);
        } else {
            // Weak shows the red label and the suggestion to modify in place of the protected tip.
            wifiPasswordJudgment.setText(R.string.current_password_is_weak);
            wifiPasswordJudgment
                    .setTextColor(RouterSecurityActivity.this.getResources().getColor(R.color.red));
            wifiProtectedTip.setVisibility(View.GONE);
            wifiSuggestLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same three-level mapping as the Wi‑Fi check, but with 6 passed as the second argument to
     * getPasswordStrength. Any result other than 2 or 1 is shown as weak in red with the
     * suggestion layout.
     */
    private void showAdminPasswordStrength(String password) {
        int adminStrength = ZUtil.getPasswordStrength(password, 6);
        if (adminStrength == 2) {
            adminPasswordJudgment.setText(R.string.strong_password);
            adminPasswordJudgment
                    .setTextColor(RouterSecurityActivity.this.getResources().getColor(R.color.edittext_hint));
            adminProtectedTip.setVisibility(View.VISIBLE);
            adminSuggestLayout.setVisibility(View.GONE);
            // Strong and medium disable the admin row, so it no longer opens the password screen.
            adminResult.setEnabled(false);

        } else if (adminStrength == 1) {
            adminPasswordJudgment.setText(R.string.router_security_current_password_is_medium);
            adminPasswordJudgment
                    .setTextColor(RouterSecurityActivity.this.getResources().getColor(R.color.edittext_hint));
            adminProtectedTip.setVisibility(View.VISIBLE);
            adminSuggestLayout.setVisibility(View.GONE);
            adminResult.setEnabled(false);
        } else {
            adminPasswordJudgment
                    .setTextColor(RouterSecurityActivity.this.getResources().getColor(R.color.red));
            adminPasswordJudgment.setText(R.string.current_password_is_weak);
            adminSuggestLayout.setVisibility(View.VISIBLE);
            adminProtectedTip.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no security manager was obtained. Otherwise the reply reaches MyHandle as
     * msgSettingResult or msgInfoFailed.
     */
    private void fetchMainInfo() {
        if (securityManage != null) {
            securityManage
                    .getRouterSecurityMainInfo(new MyGetRouterSecurityMainInfoListener(handler19));
        }
    }

    /**
     * Returning without a data Intent or extras, such as after pressing back, changes nothing.
     * Each accepted result sets passwordChanged and refetches. Because firstLoad is already false,
     * the reply then refreshes only one strength label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                try {
                    // Example: the admin screen returns RESULT_OK with isSuccess true.
                    // passwordChanged becomes true and the refetched UserNamePassword is re-rated.
                    if (resultCode == Activity.RESULT_OK) {
                        if (extras.getBoolean("isSuccess")) {
                            passwordChanged = true;
                            fetchMainInfo();
                        }
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) e.printStackTrace();
                   
                }

                break;
            case 1:
                try {
                    // Only result code 2 with SetSuccess true is accepted from the Wi‑Fi screen,
                    // unlike the RESULT_OK check in the admin branch.
                    if (resultCode == 2) {
                        if (extras.getBoolean("SetSuccess")) {
                            passwordChanged = false;
                            fetchMainInfo();
                        }
                    }

                } catch (Exception e) {
                    if (LogSwitch.isLogOn) e.printStackTrace();
                   
                }
                break;

        }
    }

    /**
     * Translates the fetch answer into a handler message. RouterToolStatus.SUPPORT sends
     * msgSettingResult carrying the info; any other status sends msgInfoFailed with no object.
     */
    public class MyGetRouterSecurityMainInfoListener
            implements RouterSecurityManage.GetRouterSecurityMainInfoListener {
        public Handler handler;

        public MyGetRouterSecurityMainInfoListener(Handler handler) {
            super();
            this.handler = handler;
        }

        @Override
        public void onGetRouterSecurityMainInfo(RouterSecurityManage.T_RouterSecurityMainInfo info,
                int status) {
            if (this.handler != null) {
                Message msg = handler.obtainMessage();

                if (status == RouterToolStatus.SUPPORT) {

                    msg.what = msgSettingResult;

                    msg.obj = info;
                } else {
                    // 出错了的处理
                    msg.what = msgInfoFailed;
                }
                handler.sendMessage(msg);

            }

        }
    }

    /**
     * Decides whether the settings can be shown by checking which SSID fields the manager holds.
     * The status argument is not consulted.
     */
    public class MyGetWLANInfoListener implements CPEWLANManage.GetWLANInfoListener {
        public Handler handler;

        public MyGetWLANInfoListener(Handler handler) {
            super();
            this.handler = handler;
        }

        @Override
        public void onGetWLANInfo(CPEWLANManage manage, int status) {
            // The flags only move from false to true. They must be set before the message is
            // built, because both the check below and later strength ratings read them.
            if(manage.m_2GSSID != null)
                has2GSsid = true;
            if(manage.m_5GSSID != null)
                has5GSsid = true;
            if (handler != null) {
                Message msg = handler.obtainMessage();
                if (has2GSsid||has5GSsid) {
                    msg.what = msgWlanReady;
                } else {
                    msg.what = msgWlanFailed;
                }
                msg.obj = manage;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Shown when no SSID exists. This activity is passed as the listener, so its onCancle finishes
     * the screen.
     */
    private void showErrorDialog() {
        JudgeBottomDialog errorDlg = JudgeBottomDialog.getErrorDlgInstance(this, this);
        errorDlg.show();
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and simply finishes this activity. Other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity
                      // (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
