/*
 * Shows a diagnosis menu with two entries, one-key WLAN optimization and WiFi strength setting,
 * and decides which of them are visible. If the intent carries a RouterCapAbility under
 * "CapAbility", its two flags set visibility straight away. Otherwise a tip dialog is shown and
 * the WLAN power info is requested. MyGetPowerListener turns the reply status into a message, and
 * OptimizeHandler uses it to show or hide the strength entry before dismissing the dialog.
 * Clicking an entry reports an event tagged with the current device's oid, then opens that entry's
 * screen.
 */
package com.talletia.smartrouter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.EventReporter.RouterHomeEventReporter;

import lib.zte.homecare.entity.DevData.Router.RouterCapAbility;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZNotify;

public class RouterOptimizteActivity extends HomecareActivity {
    public Toolbar toolbar;
    public TextView titleView;
    public Handler handler;
    public Dialog dialog;
    public CPEWLANManage wlanManage;
    public RouterCapAbility capAbility;
    public RelativeLayout wifiStrengthLayout, optimizeLayout;
    /**
     * Message codes that MyGetPowerListener sends and OptimizeHandler acts on; the router's
     * NOSUPPORT status is sent as errorState, not noSupportState.
     */
    public final int supportState = 1, noSupportState = 2, errorState = 3,
            unknownState = 4;

    @Override
    public boolean isRouter() {
        return true;
    }

    public RouterOptimizteActivity() {
        super(R.string.null_tilte, RouterOptimizteActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_optimizte);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleView = (TextView) findViewById(R.id.myTitle);
        titleView.setText(R.string.sudoku_diagnosis);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        capAbility = (RouterCapAbility) getIntent().getSerializableExtra("CapAbility");
        initView();
        // Created before the capability check because both the power listener and the catch below
        // post to it. Since it is built in onCreate on the main thread, its messages are handled
        // there, where the layouts may be changed.
        handler = new OptimizeHandler();
        if (capAbility != null) {
            // A flag of 0 hides the entry and any other value shows it; e.g.
            // getNetworkOptimization() returning 1 keeps the optimize entry visible.
            if (capAbility.getSignalIntensityl() == 0) {
                wifiStrengthLayout.setVisibility(View.GONE);
            } else {
                wifiStrengthLayout.setVisibility(View.VISIBLE);
            }
            if (capAbility.getNetworkOptimization() == 0) {
                optimizeLayout.setVisibility(View.GONE);
            } else {
                optimizeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Without capabilities the entries keep their layout-defined visibility until the
            // power reply arrives, and the dialog stays up until OptimizeHandler has run.
            showDialog();
            try {
                wlanManage = CPEBusinessAdapterAdapter.getWlanManage();
                wlanManage.tryGetWLANPowerInfo(new MyGetPowerListener(handler));
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                // A failure to get or call the WLAN manager is reported like an unknown status, so
                // the handler still shows the error notice and dismisses the dialog.
                handler.sendEmptyMessage(unknownState);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class OptimizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case supportState:
                        wifiStrengthLayout.setVisibility(View.VISIBLE);
                        break;
                    case noSupportState:
                        break;
                    case errorState:
                        wifiStrengthLayout.setVisibility(View.GONE);
                        break;
                    case unknownState: /*未知*/
                        ZNotify.Notify(getResources().getString(R.string.nas_getlist_error));
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // Outside the try so the dialog is dismissed even when handling the message throws.
            hideDialog();
        }
    }

    public void initView() {
        optimizeLayout = (RelativeLayout) findViewById(R.id.onekey_optimizte_layout);
        wifiStrengthLayout = (RelativeLayout) findViewById(R.id.wifi_strength_setting_layout);
        optimizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Event reporting has its own try, so a failure while reading the device oid
                    // or reporting does not stop the next screen from opening.
                    String mPeripheryPid = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
                    RouterHomeEventReporter.setEVENT_RHOptNet(mPeripheryPid, getString(R.string.title_activity_one_key_optimize_wlan));
                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
                Intent intent = new Intent(RouterOptimizteActivity.this, OneKeyOptimizeWlan.class);
                startActivity(intent);
            }
        });
        wifiStrengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String mPeripheryPid = CPEManage.getInstance().getCurrentCPEDeivce().getOid();
                    RouterHomeEventReporter.setEVENT_RHOptNet(mPeripheryPid, getString(R.string.router_optimizte_strength));
                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
                Intent intent = new Intent(RouterOptimizteActivity.this, RouterWiFiStrengthActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Keeps one TipDialog for the activity's lifetime; hideDialog also copes with it never having
     * been created.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new TipDialog(this);
        }
        dialog.show();
    }

    private void hideDialog() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Passes the WLAN manager's callback on to the handler: SUPPORT becomes supportState,
     * NOSUPPORT becomes errorState and any other status becomes unknownState, with the manager's
     * power data attached as the message object.
     */
    public class MyGetPowerListener implements CPEWLANManage.GetWLANPowerListener {

        public Handler callbackHandler;

        public MyGetPowerListener(Handler handler) {
            this.callbackHandler = handler;
        }

        @Override
        public void onGetWLANPowerInfo(CPEWLANManage wlanManage, int status) {
            if (callbackHandler != null) {
                Message msg = callbackHandler.obtainMessage();
                if (status == RouterToolStatus.SUPPORT) {
                    msg.what = supportState;
                } else if (status == RouterToolStatus.NOSUPPORT) {
                    msg.what = errorState;
                } else {
                    msg.what = unknownState;
                }

                msg.obj = wlanManage.m_WlanPower;
                callbackHandler.sendMessage(msg);
            }
        }
    }
}
