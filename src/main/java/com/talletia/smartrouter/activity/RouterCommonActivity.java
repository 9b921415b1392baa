/*
 * Shows the current router's name, ID, software version, MAC address and model. A bound user can
 * rename the router, and a long press on a field copies it to the clipboard. onCreate fills the
 * name and ID from either the virtual router (experience mode) or the current CPE device's host
 * record. If the device is online, it also shows a wait dialog and asks the router manager for
 * device info. devInfoListener passes the reply to MessageHandler on the main thread, which fills
 * in the version, MAC and model rows and dismisses the dialog. Renaming returns through
 * onActivityResult with request code 101.
 */
package com.talletia.smartrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceNameModifyActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.virtualBusiness.VirtualRouterHost;

public class RouterCommonActivity extends HomecareActivity {
    public TextView titleText;
    public Toolbar toolbar;

    public TextView nameText;
    public TextView idText;
    public TextView versionText;
    public TextView macText;
    public TextView modelText;
    public RelativeLayout versionLayout;
    public RelativeLayout macLayout;
    public RelativeLayout modelLayout;
    public ImageView nameSubmenu;
    /**
     * These start as empty strings, not null, so setText, the copy actions and the intent extras
     * still get a value when no device or host is found.
     */
    public String oid = "";
    public String hostname = "";
    /**
     * Only a real device can set this true, since experience mode leaves it false. It decides
     * whether the name row is clickable and whether its submenu arrow shows.
     */
    public boolean bound = false;
    public TipDialog tipDialog;
    /**
     * Built in onCreate on the main thread, so the device info replies are handled there. It is
     * assigned before getDeviceInfo is called, and devInfoListener relies on that order.
     */
    public Handler handler33;
    public RouterCommonActivity() {
        super(R.string.null_tilte, RouterCommonActivity.class,5);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_common);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView) getView(R.id.myTitle);
        titleText.setText(R.string.router_common_title);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Experience mode parses the virtual router's JSON text into a Router only to take its oid
        // and hostname. bound stays false here, so renaming is off.
        if (AppApplication.isExperience) {
            Gson gson = new Gson();
            Type type= new TypeToken<Router>() {

            }.getType();
            Router router = gson.fromJson(VirtualRouterHost.getRouter().toString(), type);
            oid = router.getOid();
            hostname = router.getHostname();
        } else {
            // Any exception from the device or host lookup is swallowed, and oid and hostname keep
            // their empty defaults.
            try {
                CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
                if (device != null) {
                    bound = device.isBind();
                    ZDevHost host = AppApplication.devHostPresenter.getDevHost(device.getOid());
                    // oid and hostname come from the host record, not from the device. Without a
                    // host record they stay empty even when bound is already true.
                    if (host != null) {
                        oid = host.getOid();
                        hostname = host.getName();
                    }
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        handler33 = new MessageHandler();
        nameText = (TextView) findViewById(R.id.name_text);
        idText = (TextView) findViewById(R.id.id_text);
        versionText = (TextView) findViewById(R.id.version_text);
        macText = (TextView) findViewById(R.id.mac_text);
        modelText = (TextView) findViewById(R.id.model_text);
        versionLayout = (RelativeLayout) findViewById(R.id.version_layout);
        macLayout = (RelativeLayout) findViewById(R.id.mac_layout);
        modelLayout = (RelativeLayout)findViewById(R.id.model_layout);
        nameSubmenu = (ImageView)findViewById(R.id.name_submenu);
        // The arrow is hidden with INVISIBLE rather than GONE, so the name row keeps its layout
        // space either way.
        findViewById(R.id.name_layout).setEnabled(bound);
        if (bound) {
            nameSubmenu.setVisibility(View.VISIBLE);
        } else {
            nameSubmenu.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent modifyIntent = new Intent(RouterCommonActivity.this,
                        DeviceNameModifyActivity.class);
                // The label currently on screen, not the stored hostname, is sent as the starting
                // name. Code 101 must match the check in onActivityResult.
                modifyIntent.putExtra("device_type", 1);
                modifyIntent.putExtra("hostname", nameText.getText().toString());
                modifyIntent.putExtra("cid",oid);
                startActivityForResult(modifyIntent, 101);
            }
        });
        findViewById(R.id.id_text).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Utils.copyTextClip(oid);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        findViewById(R.id.version_text).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // routerManage stays null when the device was missing or offline at startup, so
                // the long press then copies nothing.
                if (routerManage == null) {
                    return false;
                }
                Utils.copyTextClip(routerManage.currentVersion);
                return false;
            }
        });
        findViewById(R.id.mac_text).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (routerManage == null) {
                    return false;
                }
                Utils.copyTextClip(routerManage.MAC);
                return false;
            }
        });
        findViewById(R.id.model_text)
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (routerManage == null) {
                            return false;
                        }
                        Utils.copyTextClip(routerManage.ModelName);
                        return false;
                    }
                });
        // The device is looked up again here, outside the try above. Info is fetched only for an
        // online device. Otherwise no dialog appears and the version, MAC and model rows keep
        // their layout defaults.
        CPEDevice device = CPEManage.getInstance().getCurrentCPEDeivce();
        if (device != null && device.isOnline()) {
            showDialog();
            // routerManage is set here before any reply arrives. MessageHandler later replaces it
            // with the instance carried in the message.
            routerManage = CPEBusinessAdapterAdapter.getRouterManage(device);
            routerManage.getDeviceInfo(devInfoListener);
        }

        nameText.setText(hostname);
        idText.setText(oid);
    }
    public RouterManage routerManage;

    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive once the activity is finishing are dropped before any view is
            // touched.
            if (isFinishing()){
                return;
            }
            // Only what 0 carries a RouterManage. For any other message the rows stay as they are,
            // but the dialog is still dismissed.
            if (msg.what == 0) {
                routerManage = (RouterManage) msg.obj;
                String mac = routerManage.MAC;
                // Each row is shown only for a non-null, non-empty value and is otherwise removed
                // with GONE. For example, a MAC of "" hides macLayout entirely.
                if (mac != null && !mac.isEmpty()) {
                    macLayout.setVisibility(View.VISIBLE);
                    macText.setText(routerManage.MAC);
                } else {
                    macLayout.setVisibility(View.GONE);
                }
                String swVersion = routerManage.currentVersion;
                if (swVersion != null && !swVersion.isEmpty()) {
                    versionLayout.setVisibility(View.VISIBLE);
                    versionText.setText(routerManage.currentVersion);
                } else {
                    versionLayout.setVisibility(View.GONE);
                }
                String routerModal = routerManage.ModelName;
                if (routerModal != null && !routerModal.isEmpty()) {
                    modelLayout.setVisibility(View.VISIBLE);
                    modelText.setText(routerManage.ModelName);
                } else {
                    modelLayout.setVisibility(View.GONE);
                }
            }
            hideDialog();
            super.handleMessage(msg);
        }
    }
        /**
         * The toolbar's up arrow closes this screen; other items go to the superclass.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


    /**
     * Keeps a single TipDialog: it is created on first use and shown again only when not already
     * visible, so repeated calls don't stack dialogs.
     */
    public void showDialog(){
        if (tipDialog != null){
            if (!tipDialog.isShowing()){
                tipDialog.show();
            }
        }
        else {
            tipDialog = new TipDialog(this);
            tipDialog.show();
        }
    }

    /**
     * Does nothing if showDialog never ran.
     */
    public void hideDialog(){
        if (tipDialog != null){
            tipDialog.dismiss();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the rename request that returns RESULT_OK is handled. The new name is read from the
        // "result" extra.
        if (resultCode == RESULT_OK && requestCode == 101) {
            String name = data.getStringExtra("result");
            nameText.setText(name);
            // The cached host record for this oid is renamed in place, and a RefreshDevMessage is
            // posted on EventBus so subscribers can refresh.
            ZDevHost devHost = AppApplication.devHostPresenter.getDevHost(oid);
            if (null != devHost){
                devHost.setName(name);
            }
            EventBus.getDefault().post(new RefreshDevMessage());
        }
    }

    /**
     * Called by RouterManage with the filled-in router. It only wraps the router in a what 0
     * message, so every view update runs in MessageHandler.
     */
    public final RouterManage.GetDevInfoListener devInfoListener = new RouterManage.GetDevInfoListener() {
        @Override
        public void onGetDevInfo(RouterManage router) {
            handler33.sendMessage(handler33.obtainMessage(0, router));
        }
    };


}
