/*
 * Builds the router's extended-features screen, a list of rows that each open a settings activity,
 * with several rows shown only if the current router reports it supports them. onCreate inflates
 * the layout and calls initView to wire the rows and build the listeners. It then creates the
 * RouterHandler and shows a loading dialog, and starts six capability queries through the router,
 * access-device and WAN managers plus one HTTP request for the share-score link. Each listener
 * turns its answer into a message code sent to handler16, which shows or hides one row. The
 * handler and the HTTP callback both decrement the shared pendingCount under the class lock, and
 * the dialog closes once it reaches zero.
 */
package com.talletia.smartrouter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.activity.FamilyConcernActivity;
import com.talletia.smartrouter.activity.RouterPhoneBackupActivity;
import com.talletia.smartrouter.activity.RouterTestActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;
import com.welvitor.homecare.utils.EventReporter.RouterSetEventReporter;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWANManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;

import org.json.JSONObject;

public class RouterExtentActivity extends HomecareActivity {

    public Toolbar toolbar;
    public TextView titleView;
    public RelativeLayout wifiSettingLayout;
    public RelativeLayout administratorLayout;
    public RelativeLayout wifiSwitchLayout;
    public RelativeLayout rebootLayout;
    public RelativeLayout lampLayout;
    public RelativeLayout shareScoreLayout;
    public RelativeLayout hardwareUpgradeLayout;
    public RelativeLayout familyConcernLayout;
    public RelativeLayout routerTestLayout;

    public RelativeLayout backupLayout;
    /**
     * Created in onCreate only after initView has built the listeners, so every listener checks it
     * for null. It is built on the main thread with the default constructor, so its messages run
     * on that thread's looper, where changing views is allowed.
     */
    public Handler handler16;
    /**
     * Message codes sent to handler16. Each Show/Hide pair toggles one row and 0/1 drive the lamp
     * row. Codes 2 and 3 read msg.arg1: 1 hides the lamp row, and any other value shows it and
     * posts a notice.
     */
    public final int lampOnWhat = 0;
    public final int lampOffWhat = 1;
    public final int wifiSwitchWhat = 2;
    public final int connectTimeoutWhat = 3;
    public final int administratorShowWhat = 4;
    public final int administratorHideWhat = 5;
    public final int rebootShowWhat = 6;
    public final int rebootHideWhat = 7;
    public final int familyConcernShowWhat = 8;
    public final int familyConcernHideWhat = 9;
    public final int wanSpeedShowWhat = 10;
    public final int wanSpeedHideWhat = 11;
    public final int usbShowWhat = 12;
    public final int usbHideWhat = 13;

    /**
     * Fetched in onCreate from CPEBusinessAdapterAdapter; any of them may be null, and then its
     * queries are not sent.
     */
    public RouterManage routerManage;
    public CPEAccessDevice accessDevice;
    public CPEWANManage wanManage;
    /**
     * Built in initView and handed to the managers in onCreate; each one maps a single answer to
     * one message code for handler16.
     */
    public RouterManage.GetLampStateListener lampStateListener;
    public RouterManage.GetAdministratorListener administratorListener;
    public RouterManage.GetTimeRebootListener timeRebootListener;
    public CPEAccessDevice.GetFamilyConcernSettingListener familyConcernListener;
    public CPEWANManage.GetWanSpeedListener wanSpeedListener;
    public CPEAccessDevice.ListUsbDevicesListener usbDevicesListener;

    /**
     * Shown in onCreate and dismissed by whichever response drops pendingCount to zero, or at once
     * by lampOffWhat.
     */
    public TipDialog loadingDialog;
    public static final String TAG = RouterExtentActivity.class.getSimpleName();
    // Responses still outstanding before the loading dialog is dismissed
    public int pendingCount = 7;
    /**
     * Holds the url field from the report-card response and is passed to FAQActivity when the
     * share-score row is tapped; it stays null until a response with that field arrives.
     */
    public String shareUrl;

    /**
     * Passes R.string.null_tilte and this class to the base activity; the visible title is set on
     * titleView in onCreate.
     */
    public RouterExtentActivity() {
        super(R.string.null_tilte,RouterExtentActivity.class,2);
    }
    /**
     * Records a tap on a feature row against the current device's oid, labelled with the row's
     * string. Any exception is swallowed, such as the one thrown when there is no current device,
     * and the stack trace is printed only when logging is on.
     */
    private void reportFunctionEvent(@StringRes int nameId) {
        try {
            RouterHomeEventReporter.setEVENT_RHExtFunc(
                    CPEManage.getInstance().getCurrentCPEDeivce().getOid(),
                    getString(nameId));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies each capability answer to the rows and counts it toward closing the loading dialog.
     */
    public class RouterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Answers that arrive after the screen starts finishing are dropped before the
                // count, so views of a closing activity are never touched.
                if(isFinishing()){
                    return;
                }
                // Uses the same class-object lock as requestSplashAdv and initView, so the counter
                // and the lamp row are changed by one path at a time.
                synchronized (RouterExtentActivity.class){
                    // Every message counts, whatever its code. Starting from 7, the six listener
                    // answers plus the share-score response bring it to 0, and the seventh arrival
                    // closes the dialog.
                    pendingCount--;
                    switch (msg.what){
                        case lampOnWhat:
                            lampLayout.setVisibility(View.VISIBLE);
                            break;
                        case lampOffWhat:
                            // Closes the dialog at once on this code, whatever the counter holds.
                            loadingDialog.dismiss();
                            lampLayout.setVisibility(View.GONE);
                            break;
                        case wifiSwitchWhat:
                            // arg1 equal to 1 hides the lamp row; any other value keeps it visible
                            // and posts a network error notice.
                            if(msg.arg1!=1){
                                lampLayout.setVisibility(View.VISIBLE);
                                ZNotify.Notify(RouterExtentActivity.this,getString(R.string.internet_error));
                            }
                            else {
                                lampLayout.setVisibility(View.GONE);
                            }
                            break;
                        case connectTimeoutWhat:
                            // Same rule as the case above, but the notice reports a connection
                            // timeout.
                            if(msg.arg1==1){
                                lampLayout.setVisibility(View.GONE);
                            }
                            else {
                                lampLayout.setVisibility(View.VISIBLE);
                                ZNotify.Notify(RouterExtentActivity.this, getString(R.string.connect_timeout));
                            }
                            break;
                        case administratorShowWhat:
                            administratorLayout.setVisibility(View.VISIBLE);
                            break;
                        case administratorHideWhat:
                            administratorLayout.setVisibility(View.GONE);
                            break;
                        case rebootShowWhat:
                            rebootLayout.setVisibility(View.VISIBLE);
                            break;
                        case rebootHideWhat:
                            rebootLayout.setVisibility(View.GONE);
                            break;
                        case familyConcernShowWhat:
                            familyConcernLayout.setVisibility(View.VISIBLE);
                            break;
                        case familyConcernHideWhat:
                            familyConcernLayout.setVisibility(View.GONE);
                            break;
                        case wanSpeedShowWhat:
                            routerTestLayout.setVisibility(View.VISIBLE);
                            break;
                        case wanSpeedHideWhat:
                            routerTestLayout.setVisibility(View.GONE);
                            break;
                        case usbShowWhat:
                            backupLayout.setVisibility(View.VISIBLE);
                            break;
                        case usbHideWhat:
                            backupLayout.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }
                    // Checked after the switch, so the row change for the last answer is applied
                    // before the dialog goes away.
                    if(pendingCount<=0){
                        loadingDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                // Exceptions from the view updates are swallowed so one message cannot crash the
                // screen; the trace is printed only when logging is on.
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds every row, binds its click action and builds the six capability listeners. It must run
     * before onCreate sends the queries, since those pass these listener fields.
     */
    public void initView() {
        wifiSettingLayout = (RelativeLayout) findViewById(R.id.router_extend_wifi_setting);
        administratorLayout = (RelativeLayout) findViewById(R.id.router_extend_administrator_setting);
        wifiSwitchLayout = (RelativeLayout) findViewById(R.id.router_extend_wifi_switch);
        rebootLayout = (RelativeLayout) findViewById(R.id.router_extend_reboot);
        synchronized (RouterExtentActivity.class) {
            // Assigned under the same lock the handler holds while it changes this row's
            // visibility.
            lampLayout = (RelativeLayout) findViewById(R.id.router_extend_lamp);
        }
        shareScoreLayout = (RelativeLayout)findViewById(R.id.router_extend_share_score);
        hardwareUpgradeLayout = (RelativeLayout)findViewById(R.id.settings_router_hardware_upgrade);
        familyConcernLayout = (RelativeLayout) findViewById(R.id.router_extend_family_concern);
        routerTestLayout = (RelativeLayout)findViewById(R.id.router_test);
        backupLayout = (RelativeLayout) this.findViewById(R.id.router_extend_backup);

        // Each row below starts its screen before calling reportFunctionEvent, so reporting runs
        // after navigation has been requested.
        wifiSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterExtentActivity.this, WlanSettingMoreActivity.class);
                startActivity(intent);
                reportFunctionEvent(R.string.sudoku_wifi_set);
            }
        });

        administratorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterExtentActivity.this, RouterAdministratorActivity.class);
                // The target screen receives its title through the "title" extra.
                intent.putExtra("title", getString(R.string.admin_password_set));
                startActivity(intent);
                reportFunctionEvent(R.string.router_extend_administrator_setting);
            }
        });

        wifiSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterExtentActivity.this, WlanSleepModeActivity.class);
                startActivity(intent);
                reportFunctionEvent(R.string.router_extend_wifi_switch);
            }
        });

        shareScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In experience mode this row only shows a not-supported toast; no screen opens
                // and no event is recorded.
                if(AppApplication.isExperience) {
                    ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(RouterExtentActivity.this, FAQActivity.class);
                // Hands over the link fetched by requestSplashAdv together with a shareScore flag.
                intent.putExtra("url", shareUrl);
                intent.putExtra("shareScore",true);
                startActivity(intent);
                reportFunctionEvent(R.string.router_extend_share_score);
            }
        });

        hardwareUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Experience mode stops here with the same toast as the share-score row.
                if(AppApplication.isExperience) {
                    ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
                    return;
                }
                CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
                // The firmware screen opens only for a current device that reports itself online;
                // otherwise an offline notice is shown. The event is reported in both cases.
                if( null != cpe && cpe.isOnline()){
                    Intent intent = new Intent(RouterExtentActivity.this,RouterFWUpgradeActivity.class);
                    startActivity(intent);
                }
                else {
                    ZNotify.Notify(RouterExtentActivity.this, getString(R.string.main_router_off_line));
                }
                reportFunctionEvent(R.string.router_set_router_upgrade);
            }
        });

        rebootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterExtentActivity.this, RouterTimerRebootActivity.class);
                startActivity(intent);
                reportFunctionEvent(R.string.router_extend_reboot);
            }
        });
        lampLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterExtentActivity.this, RouterExtendLampActivity.class);
                startActivity(intent);
                reportFunctionEvent(R.string.router_extend_lamp);
            }
        });
        familyConcernLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterExtentActivity.this, FamilyConcernActivity.class);
                startActivity(intent);
                reportFunctionEvent(R.string.family_concern_title);
            }
        });

        routerTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterExtentActivity.this,RouterTestActivity.class);
                startActivity(intent);
                reportFunctionEvent(R.string.router_test_title);
            }
        });

        // SUPPORT shows the administrator row, and every other code hides it, errors included. The
        // router's pd value is attached as msg.obj.
        administratorListener = new RouterManage.GetAdministratorListener()
        {
            @Override
            public void onGetAdministrator(RouterManage router,int error) {
                if(handler16!=null) {
                    Message msg = handler16.obtainMessage();
                    if (error == RouterToolStatus.SUPPORT) {
                        msg.what = administratorShowWhat;
                    }
                    else {
                        msg.what = administratorHideWhat;
                    }
                    msg.obj = router.pd;
                    handler16.sendMessage(msg);
                }
            }
        };

        // Same rule for the timed-reboot row, carrying m_timeRebootCfg in msg.obj.
        timeRebootListener = new RouterManage.GetTimeRebootListener()
        {

            @Override
            public void onGetTimeReboot(RouterManage router,int error) {
                if(handler16!=null) {
                    Message msg = handler16.obtainMessage();
                    if (error == RouterToolStatus.SUPPORT) {
                        msg.what = rebootShowWhat;
                    }
                    else {
                        msg.what = rebootHideWhat;
                    }
                    msg.obj = router.m_timeRebootCfg;
                    handler16.sendMessage(msg);
                }
            }
        };

        // Unlike the other listeners, this one compares error with 0 rather than SUPPORT. Zero
        // shows the lamp row; anything else sends lampOffWhat, which also closes the dialog. The
        // state argument is not forwarded.
        lampStateListener = new RouterManage.GetLampStateListener() {
            @Override
            public void onGetLampState(int error, boolean state) {
                if(handler16!=null) {
                    Message msg = handler16.obtainMessage();
                    if (error == 0) {
                        msg.what = lampOnWhat;
                    } else {
                        msg.what = lampOffWhat;
                    }
                    handler16.sendMessage(msg);
                }
            }
        };

        // SUPPORT shows the family-concern row; any other code hides it.
        familyConcernListener = new CPEAccessDevice.GetFamilyConcernSettingListener(){
            @Override
            public void onGetFamilyConcernSetting(CPEAccessDevice device,int error) {
                if(handler16!=null) {
                    Message msg = handler16.obtainMessage();
                    if(error == RouterToolStatus.SUPPORT) {
                        msg.what = familyConcernShowWhat;
                    }
                    else {
                        msg.what = familyConcernHideWhat;
                    }
                    handler16.sendMessage(msg);
                }
            }
        };

        // Only the support code decides the router-test row; the down value is not passed on.
        wanSpeedListener = new CPEWANManage.GetWanSpeedListener(){
            @Override
            public void onGetWanSpeed(int down,int error) {
                if(handler16!=null) {
                    Message msg = handler16.obtainMessage();

                    if(error == RouterToolStatus.SUPPORT){
                        msg.what = wanSpeedShowWhat;
                    }
                    else{
                        msg.what = wanSpeedHideWhat;
                    }

                    handler16.sendMessage(msg);
                }
            }
        };


        // Answers checkRouterSupportPhoneBackup from onCreate; SUPPORT shows the backup row.
        usbDevicesListener = new CPEAccessDevice.ListUsbDevicesListener() {
            @Override
            public void onGetUsbDevice(int error) {
                if(handler16!=null) {

                    Message msg = handler16.obtainMessage();
                    if(error == RouterToolStatus.SUPPORT){
                        msg.what = usbShowWhat;
                    }
                    else {
                        msg.what = usbHideWhat;
                    }

                    handler16.sendMessage(msg);
                }
            }
        };

        // Backup opens only when the current device reports IsInLAN; otherwise a LAN notice is
        // shown. It reports through RouterSetEventReporter, and only when the screen actually
        // opens.
        backupLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
                if (null != cpe && cpe.IsInLAN()) {
                    Intent intent = new Intent(RouterExtentActivity.this,RouterPhoneBackupActivity.class);
                    startActivity(intent);
                    RouterSetEventReporter.setEVENT_RTExtBackup(cpe.getOid());
                }
                else {
                    ZNotify.Notify(RouterExtentActivity.this,getString(R.string.option_lan_notify));
                }
            }
        });


    }

    /**
     * Order matters here. The listeners come from initView, and the handler and dialog exist
     * before any request is sent. requestSplashAdv may decrement the counter immediately in
     * experience mode, so the dialog must already be built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_extend);

        toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView)findViewById(R.id.myTitle);
        titleView.setText(R.string.sudoku_extend);
        setSupportActionBar(toolbar);
        // Replaces the up arrow with a white back icon; onOptionsItemSelected handles the tap.
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        handler16 = new RouterHandler();
        loadingDialog = new TipDialog(this);
        loadingDialog.show();

        requestSplashAdv();
        // The router manager is looked up for the current device; if it is null, its three queries
        // are not sent.
        routerManage = CPEBusinessAdapterAdapter.getRouterManage(CPEManage.getInstance().getCurrentCPEDeivce());
        if (routerManage != null) {
            routerManage.getAdministrator(administratorListener);
            routerManage.getTimeReboot(timeRebootListener);
            routerManage.getLampState(lampStateListener);
        }
        // The access device and WAN manager are fetched without a device argument, unlike the
        // router manager.
        accessDevice = CPEBusinessAdapterAdapter.getCpeAccessDevice();
        if(accessDevice!=null){
            accessDevice.getFamilyConcernSetting(familyConcernListener);
            accessDevice.checkRouterSupportPhoneBackup(usbDevicesListener);
        }

        wanManage = CPEBusinessAdapterAdapter.getRouterWanManage();
        if(wanManage!=null){
            wanManage.getWanSpeed(wanSpeedListener);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button finishes this screen instead of navigating to a declared
        // parent.
        if(item.getItemId() == android.R.id.home){
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the share-score link for the current device and shows the row only for a non-empty
     * url. In experience mode it skips the request, shows the row and counts itself done at once.
     */
    public void requestSplashAdv() {
        if(AppApplication.isExperience){
            // Same lock and dismiss rule as the handler, since this path also consumes one of the
            // seven counts.
            synchronized (RouterExtentActivity.class){
                pendingCount--;
                if(pendingCount<=0){
                    loadingDialog.dismiss();
                }
            }
            shareScoreLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The current device's oid is appended as-is as the dsn parameter of getcjd under the
        // server's report-card base URL.
        String url = AppApplication.getServerInfo().getRouterreportcardurl() + "/getcjd?dsn="
                + CPEManage.getInstance().getCurrentCPEDeivce().getOid();
        // AQuery delivers the body as a String to the callback, or a null result when the request
        // fails.
        new AQuery(this).ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus status) {
                try {
                    // A null result leaves the row's visibility as it was, but the response still
                    // counts toward closing the dialog.
                    if (result != null) {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // JSONObject.getString throws when the url key is absent; that skips
                            // to the inner catch, leaves the row unchanged and still reaches the
                            // counter below.
                            shareUrl = jObject.getString("url");
                            if(shareUrl==null||shareUrl.isEmpty()){
                                shareScoreLayout.setVisibility(View.GONE);
                            }
                            else {
                                shareScoreLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Counted outside the parsing try, so a malformed body still lets the dialog
                    // close.
                    synchronized (RouterExtentActivity.class){
                        pendingCount--;
                        if(pendingCount<=0){
                            loadingDialog.dismiss();

                        }
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Returns true, marking this activity as a router screen for the base activity.
     */
    @Override
    public boolean isRouter() {
        return true;
    }

}
